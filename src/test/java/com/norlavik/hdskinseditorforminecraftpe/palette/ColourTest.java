/*
 * Robolectric tests that open SkinEditor on a blank 64×64 skin and drive the colour features
 * through their real views, dialogs and the WebView's script bridge. Each test acts through taps,
 * touches and dialog answers. It then checks the editor's getters, the last script loaded into the
 * WebView, toasts, shared preferences and the rows that the palette DAOs hold. Fragment changes,
 * dialogs and adapter updates wait on the paused main looper, so almost every step is followed by
 * idle() before its result is read. The helpers at the end pair up with the tests: openPicker,
 * openPalette and pickInDialog reach each screen, and panel, colourRows and previews read back
 * what it shows or stored.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette;

import static com.norlavik.hdskinseditorforminecraftpe.ViewTree.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.recycle.PaletteColorsViewHolder;
import com.norlavik.hdskinseditorforminecraftpe.palette.recycle.PaletteItemsViewHolder;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.hdskinseditorforminecraftpe.utils.SmartColorUtils;
import com.norlavik.hdskinseditorforminecraftpe.viewholders.ColorViewHolder;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's colour panel, the advanced picker with its tools, the smart brush
 * settings and the palettes, each run from SkinEditor the way a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ColourTest {

    /**
     * Opaque ARGB ints for the "#00ff00" and "#0000ff" that the tests feed to the page, so they
     * compare directly with the ints panel() reads back.
     */
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    /**
     * Kept so closeEditor can run the same activity through pause, stop and destroy.
     */
    private ActivityController<SkinEditor> controller;
    private SkinEditor editor;
    /**
     * Palette tables read straight from the app's DAO session, so the tests check what the UI
     * stored rather than what it shows.
     */
    private PaletteDbDao palettes;
    private PaletteColorsDao colours;

    @Before
    public void openEditor() {
        // Sticky events left by an earlier test would otherwise reach the new editor's subscribers
        // when they register.
        EventBus.getDefault().removeAllStickyEvents();
        // Turns off the first-run helper and both palette hints so their overlays stay hidden; the
        // smart settings test turns one hint back on.
        MyApp.getSharedPreferences().edit().putBoolean("first_helper", false)
                .putBoolean("show_hint_create_palette", false).putBoolean("show_hint_select_palette", false).apply();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A freshly created bitmap has all pixels transparent; PNG ignores the quality argument of
        // 100, as it is lossless.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line with no line breaks inside the extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("base64_skin", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                .putExtra("type_of_skins", false);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test touches any view.
        controller = Robolectric.buildActivity(SkinEditor.class, intent).setup();
        editor = controller.get();
        palettes = MyApp.getDaoSession().getPaletteDbDao();
        colours = MyApp.getDaoSession().getPaletteColorsDao();
        // Flushes work the editor posted while starting up.
        idle(0);
    }

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    // ---- colour panel ----

    @Test
    public void colourPanel_dropperChooseSaveAsPaletteDeleteAndClear() {
        // The object the WebView exposes to its page under the name "Android"; calling it here
        // does what the page's script would call.
        ResourceInterface page = page();
        page.getColor("#00ff00");
        page.getColor("#0000ff");
        // The repeated green is refused with a toast, so the panel keeps two swatches in
        // first-seen order.
        page.getColor("#00ff00");
        idle(0);
        assertEquals(editor.getString(R.string.already_have_color), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(GREEN, BLUE), panel());

        swatch(0).mColor.performClick();
        idle(0);
        assertEquals(GREEN, editor.getMainColor());
        // The editor passes the chosen colour to the page as the string it loads last, in rgba
        // form: 0x00, 0xFF, 0x00 give rgba(0,255,0,1).
        assertTrue(lastScript().contains("rgba(0,255,0,1)"));

        // long press: edit mode with the panel frozen, where the corner button saves a palette
        swatch(0).mColor.performLongClick();
        // In edit mode the corner button asks for a name; answer() types it and confirms.
        editor.findViewById(R.id.delete_all_colors).performClick();
        answer("Panel");
        // unique() also proves that exactly one palette was saved under that name.
        PaletteDb saved = palettes.queryBuilder().where(PaletteDbDao.Properties.Name.eq("Panel")).unique();
        // Saved rows keep the panel's order and are stored as upper-case hex with a leading '#'.
        assertEquals(Arrays.asList("#00FF00", "#0000FF"), colourRows(saved.getId()));

        // a tap switches to delete mode: the swatch badge deletes one, the corner button clears all
        tap(swatch(0).mColor);
        swatch(0).mDeleteColor.performClick();
        yes();
        assertEquals(Arrays.asList(BLUE), panel());
        editor.findViewById(R.id.delete_all_colors).performClick();
        yes();
        assertEquals(0, panel().size());
        // Clearing the panel leaves the saved palette's two rows in place.
        assertEquals(2, colourRows(saved.getId()).size());
    }

    // ---- advanced picker ----

    @Test
    public void advancedPicker_hexFieldPickerViewAndToolButtons() {
        // Each openPicker() call opens a fresh picker, so the root view is fetched again after
        // every apply.
        View root = openPicker().getView();
        ((EditText) root.findViewById(R.id.palette_color_edit_text)).setText("4CAF50");
        // Apply sets the main colour, removes the "colorpick" fragment and adds the colour to the
        // panel.
        root.findViewById(R.id.buttonAppleColorPickAdv).performClick();
        idle(0);
        assertEquals(0xFF4CAF50, editor.getMainColor());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("colorpick"));
        assertEquals(Arrays.asList(0xFF4CAF50), panel());

        root = openPicker().getView();
        View square = root.findViewById(R.id.advancedPicker);
        // A down/up pair at (5,5) on the picker square picks a colour and writes it into the hex
        // field; the value is not fixed in advance, so it is read back and parsed.
        touch(square, 5, 5, MotionEvent.ACTION_DOWN);
        touch(square, 5, 5, MotionEvent.ACTION_UP);
        String hex = ((EditText) root.findViewById(R.id.palette_color_edit_text)).getText().toString();
        root.findViewById(R.id.buttonAppleColorPickAdv).performClick();
        idle(0);
        assertEquals(Color.parseColor("#" + hex), editor.getMainColor());
        // The hex string is the failure message, so a failed run shows which colour was picked.
        assertTrue(hex, editor.getMainColor() != 0xFF4CAF50);

        root = openPicker().getView();
        // The tool buttons map to modes pen 0, brush 1 and bucket 2; smart, in the next test, is
        // 3.
        root.findViewById(R.id.penAdvanced).performClick();
        assertEquals(0, editor.getCurrentMode());
        root.findViewById(R.id.bucketAdvanced).performClick();
        assertEquals(2, editor.getCurrentMode());
        root.findViewById(R.id.brushAdvanced).performClick();
        assertEquals(1, editor.getCurrentMode());
    }

    /** With rotation on, the picker follows the sensor only while it is open. */
    @Test
    public void pickerWithRotationOn_leavesTheSensorWhenClosed() {
        // The flag must be set before the picker opens, because the picker registers its listener
        // while opening.
        MyApp.getSharedPreferences().edit().putBoolean("enable_rotate", true).apply();
        SensorManager sensors = (SensorManager) editor.getSystemService(Context.SENSOR_SERVICE);
        // Gives the shadow sensor manager an accelerometer, so the picker has a sensor to register
        // on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A baseline count, because the editor may already hold listeners of its own.
        int before = shadowOf(sensors).getListeners().size();
        View root = openPicker().getView();
        // Opening adds exactly one listener, and applying, which closes the picker, must take
        // exactly that one away.
        assertEquals(before + 1, shadowOf(sensors).getListeners().size());
        root.findViewById(R.id.buttonAppleColorPickAdv).performClick();
        idle(0);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("colorpick"));
        assertEquals(before, shadowOf(sensors).getListeners().size());
    }

    // ---- smart brush settings ----

    @Test
    public void smartSettings_stepSaturationBandsAndPaletteMode() {
        // Turns the hint back on after openEditor disabled it, as on a first use.
        MyApp.getSharedPreferences().edit().putBoolean("show_hint_select_palette", true).apply(); // first use
        AdvancedColorPicker picker = openPicker();
        // Read before switching to smart mode, because the expected bands are derived from this
        // colour.
        int colour = picker.getColor();
        picker.getView().findViewById(R.id.smartAdvanced).performClick();
        idle(0);
        assertEquals(3, editor.getCurrentMode());
        // The smart settings form is a child fragment of the picker.
        View smart = picker.getChildFragmentManager().findFragmentByTag("smart_settings").getView();
        // the palette hint shows beside the form; a tap hides it for good
        idle(600);
        // find() returns the first view of that type in the tree, or null when there is none, as
        // the next check relies on.
        ViewTooltip.TooltipView hint = find(smart, ViewTooltip.TooltipView.class);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(editor.getString(R.string.hint_select_palettes), find(hint, TextView.class).getText().toString());
        hint.performClick();
        assertNull(find(smart, ViewTooltip.TooltipView.class));
        assertFalse(MyApp.getSharedPreferences().getBoolean("show_hint_select_palette", true));

        ((SeekBar) smart.findViewById(R.id.step_settings)).setProgress(5);
        ((SeekBar) smart.findViewById(R.id.saturation_settings)).setProgress(40);
        assertEquals(5, MyApp.getSharedPreferences().getInt("step_smart", 0));
        assertEquals(40, MyApp.getSharedPreferences().getInt("saturation_smart", 0));
        // With step 5 the first five previews show the colour's first five bands and the sixth is
        // empty; previews() reports 0 for a view with no ColorDrawable, which equals
        // Color.TRANSPARENT.
        List<Integer> bands = SmartColorUtils.getColorBands(colour);
        assertEquals(bands.subList(0, 5), previews(smart).subList(0, 5));
        assertEquals(Color.TRANSPARENT, (int) previews(smart).get(5));

        // palette mode starts on the default palette: its first colours are posted to the editor
        ((SwitchCompat) smart.findViewById(R.id.toggle_palette_in_smart)).setChecked(true);
        idle(0);
        assertTrue(MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false));
        assertEquals(editor.getString(R.string.create_default_palette),
                ((TextView) smart.findViewById(R.id.name_of_palette_used_now)).getText().toString());
        assertTrue(lastScript().contains("rgba(0,0,0,1)"));

        // Three smart taps move the smart index to 3, past the two colours of "Two", so the check
        // after switching shows the index restarting at 0.
        for (int i = 0; i < 3; i++) {
            page().getBlockClass("p8_9"); // three taps: the smart index is past the next palette's size
        }
        // another palette chosen through the palette button; the smart strokes cycle its colours
        long two = palette("Two", "#112233", "#445566");
        // Opens the "palette_items" list from the smart form.
        smart.findViewById(R.id.buttonAppleSmartReset).performClick();
        idle(0);
        RecyclerView list = picker.getChildFragmentManager().findFragmentByTag("palette_items")
                .getView().findViewById(R.id.palette_recycle);
        // Tapping the row through the window's root lets the list's touch listeners see it.
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        // The id is stored as an int preference, hence the cast of the long id.
        assertEquals((int) two, MyApp.getSharedPreferences().getInt("id_palette_mode", 0));
        assertEquals("Two", ((TextView) smart.findViewById(R.id.name_of_palette_used_now)).getText().toString());
        assertNull(picker.getChildFragmentManager().findFragmentByTag("palette_items"));
        assertNull(picker.getChildFragmentManager().findFragmentByTag("palette_edit_colors"));
        page().getBlockClass("p8_9");
        // 0x11, 0x22 and 0x33 are 17, 34 and 51.
        assertTrue(lastScript().contains("rgba(17,34,51,1)")); // a new palette starts at its first colour
        List<String> strokes = new ArrayList<>();
        // A touch on another block, then two taps, give the colours #112233, #445566 and #112233
        // again (68, 85, 102 is #445566), so the index wraps after the last colour.
        page().onTouchItem("p8_8");
        strokes.add(lastScript());
        for (int i = 0; i < 2; i++) {
            page().getBlockClass("p8_9");
            strokes.add(lastScript());
        }
        assertTrue(strokes.get(0).contains("rgba(17,34,51,1)"));
        assertTrue(strokes.get(1).contains("rgba(68,85,102,1)"));
        assertTrue(strokes.get(2).contains("rgba(17,34,51,1)"));

        // the palette in use deleted: turned on again, palette mode starts on the default palette
        smart.findViewById(R.id.buttonAppleSmartReset).performClick();
        idle(0);
        list = picker.getChildFragmentManager().findFragmentByTag("palette_items").getView()
                .findViewById(R.id.palette_recycle);
        // Removes "Two", the palette still selected for palette mode, through the row's listener
        // and confirms.
        row(list, 1).mListener.onClickRemove(1);
        yes();
        SwitchCompat toggle = smart.findViewById(R.id.toggle_palette_in_smart);
        // Toggling off and on again must fall back to the default palette, whose first stroke is
        // rgba(0,0,0,1) again.
        toggle.setChecked(false);
        toggle.setChecked(true);
        idle(0);
        page().getBlockClass("p8_9");
        assertTrue(lastScript().contains("rgba(0,0,0,1)"));
    }

    // ---- palettes ----

    @Test
    public void palettes_defaultCreateRenameCopyDeleteAndColours() {
        AdvancedColorPicker picker = openPicker();
        List<String> defaults = new ArrayList<>();
        // The expected list is built by the same method that fills the default palette; only the
        // colour strings are compared.
        for (PaletteColors c : MainActivity.createDefaultPalette(1L)) {
            defaults.add(c.getColor());
        }
        // Opening the picker has ensured that the default palette exists with id 1.
        assertEquals(editor.getString(R.string.create_default_palette), palettes.load(1L).getName());
        assertEquals(defaults, colourRows(1L));

        // The palette button opens the "palette_items" list as a child of the picker.
        picker.getView().findViewById(R.id.paletechoosecolor).performClick();
        idle(0);
        FragmentManager fm = picker.getChildFragmentManager();
        View items = fm.findFragmentByTag("palette_items").getView();
        items.findViewById(R.id.palette_button_create_new).performClick();
        // An empty name is refused with an error toast, and the count stays at the single default
        // palette.
        answer("");
        assertEquals(editor.getString(R.string.alert_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, palettes.count());
        items.findViewById(R.id.palette_button_create_new).performClick();
        answer("Mine");
        RecyclerView list = items.findViewById(R.id.palette_recycle);
        // "Mine" is row 1; renaming it through the listener stores "Ours", and the idle lets the
        // adapter rebind before the row is read.
        row(list, 1).mListener.onClickRename(1);
        answer("Ours");
        idle(0);
        assertEquals("Ours", row(list, 1).mName.getText().toString());
        long ours = palettes.queryBuilder().where(PaletteDbDao.Properties.Name.eq("Ours")).unique().getId();

        // The default palette at row 0 cannot be deleted; only a toast results.
        row(list, 0).mListener.onClickRemove(0);
        assertEquals(editor.getString(R.string.error_delete_default_palette), ShadowToast.getTextOfLatestToast());
        // The copy is named "<default name> - <copy text>", holds the same colours and becomes row
        // 2.
        row(list, 0).mListener.onClickCreateCopy(0);
        yes();
        PaletteDb copy = palettes.queryBuilder().where(PaletteDbDao.Properties.Name
                .eq(editor.getString(R.string.create_default_palette) + " - " + editor.getString(R.string.create_copy_text))).unique();
        assertEquals(defaults, colourRows(copy.getId()));
        // Deleting the copy removes both its palette row and its colour rows, leaving two entries
        // in the list.
        row(list, 2).mListener.onClickRemove(2);
        yes();
        assertNull(palettes.load(copy.getId()));
        assertEquals(0, colourRows(copy.getId()).size());
        assertEquals(2, list.getAdapter().getItemCount());

        // colours of "Ours": add two, edit the first, reorder, delete one
        PaletteFragmentView pf = openPalette(fm, list, 1);
        // Slot 0 of an empty palette is its add slot; after one colour is added, the add slot
        // moves to position 1.
        pf.colour(0).mAdd.performClick();
        pickInDialog(pf.fragment, "112233");
        pf.colour(1).mAdd.performClick();
        pickInDialog(pf.fragment, "445566");
        // Selecting a colour and pressing edit replaces it in place, so its row keeps its
        // position.
        pf.colour(0).mCardView.performClick();
        pf.root.findViewById(R.id.palette_item_color_edit).performClick();
        pickInDialog(pf.fragment, "778899");
        assertEquals(Arrays.asList("#778899", "#445566"), colourRows(ours));
        // After the drag, rows read in id order show the new order, and no colour row is left
        // without a palette id.
        pf.drag(0, 1);
        assertEquals(Arrays.asList("#445566", "#778899"), colourRows(ours));
        assertEquals(0, colours.queryBuilder().where(PaletteColorsDao.Properties.PaletteId.isNull()).count());
        pf.colour(0).mCardView.performClick();
        pf.root.findViewById(R.id.palette_item_color_delete).performClick();
        yes();
        assertEquals(Arrays.asList("#778899"), colourRows(ours));
        pf.root.findViewById(R.id.paletteClose).performClick();
        idle(0);

        // copy a colour of the locked default palette into "Ours"
        pf = openPalette(fm, list, 0);
        // Colour 3 of the default palette is copied: its hex goes to the clipboard and the list
        // shows a copy card.
        pf.colour(3).mCardView.performClick();
        pf.root.findViewById(R.id.palette_item_color_copy).performClick();
        idle(0);
        ClipboardManager clip = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#F84343", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, items.findViewById(R.id.palette_items_copy_card).getVisibility());
        // Opening "Ours" while the copy card shows, then closing it, appends the copied colour to
        // that palette.
        openPalette(fm, list, 1).root.findViewById(R.id.paletteClose).performClick();
        idle(0);
        assertEquals(Arrays.asList("#778899", "#F84343"), colourRows(ours));

        // apply a colour of the default palette to the picker, then to the editor
        pf = openPalette(fm, list, 0);
        // Applying colour 7 closes the palette list and loads the colour into the picker, with the
        // hex field shown without a '#'.
        pf.colour(7).mCardView.performClick();
        pf.root.findViewById(R.id.buttonApplePalette).performClick();
        idle(0);
        assertNull(fm.findFragmentByTag("palette_items"));
        assertEquals(0xFF2196F3, picker.getColor());
        assertEquals("2196F3", ((EditText) picker.getView().findViewById(R.id.palette_color_edit_text)).getText().toString());
        // The picker's apply then sets the editor's colour and, as in the first picker test, adds
        // it to the panel.
        picker.getView().findViewById(R.id.buttonAppleColorPickAdv).performClick();
        idle(0);
        assertEquals(0xFF2196F3, editor.getMainColor());

        // send "Ours" to the editor's panel
        picker = openPicker();
        picker.getView().findViewById(R.id.paletechoosecolor).performClick();
        idle(0);
        list = picker.getChildFragmentManager().findFragmentByTag("palette_items").getView().findViewById(R.id.palette_recycle);
        // Sends all colours of "Ours" to the panel after its existing swatch and closes the
        // picker; 1000 ms of looper time let delayed steps finish.
        row(list, 1).mListener.onClickColorsToMain(1);
        idle(1000);
        assertEquals(Arrays.asList(0xFF2196F3, 0xFF778899, 0xFFF84343), panel());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("colorpick"));
    }

    // ---- faults ----

    /** The panel saved as a palette before the picker ever ran must not take the default palette's id 1. */
    @Test
    public void paletteSavedFromPanelFirst_defaultPaletteStillComesFirst() {
        // The panel is saved as a palette before any picker has opened.
        page().getColor("#00ff00");
        swatch(0).mColor.performLongClick();
        editor.findViewById(R.id.delete_all_colors).performClick();
        answer("Mine");
        AdvancedColorPicker picker = openPicker();
        // Opening the picker afterwards still gives id 1 to the default palette with its 12
        // colours, and "Mine" keeps its own id.
        assertEquals(editor.getString(R.string.create_default_palette), palettes.load(1L).getName());
        assertEquals(12, colourRows(1L).size());
        long mine = palettes.queryBuilder().where(PaletteDbDao.Properties.Name.eq("Mine")).unique().getId();
        assertEquals(Arrays.asList("#00FF00"), colourRows(mine));
        picker.getView().findViewById(R.id.paletechoosecolor).performClick();
        idle(0);
        RecyclerView list = picker.getChildFragmentManager().findFragmentByTag("palette_items").getView()
                .findViewById(R.id.palette_recycle);
        // "Mine" is row 1 and can be deleted like any palette that is not the default.
        row(list, 1).mListener.onClickRemove(1);
        yes();
        assertNull(palettes.load(mine));
    }

    /** The palette editor's empty "add" slot must not count as a colour once the editor is closed. */
    @Test
    public void emptyPaletteOpenedOnce_isStillRefusedForThePanel() {
        AdvancedColorPicker picker = openPicker();
        // A palette with no colour rows.
        palette("Empty");
        picker.getView().findViewById(R.id.paletechoosecolor).performClick();
        idle(0);
        FragmentManager fm = picker.getChildFragmentManager();
        RecyclerView list = fm.findFragmentByTag("palette_items").getView().findViewById(R.id.palette_recycle);
        // Opening the palette editor shows its add slot; closing it must not leave that slot
        // behind as a colour.
        openPalette(fm, list, 1).root.findViewById(R.id.paletteClose).performClick();
        idle(0);
        row(list, 1).mListener.onClickColorsToMain(1);
        idle(1000);
        // The empty palette is refused with an "Error" toast, the picker stays open and the panel
        // container stays hidden.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("colorpick"));
        assertEquals(View.GONE, editor.findViewById(R.id.material_colors_conteiner).getVisibility());
    }

    // ---- helpers ----

    private void idle(long millis) {
        // idleFor advances the paused looper's clock by millis and runs the tasks that fall due;
        // idle() then runs whatever those tasks posted, so idle(0) only flushes pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ResourceInterface page() {
        // The shadow WebView returns the object the editor registered as "Android".
        return (ResourceInterface) shadowOf((WebView) editor.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    private String lastScript() {
        // The last string passed to loadUrl, which is how the editor sends colours and strokes to
        // the page.
        return shadowOf((WebView) editor.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private AdvancedColorPicker openPicker() {
        // A down/up pair is dispatched instead of performClick, so touch handling on the button
        // runs as on a device.
        View draw = editor.findViewById(R.id.editButton);
        touch(draw, 1, 1, MotionEvent.ACTION_DOWN);
        touch(draw, 1, 1, MotionEvent.ACTION_UP);
        idle(0);
        AdvancedColorPicker picker = (AdvancedColorPicker) editor.getSupportFragmentManager().findFragmentByTag("colorpick");
        // Fails here, rather than later, if the picker did not open.
        assertNotNull(picker);
        return picker;
    }

    private void touch(View v, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and metaState is 0; recycling after dispatch
        // returns the event to the pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap given to the view's own window, so list touch listeners see it too. */
    private void tap(View v) {
        // Takes the view's centre in window coordinates, e.g. a 50×40 view at (100,200) is tapped
        // at (125,220), and sends it through the root so every parent sees the touch; 400 ms let
        // delayed tap handling run.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        touch(root, x, y, MotionEvent.ACTION_DOWN);
        touch(root, x, y, MotionEvent.ACTION_UP);
        idle(400);
    }

    private RecyclerView panelList() {
        // Idling after the lookup lets pending adapter updates lay out before view holders are
        // read.
        RecyclerView list = editor.findViewById(R.id.colorItems);
        idle(0);
        return list;
    }

    /** The colours the panel's swatches show. */
    private List<Integer> panel() {
        RecyclerView list = panelList();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // the colour a swatch paints with (its drawable's own fill paint)
            Paint fill = ReflectionHelpers.getField(swatch(i).mColor.getBackground(), "mFillPaint");
            shown.add(fill.getColor());
        }
        return shown;
    }

    private ColorViewHolder swatch(int position) {
        // Returns null for a position that is not laid out.
        return (ColorViewHolder) panelList().findViewHolderForAdapterPosition(position);
    }

    private static List<Integer> previews(View smart) {
        List<Integer> shown = new ArrayList<>();
        // Looks up the 16 preview views by resource name smart_preview_0 to smart_preview_15.
        for (int i = 0; i < 16; i++) {
            View v = smart.findViewById(smart.getResources().getIdentifier("smart_preview_" + i, "id",
                    smart.getContext().getPackageName()));
            shown.add(v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0);
        }
        return shown;
    }

    private AlertDialog dialog() {
        // The dialog shown most recently anywhere in the app; the cast fails if it is not an
        // appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void answer(String text) {
        // Idling first makes the dialog show before it is looked up; its first EditText receives
        // the text.
        idle(0);
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        yes();
    }

    /**
     * The DAO fills in the palette's id on insert, so the colour rows can refer to it; a null
     * colour id lets the database assign one.
     */
    private long palette(String name, String... hexes) {
        PaletteDb p = new PaletteDb();
        p.setName(name);
        palettes.insert(p);
        for (String hex : hexes) {
            colours.insert(new PaletteColors(null, p.getId(), hex));
        }
        return p.getId();
    }

    /**
     * Ordered by id, so the rows come back in insertion order unless code rewrites them.
     */
    private List<String> colourRows(long paletteId) {
        List<String> rows = new ArrayList<>();
        for (PaletteColors c : colours.queryBuilder().where(PaletteColorsDao.Properties.PaletteId.eq(paletteId))
                .orderAsc(PaletteColorsDao.Properties.Id).list()) {
            rows.add(c.getColor());
        }
        return rows;
    }

    private PaletteItemsViewHolder row(RecyclerView list, int position) {
        // Lets the list lay out before the holder is looked up, since an unlaid position gives
        // null.
        idle(0);
        return (PaletteItemsViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** A palette's card tapped in PaletteItems opens PaletteFragment. */
    private PaletteFragmentView openPalette(FragmentManager fm, RecyclerView list, int position) {
        // Tapping a card adds "palette_edit_colors" to the given manager.
        row(list, position).mCard.performClick();
        idle(0);
        return new PaletteFragmentView(fm.findFragmentByTag("palette_edit_colors"));
    }

    /** Types a hex value in the PaletteColorPicker that PaletteFragment opened, and confirms. */
    private void pickInDialog(Fragment paletteFragment, String hex) {
        idle(0);
        // PaletteColorPicker is a DialogFragment kept as a child of the palette fragment; its
        // dialog uses the same hex field id as the picker.
        AlertDialog d = (AlertDialog) ((androidx.fragment.app.DialogFragment) paletteFragment.getChildFragmentManager()
                .findFragmentByTag("palette_create_colors")).getDialog();
        ((EditText) d.findViewById(R.id.palette_color_edit_text)).setText(hex);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Holds one open palette editor: its fragment, its root view and its colour list.
     */
    private final class PaletteFragmentView {
        final Fragment fragment;
        final View root;
        final RecyclerView list;

        PaletteFragmentView(Fragment fragment) {
            this.fragment = fragment;
            this.root = fragment.getView();
            this.list = root.findViewById(R.id.palette_colors_recycle);
        }

        PaletteColorsViewHolder colour(int position) {
            idle(0);
            return (PaletteColorsViewHolder) list.findViewHolderForAdapterPosition(position);
        }

        /** Long press on one colour, then a move onto another and release (ItemTouchHelper). */
        void drag(int from, int to) {
            View a = colour(from).itemView;
            View b = colour(to).itemView;
            // Coordinates are relative to the list, since getLeft and getTop are relative to the
            // parent; the move is horizontal only, so the two colours must sit in one row.
            float x = a.getLeft() + a.getWidth() / 2f;
            float y = a.getTop() + a.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // 1000 ms of looper time exceed the long-press delay, so ItemTouchHelper starts the
            // drag before any move.
            idle(1000);
            // past the target's far edge, as ItemTouchHelper wants before it swaps
            float tx = b.getLeft() + b.getWidth() * 1.2f;
            for (int i = 1; i <= 4; i++) {
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 4, y, 0));
                idle(50);
            }
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, tx, y, 0));
            // Lets the drop animation and any database write that follows the drop finish before
            // rows are read.
            idle(1000);
        }
    }
}
