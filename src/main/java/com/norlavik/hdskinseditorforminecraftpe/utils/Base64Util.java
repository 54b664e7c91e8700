package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Skins travel between screens and the database as base64 PNG text without a data-URL prefix.
 */
public class Base64Util {

    /**
     * Decodes bare base64 PNG text; null for null or undecodable input.
     */
    public static Bitmap decodeBase64WithoutSubString(String input) {
        if (input == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(input, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG base64 on one line (no line breaks, as the editor page gets it inside a script string).
     */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales without filtering, so the skin's pixels stay sharp (64x64 to 128x128 doubles each).
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }
}
