/*
 * Shows a bitmap passed in the arguments as a 3D model in a frameless full-screen dialog. The
 * renderer draws only on request, and a Runnable that reposts itself on a Handler asks for a frame
 * every millisecond from onResume until onPause or onDetach. Drawing therefore stops whenever the
 * fragment is not resumed. Touching the model makes it run until the finger lifts.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;

public class FullSkinFragment extends AppCompatDialogFragment {
    private SkinGLSurfaceView mGLSurfaceView;
    private Bitmap mSkin;
    private MinecraftSkinRenderer mRenderer;
    private float mScalePreview = 1f;
    /**
     * Passed unchanged as the renderer's third constructor argument.
     */
    private boolean mType;
    /**
     * Bound to the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Requests one frame and reposts itself with a 1 ms delay; it uses mGLSurfaceView, which
     * onCreateView has set before onResume starts the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run () {
            mGLSurfaceView.requestRender();
            handler.postDelayed(this, 1);
        }
    };

    public static FullSkinFragment newInstance (Bitmap bitmap, boolean type) {
        FullSkinFragment fragment = new FullSkinFragment();
        Bundle args = new Bundle();
        // The bitmap travels as a Parcelable in the arguments under the key id.
        args.putParcelable("id", bitmap);
        args.putBoolean("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.RateDialog);
        mSkin = getArguments().getParcelable("id");
        mType = getArguments().getBoolean("type");
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("type", mType);
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.full_screen_skin, container, false);
        mGLSurfaceView = v.findViewById(R.id.full_skin);

        v.findViewById(R.id.close_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                dismiss();
            }
        });

        mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar, mType);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderMediaOverlay(true);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        // With WHEN_DIRTY, frames are drawn only on requestRender calls, here and in runnable.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();

        // The model starts still; the touch listener runs it while a finger is down or moving.
        mRenderer.mCharacter.SetRunning(false);
        mRenderer.updateTexture(mSkin);

        mRenderer.setYRotate(-30F);

        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() { //отслеживание прикосновений
            @Override
            public boolean onTouch (View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRenderer.mCharacter.SetRunning(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mRenderer.mCharacter.SetRunning(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        mRenderer.mCharacter.SetRunning(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mRenderer.mCharacter.SetRunning(false);
                        break;
                }
                // Returning false keeps the event available to the view's own onTouchEvent.
                return false;
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        // Stops the redraw loop while the fragment is not resumed.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(runnable);
    }

    @Override
    public void onDetach() {
        // Clears any pending frame request before the fragment leaves its activity.
        handler.removeCallbacks(runnable);
        super.onDetach();
    }
}
