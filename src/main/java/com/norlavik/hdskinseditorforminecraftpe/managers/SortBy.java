package com.norlavik.hdskinseditorforminecraftpe.managers;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;

/**
 * The order of the online catalog: 0 newest first, 1 most liked, 2 oldest first; kept in the
 * app's preferences.
 */
public class SortBy {

    static final String KEY_SORT_MODE = "sort_mode";

    public static int getCurrentMode() {
        return MyApp.getSharedPreferences().getInt(KEY_SORT_MODE, 0);
    }

    public static void setCurrentMode(int mode) {
        MyApp.getSharedPreferences().edit().putInt(KEY_SORT_MODE, mode).apply();
    }
}
