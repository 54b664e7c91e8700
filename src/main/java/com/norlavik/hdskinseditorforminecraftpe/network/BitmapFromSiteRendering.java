/*
 * Walks numbered skin images in one remote folder, with one task per number. Each task downloads
 * b<n>.png and converts old-format skins. It overlays the two renderings SkinRender makes from the
 * skin and saves the result as Skins2D/b<n>.png on external storage. The next task starts from
 * onPostExecute, so numbers are handled one after another up to MAX_SKINS, and the static count
 * carries the current number from doInBackground to onPostExecute.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapFromSiteRendering extends AsyncTask<Integer, Void, Integer> {
    private Bitmap bmp;
    private int code;
    /**
     * Static, so it is shared by every task of this class in the process.
     */
    static int count;
    private int MAX_SKINS = 5400;


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        try {
            // Stored before the download, so onPostExecute can name the file and move on even when
            // the download fails.
            count = integers[0];
            HttpURLConnection connection = (HttpURLConnection) new URL("https://img-cdn.example/kitoved_skins/camouflage/b" + integers[0] + ".png").openConnection();
            connection.setDoInput(true);
            connection.connect();
            code = connection.getResponseCode();
            bmp = BitmapFactory.decodeStream(connection.getInputStream());
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);
        // A missing or undecodable image is skipped, and the chain still moves on to the next
        // number.
        if (bmp != null) {
            if (SkinRender.isOldSkin(bmp)) {
                bmp = SkinRender.convertSkin(bmp);
            }
            bmp = SkinRender.overlay(SkinRender.renderBodyFront(bmp), SkinRender.renderBackFront(bmp));
            try {
                File file = new File(Environment.getExternalStorageDirectory(), "Skins2D");
                file.mkdirs();
                Log.e("Create 2D Preview:", String.valueOf(count));
                // Adding ".png" to the File turns it into its path string, e.g. Skins2D/b12.png
                // for number 12.
                FileOutputStream fos = new FileOutputStream(new File(file, "b" + String.valueOf(count)) + ".png");
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Example: after number 5400, count becomes 5401, which exceeds MAX_SKINS and ends the
        // chain.
        if (++count <= MAX_SKINS) {
            new BitmapFromSiteRendering().executeOnExecutor(THREAD_POOL_EXECUTOR, count);
        } else {
            Log.e("Create 2D Preview:", "DONE");
        }
    }
}
