package com.norlavik.hdskinseditorforminecraftpe.managers;

import android.content.SharedPreferences;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;

import java.util.ArrayList;

/**
 * What the app remembers of the online catalog, kept in the app's preferences.
 */
public class PreferencesManager {

    /** Number of skins in the catalog; the top-likes request reads the same key. */
    static final String KEY_COUNT_SKINS = "count_skins_max";
    /** Ids of the most liked catalog skins, comma separated. */
    static final String KEY_TOP_SKINS = "top_skins";

    private static final PreferencesManager INSTANCE = new PreferencesManager();

    public static PreferencesManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MyApp.getSharedPreferences();
    }

    public int getCountSkins() {
        return prefs().getInt(KEY_COUNT_SKINS, 0);
    }

    public void setCountSkins(int count) {
        prefs().edit().putInt(KEY_COUNT_SKINS, count).apply();
    }

    /** The stored top ids in order; empty, never null, when none are known. */
    public ArrayList<Integer> getTopSkins() {
        ArrayList<Integer> ids = new ArrayList<>();
        String stored = prefs().getString(KEY_TOP_SKINS, "");
        if (stored == null) {
            return ids;
        }
        for (String part : stored.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // empty or damaged entry
            }
        }
        return ids;
    }
}
