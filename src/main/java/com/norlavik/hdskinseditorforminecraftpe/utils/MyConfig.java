package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdRequest;

public class MyConfig {

    /** Hides the navigation bar; a swipe from the edge shows it for a moment. */
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /** Shows the navigation bar again. */
    public static void showNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.show(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /** The request every ad of the app loads with. */
    public static AdRequest getAds(Context context) {
        return new AdRequest.Builder().build();
    }
}
