/*
 * Event carrying the top-liked skin list, which is null when the request failed or returned no
 * body.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import java.util.ArrayList;

public class NotifyWhenGetTopSkins {
    public ArrayList<GetTopSkins> skins;

    public NotifyWhenGetTopSkins(ArrayList<GetTopSkins> skins) {
        this.skins = skins;
    }
}
