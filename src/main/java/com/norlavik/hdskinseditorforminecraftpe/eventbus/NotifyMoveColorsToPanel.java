/*
 * Keeps the passed integer list by reference in a public field that is not final.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import java.util.ArrayList;

public class NotifyMoveColorsToPanel {
    public ArrayList<Integer> colors;

    public NotifyMoveColorsToPanel(ArrayList<Integer> colors) {
        this.colors = colors;
    }
}
