/*
 * Draws an HSV colour chooser and turns touches into colour changes. The colour lives only in
 * mHsv: onDraw paints the square and the hue bar from it, pick rewrites it from touch coordinates,
 * and getColor packs it back into an int. onSizeChanged lays out the two rectangles that onDraw,
 * onTouchEvent and pick all measure against, so touches mean nothing until a layout has run. The
 * listener hears only changes made by touch that alter the packed colour.
 */
package com.norlavik.hdskinseditorforminecraftpe.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: on the left a square of shades of the current hue (saturation grows to the
 * right, brightness to the top), on the right a bar of hues from top to bottom. Touching or
 * dragging in either part changes the colour and tells the listener. setColor moves the marks
 * without telling it. Colours are opaque.
 */
public class ColorPickerAdvanced extends View {

    /**
     * Gradient stops for the hue bar, spread evenly from top to bottom because onDraw passes null
     * positions; the first and last stops are the same colour, so hue 0 at the top and 360 at the
     * bottom meet.
     */
    private static final int[] HUES = {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    /**
     * Which part a gesture started in, fixed at ACTION_DOWN so a drag that strays across the gap
     * keeps editing the same part.
     */
    private static final int NONE = 0;
    private static final int SQUARE = 1;
    private static final int HUE_BAR = 2;

    /**
     * Hue in degrees 0 to 360, saturation and value 0 to 1; all zero means the picker starts at
     * black.
     */
    private final float[] mHsv = {0f, 0f, 0f};
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSquare = new RectF();
    private final RectF mHueBar = new RectF();
    private OnColorChangedListener mListener;
    private int mTracking = NONE;

    public ColorPickerAdvanced(Context context) {
        this(context, null);
    }

    public ColorPickerAdvanced(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(2f * mDensity);
    }

    public void setListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(mHsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 280 by 200 dp; resolveSize keeps that wish under an AT_MOST limit no larger
        // than the limit and yields to an EXACTLY size.
        setMeasuredDimension(resolveSize((int) (280 * mDensity), widthMeasureSpec),
                resolveSize((int) (200 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float barWidth = 28 * mDensity;
        float gap = 12 * mDensity;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        // The bar takes the right 28 dp and the square the rest less a 12 dp gap; the max calls
        // stop either rect from inverting on a narrow view, where the square shrinks to zero
        // width. Example: density 2, width 560, no padding gives a bar from 504 to 560 and a
        // square from 0 to 480.
        mHueBar.set(Math.max(left, right - barWidth), top, right, bottom);
        mSquare.set(left, top, Math.max(left, mHueBar.left - gap), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a layout gives the square an area, which also keeps the gradients
        // off zero-length spans.
        if (mSquare.width() <= 0 || mSquare.height() <= 0) {
            return;
        }
        // The square is two layers: white to the pure hue across gives saturation, then
        // transparent to black downward darkens it, so the bottom row is black at any hue.
        int pureHue = Color.HSVToColor(new float[]{mHsv[0], 1f, 1f});
        mPaint.setShader(new LinearGradient(mSquare.left, 0, mSquare.right, 0,
                Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(mSquare, mPaint);
        mPaint.setShader(new LinearGradient(0, mSquare.top, 0, mSquare.bottom,
                Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(mSquare, mPaint);
        mPaint.setShader(new LinearGradient(0, mHueBar.top, 0, mHueBar.bottom,
                HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHueBar, mPaint);
        mPaint.setShader(null);

        // The ring sits where pick's mapping is inverted: saturation along x, value upward; it
        // turns white on dark colours so it stays visible.
        float x = mSquare.left + mHsv[1] * mSquare.width();
        float y = mSquare.top + (1f - mHsv[2]) * mSquare.height();
        mMarkPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 8 * mDensity, mMarkPaint);
        // Hue maps linearly down the bar, e.g. hue 180 on a 400 px bar puts the mark 200 px below
        // its top.
        float hueY = mHueBar.top + mHsv[0] / 360f * mHueBar.height();
        mMarkPaint.setColor(Color.WHITE);
        canvas.drawRect(mHueBar.left - 2 * mDensity, hueY - 3 * mDensity,
                mHueBar.right + 2 * mDensity, hueY + 3 * mDensity, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The split is the middle of the gap between square and bar, so a touch in the gap
                // goes to the nearer part.
                mTracking = x >= (mSquare.right + mHueBar.left) / 2f ? HUE_BAR : SQUARE;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                pick(x, y);
                mTracking = NONE;
                // Each finished gesture counts as a click for click listeners and accessibility
                // services.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps whatever colour its last move set; it only stops
                // tracking.
                mTracking = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void pick(float x, float y) {
        // Comparing the packed colour before and after means moves that round to the same colour,
        // or hue changes while saturation or value is zero, notify nothing.
        int before = getColor();
        if (mTracking == HUE_BAR && mHueBar.height() > 0) {
            float hue = fraction(y, mHueBar.top, mHueBar.bottom) * 360f;
            // The bottom edge gives exactly 360, which is folded to 0, the same hue.
            mHsv[0] = hue >= 360f ? 0f : hue;
        } else if (mTracking == SQUARE && mSquare.width() > 0 && mSquare.height() > 0) {
            mHsv[1] = fraction(x, mSquare.left, mSquare.right);
            // Y is inverted so that the top edge is full brightness.
            mHsv[2] = 1f - fraction(y, mSquare.top, mSquare.bottom);
        } else {
            return;
        }
        invalidate();
        int after = getColor();
        if (after != before && mListener != null) {
            mListener.onColorChanged(after);
        }
    }

    private static float fraction(float value, float from, float to) {
        // Clamps to 0 to 1 so a drag beyond the view pins to the edge; callers check the span is
        // positive first, so there is no division by zero.
        return Math.max(0f, Math.min(1f, (value - from) / (to - from)));
    }
}
