/*
 * Holds one color cell and its add button and sends taps on either view to the ColorsHolderClicks
 * listener, passing the current adapter position. Which view is visible is set by the adapter's
 * bind step, not here.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.recycle;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.google.android.material.card.MaterialCardView;

public class PaletteColorsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public AppCompatImageButton mAdd;
    public ColorsHolderClicks mListener;
    public MaterialCardView mCardView;

    public PaletteColorsViewHolder(@NonNull View itemView, ColorsHolderClicks listener) {
        super(itemView);
        this.mListener = listener;
        mAdd = itemView.findViewById(R.id.palette_add_more_colors);
        mCardView = itemView.findViewById(R.id.palette_colors);

        mAdd.setOnClickListener(this);
        mCardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id. The position passed on may be NO_POSITION during a layout
        // change, which the adapter's listeners check for.
        if (view.getId() == mCardView.getId())
            mListener.onClickCard(getAdapterPosition());

        if (view.getId() == mAdd.getId())
            mListener.onClickAdd(getAdapterPosition());
    }

    /**
     * The adapter implements this callback to tell a color-card tap from an add-button tap.
     */
    public interface ColorsHolderClicks {
        void onClickCard(int position);
        void onClickAdd(int position);
    }

}
