package com.norlavik.hdskinseditorforminecraftpe.utils;

import android.content.Context;
import android.widget.ImageView;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.network.ServerConfig;
import com.squareup.picasso.MemoryPolicy;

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

    /** Shows the 2D preview of catalog skin id, or nothing while the app holds Picasso back. */
    public static void loadPreview(int id, ImageView into) {
        if (!MyApp.getPicassoHolderLocker()) {
            get().load(ServerConfig.previewUrl(id)).memoryPolicy(MemoryPolicy.NO_STORE).into(into);
        } else {
            into.setImageBitmap(null);
        }
    }
}
