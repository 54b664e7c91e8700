/*
 * Holds the views of one artist list row: the constructor looks up the card, preview image, name,
 * genre and last-update views in the inflated row once, so an adapter can fill these public fields
 * when it binds data without searching the row again.
 */
package com.norlavik.hdskinseditorforminecraftpe.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.google.android.material.card.MaterialCardView;

public class ArtistViewHolder extends RecyclerView.ViewHolder {

    public AppCompatTextView artistName, artistGenres, lastUpdate;
    public AppCompatImageView artistPreview;
    public MaterialCardView cardView;


    public ArtistViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        artistPreview = itemView.findViewById(R.id.artistPreview);
        artistName = itemView.findViewById(R.id.artistName);
        artistGenres = itemView.findViewById(R.id.artistGenre);
        lastUpdate = itemView.findViewById(R.id.lastUpdate);
    }
}
