/*
 * Checks that SkinEditor's state outlives re-creation of the activity: the colour history, the
 * current colour, the skin string, the undo list and the click counter. The editor starts from a
 * blank 64x64 PNG in Base64 with first_helper off. The test then changes fields directly, and
 * recreate replaces the instance with one built from the saved bundle. The colour panel being
 * visible and the counter label showing 1 prove that the restored values also reach the views.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.Backward;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** SkinEditor's fields go through Bridge + Icepick (MyApp wires them) when the activity is re-created. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SavedStateTest {

    @Test
    public void colourPanelAndUndoListComeBackAfterRecreation() {
        // Written before the activity is built so the editor sees it during creation.
        MyApp.getSharedPreferences().edit().putBoolean("first_helper", false).apply();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A transparent 64x64 bitmap is enough as a skin; NO_WRAP keeps the Base64 on one line,
        // and the exact string comparison with mDecodeBitmap later depends on it.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String skin = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("base64_skin", skin).putExtra("type_of_skins", false);
        ActivityController<SkinEditor> controller = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        SkinEditor first = controller.get();
        // Two picks leave the colour list as BLUE then GREEN with GREEN current, the order checked
        // after re-creation.
        first.setColorAdvanced(Color.BLUE);
        first.setColorAdvanced(Color.GREEN);
        Backward cell = new Backward();
        cell.id = 0;
        cell.name = "head_3".toCharArray();
        cell.color = "#FF0000".toCharArray();
        // The undo entry and countClick are set by hand, with no drawing; after restore the label
        // with id textView must read the counter as "1".
        first.mDataList.add(cell);
        first.countClick = 1;

        // recreate saves the state, destroys the activity and creates a new one from the saved
        // bundle, so every value checked below must come through saved state.
        controller.recreate();
        SkinEditor second = controller.get();

        assertNotSame(first, second);
        assertEquals(Arrays.asList(Color.BLUE, Color.GREEN), second.mParse);
        assertEquals(Color.GREEN, second.mCurrentColor);
        assertEquals(skin, second.mDecodeBitmap);
        assertEquals(1, second.countClick);
        assertEquals("head_3", new String(second.mDataList.get(0).name));
        assertEquals(View.VISIBLE, second.findViewById(R.id.material_colors_conteiner).getVisibility());
        assertEquals("1", ((TextView) second.findViewById(R.id.textView)).getText().toString());
    }
}
