package com.norlavik.hdskinseditorforminecraftpe.fragments.search;

import com.google.gson.annotations.SerializedName;

/** How many skins a search finds in all. */
public class SearchCountResult {
    @SerializedName("count")
    public int count;
}
