/*
 * Runs the save form, the My skins list, the skin card, export and import, and the settings screen
 * under Robolectric, acting as a user would. Data is seeded with addSkins and checked with rows(),
 * which reads the table through raw SQL and ignores session-cached entities. Screens are driven
 * with touch for taps and long presses, cardAction for the skin card, answer for AlertDialogs, and
 * menu for option and selection menus. exported() reads back the .se128 file a share intent points
 * to. Shared process state is reset around each test: FileProvider's root cache before, and sticky
 * EventBus events after.
 */
package com.norlavik.hdskinseditorforminecraftpe.myskins;

import static com.norlavik.hdskinseditorforminecraftpe.LooperWait.waitFor;
import static com.norlavik.hdskinseditorforminecraftpe.ViewTree.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SavedSkinsActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ChooseBackground;
import com.norlavik.hdskinseditorforminecraftpe.fragments.FullMoreSkinFragment;
import com.norlavik.hdskinseditorforminecraftpe.fragments.LoadsFragment;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;
import com.norlavik.hdskinseditorforminecraftpe.utils.SaveFileInToDisk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Saving, My skins, the skin card and the settings, run the way a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySkinsTest {

    /**
     * Each controller made by start(), torn down in closeScreens; skinCardRename... also recreates
     * the first one through this list.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** FileProvider keeps its roots per process, but every test gets new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a private static map, so it can only be cleared through
        // reflection; otherwise roots resolved in an earlier test would point at folders that test
        // used.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Sticky events stay on the default bus after the activities are gone and would otherwise
        // reach subscribers in the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Drains posted startup work before the caller looks at views.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** A 64x64 skin whose head is one colour. */
    private static String skin(int colour) {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Columns 0..55 and rows 0..15 take the given colour, rows 16..31 a fixed second colour,
        // and the rest stays transparent.
        for (int x = 0; x < 56; x++) {
            for (int y = 0; y < 32; y++) {
                skin.setPixel(x, y, y < 16 ? colour : 0xFF2060C0);
            }
        }
        return Base64Util.encodeBase64(skin);
    }

    private static modelSkins2Dao dao() {
        return MyApp.getDaoSession().getModelSkins2Dao();
    }

    private static void addSkins(String... names) {
        for (String name : names) {
            modelSkins2 row = new modelSkins2();
            // Every seeded row gets the same skin, a false type flag and the literal text "null"
            // as hashIcon, which the list shows with the same type label for all.
            row.setName(name);
            row.setB64(skin(0xFFE0B090));
            row.setType(false);
            row.setHashIcon("null");
            row.setLastUpdate("12:00 - 01 Jan 2024");
            dao().insert(row);
        }
    }

    /** The table as stored, read without the session's cached entities. */
    private static List<modelSkins2> rows() {
        List<modelSkins2> rows = new ArrayList<>();
        // Reads every DAO column straight from the table ordered by id, so edits the screens make
        // in SQL are seen even if the session holds older entity objects; the id order is what
        // index checks such as rows().get(1) rely on.
        try (Cursor c = MyApp.getDaoSession().getDatabase().rawQuery("SELECT " + String.join(",", dao().getAllColumns())
                + " FROM " + modelSkins2Dao.TABLENAME + " ORDER BY " + modelSkins2Dao.Properties.Id.columnName, null)) {
            while (c.moveToNext()) {
                // readEntity with offset 0 builds a new entity from the cursor's current row
                // without registering it in the session.
                rows.add(dao().readEntity(c, 0));
            }
        }
        return rows;
    }

    /** The rows My skins shows, once its list has settled. */
    private static List<String> shown(RecyclerView list) {
        // Advances one second of looper time so delayed list updates and animations settle before
        // the rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Holders exist only for laid-out rows, so every row must be on screen; each entry
            // reads as "name/type label".
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.artistName)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.artistGenre)).getText());
        }
        return names;
    }

    private RecyclerView openMySkins(int rows) throws InterruptedException {
        // Opened with a null intent; the list fills after start, so the caller waits for the
        // expected row count.
        SavedSkinsActivity activity = start(SavedSkinsActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycle);
        waitFor("the list", () -> list.getChildCount() == rows);
        return list;
    }

    private static void touch(RecyclerView list, int position, long holdMs) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Child getX and getY are in the list's coordinates, so the row's centre can be dispatched
        // to the list itself.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper by the hold time between down and up: 50 ms acts as a tap, while
        // 1000 ms lets the long-press callback fire and start selection.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of My skins and presses one entry of the skin card it opens. */
    private static void cardAction(RecyclerView list, int position, int entry) {
        touch(list, position, 50);
        // The tapped row opens its skin card as the card_skins fragment on the list's activity.
        Fragment card = ((FragmentActivity) list.getContext()).getSupportFragmentManager().findFragmentByTag("card_skins");
        assertNotNull("tapping the row opens the card", card);
        card.requireView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the latest dialog's text field (if any) and presses its OK button. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null is for confirmation dialogs that have no text field; only OK is pressed then.
        if (text != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Menu menu(FragmentActivity activity, int menuRes) {
        // The PopupMenu only supplies an empty Menu to fill; the menu is never shown.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.recycle));
        if (menuRes == R.menu.menu) {
            // For R.menu.menu the activity's own onCreateOptionsMenu fills the menu, so the items
            // match what it builds itself; other menus are inflated directly.
            activity.onCreateOptionsMenu(popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        }
        return popup.getMenu();
    }

    private static modelSkins2[] exported(FragmentActivity activity, String name) throws Exception {
        // The export starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the file Uri
        // as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("/Save/" + name + ".se128"));
        // Reads the same file from the app's Downloads/Save folder and parses it as a JSON array
        // of rows.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Save/" + name + ".se128");
        try (Reader in = new FileReader(file)) {
            return new Gson().fromJson(in, modelSkins2[].class);
        }
    }

    private static void assertFailedExport(FragmentActivity activity) {
        // A failed export shows the alert_error toast and starts nothing.
        assertEquals(activity.getString(R.string.alert_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveNewUpdateNothingToUpdateAndEmptyName() throws Exception {
        // commit() so the flag is on disk before the editor reads it.
        MyApp.getSharedPreferences().edit().putBoolean("first_helper", false).commit();
        String first = skin(0xFFE0B090);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("base64_skin", first).putExtra("type_of_skins", false);
        SkinEditor editor = start(SkinEditor.class, intent);

        View saveForm = openSave(editor);
        EditText name = saveForm.findViewById(R.id.advanced_name_edit);
        // The save form opens with an empty name; saving then animates the field and writes no
        // row.
        assertEquals("", name.getText().toString());
        saveForm.findViewById(R.id.advanced_button_save).performClick();
        assertNotNull("empty name shakes the field", name.getAnimation());
        assertEquals(0, rows().size());

        saveForm.findViewById(R.id.advanced_open_guide).performClick();
        ShadowLooper.idleMainLooper();
        // The guide dialog is a child fragment of the save form, so it is found through that
        // fragment's child manager.
        DialogFragment guide = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("save_advanced")
                .getChildFragmentManager().findFragmentByTag("guide_skins");
        guide.requireView().findViewById(R.id.saveGuide).performClick();
        guide.requireView().findViewById(R.id.buttonAppleGuide).performClick();
        // Pressing saveGuide and then the guide's button stores save_guide as true.
        assertTrue(MyApp.getSharedPreferences().getBoolean("save_guide", false));

        name.setText("Knight");
        saveForm.findViewById(R.id.advanced_button_save).performClick();
        assertEquals(editor.getString(R.string.saved_successful), ShadowToast.getTextOfLatestToast());
        List<modelSkins2> saved = rows();
        assertEquals(1, saved.size());
        assertEquals("Knight", saved.get(0).getName());
        assertEquals(first, saved.get(0).getB64());

        // The same name and the same skin again give nothing_to_update instead of a second row.
        saveForm.findViewById(R.id.advanced_button_save).performClick();
        assertEquals(editor.getString(R.string.nothing_to_update), ShadowToast.getTextOfLatestToast());
        saveForm.findViewById(R.id.advanced_close).performClick();
        ShadowLooper.idleMainLooper();

        // the page hands back the painted skin, then save again updates the same row
        String second = skin(0xFF30A030);
        // The interface is registered during setup, so the page can hand back a skin without
        // onPageFinished.
        ResourceInterface page = (ResourceInterface) shadowOf((WebView) editor.findViewById(R.id.webView))
                .getJavascriptInterface("Android");
        page.getBitmapFromSkin("data:image/png;base64," + second);
        saveForm = openSave(editor);
        // The reopened form is prefilled with the saved name, and saving replaces the skin in that
        // single row.
        assertEquals("Knight", ((EditText) saveForm.findViewById(R.id.advanced_name_edit)).getText().toString());
        saveForm.findViewById(R.id.advanced_button_save).performClick();
        assertEquals(editor.getString(R.string.saved_successful), ShadowToast.getTextOfLatestToast());
        saved = rows();
        assertEquals(1, saved.size());
        assertEquals(second, saved.get(0).getB64());
    }

    private static View openSave(SkinEditor editor) throws InterruptedException {
        // Opened by touch events rather than performClick so any touch listener on the save button
        // sees the gesture.
        View button = editor.findViewById(R.id.saveButton);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        Fragment save = editor.getSupportFragmentManager().findFragmentByTag("save_advanced");
        assertNotNull("the save button opens the save form", save);
        View form = save.requireView();
        // The form is returned only after its loader hides, which means the preview has been
        // built.
        waitFor("the preview", () -> form.findViewById(R.id.advanced_loader_new).getVisibility() == View.GONE);
        return form;
    }

    @Test
    public void mySkinsListMultiSelectDeleteAndExportSelected() throws Exception {
        addSkins("Alpha", "Beta", "Gamma");
        RecyclerView list = openMySkins(3);
        SavedSkinsActivity activity = (SavedSkinsActivity) list.getContext();
        assertEquals(Arrays.asList("Alpha/Steve", "Beta/Steve", "Gamma/Steve"), shown(list));

        // A long press on row 0 starts selection mode, and the tap on row 2 adds Gamma.
        touch(list, 0, 1000);
        touch(list, 2, 50);
        // Called with a null action mode and a menu item from the selection menu, as the action
        // bar would pass it.
        activity.onActionItemClicked(null, menu(activity, R.menu.menu_select).findItem(R.id.action_save));
        answer("May 1/2"); // no "May 1" folder: the file can't be written, so nothing is shared
        assertFailedExport(activity);
        activity.onActionItemClicked(null, menu(activity, R.menu.menu_select).findItem(R.id.action_save));
        answer("pick");
        // The file holds the two selected rows in list order.
        modelSkins2[] picked = exported(activity, "pick");
        assertEquals(2, picked.length);
        assertEquals("Alpha", picked[0].getName());
        assertEquals("Gamma", picked[1].getName());

        // A new long press on row 1 and a tap on row 2; Alpha stays afterwards, so the earlier
        // selection did not carry over.
        touch(list, 1, 1000);
        touch(list, 2, 50);
        activity.onActionItemClicked(null, menu(activity, R.menu.menu_select).findItem(R.id.action_delete));
        // Confirms the delete dialog, which has no text field.
        answer(null);
        assertEquals(1, rows().size());
        assertEquals("Alpha", rows().get(0).getName());
        assertEquals(Arrays.asList("Alpha/Steve"), shown(list));
    }

    @Test
    public void exportAllThenImportThroughLoadsAddsTheSkins() throws Exception {
        addSkins("Alpha", "Beta");
        RecyclerView list = openMySkins(2);
        SavedSkinsActivity activity = (SavedSkinsActivity) list.getContext();
        // Export all goes through the activity's own options menu; the first, failing name writes
        // nothing.
        menu(activity, R.menu.menu).performIdentifierAction(R.id.action_export, 0);
        answer("May 1/2");
        assertFailedExport(activity);
        menu(activity, R.menu.menu).performIdentifierAction(R.id.action_export, 0);
        answer("all");
        assertEquals(2, exported(activity, "all").length);
        menu(activity, R.menu.menu).performIdentifierAction(R.id.action_export, 0);
        // A second good export, so the import list holds two packs.
        answer("copy");
        exported(activity, "copy");

        menu(activity, R.menu.menu).performIdentifierAction(R.id.action_import, 0);
        ShadowLooper.idleMainLooper();
        LoadsFragment loads = (LoadsFragment) activity.getSupportFragmentManager().findFragmentByTag("loadsskins");
        RecyclerView files = loads.requireView().findViewById(R.id.loads_recycle);
        // Exactly two files, "all" and "copy", as the failed export left no file.
        waitFor("the files", () -> files.getChildCount() == 2);
        // the second pack chosen, the first one deleted: the choice stays on the pack it named
        String chosen = ((TextView) files.getChildAt(1).findViewById(R.id.radioLoads)).getText().toString();
        files.getChildAt(1).findViewById(R.id.radioLoads).performClick();
        ShadowLooper.idleMainLooper();
        files.getChildAt(0).findViewById(R.id.loadsDelete).performClick();
        answer(null);
        // Only the chosen pack is left in the Save folder after deleting the other one.
        assertEquals(Arrays.asList(chosen + ".se128"), Arrays.asList(new File(activity.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS), "Save").list()));
        // Importing adds that pack's two rows again, so the list ends with copies after the
        // originals.
        loads.requireView().findViewById(R.id.loads_button_import).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(4, rows().size());
        assertEquals(Arrays.asList("Alpha/Steve", "Beta/Steve", "Alpha/Steve", "Beta/Steve"), shown(list));
    }

    @Test
    public void skinCardRenameConvertFullViewEditAndDelete() throws Exception {
        addSkins("Alpha", "Beta", "Gamma");
        RecyclerView list = openMySkins(3);
        SavedSkinsActivity activity = (SavedSkinsActivity) list.getContext();

        cardAction(list, 1, R.id.textCard_rename);
        answer("Bravo");
        // rows() reads the table, so the rename is checked as stored, and the list label is
        // checked as well.
        assertEquals("Bravo", rows().get(1).getName());
        assertEquals("Bravo/Steve", shown(list).get(1));

        // Convert asks for confirmation; afterwards the type flag is true and the list's second
        // label changes.
        cardAction(list, 1, R.id.textCard_convert);
        answer(null);
        assertTrue("converted to Alex", rows().get(1).getType());
        assertEquals("Bravo/Alex", shown(list).get(1));

        cardAction(list, 1, R.id.textCard_full);
        // The full view opens as the skin12 fragment, with its edit button not shown.
        Fragment full = activity.getSupportFragmentManager().findFragmentByTag("skin12");
        assertTrue(full instanceof FullMoreSkinFragment);
        assertFalse("no edit button in the full view", full.requireView().findViewById(R.id.buttonEdit).isShown());
        ((DialogFragment) full).dismiss();

        cardAction(list, 1, R.id.textCard_edit);
        // Edit starts SkinEditor with the row's name, id and type flag and a PNG 128 wide.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals("Bravo", edit.getStringExtra("name_of_skin"));
        assertEquals((long) rows().get(1).getId(), edit.getLongExtra("id_of_current_edit_skin", -1));
        assertTrue(edit.getBooleanExtra("type_of_skins", false));
        byte[] png = android.util.Base64.decode(edit.getStringExtra("base64_skin"), android.util.Base64.DEFAULT);
        assertEquals(128, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        // re-created, My skins holds restored copies of the rows; the card's delete still removes its row
        started.get(0).recreate();
        list = ((SavedSkinsActivity) started.get(0).get()).findViewById(R.id.recycle);
        cardAction(list, 1, R.id.textCard_delete);
        answer(null);
        // The card deletes Bravo from the table even though the recreated list holds copies of the
        // rows.
        assertEquals(2, rows().size());
        assertEquals(Arrays.asList("Alpha/Steve", "Gamma/Steve"), shown(list));
    }

    @Test
    public void settingsReachTheEditor() throws Exception {
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).putBoolean("first_helper", false).commit();
        MainActivity main = start(MainActivity.class, null);
        // The settings button opens the choose_background fragment on MainActivity.
        main.findViewById(R.id.main_button_settings).performClick();
        ShadowLooper.idleMainLooper();
        ChooseBackground settings = (ChooseBackground) main.getSupportFragmentManager().findFragmentByTag("choose_background");
        View root = settings.requireView();

        // Switches the rotate, duplicate-panel and border options on, then sets the border colour
        // through the picker.
        root.findViewById(R.id.switch_rotate).performClick();
        root.findViewById(R.id.switch_dc).performClick();
        root.findViewById(R.id.switch1).performClick();
        root.findViewById(R.id.chooseColorBorder).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.palette_color_edit_text)).setText("336699");
        // Presses the picker's OK; it has no field for answer() to type into, since the hex was
        // already entered.
        answer(null);
        assertTrue(MyApp.getSharedPreferences().getBoolean("rotate_mode_new", false));
        assertTrue(MyApp.getSharedPreferences().getBoolean("duplicate_mode_panel", false));
        assertTrue(MyApp.getSharedPreferences().getBoolean("border_enabled", false));
        // The hex typed without "#" is stored with a leading "#".
        assertEquals("#336699", MyApp.getSharedPreferences().getString("border_key", ""));

        // Page 0 of this first opening asks for cache/background.jpg before any is applied. A fetch with
        // the same key joins that load (or fails alone); once it has ended, the reopened page 0 starts
        // a load of its own instead of joining the old one in Picasso and failing with it.
        ImageView first = root.findViewWithTag("tb0");
        boolean[] firstEnded = {false};
        // Sized to page 0's image view so the fetch uses the same key as that page's own load.
        Picasso.get().load(new File(main.getCacheDir(), "background.jpg"))
                .resize(first.getWidth(), first.getHeight()).centerCrop().fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        firstEnded[0] = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        firstEnded[0] = true;
                    }
                });
        waitFor("the first page 0 load", () -> firstEnded[0]);
        // a picture picked on the last page, then built-in page 2 applied: page 2 is what is written
        ViewPager pager = root.findViewById(R.id.pager);
        // Page 6 is the last page, where a picked picture is offered.
        pager.setCurrentItem(6);
        ShadowLooper.idleMainLooper();
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds a picked picture back as request 1 with a file Uri, as the picker activity would.
        settings.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        pager.setCurrentItem(2);
        // Applying on page 2 afterwards writes that page's built-in image, not the picked one; the
        // size check against Images/back2.jpg shows this.
        root.findViewById(R.id.buttonAppleColorPick).performClick();
        ShadowLooper.idleMainLooper();
        File background = new File(main.getCacheDir(), "background.jpg");
        Bitmap written = BitmapFactory.decodeFile(background.getPath());
        Bitmap chosen = BitmapFactory.decodeStream(main.getAssets().open("Images/back2.jpg"));
        assertEquals(chosen.getWidth(), written.getWidth());
        assertEquals(chosen.getHeight(), written.getHeight());
        // Reopening settings must show the written background on page 0 once Picasso has loaded
        // it.
        main.findViewById(R.id.main_button_settings).performClick();
        ShadowLooper.idleMainLooper();
        ImageView current = ((ChooseBackground) main.getSupportFragmentManager().findFragmentByTag("choose_background"))
                .requireView().findViewWithTag("tb0");
        waitFor("the current background on page 0", () -> current.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) current.getDrawable()).getBitmap();
        assertEquals(written.getPixel(10, 10), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        Intent intent = new Intent(main, SkinEditor.class).putExtra("base64_skin", skin(0xFFE0B090));
        // An editor started with the switches above on asks for portrait orientation.
        SkinEditor editor = start(SkinEditor.class, intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
        WebView page = editor.findViewById(R.id.webView);
        // After the page finishes, the last script passes the cached background.jpg path from
        // SaveFileInToDisk.getPatch to window.setBG.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/steve.html");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("window.setBG('" + SaveFileInToDisk.getPatch(editor) + "')"));
        assertTrue(SaveFileInToDisk.getPatch(editor).endsWith("/background.jpg"));
    }
}
