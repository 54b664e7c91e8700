/*
 * Maps modelSkins2 entities to rows of the skins table for greenDAO. Properties gives each field
 * an ordinal that matches its column position. bindValues writes an entity into an insert or
 * update statement at ordinal + 1, and readEntity reads it back from a cursor at offset + ordinal.
 * After an insert, updateKeyAfterInsert stores the new row id on the entity, and attachEntity ties
 * the entity to the session.
 */
package com.norlavik.hdskinseditorforminecraftpe.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class modelSkins2Dao extends AbstractDao<modelSkins2, Long> {

    public static final String TABLENAME = "skins";
    private DaoSession daoSession;

    /**
     * Ordinals 0 to 5 must stay in column order, since binding and reading use them as positions.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property B64 = new Property(2, String.class, "b64", false, "B64");
        public final static Property Type = new Property(3, boolean.class, "type", false, "TYPE");
        public final static Property LastUpdate = new Property(4, String.class, "lastUpdate", false, "LAST_UPDATE");
        public final static Property HashIcon = new Property(5, String.class, "hashIcon", false, "HASH_ICON");
    }


    public modelSkins2Dao(DaoConfig config) {
        super(config);
    }

    public modelSkins2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are not reused after a row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"skins\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"B64\" TEXT," + // 2: b64
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"LAST_UPDATE\" TEXT," + // 4: lastUpdate
                "\"HASH_ICON\" TEXT);"); // 5: hashIcon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"skins\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, modelSkins2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String b64 = entity.getB64();
        if (b64 != null) {
            stmt.bindString(3, b64);
        }
        // TYPE is NOT NULL, so the boolean is always bound, as 1 for true and 0 for false.
        stmt.bindLong(4, entity.getType() ? 1L: 0L);
 
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(5, lastUpdate);
        }
 
        String hashIcon = entity.getHashIcon();
        if (hashIcon != null) {
            stmt.bindString(6, hashIcon);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, modelSkins2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String b64 = entity.getB64();
        if (b64 != null) {
            stmt.bindString(3, b64);
        }
        stmt.bindLong(4, entity.getType() ? 1L: 0L);
 
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(5, lastUpdate);
        }
 
        String hashIcon = entity.getHashIcon();
        if (hashIcon != null) {
            stmt.bindString(6, hashIcon);
        }
    }

    @Override
    protected final void attachEntity(modelSkins2 entity) {
        super.attachEntity(entity);
        // Gives the entity its session, so it can reach its DAOs later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column yields a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public modelSkins2 readEntity(Cursor cursor, int offset) {
        modelSkins2 entity = new modelSkins2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // b64
            cursor.getShort(offset + 3) != 0, // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastUpdate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // hashIcon
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, modelSkins2 entity, int offset) {
        // Fills an existing entity in place instead of allocating a new one, with the same column
        // positions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setB64(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getShort(offset + 3) != 0);
        entity.setLastUpdate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHashIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(modelSkins2 entity, long rowId) {
        // Example: an insert that SQLite gives row id 42 leaves the entity with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(modelSkins2 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(modelSkins2 entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
