/*
 * Maps FlowerPot objects to table rows and back, using the same ordinal layout as the device
 * table: a bind slot is the ordinal plus 1, and a cursor column is offset plus the ordinal. SN_KEY
 * and NAME may be null. DJ_NUM and DJ_VOLUME are NOT NULL and held as primitives, so they are
 * always written and are read without a null check. Inserting an entity whose id is null lets
 * SQLite choose the key, which updateKeyAfterInsert then stores in the entity.
 */
package com.rocky.downloader.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.sysato.zhiguanbao.database.FlowerPot;

/**
 * DAO for table "FLOWER_POT".
 */
public class FlowerPotDao extends AbstractDao<FlowerPot, Long> {

    public static final String TABLENAME = "FLOWER_POT";

    /**
     * Properties of entity FlowerPot.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order in createTable and the slot and offset
         * arithmetic below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SnKey = new Property(1, String.class, "snKey", false, "SN_KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property DjNum = new Property(3, int.class, "djNum", false, "DJ_NUM");
        /**
         * Stored as REAL, which SQLite keeps as an 8-byte double. bindValues widens the float, and
         * readEntity narrows it back with getFloat.
         */
        public final static Property DjVolume = new Property(4, float.class, "djVolume", false, "DJ_VOLUME");
    }


    public FlowerPotDao(DaoConfig config) {
        super(config);
    }

    public FlowerPotDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FLOWER_POT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SN_KEY\" TEXT," + // 1: snKey
                "\"NAME\" TEXT," + // 2: name
                "\"DJ_NUM\" INTEGER NOT NULL ," + // 3: djNum
                "\"DJ_VOLUME\" REAL NOT NULL );"); // 4: djVolume
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOWER_POT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FlowerPot entity) {
        // Clearing first means a null snKey or name that is left unbound in this call cannot
        // inherit the value bound for the previous entity; it is written as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String snKey = entity.getSnKey();
        if (snKey != null) {
            stmt.bindString(2, snKey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getDjNum());
        // Slot 5 is djVolume (ordinal 4). A float such as 1.5f widens to exactly 1.5.
        stmt.bindDouble(5, entity.getDjVolume());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FlowerPot entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; SQL NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FlowerPot readEntity(Cursor cursor, int offset) {
        // getInt and getFloat read DJ_NUM and DJ_VOLUME with no null check, relying on their NOT
        // NULL columns.
        FlowerPot entity = new FlowerPot( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // snKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // djNum
            cursor.getFloat(offset + 4) // djVolume
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FlowerPot entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSnKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDjNum(cursor.getInt(offset + 3));
        entity.setDjVolume(cursor.getFloat(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(FlowerPot entity, long rowId) {
        // Writes the SQLite-assigned row id back, so the same object can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FlowerPot entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FlowerPot entity) {
        // True only after an id has been set, either by the caller or by updateKeyAfterInsert. A
        // null entity throws here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
