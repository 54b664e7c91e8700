package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapFromAssets {

    /**
     * The image at {@code path} in the app's assets, or null when it is missing or unreadable.
     */
    public static Bitmap getAssetImage(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
