package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import android.graphics.Bitmap;

/**
 * Pairs an int position with a Bitmap; both are final, and the Bitmap is held by reference.
 */
public class PutNewSkinToFragment {
    public final int pos;
    public final Bitmap bitmap;

    public PutNewSkinToFragment(int pos, Bitmap bitmap) {
        this.pos = pos;
        this.bitmap = bitmap;
    }

}
