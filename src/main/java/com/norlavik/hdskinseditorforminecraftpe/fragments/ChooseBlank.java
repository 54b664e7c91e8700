/*
 * Shows a dialog for starting a new skin from a template for one of two body types, then opens
 * SkinEditor with it. The boolean passed to newInstance travels in the fragment arguments and is
 * read in onCreate. It chooses the Steve or Alex preview and description, and a switch flips the
 * preview between the blank and a transparent variant. On accept, the type and the switch state
 * pick one raw image, which is decoded, Base64-encoded and sent to the editor before the dialog
 * closes.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;

public class ChooseBlank extends AppCompatDialogFragment {
    private AppCompatImageView mSteveSelect;
    /**
     * True selects the Steve images and the 6 px arm text; false selects the Alex images and the 4
     * px arm text.
     */
    private boolean mType;
    private SwitchCompat mSwitch;

    /**
     * Passes the type through the arguments bundle rather than a field, so it survives when the
     * fragment is recreated.
     */
    public static ChooseBlank newInstance(final boolean mType) {
        final ChooseBlank chooseBlank = new ChooseBlank();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("type", mType);
        chooseBlank.setArguments(bundle);
        return chooseBlank;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        mType = getArguments().getBoolean("type");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.choose_blank, container, false);
        // Not cancelable, so back presses and outside taps are ignored; only the close and accept
        // buttons dismiss it.
        this.setCancelable(false);
        mSwitch = root.findViewById(R.id.choose_blank_select);
        mSteveSelect = root.findViewById(R.id.choose_type_blank);
        if (mType) {
            mSteveSelect.setImageResource(R.drawable.steve_blank);
            ((TextView) root.findViewById(R.id.choose_blank_desc)).setText(getString(R.string.steve_6_px_arm));
        } else {
            mSteveSelect.setImageResource(R.drawable.alex_blank);
            ((TextView) root.findViewById(R.id.choose_blank_desc)).setText(getString(R.string.alex_4_px_arm));
        }

        root.findViewById(R.id.choose_blank_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        // Only swaps the preview image; the switch state is read again when accept is pressed.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mType) {
                    if (isChecked) {
                        mSteveSelect.setImageResource(R.drawable.trans_steve);
                    } else {
                        mSteveSelect.setImageResource(R.drawable.steve_blank);
                    }
                } else {
                    if (isChecked) {
                        mSteveSelect.setImageResource(R.drawable.trans_alex);
                    } else {
                        mSteveSelect.setImageResource(R.drawable.alex_blank);
                    }
                }
            }
        });
        root.findViewById(R.id.button_blank_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Four outcomes: checked uses nullchar for either type, unchecked uses steve_skin
                // or alex_skin; "type_of_skins" is the inverse of mType, so Steve sends false and
                // Alex sends true.
                if (mType) {
                    if (mSwitch.isChecked()) {
                        final Intent intent = new Intent(getActivity(),
                                SkinEditor.class);
                        final Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.nullchar));
                        intent.putExtra("type_of_skins", false);
                        // The decoded bitmap is sent as a Base64 string extra instead of as a
                        // file.
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bitmap));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getActivity(),
                                SkinEditor.class);
                        final Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.steve_skin));
                        intent.putExtra("type_of_skins", false);
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bitmap));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    }
                } else {
                    if (mSwitch.isChecked()) {
                        final Intent intent = new Intent(getActivity(),
                                SkinEditor.class);
                        final Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.nullchar));
                        intent.putExtra("type_of_skins", true);
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bitmap));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getActivity(),
                                SkinEditor.class);
                        final Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.alex_skin));
                        intent.putExtra("type_of_skins", true);
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bitmap));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    }
                }
                // Dismisses after starting the editor, so the dialog is gone when the user
                // returns.
                dismiss();
            }
        });
        return root;
    }
}
