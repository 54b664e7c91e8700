/*
 * Clips a FrameLayout, background and children alike, to rounded corners through the view outline
 * rather than through a drawn shape. Each constructor ends in init, which installs the outline
 * provider and turns on clipping. The provider reads the current width and height each time the
 * outline is asked for, so the shape follows every resize.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background and children are clipped to rounded corners. The background is
 * left to the View, so setBackgroundColor keeps a ColorDrawable.
 */
public class RoundedCornerLayout extends FrameLayout {

    /**
     * Radius in dp; init turns it into pixels, so 8 dp at density 2.0 gives 16 px.
     */
    private static final float CORNER_DP = 8f;

    public RoundedCornerLayout(Context context) {
        super(context);
        init();
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final float radius = CORNER_DP * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is capped at half the shorter side: at density 2.0 a view 20 px tall
                // gets 10 px instead of 16, so opposite corners never overlap.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        Math.min(radius, Math.min(view.getWidth(), view.getHeight()) / 2f));
            }
        });
        // Without this the outline only shapes shadows and nothing is clipped.
        setClipToOutline(true);
    }
}
