/*
 * Holds the author name from one item of the getAll reply.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import com.google.gson.annotations.SerializedName;

public class ParseName {
    @SerializedName("author")
    public String author;

}
