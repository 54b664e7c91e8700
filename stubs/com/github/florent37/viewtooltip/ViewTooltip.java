/*
 * Stand-in for florent37 ViewTooltip: show() adds a small rounded bubble with the text to the root
 * view (or the activity's content view when the root is no ViewGroup), placed beside the target;
 * it goes away after the autoHide delay (when autoHide is on) or on close(). No arrow, no animation.
 */
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {
    public enum ALIGN { START, CENTER, END }

    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    private final Activity activity;
    private final View root;
    private final View target;
    private final TooltipView tooltipView;
    private ALIGN align = ALIGN.CENTER;
    private Position position = Position.BOTTOM;
    private boolean autoHide = true;
    private long duration = 4000L;
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    private ViewTooltip(Activity activity, View root, View target) {
        this.activity = activity;
        this.root = root;
        this.target = target;
        this.tooltipView = new TooltipView(activity);
    }

    public static ViewTooltip on(Activity activity, View root, View target) {
        return new ViewTooltip(activity, root, target);
    }

    public ViewTooltip corner(int radius) {
        tooltipView.background.setCornerRadius(radius);
        return this;
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        tooltipView.setElevation(withShadow ? tooltipView.dp(4) : 0f);
        return this;
    }

    public ViewTooltip color(int color) {
        tooltipView.background.setColor(color);
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        this.align = align;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.textView.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        tooltipView.textView.setTextColor(color);
        return this;
    }

    public TooltipView show() {
        ViewGroup parent = root instanceof ViewGroup
                ? (ViewGroup) root : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(tooltipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipView.post(new Runnable() {
            @Override
            public void run() {
                place(parent);
            }
        });
        if (autoHide) {
            tooltipView.postDelayed(closer, duration);
        }
        return tooltipView;
    }

    public void close() {
        tooltipView.removeCallbacks(closer);
        ViewParent parent = tooltipView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(tooltipView);
        }
    }

    /** Moves the bubble (laid out at the parent's top left) next to the target's side. */
    private void place(ViewGroup parent) {
        int[] parentAt = new int[2];
        int[] targetAt = new int[2];
        parent.getLocationInWindow(parentAt);
        target.getLocationInWindow(targetAt);
        int x = targetAt[0] - parentAt[0];
        int y = targetAt[1] - parentAt[1];
        int width = tooltipView.getWidth();
        int height = tooltipView.getHeight();
        switch (position) {
            case LEFT:
                x -= width;
                y = aligned(y, target.getHeight(), height);
                break;
            case RIGHT:
                x += target.getWidth();
                y = aligned(y, target.getHeight(), height);
                break;
            case TOP:
                y -= height;
                x = aligned(x, target.getWidth(), width);
                break;
            default:
                y += target.getHeight();
                x = aligned(x, target.getWidth(), width);
                break;
        }
        tooltipView.setTranslationX(x);
        tooltipView.setTranslationY(y);
    }

    private int aligned(int start, int targetSize, int size) {
        if (align == ALIGN.START) {
            return start;
        }
        return align == ALIGN.END ? start + targetSize - size : start + (targetSize - size) / 2;
    }

    public static class TooltipView extends FrameLayout {
        final GradientDrawable background = new GradientDrawable();
        final TextView textView;

        public TooltipView(Context context) {
            super(context);
            background.setColor(0xFF1F7C82);
            setBackground(background);
            textView = new TextView(context);
            int padding = (int) dp(8);
            textView.setPadding(padding, padding, padding, padding);
            textView.setMaxWidth((int) dp(200)); // a long hint wraps instead of running off a dialog
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        float dp(int value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }
    }
}
