/*
 * Holds a name and a date string and makes them Parcelable, so they can pass between Android
 * components in Intents or Bundles.
 */
package com.norlavik.hdskinseditorforminecraftpe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadsType implements Parcelable {
    public String name, date;

    public LoadsType(String name, String date) {
        this.name = name;
        this.date = date;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: name, then date.
     */
    protected LoadsType(Parcel in) {
        name = in.readString();
        date = in.readString();
    }

    public static final Creator<LoadsType> CREATOR = new Creator<LoadsType>() {
        @Override
        public LoadsType createFromParcel(Parcel in) {
            return new LoadsType(in);
        }

        @Override
        public LoadsType[] newArray(int size) {
            return new LoadsType[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(date);
    }
}
