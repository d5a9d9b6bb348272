/*
 * Maps NoPayQrcodeOrderInfo to table NO_PAY_QRCODE_ORDER_INFO for greenDAO. Properties fixes the
 * column order as 0 id, 1 orderNo, 2 queryStartTime. Both bindValues methods fill statement slots
 * 1 to 3 in that order, and readKey and readEntity read the cursor at offset+0 to offset+2 in the
 * same order, so all of them must change together. After an insert, updateKeyAfterInsert copies
 * the generated row id into the entity.
 */
package com.talnerel.wallet.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NO_PAY_QRCODE_ORDER_INFO": unpaid QR orders still being polled.
 */
public class NoPayQrcodeOrderInfoDao extends AbstractDao<NoPayQrcodeOrderInfo, Long> {

    public static final String TABLENAME = "NO_PAY_QRCODE_ORDER_INFO";

    /**
     * Properties of entity NoPayQrcodeOrderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * Id is the only primary key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderNo = new Property(1, String.class, "orderNo", false, "ORDER_NO");
        /**
         * Declared as primitive long to match the NOT NULL column.
         */
        public final static Property QueryStartTime = new Property(2, long.class, "queryStartTime", false, "QUERY_START_TIME");
    }

    public NoPayQrcodeOrderInfoDao(DaoConfig config) {
        super(config);
    }

    public NoPayQrcodeOrderInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this against a database that already has the table does
        // not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NO_PAY_QRCODE_ORDER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORDER_NO\" TEXT ," + // 1: orderNo
                "\"QUERY_START_TIME\" INTEGER NOT NULL);"); // 2: queryStartTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NO_PAY_QRCODE_ORDER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoPayQrcodeOrderInfo entity) {
        // Bindings are cleared first because the statement is reused; a null id or orderNo then
        // leaves its slot as SQL NULL instead of the previous entity's value. With a null id,
        // AUTOINCREMENT assigns a new one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindString(2, orderNo);
        }

        // Always bound because the field is primitive, so this column never receives NULL.
        stmt.bindLong(3, entity.getQueryStartTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoPayQrcodeOrderInfo entity) {
        // Same binding as the DatabaseStatement variant for the Android statement type; keep the
        // two bodies in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindString(2, orderNo);
        }

        stmt.bindLong(3, entity.getQueryStartTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoPayQrcodeOrderInfo readEntity(Cursor cursor, int offset) {
        // id and orderNo keep SQL NULL as Java null; queryStartTime is read directly, which is
        // consistent with its NOT NULL column.
        NoPayQrcodeOrderInfo entity = new NoPayQrcodeOrderInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderNo
            cursor.getLong(offset + 2) // queryStartTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoPayQrcodeOrderInfo entity, int offset) {
        // Refills an existing entity in place, reading the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQueryStartTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoPayQrcodeOrderInfo entity, long rowId) {
        // The row id returned by the insert becomes the entity id, so a later update or delete of
        // the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoPayQrcodeOrderInfo entity) {
        // Tolerates a null entity, unlike hasKey, which dereferences it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoPayQrcodeOrderInfo entity) {
        // A null id marks the entity as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on this table.
        return true;
    }

}
