/*
 * Stand-in for the app's 3D skin preview renderer (not rebuilt). It keeps what it is given
 * (texture, shown parts through mCharacter, rotation, background colour) and clears the surface to
 * the background colour on each frame; it draws no model.
 */
package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MinecraftSkinRenderer implements GLSurfaceView.Renderer {

    public SkinCharacter mCharacter;

    private final int mModelRes;
    private volatile Bitmap mTexture;
    private volatile boolean mBackgroundEnabled;
    private volatile int mBackgroundColor = Color.TRANSPARENT;
    private volatile int mRotate;
    private volatile float mYRotate;
    private volatile boolean mSuperRun;

    public MinecraftSkinRenderer(Context context, int rawRes, boolean alex) {
        mModelRes = rawRes;
        mCharacter = new SkinCharacter(alex);
    }

    public void updateTexture(Bitmap bitmap) {
        mTexture = bitmap;
    }

    /** A texture that arrives later (downloaded); kept like updateTexture. */
    public void updateTextureExtras(Bitmap bitmap) {
        mTexture = bitmap;
    }

    public void setEnabledBackgroundColor(boolean enabled, int color) {
        mBackgroundEnabled = enabled;
        mBackgroundColor = color;
    }

    public void setmRotate(int rotate) {
        mRotate = rotate;
    }

    public void setYRotate(float yRotate) {
        mYRotate = yRotate;
    }

    public void setSuperRun(boolean superRun) {
        mSuperRun = superRun;
    }

    public Bitmap getTexture() {
        return mTexture;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int color = mBackgroundEnabled ? mBackgroundColor : Color.TRANSPARENT;
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mCharacter.step();
    }
}
