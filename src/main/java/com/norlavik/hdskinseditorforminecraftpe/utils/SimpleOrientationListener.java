/*
 * Reduces the sensor's degree readings to four quarter positions and calls
 * onSimpleOrientationChanged only when the position differs from the last one reported.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's angle into four positions and reports only changes:
 * 0 upright (315..44 degrees), 1 (45..134), 2 upside down (135..224), 3 (225..314).
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    /**
     * Starts at -1, which no position equals, so the first known reading is always reported.
     */
    private int mLast = -1;

    public SimpleOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Adding 45 centres each quarter on its axis: 350 gives 395 % 360 = 35, and 35 / 90 = 0;
        // 100 gives 145 / 90 = 1.
        int position = ((orientation + 45) % 360) / 90;
        if (position != mLast) {
            mLast = position;
            onSimpleOrientationChanged(position);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
