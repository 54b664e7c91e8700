/*
 * Holds one int in a public field that stays writable after construction.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyPaletteModeEnabled {
    public int item;

    public NotifyPaletteModeEnabled(int item){
        this.item = item;
    }
}
