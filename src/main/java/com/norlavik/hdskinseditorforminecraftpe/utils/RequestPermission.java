/*
 * Asks for storage write permission from whatever Activity sits behind a Context, under a request
 * code that the activity's permission-result callback can match.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.app.ActivityCompat;

public class RequestPermission {

    public static final int REQUEST_WRITE_EXTERNAL = 1;

    /** Asks the user for storage write access (request code 1) from the activity behind context. */
    public static void setWriteExternalPermission(Context context) {
        // Unwraps nested wrappers, such as a themed context, until an Activity turns up or the
        // chain ends; an Application context ends the loop without one, and then nothing is
        // requested.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
        }
    }
}
