/*
 * A draggable handle that both follows a RecyclerView and drives it. setViewsToUse inflates and
 * tints the bubble and handle, setRecyclerView adds a scroll listener that moves them to the
 * list's scroll share, and onTouchEvent, once a drag starts on the handle's column, places them
 * under the finger and scrolls the list to the matching item, asking the BubbleTextGetter for the
 * bubble's text. While mDragging is set, list scroll events leave the handle where the finger put
 * it.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle along the right edge of a list: dragging it scrolls the list to the same share of its
 * length and shows a bubble with the text the caller gives for that position. The views come from
 * the caller's layout (setViewsToUse): the bubble is a TextView to the left of the handle.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);

        void whenActionStart();

        void whenActionEnd();
    }

    private TextView mBubble;
    private View mHandle;
    private RecyclerView mRecyclerView;
    private BubbleTextGetter mActions;
    private int mHeight;
    private boolean mDragging;

    /**
     * Skipped during a drag so the list's own scroll reports do not fight the finger's position.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (!mDragging) {
                followList();
            }
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /** Inflates {@code layout} into this view and tints its bubble and handle with {@code color}. */
    public void setViewsToUse(int layout, int bubbleId, int handleId, int color) {
        // Must be called before any drag works; until then mHandle is null and touches go to the
        // default handling.
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        mBubble = findViewById(bubbleId);
        mHandle = findViewById(handleId);
        if (mBubble != null) {
            mBubble.setVisibility(INVISIBLE);
            tint(mBubble, color);
        }
        if (mHandle != null) {
            tint(mHandle, color);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // The listener is moved off any earlier list, so switching lists never leaves two lists
        // moving the handle.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }

    public void setActions(BubbleTextGetter actions) {
        mActions = actions;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mHeight is the track length for every position; before the first layout it is 0, and
        // followList and scrollListTo do nothing.
        mHeight = h;
        followList();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (mHandle == null || mRecyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the handle's column is grabbed; the bubble's place lets touches through.
                if (event.getX() < mHandle.getX() - mHandle.getPaddingLeft()) {
                    // Returning false on down means this view gets none of the gesture's later
                    // events.
                    return false;
                }
                mDragging = true;
                mHandle.setSelected(true);
                if (mBubble != null) {
                    mBubble.setVisibility(VISIBLE);
                }
                if (mActions != null) {
                    mActions.whenActionStart();
                }
                // fall through: the list jumps to where the finger went down
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                // The handle is placed first, because scrollListTo reads its new Y to detect the
                // ends of the track.
                setPositions(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                mHandle.setSelected(false);
                if (mBubble != null) {
                    mBubble.setVisibility(INVISIBLE);
                }
                if (mActions != null) {
                    mActions.whenActionEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0 || mHeight == 0) {
            return;
        }
        float share;
        // While the handle is pinned at either end the share is forced to 0 or 1, so the first and
        // last items stay reachable even when y / mHeight does not reach them.
        if (mHandle.getY() <= 0) {
            share = 0f;
        } else if (mHandle.getY() + mHandle.getHeight() >= mHeight) {
            share = 1f;
        } else {
            share = y / mHeight;
        }
        // A share of 1 gives count, hence the clamp to count - 1; with mHeight 1000, y 400 and 50
        // items, 0.4 * 50 gives position 20.
        int position = Math.max(0, Math.min(count - 1, (int) (share * count)));
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        // scrollToPositionWithOffset puts the item at the top; plain scrollToPosition only brings
        // it into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        if (mBubble != null && mActions != null) {
            mBubble.setText(mActions.getTextToShowInBubble(position));
        }
    }

    private void followList() {
        if (mRecyclerView == null || mHandle == null || mHeight == 0) {
            return;
        }
        int offset = mRecyclerView.computeVerticalScrollOffset();
        int range = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        // Share of scrolling done, 0 when the list fits: offset 300, range 2000 and extent 500
        // give 300 / 1500 = 0.2, so the handle centre goes to 0.2 * mHeight.
        float share = range <= 0 ? 0f : Math.min(1f, offset / (float) range);
        setPositions(mHeight * share);
    }

    private void setPositions(float y) {
        int handleHeight = mHandle.getHeight();
        // Centred on y but kept within 0..mHeight - handleHeight; with mHeight 1000, a 100 px
        // handle and y 20 it sits at 0.
        mHandle.setY(clamp(y - handleHeight / 2f, 0, mHeight - handleHeight));
        if (mBubble != null) {
            int bubbleHeight = mBubble.getHeight();
            // The bubble's bottom edge sits at y, but never below the handle's lowest centre,
            // mHeight - handleHeight / 2.
            mBubble.setY(clamp(y - bubbleHeight, 0, mHeight - bubbleHeight - handleHeight / 2f));
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void tint(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        // mutate keeps the tint from reaching other views that share this drawable's state; a view
        // without a background just gets a flat fill.
        Drawable tinted = DrawableCompat.wrap(background.mutate());
        DrawableCompat.setTint(tinted, color);
        view.setBackground(tinted);
    }
}
