/*
 * Wraps a single int that cannot be changed after it is constructed.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyChangedSort {
    public final int message;

    public NotifyChangedSort(int message) {
        this.message = message;
    }
}
