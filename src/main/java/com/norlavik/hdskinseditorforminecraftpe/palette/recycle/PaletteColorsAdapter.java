/*
 * Binds the colors of one palette to grid cells and turns cell taps into EventBus events or a
 * color-picker fragment. Unless the palette id is 1, a trailing PaletteColors with a null color is
 * appended to the list and bound as an add button; palette 1 is locked, gets no such entry, and
 * ignores add taps. Tapping a color marks it with a red stroke and posts NotifyWhenChooseColor.
 * Tapping add pastes the "copy_color" preference as NotifyWhenCreateColor if one is stored.
 * Otherwise it opens PaletteColorPicker in the given child FragmentManager, seeded with the
 * selected color or with none.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.recycle;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenChooseColor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenCreateColor;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.fragments.PaletteColorPicker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaletteColorsAdapter extends RecyclerView.Adapter<PaletteColorsViewHolder> {

    private List<PaletteColors> mParse;
    private boolean lockPalette;

    /**
     * Index of the highlighted cell; -1 means nothing is selected, and onClickAdd then opens the
     * picker in mode 1.
     */
    private int selectedItem = -1;

    private FragmentManager mChildFragmentManage;

    /**
     * The placeholder is added to the caller's own list object, so that list grows by one entry.
     */
    public PaletteColorsAdapter(List<PaletteColors> mParse, long id, FragmentManager f) {
        this.mParse = mParse;

        if (id == 1)
            lockPalette = true;
        else
            mParse.add(new PaletteColors(null, null, null));

        this.mChildFragmentManage = f;
    }

    @NonNull
    @Override
    public PaletteColorsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_palette_color, parent, false);
        return new PaletteColorsViewHolder(view, new PaletteColorsViewHolder.ColorsHolderClicks() {
            @Override
            public void onClickCard(int position) {
                // Устанавливаем новый цвет

                if (position == RecyclerView.NO_POSITION) return;

                // Rebinding every row clears the stroke on the previously selected cell as well as
                // drawing the new one.
                selectedItem = position;
                notifyDataSetChanged();

                EventBus.getDefault().post(new NotifyWhenChooseColor(mParse.get(position)));

            }

            @Override
            public void onClickAdd(int position) {
                // Добавляем скопированный цвет или открываем окно создания цвета

                if (position == RecyclerView.NO_POSITION) return;

                if (lockPalette) return;

                // A stored copied color is added directly. The sticky event then updates the copy
                // card in PaletteItems, even if that dialog registers later.
                if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {

                    EventBus.getDefault().post(new NotifyWhenCreateColor(MyApp.getSharedPreferences().getString("copy_color", null)));
                    EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(0, -1));
                } else {

                    if (selectedItem != -1) {
                        // The tag lookup keeps a second tap from stacking another picker on top of
                        // the one already open.
                        if (mChildFragmentManage.findFragmentByTag("palette_create_colors") == null) {
                            FragmentTransaction ft = mChildFragmentManage.beginTransaction();
                            // Mode 2 seeds the picker with the selected cell's color, parsed from
                            // its stored string by Color.parseColor.
                            ft.add(PaletteColorPicker.newInstance(2, Color.parseColor(mParse.get(selectedItem).getColor())), "palette_create_colors");
                            // commitAllowingStateLoss lets the picker open even after the host
                            // saved its state, at the cost of it not being restored.
                            ft.commitAllowingStateLoss();
                        }
                    } else {
                        if (mChildFragmentManage.findFragmentByTag("palette_create_colors") == null) {
                            FragmentTransaction ft = mChildFragmentManage.beginTransaction();
                            ft.add(PaletteColorPicker.newInstance(1, -1), "palette_create_colors");
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull PaletteColorsViewHolder holder, int position) {
        // In an unlocked palette, a null color marks the placeholder, which shows only the add
        // button; a locked palette never toggles visibility and only sets the colors.
        if (!lockPalette) {
            if (mParse.get(position).getColor() != null) {
                holder.mCardView.setVisibility(View.VISIBLE);
                holder.mCardView.setCardBackgroundColor(Color.parseColor(mParse.get(position).getColor()));
                holder.mAdd.setVisibility(View.GONE);
            } else {
                holder.mCardView.setVisibility(View.GONE);
                holder.mAdd.setVisibility(View.VISIBLE);
            }
        } else if (mParse.get(position).getColor() != null) {
            holder.mCardView.setCardBackgroundColor(Color.parseColor(mParse.get(position).getColor()));
        }

        // 0xffff0000 is opaque red in ARGB for the selected cell, and 0x0 is a fully transparent
        // stroke for the other cells.
        if (selectedItem == position)
            holder.mCardView.setStrokeColor(0xffff0000);
        else
            holder.mCardView.setStrokeColor(0x0);
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getItemCount() {
        if (mParse != null)
            return mParse.size();
        else
            return 0;
    }

    /**
     * Like the constructor, this appends the add placeholder to the given list itself when the
     * palette is unlocked.
     */
    public void setItems(List<PaletteColors> mParse) {
        this.mParse = mParse;
        if (!lockPalette)
            mParse.add(new PaletteColors(null, null, null));
    }

    public List<PaletteColors> getItemsInsta() {
        return mParse;
    }

    /**
     * Never returns less than 1, so an empty or null list gives 1, and a caller computing the last
     * index gets 0 instead of -1.
     */
    public int getItems() {
        if (mParse == null) return 1;
        if (mParse.size() == 0) return 1;
        return mParse.size();
    }

}
