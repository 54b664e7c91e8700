/*
 * Shows one saved skin from the local database in a bottom sheet, with a slowly spinning 3D
 * preview and buttons to edit, rename, switch model type, view full size, save to the gallery,
 * install as a Minecraft pack or delete it. newInstance stores the row id and list position as
 * arguments; onCreate loads the row into mParse, and onCreateView fills the texts, sets up the GL
 * preview and starts the spin loop. Every action in onClick reads or changes that same mParse and
 * then tells the list through EventBus, using mPosition. Most clicks end by dismissing the sheet.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyAds;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyDeleteItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.RefreshPositionMySkins;
import com.norlavik.hdskinseditorforminecraftpe.managers.CacheImages;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftUtils;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;
import com.norlavik.hdskinseditorforminecraftpe.utils.DownloadBitmapToGallery;
import com.norlavik.hdskinseditorforminecraftpe.utils.MakeSkinPack;
import com.norlavik.hdskinseditorforminecraftpe.utils.RequestPermission;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The sheet is also the click listener for all seven action buttons wired up in onCreateView.
 */
public class CardSkinMySkinsItems extends BottomSheetDialogFragment implements View.OnClickListener {

    private TextView mType;
    private TextView mName;
    private NestedScrollView mNestedScroll;
    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;

    private CacheImages mCacheImages;
    private BottomSheetBehavior bottomSheetBehavior;


    /**
     * Primary key of the skin row, read from the arguments in onCreate and used only to load
     * mParse.
     */
    private int mId;
    /**
     * Index of the skin in the list that opened the sheet; it is sent back in refresh and delete
     * events so that list can update the right item.
     */
    private int mPosition;
    /**
     * The loaded skin row; every action reads and writes this one object and then saves it through
     * mSkinDao.
     */
    private modelSkins2 mParse;
    private modelSkins2Dao mSkinDao;

    private static final String SKIN_ID = "skin_id";
    private static final String SKIN_POSITION = "skin_position";

    /**
     * Current Y rotation of the preview in degrees; it is kept across recreation through
     * onSaveInstanceState and restored in onCreateView.
     */
    private float degress = -30f;

    private Handler handlerCountTime;
    private Runnable runnableCountTime;

    public CardSkinMySkinsItems() {

        // The Handler is made on the thread that builds the fragment, so the rotation runnable
        // runs on that thread's looper.
        handlerCountTime = new Handler();
        // Slowly spins the skin preview while the fragment is attached
        runnableCountTime = new Runnable() {
            @Override
            public void run() {
                // The loop reschedules itself only while the fragment is added, so it stops on its
                // own once the sheet is removed. No separate cancel is needed.
                if (isAdded()) {
                    // Each tick adds 0.5 degrees every 5 ms. Starting from -30, the value reaches
                    // exactly 360 after 780 ticks, because 0.5 steps are exact in float, and is
                    // then reset to 0.
                    degress += 0.5;
                    if (degress == 360) degress = 0;
                    mRenderer.setYRotate(degress);

                    handlerCountTime.postDelayed(runnableCountTime, 5);
                }
            }
        };
    }

    /**
     * The id and position go through the argument bundle rather than fields, so they survive when
     * the fragment is recreated.
     */
    public static CardSkinMySkinsItems newInstance(int id, int position) {
        CardSkinMySkinsItems fragment = new CardSkinMySkinsItems();
        Bundle bundle = new Bundle();
        bundle.putInt(SKIN_ID, id);
        bundle.putInt(SKIN_POSITION, position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_PAN moves the window instead of resizing it when the keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ItemsSkinOptionsFragment);

        // The DAO comes from the app-wide session and is kept for the update and delete calls in
        // onClick.
        mSkinDao = MyApp.getDaoSession().getModelSkins2Dao();

        mPosition = getArguments().getInt(SKIN_POSITION);
        mId = getArguments().getInt(SKIN_ID);
        // unique() returns the single row whose Id equals mId. Later code uses mParse without a
        // null check, so the id passed to newInstance must match a stored row.
        mParse = mSkinDao
                .queryBuilder()
                .where(modelSkins2Dao.Properties.Id.eq(mId))
                .unique();

        // The image cache is used to drop a skin's cached icon when its type changes or the skin
        // is deleted.
        mCacheImages = new CacheImages(getContext());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_items_my_skins, container, false);

        if (savedInstanceState != null) {
            // This restores the preview angle after recreation, so the spin resumes where it was
            // instead of at -30.
            degress = savedInstanceState.getFloat("degress");
        }

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet is forced open in the expanded state. With skipCollapsed set, dragging
                // it down hides it instead of stopping at a collapsed height.
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
            }
        });

        mGLSurfaceView = view.findViewById(R.id.imageHead_card);

        mNestedScroll = view.findViewById(R.id.nested_my_skins);
        mName = view.findViewById(R.id.skinName_card);
        mType = view.findViewById(R.id.skinType_card);

        mNestedScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        view.findViewById(R.id.textCard_edit).setOnClickListener(this);
        view.findViewById(R.id.textCard_rename).setOnClickListener(this);
        view.findViewById(R.id.textCard_convert).setOnClickListener(this);
        view.findViewById(R.id.textCard_full).setOnClickListener(this);
        view.findViewById(R.id.textCard_install).setOnClickListener(this);
        view.findViewById(R.id.textCard_download).setOnClickListener(this);
        view.findViewById(R.id.textCard_delete).setOnClickListener(this);

        // The type flag is true for the Alex model and false for Steve. The same mapping is used
        // when the renderer is built and when converting.
        mType.setText(
                mParse.getType() ? "Alex" : "Steve"
        );
        mName.setText(mParse.getName());

        // The renderer starts from a raw placeholder resource and gets the real skin texture from
        // the stored base64 a few lines below.
        mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar,
                mParse.getType());

        // This asks for an 8-bit RGBA surface with a 16-bit depth buffer and no stencil. Together
        // with the RGBA_8888 format and setZOrderOnTop, the preview is drawn above the sheet with
        // a transparent background.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        mRenderer.updateTexture(Base64Util.decodeBase64WithoutSubString(mParse.getB64()));
        mRenderer.setYRotate(degress);
        // Returning true consumes every touch on the preview, so the user cannot drag or rotate it
        // by hand; only the timer turns it.
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView date = view.findViewById(R.id.skinType_date);
        date.setText(mParse.getLastUpdate());

        // The spin loop starts only after mRenderer exists, since the runnable calls setYRotate on
        // it without a check.
        handlerCountTime.post(runnableCountTime);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("degress", degress);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textCard_edit) {
            Intent intent = new Intent(getActivity(), SkinEditor.class);

            // checkSameParts processes the decoded skin before its size is checked. A 64x64 result
            // is scaled up to 128x128 and a 128x128 one is sent as is, so the editor always gets a
            // 128x128 image; any other size only shows an error toast.
            final Bitmap mBitmap = SkinRender.checkSameParts(Base64Util.decodeBase64WithoutSubString(mParse.getB64()));

            if (mBitmap.getHeight() == 64 && mBitmap.getWidth() == 64) {
                intent.putExtra("base64_skin", Base64Util.encodeBase64(Base64Util.getResizedBitmap(mBitmap, 128, 128)));
                intent.putExtra("type_of_skins", mParse.getType());
                // The DAO key is passed along with the name, type and icon hash.
                intent.putExtra("id_of_current_edit_skin", mSkinDao.getKey(mParse));
                intent.putExtra("name_of_skin", mParse.getName());
                intent.putExtra("hash_icon", mParse.getHashIcon());

                intent.putExtra("show_ads_on_start", true);
                startActivity(intent);
            } else if (mBitmap.getHeight() == 128 && mBitmap.getWidth() == 128) {
                intent.putExtra("base64_skin", Base64Util.encodeBase64(mBitmap));
                intent.putExtra("type_of_skins", mParse.getType());
                intent.putExtra("id_of_current_edit_skin", mSkinDao.getKey(mParse));
                intent.putExtra("name_of_skin", mParse.getName());
                intent.putExtra("hash_icon", mParse.getHashIcon());

                intent.putExtra("show_ads_on_start", true);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.alert_error, Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == R.id.textCard_rename) {
            String skinName = mParse.getName();

            final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            final EditText edittext = new EditText(getContext());
            edittext.setSingleLine(true);
            alert.setTitle(getString(R.string.rename_skin));
            alert.setMessage(getString(R.string.current_name) + ": " + skinName);
            alert.setView(edittext);

            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // An empty name shows a centered error toast and leaves the stored name
                    // unchanged. Spaces alone still count as a name.
                    if (edittext.getText().toString().length() < 1) {
                        Toast toast = Toast.makeText(alert.getContext(), alert.getContext().getString(R.string.alert_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    String name = edittext.getText().toString();

                    mParse.setName(name);
                    mSkinDao.update(mParse);
                    // The event is posted sticky, so a subscriber that registers after this sheet
                    // closes still receives the refresh for mPosition.
                    EventBus.getDefault().postSticky(new RefreshPositionMySkins(mPosition));
                }
            });

            alert.setNegativeButton(getString(R.string.cancel_options), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
        }
        if (v.getId() == R.id.textCard_full) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            FullMoreSkinFragment mGetFullSkin =
                    FullMoreSkinFragment.newInstance(mParse.getB64(),
                            false, mParse.getType());

            // The full-size fragment is added without a container, as a dialog-style fragment.
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state has been saved.
            ft.add(mGetFullSkin, "skin12");
            ft.commitAllowingStateLoss();
        }
        if (v.getId() == R.id.textCard_convert) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The title names the model the skin will switch to, which is the opposite of its
            // current type.
            String text = mParse.getType() ? "Steve" : "Alex";
            builder.setTitle(getString(R.string.convert_to) + " " + text)
                    .setMessage(R.string.convert_message)
                    .setIcon(R.drawable.ic_repeat_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(R.string.edit_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The type is flipped, for example Steve (false) becomes Alex
                                    // (true). The cached icon is dropped and the hash is set to
                                    // the literal "null", so the list has to rebuild the thumbnail
                                    // for the new model.
                                    if (mParse.getType()) {
                                        mParse.setType(false);
                                    } else {
                                        mParse.setType(true);
                                    }
                                    mCacheImages.deleteBitmapFromDiskCache(mParse.getHashIcon());
                                    mParse.setHashIcon("null");
                                    mSkinDao.update(mParse);

                                    EventBus.getDefault().post(new RefreshPositionMySkins(mPosition));
                                }
                            })
                    .setNegativeButton(R.string.edit_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (v.getId() == R.id.textCard_download) {
            // Without write permission, the code asks for it and returns before the dismiss() at
            // the end, so the sheet stays open and the user can tap again once it is granted.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                RequestPermission.setWriteExternalPermission(getContext());
                return;
            } else {
                EventBus.getDefault().post(new NotifyAds(1));
                // The stamp is digits and underscores down to milliseconds, so two saves in the
                // same second still get different values. Locale.US keeps the digits in ASCII
                // whatever the device language is.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
                String currentDateAndTime = simpleDateFormat.format(new Date());
                DownloadBitmapToGallery.startDownload(mParse.getName(), getContext(), Base64Util.decodeBase64WithoutSubString(mParse.getB64()), currentDateAndTime, mParse.getType());
                Toast.makeText(requireContext(), R.string.download_skin, Toast.LENGTH_SHORT).show();
            }
        }
        // MakeSkinPack holds a shared busy flag. A second tap while a pack is still being built
        // does nothing here.
        if (v.getId() == R.id.textCard_install && !MakeSkinPack.isJobDoing()) {
            MakeSkinPack.setJobDoing();
            // Minecraft is stopped before the pack is built, presumably so it picks up the new
            // pack when it is opened again.
            MinecraftUtils.killMinecraft(getActivity());
            Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
            ArrayList<Bitmap> mListSkins = new ArrayList<>();
            mListSkins.add(Base64Util.decodeBase64WithoutSubString(mParse.getB64()));

            // The application context is passed so pack building does not depend on this fragment,
            // which is dismissed right after the click.
            MakeSkinPack.makePack(
                    "HD Skins Editor(Example)",
                    String.valueOf(mParse.getId()),
                    MyApp.getAppContext(),
                    mListSkins
            );

            EventBus.getDefault().post(new NotifyAds(1));
        }
        // This observer is registered on every click, whatever the button, and is bound to this
        // fragment's lifecycle. It reacts only once the pack step publishes a non-null pair.
        MakeSkinPack.getUriAfterCreatePack().observe(this, new Observer<Pair<Uri, Integer>>() {
            @Override
            public void onChanged(Pair<Uri, Integer> uriIntegerPair) {
                if (uriIntegerPair != null) {
                    try {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The read and write grant flags let the app chosen to open the pack
                        // access the URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(uriIntegerPair.first, ".mcpack");
                        startActivity(Intent.createChooser(intent, getString(R.string.choose_minecraft)));
                        Toast.makeText(requireContext(), R.string.skin_collected, Toast.LENGTH_SHORT).show();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(requireContext(), R.string.error_install_pack, Toast.LENGTH_SHORT).show();
                    }
                    // The published value is cleared after it is handled, whether the chooser
                    // opened or failed, so the same pack is not offered again to a later observer.
                    MakeSkinPack.resetUriAfterCreatePack();
                }
            }
        });
        if (v.getId() == R.id.textCard_delete) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delete_skins)
                    .setTitle(mParse.getName())
                    .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The cached icon is removed before the row is deleted, while mParse
                            // still holds its hash. The deleted entity and its position then go to
                            // the list so it can remove the item.
                            mCacheImages.deleteBitmapFromDiskCache(mParse.getHashIcon());

                            mSkinDao.delete(mParse);
                            EventBus.getDefault().post(new NotifyDeleteItems(mPosition, mParse));

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        // This runs after every click except a download without permission. The rename, convert
        // and delete dialogs still appear because they are shown before the sheet closes.
        dismiss();
    }
}
