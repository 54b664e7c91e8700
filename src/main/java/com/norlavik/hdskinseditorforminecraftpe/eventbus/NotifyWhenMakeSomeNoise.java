package com.norlavik.hdskinseditorforminecraftpe.eventbus;

/**
 * Posted after a new skin row is inserted: its id, name and icon hash.
 */
public class NotifyWhenMakeSomeNoise {
    public final Long id;
    public final String name;
    public final String hash;

    public NotifyWhenMakeSomeNoise(Long id, String name, String hash) {
        this.id = id;
        this.name = name;
        this.hash = hash;
    }
}
