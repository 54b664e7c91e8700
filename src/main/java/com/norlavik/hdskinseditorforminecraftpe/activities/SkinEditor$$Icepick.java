/*
 * Saves ten SkinEditor fields into a Bundle and reads them back on restore, under keys equal to
 * the field names: three booleans, four ints, an Integer list, a String and a Parcelable list.
 * save calls super.save first, while restore assigns its fields before calling super.restore. The
 * key strings in save and restore must stay identical, or that field comes back without its saved
 * value.
 */
package com.norlavik.hdskinseditorforminecraftpe.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "unchecked", "deprecation" })
public class SkinEditor$$Icepick<T extends SkinEditor> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  // The Helper is built from this class's name string and the BUNDLERS map, which has no custom
  // bundlers registered.
  private static final Injector.Helper H = new Injector.Helper("com.norlavik.hdskinseditorforminecraftpe.activities.SkinEditor$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is nothing to restore, so every field keeps its current value.
    if (state == null) {
      return;
    }
    target.AlexOrSteave = H.getBoolean(state, "AlexOrSteave");
    target.currentMode = H.getInt(state, "currentMode");
    target.statePick = H.getInt(state, "statePick");
    target.mParse = H.getIntegerArrayList(state, "mParse");
    target.mDecodeBitmap = H.getString(state, "mDecodeBitmap");
    target.countClick = H.getInt(state, "countClick");
    target.mDataList = H.getParcelableArrayList(state, "mDataList");
    // mCurrentColor is written by putInt under "mCurrentColor" and read by getInt under the same
    // key. Renaming the field therefore means changing both lines.
    target.mCurrentColor = H.getInt(state, "mCurrentColor");
    target.checkHeightScroll = H.getBoolean(state, "checkHeightScroll");
    target.showToolTipPreview = H.getBoolean(state, "showToolTipPreview");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "AlexOrSteave", target.AlexOrSteave);
    H.putInt(state, "currentMode", target.currentMode);
    H.putInt(state, "statePick", target.statePick);
    H.putIntegerArrayList(state, "mParse", target.mParse);
    H.putString(state, "mDecodeBitmap", target.mDecodeBitmap);
    H.putInt(state, "countClick", target.countClick);
    H.putParcelableArrayList(state, "mDataList", target.mDataList);
    H.putInt(state, "mCurrentColor", target.mCurrentColor);
    H.putBoolean(state, "checkHeightScroll", target.checkHeightScroll);
    H.putBoolean(state, "showToolTipPreview", target.showToolTipPreview);
  }
}
