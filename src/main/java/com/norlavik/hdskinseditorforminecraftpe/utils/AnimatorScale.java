package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pulse animations that draw the eye to a button. The running pulses are kept per view here and
 * not in the view's tag, which the callers use for their own marks.
 */
public class AnimatorScale {

    private static final Map<View, ObjectAnimator> sPulses = new WeakHashMap<>();

    /**
     * start: the view grows to {@code scale} and back in {@code ms}, over and over.
     * Otherwise: any pulse of the view stops and it returns to its own size in {@code ms}.
     */
    public static void setScaleAnim(boolean start, View view, long ms, float scale) {
        if (view == null) {
            return;
        }
        ObjectAnimator running = sPulses.remove(view);
        if (running != null) {
            running.cancel();
        }
        if (start) {
            ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale));
            pulse.setDuration(ms);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            sPulses.put(view, pulse);
            pulse.start();
        } else {
            view.animate().scaleX(1f).scaleY(1f).setDuration(ms).start();
        }
    }

    /**
     * Starts an endless grow-and-shrink view Animation, reachable through view.getAnimation().
     */
    public static void setScaleLoopAnim(View view, int ms) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ms);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
