/*
 * Carries a single int in a final field, set only by the constructor.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyLoadsSkins {
    public final int message;

    public NotifyLoadsSkins(int message) {
        this.message = message;
    }
}
