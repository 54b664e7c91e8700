/*
 * Carries one int position in a final field set by the constructor.
 */
package com.norlavik.hdskinseditorforminecraftpe.eventbus;

public class RefreshPositionMySkins {

    public final int pos;

    public RefreshPositionMySkins(int pos) {
        this.pos = pos;
    }

}
