/*
 * Holds one int, fixed at construction and exposed as a public final field.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyPaletteColor {
    public final int message;

    public NotifyPaletteColor(int message){
        this.message = message;
    }
}
