/*
 * Stand-in for livefront bridge: the handler given to initialize() writes a target's state into a
 * separate Bundle, kept here in memory as parcelled bytes, so that large state stays out of the
 * system's saved-state Bundle, which only carries a key to it. It survives re-creation of the
 * target (not the death of the process). clear() drops it once the target activity is finishing.
 */
package com.livefront.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class Bridge {
    private static final String KEY_UUID = "com.livefront.bridge.uuid";
    private static final Map<String, byte[]> STORED = new HashMap<>();
    private static final Map<Object, String> UUIDS = new WeakHashMap<>();
    private static SavedStateHandler handler;

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        handler = savedStateHandler;
    }

    public static synchronized void saveInstanceState(Object target, Bundle state) {
        String uuid = UUIDS.get(target);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            UUIDS.put(target, uuid);
        }
        Bundle data = new Bundle();
        handler.saveInstanceState(target, data);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(data);
            STORED.put(uuid, parcel.marshall());
        } finally {
            parcel.recycle();
        }
        state.putString(KEY_UUID, uuid);
    }

    public static synchronized void restoreInstanceState(Object target, Bundle state) {
        String uuid = state == null ? null : state.getString(KEY_UUID);
        byte[] bytes = uuid == null ? null : STORED.get(uuid);
        if (bytes == null) {
            return;
        }
        UUIDS.put(target, uuid);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            handler.restoreInstanceState(target, parcel.readBundle(target.getClass().getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }

    /** Keeps the state while an activity is only being re-created, as clear() runs in onDestroy. */
    public static synchronized void clear(Object target) {
        if (target instanceof Activity && !((Activity) target).isFinishing()) {
            return;
        }
        String uuid = UUIDS.remove(target);
        if (uuid != null) {
            STORED.remove(uuid);
        }
    }
}
