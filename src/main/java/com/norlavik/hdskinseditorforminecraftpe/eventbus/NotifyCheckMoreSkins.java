/*
 * Holds one int value, fixed by the constructor and read directly.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyCheckMoreSkins {
    public final int message;

    public NotifyCheckMoreSkins(int message) {
        this.message = message;
    }
}
