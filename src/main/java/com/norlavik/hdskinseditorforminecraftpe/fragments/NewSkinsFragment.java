/*
 * Shows one page of skin previews, each an animated OpenGL character drawn by
 * MinecraftSkinRenderer. The page number given to newInstance decides which PutNewSkinToFragment
 * events belong to this page. While the fragment is started it listens on the default EventBus;
 * when its own event arrives it loads the bitmap and swaps the progress bar for the GL view. The
 * displayed bitmap is saved in the instance state and restored in onCreateView, so a recreated
 * page shows its skin without waiting for another event.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.PutNewSkinToFragment;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewSkinsFragment extends Fragment {
    private ProgressBar progressBar;
    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    /**
     * Page number from the arguments. It is compared with event.pos so the page accepts only its
     * own skin.
     */
    int current;

    static NewSkinsFragment newInstance(int page) {
        NewSkinsFragment pageFragment = new NewSkinsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_skins_fragment, container, false);

        mGLSurfaceView = view.findViewById(R.id.newSkinsGL);
        progressBar = view.findViewById(R.id.loadingV);
        progressBar.setVisibility(View.VISIBLE);

        // Starts with the R.raw.nullchar texture, which is replaced later through updateTexture or
        // updateTextureExtras.
        mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar, false);

        // Tags are built from the page number; for example, page 3 gives "Tag3" and "Pr3", so each
        // page's views can be told apart.
        mGLSurfaceView.setTag("Tag" + String.valueOf(current));
        progressBar.setTag("Pr" + String.valueOf(current));

        // The surface stays hidden behind the progress bar until a texture is loaded. An 8-bit
        // RGBA config with a 16-bit depth buffer and no stencil, an RGBA_8888 surface and top Z
        // order let transparent pixels show the layout beneath.
        mGLSurfaceView.setVisibility(View.INVISIBLE);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderOnTop(true);

        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);


        // Run the character animation faster while the user is touching the view
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRenderer.setSuperRun(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mRenderer.setSuperRun(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        mRenderer.setSuperRun(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mRenderer.setSuperRun(false);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        mRenderer.mCharacter.SetRunning(true);

        // Restores the bitmap saved by onSaveInstanceState; when one is present, the page is shown
        // at once instead of waiting for its event.
        if (savedInstanceState != null) {
            Bitmap bTemp = savedInstanceState.getParcelable("bitmap");
            if (bTemp != null) {
                mRenderer.updateTexture(bTemp);
                progressBar.setVisibility(View.GONE);
                mGLSurfaceView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events posted while the page is
        // stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PutNewSkinToFragment event) {
        // Events for other pages hide this page's surface. For example, on page 2 an event with
        // pos 5 sets page 2's GL view to GONE until an event with pos 2 arrives.
        if (event.pos == current) {
            if (event.bitmap != null) {
                mGLSurfaceView.mRenderer.updateTextureExtras(event.bitmap);
            } else {
                Toast.makeText(getActivity(), "Something wrong", Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            mGLSurfaceView.setVisibility(View.VISIBLE);
        } else {
            mGLSurfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null bitmap is stored, which is why the restore path in onCreateView checks
        // for null.
        if (mGLSurfaceView.getBitmap() != null) {
            outState.putParcelable("bitmap", mGLSurfaceView.getBitmap());
        }
    }
}
