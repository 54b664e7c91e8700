package com.norlavik.hdskinseditorforminecraftpe.utils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

/**
 * Compares two lists of catalog skin ids; a null list counts as empty.
 */
public class DiffUtilsHelper extends DiffUtil.Callback {

    private final ArrayList<Integer> mOld;
    private final ArrayList<Integer> mNew;

    public DiffUtilsHelper(ArrayList<Integer> oldItems, ArrayList<Integer> newItems) {
        mOld = oldItems != null ? oldItems : new ArrayList<Integer>();
        mNew = newItems != null ? newItems : new ArrayList<Integer>();
    }

    @Override
    public int getOldListSize() {
        return mOld.size();
    }

    @Override
    public int getNewListSize() {
        return mNew.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Integer a = mOld.get(oldItemPosition);
        return a != null && a.equals(mNew.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // An id stands for one preview image, so the same id shows the same content.
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
