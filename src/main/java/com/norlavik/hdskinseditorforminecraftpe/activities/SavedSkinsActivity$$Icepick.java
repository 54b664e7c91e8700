/*
 * Copies SavedSkinsActivity's selectedIds and mItems into a Bundle on save and back on restore,
 * through an Icepick Helper, under keys equal to the field names.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "unchecked", "deprecation" })
public class SavedSkinsActivity$$Icepick<T extends SavedSkinsActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.norlavik.hdskinseditorforminecraftpe.activities.SavedSkinsActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state, the fields keep their initial values and super.restore is skipped as
    // well.
    if (state == null) {
      return;
    }
    target.selectedIds = H.getIntegerArrayList(state, "selectedIds");
    target.mItems = H.getParcelableArrayList(state, "mItems");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putIntegerArrayList(state, "selectedIds", target.selectedIds);
    H.putParcelableArrayList(state, "mItems", target.mItems);
  }
}
