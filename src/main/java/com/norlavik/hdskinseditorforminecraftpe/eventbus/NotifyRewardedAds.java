/*
 * Wraps a single int in a final field assigned only by the constructor.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyRewardedAds {
    public final int message;

    public NotifyRewardedAds(int message) {
        this.message = message;
    }
}
