/*
 * Holds one modelSkins2 object, kept by reference in a final public field.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;

public class NotifySavedItems {
    public final modelSkins2 message;

    public NotifySavedItems(modelSkins2 message) {
        this.message = message;
    }
}
