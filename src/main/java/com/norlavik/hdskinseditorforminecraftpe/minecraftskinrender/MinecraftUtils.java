package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MinecraftUtils {

    /**
     * Package of the game the skins are installed into.
     */
    public static final String GAME_PACKAGE = "com.mojang.minecraftpe";

    /**
     * Ends the game's background process, so it reads the new skin pack when it starts again.
     * Needs the KILL_BACKGROUND_PROCESSES permission; without it (or without an activity) nothing
     * is ended and the install goes on.
     */
    public static void killMinecraft(Activity activity) {
        if (activity == null) {
            return;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            manager.killBackgroundProcesses(GAME_PACKAGE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
