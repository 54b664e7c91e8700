package com.norlavik.hdskinseditorforminecraftpe.eventbus;

/**
 * Carries one int in a public field that stays writable after construction.
 */
public class NotifyWhenCreateCopyPalette {
    public int item;

    public NotifyWhenCreateCopyPalette(int item) {
        this.item = item;
    }
}
