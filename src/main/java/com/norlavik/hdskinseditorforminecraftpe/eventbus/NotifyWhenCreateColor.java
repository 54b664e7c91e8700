package com.norlavik.hdskinseditorforminecraftpe.eventbus;

/**
 * Holds one String in a public field that can be reassigned later.
 */
public class NotifyWhenCreateColor {
    public String message;

    public NotifyWhenCreateColor(String message){
        this.message = message;
    }
}
