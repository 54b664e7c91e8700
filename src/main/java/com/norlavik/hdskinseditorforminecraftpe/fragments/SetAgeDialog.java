/*
 * Shows a dialog that cannot be cancelled and asks for the user's age with a seek bar; an image
 * and a text label follow the bar as it moves. A card with a personalized or non-personalized ad
 * choice is shown only for ages 13 and up, and only when the consent SDK reports that the request
 * is in the EEA or its location is unknown. The saved age is applied by hand in onCreateView
 * before the seek bar listener is attached, so the label, image and card logic appears twice. The
 * Next button checks the age, then the agreement checkbox, then the radio choice while the card is
 * visible. On success it sets the ad consent status and calls accept(), which saves the age,
 * notifies the host MainActivity and dismisses the dialog.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.card.MaterialCardView;
import com.yandex.metrica.YandexMetrica;

public class SetAgeDialog extends AppCompatDialogFragment {

    /**
     * Opened in an external viewer when the underlined privacy text is tapped.
     */
    private static final String URL_PRIVACY_POLICY = "https://www.appmaker.example/pp/index.html";

    private MaterialCardView mGDPRCard;
    private RadioGroup mRadioGroup;
    private AppCompatCheckBox mAgree;
    private AppCompatButton mNext;
    private AppCompatImageView mAgeEmoji;
    private AppCompatTextView mCurrentAge;
    private AppCompatTextView mPrivacyPolicyCLicker;
    private AppCompatSeekBar mSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        // With cancelling disabled, the dialog can only close through accept(), after a valid age
        // and the agreement checkbox.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_age, container, false);

        mGDPRCard = view.findViewById(R.id.set_age_gdpr_card);
        mRadioGroup = view.findViewById(R.id.set_age_radiogroup);
        mAgree = view.findViewById(R.id.set_age_checkbox_agree);
        mNext = view.findViewById(R.id.set_age_done_button);
        mAgeEmoji = view.findViewById(R.id.set_age_image_emoji);
        mCurrentAge = view.findViewById(R.id.set_age_current_text);
        mSeekBar = view.findViewById(R.id.set_age_seek_bar);

        mPrivacyPolicyCLicker = view.findViewById(R.id.set_age_privacy_policy_click);
        // OR-ing in the underline flag keeps the existing paint flags and makes the text look like
        // a link.
        mPrivacyPolicyCLicker.setPaintFlags(mPrivacyPolicyCLicker.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyPolicyCLicker.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(URL_PRIVACY_POLICY));
            startActivity(i);
        });

        // Restore age
        int age = MyApp.getSharedPreferences().getInt("current_age", 0);
        // The default 0 means no age has been saved yet, and Next rejects 0, so a first-time user
        // must move the bar. The listener is attached only further down, so this setProgress does
        // not update the label, image or card; the lines below do that by hand.
        mSeekBar.setProgress(age);
        setEmoji(age);
        // Same rule as in the listener: an age of 13 or more inside the EEA (or at an unknown
        // location) shows the consent card, and anything else hides it.
        if (age >= 13 && ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
            mGDPRCard.setVisibility(View.VISIBLE);
        } else {
            mGDPRCard.setVisibility(View.GONE);
        }
        // A saved age of 18 or more gets a "+" suffix; for example, 18 is shown as "18+".
        if (age >= 18) {
            mCurrentAge.setText(String.valueOf(age) + "+");
        } else {
            mCurrentAge.setText(String.valueOf(age));
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only a progress of exactly 18 gets the "+" suffix.
                if (progress == 18) {
                    mCurrentAge.setText(String.valueOf(progress) + "+");
                } else {
                    mCurrentAge.setText(String.valueOf(progress));
                }
                // This is checked again on every change, so dragging below 13 hides the card. Next
                // uses the card's visibility to decide whether a radio choice is required.
                if (progress >= 13 && ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
                    mGDPRCard.setVisibility(View.VISIBLE);
                } else {
                    mGDPRCard.setVisibility(View.GONE);
                }
                setEmoji(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mAgeEmoji.setOnClickListener(v -> {
            // Tapping the image jumps to the start of the next image band: 0–3→4, 4–7→8, 8–11→12,
            // 12–15→16, 16–17→18, and 18 wraps to 0. setProgress fires onProgressChanged, which
            // updates the label, card and image. Values above 18 are left unchanged.
            int curProgress = mSeekBar.getProgress();
            if (curProgress >= 0 && curProgress <= 3) {
                mSeekBar.setProgress(4);
            } else if (curProgress >= 4 && curProgress <= 7) {
                mSeekBar.setProgress(8);
            } else if (curProgress >= 8 && curProgress <= 11) {
                mSeekBar.setProgress(12);
            } else if (curProgress >= 12 && curProgress <= 15) {
                mSeekBar.setProgress(16);
            } else if (curProgress >= 16 && curProgress <= 17) {
                mSeekBar.setProgress(18);
            } else if ((curProgress == 18)) {
                mSeekBar.setProgress(0);
            }
        });
        mNext.setOnClickListener(v -> {

            // Checks run in order (age, agreement, consent). Each failure plays error_anim on the
            // view that failed and saves nothing.
            if (mSeekBar.getProgress() == 0) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
                mSeekBar.startAnimation(anim);
            } else
                // Agreement and ad settings (personalization, non-personalization)
                if (!mAgree.isChecked()) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
                    mAgree.startAnimation(anim);
                } else if (mGDPRCard.getVisibility() != View.GONE) {
                    if ((mRadioGroup.getCheckedRadioButtonId() == R.id.set_age_personalized)) {
                        setPersonalizedAds();
                        accept();
                    } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.set_age_nonpersonalized) {
                        setNonPersonalizedAds();
                        accept();
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
                        mGDPRCard.startAnimation(anim);
                    }
                } else {
                    // The card is hidden, so either the location is outside the EEA or the age is
                    // under 13. Ages 1–12 get non-personalized ads and the under-age tag; 13 and
                    // up get personalized ads with the tag cleared. For example, age 12 gives
                    // non-personalized with the tag set to true, and age 20 outside the EEA gives
                    // personalized.
                    if (mSeekBar.getProgress() <= 12) {
                        setNonPersonalizedAds();
                        ConsentInformation.getInstance(getContext()).setTagForUnderAgeOfConsent(true);
                    } else {
                        ConsentInformation.getInstance(getContext()).setTagForUnderAgeOfConsent(false);
                        setPersonalizedAds();
                    }
                    accept();
                }
        });

        return view;
    }

    /**
     * Picks the image for an age range; the ranges match the emoji tap jumps, and every age of 16
     * or more shares one image. A negative age leaves the image as it is.
     */
    private void setEmoji(int age) {
        if (age >= 0 && age <= 3) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_baby));
        } else if (age >= 4 && age <= 7) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_kid_old));
        } else if (age >= 8 && age <= 11) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_kid));
        } else if (age >= 12 && age <= 15) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_teenager));
        } else if (age >= 16) {
            mAgeEmoji.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.set_age_boy));
        }
    }

    /**
     * Writes the age and sets age_dialog to false in one apply, reports an "Age: N" analytics
     * event, then passes the age to the host. If the fragment has no activity, nothing is saved
     * and the dialog stays open. The cast requires the host to be MainActivity.
     */
    private void accept() {
        int age = mSeekBar.getProgress();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            MyApp.getSharedPreferences().edit().putInt("current_age", age).putBoolean("age_dialog", false).apply();
            YandexMetrica.reportEvent("Age: " + String.valueOf(age));
            mainActivity.acceptedAge(age);
            this.dismiss();
        }
    }

    /**
     * Stores the consent status through the consent SDK for this context; it is called just before
     * accept() in every path.
     */
    private void setPersonalizedAds() {
        ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private void setNonPersonalizedAds() {
        ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }
}
