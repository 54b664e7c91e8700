/*
 * Carries one int, set once at construction in a final public field.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyAds {
    public final int message;

    public NotifyAds(int message) {
        this.message = message;
    }
}
