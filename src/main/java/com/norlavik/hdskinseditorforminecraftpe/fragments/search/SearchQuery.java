package com.norlavik.hdskinseditorforminecraftpe.fragments.search;

import com.google.gson.annotations.SerializedName;

/** One skin found by a search. */
public class SearchQuery {
    @SerializedName("id")
    public int id;
}
