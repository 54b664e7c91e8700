/*
 * Carries one int that is fixed at construction and read directly.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class NotifyShowAdsInMainActivity {
    public final int message;

    public NotifyShowAdsInMainActivity(int message){
        this.message = message;
    }
}
