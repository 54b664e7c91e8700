/*
 * Binds one palette entry, turning taps on the colour swatch and clicks on its delete card into
 * calls on the supplied IMyViewHolderClicks with the holder's adapter position. The swatch passes
 * each touch to a GestureDetector first, and when the detector leaves it unhandled, this holder's
 * own click and long-click listeners still run.
 */
package com.norlavik.hdskinseditorforminecraftpe.viewholders;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;

public class ColorViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public interface IMyViewHolderClicks {
        void onDoubleTap(int position);

        void onClickColor(int position, View view);

        void onClickLong(int position);

        void onDeleteColor(int position);
    }

    public RelativeLayout mColor;
    public CardView mDeleteColor;
    public IMyViewHolderClicks mListener;

    private GestureDetector mGestureDetector;

    private boolean isLongPressed;

    /**
     * The row layout must contain both ids; the listener is used without a null check, so it has
     * to be non-null.
     */
    public ColorViewHolder(final View itemView, IMyViewHolderClicks listener) {
        super(itemView);

        mListener = listener;
        mColor = itemView.findViewById(R.id.rd);
        mDeleteColor = itemView.findViewById(R.id.element_color_card_view);

        mDeleteColor.setOnClickListener(this);

        mColor.setOnClickListener(this);
        mColor.setLongClickable(true);
        mColor.setOnLongClickListener(this);

        // Each override only returns the default, so onDown reports false and the detector leaves
        // the down event to the view's normal click handling.
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        };

        mGestureDetector = new GestureDetector(itemView.getContext(), gestureListener);
        // A tap not followed by a second one within the double-tap timeout reaches
        // onSingleTapConfirmed, which is what forwards to onDoubleTap; every method returns false
        // so no tap is consumed.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mListener.onDoubleTap(getAdapterPosition());
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        mColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Returning false leaves the long press unconsumed, so lifting the finger can still deliver
     * onClick after onClickLong.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == mColor.getId()) {
            mListener.onClickLong(getAdapterPosition());
        }
        return false;
    }

    /**
     * getAdapterPosition gives -1 (NO_POSITION) while the holder has no current adapter position,
     * so receivers may see -1.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mColor.getId()) {
            mListener.onClickColor(getAdapterPosition(), v);
        }
        if (v.getId() == mDeleteColor.getId()) {
            mListener.onDeleteColor(getAdapterPosition());
        }
    }
}
