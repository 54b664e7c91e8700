package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Skin image work on the standard layout. Every place is given in units of the 64-wide layout
 * and scaled by width / 64, so a 64x64 skin, the HD 128x128 one (twice the scale) and the legacy
 * 64x32 one share the same numbers.
 * <p>
 * A limb box of width w, height h and depth d whose texture starts at (u, v) holds: top
 * (u+d, v), bottom (u+d+w, v), right side (u, v+d), front (u+d, v+d), left side (u+d+w, v+d) and
 * back (u+2d+w, v+d). Arms are 4 units wide (Steve) or 3 (Alex).
 */
public class SkinRender {

    /** Size of one 2D view of the figure, in layout units. */
    private static final int VIEW_W = 16;
    private static final int VIEW_H = 32;
    /** Output pixels per layout unit for the 64 and 128 skins (HD skins get 4 per skin pixel). */
    private static final int MIN_UNIT_PX = 8;

    /** Texture origins of the limb boxes. */
    private static final int RIGHT_ARM_U = 40, RIGHT_ARM_V = 16;
    private static final int LEFT_ARM_U = 32, LEFT_ARM_V = 48;
    private static final int RIGHT_LEG_U = 0, RIGHT_LEG_V = 16;
    private static final int LEFT_LEG_U = 16, LEFT_LEG_V = 48;

    /**
     * A legacy skin: twice as wide as high (64x32), with no left limbs and one overlay, the hat.
     */
    public static boolean isOldSkin(Bitmap skin) {
        return skin != null && skin.getHeight() > 0 && skin.getWidth() == skin.getHeight() * 2;
    }

    /**
     * Brings a legacy skin to the square layout: the upper half is kept and the left arm and leg
     * are the right ones mirrored, as the game shows a legacy skin. Other bitmaps come back as given.
     */
    public static Bitmap convertSkin(Bitmap skin) {
        if (!isOldSkin(skin)) {
            return skin;
        }
        int w = skin.getWidth();
        int[] px = new int[w * w];
        skin.getPixels(px, 0, w, 0, 0, w, skin.getHeight());
        mirrorBox(px, w, RIGHT_LEG_U, RIGHT_LEG_V, LEFT_LEG_U, LEFT_LEG_V, 4, 12, 4);
        mirrorBox(px, w, RIGHT_ARM_U, RIGHT_ARM_V, LEFT_ARM_U, LEFT_ARM_V, 4, 12, 4);
        return toBitmap(px, w, w);
    }

    /**
     * True for the wide-armed model. The slim model leaves the last two columns of the right
     * arm's texture (x 54..55, y 20..31) empty. A null bitmap, a legacy skin and a skin without a
     * right arm answer true.
     */
    public static boolean isSteveSkin(Bitmap skin) {
        if (skin == null || isOldSkin(skin) || skin.getHeight() < skin.getWidth()) {
            return true;
        }
        int w = skin.getWidth();
        int[] px = pixels(skin);
        if (isEmpty(px, w, 44, 20, 3, 12)) {
            return true;
        }
        return !isEmpty(px, w, 54, 20, 2, 12);
    }

    /**
     * Makes both sides of the figure have their limbs: a square skin whose left arm or left leg
     * texture is empty while the right one is drawn gets the right one, mirrored. The bitmap comes
     * back as given when nothing is missing (and for null or a legacy skin).
     */
    public static Bitmap checkSameParts(Bitmap skin) {
        if (skin == null || skin.getHeight() < skin.getWidth()) {
            return skin;
        }
        int w = skin.getWidth();
        int aw = isSteveSkin(skin) ? 4 : 3;
        int[] px = pixels(skin);
        boolean changed = false;
        if (isEmpty(px, w, LEFT_ARM_U, LEFT_ARM_V, 8 + 2 * aw, 16)
                && !isEmpty(px, w, RIGHT_ARM_U, RIGHT_ARM_V, 8 + 2 * aw, 16)) {
            mirrorBox(px, w, RIGHT_ARM_U, RIGHT_ARM_V, LEFT_ARM_U, LEFT_ARM_V, aw, 12, 4);
            changed = true;
        }
        if (isEmpty(px, w, LEFT_LEG_U, LEFT_LEG_V, 16, 16)
                && !isEmpty(px, w, RIGHT_LEG_U, RIGHT_LEG_V, 16, 16)) {
            mirrorBox(px, w, RIGHT_LEG_U, RIGHT_LEG_V, LEFT_LEG_U, LEFT_LEG_V, 4, 12, 4);
            changed = true;
        }
        return changed ? toBitmap(px, w, skin.getHeight()) : skin;
    }

    /** Front view, the model (wide or slim arms) read from the skin. */
    public static Bitmap renderBodyFront(Bitmap skin) {
        return renderBodyFront(skin, !isSteveSkin(skin));
    }

    /**
     * Front view of the figure, 16x32 units, the overlay layer drawn over the base one. Each unit
     * is 8 pixels (more for skins above 512 wide), so the 64 and 128 skins both give 128x256.
     */
    public static Bitmap renderBodyFront(Bitmap skin, boolean alex) {
        return renderView(skin, alex, false);
    }

    /** Back view, the model read from the skin. */
    public static Bitmap renderBackFront(Bitmap skin) {
        return renderBackFront(skin, !isSteveSkin(skin));
    }

    /** Back view of the figure, seen from behind, same size as the front view. */
    public static Bitmap renderBackFront(Bitmap skin, boolean alex) {
        return renderView(skin, alex, true);
    }

    /**
     * The two views in one image, the first on the left and the second on the right, a quarter of
     * the first's width apart. A null view gives the other one alone.
     */
    public static Bitmap overlay(Bitmap first, Bitmap second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        int gap = first.getWidth() / 4;
        int w = first.getWidth() + gap + second.getWidth();
        int h = Math.max(first.getHeight(), second.getHeight());
        int[] out = new int[w * h];
        place(out, w, pixels(first), first.getWidth(), first.getHeight(), 0, (h - first.getHeight()) / 2);
        place(out, w, pixels(second), second.getWidth(), second.getHeight(),
                first.getWidth() + gap, (h - second.getHeight()) / 2);
        return toBitmap(out, w, h);
    }

    private static Bitmap renderView(Bitmap skin, boolean alex, boolean back) {
        if (skin == null || skin.getWidth() < 64 || skin.getHeight() == 0) {
            return null;
        }
        if (isOldSkin(skin)) {
            skin = convertSkin(skin);
        }
        int w = skin.getWidth();
        int[] src = pixels(skin);
        int srcH = skin.getHeight();
        int unit = Math.max(MIN_UNIT_PX, w / 64);
        int outW = VIEW_W * unit;
        int outH = VIEW_H * unit;
        int[] out = new int[outW * outH];
        int aw = alex ? 3 : 4;
        // Each row: face u, face v, face width, face height, place x, place y (units); the base
        // layer first, then the overlay layer blended over it.
        int[][] faces;
        if (!back) {
            faces = new int[][]{
                    {8, 8, 8, 8, 4, 0}, {20, 20, 8, 12, 4, 8},
                    {44, 20, aw, 12, 4 - aw, 8}, {36, 52, aw, 12, 12, 8},
                    {4, 20, 4, 12, 4, 20}, {20, 52, 4, 12, 8, 20},
                    {40, 8, 8, 8, 4, 0}, {20, 36, 8, 12, 4, 8},
                    {44, 36, aw, 12, 4 - aw, 8}, {52, 52, aw, 12, 12, 8},
                    {4, 36, 4, 12, 4, 20}, {4, 52, 4, 12, 8, 20}};
        } else {
            // Seen from behind, the figure's left side is on the viewer's left.
            faces = new int[][]{
                    {24, 8, 8, 8, 4, 0}, {32, 20, 8, 12, 4, 8},
                    {40 + aw, 52, aw, 12, 4 - aw, 8}, {48 + aw, 20, aw, 12, 12, 8},
                    {28, 52, 4, 12, 4, 20}, {12, 20, 4, 12, 8, 20},
                    {56, 8, 8, 8, 4, 0}, {32, 36, 8, 12, 4, 8},
                    {56 + aw, 52, aw, 12, 4 - aw, 8}, {48 + aw, 36, aw, 12, 12, 8},
                    {12, 52, 4, 12, 4, 20}, {12, 36, 4, 12, 8, 20}};
        }
        for (int i = 0; i < faces.length; i++) {
            int[] f = faces[i];
            boolean blend = i >= 6;
            for (int oy = 0; oy < f[3] * unit; oy++) {
                int sy = (f[1] * unit + oy) * w / (64 * unit);
                if (sy >= srcH) {
                    break;
                }
                for (int ox = 0; ox < f[2] * unit; ox++) {
                    int sx = (f[0] * unit + ox) * w / (64 * unit);
                    int color = src[sy * w + sx];
                    int index = (f[5] * unit + oy) * outW + f[4] * unit + ox;
                    out[index] = blend ? blend(out[index], color) : color;
                }
            }
        }
        return toBitmap(out, outW, outH);
    }

    /** Source-over of two unpremultiplied ARGB colors. */
    private static int blend(int dst, int src) {
        int sa = Color.alpha(src);
        if (sa == 255) {
            return src;
        }
        if (sa == 0) {
            return dst;
        }
        int da = Color.alpha(dst);
        int outA = sa + da * (255 - sa) / 255;
        if (outA == 0) {
            return 0;
        }
        int r = (Color.red(src) * sa + Color.red(dst) * da * (255 - sa) / 255) / outA;
        int g = (Color.green(src) * sa + Color.green(dst) * da * (255 - sa) / 255) / outA;
        int b = (Color.blue(src) * sa + Color.blue(dst) * da * (255 - sa) / 255) / outA;
        return Color.argb(outA, r, g, b);
    }

    /**
     * Writes into the box at (du, dv) the box at (su, sv) mirrored left to right: every face is
     * flipped and the two side faces change places.
     */
    private static void mirrorBox(int[] px, int w, int su, int sv, int du, int dv, int bw, int bh, int bd) {
        mirrorFace(px, w, su + bd, sv, du + bd, dv, bw, bd);
        mirrorFace(px, w, su + bd + bw, sv, du + bd + bw, dv, bw, bd);
        mirrorFace(px, w, su + bd + bw, sv + bd, du, dv + bd, bd, bh);
        mirrorFace(px, w, su + bd, sv + bd, du + bd, dv + bd, bw, bh);
        mirrorFace(px, w, su, sv + bd, du + bd + bw, dv + bd, bd, bh);
        mirrorFace(px, w, su + 2 * bd + bw, sv + bd, du + 2 * bd + bw, dv + bd, bw, bh);
    }

    private static void mirrorFace(int[] px, int w, int su, int sv, int du, int dv, int fw, int fh) {
        int x0 = u(su, w), y0 = u(sv, w), x1 = u(du, w), y1 = u(dv, w);
        int pw = u(fw, w), ph = u(fh, w);
        for (int y = 0; y < ph; y++) {
            for (int x = 0; x < pw; x++) {
                px[(y1 + y) * w + x1 + x] = px[(y0 + y) * w + x0 + pw - 1 - x];
            }
        }
    }

    /** True when no pixel of the unit rectangle is visible. */
    private static boolean isEmpty(int[] px, int w, int ux, int uy, int uw, int uh) {
        int x0 = u(ux, w), y0 = u(uy, w), x1 = u(ux + uw, w), y1 = u(uy + uh, w);
        int h = px.length / w;
        for (int y = y0; y < Math.min(y1, h); y++) {
            for (int x = x0; x < Math.min(x1, w); x++) {
                if (Color.alpha(px[y * w + x]) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void place(int[] out, int outW, int[] src, int w, int h, int x0, int y0) {
        for (int y = 0; y < h; y++) {
            System.arraycopy(src, y * w, out, (y0 + y) * outW + x0, w);
        }
    }

    /** Layout units to pixels for a skin of the given width. */
    private static int u(int units, int width) {
        return units * width / 64;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    private static Bitmap toBitmap(int[] px, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
