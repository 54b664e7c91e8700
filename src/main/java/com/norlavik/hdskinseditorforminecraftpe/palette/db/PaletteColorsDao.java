/*
 * Maps PaletteColors objects to rows of the PALETTE_COLORS table for greenDAO's AbstractDao.
 * bindValues writes the three fields into insert and update statements, readEntity and readKey
 * rebuild objects from cursor columns, and updateKeyAfterInsert copies the new row id back.
 * _queryPaletteDb_Colors serves PaletteDb.getColors by returning one palette's colours in id
 * order. Column positions are fixed across Properties, createTable, the bind indexes (position
 * plus one) and the cursor offsets, so all of them must change together.
 */
package com.norlavik.hdskinseditorforminecraftpe.palette.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norlavik.hdskinseditorforminecraftpe.model.DaoSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PALETTE_COLORS".
 */
public class PaletteColorsDao extends AbstractDao<PaletteColors, Long> {

    public static final String TABLENAME = "PALETTE_COLORS";

    /**
     * Properties of entity PaletteColors.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PaletteId = new Property(1, Long.class, "paletteId", false, "PALETTE_ID");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
    }

    private Query<PaletteColors> paletteDb_ColorsQuery;

    public PaletteColorsDao(DaoConfig config) {
        super(config);
    }

    public PaletteColorsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PALETTE_ID is a plain integer column; the link to a palette exists only through the
        // query in _queryPaletteDb_Colors.
        db.execSQL("CREATE TABLE " + constraint + "\"PALETTE_COLORS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PALETTE_ID\" INTEGER," + // 1: paletteId
                "\"COLOR\" TEXT);"); // 2: color
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PALETTE_COLORS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaletteColors entity) {
        // Clearing first matters because the statement is reused: a null field must end up as SQL
        // NULL, not as the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so on insert SQLite assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long paletteId = entity.getPaletteId();
        if (paletteId != null) {
            stmt.bindLong(2, paletteId);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaletteColors entity) {
        // Same bindings for the Android statement type, with indexes 1..3 for _id, PALETTE_ID and
        // COLOR.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long paletteId = entity.getPaletteId();
        if (paletteId != null) {
            stmt.bindLong(2, paletteId);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PaletteColors readEntity(Cursor cursor, int offset) {
        PaletteColors entity = new PaletteColors( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // paletteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // color
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PaletteColors entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPaletteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PaletteColors entity, long rowId) {
        // For example, inserting a colour with a null id that SQLite stores as row 7 sets getId()
        // to 7, so later updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PaletteColors entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PaletteColors entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "colors" to-many relationship of PaletteDb. */
    public List<PaletteColors> _queryPaletteDb_Colors(Long paletteId) {
        synchronized (this) {
            if (paletteDb_ColorsQuery == null) {
                QueryBuilder<PaletteColors> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real palette id is
                // set below.
                queryBuilder.where(Properties.PaletteId.eq(null));
                // Matches PaletteDb's @OrderBy("id ASC"), so colours come back in ascending key
                // order.
                queryBuilder.orderRaw("T.\"_id\" ASC");
                paletteDb_ColorsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not disturb another thread using the shared query.
        Query<PaletteColors> query = paletteDb_ColorsQuery.forCurrentThread();
        query.setParameter(0, paletteId);
        return query.list();
    }

}
