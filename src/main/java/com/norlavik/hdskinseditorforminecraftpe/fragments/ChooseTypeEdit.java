/*
 * Shows a dialog that lets the user choose the Alex or Steve model for a Base64-encoded skin
 * before the editor opens. The skin string arrives as a fragment argument. onCreateView wires the
 * views and starts a background task that decodes the skin and renders two front previews. The
 * task posts its result into a LiveData that the view observes; the observer shows the previews or
 * fallback drawables, hides the loader and sets a flag. Taps on either image launch SkinEditor
 * only after that flag is set, passing the skin and the chosen model as a boolean.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;

public class ChooseTypeEdit extends AppCompatDialogFragment {
    /**
     * Carries the (Alex, Steve) preview pair from the background task to the observer. Either half
     * may be null.
     */
    private MutableLiveData<Pair<Bitmap, Bitmap>> liveData = new MutableLiveData<>();
    private ContentLoadingProgressBar mProgress;
    private AppCompatImageView mAlexSelect;
    private AppCompatImageView mSteveSelect;
    /**
     * Becomes true once previews arrive. Until then, taps on either image do nothing.
     */
    private boolean ifExist;
    private String base64Skin;

    /**
     * Stores the skin in the arguments bundle, so onCreate can read it back even after the system
     * re-creates the fragment.
     */
    public static ChooseTypeEdit newInstance(String base64Skin) {
        ChooseTypeEdit fragment = new ChooseTypeEdit();
        Bundle args = new Bundle();
        args.putString("base64_skin", base64Skin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        // getArguments() is non-null only when the fragment was built through newInstance; a bare
        // constructor would fail here.
        base64Skin = getArguments().getString("base64_skin");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.choose_type_edit, container, false);
        // Back presses and outside taps cannot dismiss the dialog; only the close button or a
        // completed selection does.
        setCancelable(false);
        mProgress = root.findViewById(R.id.choose_type_loader);
        mAlexSelect = root.findViewById(R.id.choose_type_image_alex);
        mSteveSelect = root.findViewById(R.id.choose_type_image_steve);
        root.findViewById(R.id.choose_type_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAlexSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifExist) {
                    Intent intent = new Intent(getActivity(), SkinEditor.class);
                    intent.putExtra("base64_skin", base64Skin);
                    // true selects the Alex model, while the Steve handler below passes false.
                    intent.putExtra("type_of_skins", true);
                    intent.putExtra("show_ads_on_start", true);
                    final Intent currIntent = getActivity().getIntent();
                    // Removes the extras from the host activity's intent, so code that reads that
                    // intent later no longer sees them.
                    currIntent.removeExtra("from_other_b64");
                    currIntent.removeExtra("from_other_app_intent");
                    startActivity(intent);
                    dismiss();
                }
            }
        });


        mSteveSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifExist) {
                    Intent intent = new Intent(getActivity(), SkinEditor.class);
                    intent.putExtra("base64_skin", base64Skin);
                    intent.putExtra("type_of_skins", false);
                    intent.putExtra("show_ads_on_start", true);
                    final Intent currIntent = getActivity().getIntent();
                    currIntent.removeExtra("from_other_b64");
                    currIntent.removeExtra("from_other_app_intent");
                    startActivity(intent);
                    dismiss();
                }
            }
        });


        // Lifecycle-aware, so onChanged is delivered only while this fragment is active.
        liveData.observe(this, new Observer<Pair<Bitmap, Bitmap>>() {
            @Override
            public void onChanged(Pair<Bitmap, Bitmap> bitmapPair) {
                // A null render falls back to the bundled Alex drawable, and the Steve half to its
                // own drawable below, so each image always gets a picture.
                if (bitmapPair.first != null) {
                    mAlexSelect.setImageBitmap(bitmapPair.first);
                } else {
                    mAlexSelect.setImageResource(R.drawable.trans_alex);
                }
                if (bitmapPair.second != null) {
                    mSteveSelect.setImageBitmap(bitmapPair.second);
                } else {
                    mSteveSelect.setImageResource(R.drawable.trans_steve);
                }
                mProgress.setVisibility(View.GONE);
                // Setting the flag here unlocks both selection handlers only after the previews
                // have been shown.
                ifExist = true;
                root.findViewById(R.id.choose_type_divider).setVisibility(View.VISIBLE);
            }
        });
        new GetPreviewSkins().execute(base64Skin);

        return root;
    }


    // Renders the Alex and Steve previews of the skin off the main thread.
    class GetPreviewSkins extends AsyncTask<String, Void, Pair<Bitmap, Bitmap>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected Pair<Bitmap, Bitmap> doInBackground(String... strings) {
            // Both renders share one decoded bitmap. The first render uses true (Alex) and the
            // second false (Steve), matching the first and second halves that the observer reads.
            Bitmap bitmap = Base64Util.decodeBase64WithoutSubString(strings[0]);
            return Pair.create(
                    SkinRender.renderBodyFront(bitmap, true),
                    SkinRender.renderBodyFront(bitmap, false));
        }

        @Override
        protected void onPostExecute(Pair<Bitmap, Bitmap> bitmapPair) {
            super.onPostExecute(bitmapPair);
            // Delivers the pair to the observer through the LiveData, which applies it while the
            // fragment is active.
            liveData.postValue(bitmapPair);
        }
    }
}
