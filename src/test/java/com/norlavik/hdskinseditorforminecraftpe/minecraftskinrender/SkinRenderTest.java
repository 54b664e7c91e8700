package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SkinRenderTest {

    /** Fills a rectangle given in units of the 64-wide layout. */
    private static void fill(Bitmap skin, int x, int y, int w, int h, int color) {
        int s = skin.getWidth() / 64;
        for (int py = y * s; py < (y + h) * s; py++) {
            for (int px = x * s; px < (x + w) * s; px++) {
                skin.setPixel(px, py, color);
            }
        }
    }

    /** Colour of the view at a layout unit (views are 16 units wide). */
    private static int at(Bitmap view, int x, int y) {
        int unit = view.getWidth() / 16;
        return view.getPixel(x * unit + unit / 2, y * unit + unit / 2);
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private static Bitmap skin(int scale) {
        Bitmap skin = Bitmap.createBitmap(64 * scale, 64 * scale, Bitmap.Config.ARGB_8888);
        fill(skin, 8, 8, 8, 8, Color.RED);       // head front
        fill(skin, 8, 9, 1, 1, Color.BLUE);      // its left-most pixel, second row
        fill(skin, 40, 8, 8, 1, Color.YELLOW);   // hat front, top row
        fill(skin, 24, 8, 8, 8, Color.GREEN);    // head back
        fill(skin, 4, 20, 4, 12, Color.CYAN);    // right leg front
        fill(skin, 12, 20, 4, 12, Color.MAGENTA); // right leg back
        fill(skin, 40, 16, 16, 16, Color.GRAY);  // right arm, wide model
        return skin;
    }

    @Test
    public void frontAndBackViewsPlaceTheFaces() {
        Bitmap front = SkinRender.renderBodyFront(skin(1), false);
        assertEquals(128, front.getWidth());
        assertEquals(256, front.getHeight());
        assertEquals(Color.YELLOW, at(front, 5, 0));   // hat over head
        assertEquals(Color.BLUE, at(front, 4, 1));
        assertEquals(Color.RED, at(front, 11, 7));
        assertEquals(Color.CYAN, at(front, 4, 20));
        assertEquals(Color.GRAY, at(front, 0, 8));
        assertEquals(0, at(front, 12, 8));              // no left arm drawn
        Bitmap back = SkinRender.renderBackFront(skin(1), false);
        assertEquals(Color.GREEN, at(back, 4, 0));
        assertEquals(Color.MAGENTA, at(back, 8, 20));
        assertEquals(Color.GRAY, at(back, 12, 8));

        // The HD skin at twice the scale gives the same views.
        assertArrayEquals(pixels(front), pixels(SkinRender.renderBodyFront(skin(2), false)));
        assertArrayEquals(pixels(back), pixels(SkinRender.renderBackFront(skin(2), false)));

        Bitmap both = SkinRender.overlay(front, back);
        assertEquals(128 + 32 + 128, both.getWidth());
        assertEquals(Color.GREEN, both.getPixel(160 + 4 * 8, 0));
    }

    @Test
    public void alexArmIsNarrower() {
        Bitmap slim = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        fill(slim, 40, 16, 14, 16, Color.GRAY);
        assertFalse(SkinRender.isSteveSkin(slim));
        assertTrue(SkinRender.isSteveSkin(skin(2)));
        assertTrue(SkinRender.isSteveSkin(null));

        Bitmap alex = SkinRender.renderBodyFront(slim);
        assertEquals(0, at(alex, 0, 10));
        assertEquals(Color.GRAY, at(alex, 1, 10));
        assertEquals(Color.GRAY, at(SkinRender.renderBodyFront(skin(2)), 0, 10));
    }

    @Test
    public void legacySkinGetsMirroredLeftLimbs() {
        Bitmap old = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        fill(old, 4, 20, 4, 12, Color.RED);   // right leg front
        fill(old, 4, 20, 1, 12, Color.BLUE);  // its outer column
        fill(old, 0, 20, 4, 12, Color.GREEN); // its outer side
        assertTrue(SkinRender.isOldSkin(old));

        Bitmap skin = SkinRender.convertSkin(old);
        assertFalse(SkinRender.isOldSkin(skin));
        assertEquals(64, skin.getHeight());
        assertEquals(Color.BLUE, skin.getPixel(4, 25));
        assertEquals(Color.BLUE, skin.getPixel(23, 55));  // left leg front, mirrored
        assertEquals(Color.RED, skin.getPixel(20, 55));
        assertEquals(Color.GREEN, skin.getPixel(24, 55)); // outer side moves to the other side
        assertEquals(0, skin.getPixel(16, 55));

        // A square skin with an empty left leg gets the same copy.
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        square.setPixels(pixels(old), 0, 64, 0, 0, 64, 32);
        assertArrayEquals(pixels(skin), pixels(SkinRender.checkSameParts(square)));
    }
}
