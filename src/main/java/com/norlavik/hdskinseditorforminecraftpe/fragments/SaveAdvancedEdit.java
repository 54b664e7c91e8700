/*
 * Bottom sheet that saves an edited skin, passed in as Base64, into the modelSkins2 store, either
 * as a new entry (id -1) or as an update to the entry with that id. A background task decodes the
 * edited skin and renders its preview. For an existing entry, a second task renders the stored
 * skin, shown next to its last-update time for comparison. Saving writes through the DAO, caches a
 * rendered icon under its hash key, re-renders the stored-skin preview and posts an EventBus
 * event. A native ad, a guide fragment and a clock label updated every second complete the sheet.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifySavedItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenMakeSomeNoise;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ads.TemplateView;
import com.norlavik.hdskinseditorforminecraftpe.managers.CacheImages;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;
import com.norlavik.hdskinseditorforminecraftpe.utils.GeneratorHashIcon;
import com.norlavik.hdskinseditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.hdskinseditorforminecraftpe.utils.MyConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SaveAdvancedEdit extends BottomSheetDialogFragment {
    private String base64Skin;
    private boolean mType;
    private TemplateView adView;
    private EditText mEditText;
    private MaterialButton mSaveButton;
    private ImageView mNew;
    private ImageView mOld;
    private Bitmap mMainBitmap;
    private ImageButton mGuide;
    private ContentLoadingProgressBar mNewLoader;
    private ContentLoadingProgressBar mOldLoader;
    private ContentLoadingProgressBar mProgress;
    private modelSkins2 mParse;
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout mLayout;
    private TextView mCurrentDate;
    private TextView mOldDate;

    /**
     * The value -1 means the skin is not stored yet. After the first insert it holds the new row
     * id, so later saves go down the update path.
     */
    private int mId = -1;
    private String mName;
    private String mHash;

    private modelSkins2Dao mSkinDao;

    private AdLoader adLoader;

    /**
     * The name is used only to prefill a new entry. The hash is the icon key reused when an
     * existing entry is updated.
     */
    public static SaveAdvancedEdit newInstance(String base64Skin, boolean type, int id, String mName, String hash) {
        SaveAdvancedEdit f = new SaveAdvancedEdit();
        Bundle args = new Bundle();
        args.putString("base64_skin", base64Skin);
        args.putBoolean("type", type);
        args.putInt("id", id);
        args.putString("name", mName);
        args.putString("hash", hash);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ItemsSkinOptionsFragment);
        base64Skin = getArguments().getString("base64_skin");
        mType = getArguments().getBoolean("type");
        mId = getArguments().getInt("id");
        mName = getArguments().getString("name");
        mHash = getArguments().getString("hash");
        mSkinDao = MyApp.getDaoSession().getModelSkins2Dao();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.save_advanced_in_edit, container, false);

        mCurrentDate = view.findViewById(R.id.advanced_current_date);
        mOldDate = view.findViewById(R.id.advanced_old_date);
        adView = view.findViewById(R.id.template_view_native);
        mNewLoader = view.findViewById(R.id.advanced_loader_new);
        mOldLoader = view.findViewById(R.id.advanced_loader_old);
        mLayout = view.findViewById(R.id.advanced_main_layout);
        mGuide = view.findViewById(R.id.advanced_open_guide);
        mEditText = view.findViewById(R.id.advanced_name_edit);
        mSaveButton = view.findViewById(R.id.advanced_button_save);
        mProgress = view.findViewById(R.id.advanced_type_loader);
        mNew = view.findViewById(R.id.advanced_preview_new);
        mOld = view.findViewById(R.id.advanced_preview_old);

        // A new entry only prefills the name. An existing entry is loaded by id, expecting at most
        // one match, and its stored skin, date and name fill the "old" side.
        if (mId == -1) {
            mEditText.setText(mName);
        } else {
            mParse = mSkinDao.queryBuilder().where(modelSkins2Dao.Properties.Id.eq(mId)).unique();
            new GetPreviewOldSkin().execute(mParse.getB64());
            mOldDate.setText(mParse.getLastUpdate());
            mEditText.setText(mParse.getName());
        }


        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag check keeps a second guide fragment from being stacked on repeated taps.
                // Committing with state loss avoids an exception if the state has already been
                // saved.
                if (getChildFragmentManager().findFragmentByTag("guide_skins") == null) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.add(new InfoGuide(), "guide_skins");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name plays the error shake. The click is ignored until the background
                // decode has set mMainBitmap. If the stored entry already has the same skin and
                // name, only a toast is shown and nothing is written.
                if (mEditText.getText().length() == 0) {
                    animErrorMessage(mEditText);
                } else if (mMainBitmap == null) {
                    return;
                } else {
                    if (mId == -1) {
                        createNewCollection();
                    } else if (base64Skin.equals(mParse.getB64()) && mEditText.getText().toString().equals(mParse.getName())) {
                        Toast.makeText(getContext(), R.string.nothing_to_update, Toast.LENGTH_SHORT).show();
                    } else {
                        updateCollection();
                    }
                }
            }
        });

        // The ad view stays hidden until an ad actually loads.
        adView.setVisibility(View.GONE);
        loadNative(getContext(), adView);


        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The dialog's bottom-sheet container only exists once layout has run. Removing
                // the listener first makes this setup run a single time.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View bottomSheet = ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                int screenHeight = GetScreenXY.getHeight(getContext());

                // A peek height equal to the screen height opens the sheet at full size. Skipping
                // the collapsed state means dragging it down hides it instead of stopping halfway.
                bottomSheetBehavior.setSkipCollapsed(true);
                bottomSheetBehavior.setPeekHeight(screenHeight);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
                // The content is given 1/1.2 of the screen height; for example, a 1920 px screen
                // gives 1600 px. The cast requires the layout's parent to be a LinearLayout.
                params.height = (int) (screenHeight / 1.2);
                mLayout.setLayoutParams(params);
            }
        });

        view.findViewById(R.id.advanced_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The edited skin is decoded off the main thread. The clock is started once here and then
        // reschedules itself.
        new GetPreviewSkins().execute(base64Skin);
        handler.post(clockTicker);

        return view;
    }

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, and
     * clockTicker runs on it.
     */
    Handler handler = new Handler();

    // Refreshes the current date label every second while the fragment is attached
    final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                String currentDateAndTime = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault()).format(new Date());
                mCurrentDate.setText(currentDateAndTime);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void loadNative(Context context, TemplateView view) {
        adLoader = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Only a loaded ad reveals the ad view and hides mProgress. A failed load
                        // changes nothing, so the ad view stays hidden.
                        view.setVisibility(View.VISIBLE);
                        view.setNativeAd(nativeAd);
                        mProgress.setVisibility(View.GONE);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(2)
                        .build())
                .build();
        adLoader.loadAd(MyConfig.getAds(context));
    }


    /**
     * This task renders the preview of the skin being saved. As a side effect it stores the
     * decoded bitmap in mMainBitmap, which the save paths later render into the cached icon.
     */
    class GetPreviewSkins extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mNewLoader.setVisibility(View.VISIBLE);

        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            mMainBitmap = Base64Util.decodeBase64WithoutSubString(strings[0]);
            // The front-body render and the back render of the same bitmap are combined into one
            // preview image.
            return SkinRender.overlay(SkinRender.renderBodyFront(mMainBitmap, mType), SkinRender.renderBackFront(mMainBitmap, mType));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The isAdded check skips touching views if the fragment was removed while decoding.
            if (isAdded()) {

                mNew.setImageBitmap(bitmap);

                mNewLoader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This task renders the stored version of the skin. It runs on load for an existing entry and
     * again after each save.
     */
    class GetPreviewOldSkin extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // INVISIBLE keeps the preview's layout space, so the sheet does not jump while the
            // loader shows.
            mOld.setVisibility(View.INVISIBLE);
            mOldLoader.setVisibility(View.VISIBLE);

        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            Bitmap rawBitmap = Base64Util.decodeBase64WithoutSubString(strings[0]);
            return SkinRender.overlay(SkinRender.renderBodyFront(rawBitmap, mType), SkinRender.renderBackFront(rawBitmap, mType));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (isAdded()) {
                mOld.setVisibility(View.VISIBLE);
                mOld.setImageBitmap(bitmap);
                mOldLoader.setVisibility(View.GONE);
            }
        }
    }

    private void animErrorMessage(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.error_anim));
    }

    private void createNewCollection() {
        // A fresh entity is built here; its id is filled in by the insert below.
        mParse = new modelSkins2();
        mParse.setB64(base64Skin);
        mParse.setName(mEditText.getText().toString());
        mParse.setType(mType);
        String currentIcon = GeneratorHashIcon.CreateHash(14);
        mParse.setHashIcon(currentIcon);

        // The save time is stored as display text: 24-hour time, then day, abbreviated month and
        // year, in the default locale, the same format as the clock label.
        String currentDateAndTime = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault()).format(new Date());
        mParse.setLastUpdate(currentDateAndTime);
        // The rendered preview is cached under the icon key, so lists can show it without decoding
        // the skin again.
        new CacheImages(this.getActivity()).saveBitmapToDiskCache(currentIcon, SkinRender.overlay(SkinRender.renderBodyFront(mMainBitmap), SkinRender.renderBackFront(mMainBitmap)));

        // greenDAO writes the generated key back into the entity. Copying it into mId makes the
        // next save in this sheet an update.
        mSkinDao.insertOrReplace(mParse);
        mId = mParse.getId().intValue();

        EventBus.getDefault().post(new NotifyWhenMakeSomeNoise(mParse.getId(), mEditText.getText().toString(), currentIcon));

        mOldDate.setText(currentDateAndTime);
        // The "old" side now shows the skin just saved, along with its save time.
        new GetPreviewOldSkin().execute(base64Skin);

        Toast.makeText(getContext(), R.string.saved_successful, Toast.LENGTH_SHORT).show();
    }

    private void updateCollection() {
        // A separate entity with the same id is written via update. mParse is patched with the new
        // skin and name so that the nothing-to-update check compares against what was just saved.
        modelSkins2 parse = new modelSkins2();
        parse.setId(Long.valueOf(mId));
        parse.setB64(base64Skin);
        parse.setName(mEditText.getText().toString());
        parse.setType(mType);

        mParse.setB64(base64Skin);
        mParse.setName(parse.getName());

        // Reusing the icon key from the arguments makes the cache write below overwrite the
        // existing icon instead of adding a new one.
        parse.setHashIcon(mHash);
        String currentDateAndTime = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault()).format(new Date());
        parse.setLastUpdate(currentDateAndTime);
        new CacheImages(this.getActivity()).saveBitmapToDiskCache(mHash, SkinRender.overlay(SkinRender.renderBodyFront(mMainBitmap), SkinRender.renderBackFront(mMainBitmap)));

        mSkinDao.update(parse);
        mOldDate.setText(currentDateAndTime);
        new GetPreviewOldSkin().execute(base64Skin);

        // The event is posted sticky, so subscribers that register after this post still receive
        // the updated entity.
        EventBus.getDefault().postSticky(new NotifySavedItems(parse));

        Toast.makeText(getContext(), R.string.saved_successful, Toast.LENGTH_SHORT).show();
    }

}
