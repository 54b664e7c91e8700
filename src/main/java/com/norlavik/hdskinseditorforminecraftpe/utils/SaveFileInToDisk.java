package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor's background image, kept as cacheDir/background.jpg.
 */
public class SaveFileInToDisk {

    static final String FILE_NAME = "background.jpg";

    public static void putBitmapInDiskCache(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), FILE_NAME))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file URL of the background for the editor page (file:///.../background.jpg), or "" when
     * none has been chosen, which leaves the page without a background image.
     */
    public static String getPatch(Context context) {
        File file = new File(context.getCacheDir(), FILE_NAME);
        return file.isFile() ? Uri.fromFile(file).toString() : "";
    }
}
