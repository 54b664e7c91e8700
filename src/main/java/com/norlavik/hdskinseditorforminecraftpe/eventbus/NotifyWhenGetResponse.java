package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import com.norlavik.hdskinseditorforminecraftpe.network.SkinsInfoData;

/**
 * Holds one SkinsInfoData object by reference in a public field that is not final.
 */
public class NotifyWhenGetResponse {
    public SkinsInfoData data;

    public NotifyWhenGetResponse(SkinsInfoData data) {
        this.data = data;
    }
}
