/*
 * Shows a dialog that cannot be cancelled and offers three sort options as radio buttons. It
 * preselects the option that matches SortBy's stored mode: 0 is the up button, 1 is the most
 * button and 2 is the down button. It restyles the buttons whenever the checked one changes. The
 * apply button writes the chosen mode back and then dismisses the dialog. Only a real change of
 * mode clears the Picasso skin cache, stores the new mode and posts NotifyChangedSort on the
 * default EventBus.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyChangedSort;
import com.norlavik.hdskinseditorforminecraftpe.managers.SortBy;
import com.norlavik.hdskinseditorforminecraftpe.utils.PicassoSkins;

import org.greenrobot.eventbus.EventBus;

// Dialog for sort collection.
public class SortCollectionHDSkins extends AppCompatDialogFragment {

    private RadioGroup mRadioGroup;
    /**
     * These are bound in onCreateView, and both private helpers compare against their ids, so the
     * helpers work only after the view has been created.
     */
    private AppCompatRadioButton mUpRadio, mDownRadio, mMostRadio;

    /** Set style of dialog. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style is set here, before the dialog and its view are built, so it has no
        // title and uses the RateDialog theme.
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sort_hd_skins, container, false);

        // Back presses and touches outside the dialog do not close it, so the apply button is the
        // only way to close it.
        setCancelable(false);

        mRadioGroup = v.findViewById(R.id.sort_radio_group);
        mUpRadio = v.findViewById(R.id.sort_up);
        mDownRadio = v.findViewById(R.id.sort_down);
        mMostRadio = v.findViewById(R.id.sort_most);

        // Current position in radio group
        int position;

        // Mode order differs from button order: mode 1 is the "most" button and mode 2 is the
        // "down" button. Any other mode value matches no case, so no button starts checked or
        // highlighted.
        switch (SortBy.getCurrentMode()) {
            case 0:
                position = mUpRadio.getId();
                mRadioGroup.check(position);
                setCheckedStyle(position);
                break;

            case 1:
                position = mMostRadio.getId();
                mRadioGroup.check(position);
                setCheckedStyle(position);
                break;

            case 2:
                position = mDownRadio.getId();
                mRadioGroup.check(position);
                setCheckedStyle(position);
                break;
        }

        // The listener is registered after the preselection above, so that initial check does not
        // reach it; this is why setCheckedStyle is called directly in each case.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setCheckedStyle(group.getCheckedRadioButtonId());
            }
        });

        v.findViewById(R.id.sort_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked id is read at click time. If no button is checked, the id matches no
                // branch and nothing is saved.
                setCurrentModeByChecked(mRadioGroup.getCheckedRadioButtonId());
                dismiss();
            }
        });

        return v;
    }


    // Save current mode
    private void setCurrentModeByChecked(int checked) {
        // Each branch acts only when the mode actually changes. For example, with mode 2 stored,
        // picking "most" clears the cache, stores 1 and posts NotifyChangedSort(1), while picking
        // "down" again does nothing. The mode is stored before the post, so subscribers that read
        // SortBy see the new value.
        if (checked == mUpRadio.getId()) {
            if (SortBy.getCurrentMode() != 0) {
                PicassoSkins.clearCache();
                SortBy.setCurrentMode(0);
                EventBus.getDefault().post(new NotifyChangedSort(0));
            }

        } else if (checked == mMostRadio.getId()) {
            if (SortBy.getCurrentMode() != 1) {
                PicassoSkins.clearCache();
                SortBy.setCurrentMode(1);
                EventBus.getDefault().post(new NotifyChangedSort(1));
            }

        } else if (checked == mDownRadio.getId()) {
            if (SortBy.getCurrentMode() != 2) {
                PicassoSkins.clearCache();
                SortBy.setCurrentMode(2);
                EventBus.getDefault().post(new NotifyChangedSort(2));
            }
        }
    }


    // Highlight the checked radio button
    private void setCheckedStyle(int checked) {
        // Colours are resolved on every call from getContext(), so the fragment must be attached.
        ColorStateList colorSelected = ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                R.color.colorPrimary));
        ColorStateList colorUnselected = ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                R.color.grey_dark));

        // The checked button gets the primary colour, bold text and a tinted drawable, and the
        // other two get dark grey and the default typeface. An id matching no button leaves all
        // styles unchanged.
        if (checked == mUpRadio.getId()) {
            mUpRadio.setTextColor(colorSelected);
            mUpRadio.setCompoundDrawableTintList(colorSelected);
            mUpRadio.setTypeface(Typeface.DEFAULT_BOLD);

            mMostRadio.setTextColor(colorUnselected);
            mMostRadio.setCompoundDrawableTintList(colorUnselected);
            mMostRadio.setTypeface(Typeface.DEFAULT);

            mDownRadio.setTextColor(colorUnselected);
            mDownRadio.setCompoundDrawableTintList(colorUnselected);
            mDownRadio.setTypeface(Typeface.DEFAULT);

        } else if (checked == mMostRadio.getId()) {
            mUpRadio.setTypeface(Typeface.DEFAULT);
            mUpRadio.setTextColor(colorUnselected);
            mUpRadio.setCompoundDrawableTintList(colorUnselected);

            mMostRadio.setTextColor(colorSelected);
            mMostRadio.setCompoundDrawableTintList(colorSelected);
            mMostRadio.setTypeface(Typeface.DEFAULT_BOLD);

            mDownRadio.setTextColor(colorUnselected);
            mDownRadio.setCompoundDrawableTintList(colorUnselected);
            mDownRadio.setTypeface(Typeface.DEFAULT);

        } else if (checked == mDownRadio.getId()) {
            mUpRadio.setTextColor(colorUnselected);
            mUpRadio.setCompoundDrawableTintList(colorUnselected);
            mUpRadio.setTypeface(Typeface.DEFAULT);

            mMostRadio.setTextColor(colorUnselected);
            mMostRadio.setCompoundDrawableTintList(colorUnselected);
            mMostRadio.setTypeface(Typeface.DEFAULT);

            mDownRadio.setTextColor(colorSelected);
            mDownRadio.setCompoundDrawableTintList(colorSelected);
            mDownRadio.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
