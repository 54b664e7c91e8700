/*
 * Keeps the passed string list by reference, so later edits to that list show here.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import java.util.ArrayList;

public class NotifyColorsFromPalette {
    public final ArrayList<String> message;

    public NotifyColorsFromPalette(ArrayList<String> message) {
        this.message = message;
    }
}
