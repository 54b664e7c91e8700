/*
 * Runs a modal dialog that picks the paint colour and drawing tool for the hosting SkinEditor
 * screen. When the view is built it reads the editor's current colour and mode. It then keeps
 * three views in step: the picker widget, the hex text field and the preview card, with the picker
 * listener and the text watcher each updating the others. The tool buttons highlight one choice
 * and pass it to the editor, and the apply button sends the picked colour back and closes the
 * dialog. From onStart until onStop it takes palette colours from the default EventBus and can
 * rotate its layout with the device; it also seeds a default palette in the database.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.colorpicker.ColorPickerAdvanced;
import com.norlavik.hdskinseditorforminecraftpe.colorpicker.OnColorChangedListener;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyPaletteColor;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.fragments.PaletteItems;
import com.norlavik.hdskinseditorforminecraftpe.utils.SimpleOrientationListener;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedColorPicker extends AppCompatDialogFragment {
    View rootView;
    RelativeLayout main;
    ColorPickerAdvanced mColorPicker;
    private AppCompatEditText mHexColor;
    private TextWatcher textWatcher;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    private CardView mCurrentColor;
    /**
     * The four tool buttons work as a radio group: at any time at most one carries the "pick"
     * background. The palette button is not part of that group.
     */
    private AppCompatImageButton pen, brush, bucket, smart,palette;
    private ViewTooltip mToolTipCreate;
    private ViewTooltip.TooltipView mToolTipViewCreate;
    /**
     * Created only in onStart, and only when rotation is enabled in preferences, so it may stay
     * null.
     */
    private SimpleOrientationListener mOrientationListener;
    /**
     * Set from the screen size bucket in onCreateView, and chooses which of the two rotation
     * tables is used.
     */
    boolean mTablet;
/**
 * Assigned only when the attaching context is an Activity; otherwise it keeps its previous value.
 */
Activity activity;
    public AdvancedColorPicker(){

    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            activity=(Activity)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the dialog title bar and applies the dialog theme from resources.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Override
    public void onDestroy() {
        // Drops references to the watcher and the picker view once the fragment is destroyed,
        // after its views are gone.
        textWatcher=null;
        mColorPicker=null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.color_picker, container, false);
        main=rootView.findViewById(R.id.mainAdvancedColorPicker);
        mColorPicker =  rootView.findViewById(R.id.advancedPicker);
        mHexColor =  rootView.findViewById(R.id.palette_color_edit_text);
        mCurrentColor =  rootView.findViewById(R.id.color_picker_current_color);
        // The host context must be a SkinEditor; any other host makes this cast throw
        // ClassCastException.
        int startColor = ((SkinEditor) getContext()).getMainColor();
        mColorPicker.setColor(startColor);
        mCurrentColor.setCardBackgroundColor(startColor);
        // Masking drops the alpha byte and %06X pads to six upper-case digits, so 0xFF00A0FF
        // becomes "00A0FF".
        String hex = String.format("%06X", (0xFFFFFF & startColor));
        // This text is set before the watcher is attached below, so it does not call back into the
        // picker.
        mHexColor.setText(hex);
        mTablet=isTablet(getActivity());
        // Back presses and outside taps do not close the dialog, so the apply button is the only
        // exit offered here.
        setCancelable(false);

        textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only acts once six or more characters are present: "FF00" is ignored, while
                // "FF0000" is parsed as "#FF0000", which is opaque red because the alpha defaults
                // to FF.
                if (s.length() > 5) {
                    int color = Color.parseColor("#" + s.toString());
                    if (mCurrentColor != null) {
                        mCurrentColor.setCardBackgroundColor(color);
                        mColorPicker.setColor(color);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Each picker change rewrites the hex text and the preview card, so the three views keep
        // showing the same colour.
        mColorPicker.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                String hex = String.format("%06X", (0xFFFFFF & color));
                if (mHexColor.hasFocus()) mHexColor.clearFocus();
                // detach the watcher so the programmatic update does not feed back into the picker
                mHexColor.removeTextChangedListener(textWatcher);
                mHexColor.setText(hex);
                mHexColor.addTextChangedListener(textWatcher);
                mCurrentColor.setCardBackgroundColor(color);
            }
        });
        // The watcher is attached only after the initial text is set, so typing from now on drives
        // the picker and the preview.
        mHexColor.addTextChangedListener(textWatcher);
        // Both DAOs come from the app-wide session and are used below to make sure palette id 1
        // exists.
        mPaletteDao= MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao= MyApp.getDaoSession().getPaletteColorsDao();
        ((MaterialButton) rootView.findViewById(R.id.buttonAppleColorPickAdv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SkinEditor) getContext()).setColorAdvanced(mColorPicker.getColor());
                getDialog().dismiss();
            }
        });
        pen=rootView.findViewById(R.id.penAdvanced);
        brush=rootView.findViewById(R.id.brushAdvanced);
        bucket=rootView.findViewById(R.id.bucketAdvanced);
        smart=rootView.findViewById(R.id.smartAdvanced);
        palette=rootView.findViewById(R.id.paletechoosecolor);
        // Each tool handler gives its own button the selected background, resets the other three,
        // and then switches the editor's mode.
        pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pen.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setPen();
            }
        });
        brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brush.setBackgroundResource(R.drawable.roundedadvancedpick);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setBrush();
            }
        });
        bucket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bucket.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setBucket();
            }
        });
        smart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smart.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setSmartBrush();
                // The smart tool also opens a settings dialog as a child fragment, seeded with the
                // current picker colour under the tag "smart_settings".
                FragmentTransaction ft=getChildFragmentManager().beginTransaction();
                ft.add(SmartSettings.newInstance(mColorPicker.getColor()),"smart_settings");
                // This commits even if the state has already been saved, in which case the added
                // fragment can be lost when state is restored.
                ft.commitAllowingStateLoss();
            }
        });
        palette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft=getChildFragmentManager().beginTransaction();
                ft.add(PaletteItems.newInstance(0),"palette_items");
                ft.commitAllowingStateLoss();
                // Runs the pending add at once, so the palette fragment exists before this click
                // handler returns.
                getChildFragmentManager().executePendingTransactions();

            }
        });
        // Modes 0 to 3 map to pen, brush, bucket and smart, the same order as the setters above.
        // Any other value leaves every button with the background from its layout.
        int mode=((SkinEditor) getContext()).getCurrentMode();
        switch (mode){
            case 0:{
                pen.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
            }break;
            case 1:{
                brush.setBackgroundResource(R.drawable.roundedadvancedpick);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);

            }break;
            case 2:{
                bucket.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
            }break;
            case 3:{
                smart.setBackgroundResource(R.drawable.roundedadvancedpick);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
            }break;
        }

        // make sure the default palette exists
        PaletteDb defaultPalette = mPaletteDao.queryBuilder().where(PaletteDbDao.Properties.Id.eq(1L)).unique();
        if (defaultPalette == null) {
            defaultPalette = new PaletteDb();

            defaultPalette.setName(getString(R.string.create_default_palette));

            // The fixed id 1 lets the lookup above find this row when the dialog is opened again,
            // so the seeding runs only once.
            defaultPalette.setId(1L);

            mPaletteDao.insertOrReplace(defaultPalette);
            // The default colours are built with this palette's id so that they link to it.
            List<PaletteColors> defaultColors = MainActivity.createDefaultPalette(defaultPalette.getId());
            for (int i = 0; i < defaultColors.size(); i++) {
                mColorsDao.insertOrReplace(defaultColors.get(i));
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so palette colour events
        // reach this dialog only while it is started.
        EventBus.getDefault().register(this);
        // Rotation tracking is off unless the "enable_rotate" preference has been set to true.
        if (MyApp.getSharedPreferences().getBoolean("enable_rotate", false)) {
            (mOrientationListener = new SimpleOrientationListener(getContext()) {
                @Override
                public void onSimpleOrientationChanged(int orientation) {
                    if(main==null){
                        return;
                    }
                    // Tablet angles go 0, -90, -180, -270 for orientations 0, 1, 2, 3. Phone
                    // angles are the same table shifted by -90: -90, -180, 90 (equal to -270) and
                    // 0 (equal to -360).
                    if (orientation == 0) {
                        if (mTablet)
                            main.animate().rotation(0f).start();
                        else
                            main.animate().rotation(-90).start();
                    } else if (orientation == 2) {
                        if (mTablet)
                            main.animate().rotation(-180).start();
                        else
                            main.animate().rotation(90).start();
                    } else if (orientation == 1) {
                        if (mTablet)
                            main.animate().rotation(-90f).start();
                        else
                            main.animate().rotation(-180).start();
                    } else if (orientation == 3) {
                        if (mTablet)
                            main.animate().rotation(-270f).start();
                        else
                            main.animate().rotation(0).start();
                    }
                }

            }).enable();
        }
        // The hint keeps showing on every start until the user taps it, which sets this preference
        // to false.
        if (MyApp.getSharedPreferences().getBoolean("show_hint_create_palette", true)) {

            // Anchored on the palette button inside the main layout; autoHide is off, so it stays
            // until it is closed.
            mToolTipViewCreate = (mToolTipCreate = ViewTooltip
                    .on(getActivity(),main,palette)
                    .corner(30)
                    .autoHide(false, 10L)
                    .withShadow(false)
                    .color(ContextCompat.getColor(getContext(), R.color.bubbleView_light_text_color))
                    .position(ViewTooltip.Position.LEFT)
                    .text(getString(R.string.hint_create_palettes))
                    .textColor(Color.WHITE))
                    .show();

            // hidden until it is moved next to the palette button once laid out
            mToolTipViewCreate.setVisibility(View.INVISIBLE);
            // The Handler is tied to the thread calling onStart, which here is the main thread.
            // The 500 ms delay plus the view post let the tooltip be measured before its width is
            // read.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while waiting, so positioning is skipped
                    // in that case.
                    if (!isAdded()) return;
                    mToolTipViewCreate.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            Rect location = new Rect();
                            palette.getGlobalVisibleRect(location);
                            // Places the tooltip's right edge 4 dp left of the button, using
                            // screen coordinates. For example, a button at left 900 px with a 300
                            // px tooltip at density 2 gives x = 900 - 300 - 8 = 592.
                            int x = location.left - mToolTipViewCreate.getWidth() - dpToPx(4);
                            int y = location.top;
                            mToolTipViewCreate.setTranslationX(x);
                            mToolTipViewCreate.setTranslationY(y);
                            mToolTipViewCreate.setVisibility(View.VISIBLE);
                            mToolTipViewCreate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping closes the tooltip and saves the preference, so
                                    // later starts skip the hint.
                                    mToolTipCreate.close();
                                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                    editor.putBoolean("show_hint_create_palette", false);
                                    editor.apply();

                                }
                            });
                        }
                    });

                }
            }, 500);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Uses the same angle tables as the orientation listener, for callers outside this class. It
     * does nothing before onCreateView has set the main layout.
     */
    public void makeAnimateRotate(int orientation){
        if(main==null) return;
        if (orientation == 0) {
            if (mTablet)
                main.animate().rotation(0f).start();
            else
                main.animate().rotation(-90).start();
        } else if (orientation == 2) {
            if (mTablet)
                main.animate().rotation(-180).start();
            else
                main.animate().rotation(90).start();
        } else if (orientation == 1) {
            if (mTablet)
                main.animate().rotation(-90f).start();
            else
                main.animate().rotation(-180).start();
        } else if (orientation == 3) {
            if (mTablet)
                main.animate().rotation(-270f).start();
            else
                main.animate().rotation(0).start();
        }
    }
    @Override
    public void onDetach() {
        // The tooltip exists only if the hint was shown during onStart.
        if (mToolTipCreate != null) {
            mToolTipCreate.close();

        }
        super.onDetach();
    }
    private boolean isTablet(Context context) {
        // The large and xlarge size buckets count as tablets; small and normal do not.
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The listener is disabled only if onStart created it.
        if (mOrientationListener != null) mOrientationListener.disable();
    }

    /**
     * Reads straight from the picker view, so it is valid only from onCreateView until onDestroy
     * clears the field.
     */
    public int getColor(){

        return mColorPicker.getColor();
    }
    /**
     * MAIN thread mode delivers the event on the UI thread, so the views can be updated directly.
     * The setText call also fires the attached watcher, which sets the same colour on the picker
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyPaletteColor color) {
        mColorPicker.setColor(color.message);
        mCurrentColor.setCardBackgroundColor(color.message);
        mHexColor.setText(String.format("%06X", (0xFFFFFF & color.message)));
    }
    private int dpToPx(int dp) {
        // The result is truncated toward zero: 4 dp at density 1.5 gives 6 px, and at density 2.75
        // it gives 11 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
