/*
 * Stand-in for the app's 3D skin preview view (not rebuilt): a GLSurfaceView that runs the
 * stand-in MinecraftSkinRenderer. Where no GL exists (Robolectric) it starts no GL thread and the
 * calls that would reach that thread do nothing, so the screens holding it still work.
 */
package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

public class SkinGLSurfaceView extends GLSurfaceView {

    public MinecraftSkinRenderer mRenderer;

    private final boolean mNoGl = "robolectric".equals(Build.FINGERPRINT);
    private boolean mGlStarted;
    private float mDensity = 1f;
    private int mRotateMode = Surface.ROTATION_0;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        mRenderer = renderer;
        mDensity = density;
        if (!mNoGl && !mGlStarted) {
            setEGLContextClientVersion(2);
            super.setRenderer(renderer);
            mGlStarted = true;
        }
    }

    public void setRotateMode(int rotateMode) {
        mRotateMode = rotateMode;
    }

    /** The last texture given to the renderer. */
    public Bitmap getBitmap() {
        return mRenderer == null ? null : mRenderer.getTexture();
    }

    @Override
    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        if (mGlStarted) {
            super.setRenderMode(renderMode);
        }
    }

    @Override
    public int getRenderMode() {
        return mGlStarted ? super.getRenderMode() : mRenderMode;
    }

    @Override
    public void requestRender() {
        if (mGlStarted) {
            super.requestRender();
        }
    }

    @Override
    public void onResume() {
        if (mGlStarted) {
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mGlStarted) {
            super.onPause();
        }
    }

    @Override
    public void queueEvent(Runnable r) {
        if (mGlStarted) {
            super.queueEvent(r);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mGlStarted) {
            super.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mGlStarted) {
            super.surfaceDestroyed(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mGlStarted) {
            super.surfaceChanged(holder, format, w, h);
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        if (mGlStarted) {
            super.surfaceRedrawNeeded(holder);
        }
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        if (mGlStarted) {
            super.surfaceRedrawNeededAsync(holder, finishDrawing);
        } else {
            finishDrawing.run();
        }
    }
}
