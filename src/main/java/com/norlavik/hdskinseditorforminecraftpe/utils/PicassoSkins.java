package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * The Picasso that loads catalog previews, with a memory cache the app can empty (the previews
 * change when the sort order or the catalog changes).
 */
public class PicassoSkins {

    private static Picasso sPicasso;
    private static LruCache sCache;

    public static synchronized void init(Context context) {
        if (sPicasso != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sCache = new LruCache(app);
        sPicasso = new Picasso.Builder(app).memoryCache(sCache).build();
        try {
            // Picasso.get() elsewhere then needs no provider of its own.
            Picasso.setSingletonInstance(sPicasso);
        } catch (IllegalStateException alreadySet) {
            // Picasso.get() had been used before; it keeps its own instance.
        }
    }

    public static synchronized Picasso get() {
        if (sPicasso == null) {
            sPicasso = Picasso.get();
        }
        return sPicasso;
    }

    public static synchronized void clearCache() {
        if (sCache != null) {
            sCache.clear();
        }
    }
}
