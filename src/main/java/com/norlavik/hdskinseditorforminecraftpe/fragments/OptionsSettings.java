/*
 * Shows a dialog of editor display options backed by the app's SharedPreferences. Four checkboxes
 * take their initial state from stored flags and forward each change to the host activity, which
 * must be a SkinEditor. A colour swatch opens a ColorPickerDialog and stores the chosen colour as
 * a hex string; when the background-colour option is on, the colour is also applied to the
 * activity at once. The last button dismisses the dialog.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ColorPickerDialog;
import com.google.android.material.button.MaterialButton;

public class OptionsSettings extends AppCompatDialogFragment {
    View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.options_editor, container, false);

        final CheckBox hideBody = mView.findViewById(R.id.hideBody);
        final CheckBox hideOverlay = mView.findViewById(R.id.hideOverlay);

        // Despite the "hide" names, a checked box means the part is shown. show_body and
        // show_overlay default to true, while show_run and show_color default to false. This
        // dialog only reads these four keys and writes none of them.
        hideBody.setChecked(MyApp.getSharedPreferences().getBoolean("show_body", true));
        hideOverlay.setChecked(MyApp.getSharedPreferences().getBoolean("show_overlay", true));

        final CheckBox hideRun = mView.findViewById(R.id.checkRun);
        final CheckBox hideColor = mView.findViewById(R.id.backColor);

        hideRun.setChecked(MyApp.getSharedPreferences().getBoolean("show_run", false));
        hideColor.setChecked(MyApp.getSharedPreferences().getBoolean("show_color", false));

        // The listeners are attached after setChecked, so restoring the stored state does not call
        // back into the activity.
        hideBody.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((SkinEditor) getActivity()).showBody(b);
            }
        });

        hideOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((SkinEditor) getActivity()).showOverlay(b);
            }
        });

        hideRun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((SkinEditor) getActivity()).showRun(b);
            }
        });

        hideColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((SkinEditor) getActivity()).showBackgroundColor(b);
            }
        });



        final RelativeLayout rl = mView.findViewById(R.id.chooseColorBorder);
        // The layout must give this view a GradientDrawable background, or the cast fails. Its
        // fill shows the stored colour, which defaults to #F84343.
        final GradientDrawable drawable = (GradientDrawable) rl.getBackground();
        drawable.setColor(Color.parseColor(MyApp.getSharedPreferences().getString("show_color_current", "#F84343")));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the stored colour, which matches the swatch fill because
                // each selection updates both.
                new ColorPickerDialog(getContext(), Color.parseColor(MyApp.getSharedPreferences().getString("show_color_current", "#F84343")),
                        new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                drawable.setColor(color);
                                // Keeps only the RGB bits as six hex digits and drops alpha, so
                                // 0xFF112233 becomes "#112233". Color.parseColor reads six digits
                                // as fully opaque, so the stored colour always comes back with
                                // alpha 0xFF.
                                String hex = String.format("#%06X", (0xFFFFFF & color));
                                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                editor.putString("show_color_current", hex);
                                // apply() writes to disk asynchronously, but the in-memory
                                // preferences already hold the new value for the next read.
                                editor.apply();
                                // The new colour is pushed to the activity only while show_color
                                // is stored as true; otherwise it is just saved for later.
                                if (MyApp.getSharedPreferences().getBoolean("show_color", false)) {
                                    ((SkinEditor) getActivity()).setCurrentColorBackgroundOptions(color);
                                }
                            }
                        })
                        .show();
            }
        });

        MaterialButton rate = mView.findViewById(R.id.buttonAppleColorOptions);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() closes the dialog without firing a cancel listener, unlike the
                // cancel() used by the close button in ModelsSkins.
                getDialog().dismiss();
            }
        });
        return mView;
    }
}
