/*
 * Turns a list of skin bitmaps into a .mcpack zip and reports the result through a LiveData.
 * makePack calls writePack, which encodes each non-null bitmap to PNG, builds the manifest, skin
 * list and language text, empties cacheDir/packs and writes the zip; makePack then gets a content
 * Uri from FileProvider and delivers (Uri, numeric id), or shows an error toast. Callers set the
 * job flag with setJobDoing, and makePack clears it when it ends, whatever the outcome.
 */
package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender.SkinRender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a skin pack the game imports when it opens the file: a zip named .mcpack holding
 * manifest.json, skins.json, the skins as skin0.png, skin1.png, ... and the texts naming them.
 * The file goes to cacheDir/packs/ and is handed out through the app's FileProvider.
 */
public class MakeSkinPack {

    /**
     * getUriForFile throws IllegalArgumentException when this authority or the packs folder is not
     * configured for the provider, and makePack treats that as a failed pack.
     */
    public static final String AUTHORITY = "com.norlavik.hdskinseditorforminecraftpe.provider";
    public static final String PACKS_DIR = "packs";

    /**
     * volatile so a clear made by makePack on a worker thread is seen by readers on other threads.
     */
    private static volatile boolean sJobDoing;
    private static final MutableLiveData<Pair<Uri, Integer>> sUriAfterCreatePack = new MutableLiveData<>();

    public static boolean isJobDoing() {
        return sJobDoing;
    }

    public static void setJobDoing() {
        sJobDoing = true;
    }

    /** Gives (content Uri of the pack, id of the pack) once a pack is written; null otherwise. */
    public static LiveData<Pair<Uri, Integer>> getUriAfterCreatePack() {
        return sUriAfterCreatePack;
    }

    /**
     * LiveData hands its latest value to each new observer, so clearing it keeps later observers
     * from getting an old pack again.
     */
    public static void resetUriAfterCreatePack() {
        deliver(null);
    }

    /**
     * Writes the pack and delivers its Uri before returning (when called on the main thread), so an
     * observer attached right after this call still gets it. The job mark is cleared at the end.
     */
    public static void makePack(String packName, String packId, Context context, ArrayList<Bitmap> skins) {
        try {
            File pack = writePack(packName, packId, context, skins);
            Uri uri = pack == null ? null : FileProvider.getUriForFile(context, AUTHORITY, pack);
            if (uri != null) {
                // A packId that is not a plain integer is delivered as -1.
                deliver(Pair.create(uri, parseId(packId)));
            } else {
                fail(context);
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            fail(context);
        } finally {
            // In finally so the flag is cleared even when an uncaught runtime error leaves the
            // method.
            sJobDoing = false;
        }
    }

    static File writePack(String packName, String packId, Context context, ArrayList<Bitmap> skins)
            throws IOException, JSONException {
        // Only ASCII letters and digits of the id are kept, so "12-a" gives SkinsEditor12a; this
        // name forms the zip's file name and every localization key.
        String serializeName = "SkinsEditor" + packId.replaceAll("[^A-Za-z0-9]", "");
        JSONArray skinList = new JSONArray();
        StringBuilder lang = new StringBuilder("skinpack." + serializeName + "=" + packName + "\n");
        ArrayList<byte[]> pngs = new ArrayList<>();
        if (skins != null) {
            for (Bitmap skin : skins) {
                if (skin == null) {
                    continue;
                }
                // n counts only PNGs already written, so skipped nulls leave no gaps: for [a,
                // null, b] the entries are skin0 and skin1.
                int n = pngs.size();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                skin.compress(Bitmap.CompressFormat.PNG, 100, png);
                pngs.add(png.toByteArray());
                // isSteveSkin true picks geometry.humanoid.custom, otherwise the slim geometry.
                skinList.put(new JSONObject()
                        .put("localization_name", "skin" + n)
                        .put("geometry", SkinRender.isSteveSkin(skin)
                                ? "geometry.humanoid.custom" : "geometry.humanoid.customSlim")
                        .put("texture", "skin" + n + ".png")
                        .put("type", "free"));
                // Each skin is named after the pack with a 1-based number, e.g.
                // "skin.SkinsEditor12.skin0=My Pack 1".
                lang.append("skin.").append(serializeName).append(".skin").append(n)
                        .append("=").append(packName).append(" ").append(n + 1).append("\n");
            }
        }
        // With no usable bitmap no file is written, and makePack reports a failure.
        if (pngs.isEmpty()) {
            return null;
        }
        // Header and module each get a fresh random UUID on every build.
        JSONArray version = new JSONArray().put(1).put(0).put(0);
        JSONObject manifest = new JSONObject()
                .put("format_version", 1)
                .put("header", new JSONObject()
                        .put("name", packName)
                        .put("uuid", UUID.randomUUID().toString())
                        .put("version", version))
                .put("modules", new JSONArray().put(new JSONObject()
                        .put("type", "skin_pack")
                        .put("uuid", UUID.randomUUID().toString())
                        .put("version", version)));
        JSONObject skinsJson = new JSONObject()
                .put("skins", skinList)
                .put("serialize_name", serializeName)
                .put("localization_name", serializeName);

        // Files already in the packs folder are deleted first, so the cache keeps only the newest
        // pack.
        File dir = new File(context.getCacheDir(), PACKS_DIR);
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File pack = new File(dir, serializeName + ".mcpack");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        try {
            putEntry(zip, "manifest.json", manifest.toString(2).getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "skins.json", skinsJson.toString(2).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < pngs.size(); i++) {
                putEntry(zip, "skin" + i + ".png", pngs.get(i));
            }
            putEntry(zip, "texts/en_US.lang", lang.toString().getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "texts/languages.json", "[\"en_US\"]".getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing also writes the zip's central directory, which the archive needs to be read.
            zip.close();
        }
        return pack;
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static Integer parseId(String packId) {
        try {
            return Integer.valueOf(packId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void deliver(Pair<Uri, Integer> value) {
        // setValue may only be called on the main thread; elsewhere postValue hands the value over
        // to it later, so observers get it after makePack returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sUriAfterCreatePack.setValue(value);
        } else {
            sUriAfterCreatePack.postValue(value);
        }
    }

    /**
     * The toast is only shown on the main thread; on other threads a failure shows only as no
     * delivery.
     */
    private static void fail(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, R.string.error_install_pack, Toast.LENGTH_SHORT).show();
        }
    }
}
