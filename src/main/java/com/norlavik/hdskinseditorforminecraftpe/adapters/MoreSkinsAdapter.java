/*
 * Shows a grid of skin preview cards, each loaded by an integer skin index, in one of three modes
 * chosen at construction. Modes 0 and 2 use a highest index mData and show mData + 1 cards: mode 0
 * maps card position p to index mData - p, newest first, while mode 2 uses p directly. Mode 1
 * shows the indices in a top list read from preferences. Tapping a card maps its position the same
 * way, and if no "preview" fragment exists it adds a full preview for that index and posts an
 * event to the main activity. The top list can be replaced with DiffUtil change animations or
 * silently.
 */
package com.norlavik.hdskinseditorforminecraftpe.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyShowAdsInMainActivity;
import com.norlavik.hdskinseditorforminecraftpe.fragments.FullMoreSkinFragment;
import com.norlavik.hdskinseditorforminecraftpe.managers.PreferencesManager;
import com.norlavik.hdskinseditorforminecraftpe.utils.DiffUtilsHelper;
import com.norlavik.hdskinseditorforminecraftpe.utils.PicassoSkins;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MoreSkinsAdapter extends RecyclerView.Adapter<MoreSkinsAdapter.MoreSkinsHolder> {

    /**
     * Filled only in mode 1 by the constructor, or later by the addItemsTop methods; other modes
     * leave it null.
     */
    private ArrayList<Integer> mItems;
    private FragmentActivity mContext;
    private int mMode;
    /**
     * This is the highest skin index in modes 0 and 2, so the card count is one more than it.
     */
    private int mData = 0;

    public MoreSkinsAdapter(FragmentActivity mContext, int data, int mode) {

        this.mContext = mContext;
        mMode = mode;
        if (mMode == 0) {
            mData = data;
        } else if (mMode == 1) {
            mItems = PreferencesManager.getInstance().getTopSkins();
        } else if (mMode == 2) {
            mData = data;
        }
    }

    /**
     * Only the flag changes. The caller must supply matching data and notify the adapter.
     */
    public void changeMode(int mode) {
        mMode = mode;
    }

    public ArrayList<Integer> getCurrentTopItemsInAdapter() {
        return mItems;
    }

    /**
     * This sets the highest index without notifying, so the caller must refresh the grid.
     */
    public void setItems(int data) {
        mData = data;
    }

    @NonNull
    @Override
    public MoreSkinsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_skin, parent, false);
        return new MoreSkinsHolder(view, new ViewHolderClicks() {
            @Override
            public void onClickCard(int position) {

                if (position == RecyclerView.NO_POSITION) { //holder has no adapter position
                    return;
                }
                // This mapping must match onBindViewHolder. With mData 10 in mode 0, card 0 opens
                // index 10 and card 10 opens index 0. In mode 1, card 2 opens mItems.get(2). Any
                // unknown mode opens index 0.
                if (mMode == 0) {
                    position = mData - position;
                } else if (mMode == 1) {
                    position = mItems.get(position);
                } else if (mMode != 2) {
                    position = 0;
                }
                // The tag check stops a quick second tap from stacking another preview on top of
                // an open one.
                if (mContext.getSupportFragmentManager().findFragmentByTag("preview") == null) {
                    FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                    ft.add(FullMoreSkinFragment.newInstance(position, true, false), "preview");
                    // commitAllowingStateLoss lets the commit run even after the activity has
                    // saved its state, at the cost that this addition may be lost if that state is
                    // restored.
                    ft.commitAllowingStateLoss();
                    // The event is posted only when a preview is actually added.
                    EventBus.getDefault().post(new NotifyShowAdsInMainActivity(1));

                }
            }
        });
    }


    @Override
    public void onBindViewHolder(@NonNull MoreSkinsHolder holder, int position) {

        if (mMode == 0) {
            position = mData - position;
        } else if (mMode == 1) {
            position = mItems.get(position);
        } else if (mMode != 2) {
            position = 0;
        }
        PicassoSkins.loadPreview(position, holder.mImageView);
    }

    @Override
    public int getItemCount() {

        // For an unknown mode the count is mData, while binding shows index 0 on every card.
        if (mMode == 0) {
            return mData + 1;
        } else if (mMode == 1) {
            return mItems.size();
        } else if (mMode == 2) {
            return mData + 1;
        }
        return mData;
    }

    public void addItemsTopDiff(ArrayList<Integer> newItems) {
        // The diff between the old and new top lists is dispatched before mItems is swapped.
        // Rebinding happens on the next layout pass, which reads the new list.
        DiffUtilsHelper helper = new DiffUtilsHelper(mItems, newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(helper);
        result.dispatchUpdatesTo(this);
        mItems = newItems;
    }

    public void addItemsTop(ArrayList<Integer> newItems) {
        // This swaps the list with no notification, so the caller decides how to refresh.
        mItems = newItems;
    }

    public class MoreSkinsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView mCard;
        public AppCompatImageView mImageView;
        public ViewHolderClicks mListener;

        public MoreSkinsHolder(View itemView, ViewHolderClicks listener) {
            super(itemView);
            mListener = listener;
            mCard = itemView.findViewById(R.id.card_main);
            mImageView = itemView.findViewById(R.id.image_skin);
            mImageView.setOnClickListener(this);
            // Below Lollipop, the card's elevation is set to zero.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                mCard.setCardElevation(0);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == mImageView.getId()) {
                // The position can be RecyclerView.NO_POSITION while the holder is detached, and
                // onClickCard returns early in that case.
                mListener.onClickCard(getBindingAdapterPosition());
            }
        }
    }

    public interface ViewHolderClicks {
        void onClickCard(int position);
    }

}
