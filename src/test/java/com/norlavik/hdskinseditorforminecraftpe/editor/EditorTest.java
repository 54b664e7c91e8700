/*
 * Drives SkinEditor under Robolectric with native graphics on a landscape display, with the test
 * acting as the editor's web page. It calls the ResourceInterface the activity registers as
 * "Android" and reads back every URL and script the activity loads, which RecordingWebView
 * collects. Every activity is opened through start(), which records its controller so closeScreens
 * can tear it down after the test. The preferences are seeded in quietFirstRun before any onCreate
 * runs. loadedPage must run before a test strokes cells or checks the load script, because it
 * fires onPageFinished and then reports loading done through stopLoad. restored() parses the
 * recorded undo scripts back into cell=colour pairs.
 */
package com.norlavik.hdskinseditorforminecraftpe.editor;

import static com.norlavik.hdskinseditorforminecraftpe.LooperWait.waitFor;
import static com.norlavik.hdskinseditorforminecraftpe.ViewTree.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SavedSkinsActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyAds;
import com.norlavik.hdskinseditorforminecraftpe.fragments.ChooseBlank;
import com.norlavik.hdskinseditorforminecraftpe.fragments.OptionsSettings;
import com.norlavik.hdskinseditorforminecraftpe.fragments.RateDialog;
import com.norlavik.hdskinseditorforminecraftpe.fragments.SaveAdvancedEdit;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.BodyPart;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ColorPickerDialog;
import com.norlavik.hdskinseditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor (a new skin from a template, painting with undo and save, preview options, download,
 * the rate dialog, ads, and the picker and save sheet fitting the screen) runs through SkinEditor as
 * a user runs it, on a landscape phone; the editor page is played by
 * calling the "Android" object it is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditorTest.RecordingWebView.class, qualifiers = "w731dp-h411dp-land")
public class EditorTest {

    /** Keeps every URL / script SkinEditor hands the page, not only the last one. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL in call order, including the javascript: scripts; tests clear it before an
         * action so that only that action's scripts are parsed.
         */
        final List<String> urls = new ArrayList<>();

        /**
         * Records first and then delegates, so getLastLoadedUrl from the base shadow still reports
         * the same final value the tests also read.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Each controller made by start(), including second editors opened in the same test, so that
     * closeScreens reaches every activity a test opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Runs before every test and before any activity is built, so onCreate already sees these
     * values.
     */
    @Before
    public void quietFirstRun() {
        // The editor runs as on a landscape phone turned the usual way (Surface.ROTATION_90).
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Clears the first_helper and age_dialog flags and sets count_launch to 5;
        // rateDialogOpensTheStorePage overrides the count with 1 before starting its editor.
        MyApp.getSharedPreferences().edit().putBoolean("first_helper", false)
                .putBoolean("age_dialog", false).putInt("count_launch", 5).apply();
    }

    /**
     * Pauses, stops and destroys in start order so the next test begins with none of these
     * activities alive.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Runs every task already queued on the main looper; called after each simulated action so
     * posted work such as fragment commits and dialog shows has happened before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 64x64 skin of one colour, as bare base64 PNG (the form the editor gets). */
    private static String skin(int color) {
        // Every pixel gets the same opaque colour at the 64x64 size that newSkinFromTemplate also
        // checks the renderer texture against.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return Base64Util.encodeBase64(b);
    }

    private <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Drains the looper so posted startup work has run before the test touches the views.
        idle();
        return c.get();
    }

    private SkinEditor editor(String base64) {
        // type_of_skins false matches the extra the new-skin flow sends, which
        // newSkinFromTemplateOpensTheEditorWithIt checks with a default of true.
        return start(SkinEditor.class, new Intent(RuntimeEnvironment.getApplication(), SkinEditor.class)
                .putExtra("base64_skin", base64).putExtra("type_of_skins", false));
    }

    private static RecordingWebView page(SkinEditor editor) {
        // Shadow.extract gives back RecordingWebView because the class @Config installs it as the
        // WebView shadow.
        return Shadow.extract(editor.findViewById(R.id.webView));
    }

    /** The page finishes loading and reports through the "Android" object it was given. */
    private static ResourceInterface loadedPage(SkinEditor editor) {
        WebView web = editor.findViewById(R.id.webView);
        RecordingWebView page = page(editor);
        // Passes the last loaded URL, the asset page, as the page that finished, the way a real
        // load would report it.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The object SkinEditor registered with addJavascriptInterface under the name the page
        // script calls.
        ResourceInterface android = (ResourceInterface) page.getJavascriptInterface("Android");
        // After stopLoad(128), editUndoAndSaveThroughThePage finds the progress_1 view GONE;
        // noAdLoadsAndTheScreensGoOn sends 9 before it.
        android.stopLoad(128);
        idle();
        return android;
    }

    /** One stroke of the page: the old colour of each cell, then one getBlockClass. */
    private static void stroke(ResourceInterface android, String oldColour, String... cells) {
        // Each getBlockClassPaint reports a cell with the colour it had before painting; with
        // "#ff0000" and head_3..head_5, the undo later sets those three back to #ff0000.
        for (String cell : cells) {
            android.getBlockClassPaint(cell, oldColour);
        }
        // getBlockClass on the last cell closes the stroke; cells must not be empty, or the index
        // becomes -1.
        android.getBlockClass(cells[cells.length - 1]);
        idle();
    }

    private static MinecraftSkinRenderer renderer(SkinEditor editor) {
        // Reads the renderer field straight off the preview surface so the tests can check its
        // texture, background colour and character flags.
        return ((SkinGLSurfaceView) editor.findViewById(R.id.previewEdit)).mRenderer;
    }

    private static void tap(View v) {
        // Sends a down and an up 50 ms apart at (1,1) through dispatchTouchEvent rather than
        // performClick, so any touch listener on the view sees the whole gesture.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        // Recycled only after both dispatches have returned, since obtain() hands out pooled
        // events.
        down.recycle();
        up.recycle();
        idle();
    }

    private static Fragment fragment(FragmentActivity activity, String tag) {
        // Fragment commits are posted, so without draining the looper a just-shown dialog fragment
        // would not yet be found by its tag.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The cells the undo scripts of {@code urls} set back, each with its colour. */
    private static List<String> restored(List<String> urls) {
        List<String> cells = new ArrayList<>();
        // Group 1 is the colour after "$.fbc = '" and group 2 the cell inside "$.br('...')" later
        // in the same script; a script holding "$.fbc = '#ff0000'; ... $.br('head_3')" gives
        // "head_3=#ff0000". Because of find(), each URL adds at most one pair.
        Pattern p = Pattern.compile("\\$\\.fbc = '([^']*)';.*\\$\\.br\\('([^']*)'\\)");
        for (String url : urls) {
            Matcher m = p.matcher(url);
            // URLs without this pattern, such as the getBitmapFromSkin request, are skipped.
            if (m.find()) {
                cells.add(m.group(2) + "=" + m.group(1));
            }
        }
        return cells;
    }

    // MainActivity -> ChooseBlank (Steve) -> SkinEditor opens with the Steve template.
    @Test
    public void newSkinFromTemplateOpensTheEditorWithIt() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The new-skin button opens an AlertDialog list; item 0 is the choice whose template the
        // test then compares with R.raw.steve_skin.
        main.findViewById(R.id.main_button_new_skin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ChooseBlank blank = (ChooseBlank) fragment(main, "choose_blank");
        blank.requireView().findViewById(R.id.button_blank_accept).performClick();
        // Accepting the choice must dismiss the choose_blank fragment before the editor starts.
        assertTrue(fragment(main, "choose_blank") == null);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail the check as well as a true one.
        assertFalse(next.getBooleanExtra("type_of_skins", true));
        // The expected value is the raw resource decoded and encoded again by the same Base64Util,
        // so the comparison is encoder against encoder and not against the file's own bytes.
        String template = Base64Util.encodeBase64(BitmapFactory.decodeStream(
                main.getResources().openRawResource(R.raw.steve_skin)));
        assertEquals(template, next.getStringExtra("base64_skin"));

        SkinEditor editor = start(SkinEditor.class, next);
        // Before onPageFinished the only URL is the asset page; the load script with the skin
        // comes after it.
        assertEquals("file:///android_asset/steve.html", page(editor).getLastLoadedUrl());
        loadedPage(editor);
        // contains() rather than the last URL, because other scripts follow the load call.
        assertTrue(page(editor).urls.contains(
                "javascript:(function() { window.load('data:image/png;base64," + template + "');})();"));
        // The preview texture is the decoded template, pixel for pixel, at 64 wide.
        Bitmap shown = renderer(editor).getTexture();
        assertEquals(64, shown.getWidth());
        assertTrue(shown.sameAs(Base64Util.decodeBase64WithoutSubString(template)));
    }

    // The page's calls reach SkinEditor; undo sends the cells back to the page; save keeps
    // the PNG the page handed back last.
    @Test
    public void editUndoAndSaveThroughThePage() throws Exception {
        SkinEditor editor = editor(skin(Color.WHITE));
        ResourceInterface android = loadedPage(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.progress_1).getVisibility());
        RecordingWebView page = page(editor);

        // Two strokes of 2 and 3 cells leave 5 undo entries, which the step counter in
        // R.id.textView shows.
        stroke(android, "#ffffff", "head_1", "head_2");
        stroke(android, "#ff0000", "head_3", "head_4", "head_5");
        TextView steps = editor.findViewById(R.id.textView);
        assertEquals("5", steps.getText().toString());
        String painted = skin(Color.BLUE);
        // The page hands back a data URL, but the stored saved_bitmap is the bare base64 without
        // the "data:image/png;base64," prefix, as the equality with painted shows.
        android.getBitmapFromSkin("data:image/png;base64," + painted);
        assertEquals(painted, MyApp.getSharedPreferences().getString("saved_bitmap", null));

        // Cleared so that restored() sees only the scripts this undo produces.
        page.urls.clear();
        tap(editor.findViewById(R.id.backButton));
        // Undo sends back the last stroke only, in stroke order: three cells, each with the colour
        // it had before that stroke.
        assertEquals(Arrays.asList("head_3=#ff0000", "head_4=#ff0000", "head_5=#ff0000"), restored(page.urls));
        assertEquals("javascript:(function() { Android.getBitmapFromSkin(imageSkins.src);})();", page.getLastLoadedUrl());
        // Every cell of the undone stroke leaves the undo list, not every other one.
        assertEquals("2", steps.getText().toString());
        String undone = skin(Color.GREEN);
        android.getBitmapFromSkin("data:image/png;base64," + undone);

        tap(editor.findViewById(R.id.saveButton));
        SaveAdvancedEdit save = (SaveAdvancedEdit) fragment(editor, "save_advanced");
        // The save sheet gets the last base64 the page returned (the green one), not the blue one
        // from before the undo.
        assertEquals(undone, save.requireArguments().getString("base64_skin"));
        ImageView preview = save.requireView().findViewById(R.id.advanced_preview_new);
        // The preview is drawn after the sheet opens, so the test polls for the drawable before
        // pressing Save.
        waitFor("save preview drawn", () -> preview.getDrawable() != null);
        ((EditText) save.requireView().findViewById(R.id.advanced_name_edit)).setText("Undo test");
        save.requireView().findViewById(R.id.advanced_button_save).performClick();
        // Looks up the saved row by name through the DAO to check that the stored base64 is the
        // undone skin.
        modelSkins2 row = MyApp.getDaoSession().getModelSkins2Dao().queryBuilder()
                .where(modelSkins2Dao.Properties.Name.eq("Undo test")).unique();
        assertNotNull(row);
        assertEquals(undone, row.getB64());

        page.urls.clear();
        tap(editor.findViewById(R.id.backButton));
        // The second undo restores the first stroke's two cells to white and empties the counter
        // from 2 to 0.
        assertEquals(Arrays.asList("head_1=#ffffff", "head_2=#ffffff"), restored(page.urls));
        assertEquals("0", steps.getText().toString());
    }

    // Two fills of a 128-skin head (1536 cells each) pass the 2000-entry cap; undo still gets every
    // cell of the last fill back.
    @Test
    public void undoAfterTwoLargeFillsRestoresAllOfTheLast() {
        SkinEditor editor = editor(skin(Color.WHITE));
        ResourceInterface android = loadedPage(editor);
        RecordingWebView page = page(editor);
        // Cell names head_0 to head_1535; two fills log 2 x 1536 = 3072 entries, above the 2000
        // cap the test comment names.
        String[] head = new String[1536];
        for (int i = 0; i < head.length; i++) {
            head[i] = "head_" + i;
        }
        stroke(android, "#ffffff", head);
        stroke(android, "#ff0000", head);
        page.urls.clear();
        tap(editor.findViewById(R.id.backButton));
        // One restore script per cell of the second fill: all 1536 must come back.
        assertEquals(1536, restored(page.urls).size());
    }

    // The preview options reach the renderer stand-in, now and on the next start.
    @Test
    public void previewOptionsReachTheRenderer() {
        MyApp.getSharedPreferences().edit().putString("show_color_current", "#123456").apply();
        SkinEditor editor = editor(skin(Color.WHITE));
        MinecraftSkinRenderer renderer = renderer(editor);
        assertEquals(Color.parseColor("#F9F9F9"), renderer.getBackgroundColor());

        editor.findViewById(R.id.optionSetting).performClick();
        View options = ((OptionsSettings) fragment(editor, "options_skins")).requireView();
        ((CheckBox) options.findViewById(R.id.hideBody)).performClick();
        ((CheckBox) options.findViewById(R.id.checkRun)).performClick();
        ((CheckBox) options.findViewById(R.id.backColor)).performClick();
        // With hideBody ticked, the head is hidden while its hat layer stays shown.
        assertFalse(renderer.mCharacter.isShown(BodyPart.HEAD));
        assertTrue(renderer.mCharacter.isShown(BodyPart.HAT));
        assertTrue(renderer.mCharacter.isRunning());
        // Ticking backColor applies the stored show_color_current value.
        assertEquals(Color.parseColor("#123456"), renderer.getBackgroundColor());

        options.findViewById(R.id.chooseColorBorder).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.palette_color_edit_text)).setText("00FF00");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.GREEN, renderer.getBackgroundColor());
        assertEquals("#00FF00", MyApp.getSharedPreferences().getString("show_color_current", null));

        // A second editor reads the same options back from storage: BODY hidden, JACKET shown,
        // running, and the green background.
        MinecraftSkinRenderer next = renderer(editor(skin(Color.WHITE)));
        assertFalse(next.mCharacter.isShown(BodyPart.BODY));
        assertTrue(next.mCharacter.isShown(BodyPart.JACKET));
        assertTrue(next.mCharacter.isRunning());
        assertEquals(Color.GREEN, next.getBackgroundColor());
    }

    // The download button writes the edited skin as a PNG file.
    @Test
    public void downloadWritesThePng() {
        // Grants storage writing up front so the download does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SkinEditor editor = editor(skin(Color.WHITE));
        ResourceInterface android = loadedPage(editor);
        // Blue is what the file must contain, which shows the download writes the page's last
        // bitmap and not the white start skin.
        android.getBitmapFromSkin("data:image/png;base64," + skin(Color.BLUE));

        tap(editor.findViewById(R.id.downloadButton));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // "My skin" becomes a file name starting with "My_skin_" and ending in ".png", which is
        // the filter below.
        find(ask.getWindow().getDecorView(), EditText.class).setText("My skin");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(editor.getString(R.string.download_skin), ShadowToast.getTextOfLatestToast());

        List<File> written = new ArrayList<>();
        // Looks in both the public Pictures/SkinsEditor folder and the app's own Pictures folder,
        // and needs exactly one match across them.
        for (File dir : new File[]{
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SkinsEditor"),
                editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}) {
            File[] files = dir == null ? null : dir.listFiles((d, n) -> n.startsWith("My_skin_") && n.endsWith(".png"));
            if (files != null) {
                written.addAll(Arrays.asList(files));
            }
        }
        assertEquals(1, written.size());
        Bitmap png = BitmapFactory.decodeFile(written.get(0).getPath());
        assertEquals(64, png.getWidth());
        assertEquals(Color.BLUE, png.getPixel(10, 10));
    }

    // Early launches offer the rate dialog from the preview button; it opens the store page.
    @Test
    public void rateDialogOpensTheStorePage() {
        // A launch count of 1 replaces the 5 set in quietFirstRun before this editor starts.
        MyApp.getSharedPreferences().edit().putInt("count_launch", 1).apply();
        SkinEditor editor = editor(skin(Color.WHITE));
        loadedPage(editor);
        // Four presses of the preview button, with the looper drained after each, lead to the
        // rateus fragment.
        for (int i = 0; i < 4; i++) {
            editor.findViewById(R.id.imageButtonB).performClick();
            idle();
        }
        RateDialog rate = (RateDialog) fragment(editor, "rateus");
        assertNotNull(rate);
        TextView ok = rate.requireView().findViewById(R.id.button_rate_ok);
        // The dialog swaps its two buttons at random; press the one that rates.
        if (ok.getText().toString().equals(editor.getString(R.string.edit_cancel))) {
            rate.requireView().findViewById(R.id.cancelText_rate).performClick();
        } else {
            ok.performClick();
        }
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent targets the store details page of this app's own package.
        assertEquals("market://details?id=" + editor.getPackageName(), store.getDataString());
    }

    // No ad ever loads, and the screens that ask for one go on.
    @Test
    public void noAdLoadsAndTheScreensGoOn() {
        SkinEditor editor = editor(skin(Color.WHITE));
        WebView web = editor.findViewById(R.id.webView);
        // Done by hand instead of loadedPage so that stopLoad(9) can be sent before stopLoad(128).
        page(editor).getWebViewClient().onPageFinished(web, page(editor).getLastLoadedUrl());
        ResourceInterface android = (ResourceInterface) page(editor).getJavascriptInterface("Android");
        android.stopLoad(9); // 70 of 1000: the app-open ad is asked for here
        idle();
        // The app-open ad holder reports nothing available after the request.
        assertFalse(MyApp.getOpenAds().isAdAvailable());
        android.stopLoad(128);
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.progress_1).getVisibility());
        for (int i = 0; i < 5; i++) { // the fifth preview opening asks for an interstitial
            editor.findViewById(R.id.imageButtonB).performClick();
            idle();
        }
        // The fifth preview press starts no activity.
        assertTrue(shadowOf(editor).getNextStartedActivity() == null); // no ad screen
        tap(editor.findViewById(R.id.saveButton));
        SaveAdvancedEdit save = (SaveAdvancedEdit) fragment(editor, "save_advanced");
        // The save sheet hides its native ad view, and the editor is not finishing.
        assertEquals(View.GONE, save.requireView().findViewById(R.id.template_view_native).getVisibility());
        assertFalse(editor.isFinishing());

        SavedSkinsActivity saved = start(SavedSkinsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SavedSkinsActivity.class));
        // SavedSkinsActivity hides its banner view.
        assertEquals(View.GONE, saved.findViewById(R.id.adViewEdit3d_saved).getVisibility());
        // Posting NotifyAds(1) on the default bus must leave the activity running.
        EventBus.getDefault().post(new NotifyAds(1));
        idle();
        assertFalse(saved.isFinishing());
    }

    /** The view is shown whole (nothing of it clipped) inside its window, and at least 32 dp high. */
    private static void assertWholeInWindow(String what, View v) {
        // The root view is the window's decor, which gives the bounds the button must fit inside.
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect seen = new Rect();
        // Used as the message of every assertion, so a failure prints position, size and window
        // size.
        String where = what + " at " + at[0] + "," + at[1] + " size " + v.getWidth() + "x" + v.getHeight()
                + " in a window of " + window.getWidth() + "x" + window.getHeight();
        assertTrue(where, v.isShown());
        // 32 dp in pixels: at density 2 the view must be at least 64 px high.
        assertTrue(where, v.getHeight() >= 32 * v.getResources().getDisplayMetrics().density);
        // Offsets come from getLocationInWindow and are checked against the root's width and
        // height on all four sides.
        assertTrue(where, at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        // getGlobalVisibleRect is false when nothing shows, and a visible rect smaller than the
        // view means an ancestor clips it.
        assertTrue(where, v.getGlobalVisibleRect(seen)
                && seen.width() == v.getWidth() && seen.height() == v.getHeight());
    }

    // On the landscape phone, the colour picker's OK and the save sheet's Save lie whole
    // inside their windows (the picker can't be cancelled otherwise).
    @Test
    public void pickerOkAndSaveButtonFitTheLandscapePhone() {
        // Clears show_hint_create_palette before the editor starts.
        MyApp.getSharedPreferences().edit().putBoolean("show_hint_create_palette", false).apply();
        SkinEditor editor = editor(skin(Color.WHITE));

        // The edit button opens the colour picker as the colorpick dialog fragment.
        tap(editor.findViewById(R.id.editButton));
        DialogFragment picker = (DialogFragment) fragment(editor, "colorpick");
        View ok = picker.requireDialog().findViewById(R.id.buttonAppleColorPickAdv);
        assertWholeInWindow("colour picker OK", ok);
        // The picker is closed through the OK button before the save sheet opens, so the second
        // check measures only the save sheet.
        ok.performClick();
        idle();

        tap(editor.findViewById(R.id.saveButton));
        DialogFragment save = (DialogFragment) fragment(editor, "save_advanced");
        assertWholeInWindow("save sheet Save", save.requireDialog().findViewById(R.id.advanced_button_save));
    }
}
