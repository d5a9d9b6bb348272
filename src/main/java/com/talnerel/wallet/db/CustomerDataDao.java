/*
 * Maps CustomerData objects to the CUSTOMER_DATA SQLite table for greenDAO: createTable and
 * dropTable manage the schema, the two bindValues methods write an object's fields into insert or
 * update statements, and readKey and the readEntity methods build or refresh objects from cursor
 * rows. All of them share one column layout: property ordinal n is cursor column offset + n and
 * statement parameter n + 1. The Long id is an autoincrement row id that SQLite assigns on insert
 * and that is copied back into the object. Adding or moving a column means changing every one of
 * these places together.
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
 * DAO for table "CUSTOMER_DATA": one row per merchant number.
 */
public class CustomerDataDao extends AbstractDao<CustomerData, Long> {

    /**
     * Must match the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CUSTOMER_DATA";

    /**
     * Properties of entity CustomerData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal read by readEntity and, plus one, bound by
         * bindValues; the true flag marks the primary key, which maps to the _id column rather
         * than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CustomerNo = new Property(1, String.class, "customerNo", false, "CUSTOMER_NO");
        public final static Property CustomerName = new Property(2, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property CustomerAddress = new Property(3, String.class, "customerAddress", false, "CUSTOMER_ADDRESS");
        public final static Property CustomerEmail = new Property(4, String.class, "customerEmail", false, "CUSTOMER_EMAIL");
        public final static Property CustomerCode = new Property(5, String.class, "customerCode", false, "CUSTOMER_CODE");
        public final static Property CustomerPhone = new Property(6, String.class, "customerPhone", false, "CUSTOMER_PHONE");
        public final static Property GuideShown = new Property(7, boolean.class, "guideShown", false, "GUIDE_SHOWN");
        public final static Property VoiceEnabled = new Property(8, boolean.class, "voiceEnabled", false, "VOICE_ENABLED");
        public final static Property SoundEnabled = new Property(9, boolean.class, "soundEnabled", false, "SOUND_ENABLED");
        public final static Property PushEnabled = new Property(10, boolean.class, "pushEnabled", false, "PUSH_ENABLED");
    }

    public CustomerDataDao(DaoConfig config) {
        super(config);
    }

    public CustomerDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only DaoMaster.OpenHelper.onCreate passes false, on a fresh database; there a repeated
        // call would fail because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, and the flag columns can be
        // NOT NULL because bindValues always binds them; the unique index created after the table
        // allows each customerNo once, though SQLite lets several NULLs coexist under a unique
        // index.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CUSTOMER_NO\" TEXT ," + // 1: customerNo
                "\"CUSTOMER_NAME\" TEXT ," + // 2: customerName
                "\"CUSTOMER_ADDRESS\" TEXT ," + // 3: customerAddress
                "\"CUSTOMER_EMAIL\" TEXT ," + // 4: customerEmail
                "\"CUSTOMER_CODE\" TEXT ," + // 5: customerCode
                "\"CUSTOMER_PHONE\" TEXT ," + // 6: customerPhone
                "\"GUIDE_SHOWN\" INTEGER NOT NULL ," + // 7: guideShown
                "\"VOICE_ENABLED\" INTEGER NOT NULL ," + // 8: voiceEnabled
                "\"SOUND_ENABLED\" INTEGER NOT NULL ," + // 9: soundEnabled
                "\"PUSH_ENABLED\" INTEGER NOT NULL);"); // 10: pushEnabled
        // 索引
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CUSTOMER_DATA_CUSTOMER_NO ON \"CUSTOMER_DATA\"" +
                " (\"CUSTOMER_NO\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes the table's index together with the table, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomerData entity) {
        // Clearing first matters because the statement is reused: a null field is skipped rather
        // than bound, and without this it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next autoincrement value; a set
        // id targets that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String customerNo = entity.getCustomerNo();
        if (customerNo != null) {
            stmt.bindString(2, customerNo);
        }

        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(3, customerName);
        }

        String customerAddress = entity.getCustomerAddress();
        if (customerAddress != null) {
            stmt.bindString(4, customerAddress);
        }

        String customerEmail = entity.getCustomerEmail();
        if (customerEmail != null) {
            stmt.bindString(5, customerEmail);
        }

        String customerCode = entity.getCustomerCode();
        if (customerCode != null) {
            stmt.bindString(6, customerCode);
        }

        String customerPhone = entity.getCustomerPhone();
        if (customerPhone != null) {
            stmt.bindString(7, customerPhone);
        }

        // Flags always bind, as 1 or 0, matching the NOT NULL columns; for example guideShown true
        // binds 1 to parameter 8, which is property ordinal 7 plus one.
        stmt.bindLong(8, entity.getGuideShown() ? 1L : 0L);

        stmt.bindLong(9, entity.getVoiceEnabled() ? 1L : 0L);

        stmt.bindLong(10, entity.getSoundEnabled() ? 1L : 0L);

        stmt.bindLong(11, entity.getPushEnabled() ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload above, for the platform SQLiteStatement;
     * change both together when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomerData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String customerNo = entity.getCustomerNo();
        if (customerNo != null) {
            stmt.bindString(2, customerNo);
        }

        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(3, customerName);
        }

        String customerAddress = entity.getCustomerAddress();
        if (customerAddress != null) {
            stmt.bindString(4, customerAddress);
        }

        String customerEmail = entity.getCustomerEmail();
        if (customerEmail != null) {
            stmt.bindString(5, customerEmail);
        }

        String customerCode = entity.getCustomerCode();
        if (customerCode != null) {
            stmt.bindString(6, customerCode);
        }

        String customerPhone = entity.getCustomerPhone();
        if (customerPhone != null) {
            stmt.bindString(7, customerPhone);
        }

        stmt.bindLong(8, entity.getGuideShown() ? 1L : 0L);

        stmt.bindLong(9, entity.getVoiceEnabled() ? 1L : 0L);

        stmt.bindLong(10, entity.getSoundEnabled() ? 1L : 0L);

        stmt.bindLong(11, entity.getPushEnabled() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key sits at offset +
        // 0; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CustomerData readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the CustomerData constructor order; for example
        // with offset 0, cursor column 7 becomes guideShown. Flags are read as short and compared
        // with 0, so any non-zero value counts as true.
        CustomerData entity = new CustomerData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customerNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // customerName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // customerAddress
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // customerEmail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // customerCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // customerPhone
            cursor.getShort(offset + 7) != 0, // guideShown
            cursor.getShort(offset + 8) != 0, // voiceEnabled
            cursor.getShort(offset + 9) != 0, // soundEnabled
            cursor.getShort(offset + 10) != 0 // pushEnabled
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomerData entity, int offset) {
        // Overwrites every field of the given object, id included, from the row, reading the same
        // columns as the constructor form above, so an object already held elsewhere reflects the
        // database after this call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCustomerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCustomerAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCustomerEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCustomerCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCustomerPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGuideShown(cursor.getShort(offset + 7) != 0);
        entity.setVoiceEnabled(cursor.getShort(offset + 8) != 0);
        entity.setSoundEnabled(cursor.getShort(offset + 9) != 0);
        entity.setPushEnabled(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CustomerData entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite rowId is the _id value itself, so storing
        // it makes the object match its new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CustomerData entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomerData entity) {
        // Unlike getKey, this dereferences entity directly, so it must not be given null; false
        // means the object has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
