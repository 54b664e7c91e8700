package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;

/**
 * Holds one PaletteColors object by reference in a public field that is not final.
 */
public class NotifyWhenChooseColor {
    public PaletteColors item;

    public NotifyWhenChooseColor(PaletteColors item) {
        this.item = item;
    }
}
