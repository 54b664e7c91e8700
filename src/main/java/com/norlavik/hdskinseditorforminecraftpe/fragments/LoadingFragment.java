/*
 * Displays a loading layout in a title-less dialog that cannot be cancelled, so it stays until
 * other code dismisses it.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.R;

public class LoadingFragment extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog (Bundle args) {
        Dialog dialog = super.onCreateDialog(args);
        // Must run before the dialog's content is set, which happens after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoadingDialog);
        // Back presses and outside taps do not close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_layout, container, false);
    }

}
