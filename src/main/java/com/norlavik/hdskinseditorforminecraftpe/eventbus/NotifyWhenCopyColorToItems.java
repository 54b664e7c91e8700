package com.norlavik.hdskinseditorforminecraftpe.eventbus;

/**
 * Carries two ints, item and color, in public fields that stay writable.
 */
public class NotifyWhenCopyColorToItems {

    public int item, color;

    public NotifyWhenCopyColorToItems(int item, int color) {
        this.item = item;
        this.color = color;
    }
}
