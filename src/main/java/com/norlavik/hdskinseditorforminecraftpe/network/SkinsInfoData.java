/*
 * Gson fills these three public string fields from the JSON keys id, author and comment.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import com.google.gson.annotations.SerializedName;

public class SkinsInfoData {
    @SerializedName("id")
    public String id;

    @SerializedName("author")
    public String author;

    @SerializedName("comment")
    public String comment;
}
