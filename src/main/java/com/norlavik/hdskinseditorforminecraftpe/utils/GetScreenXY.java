package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;

public class GetScreenXY {

    /** Width of the screen in pixels, in its current orientation. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels, in its current orientation. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
