package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShowOnMarket {

    /** Opens the store page of {@code packageName}: the store app, or the web page without it. */
    public static void show(Context context, String packageName) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent(context, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(intent(context,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // Neither a store nor a browser is installed.
            }
        }
    }

    private static Intent intent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
