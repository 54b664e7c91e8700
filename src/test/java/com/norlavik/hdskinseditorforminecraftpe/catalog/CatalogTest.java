/*
 * Drives the online catalog against a local SkinServer: grid previews, the preview card with
 * author and comment, opening the editor, answers that arrive after a card is closed, a skin
 * missing on the server, and paged search. Before each test the server starts on a free port and
 * ServerConfig's system property points at it, and the age dialog is turned off. stopServer closes
 * the activity, clears the property and stops the server. Work from the network and the image
 * loader is awaited with LooperWait.waitFor, which keeps the main looper running so the callbacks
 * posted to it are delivered.
 */
package com.norlavik.hdskinseditorforminecraftpe.catalog;

import static com.norlavik.hdskinseditorforminecraftpe.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.activities.MainActivity;
import com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor;
import com.norlavik.hdskinseditorforminecraftpe.managers.PreferencesManager;
import com.norlavik.hdskinseditorforminecraftpe.network.ServerConfig;
import com.norlavik.hdskinseditorforminecraftpe.utils.Base64Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.SkinServer;

/**
 * The online catalog and its search against the stand-in server on a free loopback port,
 * serving stubs/server/data: 16 skins, ids 0..15, id 15 "stone golem" by Kai.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {
    private SkinServer server;
    /**
     * Kept so stopServer can close the activity; it stays null when a test fails before
     * openCatalog.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is taken from the running server.
        server = SkinServer.start(0, new File("stubs/server/data"));
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        // commit writes synchronously, so the flag is stored before any MainActivity is built.
        MyApp.getSharedPreferences().edit().putBoolean("age_dialog", false).commit();
    }

    @After
    public void stopServer() {
        if (controller != null) controller.close(); // its screens leave the event bus, as on a device
        // Cleared so a later test does not inherit this server's URL.
        System.clearProperty(ServerConfig.PROPERTY);
        server.stop();
    }

    private Fragment fragment(String tag) {
        // Drains the main looper so pending fragment transactions are committed before the lookup.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView openCatalog() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.main_button_catalog).performClick();
        RecyclerView grid = fragment("more_skins").requireView().findViewById(R.id.recycle_container_more);
        // 16 is the skin count in the test data; at least one child means rows are bound, so
        // cellImage finds view holders.
        waitFor("the count", () -> grid.getAdapter().getItemCount() == 16 && grid.getChildCount() > 0);
        return grid;
    }

    private static View cellImage(RecyclerView list, int position) {
        // Works only for a bound row; an unbound position has no view holder and this line throws,
        // so callers use the first rows.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_skin);
    }

    @Test
    public void catalogShowsTheServersCountAndLoadsPreviews() throws Exception {
        RecyclerView grid = openCatalog();
        // The count fetched from the server is also stored in preferences.
        assertEquals(16, PreferencesManager.getInstance().getCountSkins());
        ImageView newest = (ImageView) cellImage(grid, 0);
        // Until the image arrives the view holds no bitmap drawable, so the wait ends only on the
        // loaded preview.
        waitFor("a preview", () -> newest.getDrawable() instanceof BitmapDrawable);
        Bitmap preview = ((BitmapDrawable) newest.getDrawable()).getBitmap();
        assertEquals(144, preview.getWidth()); // front and back views the server drew from b15.png
        assertEquals(0xFF808080, preview.getPixel(40, 60)); // the stone golem's grey shirt
    }

    @Test
    public void tapShowsAuthorAndCommentFromTheServer() throws Exception {
        // Row 0 is the skin whose author is Kai.
        cellImage(openCatalog(), 0).performClick();
        View card = fragment("preview").requireView();
        TextView author = card.findViewById(R.id.name_preview);
        waitFor("the author", () -> "Kai".contentEquals(author.getText()));
        assertEquals("Grey and heavy.", ((TextView) card.findViewById(R.id.desc_preview)).getText().toString());
        // Edit is pressed only after the spinner hides, that is, once the full skin has arrived.
        waitFor("the full skin", () -> card.findViewById(R.id.preview_progress).getVisibility() == View.INVISIBLE);

        card.findViewById(R.id.buttonEdit).performClick();
        ShadowLooper.idleMainLooper();
        // The type chooser is a child of the preview fragment, so it is looked up in that
        // fragment's child manager.
        View choose = fragment("preview").getChildFragmentManager().findFragmentByTag("select_type").requireView();
        // The click is repeated each round until a start is recorded; peek does not consume it, so
        // getNextStartedActivity below still finds it.
        waitFor("SkinEditor", () -> {
            choose.findViewById(R.id.choose_type_image_steve).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkinEditor.class.getName(), editor.getComponent().getClassName());
        // A default of true makes the check fail if the extra is missing.
        assertFalse(editor.getBooleanExtra("type_of_skins", true));
        assertEquals(128, Base64Util.decodeBase64WithoutSubString(editor.getStringExtra("base64_skin")).getWidth());
    }

    @Test
    public void lateAnswerForAClosedSkinIsNotShownOnTheNext() throws Exception {
        // Holds the get answers back for 1000 ms, so the first card can be closed before its
        // author arrives.
        server.answerLate("get", 1000);
        RecyclerView grid = openCatalog();
        cellImage(grid, 0).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment("preview")).commitNow();
        // 1500 ms is past the 1000 ms delay, so the late answer is already waiting for the idle
        // below.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(); // Kai's answer comes with no skin open
        cellImage(grid, 1).performClick();
        TextView author = fragment("preview").requireView().findViewById(R.id.name_preview);
        // Right after opening, the second card must not show Kai from the stale answer; Olga, this
        // skin's author, arrives later.
        assertFalse("Kai".contentEquals(author.getText()));
        waitFor("the author", () -> "Olga".contentEquals(author.getText()));
    }

    @Test
    public void skinMissingOnTheServer_saysSoStopsTheSpinnerAndMayBeClosedMeanwhile() throws Exception {
        // A copy of the data without b15.png, the file of id 15, makes the server answer 404 for
        // the first row.
        File data = Files.createTempDirectory("data").toFile();
        for (File file : new File("stubs/server/data").listFiles()) {
            if (!file.getName().equals("b15.png")) Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // The replacement server gets a new free port, so the property is set again.
        server.stop();
        server = SkinServer.start(0, data);
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        RecyclerView grid = openCatalog();
        cellImage(grid, 0).performClick();
        View card = fragment("preview").requireView();
        waitFor("the error", () -> "Error! 404".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.preview_progress).getVisibility());
        activity.getSupportFragmentManager().beginTransaction().remove(fragment("preview")).commitNow();

        // closed before the answer comes: no toast and no crash once it is handled
        int toasts = ShadowToast.shownToastCount();
        // The same missing skin again, but the card is removed right after its download starts.
        cellImage(grid, 0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions(); // opens and starts the download
        Fragment preview = activity.getSupportFragmentManager().findFragmentByTag("preview");
        activity.getSupportFragmentManager().beginTransaction().remove(preview).commitNow();
        Thread.sleep(1000); // the local server has answered 404 by then
        // A second of looper time delivers the 404 to a fragment that is already gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void searchCountsPagesAnswersEachSearchAndSaysNotFound() throws Exception {
        openCatalog();
        // The sort button opens the search fragment as a child of more_skins.
        fragment("more_skins").requireView().findViewById(R.id.my_skins_sort).performClick();
        Fragment search = fragment("more_skins").getChildFragmentManager().findFragmentByTag("search_fragment");
        ShadowLooper.idleMainLooper();
        View view = search.requireView();
        ChipGroup chips = view.findViewById(R.id.search_chip_group);
        // Eight chips are the server's top queries, with knight first.
        waitFor("the top queries", () -> chips.getChildCount() == 8);
        assertEquals("knight", ((Chip) chips.getChildAt(0)).getText().toString());

        SearchView searchView = view.findViewById(R.id.search_view_skins);
        RecyclerView results = view.findViewById(R.id.recyclve_tops);
        // Results are counted on the first adapter of the ConcatAdapter, so rows from its other
        // adapters do not count.
        RecyclerView.Adapter<?> found = ((ConcatAdapter) results.getAdapter()).getAdapters().get(0);
        searchView.setQuery("E", true); // 11 names hold an "e"; a page is 10
        waitFor("the first page", () -> found.getItemCount() == 10);
        assertEquals("Found 11 skins", ShadowToast.getTextOfLatestToast());
        // Scrolling to the last loaded row fetches page two with the remaining result: 11 = 10 +
        // 1.
        results.scrollToPosition(9);
        waitFor("the next page", () -> found.getItemCount() == 11);

        Thread.sleep(1600); // the screen allows one search each 1.5 s
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        server.answerLate("searchcount", 1000); // the emptied list scrolls before the new count is in
        // The new query must clear the old rows and still settle on exactly 4 despite the late
        // count.
        searchView.setQuery("knight", true);
        waitFor("the knights", () -> found.getItemCount() == 4);
        assertEquals("Found 4 skins", ShadowToast.getTextOfLatestToast());
        // A delay of 0 makes answers immediate again for the last search.
        server.answerLate("searchcount", 0);

        Thread.sleep(1600);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        searchView.setQuery("zzz", true);
        waitFor("not found", () -> found.getItemCount() == 0
                && "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        // An empty search shows the not-found label as well as the toast.
        assertEquals(View.VISIBLE, view.findViewById(R.id.search_skins_textview).getVisibility());
    }
}
