/*
 * Gives a 30 ms haptic buzz, using VibrationEffect on Android 8.0 (API 26) and later and the
 * duration-only call before that.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class MakeVibration {

    private static final long DURATION_MS = 30;

    /** A short buzz (needs the VIBRATE permission); nothing on devices without a vibrator. */
    public static void make(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can give null, and hasVibrator is false on devices without one; both
        // end the call quietly.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(DURATION_MS);
        }
    }
}
