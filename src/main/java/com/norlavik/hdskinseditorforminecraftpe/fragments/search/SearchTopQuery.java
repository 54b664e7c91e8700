package com.norlavik.hdskinseditorforminecraftpe.fragments.search;

import com.google.gson.annotations.SerializedName;

/** One of the queries the server suggests. */
public class SearchTopQuery {
    @SerializedName("queries")
    public String queries;
}
