/*
 * Checks the DAO session MyApp hands out against the real SQLite tables. A skin row written
 * through modelSkins2Dao reads back field for field after the session's identity scope is cleared.
 * Palette colours are loaded lazily through PaletteDb.getColors, filtered by palette id and in
 * insert order, and are cached until resetColors. Rows from loadAll go through Gson into the
 * .se128 JSON shape and back without session fields.
 */
package com.norlavik.hdskinseditorforminecraftpe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "skins-db" database as MyApp opens it: skins, palettes and the .se128 JSON form. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseTest {

    @Test
    public void savedSkinReadsBackThroughTheDao() {
        DaoSession session = MyApp.getDaoSession();
        modelSkins2Dao dao = session.getModelSkins2Dao();
        modelSkins2 skin = new modelSkins2();
        skin.setName("knight");
        skin.setB64("iVBORw0KGgo=");
        skin.setType(true);
        skin.setLastUpdate("10:00 - 01 Jan 2024");
        skin.setHashIcon("abcdefghijklmn");
        dao.insertOrReplace(skin);
        // insertOrReplace writes the generated key back into the entity, which the query below
        // uses.
        assertNotNull(skin.getId());

        // Empties the identity scope, so the query builds a new entity from the table instead of
        // returning the instance just saved.
        session.clear();
        modelSkins2 read = dao.queryBuilder()
                .where(modelSkins2Dao.Properties.Id.eq(skin.getId().intValue())).unique();
        assertEquals("knight", read.getName());
        assertEquals("iVBORw0KGgo=", read.getB64());
        assertTrue(read.getType());
        assertEquals("10:00 - 01 Jan 2024", read.getLastUpdate());
        assertEquals("abcdefghijklmn", read.getHashIcon());
    }

    @Test
    public void paletteColorsComeBackInOrderThroughGetColors() {
        DaoSession session = MyApp.getDaoSession();
        PaletteDb palette = new PaletteDb();
        palette.setName("warm");
        session.getPaletteDbDao().insert(palette);
        PaletteDb other = new PaletteDb(null, "cold");
        session.getPaletteDbDao().insert(other);
        session.getPaletteColorsDao().insertInTx(Arrays.asList(
                new PaletteColors(null, palette.getId(), "#FF0000"),
                new PaletteColors(null, other.getId(), "#0000FF"),
                new PaletteColors(null, palette.getId(), "#FFAA00")));

        session.clear();
        PaletteDb read = session.getPaletteDbDao().queryBuilder()
                .where(PaletteDbDao.Properties.Id.eq(palette.getId())).unique();
        List<PaletteColors> colors = read.getColors();
        // Only this palette's two colours come back; the blue one belongs to the other palette.
        assertEquals(2, colors.size());
        assertEquals("#FF0000", colors.get(0).getColor());
        assertEquals("#FFAA00", colors.get(1).getColor());
        // A second call returns the same cached list without querying again.
        assertSame(colors, read.getColors());

        // Inserted after the list was cached, so it appears only once resetColors drops that
        // cache; it is then third, at index 2.
        session.insert(new PaletteColors(null, palette.getId(), "#00FF00"));
        read.resetColors();
        assertEquals("#00FF00", read.getColors().get(2).getColor());
        // one session shares entity instances between the palette screens
        assertSame(read.getColors().get(0), session.getPaletteColorsDao().load(colors.get(0).getId()));
    }

    @Test
    public void skinsLoadedFromTheDaoSurviveTheSe128JsonRoundTrip() {
        modelSkins2Dao dao = MyApp.getDaoSession().getModelSkins2Dao();
        dao.insert(new modelSkins2(null, "steve copy", "QUJD", false, "09:30 - 02 Feb 2024", "hash"));

        String json = new Gson().toJson(dao.loadAll());
        // The JSON key is the Java field name lastUpdate, and no daoSession field is written into
        // the export.
        assertTrue(json, json.contains("\"lastUpdate\":\"09:30 - 02 Feb 2024\""));
        assertFalse(json, json.contains("daoSession"));
        List<modelSkins2> back = new Gson().fromJson(json, new TypeToken<List<modelSkins2>>() { }.getType());
        // Takes the last element on the assumption that the row inserted here comes last in
        // loadAll's result.
        modelSkins2 last = back.get(back.size() - 1);
        assertEquals("steve copy", last.getName());
        assertEquals("QUJD", last.getB64());
        assertFalse(last.getType());
        assertEquals("hash", last.getHashIcon());
    }
}
