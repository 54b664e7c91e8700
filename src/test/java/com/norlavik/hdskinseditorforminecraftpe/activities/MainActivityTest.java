/*
 * Robolectric tests of MainActivity's first start and of its four main buttons. start builds the
 * activity through setup and drains the main looper, so posted work such as showing dialogs has
 * run. fragment drains the looper again before looking a fragment up by tag, because fragment
 * transactions are committed asynchronously. The first test relies on the empty preferences
 * Robolectric gives each test, so the launch counter starts at zero and the age dialog appears.
 * The second test turns the age dialog off before starting.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ChooseBackground;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ChooseBlank;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ContainerMoreSkins;
import com.norlavik.hdskinseditorforminecraftpe.fragments.SetAgeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment fragment(MainActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void firstStartAsksTheAgeAndStoresIt() {
        MainActivity activity = start();
        // After a single start on empty preferences the counter must read exactly 1.
        assertEquals(1, MyApp.getSharedPreferences().getInt("count_launch", 0));
        DialogFragment age = (DialogFragment) fragment(activity, "set_age");
        assertTrue(age instanceof SetAgeDialog);
        // A dialog that is not cancelable ignores back and outside taps, so the test closes it
        // through its done button.
        assertFalse(age.isCancelable());
        ((SeekBar) age.requireView().findViewById(R.id.set_age_seek_bar)).setProgress(10);
        ((CheckBox) age.requireView().findViewById(R.id.set_age_checkbox_agree)).setChecked(true);
        // The agree box is checked first; the click must then store progress 10 and clear the
        // age_dialog flag.
        age.requireView().findViewById(R.id.set_age_done_button).performClick();
        assertEquals(10, MyApp.getSharedPreferences().getInt("current_age", 0));
        assertFalse(MyApp.getSharedPreferences().getBoolean("age_dialog", true));
        // Looking the tag up again after idling shows that the dismissal was committed.
        assertTrue(fragment(activity, "set_age") == null);
    }

    @Test
    public void mainScreenOpensItsFourScreens() {
        // apply updates the in-memory preferences at once, so MainActivity already reads false and
        // skips the age dialog.
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).apply();
        MainActivity activity = start();
        assertTrue(fragment(activity, "set_age") == null);

        activity.findViewById(R.id.main_button_catalog).performClick();
        assertTrue(fragment(activity, "more_skins") instanceof ContainerMoreSkins);

        activity.findViewById(R.id.main_button_new_skin).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(types);
        // Item 1 of the new-skin type list is expected to open ChooseBlank with its type argument
        // false.
        types.getListView().performItemClick(null, 1, 1);
        ChooseBlank blank = (ChooseBlank) fragment(activity, "choose_blank");
        assertFalse(blank.requireArguments().getBoolean("type"));

        activity.findViewById(R.id.main_button_my_skins).performClick();
        // My skins starts an activity rather than a fragment, so the test reads the intent that
        // the shadow activity recorded.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedSkinsActivity.class.getName(), next.getComponent().getClassName());

        // Settings has to end with the background chooser shown under its tag.
        activity.findViewById(R.id.main_button_settings).performClick();
        assertTrue(fragment(activity, "choose_background") instanceof ChooseBackground);
    }
}
