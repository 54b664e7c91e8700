/*
 * Opens the greenDAO database through DaoMaster's helper, with an upgrade hook that does nothing.
 */
package com.norlavik.hdskinseditorforminecraftpe.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper{

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Leaves tables and rows as they are when the schema version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
