/*
 * Shows a rating prompt that cannot be dismissed by back press or by tapping outside, only by its
 * own buttons. Each time the view is built, a coin flip decides which of two text buttons opens
 * the store and which dismisses, and which of them is bold. Tapping the rating bar also opens the
 * store listing through ShowOnMarket. Taps on two cat images play an animation, and every eleventh
 * tap opens the store.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.utils.ShowOnMarket;

import java.util.Random;

public class RateDialog extends AppCompatDialogFragment {
    private TextView mButtonRate;
    private TextView mButtonClose;
    private AppCompatRatingBar mRate;
    private Animation animationFalling;
    /**
     * Counts taps on the two cat images across both of them. It goes back to 0 after the store is
     * opened.
     */
    private int countClick = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        // With this off, only the buttons wired below can close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_us, container, false);

        mRate = view.findViewById(R.id.rate_rating_bar);
        // Returning true swallows every touch, so the stars never change. On ACTION_UP the touch
        // is turned into a click, so any tap on the bar reaches rateOptions.
        mRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
                return true;
            }
        });

        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateOptions();
            }
        });

        mButtonRate = view.findViewById(R.id.button_rate_ok);
        mButtonClose = view.findViewById(R.id.cancelText_rate);

        // The animation is loaded once and shared by both cat images.
        animationFalling =  AnimationUtils.loadAnimation(getContext(), R.anim.incoming);

        view.findViewById(R.id.rate_us_cat_bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animationFalling);
                countClickManipulate();
            }
        });

        view.findViewById(R.id.rate_us_cat_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animationFalling);
                countClickManipulate();
            }
        });

        Random random = new Random();

        // In this branch the rate button is bold and opens the store, and the close button
        // dismisses.
        if (random.nextBoolean()) {
            mButtonRate.setTypeface(mButtonRate.getTypeface(), Typeface.BOLD);
            mButtonRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateOptions();
                }
            });

            mButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            // In this branch the roles swap while the positions stay. The rate button shows the
            // cancel string and dismisses, and the close button is bold, shows the yes string and
            // opens the store.
            mButtonRate.setText(getString(R.string.edit_cancel));
            mButtonRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            mButtonClose.setTypeface(mButtonClose.getTypeface(), Typeface.BOLD);
            mButtonClose.setText(getString(R.string.edit_yes));
            mButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateOptions();
                }
            });
        }

        return view;
    }

    private void rateOptions(){
        // The store listing is chosen by this app's own package name.
        ShowOnMarket.show(getContext(), getActivity().getPackageName());
    }

    private void countClickManipulate(){
        // Because of the pre-increment, the 11th tap opens the store and resets the count. The
        // next store opening then comes on the 22nd tap in total.
        if(++countClick > 10) {
            ShowOnMarket.show(getContext(), getActivity().getPackageName());
            countClick = 0;
        }
    }
}
