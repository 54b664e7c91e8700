/*
 * Turns touches on a RecyclerView into row tap and long-press callbacks with a GestureDetector.
 * onInterceptTouchEvent feeds every event to the detector and, when it reports a finished tap,
 * finds the row under the finger and calls onItemClick; the detector's onLongPress calls
 * onItemLongClick itself. Interception returns false every time, so the list keeps scrolling and
 * rows keep their own handling.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;

/**
 * Reports taps and long presses on a list's rows. It only watches the touches: they still reach
 * the rows and their own click listeners.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        /** image: the row's R.id.artistPreview view, or null; position may be -1 (no row). */
        void onItemClick(View view, AppCompatImageView image, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report a finished single tap to
                // onInterceptTouchEvent, which then calls onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    // The position is RecyclerView.NO_POSITION (-1) when the row has no adapter
                    // position, e.g. while it is being removed.
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        // The row is looked up from this event's coordinates, so a tap goes to the row under the
        // finger when it lifts.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (mGestureDetector.onTouchEvent(e) && child != null && mListener != null) {
            View image = child.findViewById(R.id.artistPreview);
            mListener.onItemClick(child,
                    image instanceof AppCompatImageView ? (AppCompatImageView) image : null,
                    view.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
