/*
 * Pairs an int position with a modelSkins2 item; both are final and are set together by the one
 * constructor.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;

public class NotifyDeleteItems {

    public final int pos;
    public final modelSkins2 item;

    public NotifyDeleteItems(int pos, modelSkins2 item) {
        this.pos = pos;
        this.item = item;
    }

}
