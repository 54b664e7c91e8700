/*
 * Stand-in for the 3D preview's figure model (the renderer is not rebuilt). It only keeps which
 * body parts are shown and whether the running pose is on; nothing is drawn from it.
 */
package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import java.util.EnumSet;

public class SkinCharacter {

    private final boolean mAlex;
    private final EnumSet<BodyPart> mShown = EnumSet.allOf(BodyPart.class);
    private boolean mRunning;
    private float mRunPhase;

    public SkinCharacter(boolean alex) {
        mAlex = alex;
    }

    /** Puts the limbs back to the standing pose; the running switch is kept. */
    public void ResetRunForBody() {
        mRunPhase = 0f;
    }

    public void SetRunning(boolean running) {
        mRunning = running;
        if (!running) {
            mRunPhase = 0f;
        }
    }

    /** Shows the part when show is true, hides it otherwise. */
    public void hideBodyPart(BodyPart part, boolean show) {
        if (show) {
            mShown.add(part);
        } else {
            mShown.remove(part);
        }
    }

    public boolean isShown(BodyPart part) {
        return mShown.contains(part);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** Moves the running pose on by one frame while running. */
    void step() {
        if (mRunning) {
            mRunPhase += 0.1f;
        }
    }
}
