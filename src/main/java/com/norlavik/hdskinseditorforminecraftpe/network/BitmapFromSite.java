/*
 * Downloads two PNGs for one skin number on a background thread and hands both to a delegate on
 * the UI thread. The first image is kept in a field. The second is fetched only if the first
 * decoded, and it becomes the task result. onPostExecute reports the second image first, then the
 * first one, and reports nothing when either is missing or the task was cancelled.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapFromSite extends AsyncTask<Integer, Void, Bitmap> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the UI thread.
     */
    private Bitmap main;
    private DelegateResult dr;

    public BitmapFromSite(DelegateResult dr) {
        this.dr = dr;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bitmap doInBackground(Integer... integers) {
        try {
            // A task cancelled before it starts returns null without any network access.
            if (!isCancelled()) {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://img-cdn.example/wos/b" + integers[0] + ".png").openConnection();
                connection.setDoInput(true);
                connection.connect();
                main = BitmapFactory.decodeStream(connection.getInputStream());
                connection.disconnect();
                // If the first image fails to decode, the second download is skipped and the
                // delegate is not called.
                if (main != null) {
                    connection = (HttpURLConnection) new URL("https://img-cdn.example/wos/Skins2d/" + integers[0] + ".png").openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    Bitmap front = BitmapFactory.decodeStream(connection.getInputStream());
                    connection.disconnect();
                    return front;
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            // A network failure ends in a null result, which skips the callbacks.
            e.printStackTrace();
        }
        return null;
    }



    @Override
    protected void onPostExecute(Bitmap bodyFront) {
        super.onPostExecute(bodyFront);
        if (bodyFront != null) {
            if (!isCancelled()) {
                dr.getBodyFront(bodyFront);
                dr.getMainBitmap(main);
            }
        }
    }

    public interface DelegateResult {
        void getBodyFront(Bitmap bitmap);
        void getMainBitmap(Bitmap bitmap);
    }
}
