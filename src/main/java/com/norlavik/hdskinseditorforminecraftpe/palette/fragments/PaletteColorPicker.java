/*
 * Picks one palette colour in a ColorPickerDialog. Mode 0 edits the selected colour and posts
 * NotifyWhenEditColor; modes 1 (a new colour) and 2 (a new colour starting from the selected one)
 * post NotifyWhenCreateColor. PaletteFragment takes both, as "#RRGGBB".
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCreateColor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenEditColor;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ColorPickerDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * The mode and starting colour are kept in the fragment's arguments rather than in fields, so they
 * are still there when the framework recreates the dialog; onCreateDialog reads them with
 * requireArguments, which throws for a fragment not built through newInstance.
 */
public class PaletteColorPicker extends AppCompatDialogFragment {

    public static PaletteColorPicker newInstance(int mode, int color) {
        PaletteColorPicker picker = new PaletteColorPicker();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("color", color);
        picker.setArguments(bundle);
        return picker;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Read once and captured by the listener below; every mode other than 0 falls to the
        // create branch.
        final int mode = requireArguments().getInt("mode");
        // Each creation starts from the argument colour; a pick is never written back into the
        // arguments.
        return new ColorPickerDialog(requireContext(), requireArguments().getInt("color"),
                new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        // The mask drops alpha and %06X pads to six upper-case hex digits:
                        // 0xFF00A0FF becomes "#00A0FF" and 0x80000001 becomes "#000001".
                        String color = String.format("#%06X", 0xFFFFFF & selectedColor);
                        if (mode == 0) {
                            EventBus.getDefault().post(new NotifyWhenEditColor(color));
                        } else {
                            EventBus.getDefault().post(new NotifyWhenCreateColor(color));
                        }
                    }
                });
    }
}
