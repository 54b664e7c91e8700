/*
 * Runs the skin editor screen. A WebView page edits the skin grid, and a GLSurfaceView inside a
 * side drawer renders a 3D preview of the same image. The page reports back through the
 * ResourceInterface registered as "Android": painted cells for undo, clicked colors, load progress
 * and the edited image as a base64 data URL. The activity drives the page by loading javascript:
 * URLs for tools, colors, zoom and body part. The skin is held twice, as raw base64 in
 * mDecodeBitmap and decoded in mMainBitmap. The color panel list mParse, the undo list mDataList
 * keyed by countClick, first-run helper overlays and ad counters are shared across the listeners
 * built in onCreate.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebViewClientCompat;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyColorsFromPalette;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyMoveColorsToPanel;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyNamesOfNewSkins;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenMakeSomeNoise;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenPurchase;
import com.norlavik.hdskinseditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ModelsSkins;
import com.norlavik.hdskinseditorforminecraftpe.fragments.OptionsSettings;
import com.norlavik.hdskinseditorforminecraftpe.fragments.RateDialog;
import com.norlavik.hdskinseditorforminecraftpe.fragments.SaveAdvancedEdit;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.BodyPart;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.Backward;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.hdskinseditorforminecraftpe.utils.AnimatorScale;
import com.norlavik.hdskinseditorforminecraftpe.utils.DownloadBitmapToGallery;
import com.norlavik.hdskinseditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.hdskinseditorforminecraftpe.utils.MyConfig;
import com.norlavik.hdskinseditorforminecraftpe.utils.RequestPermission;
import com.norlavik.hdskinseditorforminecraftpe.utils.SaveFileInToDisk;
import com.norlavik.hdskinseditorforminecraftpe.utils.SmartColorUtils;
import com.norlavik.hdskinseditorforminecraftpe.viewholders.ColorViewHolder;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.livefront.bridge.Bridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for one editing session. Nearly all wiring happens in onCreate, and the page only
 * becomes interactive after setInvisibleLoad sees full progress. EventBus events are received only
 * between onStart and onStop, because registration happens there.
 */
public class SkinEditor extends AppCompatActivity {
    /**
     * Cooldown in milliseconds (72 seconds) during which mIfNeedShowAds stays true after an
     * interstitial shown on opening the color picker. No further picker interstitial is shown
     * until it ends.
     */
    private static final long TIME_OF_LOAD_ADS = 72000L;
    private SharedPreferences sharedPreferences;
    /**
     * Raw base64 PNG data with no data URL prefix. It is read from the intent only on a fresh
     * start and replaced by getBitmapFromSkin after edits. It is passed to the page on load, to
     * the save fragment, and mirrored into the "saved_bitmap" preference.
     */
    String mDecodeBitmap;
    private Bitmap mMainBitmap;
    /**
     * True selects alex.html and the matching renderer model, false selects steve.html. It comes
     * from the "type_of_skins" extra when present, otherwise from SkinRender.isSteveSkin on the
     * decoded bitmap.
     */
    boolean AlexOrSteave;
    /**
     * Set once the scroll hint has been added, so a later layout pass cannot add a second hint in
     * the same activity.
     */
    boolean checkHeightScroll;
    private DrawerLayout drawerLayout;
    private boolean ifRated;
    /**
     * Set after the click count first passes 5, so the preview tooltip check runs at most once per
     * activity, whether or not the tooltip was actually shown.
     */
    boolean showToolTipPreview;
    private ImageButton open3d;
    /**
     * lastView is the toolbar button drawn as selected. Erase, pick and draw buttons take this
     * role on release and reset the previous holder's background first.
     */
    private View mCloseButton, mPickButton, mSaveButton, mDownloadButton, mBackButton, mDrawButton, mEraseButton, lastView;
    private RecyclerView mRecycleView;
    private ColorAdapter mColorAdapter;
    /**
     * Zoom level sent to window.zoomIn, moved in steps of 5. ZoomIn caps it at 100, and ZoomOut
     * only lowers it while it is above 10.
     */
    private double CurrentZoom = 50;
    /**
     * Gates vertical scrolling of the color list. In color edit mode it also switches
     * mDeleteAllColors between clearing all colors (true) and saving them as a palette (false),
     * and switches per-item delete buttons on or off.
     */
    private boolean isScrollEnabled = true;
    private CardView colorPanel;
    private RelativeLayout mainLayout;
    private ContentLoadingProgressBar progress1;
    /**
     * Main-looper handler that owns the runnableGL render loop, so removeCallbacks on it stops the
     * loop.
     */
    private Handler handlerGL = new Handler(Looper.getMainLooper());
    private ResourceInterface resourceInterface;
    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    private NavigationView navigationView;
    private ImageButton mChooseModel, mResetCamera, mLocker;
    /**
     * -1 when the intent has no id. Any other value hides the download button. It is replaced by
     * NotifyWhenMakeSomeNoise and passed to SaveAdvancedEdit as an int.
     */
    private long idOfSkin;
    private String nameOfSkin, hashIcon;
    /**
     * Set when pick or erase mode is chosen. The next draw-button release clears it instead of
     * opening the color picker, so returning to drawing does not pop the picker.
     */
    private boolean afterPick;
    /**
     * Counts 3D preview openings. From the fourth opening the rate dialog may be offered.
     */
    private int countPreviewOpenings;
    /**
     * Pointer count fed by both touch listeners on the color list. The panel drag guard uses it,
     * and onPressedOkColors resets it to 0.
     */
    private int mCounterPointer;
    /**
     * True while a NotifyMoveColorsToPanel batch is still being added. A second batch that arrives
     * meanwhile is ignored.
     */
    private boolean isCurrentAddColors;
    private RelativeLayout mHelperLayout;
    private boolean mTablet;
    private ConstraintLayout mNavLayout;
    /**
     * True while the locker has sent disabledRotate and disabledPen to the page. setPen also
     * clears it, but only on the Android side.
     */
    private boolean mCurrentLock;
    /**
     * True when the "rotate_mode_new" preference chose the portrait layout, false for landscape.
     * This decides the scroll hint shape, the drawer width and the cutout handling.
     */
    private boolean mCurrentOrientation;
    private RelativeLayout mLeftLayout;
    /**
     * mHelperBlock and mHelperDraw record which first-run overlay (locker hint or draw-button
     * hint) is showing, so each disable method acts only on its own overlay.
     */
    boolean mHelperBlock;
    boolean mHelperDraw;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialVideo;
    /**
     * Part-chooser openings since the last interstitial shown from that button. It resets to 0
     * only when an ad is actually shown.
     */
    private int mCountOpenParts;
    /**
     * 3D preview openings since the last interstitial shown from that button. It resets only when
     * an ad is shown.
     */
    private int mCountOpenFull;
    /**
     * Set after the color picker is first opened, so picker interstitials start from the second
     * opening.
     */
    private boolean mIfNeedShowAdsOnlyLast;
    /**
     * True during the TIME_OF_LOAD_ADS cooldown after a picker interstitial, which blocks another
     * one.
     */
    private boolean mIfNeedShowAds;
    private TextView textView;
    /**
     * Scratch result of the duplicate-color scan. It is always reset to false after use, so it
     * never carries over to the next check.
     */
    private boolean isHasColor;
    private Animation animShake;
    /**
     * Set on the first long press so repeated long-press callbacks do nothing until
     * onLongPressedUp clears it on touch up or cancel.
     */
    private boolean isLongPressed;
    /**
     * True while the color panel is in edit mode. Swatch taps are ignored, and single taps and
     * double taps toggle scrolling.
     */
    private boolean isColorsEdit;
    /**
     * mMotionDownX and mMotionDownY hold the finger-to-panel offset taken at drag start, so the
     * panel keeps its position relative to the finger instead of jumping.
     */
    private float mMotionDownX;
    private float mMotionDownY;
    private CardView mColorContainer;
    private TextView mColorOk;
    /**
     * Added to mCounterPointer in the drag guard and reset together with it in onPressedOkColors.
     */
    private float mOtherPointer;
    private AppCompatImageButton mDeleteAllColors;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    private WebView webView;
    private AppCompatImageView mDrawingIcon;
    /**
     * Drawing tool: 0 pen, 1 brush, 2 bucket, 3 smart brush, as assigned by setPen, setBrush,
     * setBucket and setSmartBrush. The page is reset to this tool after loading and on each
     * draw-button release.
     */
    int currentMode = 1;
    /**
     * Body part index 0–11 last chosen through setStatePick. A nonzero value is reapplied after
     * the page finishes loading.
     */
    int statePick = 0;
    /**
     * ARGB colors of the swatch panel. The list is shared by reference with ColorAdapter, which
     * binds directly from it, so every change here must be followed by an adapter notify.
     */
    ArrayList<Integer> mParse = new ArrayList<>();
    /**
     * Stroke counter. Painted cells are recorded under its value, and each undo step lowers it by
     * one and restores the entries tagged with the new value.
     */
    int countClick = 0;
    /**
     * Undo entries, one per painted cell, each holding the stroke id, the cell id and the previous
     * color.
     */
    ArrayList<Backward> mDataList = new ArrayList<>();
    int mCurrentColor = Color.RED;
    private GestureDetector mGestureDetector;
    /**
     * Hex color strings from the last NotifyColorsFromPalette event. In palette mode the smart
     * brush cycles through them.
     */
    ArrayList<String> mPaletteColor = new ArrayList<>();
    /**
     * Index of the next smart-brush color, either in the color bands or in mPaletteColor. It wraps
     * at the "step_smart" preference or at the palette size.
     */
    private int mCountColor = 0;
    /**
     * Scale factor applied to the GL preview view, kept within 0.7 to about 2.1 in 0.1 steps by
     * the zoom buttons.
     */
    private float mScalePreview = 1.0f;
    // Keeps redrawing the 3D preview while the drawer is open
    private Runnable runnableGL = new Runnable() {
        @Override
        public void run() {
            mGLSurfaceView.requestRender();
            // The runnable re-posts itself every millisecond. The loop only ends through
            // removeCallbacks in onDrawerClosed, onStop or onDestroy, and open3d and onStart start
            // it again.
            handlerGL.postDelayed(runnableGL, 1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Init", "SkinEditor Activity");
        super.onCreate(savedInstanceState);
        // State saved by Bridge in onSaveInstanceState is restored before any view work, so the
        // savedInstanceState branch below sees the restored field values.
        Bridge.restoreInstanceState(this, savedInstanceState);
        // The orientation preference picks both the locked orientation and the layout file. Both
        // layouts must provide every view id looked up below.
        if (MyApp.getSharedPreferences().getBoolean("rotate_mode_new", false)) {
            mCurrentOrientation = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.skin_editor);
        } else {
            mCurrentOrientation = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.skin_editor_land);
        }
        Log.e("Init", "SkinEditor Activity 2");
        sharedPreferences = MyApp.getSharedPreferences();
        Intent intent = getIntent();
        if (savedInstanceState == null) {
            mDecodeBitmap = intent.getStringExtra("base64_skin");
        }
        webView = findViewById(R.id.webView);
        // The WebView's cache, history, form data and find matches are cleared before
        // onWebViewInit loads the editor page into it.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearMatches();
        mDrawingIcon = findViewById(R.id.imageView6);
        textView = findViewById(R.id.textView);
        progress1 = findViewById(R.id.progress_1);
        mColorContainer = findViewById(R.id.material_colors_conteiner);
        mColorOk = findViewById(R.id.palette_colors_ok);
        mLeftLayout = findViewById(R.id.linearLayout);
        mDeleteAllColors = findViewById(R.id.delete_all_colors);
        mNavLayout = findViewById(R.id.relative_edit);
        mHelperLayout = findViewById(R.id.helper_layout);
        // One button with two roles, chosen by isScrollEnabled. While scrolling is on it clears
        // the whole panel after confirmation. While scrolling is off (shake mode) it saves the
        // panel colors as a new named palette.
        mDeleteAllColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isScrollEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SkinEditor.this);
                    builder.setTitle(getString(R.string.delete_all_colors_title));
                    builder.setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The shared list is cleared directly, so a full notifyDataSetChanged
                            // is needed for the adapter to drop every row.
                            mParse.clear();
                            mColorAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(SkinEditor.this);
                    final EditText edittext = new EditText(SkinEditor.this);
                    edittext.setSingleLine(true);
                    alert.setTitle(getString(R.string.create_palette));
                    alert.setMessage(getString(R.string.enter_name));
                    alert.setView(edittext);
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty name only shows a centered error toast. The dialog still
                            // closes, so the user has to start over.
                            if (edittext.getText().toString().length() < 1) {
                                Toast toast = Toast.makeText(SkinEditor.this, getString(R.string.alert_error), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                String name = edittext.getText().toString();
                                // Id 1 belongs to the locked default palette that the picker creates
                                // when it is missing, so it is created here first if need be.
                                if (mPaletteDao.load(1L) == null) {
                                    mPaletteDao.insert(new PaletteDb(1L, getString(R.string.create_default_palette)));
                                    mColorsDao.insertInTx(MainActivity.createDefaultPalette(1L));
                                }
                                PaletteDb pd = new PaletteDb();
                                pd.setName(name);
                                // The palette row is inserted first, because the id read from it
                                // afterwards becomes the parent key of every color row.
                                mPaletteDao.insert(pd);
                                List<PaletteColors> mColors = new ArrayList<>();
                                for (int i = 0; i < mParse.size(); i++) {
                                    // The alpha byte is masked off and six hex digits are kept.
                                    // Color.RED (0xFFFF0000) becomes "FF0000" and is stored as
                                    // "#FF0000".
                                    String color_name = String.format("%06X", (0xFFFFFF & mParse.get(i)));
                                    mColors.add(new PaletteColors(null, pd.getId(), "#" + color_name));
                                }
                                // All color rows are written in a single transaction. An empty
                                // panel produces a palette with no colors.
                                mColorsDao.insertInTx(mColors);
                                Toast.makeText(SkinEditor.this, R.string.successfull_created, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alert.setNegativeButton(getString(R.string.cancel_options), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                }
                // Haptic feedback runs for every tap, whichever dialog opened.
                makeVibrate();
            }
        });
        if (MyApp.getSharedPreferences().getBoolean("enable_cutout_move_panel", true)) {
            // The listener runs on each inset dispatch. In landscape at ROTATION_90 it pushes the
            // left toolbar clear of the cutout and the status bar.
            ViewCompat.setOnApplyWindowInsetsListener(
                    getWindow().getDecorView(),
                    new OnApplyWindowInsetsListener() {

                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v, final WindowInsetsCompat insets) {
                            int statusBar = insets.getSystemWindowInsetTop();
                            if (!mCurrentOrientation) {
                                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                                // Only the ROTATION_90 landscape direction gets the cutout margin.
                                if (display.getRotation() == Surface.ROTATION_90) {
                                    ViewTreeObserver vto = mLeftLayout.getViewTreeObserver();
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            mLeftLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                                    mLeftLayout.getLayoutParams();
                                            // The left margin is the height of the first cutout
                                            // rectangle on API 28+ (0 when there is no cutout or
                                            // on older systems), and the top margin is the status
                                            // bar inset. It is applied once, after layout, so the
                                            // layout params already exist and the window settles.
                                            layoutParams.setMargins(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null ?
                                                            insets.getDisplayCutout().getBoundingRects().get(0).height() : 0,
                                                    statusBar,
                                                    0,
                                                    0);
                                            mLeftLayout.setLayoutParams(layoutParams);
                                        }
                                    });
                                }
                            }
                            // The insets are still dispatched to the decor view's default
                            // handling, so the rest of the layout receives them.
                            ViewCompat.onApplyWindowInsets(v, insets);
                            return insets;
                        }
                    }
            );
        }
        // Here the navigation bar is hidden unless the preference is explicitly false. onResume
        // and onWindowFocusChanged default the same key to false.
        if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", true)) {
            MyConfig.hideNavigationBar(getWindow());
        }
        mColorOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPressedOkColors();
            }
        });
        colorPanel = findViewById(R.id.color_preview);
        mTablet = isTablet(this);
        // On recreation the tool icon, color panel and undo counter label are rebuilt from the
        // field values, because the views are new while the fields were restored.
        if (savedInstanceState != null) {
            switch (currentMode) {
                case 0:
                    mDrawingIcon.setBackgroundResource(R.drawable.panel_pen);
                    break;
                case 1:
                    mDrawingIcon.setBackgroundResource(R.drawable.panel_brush);
                    break;
                case 2:
                    mDrawingIcon.setBackgroundResource(R.drawable.panel_pickup);
                    break;
                case 3:
                    // Smart-brush mode shows the palette icon and hides the single-color preview
                    // when palette mode is on, since colors then come from the palette instead of
                    // mCurrentColor.
                    if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        mDrawingIcon.setBackgroundResource(R.drawable.paleteicon);
                        colorPanel.setVisibility(View.INVISIBLE);
                    } else {
                        mDrawingIcon.setBackgroundResource(R.drawable.panel_brush_stars);
                        colorPanel.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            if (mParse != null) {
                // The panel is shown only when it has colors, so an empty restored panel stays
                // hidden.
                if (mParse.size() != 0) {
                    mColorContainer.setVisibility(View.VISIBLE);
                    colorPanel.setCardBackgroundColor(mCurrentColor);
                }
            }
            textView.setText(String.valueOf(mDataList.size()));
            // Counts above 999 switch to 8sp text so four digits fit, and the same rule is
            // repeated wherever the counter changes.
            if (Integer.valueOf(textView.getText().toString()) > 999) {
                textView.setTextSize(8f);
            } else {
                textView.setTextSize(10f);
            }
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.main_drawer);
        // The drawer cannot be swiped open. It opens only through open3d and closes through the
        // close button, back or closeDrawers.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mChooseModel = findViewById(R.id.chooseModel);
        mResetCamera = findViewById(R.id.resetCamera);
        mainLayout = findViewById(R.id.main_content);
        ImageButton button = findViewById(R.id.imageButtonClosePreview);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.END, true);
            }
        });
        progress1.setMax(1000);
        progress1.setProgress(0);
        mRecycleView = findViewById(R.id.colorItems);
        mColorAdapter = new ColorAdapter();
        mRecycleView.setAdapter(mColorAdapter);
        // Vertical scrolling is allowed only while isScrollEnabled is true, which freezes the list
        // while the panel is being dragged in edit mode.
        LinearLayoutManager mCurrentManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return isScrollEnabled && super.canScrollVertically();
            }
        };
        mRecycleView.setLayoutManager(mCurrentManager);
        mRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only the long press does anything here: it enters color edit mode through
        // onPressedLongColors.
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onPressedLongColors();
                super.onLongPress(e);
            }
        };
        mGestureDetector = new GestureDetector(this, gestureListener);
        // A confirmed single tap calls toggleScroll, which does nothing unless the panel is in
        // edit mode.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                toggleScroll();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        mRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCounterPointer = event.getPointerCount();
                // The gesture detector's result is returned, so it consumes the events it handles
                // before the RecyclerView's own touch handling.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mRecycleView.setVerticalScrollBarEnabled(true);
        mRecycleView.setVerticalFadingEdgeEnabled(false);
        // This listener always returns false and never takes over the gesture. It only watches
        // events to count pointers, end long presses and drag the panel.
        RecyclerView.OnItemTouchListener disableScrollItemTouch = new RecyclerView.OnItemTouchListener() {
            private boolean isDown;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // ACTION_DOWN adds the event's pointer count, and ACTION_UP or ACTION_CANCEL
                    // subtracts one, so a second finger keeps the total above 1 and blocks the
                    // drag.
                    mCounterPointer = mCounterPointer + e.getPointerCount();
                }
                if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Lifting the finger ends the long-press latch and resets isDown, so the next
                    // move takes a fresh drag offset.
                    onLongPressedUp();
                    isDown = false;
                    mCounterPointer = mCounterPointer - 1;
                }
                if (isColorsEdit) {
                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        if (!isDown) {
                            isDown = true;
                            // The offset is taken on the first move rather than on down. For
                            // example, a raw X of 300 with translation 50 stores 250, so the panel
                            // stays at 50 until the finger moves.
                            mMotionDownX = e.getRawX() - mColorContainer.getTranslationX();
                            mMotionDownY = e.getRawY() - mColorContainer.getTranslationY();

                        }
                        // The panel is dragged only with a single pointer while scrolling is off
                        if (mCounterPointer + mOtherPointer > 1f || isScrollEnabled) {
                            return false;
                        }
                        // Translation follows the raw screen position minus the stored offset, so
                        // the panel moves exactly with the finger.
                        mColorContainer.setTranslationX(e.getRawX() - mMotionDownX);
                        mColorContainer.setTranslationY(e.getRawY() - mMotionDownY);
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        };
        mRecycleView.addOnItemTouchListener(disableScrollItemTouch);
        mChooseModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The part chooser receives the current statePick so it can show the selected
                // part.
                fragmentTransaction.add(ModelsSkins.newInstance(statePick), "models_skins");
                fragmentTransaction.commitAllowingStateLoss();
                mCountOpenParts++;
                // The ninth and later openings try an interstitial, preferring the video ad and
                // falling back to the image ad. The counter resets only when one is shown, so each
                // tap retries until an ad is ready.
                if (mCountOpenParts > 8) {
                    if (mInterstitialVideo != null) {
                        mInterstitialVideo.show(SkinEditor.this);
                        mCountOpenParts = 0;
                    } else {
                        // loadInterstitial only starts loads for empty slots. An ad that is not
                        // yet loaded is not shown on this tap.
                        loadInterstitial();
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(SkinEditor.this);
                            mCountOpenParts = 0;
                        } else {
                            loadInterstitial();
                        }
                    }
                }
            }
        });
        mResetCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // The reset only runs a page script and does not change CurrentZoom.
                    webView.loadUrl("javascript:(function() { window.resetCamera();})();");
                }
            }
        });
        // The scroll hint appears until the user dismisses it once, which persists "scroll_helper"
        // for all later sessions.
        if (!sharedPreferences.getBoolean("scroll_helper", false)) {
            if (mCurrentOrientation) {
                HorizontalScrollView scrollView = findViewById(R.id.scrollView);
                scrollView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // The hint is added only if the toolbar content is wider than the
                                // screen, i.e. it really scrolls. The listener removes itself so
                                // the check runs at most once.
                                if (scrollView.getChildAt(0).getWidth() >
                                        GetScreenXY.getWidth(SkinEditor.this) && !checkHeightScroll) {
                                    checkHeightScroll = true;
                                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    final ImageView scrollHelper = new ImageView(SkinEditor.this);
                                    scrollHelper.setBackgroundResource(R.drawable.hand_helper_2);
                                    // The 102 by 48 dp size is converted to pixels for the current
                                    // density. On a density of 2.0 that is 204 by 96 px.
                                    int widthiconifdp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            102, getResources().getDisplayMetrics()));
                                    int heighticonifdp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            48, getResources().getDisplayMetrics()));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthiconifdp, heighticonifdp);
                                    params.addRule(RelativeLayout.ABOVE, R.id.linearLayout);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.linearLayout);
                                    scrollHelper.setLayoutParams(params);
                                    mainLayout.addView(scrollHelper);
                                    PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f);
                                    PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f);
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(scrollHelper, holderX, holderY);
                                    // The hint grows to 1.2x over 1500 ms and shrinks back,
                                    // repeating forever until it is tapped away.
                                    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                                    objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                                    objectAnimator.setDuration(1500);
                                    objectAnimator.start();
                                    scrollHelper.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Tapping hides the hint and persists the flag, so it
                                            // never appears again.
                                            scrollHelper.clearAnimation();
                                            scrollHelper.setVisibility(View.GONE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("scroll_helper", true);
                                            editor.apply();
                                        }
                                    });
                                }

                            }
                        });
            } else {
                NestedScrollView scrollView = findViewById(R.id.scrollView);
                scrollView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // The portrait-independent (vertical) variant uses the same rule
                                // with the content height compared to the screen height.
                                if (scrollView.getChildAt(0).getHeight() >
                                        GetScreenXY.getHeight(SkinEditor.this) && !checkHeightScroll) {
                                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    checkHeightScroll = true;
                                    final ImageView scrollHelper = new ImageView(SkinEditor.this);
                                    scrollHelper.setBackgroundResource(R.drawable.hand_helper);
                                    int widthiconifdp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            48, getResources().getDisplayMetrics()));
                                    int heighticonifdp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            102, getResources().getDisplayMetrics()));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthiconifdp, heighticonifdp);
                                    params.addRule(RelativeLayout.RIGHT_OF, R.id.linearLayout);
                                    params.addRule(RelativeLayout.CENTER_VERTICAL, R.id.linearLayout);
                                    params.rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            8, getResources().getDisplayMetrics()));
                                    scrollHelper.setLayoutParams(params);
                                    mainLayout.addView(scrollHelper);
                                    PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f);
                                    PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f);
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(scrollHelper, holderX, holderY);
                                    objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                                    objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                                    objectAnimator.setDuration(1500);
                                    objectAnimator.start();
                                    scrollHelper.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            scrollHelper.clearAnimation();
                                            scrollHelper.setVisibility(View.GONE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("scroll_helper", true);
                                            editor.apply();
                                        }
                                    });

                                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                                        @Override
                                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                            // Reaching the maximum scroll offset also dismisses
                                            // the hint. With 1500 px of content in a 1000 px view
                                            // the maximum scrollY is 500.
                                            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                                                scrollHelper.clearAnimation();
                                                scrollHelper.setVisibility(View.GONE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putBoolean("scroll_helper", true);
                                                editor.apply();
                                            }
                                        }
                                    });
                                }

                            }
                        });
            }
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Closing the drawer stops the continuous render loop, so the GL view no longer
                // redraws in the background.
                handlerGL.removeCallbacks(runnableGL);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // When the drawer starts settling open from closed, the renderer gets the latest
                // edited bitmap, so the preview shows current edits.
                if (newState == DrawerLayout.STATE_SETTLING && !drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    mRenderer.updateTexture(mMainBitmap);
                }
            }
        });
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Without the extra the id is -1, which marks a skin that has no saved record yet.
        idOfSkin = intent.getLongExtra("id_of_current_edit_skin", -1);
        hashIcon = intent.getStringExtra("hash_icon");
        nameOfSkin = intent.getStringExtra("name_of_skin");

        open3d = findViewById(R.id.imageButtonB);
        open3d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
                // Opening the preview starts the render loop, since the GL view renders only on
                // request.
                handlerGL.post(runnableGL);
                countPreviewOpenings++;
                // From the fourth opening the rate dialog is offered once per activity, and only
                // while "count_launch" is below 3 and no "rateus" fragment exists.
                if (countPreviewOpenings > 3) {
                    if (!ifRated) {
                        if (sharedPreferences.getInt("count_launch", 0) < 3) {
                            if (getSupportFragmentManager().findFragmentByTag("rateus") == null) {
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.add(new RateDialog(), "rateus");
                                fragmentTransaction.commitAllowingStateLoss();
                                ifRated = true;
                            }
                        }
                    }
                }
                mCountOpenFull++;
                // Every fifth or later preview opening tries an interstitial, using the same
                // video-first fallback and reset rule as the part chooser.
                if (mCountOpenFull > 4) {
                    if (mInterstitialVideo != null) {
                        mInterstitialVideo.show(SkinEditor.this);
                        mCountOpenFull = 0;
                    } else {
                        loadInterstitial();
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(SkinEditor.this);
                            mCountOpenFull = 0;
                        } else {
                            loadInterstitial();
                        }
                    }
                }
            }
        });
        findViewById(R.id.optionZoomIn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Zoom acts only once a bitmap exists. Each tap changes the scale by 0.1,
                        // and taps at 2.1 or above (or 0.7 or below) return without change.
                        if (mMainBitmap != null) {
                            if (mScalePreview >= 2.1f) {
                                return;
                            }
                            mScalePreview = mScalePreview + 0.1f;
                            mGLSurfaceView.setScaleX(mScalePreview);
                            mGLSurfaceView.setScaleY(mScalePreview);
                        }
                    }
                });
        findViewById(R.id.optionZoomOut)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMainBitmap != null) {
                            if (mScalePreview <= 0.7f) {
                                return;
                            }
                            mScalePreview = mScalePreview - 0.1f;
                            mGLSurfaceView.setScaleX(mScalePreview);
                            mGLSurfaceView.setScaleY(mScalePreview);
                        }
                    }
                });
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();
        // These callbacks are invoked by the page's scripts through the "Android" interface.
        // Anything touching views is posted with runOnUiThread, because JavaScript interface calls
        // do not arrive on the UI thread.
        resourceInterface = new ResourceInterface(new ResourceInterface.MyBlockClickListener() {
            @Override
            public void onClickBlock(final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The color string from the page must be a format Color.parseColor
                        // accepts, such as "#RRGGBB", otherwise it throws.
                        int color = Color.parseColor(s);
                        colorPanel.setCardBackgroundColor(color);
                        mCurrentColor = color;
                        // The duplicate scan is skipped when "duplicate_mode_panel" is set, so
                        // identical colors can then be added again.
                        if (!MyApp.getSharedPreferences().getBoolean("duplicate_mode_panel", false)) {
                            for (int i = 0; i < mParse.size(); i++) {
                                if (mParse.get(i).equals(color)) {
                                    isHasColor = true;
                                }
                            }
                        }
                        if (!isHasColor) {
                            setAnimateColor();
                            mColorAdapter.addItem(color, true);
                            mColorContainer.setVisibility(View.VISIBLE);
                            // After the add, the list scrolls to the new last item so the fresh
                            // swatch is visible.
                            mRecycleView.scrollToPosition(mParse.size() - 1);
                        } else {
                            Toast.makeText(SkinEditor.this, R.string.already_have_color, Toast.LENGTH_SHORT).show();
                        }
                        isHasColor = false;
                    }
                });
            }

            @Override
            public void getBitmapFromSkin(String string) {
                // A string of 22 characters or fewer, or bytes that do not decode, yield null, and
                // nothing is updated.
                Bitmap b = decodeBase64(string);
                if (b != null) {
                    mMainBitmap = b;
                    // The 22-character "data:image/png;base64," prefix is dropped, so
                    // mDecodeBitmap keeps the raw form that onPageFinished later prefixes again.
                    mDecodeBitmap = string.substring(22);
                    Log.e("Check click", "yes");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("saved_bitmap", mDecodeBitmap);
                    editor.apply();
                }
            }

            @Override
            public void arrayOfPaint(String id, String color) {
                final Backward backward = new Backward();
                // Each painted cell is tagged with the current countClick, so an undo that brings
                // the counter back to this value restores all cells of the stroke together.
                backward.id = countClick;
                backward.name = id.toCharArray();
                backward.color = color.toCharArray();
                // The page calls in on its bridge thread; the undo list is only changed on the UI
                // thread, where undo walks it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataList.add(backward);
                        // Drop the oldest half of the undo history when it grows too large
                        if (mDataList.size() > 2000) {
                            // At 2001 entries about the oldest 1000 are removed, so the list stays
                            // near 1000 to 2000 and old strokes can no longer be undone. The cut
                            // falls between strokes, before the one holding the 1000th entry, so no
                            // stroke is kept in part. If that stroke is the oldest, it goes whole,
                            // unless it is the one being recorded.
                            int cut = 1000;
                            while (cut > 0 && mDataList.get(cut - 1).id == mDataList.get(cut).id) {
                                cut--;
                            }
                            if (cut == 0) {
                                cut = 1000;
                                while (cut < mDataList.size() && mDataList.get(cut - 1).id == mDataList.get(cut).id) {
                                    cut++;
                                }
                                if (cut == mDataList.size()) {
                                    cut = 0;
                                }
                            }
                            mDataList.subList(0, cut).clear();
                        }
                    }
                });
            }

            @Override
            public void onTouchEnd() {
                // At the end of a smart-brush touch the index returns to 0 and the first color is
                // shown as the page's current color.
                if (currentMode == 3) {
                    mCountColor = 0;
                    int color = 0;
                    // Without palette mode the color comes from the bands of the main color. In
                    // palette mode it comes from the received palette, falling back to the bands
                    // when the palette is empty.
                    if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        color = SmartColorUtils.getColorBands(getMainColor())
                                .get(mCountColor);
                    } else {
                        if (mPaletteColor.size() != 0) {
                            color = Color.parseColor(mPaletteColor.get(mCountColor));
                        } else {
                            color = SmartColorUtils.getColorBands(getMainColor())
                                    .get(mCountColor);
                        }
                    }
                    int finalNewcolor = color;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setColorToWebView(finalNewcolor);
                        }
                    });
                }
            }

            @Override
            public void onTouchItem(final String id) {
                if (currentMode == 3) {
                    mCountColor = 0;
                    int color = 0;
                    if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        color = SmartColorUtils.getColorBands(getMainColor())
                                .get(mCountColor);
                    } else {
                        if (mPaletteColor.size() != 0) {
                            color = Color.parseColor(mPaletteColor.get(mCountColor));
                        } else {
                            color = SmartColorUtils.getColorBands(getMainColor())
                                    .get(mCountColor);
                        }
                    }
                    // The index is reset and then advanced past the first color, so the next
                    // onClickItem paints with index 1.
                    mCountColor++;
                    int finalNewcolor = color;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setColorToWebView(finalNewcolor);
                        }
                    });
                }
            }

            @Override
            public void onClickItem(final String id) {
                countClick++;
                if (currentMode == 3) {
                    int color = 0;
                    if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        // Band indexes wrap at "step_smart" (default 8), so indexes run 0..7 and
                        // then start over at 0.
                        if (mCountColor >= sharedPreferences.getInt("step_smart", 8)) {
                            mCountColor = 0;
                        }
                        color = SmartColorUtils.getColorBands(getMainColor())
                                .get(mCountColor);
                    } else {
                        // In palette mode the index also wraps at the palette size. With 5 palette
                        // colors and step 8, index 5 resets to 0.
                        if (mCountColor >= sharedPreferences.getInt("step_smart", 8)
                                || mCountColor == mPaletteColor.size()) {
                            mCountColor = 0;
                        }
                        if (mPaletteColor.size() != 0) {
                            color = Color.parseColor(mPaletteColor.get(mCountColor));
                        } else {
                            color = SmartColorUtils.getColorBands(getMainColor())
                                    .get(mCountColor);
                        }
                    }
                    mCountColor++;
                    int finalNewcolor = color;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setColorToWebView(finalNewcolor);
                        }
                    });
                }

                // The undo counter label and the tooltip and rate checks run on the UI thread
                // after every click, in any tool mode.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(String.valueOf(mDataList.size()));
                        if (Integer.valueOf(textView.getText().toString()) > 999) {
                            textView.setTextSize(8f);
                        } else {
                            textView.setTextSize(10f);
                        }
                        if (!showToolTipPreview) {
                            // After more than 5 clicks the preview tooltip is shown once, unless
                            // it was already dismissed in an earlier session ("threed_helper").
                            if (countClick > 5) {
                                if (!sharedPreferences.getBoolean("threed_helper", false)) {
                                    ViewTooltip.on(SkinEditor.this, webView, open3d)
                                            .corner(30)
                                            .autoHide(false, 10)
                                            .withShadow(false)
                                            .color(ContextCompat.getColor(SkinEditor.this, R.color.bubbleView_light_text_color))
                                            .align(ViewTooltip.ALIGN.CENTER)
                                            .position(ViewTooltip.Position.LEFT)
                                            .text(getString(R.string.skin_preview_helper))
                                            .textColor(Color.WHITE)
                                            .show()
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Tapping the tooltip hides it and persists the
                                                    // flag.
                                                    view.setVisibility(View.GONE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putBoolean("threed_helper", true);
                                                    editor.apply();
                                                }
                                            });
                                }
                                showToolTipPreview = true;
                            }
                        }
                        // After more than 170 clicks the rate dialog is offered under the same
                        // conditions as on the preview button. Undo lowers countClick, so undone
                        // clicks do not count.
                        if (countClick > 170) {
                            if (!ifRated) {
                                if (sharedPreferences.getInt("count_launch", 0) < 3) {
                                    if (getSupportFragmentManager().findFragmentByTag("rateus") == null) {
                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.add(new RateDialog(), "rateus");
                                        fragmentTransaction.commitAllowingStateLoss();
                                        ifRated = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoaded(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress values reach setInvisibleLoad on the UI thread, where the
                        // loading bar, ads and the first-run helper are handled.
                        setInvisibleLoad(progress);
                    }
                });
            }
        });
        lastView = findViewById(R.id.editButton);
        findViewById(R.id.optionSetting)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(new OptionsSettings(), "options_skins");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
        mLocker = findViewById(R.id.locker);
        mLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the locker also ends the locker tutorial if it is showing.
                disableBlockHelper();
                if (mCurrentLock) {
                    mLocker.setBackgroundResource(R.drawable.unlock);
                    mCurrentLock = false;
                    if (webView != null) {
                        // Unlocking re-enables page rotation and the pen in one script, and
                        // locking disables both.
                        webView.loadUrl("javascript:(function() { window.enabledRotate();window.enabledPen();})();");
                    }
                } else {
                    mLocker.setBackgroundResource(R.drawable.lock);
                    mCurrentLock = true;
                    if (webView != null) {
                        webView.loadUrl("javascript:(function() { window.disabledRotate();window.disabledPen();})();");
                    }
                }
            }
        });
        // The initial skin is decoded from the raw base64 string, which therefore must be non-null
        // here.
        mMainBitmap = decodeBase64WithoutSubString(mDecodeBitmap);
        if (getIntent().hasExtra("type_of_skins")) {
            AlexOrSteave = getIntent().getBooleanExtra("type_of_skins", false);
        } else {
            // Without an explicit model flag the model is inferred from the bitmap: anything
            // isSteveSkin rejects is treated as the other model.
            AlexOrSteave = !SkinRender.isSteveSkin(mMainBitmap);
        }
        mGLSurfaceView = findViewById(R.id.previewEdit);
        mRenderer = new MinecraftSkinRenderer(this, R.raw.nullchar, AlexOrSteave);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        // RENDERMODE_WHEN_DIRTY draws only on requestRender, which is why runnableGL keeps
        // requesting frames while the preview is open.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.setZOrderMediaOverlay(false);
        mGLSurfaceView.setZOrderOnTop(false);
        // Keeping the EGL context across pause avoids rebuilding textures after onStop/onStart.
        mGLSurfaceView.setPreserveEGLContextOnPause(true);
        mRenderer.updateTexture(mMainBitmap);
        // Each visibility change first calls ResetRunForBody and then applies the base-part and
        // overlay preferences. The running pose is set afterwards from "show_run".
        if (sharedPreferences.getBoolean("show_body", true)) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBody();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBody();
        }
        if (sharedPreferences.getBoolean("show_overlay", true)) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBodyOverLay();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBodyOverlay();
        }
        if (sharedPreferences.getBoolean("show_run", false)) {
            mRenderer.mCharacter.SetRunning(true);
        } else {
            mRenderer.mCharacter.SetRunning(false);
        }
        // The preview and the navigation bar share one background color, either the saved
        // "show_color_current" or the fixed light color. The renderer is always told a background
        // color is enabled.
        if (sharedPreferences.getBoolean("show_color", false)) {
            String colorHex = sharedPreferences.getString("show_color_current", "#F84343");
            int color = Color.parseColor(colorHex);
            mGLSurfaceView.mRenderer.setEnabledBackgroundColor(true, color);
            mNavLayout.setBackgroundColor(color);
        } else {
            String colorHex = "#F9F9F9";
            int color = Color.parseColor(colorHex);
            mGLSurfaceView.mRenderer.setEnabledBackgroundColor(true, color);
            mNavLayout.setBackgroundColor(color);
        }
        // Posting waits for layout, then the drawer is sized to 80% of the screen width in
        // portrait and 50% in landscape. On a 1080 px wide portrait screen that is 864 px.
        navigationView.post(new Runnable() {
            @Override
            public void run() {
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
                if (mCurrentOrientation) {
                    params.width = (int) Math.round(GetScreenXY.getWidth(SkinEditor.this) * 0.8);
                } else {
                    params.width = (int) Math.round(GetScreenXY.getWidth(SkinEditor.this) * 0.5);
                }
                navigationView.setLayoutParams(params);
                navigationView.bringToFront();
            }
        });
        mSaveButton = findViewById(R.id.saveButton);
        mDownloadButton = findViewById(R.id.downloadButton);
        mBackButton = findViewById(R.id.backButton);
        mEraseButton = findViewById(R.id.eraseButton);
        mPickButton = findViewById(R.id.pickButton);
        mDrawButton = lastView;
        mCloseButton = findViewById(R.id.closeButton);
        // An existing saved skin (id other than -1) hides the gallery download button.
        if (idOfSkin != -1) {
            mDownloadButton.setVisibility(View.GONE);
        }
        setButtonClicker();
        // The start image is stored and "exit_without_save" is set to true. Only confirming the
        // exit dialog sets it back to false.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("saved_bitmap", mDecodeBitmap);
        editor.putBoolean("exit_without_save", true);
        editor.apply();
        // The locker is made visible only when the joystick option is off.
        if (!sharedPreferences.getBoolean("enable_joystick", false)) {
            mLocker.setVisibility(View.VISIBLE);
        }

        // The page is set up last, after resourceInterface exists, because onWebViewInit registers
        // it before loading the page.
        onWebViewInit();
    }

    /**
     * Called when loading completes. On the first run it waits 1 s, then dims the toolbar and
     * pulses the draw button to guide the first color choice.
     */
    private void setDrawingHelper() {
        if (MyApp.getSharedPreferences().getBoolean("first_helper", true)) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed runnable can fire after the activity starts finishing,
                            // so it does nothing then.
                            if (!isFinishing()) {
                                mHelperDraw = true;
                                mHelperLayout.setVisibility(View.VISIBLE);
                                // The overlay sits at z 5 and the left toolbar at 6, so the
                                // toolbar stays above the dimming overlay and can still be tapped.
                                ViewCompat.setZ(mHelperLayout, 5);
                                LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
                                ViewCompat.setZ(mLeftLayout, 6);
                                TextView textView = findViewById(R.id.textinput_helper_text_skin);
                                textView.setText(R.string.open_a_draw_panel_and_select_a_color);
                                AnimatorScale.setScaleAnim(true, mDrawButton, 1200, 1.1f);
                                for (int i = 0; i < scrollLayout.getChildCount(); i++) {
                                    if (mDrawButton != scrollLayout.getChildAt(i)) {
                                        // Every toolbar child except the draw button drops to 10%
                                        // alpha. disableDrawingHelper restores them to full alpha.
                                        scrollLayout.getChildAt(i).setAlpha(0.1f);
                                    }
                                }
                            }
                        }
                    }, 1000);
        }
    }

    /**
     * Second tutorial step, scheduled by setColorAdvanced. The locker is raised to z 6 above the
     * overlay and toolbar (both 5) and pulses at 1.3x.
     */
    private void setBlockHelper() {
        mHelperBlock = true;
        mHelperLayout.setVisibility(View.VISIBLE);
        ViewCompat.setZ(mHelperLayout, 5);
        ViewCompat.setZ(mLeftLayout, 5);
        ViewCompat.setZ(mLocker, 6);
        TextView textView = findViewById(R.id.textinput_helper_text_skin);
        textView.setText(R.string.unblock_skin);
        AnimatorScale.setScaleAnim(true, mLocker, 1200, 1.3f);
    }

    /**
     * Ending the locker hint clears "first_helper", which stops both tutorial steps from running
     * in later sessions.
     */
    private void disableBlockHelper() {
        if (mHelperBlock) {
            mHelperLayout.setVisibility(View.GONE);
            ViewCompat.setZ(mHelperLayout, 0);
            AnimatorScale.setScaleAnim(false, mLocker, 10, 1f);
            mHelperBlock = false;
            MyApp.getSharedPreferences().edit()
                    .putBoolean("first_helper", false)
                    .apply();
        }
    }

    /**
     * Undoes setDrawingHelper: hides the overlay, stops the pulse and restores full alpha on the
     * dimmed buttons. It does nothing if that helper is not showing.
     */
    private void disableDrawingHelper() {
        if (mHelperDraw) {
            ViewCompat.setZ(mHelperLayout, 0);
            mHelperLayout.setVisibility(View.GONE);
            LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
            AnimatorScale.setScaleAnim(false, mDrawButton, 10, 1f);
            for (int i = 0; i < scrollLayout.getChildCount(); i++) {
                if (mDrawButton != scrollLayout.getChildAt(i)) {
                    scrollLayout.getChildAt(i).setAlpha(1f);
                }
            }
            mHelperDraw = false;
        }
    }

    /**
     * The main color is mCurrentColor, set from panel taps, page color clicks and the advanced
     * picker. Smart brush bands are derived from it.
     */
    public int getMainColor() {
        return mCurrentColor;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the window comes back the navigation bar is hidden again if the preference is on,
        // since the system can reveal it while the app is in the background.
        if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", false)) {
            MyConfig.hideNavigationBar(getWindow());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the started state.
        EventBus.getDefault().register(this);
        mGLSurfaceView.onResume();
        // If the preview drawer was open when the activity stopped, the render loop is restarted
        // and the texture re-uploaded.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            handlerGL.post(runnableGL);
            mGLSurfaceView.requestRender();
            mGLSurfaceView.mRenderer.updateTexture(mMainBitmap);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GL view is paused and the render loop stopped while the activity is not visible.
        EventBus.getDefault().unregister(this);
        mGLSurfaceView.onPause();
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            handlerGL.removeCallbacks(runnableGL);
        }
    }

    private void loadBody(String body) {
        // The part name is appended to "window.set", so "head" calls window.sethead() in the page.
        webView.loadUrl("javascript:(function() { window.set" + body + "();})();");
    }

    private void setColorToWebView(int color) {
        // Only RGB is sent and the alpha is fixed at 1. Color.RED becomes rgba(255,0,0,1) on the
        // page's color trigger.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        webView.loadUrl("javascript:(function() { $('.miniColors-trigger').css('background-color', 'rgba(" + red + "," + green + "," + blue + ",1)');})();");
    }

    private void setFillMode() {
        // Fill mode marks the fill button selected and turns off color pick and erase. It leaves
        // smartPainting untouched, which is why setBucket resets it afterwards.
        webView.loadUrl("javascript:(function() { $('.button.paint').removeClass('selected');$('.button.color-dropper').removeClass('selected');$('.button.fill').addClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;})();");
    }

    private void setSmartPainting() {
        // Same button state as pen mode, but with smartPainting on, so the page applies the
        // smart-brush coloring.
        webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;$.smartPainting = true;})();");
    }

    private void setPickColorMode() {
        // Pick mode sets $.getcolor, so the next page tap reads a color. afterPick keeps the next
        // draw tap from opening the picker.
        webView.loadUrl("javascript:(function() { $('.button.paint').removeClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').addClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = true;$.erase = false;$.smartPainting = false;})();");
        afterPick = true;
    }

    private void setPenMode() {
        // Pen mode selects the paint button and clears all other page flags. Other modes call it
        // first as a common reset.
        webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;$.smartPainting = false;})();");
    }

    private void ZoomIn() {
        // The level rises by 5 up to 100. At 95 it becomes 100, and at 100 the same value is sent
        // again.
        if (CurrentZoom < 100) {
            CurrentZoom = CurrentZoom + 5;
        }
        webView.loadUrl("javascript:(function() { window.zoomIn(" + CurrentZoom + ");})();");
    }

    private void ZoomOut() {
        // The level drops by 5 only while above 10, so from 15 it goes to 10 and then stays.
        if (CurrentZoom > 10) {
            CurrentZoom = CurrentZoom - 5;
        }
        webView.loadUrl("javascript:(function() { window.zoomIn(" + CurrentZoom + ");})();");
    }

    private void EraseMode() {
        if (webView != null) {
            // The erase flag is set on top of the state setPenMode leaves, and afterPick makes the
            // next draw tap return to drawing without the picker.
            webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = true;$.smartPainting = false;})();");
            afterPick = true;
        }
    }

    private static Bitmap decodeBase64(String input) {
        // Input must be a data URL whose 22-character "data:image/png;base64," prefix is stripped
        // before decoding. Shorter input returns null, and BitmapFactory returns null for bytes it
        // cannot decode.
        if (input.length() > 22) {
            byte[] decodedBytes;
            decodedBytes = Base64.decode(input.substring(22, input.length()), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        return null;
    }

    /**
     * @param input Input base64
     */
    private static Bitmap decodeBase64WithoutSubString(String input) {
        byte[] decodedBytes;
        // Expects bare base64 such as mDecodeBitmap. Base64.decode throws on malformed input, so a
        // stray prefix or null would end onCreate with an exception.
        decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void HideBody() {
        // HideBody and ShowBody pass false and true to hideBodyPart for the six base parts.
        // HideBodyOverlay and ShowBodyOverLay do the same for the six overlay parts.
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HEAD, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.BODY, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM, false);
    }

    private void ShowBody() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HEAD, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.BODY, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM, true);
    }

    private void HideBodyOverlay() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HAT, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE, false);
    }

    private void ShowBodyOverLay() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HAT, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE, true);
    }

    private void setBackward(char[] id, String color) {
        // Restores one cell: $.fbc is set to the stored color, then $.br is called with the cell
        // id from the undo entry.
        webView.loadUrl("javascript:(function() { $.fbc = '" + color + "';var cer = $('.cell." + String.valueOf(id) + "');$.br('" + String.valueOf(id) + "');})();");
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview drawer. Only when it is closed does back ask for
        // confirmation before leaving.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SkinEditor.this);
            builder.setTitle(getString(R.string.edit_save_edit));
            builder.setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Confirming records that the exit went through the dialog by clearing
                    // "exit_without_save", then finishes.
                    editor.putBoolean("exit_without_save", false);
                    editor.apply();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    private void onWebViewInit() {
        // JavaScript and DOM storage are turned on for the editor page's scripts, and caching is
        // off so the page is read from assets each time.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A hardware layer is used for drawing the WebView.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        Log.e("WebViewActivity", "UA: " + webView.getSettings().getUserAgentString());

        // Touches are blocked until the editor page has finished loading
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // The interface is registered before loadUrl, because JavaScript interfaces only become
        // visible to pages loaded after registration.
        webView.addJavascriptInterface(resourceInterface, "Android");
        // The page choice follows AlexOrSteave, and the same flag picks the renderer model, so the
        // grid and the preview always use the same layout.
        if (!AlexOrSteave) {
            webView.loadUrl("file:///android_asset/steve.html");
        } else {
            webView.loadUrl("file:///android_asset/alex.html");
        }
        webView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load the skin is pushed in as a data URL built from the raw
                // base64, which is why mDecodeBitmap must not carry the prefix.
                view.loadUrl("javascript:(function() { window.load('data:image/png;base64," + mDecodeBitmap + "')" + ";" + "})();");
                // The current tool is reapplied because a freshly loaded page starts with its own
                // defaults.
                switch (currentMode) {
                    case 0:
                        setPen();
                        break;
                    case 1:
                        setBrush();
                        break;
                    case 2:
                        setBucket();
                        break;
                    case 3:
                        setSmartBrush();
                }
                // Optional cell borders resize every grid cell to 28 px and draw a 1 px border in
                // the "border_key" color (default #666666).
                if (sharedPreferences.getBoolean("border_enabled", false)) {
                    view.loadUrl("javascript:(function() { $('.cell').each(function() {" +
                            "$( this ).css('width', '28px');" +
                            "$( this ).css('height', '28px');$( this )" +
                            ".css('border', 'solid " + sharedPreferences.getString("border_key", "#666666") + "');" +
                            "$( this ).css('border-width', '1px');});})();");
                }
                setColorToWebView(getMainColor());
                if (statePick != 0) {
                    // A body part chosen before this load is selected again so the grid shows that
                    // part.
                    setStatePick(statePick);
                }
                webView.loadUrl("javascript:(function() { window.enabledRotate();window.enabledPen();})();");
                String patch = SaveFileInToDisk.getPatch(SkinEditor.this);
                // The page background is set from the path returned by SaveFileInToDisk.getPatch.
                webView.loadUrl("javascript:(function() { window.setBG('" + patch + "');})();");
            }
        });
    }

    private void setButtonClicker() {

        // The draw button starts out highlighted as the selected tool.
        lastView.setBackgroundResource(R.drawable.textlines2);

        mSaveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Pressing highlights the button. The highlight drawable also marks the
                        // selected tool, and "textlines" is the normal state.
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (lastView != null) {
                            lastView.setBackgroundResource(R.drawable.textlines2);
                        }
                        v.setBackgroundResource(R.drawable.textlines);// set to normal
                        // The tag check keeps a second save fragment from opening on quick
                        // repeated taps.
                        if (getSupportFragmentManager().findFragmentByTag("save_advanced") == null) {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(SaveAdvancedEdit.newInstance(mDecodeBitmap, AlexOrSteave,
                                    (int) idOfSkin, nameOfSkin, hashIcon), "save_advanced");
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        v.setBackgroundResource(R.drawable.textlines);
                        break;
                    }
                }

                return true;
            }
        });

        mDownloadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {

                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        // Without storage write permission the tap only requests it, and the user
                        // must tap again after granting.
                        if (ActivityCompat.checkSelfPermission(
                                SkinEditor.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            RequestPermission.setWriteExternalPermission(SkinEditor.this);
                        } else {
                            if (lastView != null) {
                                lastView.setBackgroundResource(R.drawable.textlines2);
                            }
                            final AlertDialog.Builder alert = new AlertDialog.Builder(SkinEditor.this);
                            final EditText edittext = new EditText(SkinEditor.this);
                            edittext.setSingleLine(true);
                            alert.setTitle(getString(R.string.save_skin_title));
                            alert.setMessage(getString(R.string.save_skin_message));
                            alert.setView(edittext);
                            alert.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (edittext.getText().toString().length() < 1) {
                                        Toast toast = Toast.makeText(SkinEditor.this, R.string.alert_error, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        String name = edittext.getText().toString();
                                        // Timestamp down to milliseconds, so two downloads within
                                        // the same second still get different file names.
                                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
                                        DownloadBitmapToGallery.startDownload(name, SkinEditor.this, mMainBitmap, timeStamp,
                                                !AlexOrSteave);
                                        Toast.makeText(SkinEditor.this, R.string.download_skin, Toast.LENGTH_SHORT).show();
                                        // Each confirmed download tries an interstitial, with the
                                        // video ad first and the image ad as fallback. If neither
                                        // is ready it only starts loading.
                                        if (mInterstitialVideo != null) {
                                            mInterstitialVideo.show(SkinEditor.this);
                                        } else {
                                            loadInterstitial();
                                            if (mInterstitialAd != null) {
                                                mInterstitialAd.show(SkinEditor.this);
                                            } else {
                                                loadInterstitial();
                                            }
                                        }
                                    }
                                }
                            });
                            alert.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                            alert.show();
                            v.setBackgroundResource(R.drawable.textlines);// set to normal
                        }

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        v.setBackgroundResource(R.drawable.textlines);
                        break;
                    }
                }
                return true;
            }
        });

        // One handler drives the auto-repeat undo. removeCallbacksAndMessages(null) on release
        // clears every pending repeat.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Repeats the undo step every 100 ms while the back button is held
        final Runnable autoRepeat = new Runnable() {
            @Override
            public void run() {
                // At zero there is nothing to undo, and returning without re-posting ends the
                // repeat loop.
                if (countClick <= 0) {
                    return;
                }

                if (countClick > 0) {
                    countClick--;
                }
                // Every entry of the stroke is restored first and removed in a second pass, so all
                // cells tagged with the current counter reach the page.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).id == countClick) {
                        setBackward(mDataList.get(i).name, String.valueOf(mDataList.get(i).color));
                    }
                }

                for (int i = mDataList.size() - 1; i >= 0; i--) {
                    if (mDataList.get(i).id == countClick) {
                        mDataList.remove(i);
                    }
                }
                // At counter 0 any leftover entries are dropped, so undo history and counter never
                // drift apart at the start.
                if (countClick == 0) {
                    mDataList.clear();
                }
                textView.setText(String.valueOf(mDataList.size()));
                if (Integer.valueOf(textView.getText().toString()) > 999) {
                    textView.setTextSize(8f);
                } else {
                    textView.setTextSize(10f);
                }

                // The page is asked to send back its current image, which reaches
                // getBitmapFromSkin and refreshes mMainBitmap and "saved_bitmap".
                webView.loadUrl("javascript:(function() { Android.getBitmapFromSkin(imageSkins.src);})();");

                handler.postDelayed(this, 100);
            }
        };
        // A long press on the back button starts the 100 ms repeat loop above.
        final GestureDetector gestureDetector =
                new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    public void onLongPress(MotionEvent e) {
                        handler.post(autoRepeat);
                    }
                });
        mBackButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        if (lastView != null) {
                            lastView.setBackgroundResource(R.drawable.textlines2);
                        }
                        v.setBackgroundResource(R.drawable.textlines);// set to normal
                        // Release stops any running repeat and then performs one more undo step,
                        // so a plain tap undoes exactly one stroke.
                        handler.removeCallbacksAndMessages(null);

                        if (countClick > 0) {
                            countClick--;
                        }
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).id == countClick) {
                                setBackward(mDataList.get(i).name, String.valueOf(mDataList.get(i).color));
                            }
                        }

                        for (int i = mDataList.size() - 1; i >= 0; i--) {
                            if (mDataList.get(i).id == countClick) {
                                mDataList.remove(i);
                            }
                        }
                        if (countClick == 0) {
                            mDataList.clear();
                        }
                        textView.setText(String.valueOf(mDataList.size()));
                        if (Integer.valueOf(textView.getText().toString()) > 999) {
                            textView.setTextSize(8f);
                        } else {
                            textView.setTextSize(10f);
                        }

                        webView.loadUrl("javascript:(function() { Android.getBitmapFromSkin(imageSkins.src);})();");
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        v.setBackgroundResource(R.drawable.textlines);
                        handler.removeCallbacksAndMessages(null);
                        break;
                    }
                }
                // Every event also goes to the long-press detector, whose result becomes the
                // listener's return value.
                return gestureDetector.onTouchEvent(ev);
            }
        });

        mEraseButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (lastView != null) {
                            lastView.setBackgroundResource(R.drawable.textlines);
                        }
                        lastView = v;
                        // Pen mode resets the page state before EraseMode sets the erase flag.
                        // Both calls must stay in this order.
                        setPenMode();
                        EraseMode();
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // On cancel the button keeps its highlight if it is already the selected
                        // tool.
                        if (lastView != v) {
                            v.setBackgroundResource(R.drawable.textlines);
                        }
                        break;
                    }
                }
                return true;
            }
        });

        mPickButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (lastView != null) {
                            lastView.setBackgroundResource(R.drawable.textlines);
                        }
                        lastView = v;
                        // Picking a color from the grid marks this button as the selected tool and
                        // sets afterPick.
                        setPickColorMode();
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (lastView != v) {
                            v.setBackgroundResource(R.drawable.textlines);
                        }
                        break;
                    }
                }
                return true;
            }
        });

        mDrawButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (lastView != null) {
                            lastView.setBackgroundResource(R.drawable.textlines);
                        }
                        lastView = v;

                        // Tapping the draw button ends the first-run drawing hint.
                        disableDrawingHelper();
                        // The tool in currentMode is reapplied and the main color resent, leaving
                        // pick or erase mode.
                        switch (currentMode) {
                            case 0:
                                setPen();
                                break;
                            case 1:
                                setBrush();
                                break;
                            case 2:
                                setBucket();
                                break;
                            case 3:
                                setSmartBrush();
                                break;

                        }
                        setColorToWebView(getMainColor());
                        // The picker opens only when the previous tool was not pick or erase.
                        // Otherwise the flag is cleared so the following tap will open it.
                        if (!afterPick) {
                            if (getSupportFragmentManager().findFragmentByTag("colorpick") == null) {
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.add(new AdvancedColorPicker(), "colorpick");
                                fragmentTransaction.commitAllowingStateLoss();
                                // Picker interstitials need a prior picker opening and no running
                                // cooldown. After showing one, mIfNeedShowAds blocks further ads
                                // for TIME_OF_LOAD_ADS unless the activity is finishing by then.
                                if (!mIfNeedShowAds && mIfNeedShowAdsOnlyLast) {
                                    if (mInterstitialVideo != null) {
                                        mInterstitialVideo.show(SkinEditor.this);
                                        mIfNeedShowAds = true;
                                        new Handler(Looper.getMainLooper())
                                                .postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isFinishing()) {
                                                            mIfNeedShowAds = false;
                                                        }
                                                    }
                                                }, TIME_OF_LOAD_ADS);
                                    } else {
                                        if (mInterstitialAd != null) {
                                            mInterstitialAd.show(SkinEditor.this);
                                            // After the image ad is shown a new load is started
                                            // right away, so the next opportunity has an ad ready.
                                            loadInterstitial();
                                            mIfNeedShowAds = true;
                                            new Handler(Looper.getMainLooper())
                                                    .postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isFinishing()) {
                                                                mIfNeedShowAds = false;
                                                            }
                                                        }
                                                    }, TIME_OF_LOAD_ADS);
                                        } else {
                                            loadInterstitial();
                                        }
                                    }
                                }
                                mIfNeedShowAdsOnlyLast = true;
                            }
                        } else {
                            afterPick = false;
                        }
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (lastView != v) {
                            v.setBackgroundResource(R.drawable.textlines);
                        }
                        break;
                    }
                }
                return true;
            }
        });

        mCloseButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.textlines2);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // The close button asks the same confirmation as back when the drawer is
                        // closed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SkinEditor.this);
                        builder.setTitle(getString(R.string.edit_save_edit));
                        builder.setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("exit_without_save", false);
                                editor.apply();
                                finish();
                            }
                        });
                        builder.setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        v.setBackgroundResource(R.drawable.textlines);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        v.setBackgroundResource(R.drawable.textlines);
                        break;
                    }
                }
                return true;
            }

        });
    }

    private int getRandomFrom(int min, int max) {
        Random random = new Random();
        // nextInt(max - min + 1) + min gives an inclusive range. For min 3 and max 5 it returns 3,
        // 4 or 5.
        return random.nextInt((max - min) + 1) + min;
    }

    public void setInvisibleLoad(int progress) {
        // Page progress is scaled by 1/0.128 onto the bar's 0–1000 range. A reported 128 gives
        // exactly 1000, and 64 gives 500.
        long currentProgress = Math.round(progress / 0.128);
        progress1.setProgress((int) currentProgress);
        Log.e("Loading", String.valueOf(currentProgress));
        // Only an exact 70 shows the app-open ad. A report of 9 gives 9 / 0.128 = 70.3, rounded to
        // 70, while 8 and 10 give 63 and 78.
        if (currentProgress == 70) {
            MyApp.getOpenAds().destroyAds();
            MyApp.getOpenAds().showAdIfAvailable(this, mCurrentOrientation);
        }
        // Reaching 1000 marks the page as loaded. The helper is scheduled, the bar hidden and
        // touches unblocked.
        if (currentProgress == 1000) {
            setDrawingHelper();
            progress1.setProgress(0);
            progress1.setVisibility(View.GONE);
            if (webView != null) {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            view.performClick();
                        }
                        return true;
                    }
                });
                // Returning false lets the WebView handle touches itself, ending the blocking
                // listener set in onWebViewInit.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
            }
            if (statePick != 0) {
                setStatePick(statePick);
            }
            // Zoom is set to 12 and ZoomIn adds 5, so the loaded page always starts at level 17.
            CurrentZoom = 12;
            ZoomIn();
        }
    }

    /**
     * Switches the smart-brush icon and panel between palette mode (palette icon, single-color
     * preview hidden) and band mode.
     */
    public void setCurrentPaletteDrawingMode(boolean mode) {
        if (mode) {
            mDrawingIcon.setBackgroundResource(R.drawable.paleteicon);
            colorPanel.setVisibility(View.INVISIBLE);
        } else {
            mDrawingIcon.setBackgroundResource(R.drawable.panel_brush_stars);
            colorPanel.setVisibility(View.VISIBLE);
        }
    }

    public void setPen() {
        currentMode = 0;
        setPenMode();
        // Selecting the pen clears the lock icon and flag on the Android side only, and sends no
        // enable script to the page.
        if (mCurrentLock) {
            mLocker.setBackgroundResource(R.drawable.unlock);
            mCurrentLock = false;
        }
        mDrawingIcon.setBackgroundResource(R.drawable.panel_pen);
        if (webView != null) {
            webView.loadUrl("javascript:(function() { $.smartPainting = false;})();");
        }
    }

    public void setBrush() {
        // The brush sets paint selection and all page flags in one script, without the setPenMode
        // reset.
        currentMode = 1;
        colorPanel.setVisibility(View.VISIBLE);
        mDrawingIcon.setBackgroundResource(R.drawable.panel_brush);
        if (webView != null) {
            webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');" +
                    "$('.button.color-dropper').removeClass('selected');$.getcolor = false;" +
                    "$.erase = false;" +
                    "$.smartPainting = false;})();");
        }
    }

    public void setSmartBrush() {
        currentMode = 3;
        // Palette mode hides the single-color preview, because strokes take colors from
        // mPaletteColor instead.
        if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
            mDrawingIcon.setBackgroundResource(R.drawable.paleteicon);
            colorPanel.setVisibility(View.INVISIBLE);
        } else {
            mDrawingIcon.setBackgroundResource(R.drawable.panel_brush_stars);
            colorPanel.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');" +
                    "$('.button.color-dropper').removeClass('selected');$.getcolor = false;" +
                    "$.erase = false;$.smartPainting = true;" +
                    "})();");
        }
    }

    public void setBucket() {
        currentMode = 2;
        // setPenMode and setFillMode run first, then the last script clears smartPainting, which
        // setFillMode leaves unchanged.
        setPenMode();
        setFillMode();
        colorPanel.setVisibility(View.VISIBLE);
        mDrawingIcon.setBackgroundResource(R.drawable.panel_pickup);
        if (webView != null) {
            webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;$.smartPainting = false;" +
                    "})();");
        }
    }

    /**
     * Applies the visibility of the base body parts to the preview and persists "show_body", so
     * onCreate restores it next time.
     */
    public void showBody(boolean enable) {
        if (enable) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBody();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBody();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_body", enable);
        editor.apply();
    }

    /**
     * Same as showBody, for the overlay layer, persisted as "show_overlay".
     */
    public void showOverlay(boolean enable) {
        if (enable) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBodyOverLay();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBodyOverlay();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_overlay", enable);
        editor.apply();
    }

    /**
     * Turns the running pose on or off and persists "show_run".
     */
    public void showRun(boolean enable) {
        if (enable) {
            mRenderer.mCharacter.SetRunning(true);
        } else {
            mRenderer.mCharacter.SetRunning(false);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_run", enable);
        editor.apply();
    }

    /**
     * Picks the saved custom color or the fixed light color for both the preview and the
     * navigation bar, and persists the choice.
     */
    public void showBackgroundColor(boolean enable) {
        if (enable) {
            String colorHex = sharedPreferences.getString("show_color_current", "#F84343");
            int color = Color.parseColor(colorHex);
            mGLSurfaceView.mRenderer.setEnabledBackgroundColor(true, color);
            mNavLayout.setBackgroundColor(color);
        } else {
            String colorHex = "#F9F9F9";
            int color = Color.parseColor(colorHex);
            mGLSurfaceView.mRenderer.setEnabledBackgroundColor(true, color);
            mNavLayout.setBackgroundColor(color);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_color", enable);
        editor.apply();
    }

    public void setCurrentColorBackgroundOptions(int color) {
        // The alpha is masked off before saving. 0x80FF8800 is stored as "#FF8800", while the live
        // views receive the full value including alpha.
        String colorHex = String.format("#%06X", (0xFFFFFF & color));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("show_color_current", colorHex);
        editor.apply();
        mGLSurfaceView.mRenderer.setEnabledBackgroundColor(true, color);
        mNavLayout.setBackgroundColor(color);
    }

    @Override
    protected void onDestroy() {
        // Hiding the GL view and stopping the render loop before super.onDestroy keeps runnableGL
        // from drawing after the activity is gone.
        mGLSurfaceView.setVisibility(View.GONE);
        mGLSurfaceView.refreshDrawableState();
        mGLSurfaceView.requestLayout();
        mGLSurfaceView.requestFocusFromTouch();
        MyApp.getOpenAds().destroyAds();
        handlerGL.removeCallbacks(runnableGL);
        super.onDestroy();
        // Bridge.clear removes this activity's saved state from the Bridge store.
        Bridge.clear(this);
    }

    private void makeAnimateRotate(View view, int rotateMode) {
        // Tablets rotate the view by minus the display rotation (0, -90, -180, -270). Phones are
        // offset a quarter turn: 0→-90, 90→-180, 180→90, 270→0.
        if (rotateMode == Surface.ROTATION_0) {
            if (mTablet) {
                view.animate().rotation(0).start();
            } else {
                view.animate().rotation(-90).start();
            }
        } else if (rotateMode == Surface.ROTATION_180) {
            if (mTablet) {
                view.animate().rotation(-180).start();
            } else {
                view.animate().rotation(90).start();
            }
        } else if (rotateMode == Surface.ROTATION_90) {
            if (mTablet) {
                view.animate().rotation(-90).start();
            } else {
                view.animate().rotation(-180).start();
            }
        } else if (rotateMode == Surface.ROTATION_270) {
            if (mTablet) {
                view.animate().rotation(-270).start();
            } else {
                view.animate().rotation(0).start();
            }
        }
    }

    private void rotateGlSurfaceView(int rotateMode) {
        // Tablets pass the display rotation in degrees to the renderer, with the view mode
        // swapping 180 and 270. Phones use a quarter-turn offset, e.g. ROTATION_0 gives renderer
        // 90 and view mode ROTATION_90.
        if (rotateMode == Surface.ROTATION_0) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(0);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_0);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(90);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_90);
            }
        } else if (rotateMode == Surface.ROTATION_180) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(180);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_270);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(-90);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_180);
            }
        } else if (rotateMode == Surface.ROTATION_90) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(90);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_90);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(-180);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_270);
            }
        } else if (rotateMode == Surface.ROTATION_270) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(270);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_180);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(0);
                mGLSurfaceView.setRotateMode(Surface.ROTATION_0);
            }
        }
    }

    private boolean isTablet(Context context) {
        // Screen size class LARGE or XLARGE counts as a tablet, which selects the tablet branch of
        // the rotation mappings.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void setColorAdvanced(int color) {
        // On the first run, choosing a color schedules the locker tutorial 2 s later. It is
        // skipped if the activity is finishing by then.
        if (MyApp.getSharedPreferences().getBoolean("first_helper", true)) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                setBlockHelper();
                            }
                        }
                    }, 2000);
        }
        colorPanel.setCardBackgroundColor(color);
        mCurrentColor = color;
        setColorToWebView(color);
        // In palette mode with the smart brush the color is only applied, not added to the panel,
        // and the early return also skips the pop animation.
        if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
            if (currentMode == 3) {
                return;
            }
        }
        // This duplicate scan always runs, unlike the page-click path, so the picker never adds a
        // color that is already in the panel.
        for (int i = 0; i < mParse.size(); i++) {
            if (mParse.get(i).equals(color)) {
                isHasColor = true;
            }
        }
        if (!isHasColor) {
            mColorAdapter.addItem(color, true);
            mColorContainer.setVisibility(View.VISIBLE);
            mRecycleView.scrollToPosition(mParse.size() - 1);
        }
        isHasColor = false;
        setAnimateColor();
    }

    public void setStatePick(int state) {
        // States 0–11 select base parts first, then overlays. Values outside that range only store
        // the state and reset the camera.
        statePick = state;
        switch (state) {
            case 0:
                loadBody("head");
                break;
            case 1:
                loadBody("body");
                break;
            case 2:
                loadBody("leftarm");
                break;
            case 3:
                loadBody("rightarm");
                break;
            case 4:
                loadBody("leftleg");
                break;
            case 5:
                loadBody("rightleg");
                break;
            case 6:
                loadBody("headoverlay");
                break;
            case 7:
                loadBody("bodyoverlay");
                break;
            case 8:
                loadBody("leftarmoverlay");
                break;
            case 9:
                loadBody("rightarmoverlay");
                break;
            case 10:
                loadBody("leftlegoverlay");
                break;
            case 11:
                loadBody("rightlegoverlay");
                break;
        }
        if (webView != null) {
            webView.loadUrl("javascript:(function() { window.resetCamera();})();");
        }
        // Switching parts resets the camera and sets zoom to 12 + 5 = 17, the same start view as
        // after loading.
        CurrentZoom = 12;
        ZoomIn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermission.REQUEST_WRITE_EXTERNAL: {
                // The write request succeeds only when exactly one permission was granted. Other
                // request codes are ignored.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(SkinEditor.this, "Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SkinEditor.this, "Fail", Toast.LENGTH_SHORT).show();
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;
            }

        }
    }

    private void setAnimateColor() {
        // Pops the color preview from 1.5x back to 1x in 200 ms to signal a color change.
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1f);
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(colorPanel, holderX, holderY);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    private void onPressedLongColors() {
        // Entering edit mode calls toggleScroll, which turns scrolling off and starts the shake,
        // and shows the OK button. The latch stops repeats until touch up.
        if (!isLongPressed && !isColorsEdit) {
            isColorsEdit = true;
            toggleScroll();
            mColorOk.setVisibility(View.VISIBLE);
            isLongPressed = true;
        }
    }

    private void toggleScroll() {
        // Only acts in edit mode. Each call flips between drag mode (scroll off, shaking,
        // palette-save icon, no delete buttons) and delete mode (scroll on, trash icon, delete
        // buttons shown).
        if (isColorsEdit) {
            mDeleteAllColors.setVisibility(View.VISIBLE);
            isScrollEnabled = !isScrollEnabled;
            mColorContainer.requestLayout();
            if (isScrollEnabled) {
                mColorContainer.clearAnimation();
                mRecycleView.setVerticalScrollBarEnabled(true);
                mDeleteAllColors.setImageResource(R.drawable.ic_trash_menu);
                mColorAdapter.showDeleters(true);
            } else {
                mColorContainer.startAnimation(animShake);
                mDeleteAllColors.setImageResource(R.drawable.paleteicon);
                mRecycleView.setVerticalScrollBarEnabled(false);
                mColorAdapter.showDeleters(false);
            }
            mRecycleView.requestLayout();
            makeVibrate();
        }
    }

    private void onPressedOkColors() {
        // Leaves edit mode and restores normal scrolling. Pointer counts go back to 0 so the drag
        // guard starts clean, and an empty panel is hidden.
        mColorOk.setVisibility(View.GONE);
        mDeleteAllColors.setVisibility(View.GONE);
        mColorContainer.clearAnimation();
        mRecycleView.setVerticalScrollBarEnabled(true);
        mColorAdapter.showDeleters(false);
        isColorsEdit = false;
        mCounterPointer = 0;
        mOtherPointer = 0;
        isScrollEnabled = true;
        if (mParse.size() == 0) {
            mColorContainer.setVisibility(View.GONE);
        }
    }

    private void onLongPressedUp() {
        isLongPressed = false;
    }

    /**
     * Adapter over the activity's mParse list, read by reference. mShowDelete controls the
     * per-item delete buttons, and mLastItemAnim animates newly bound items.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        private boolean mLastItemAnim;
        private boolean mShowDelete;

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.element_color, parent, false);
            return new ColorViewHolder(mView, new ColorViewHolder.IMyViewHolderClicks() {
                @Override
                public void onDoubleTap(int adapterPosition) {
                    toggleScroll();
                }

                @Override
                public void onClickColor(final int adapterPosition, View v) {
                    // In edit mode a tap on a swatch does not change the color.
                    if (isColorsEdit) {
                        return;
                    }
                    // The tapped swatch becomes the main color for the preview, the page and later
                    // smart-brush bands, and the swatch pops from 0 to full size.
                    final int currentColor = mParse.get(adapterPosition);
                    colorPanel.setCardBackgroundColor(currentColor);
                    setColorToWebView(currentColor);
                    mCurrentColor = currentColor;
                    PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
                    PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, holderX, holderY);
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                    setAnimateColor();
                }

                @Override
                public void onDeleteColor(final int adapterPosition) {
                    // The confirmation shows a filled circle in the swatch's own color, using the
                    // masked "#RRGGBB" form of the stored value.
                    String color_name = String.format("#%06X", (0xFFFFFF & mParse.get(adapterPosition)));
                    String message = getString(R.string.delete_color);
                    new AlertDialog.Builder(mView.getContext())
                            .setMessage(Html.fromHtml(message + " <font color='" + color_name + "'>" + "\u2B24" + "</font>"))
                            .setPositiveButton(R.string.edit_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deleting the last color leaves edit mode and hides
                                            // the panel. The removal is shown with a full rebind.
                                            mParse.remove(adapterPosition);
                                            if (mParse.size() == 0) {
                                                onPressedOkColors();
                                                mColorContainer.setVisibility(View.INVISIBLE);
                                            }
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.edit_no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }

                @Override
                public void onClickLong(int adapterPosition) {
                    onPressedLongColors();
                }
            });
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            ((GradientDrawable) holder.mColor.getBackground()).setColor(mParse.get(position));
            if (mShowDelete) {
                holder.mDeleteColor.setVisibility(View.VISIBLE);
            } else {
                holder.mDeleteColor.setVisibility(View.GONE);
            }
            // While the flag is set, each bound item scales in from 0.15x over 400 ms. Binding the
            // last position clears the flag, so only the newest pass animates.
            if (mLastItemAnim) {
                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.15f, 1f);
                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.15f, 1f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.mColor, holderX, holderY);
                objectAnimator.setDuration(400);
                objectAnimator.start();
                if (position == mParse.size() - 1) {
                    mLastItemAnim = false;
                }
            }


        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mParse == null
                    ? 0 : mParse.size();
        }

        public void setItems(ArrayList<Integer> parse) {
            // setItems replaces the activity's mParse field itself, so the activity and the
            // adapter keep sharing one list.
            mParse = parse;
        }

        public void addItem(Integer color, boolean anim) {
            mParse.add(color);
            mLastItemAnim = anim;
            // Appending notifies an insertion at the new last index, and the bind there runs the
            // appear animation when anim is true.
            notifyItemInserted(mParse.size() - 1);
        }

        public void showDeleters(boolean show) {
            // Every visible row must rebind to show or hide its delete button, so a full notify is
            // used.
            mShowDelete = show;
            notifyDataSetChanged();
        }
    }

    private void loadInterstitial() {
        // Each slot starts a load only when it is empty. Repeated calls while loads run do not
        // replace an ad that is already loaded.
        if (mInterstitialVideo == null) {
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_VIDEO_AD_UNIT_ID",
                    MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialVideo = interstitialAd;
                            mInterstitialVideo.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            // The slot is cleared when the ad fails to show, when
                                            // it appears and when it is dismissed, so a shown ad
                                            // is never shown twice.
                                            mInterstitialVideo = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            super.onAdShowedFullScreenContent();
                                            mInterstitialVideo = null;
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            mInterstitialVideo = null;
                                            // After dismissal a new load starts, so the next
                                            // trigger can find a ready ad.
                                            loadInterstitial();
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // A failed load leaves the slot empty, and the next loadInterstitial
                            // call retries.
                            mInterstitialVideo = null;
                        }
                    });
        }
        if (mInterstitialAd == null) {
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            mInterstitialAd = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            super.onAdShowedFullScreenContent();
                                            mInterstitialAd = null;
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            mInterstitialAd = null;
                                            loadInterstitial();
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns the navigation bar is hidden again if "disable_nav_bar" is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", false)) {
                    MyConfig.hideNavigationBar(getWindow());
                }
            }
        }
    }

    private void makeVibrate() {
        final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 50 ms vibration gives tactile feedback for panel actions.
        v.vibrate(50L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyNamesOfNewSkins event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyColorsFromPalette message) {
        // The received palette replaces the current one and the smart index starts over, so its
        // first color, shown on the page at once, is the next smart color.
        mPaletteColor = message.message;
        mCountColor = 0;
        if (mPaletteColor.size() != 0) {
            if (mPaletteColor.get(0) != null) {
                setColorToWebView(Color.parseColor(mPaletteColor.get(0)));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenMakeSomeNoise event) {
        // A saved skin's name, id and icon hash replace the current values, so the next save
        // fragment targets that record.
        if (event != null) {
            nameOfSkin = event.name;
            idOfSkin = event.id;
            hashIcon = event.hash;
        }
    }

    /**
     * The sticky subscription means the last posted NotifyWhenPurchase is delivered as soon as the
     * activity registers in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenPurchase message) {
        int variable = message.message;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotifyMoveColorsToPanel event) {
        if (event.colors != null) {
            // Only one batch runs at a time. A batch arriving while another is being added is
            // dropped.
            if (!isCurrentAddColors) {
                mColorContainer.setVisibility(View.VISIBLE);
                isCurrentAddColors = true;
                final Handler h = new Handler(Looper.getMainLooper());
                // Adds the colors one by one with a short delay so each gets its appear animation
                h.post(new Runnable() {
                    // Steps through the batch: each run adds one color and reschedules 200 ms
                    // later. With 3 colors the adds happen at 0, 200 and 400 ms, and the run at
                    // 600 ms sees count 3 and clears the busy flag.
                    int count = 0;

                    @Override
                    public void run() {
                        // If the activity is finishing the chain stops without clearing
                        // isCurrentAddColors, which no longer matters then.
                        if (!isFinishing()) {
                            if (count == event.colors.size()) {
                                isCurrentAddColors = false;
                            } else {
                                mColorAdapter.addItem(event.colors.get(count), true);
                                mRecycleView.scrollToPosition(mParse.size() - 1);
                                h.postDelayed(this, 200);
                            }
                            count++;
                        }
                    }
                });
            }
        }
    }

    public void setClipboard(String string) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the string on the clipboard as plain text labeled "Copied Text".
        ClipData clip = ClipData.newPlainText("Copied Text", string);
        clipboard.setPrimaryClip(clip);
    }

}
