package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Shades for the smart brush. SkinEditor moves on to the next shade once per stroke (onClickItem),
 * so successive taps take the next shades and a surface looks textured; a drag starts the cycle
 * again (onTouchItem, onTouchEnd), so it keeps one shade.
 */
public class SmartColorUtils {

    public static final int BANDS = 16;

    /**
     * Sixteen shades of {@code color}: the colour itself first, then lighter and darker in turn,
     * each pair one step further away. The "saturation_smart" setting (0..100, default 24) is the
     * largest change of red, green and blue, reached by the last bands; 0 gives the colour 16 times.
     * Alpha is kept.
     */
    public static List<Integer> getColorBands(int color) {
        SharedPreferences prefs = MyApp.getSharedPreferences();
        int spread = prefs != null ? prefs.getInt("saturation_smart", 24) : 24;
        List<Integer> bands = new ArrayList<>(BANDS);
        for (int i = 0; i < BANDS; i++) {
            int step = (i + 1) / 2;
            int sign = i % 2 == 1 ? 1 : -1;
            int delta = (int) Math.round(sign * step * spread / 8.0);
            bands.add(Color.argb(Color.alpha(color),
                    clamp(Color.red(color) + delta),
                    clamp(Color.green(color) + delta),
                    clamp(Color.blue(color) + delta)));
        }
        return bands;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
