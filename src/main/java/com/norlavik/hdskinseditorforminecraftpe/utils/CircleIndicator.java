/*
 * Draws a row of page dots for a ViewPager. setViewPager stores the pager and adds a page listener
 * that updates mCurrent and redraws; onMeasure sizes the view to fit the dots plus padding, and
 * onDraw paints them centred, the current one opaque and the rest half-transparent white. The dot
 * count comes from the pager's adapter on every measure and draw.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, in a centred row; the dot of the current page is solid.
 */
public class CircleIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private ViewPager mPager;
    private int mCurrent;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius 4 dp and gap 8 dp converted to pixels; at density 2 that is 8 px and 16 px.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4f * density;
        mGap = 8f * density;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mCurrent = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int getCount() {
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for at least one dot is kept, so the view has a size before a pager or adapter is
        // set; 3 dots with radius 8 and gap 16 need 3*16 + 2*16 = 80 px plus padding.
        int count = Math.max(getCount(), 1);
        int wantedWidth = (int) Math.ceil(count * 2 * mRadius + (count - 1) * mGap)
                + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        // First dot centre, with the row centred in the full width and equal space on both sides.
        float x = (getWidth() - rowWidth) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // 0x80FFFFFF is white at half alpha.
            mPaint.setColor(i == mCurrent ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
