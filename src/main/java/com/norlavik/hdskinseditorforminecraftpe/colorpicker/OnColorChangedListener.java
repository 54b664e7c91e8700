/*
 * Receives the packed colour after a touch in the picker changes it.
 */
package com.norlavik.hdskinseditorforminecraftpe.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
