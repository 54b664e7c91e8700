/*
 * Holds an integer id and two char arrays, and carries them across Android Parcels, with CREATOR
 * rebuilding each instance through the Parcel constructor.
 */
package com.norlavik.hdskinseditorforminecraftpe.skineditornew;

import android.os.Parcel;
import android.os.Parcelable;

public class Backward implements Parcelable {

    public int id;
    public char[] color;
    public char[] name;

    /**
     * Reads the fields in the same order writeToParcel writes them: the int, then color, then
     * name. Changing either order alone would put the arrays into the wrong fields.
     */
    protected Backward(Parcel input) {
        id = input.readInt();
        color = input.createCharArray();
        name = input.createCharArray();

    }

    public static final Creator<Backward> CREATOR = new Creator<Backward>() {
        @Override
        public Backward createFromParcel(Parcel input) {
            return new Backward(input);
        }

        @Override
        public Backward[] newArray(int size) {
            return new Backward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(id);
        dest.writeCharArray(color);
        dest.writeCharArray(name);
    }

    public Backward(){}

}
