package com.norlavik.hdskinseditorforminecraftpe.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

/**
 * On a landscape phone (731x411 dp, turned to ROTATION_90 like the real one) the colour picker's OK
 * and the save sheet's Save button lie whole inside their windows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land")
public class LandscapeFitTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** The view is shown whole (nothing of it clipped) inside its window, and at least 32 dp high. */
    private static void assertWholeInWindow(String what, View v) {
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect seen = new Rect();
        String where = what + " at " + at[0] + "," + at[1] + " size " + v.getWidth() + "x" + v.getHeight()
                + " in a window of " + window.getWidth() + "x" + window.getHeight();
        assertTrue(where, v.isShown());
        assertTrue(where, v.getHeight() >= 32 * v.getResources().getDisplayMetrics().density);
        assertTrue(where, at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        assertTrue(where, v.getGlobalVisibleRect(seen)
                && seen.width() == v.getWidth() && seen.height() == v.getHeight());
    }

    @Test
    public void pickerOkAndSaveButtonFitTheLandscapePhone() {
        MyApp.getSharedPreferences().edit().putBoolean("first_helper", false).putBoolean("age_dialog", false)
                .putInt("count_launch", 5).putBoolean("show_hint_create_palette", false).apply();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.eraseColor(Color.WHITE);
        ActivityController<SkinEditor> c = Robolectric.buildActivity(SkinEditor.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                        .putExtra("base64_skin", Base64Util.encodeBase64(skin)).putExtra("type_of_skins", false)).setup();
        SkinEditor editor = c.get();
        idle();

        tap(editor.findViewById(R.id.editButton));
        DialogFragment picker = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("colorpick");
        View ok = picker.requireDialog().findViewById(R.id.buttonAppleColorPickAdv);
        assertWholeInWindow("colour picker OK", ok);
        ok.performClick();
        idle();

        tap(editor.findViewById(R.id.saveButton));
        DialogFragment save = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("save_advanced");
        assertWholeInWindow("save sheet Save", save.requireDialog().findViewById(R.id.advanced_button_save));

        c.pause().stop().destroy();
    }
}
