/*
 * Runs the same download, render and save chain as the numbered preview builder, but over a
 * different folder and with no fixed upper bound. The chain stops when a request answers 404 or
 * gets no response code at all. doHighlightImage is a separate helper: it draws a blurred black
 * shadow behind a bitmap on a transparent canvas that has an 8 pixel margin on every side.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapFromSiteRenderingAll extends AsyncTask<Integer, Void, Integer> {
    private Bitmap bmp;
    /**
     * Each task has its own field, starting at 0; it stays 0 when the connection fails before a
     * response code arrives.
     */
    private int code;
    static int count;


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        try {
            count = integers[0];
            HttpURLConnection connection = (HttpURLConnection) new URL("https://img-cdn.example/girls/b" + integers[0] + ".png").openConnection();
            connection.setDoInput(true);
            connection.connect();
            code = connection.getResponseCode();
            // For a 404 response getInputStream throws, so bmp stays null while code keeps 404 for
            // onPostExecute.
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
        // 404 ends the chain, and so does no answer at all (code 0)
        if (responseCode == 404 || responseCode == 0) {
            Log.e("Create 2D Preview:", "Done");
            // Leaves the shared counter at 0 once the chain ends.
            count = 0;
        } else {
            if (bmp != null) {
                if (SkinRender.isOldSkin(bmp)) {
                    bmp = SkinRender.convertSkin(bmp);
                }
                bmp = SkinRender.overlay(SkinRender.renderBodyFront(bmp), SkinRender.renderBackFront(bmp));
                try {
                    File file = new File(Environment.getExternalStorageDirectory(), "Skins2D");
                    file.mkdirs();
                    Log.e("Create 2D Preview:", String.valueOf(count));
                    FileOutputStream fos = new FileOutputStream(new File(file, "b" + String.valueOf(count)) + ".png");
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The pre-increment passes the next number, e.g. 13 after b12.png; an undecodable
            // image is skipped and does not stop the chain.
            new BitmapFromSiteRenderingAll().executeOnExecutor(THREAD_POOL_EXECUTOR, ++count);
        }
    }


    /**
     * Example: a 64×64 source gives an 80×80 result, with the source drawn at (8, 8) and room for
     * the shadow on every side.
     */
    public static Bitmap doHighlightImage(Bitmap src) {
        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 16, src.getHeight() + 16, Bitmap.Config.ARGB_8888);
        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);
        // clear the canvas
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        // The blur radius of 5 is smaller than the 8 pixel margin added on each side.
        ptBlur.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha fills this with where the blurred alpha sits relative to the source; adding
        // 8 later lines the shadow up under the source drawn at (8, 8).
        int[] offsetXY = new int[2];
        // capture alpha into a bitmap
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        // create a color paint
        Paint ptAlphaColor = new Paint();
        // The alpha-only bitmap is painted in this paint's colour, so the shadow comes out black,
        // shaded by the blurred alpha.
        ptAlphaColor.setColor(0xFF000000);
        // paint color for captured alpha region (bitmap)
        canvas.drawBitmap(bmAlpha, offsetXY[0]+8, offsetXY[1]+8, ptAlphaColor);
        // free memory
        bmAlpha.recycle();

        // paint the image source
        canvas.drawBitmap(src, 8, 8, null);

        // return out final image
        return bmOut;
    }
}
