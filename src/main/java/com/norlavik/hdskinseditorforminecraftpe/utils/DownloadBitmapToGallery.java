package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a skin as a PNG where the gallery finds it: the shared Pictures folder, or the app's own
 * Pictures folder when the shared one may not be written.
 */
public class DownloadBitmapToGallery {

    static final String FOLDER = "SkinsEditor";

    /**
     * Writes {@code <name>_<stamp>.png} and returns the file, or null when nothing could be written.
     * The callers pass the skin model in {@code type} with opposite meanings, so it does not take
     * part in the file name.
     */
    public static File startDownload(String name, Context context, Bitmap bitmap, String stamp, boolean type) {
        if (bitmap == null) {
            return null;
        }
        String safeName = name == null ? "skin" : name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        String fileName = safeName + "_" + stamp + ".png";

        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        File written = writePng(shared, fileName, bitmap);
        if (written == null) {
            File own = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (own == null) {
                own = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            written = writePng(own, fileName, bitmap);
        }
        if (written != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{written.getAbsolutePath()}, new String[]{"image/png"}, null);
        }
        return written;
    }

    private static File writePng(File dir, String fileName, Bitmap bitmap) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return file;
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }
}
