package com.norlavik.hdskinseditorforminecraftpe;

import android.view.View;
import android.view.ViewGroup;

/** The tests' one search of a view tree, for views that have no id to look up. */
public final class ViewTree {

    private ViewTree() {
    }

    /** The first view of {@code type} in {@code root}'s tree, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
