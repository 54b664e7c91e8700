package com.norlavik.hdskinseditorforminecraftpe;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The tests' one wait for work that other threads (Picasso, the stand-in server, savers) finish. */
public final class LooperWait {

    private LooperWait() {
    }

    /**
     * Runs the main looper (and its clock) until {@code done} holds. It returns as soon as it does,
     * and gives up only after 1000 rounds of at least 20 ms, so never before 20 s of real time.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }
}
