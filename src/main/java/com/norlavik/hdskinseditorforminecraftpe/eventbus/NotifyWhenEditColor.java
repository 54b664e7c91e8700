package com.norlavik.hdskinseditorforminecraftpe.eventbus;

/**
 * Wraps one String in a public field that callers may overwrite.
 */
public class NotifyWhenEditColor {
    public String message;

    public NotifyWhenEditColor(String message){
        this.message = message;
    }
}
