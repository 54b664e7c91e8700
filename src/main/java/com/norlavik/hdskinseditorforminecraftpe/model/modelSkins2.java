/*
 * Holds one saved skin row and can be passed between Android components as a Parcel. The Parcel
 * constructor reads the fields in the exact order writeToParcel writes them: id, name, b64, type,
 * lastUpdate, hashIcon. A new field must therefore be added to both at the same position. The DAO
 * session fields are set through __setDaoSession and are neither parcelled nor part of the row.
 */
package com.norlavik.hdskinseditorforminecraftpe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A saved skin (table "skins"). Gson writes and reads it for .se128 files, so the JSON keys are
 * the field names; the DAO references are transient and stay out of the JSON.
 */
@Entity(nameInDb = "skins")
public class modelSkins2 implements Parcelable {

    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String b64;
    /** true = Alex (slim arms), false = Steve. */
    private boolean type;
    private String lastUpdate;
    private String hashIcon;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient modelSkins2Dao myDao;

    public modelSkins2(Long id, String name, String b64, boolean type, String lastUpdate,
            String hashIcon) {
        this.id = id;
        this.name = name;
        this.b64 = b64;
        this.type = type;
        this.lastUpdate = lastUpdate;
        this.hashIcon = hashIcon;
    }

    public modelSkins2() {
    }

    protected modelSkins2(Parcel in) {
        // readValue restores a null id as null, which a plain readLong could not do.
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        b64 = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        type = in.readByte() != 0;
        lastUpdate = in.readString();
        hashIcon = in.readString();
    }

    public static final Creator<modelSkins2> CREATOR = new Creator<modelSkins2>() {
        @Override
        public modelSkins2 createFromParcel(Parcel in) {
            return new modelSkins2(in);
        }

        @Override
        public modelSkins2[] newArray(int size) {
            return new modelSkins2[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(b64);
        dest.writeByte((byte) (type ? 1 : 0));
        dest.writeString(lastUpdate);
        dest.writeString(hashIcon);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getB64() {
        return this.b64;
    }

    public void setB64(String b64) {
        this.b64 = b64;
    }

    public boolean getType() {
        return this.type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getHashIcon() {
        return this.hashIcon;
    }

    public void setHashIcon(String hashIcon) {
        this.hashIcon = hashIcon;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so a detached entity holds no DAO.
        myDao = daoSession != null ? daoSession.getModelSkins2Dao() : null;
    }

}
