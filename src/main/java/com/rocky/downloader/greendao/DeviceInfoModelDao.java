/*
 * Maps DeviceInfoModel objects to table rows and back for greenDAO. The Properties ordinals fix
 * the column order that createTable, bindValues and both readEntity methods share: a bind slot is
 * the ordinal plus 1, and a cursor column is offset plus the ordinal. A null id means the entity
 * has no key yet, so on insert SQLite assigns the row id and updateKeyAfterInsert writes it back.
 * Reads turn SQL NULL into Java null for every column except VER, which is NOT NULL and held as a
 * primitive int.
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

import com.sysato.zhiguanbao.database.DeviceInfoModel;

/**
 * DAO for table "DEVICE_INFO_MODEL".
 */
public class DeviceInfoModelDao extends AbstractDao<DeviceInfoModel, Long> {

    public static final String TABLENAME = "DEVICE_INFO_MODEL";

    /**
     * Properties of entity DeviceInfoModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. Reordering these without changing createTable,
         * bindValues and readEntity would read and write the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The column is named GROUP, an SQL keyword, so any statement that names it must quote it,
         * as createTable does.
         */
        public final static Property Group = new Property(2, String.class, "group", false, "GROUP");
        public final static Property Sn = new Property(3, String.class, "sn", false, "SN");
        public final static Property Mac = new Property(4, String.class, "mac", false, "MAC");
        public final static Property Ver = new Property(5, int.class, "ver", false, "VER");
        public final static Property Rssi = new Property(6, String.class, "rssi", false, "RSSI");
    }


    public DeviceInfoModelDao(DaoConfig config) {
        super(config);
    }

    public DeviceInfoModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the row id of a deleted row, so an id that has
        // been seen once never names a different device later.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"GROUP\" TEXT," + // 2: group
                "\"SN\" TEXT," + // 3: sn
                "\"MAC\" TEXT," + // 4: mac
                "\"VER\" INTEGER NOT NULL ," + // 5: ver
                "\"RSSI\" TEXT);"); // 6: rssi
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfoModel entity) {
        // Statements are reused across entities, so earlier bindings are cleared first. A field
        // skipped below because it is null is then written as SQL NULL, not as the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based, one above the Property ordinal: id (ordinal 0) goes to slot 1,
            // and rssi (ordinal 6) goes to slot 7.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(3, group);
        }

        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(4, sn);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(5, mac);
        }
        // ver is a primitive int, so it is always bound, which matches the NOT NULL on its column.
        stmt.bindLong(6, entity.getVer());

        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(7, rssi);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfoModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. Because of it, the same code
        // can read rows whose columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInfoModel readEntity(Cursor cursor, int offset) {
        // getInt reads VER with no null check, relying on its NOT NULL column; every other column
        // maps SQL NULL to null.
        DeviceInfoModel entity = new DeviceInfoModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mac
            cursor.getInt(offset + 5), // ver
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // rssi
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceInfoModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVer(cursor.getInt(offset + 5));
        entity.setRssi(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(DeviceInfoModel entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it makes hasKey true, so later update
        // or delete calls find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceInfoModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceInfoModel entity) {
        // Unlike getKey, a null entity here throws a NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
