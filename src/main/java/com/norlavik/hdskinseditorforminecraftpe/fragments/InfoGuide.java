/*
 * Shows a guide dialog that only its apply button can close; if the checkbox is ticked at that
 * moment, save_guide is stored as true in the app's shared preferences before dismissing.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.google.android.material.button.MaterialButton;

public class InfoGuide extends AppCompatDialogFragment {
    private View v;
    private AppCompatCheckBox saveGuide;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.info_guide, container, false);
        // Back presses and outside taps are ignored, so the apply button is the only way out.
        setCancelable(false);

        saveGuide = v.findViewById(R.id.saveGuide);
        MaterialButton buttonApply = v.findViewById(R.id.buttonAppleGuide);
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (saveGuide.isChecked()) {
                    SharedPreferences.Editor edit = MyApp.getSharedPreferences().edit();
                    edit.putBoolean("save_guide", true);
                    // apply writes in the background; an unticked box writes nothing, so an
                    // earlier true is never reset here.
                    edit.apply();
                }
                getDialog().dismiss();
            }
        });

        return v;
    }
}
