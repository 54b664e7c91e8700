package com.norlavik.hdskinseditorforminecraftpe.eventbus;

/**
 * Holds a single int, fixed at construction in a final field.
 */
public class NotifyWhenPurchase {
    public final int message;

    public NotifyWhenPurchase(int message) {
        this.message = message;
    }
}
