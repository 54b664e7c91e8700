/*
 * Holds the views of one palette row and turns touches on them into PaletteHolderClicks callbacks.
 * The constructor builds a four-item popup menu (rename, copy, move colours to main, delete)
 * anchored to the options button. Each menu item passes the holder's current adapter position to
 * its callback. A tap on the card or on the colour strip opens the palette, and a tap on the
 * options button shows the menu with a short vibration. Callbacks can receive
 * RecyclerView.NO_POSITION when the row is being removed or rebound, so receivers must check for
 * it.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.recycle;

import android.content.Context;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.google.android.material.card.MaterialCardView;

public class PaletteItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Callbacks for row actions. Each one receives the adapter position at the moment of the tap,
     * not a palette id.
     */
    public interface PaletteHolderClicks {
        void onClickCard(int position);

        void onClickRemove(int position);

        void onClickRename(int position);

        void onClickColorsToMain(int position);

        void onClickCreateCopy(int position);
    }

    public PaletteHolderClicks mListener;

    public TextView mName;
    public LinearLayoutCompat mLayoutCompat;
    public AppCompatImageButton options;
    public MaterialCardView mCard;
    private PopupMenu menu;
    private MenuPopupHelper menuHelper;


    public PaletteItemsViewHolder(View itemView, PaletteHolderClicks listener) {
        super(itemView);
        mListener = listener;
        mName = itemView.findViewById(R.id.paletteName);
        mLayoutCompat = itemView.findViewById(R.id.palette_items_layout_colors);
        options = itemView.findViewById(R.id.paletteOptions);
        mCard = itemView.findViewById(R.id.palette_card_view);

        mLayoutCompat.setOnClickListener(this);
        options.setOnClickListener(this);
        mCard.setOnClickListener(this);

        // Raises the options button above its siblings in drawing order, so it is drawn over the
        // card.
        options.bringToFront();
        menu = new PopupMenu(itemView.getContext(), options);
        // The order arguments 1 to 4 fix the menu order regardless of the order the items are
        // added.
        menu.getMenu().add(Menu.NONE, 1, 1, R.string.menu_rename)
                .setIcon(R.drawable.ic_text_fields_black_24dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickRename(getAdapterPosition());
                        // Returning false leaves the click to the menu's normal handling after the
                        // callback runs.
                        return false;
                    }
                });

        menu.getMenu().add(Menu.NONE, 2, 2, R.string.menu_create_copy)
                .setIcon(R.drawable.ic_content_copy_grey_24dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickCreateCopy(getAdapterPosition());
                        return false;
                    }
                });

        menu.getMenu().add(Menu.NONE, 3, 3, R.string.move_color_to_main)
                .setIcon(R.drawable.ic_reply_white_24dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickColorsToMain(getAdapterPosition());
                        return false;
                    }
                });

        menu.getMenu().add(Menu.NONE, 4, 4, R.string.menu_delete)
                .setIcon(R.drawable.ic_trash)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickRemove(getAdapterPosition());
                        return false;
                    }
                });

        // A plain PopupMenu does not show item icons; this helper shows the same menu with its
        // icons forced on.
        menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) menu.getMenu(), options);
        menuHelper.setForceShowIcon(true);
    }

    @Override
    public void onClick(View v) {
        // Taps on the options button while the menu is already showing do nothing, so it is not
        // opened twice.
        if (v.getId() == options.getId() && !menuHelper.isShowing()) {
            menuHelper.show();
            Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Gives a 50 ms vibration as feedback when the menu opens.
            vibrator.vibrate(50);
            return;
        }
        // The card and the colour strip both open the palette, so tapping over the swatches acts
        // like tapping the card.
        if (v.getId() == mCard.getId() || mLayoutCompat.getId() == v.getId()) {
            mListener.onClickCard(getAdapterPosition());
        }
    }
}
