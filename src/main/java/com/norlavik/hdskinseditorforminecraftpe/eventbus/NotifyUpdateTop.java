/*
 * Holds a single int in a final field set by the constructor.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyUpdateTop {
    public final int message;

    public NotifyUpdateTop(int message) {
        this.message = message;
    }
}
