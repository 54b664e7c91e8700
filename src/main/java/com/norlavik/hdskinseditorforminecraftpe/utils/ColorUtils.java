package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The colour with its red, green and blue each lowered by {@code fraction} (0.2 = 20 % darker);
     * alpha is kept.
     */
    public static int darken(int color, double fraction) {
        double keep = Math.max(0d, Math.min(1d, 1d - fraction));
        return Color.argb(Color.alpha(color),
                (int) Math.round(Color.red(color) * keep),
                (int) Math.round(Color.green(color) * keep),
                (int) Math.round(Color.blue(color) * keep));
    }
}
