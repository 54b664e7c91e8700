/*
 * Shows a dialog that previews up to 16 colour swatches and lets the user tune the step (how many
 * swatches are drawn) and the saturation, saving both to shared preferences. A palette-mode switch
 * chooses where the swatches come from. When it is off, they are SmartColorUtils bands of the
 * colour passed to newInstance. When it is on, they are the colours of a saved palette loaded from
 * the database, and those hex values are also posted on EventBus as NotifyColorsFromPalette. mId
 * holds which source is active: -1 means bands, and any other value is a palette id. mId is set
 * from preferences, by the switch, or by a sticky NotifyPaletteModeEnabled event received between
 * onStart and onStop, and manipulateColors redraws the swatches after each change.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyColorsFromPalette;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyPaletteModeEnabled;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.fragments.PaletteItems;
import com.norlavik.hdskinseditorforminecraftpe.utils.SmartColorUtils;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartSettings extends AppCompatDialogFragment {
    /**
     * The base colour from the arguments, used to compute the band previews.
     */
    private int mColor;
    /**
     * Holds the preview views smart_preview_0..15, filled in onCreateView; each view's position in
     * the list is its swatch index.
     */
    private List<ImageView> mImagesView = new ArrayList<>();
    private SwitchCompat mTogglePalette;
    private AppCompatTextView mUsedName;
    private SeekBar mStep;
    private SeekBar mSaturation;
    private TextView mCountStep;
    private TextView mCountSaturation;
    private MaterialButton mCloseButton;
    private MaterialButton mRestButton;
    private ViewTooltip mToolTipDraw;
    private ViewTooltip.TooltipView mToolTipViewDraw;
    private List<PaletteColors> mColors;
    private PaletteDbDao mPaletteDao;
    /**
     * -1 selects band previews; any other value is the palette row id that manipulateColors
     * queries.
     */
    private int mId = -1;

    public static SmartSettings newInstance(int color) {
        SmartSettings f = new SmartSettings();
        // Supply color input as an argument.
        Bundle args = new Bundle();
        args.putInt("color", color);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        // getArguments() must be non-null here, so the dialog has to be created through
        // newInstance.
        mColor = getArguments().getInt("color");
    }

    private void resetImages() {
        for (int i = 0; i < mImagesView.size(); i++) {
            mImagesView.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The subscriber is registered only between onStart and onStop; a sticky event posted
        // while the dialog is stopped is delivered on the next onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyPaletteModeEnabled e) {
        // Redraws only when the palette id changes and is not -1; an item of -1 just clears mId
        // without redrawing. The sticky event is removed afterwards so it is not delivered again
        // on the next registration.
        if (mId != e.item) {
            mId = e.item;
            if (e.item != -1) {
                manipulateColors(MyApp.getSharedPreferences().getInt("step_smart", 8));
            }
        }
        EventBus.getDefault().removeStickyEvent(e);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_settings, container, false);
        mTogglePalette = view.findViewById(R.id.toggle_palette_in_smart);
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mUsedName = view.findViewById(R.id.name_of_palette_used_now);
        mStep = view.findViewById(R.id.step_settings);
        mSaturation = view.findViewById(R.id.saturation_settings);
        mCountSaturation = view.findViewById(R.id.count_saturation_smart);
        mCountStep = view.findViewById(R.id.count_step_smart);
        mCloseButton = view.findViewById(R.id.buttonAppleSmartSettings);
        mRestButton = view.findViewById(R.id.buttonAppleSmartReset);
        // Resolves ids by name, so the layout must define smart_preview_0 through
        // smart_preview_15. manipulateColors indexes this list by swatch position, so the step
        // value must stay at or below 16.
        for (int i = 0; i < 16; i++) {
            String name = "smart_preview_" + String.valueOf(i);
            mImagesView.add(view.findViewById(getResources().getIdentifier(name,
                    "id", getActivity().getPackageName())));
        }

        mTogglePalette.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching off saves the flag and greys the palette button, which then ignores
            // clicks. It also clears mId so that manipulateColors draws bands, re-enables
            // saturation and tells the host, whose context must be a SkinEditor.
            if (!isChecked) {
                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putBoolean("enabled_palette_mode", false);
                editor.apply();
                ColorStateList list = ColorStateList.valueOf(Color.parseColor("#757575"));
                mRestButton.setBackgroundTintList(list);
                mId = -1;
                mSaturation.setEnabled(true);
                mUsedName.setVisibility(View.GONE);
                manipulateColors(MyApp.getSharedPreferences().getInt("step_smart", 8));
                ((SkinEditor) getContext()).setCurrentPaletteDrawingMode(false);
            } else {
                ColorStateList list = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent));
                mRestButton.setBackgroundTintList(list);

                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putBoolean("enabled_palette_mode", true);
                editor.apply();
                // Switching on reads the palette id from preferences (default 1). Saturation is
                // disabled because the saturation bar only redraws band colours.
                mId = MyApp.getSharedPreferences().getInt("id_palette_mode",
                        1);
                mUsedName.setVisibility(View.VISIBLE);
                mSaturation.setEnabled(false);
                manipulateColors(MyApp.getSharedPreferences().getInt("step_smart", 8));

                ((SkinEditor) getContext()).setCurrentPaletteDrawingMode(true);
            }
        });

        // Sets up the tint, mId and saturation before setChecked. If the saved flag differs from
        // the switch's current state, setChecked fires the listener above, which repeats this
        // setup and also notifies the host.
        if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
            ColorStateList list = ColorStateList.valueOf(Color.parseColor("#757575"));
            mRestButton.setBackgroundTintList(list);
            mId = -1;
            mSaturation.setEnabled(true);
        } else {
            ColorStateList list = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent));
            mRestButton.setBackgroundTintList(list);
            mId = MyApp.getSharedPreferences().getInt("id_palette_mode",
                    1);
            mSaturation.setEnabled(false);
        }
        mTogglePalette.setChecked(MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false));

        // These setProgress calls run before the listeners are attached, so the count texts and
        // the first redraw are done explicitly below.
        mStep.setProgress(MyApp.getSharedPreferences().getInt("step_smart", 8));
        mSaturation.setProgress(MyApp.getSharedPreferences().getInt("saturation_smart", 24));
        mCountStep.setText(getString(R.string.step_smart) + " - " + String.valueOf(MyApp.getSharedPreferences().getInt("step_smart", 8)));
        mCountSaturation.setText(getString(R.string.saturation_smart) + " - " + String.valueOf(MyApp.getSharedPreferences().getInt("saturation_smart", 24)));
        manipulateColors(MyApp.getSharedPreferences().getInt("step_smart", 8));
        mStep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change saves the step and redraws. For example, progress 5 fills swatches
                // 0–4, and the rest are cleared by resetImages.
                mCountStep.setText(getString(R.string.step_smart) + " - " + String.valueOf(progress));
                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putInt("step_smart", progress);
                editor.apply();
                manipulateColors(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCountSaturation.setText(getString(R.string.saturation_smart) + " - " + String.valueOf(progress));
                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putInt("saturation_smart", progress);
                editor.apply();
                // Clears all swatches, then repaints the first "step" swatches from the bands,
                // capped at BANDS. This path is only reachable while palette mode is off, because
                // the bar is disabled otherwise.
                resetImages();
                for (int i = 0; i < MyApp.getSharedPreferences().getInt("step_smart", 8); i++) {
                    if (i >= SmartColorUtils.BANDS) {
                        break;
                    }
                    mImagesView.get(i).setBackgroundColor(SmartColorUtils.getColorBands(mColor).get(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mCloseButton.setOnClickListener(v -> SmartSettings.this.dismiss());
        // Opens the palette picker only while palette mode is on. commitAllowingStateLoss avoids
        // an exception if state was already saved, and executePendingTransactions adds the
        // fragment right away.
        mRestButton.setOnClickListener(v -> {
            if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                return;
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(PaletteItems.newInstance(1), "palette_items");
            ft.commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        });

        // Shows a hint over the switch until the user dismisses it once.
        if (MyApp.getSharedPreferences().getBoolean("show_hint_select_palette", true)) {
            mToolTipDraw = ViewTooltip
                    .on(getActivity(), view, mTogglePalette)
                    .corner(30)
                    .autoHide(false, 10L)
                    .withShadow(false)
                    .color(ContextCompat.getColor(getContext(), R.color.bubbleView_light_text_color))
                    .position(ViewTooltip.Position.TOP)
                    .text(getString(R.string.hint_select_palettes))
                    .textColor(Color.WHITE);
            mToolTipViewDraw = mToolTipDraw.show();
            // The tooltip is shown invisible first so it has a measured size; after 500 ms it is
            // moved into place and revealed.
            mToolTipViewDraw.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both delayed callbacks check isAdded, because the dialog may have been
                    // dismissed while they were pending.
                    if (!isAdded()) {
                        return;
                    }
                    mToolTipViewDraw.post(new Runnable() {
                        @Override
                        public void run() {

                            if (!isAdded()) {
                                return;
                            }
                            Rect rect = new Rect();
                            mTogglePalette.getGlobalVisibleRect(rect);

                            // Centres the tooltip over the switch and places it just above it. For
                            // example, left 100, tooltip width 200 and switch width 60 give x =
                            // 100 − 100 + 30 = 30; y is the switch top minus the tooltip height.
                            int x = (rect.left - mToolTipViewDraw.getWidth() / 2) + mTogglePalette.getWidth() / 2;
                            int y = rect.top - mToolTipViewDraw.getHeight();

                            mToolTipViewDraw.setTranslationX(x);
                            mToolTipViewDraw.setTranslationY(y);

                            mToolTipViewDraw.setVisibility(View.VISIBLE);
                            // A tap closes the hint and saves show_hint_select_palette as false,
                            // so the check above skips it on later openings.
                            mToolTipViewDraw.setOnClickListener(v -> {
                                mToolTipDraw.close();
                                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                editor.putBoolean("show_hint_select_palette", false);
                                editor.apply();
                            });
                        }
                    });
                }
            }, 500);
        }
        return view;
    }

    /**
     * index is the step count. In palette mode it loads the palette with id mId (that row must
     * exist) and paints one swatch per colour until it reaches index, the end of the palette or
     * the first null colour. For example, step 8 with a 5-colour palette paints 5 swatches and
     * posts those 5 hex values. In band mode it paints the first min(index, BANDS) swatches.
     */
    private void manipulateColors(int index) {
        resetImages();
        if (mId != -1) {
            PaletteDb item = mPaletteDao.queryBuilder().where(PaletteDbDao.Properties.Id.eq(mId)).unique();
            mColors = item.getColors();
            ArrayList<String> hexes = new ArrayList<>();

            for (int i = 0; i < index; i++) {
                // i counts up from 0, so reaching mColors.size() means the palette has run out.
                if (i != mColors.size()) {
                    if (mColors.get(i).getColor() == null) {
                        break;
                    } else {
                        hexes.add(mColors.get(i).getColor());
                        mImagesView.get(i).setBackgroundColor(Color.parseColor(mColors.get(i).getColor()));
                    }
                } else {
                    break;
                }
            }

            mUsedName.setText(item.getName());
            // Posts even when hexes is empty; receivers get exactly the painted colours, in swatch
            // order.
            EventBus.getDefault().post(new NotifyColorsFromPalette(hexes));
        } else {
            for (int i = 0; i < index; i++) {
                if (i >= SmartColorUtils.BANDS) {
                    break;
                }
                mImagesView.get(i).setBackgroundColor(SmartColorUtils.getColorBands(mColor).get(i));
            }
        }
    }

    @Override
    public void onDetach() {
        // The tooltip was attached through the activity, so it is closed here when the dialog
        // detaches.
        if (mToolTipDraw != null) mToolTipDraw.close();
        super.onDetach();
    }
}
