package com.norlavik.hdskinseditorforminecraftpe.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The list icons of saved skins, one PNG per icon key (a skin's hashIcon) in cacheDir/icons. A
 * missing icon is simply drawn again by the list. It also tracks which list rows have an icon being
 * drawn, so a row does not start a second one.
 */
public class CacheImages {

    static final String DIR = "icons";

    private final File mDir;
    private final Set<Integer> mDoing = Collections.synchronizedSet(new HashSet<Integer>());

    public CacheImages(Context context) {
        mDir = new File(context.getApplicationContext().getCacheDir(), DIR);
    }

    /** The icon saved under key, or null (no key, no icon or an unreadable file). */
    public Bitmap getBitmapFromKey(String key) {
        File file = fileFor(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves the icon under key, replacing an older one; a null bitmap or key is ignored. */
    public void saveBitmapToDiskCache(String key, Bitmap bitmap) {
        File file = fileFor(key);
        if (file == null || bitmap == null || (!mDir.isDirectory() && !mDir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteBitmapFromDiskCache(String key) {
        File file = fileFor(key);
        if (file != null) {
            file.delete();
        }
    }

    public boolean ifAlreadyDoingBitmap(int position) {
        return mDoing.contains(position);
    }

    public void setAlreadyDoingBitmap(int position) {
        mDoing.add(position);
    }

    public void setAlreadyDoneBitmap(int position) {
        mDoing.remove(position);
    }

    private File fileFor(String key) {
        if (key == null) {
            return null;
        }
        String name = key.replaceAll("[^A-Za-z0-9_-]", "");
        if (name.isEmpty() || "null".equals(name)) {
            return null;
        }
        return new File(mDir, name + ".png");
    }
}
