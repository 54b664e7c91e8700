/*
 * Shows one skin as an animated 3D model in a full-screen dialog, given either as a base64 string
 * or as a numeric id. For an id, an AsyncTask downloads the PNG and retries every 4 seconds on
 * failure, while ControllerApi is asked for the text and matching NotifyWhenGetResponse events
 * fill in name and comment. Both sources pass through the same SkinRender normalisation, the
 * result goes to MinecraftSkinRenderer, and skin keeps its base64 for editing. An mId of -1 marks
 * base64 mode and picks the branch in onCreate, texture loading and the edit button.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenGetResponse;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.hdskinseditorforminecraftpe.network.ControllerApi;
import com.norlavik.hdskinseditorforminecraftpe.network.ServerConfig;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;
import com.norlavik.hdskinseditorforminecraftpe.utils.BitmapFromAssets;
import com.norlavik.hdskinseditorforminecraftpe.utils.Randomer;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullMoreSkinFragment extends AppCompatDialogFragment {
    /**
     * Bundle keys shared by the two newInstance overloads and onCreate; each instance sets only
     * one of the two page keys.
     */
    private static final String ARGUMENT_PAGE_BITMAP = "arg_page_bitmap";
    private static final String ARGUMENT_PAGE_ID = "arg_page_id";
    private static final String BUTTON_EDIT = "button_edit";
    static final String VIEW_FROM_MY_SKINS = "view_from_my_skins";
    private SkinGLSurfaceView mGLSurfaceView;
    /**
     * skin holds the skin as base64; mName and mDesc hold the author and comment shown in the text
     * views and kept across recreation.
     */
    private String skin, mName, mDesc;
    /**
     * Normalised bitmap given to the renderer; it is null until decoded or downloaded, and while
     * null the zoom buttons and the id-mode edit button do nothing.
     */
    private Bitmap skinBitmap;
    private MinecraftSkinRenderer mRenderer;
    /**
     * -1 means the skin came as base64; any other value is the id to download and to match against
     * event data.
     */
    private int mId = -1;
    private boolean buttonEdit, viewSaved;
    /**
     * Scale applied to the GL view by the zoom buttons, kept roughly between 0.7 and 2.1.
     */
    private float mScalePreview = 1f;
    private ContentLoadingProgressBar progressBar;
    private AppCompatTextView mNameTextView, mDescTextView;

    /**
     * Base64 mode stores no id, so mId keeps its default of -1.
     */
    public static FullMoreSkinFragment newInstance(String mb64, boolean button, boolean viewAsMySkins) {
        FullMoreSkinFragment fragment = new FullMoreSkinFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_PAGE_BITMAP, mb64);
        args.putBoolean(BUTTON_EDIT, button);
        args.putBoolean(VIEW_FROM_MY_SKINS, viewAsMySkins);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Id mode: onCreate reads this id only when no base64 string is present.
     */
    public static FullMoreSkinFragment newInstance(int id, boolean button, boolean viewAsMySkins) {
        FullMoreSkinFragment fragment = new FullMoreSkinFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PAGE_ID, id);
        args.putBoolean(BUTTON_EDIT, button);
        args.putBoolean(VIEW_FROM_MY_SKINS, viewAsMySkins);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog (Bundle args) {
        // requestFeature has to run before the dialog's content view is set, which happens after
        // onCreateDialog returns.
        Dialog dialog = super.onCreateDialog(args);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        // When the bitmap key is absent, getInt returns the stored id, or 0 if none was stored.
        if (getArguments().getString(ARGUMENT_PAGE_BITMAP) != null) skin = getArguments().getString(ARGUMENT_PAGE_BITMAP);
        else mId = getArguments().getInt(ARGUMENT_PAGE_ID);
        buttonEdit = getArguments().getBoolean(BUTTON_EDIT);
        viewSaved = getArguments().getBoolean(VIEW_FROM_MY_SKINS);
        // Text is requested only on first creation; after recreation mName and mDesc come back
        // from the saved state instead.
        if (mId != -1 && savedInstanceState == null) ControllerApi.getData(mId);
    }

    @Override
    public void onStop () {
        // Pairs with register in onStart; sticky events posted while stopped are delivered at the
        // next register.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread because it writes to the text views created in onCreateView; events
     * with null data are ignored and stay sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent (NotifyWhenGetResponse event) {
        if (event.data != null) {
            // a late answer for a skin shown before stays sticky; only this skin's answer is shown
            if (String.valueOf(mId).equals(event.data.id) && event.data.author != null
                    && !event.data.author.toLowerCase().equals("unknown")) {
                mName = event.data.author;
                mDesc = event.data.comment;
                mNameTextView.setText(mName);
                mDescTextView.setText(mDesc);
            }
            // Removed even when it carried another id, so the same event is not delivered again at
            // the next onStart.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when savedInstanceState is present.
        outState.putString("name", mName);
        outState.putString("desc", mDesc);
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Registering delivers any pending sticky NotifyWhenGetResponse at once, so a reply that
        // came while the dialog was stopped is still shown.
        EventBus.getDefault().register(this);
        // Done after super.onStart, once the dialog window exists, to stretch it to full screen.
        if (dialog != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_more_skins, container, false);
        progressBar = v.findViewById(R.id.preview_progress);
        mGLSurfaceView = v.findViewById(R.id.FullMoreSkins);
        mDescTextView = v.findViewById(R.id.desc_preview);
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDescTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mNameTextView = v.findViewById(R.id.name_preview);

        // Restores text saved before recreation; null or empty values leave the layout's default
        // text.
        if (savedInstanceState != null) {
            mName = savedInstanceState.getString("name");
            mDesc = savedInstanceState.getString("desc");
            if (mName != null && !mName.isEmpty()) mNameTextView.setText(mName);
            if (mDesc != null && !mDesc.isEmpty()) mDescTextView.setText(mDesc);
        }

        v.findViewById(R.id.close_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                dismiss();
            }
        });

        FloatingActionButton buttonEditFAB = v.findViewById(R.id.buttonEdit);
        buttonEditFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Base64 mode opens the editor directly with the normalised base64 skin.
                if (mId == -1) {
                    Intent i = new Intent(getActivity(), SkinEditor.class);
                    i.putExtra("base64_skin", skin);
                    i.putExtra("show_ads_on_start", true);
                    startActivity(i);
                } else {
                    // Id mode waits for the download, then shows ChooseTypeEdit as a child
                    // fragment; the tag lookup keeps repeated taps from adding it twice.
                    if (skinBitmap != null && getChildFragmentManager().findFragmentByTag("select_type") == null) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.add(ChooseTypeEdit.newInstance(skin), "select_type");
                        // commitAllowingStateLoss lets the tap go through even after state was
                        // saved, but this transaction is then not restored.
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        });

        // Converts old-format skins, applies checkSameParts and re-encodes skin, so the editor
        // receives exactly what is rendered.
        if (mId == -1) {
            skinBitmap = Base64Util.decodeBase64WithoutSubString(skin);
            if (SkinRender.isOldSkin(skinBitmap)) skinBitmap = SkinRender.convertSkin(skinBitmap);
            skinBitmap = SkinRender.checkSameParts(skinBitmap);
            skin = Base64Util.encodeBase64(skinBitmap);
        }

        // The renderer's third argument comes from viewSaved when editing is off, and otherwise
        // from whether the bitmap is not a Steve skin.
        if (!buttonEdit) {
            buttonEditFAB.hide();
            mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar, viewSaved);
        }
        else {
            buttonEditFAB.show();
            mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar, !(SkinRender.isSteveSkin(skinBitmap)));
        }

        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; setZOrderOnTop
        // places the GL surface above the dialog's other views.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);

        // Base64 mode already has its bitmap; id mode starts the download, which calls
        // updateTextureExtras when it succeeds.
        if (mId == -1) mRenderer.updateTexture(skinBitmap);
        else {
            GetBitmapFromWeb fromWeb = new GetBitmapFromWeb();
            fromWeb.execute(mId);
        }

        // The model starts still; the touch listener runs it only while a finger is down or
        // moving.
        mRenderer.mCharacter.SetRunning(false);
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
                // Returning false leaves the event unconsumed, so the view's own onTouchEvent
                // still handles it.
                return false;
            }
        });

        // Starts the model turned by -30 about the Y axis.
        mRenderer.setYRotate(-30F);

        KenBurnsView back = v.findViewById(R.id.imageFullMore);
        // Cases 0 and 2 load the same image, so only two distinct backgrounds can appear.
        switch (Randomer.getRandomFrom(0, 2)) { //стили фона диалогового окна
            case 0:
                back.setImageDrawable(new BitmapDrawable(getResources(), BitmapFromAssets.getAssetImage(getContext(), "Images/back2.jpg")));
                break;

            case 1:
                back.setImageDrawable(new BitmapDrawable(getResources(), BitmapFromAssets.getAssetImage(getContext(), "Images/back3.jpg")));
                break;

            case 2:
                back.setImageDrawable(new BitmapDrawable(getResources(), BitmapFromAssets.getAssetImage(getContext(), "Images/back2.jpg")));
                break;
        }

        View zoomInSkin = v.findViewById(R.id.optionZoomInFull);
        zoomInSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Each tap adds 0.1 while the scale is below 2.1; from 1.0 that is about eleven
                // taps, and float rounding decides whether one more step lands just above 2.1.
                if (skinBitmap != null && mScalePreview < 2.1f) {
                    mScalePreview+=0.1f;
                    mGLSurfaceView.setScaleX(mScalePreview);
                    mGLSurfaceView.setScaleY(mScalePreview);
                }
            }
        });

        View zoomOutSkin = v.findViewById(R.id.optionZoomOutFull);
        zoomOutSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Mirror of zoom in: 0.1 is taken off while the scale is above 0.7, so from 1.0
                // about three taps reach the lower end.
                if (skinBitmap != null && mScalePreview > 0.7f) {
                    mScalePreview-=0.1f;
                    mGLSurfaceView.setScaleX(mScalePreview);
                    mGLSurfaceView.setScaleY(mScalePreview);
                }
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the pixel memory of the current bitmap and drops the base64 copy when the
        // fragment leaves its activity.
        if (skinBitmap != null) {
            skinBitmap.recycle();
            skin = null;
        }
    }

    /**
     * Schedules another download 4000 ms later on the calling thread's looper; isAdded stops the
     * chain once the dialog is gone, and otherwise failures keep retrying every 4 seconds.
     */
    private void downloadAgain () {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run () {
                if (isAdded()) {
                    GetBitmapFromWeb download = new GetBitmapFromWeb();
                    download.execute(mId);
                }
            }
        }, 4000);
    }

    /**
     * Downloads the PNG for an id, normalises it into skinBitmap and skin on the background
     * thread, then updates the UI in onPostExecute.
     */
    private class GetBitmapFromWeb extends AsyncTask<Integer, Void, Integer> { //вытаскивание скина из интернета
        /**
         * HTTP status of this attempt; it stays 0 when the connection fails before a status is
         * read, and onPostExecute then schedules a retry.
         */
        private int code;

        public GetBitmapFromWeb () {}

        @Override
        protected void onPreExecute () {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            InputStream input;
            try {
                // For id 15 the address ends in /hdskins/b15.png before it is passed through
                // ServerConfig.url.
                URL url = new URL(ServerConfig.url("https://www.skinhost.example/hdskins/b" + params[0] + ".png")); //качаем с этого сервера
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // For a status such as 500, getInputStream throws IOException, code keeps 500 and
                // skinBitmap is left unchanged, so onPostExecute retries.
                code = connection.getResponseCode();
                input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                if (bitmap != null) {
                    // Only images of exactly 64x64 are doubled to 128x128; other sizes go on
                    // unscaled.
                    if (bitmap.getWidth() == 64 && bitmap.getHeight() == 64)
                        bitmap = Base64Util.getResizedBitmap(bitmap, 128, 128);
                    if (SkinRender.isOldSkin(bitmap)) bitmap = SkinRender.convertSkin(bitmap);
                    bitmap = SkinRender.checkSameParts(bitmap);
                    skin = Base64Util.encodeBase64(bitmap);
                }
                // set only once converted, so onDetach never recycles a bitmap still in use here
                skinBitmap = bitmap;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return code;
        }

        @Override
        protected void onPostExecute (Integer code) {
            super.onPostExecute(code);
            // A 404 means no such file exists, so only a toast is shown and no retry is scheduled.
            if (code == 404) {
                if (isAdded()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), "Error! 404", Toast.LENGTH_SHORT).show();
                }
            } else if (skinBitmap != null) {
                // isAdded guards against the dialog having been dismissed during the download.
                if (isAdded()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    mRenderer.updateTextureExtras(skinBitmap);
                }
            }
            else {
                // Any other failure, including a thrown exception, ends here and schedules a
                // retry.
                downloadAgain();
                Log.e("Preview Fragment Upload", "Error!");
            }
        }
    }
}
