/*
 * Holds one skin id from the top-liked list, read from the JSON id field.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import com.google.gson.annotations.SerializedName;

public class GetTopSkins {
    @SerializedName("id")
    public String id;


}
