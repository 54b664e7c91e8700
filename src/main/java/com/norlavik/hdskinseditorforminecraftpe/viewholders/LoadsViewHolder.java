/*
 * Binds one saved-entry row with a date label, a radio button and delete and share buttons. The
 * constructor wires all three buttons to this holder, and onClick reports which one was pressed,
 * together with the row's adapter position, to the supplied ViewHolderClicks.
 */
package com.norlavik.hdskinseditorforminecraftpe.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;

public class LoadsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    public TextView date;
    public RadioButton radio;
    public ImageButton trash, share;
    public ViewHolderClicks mListener;

    public LoadsViewHolder(View itemView, ViewHolderClicks listener) {
        super(itemView);

        mListener = listener;

        date = itemView.findViewById(R.id.loadsDate);
        radio = itemView.findViewById(R.id.radioLoads);
        trash = itemView.findViewById(R.id.loadsDelete);
        share = itemView.findViewById(R.id.loadsShare);

        radio.setOnClickListener(this);
        trash.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * The clicked view is matched by id against each button; the listener is called without a null
     * check, so the holder must be built with a non-null one.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == radio.getId()) {
            mListener.onClickRadio(getAdapterPosition());
        }
        if (view.getId() == trash.getId()) {
            mListener.onClickTrash(getAdapterPosition());
        }
        if (view.getId() == share.getId()) {
            mListener.onClickShare(getAdapterPosition());
        }
    }


    /**
     * Each callback gets getAdapterPosition, which is -1 (NO_POSITION) when the holder has no
     * current adapter position.
     */
    public interface ViewHolderClicks {
        void onClickRadio(int position);

        void onClickTrash(int position);

        void onClickShare(int position);

    }
}
