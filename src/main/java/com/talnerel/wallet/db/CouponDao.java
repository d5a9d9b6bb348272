/*
 * Maps CouponEntity objects to rows of COUPON_ENTITY for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes an entity's fields into a prepared insert or update
 * statement, and readEntity and readKey rebuild entities from a cursor. Properties gives each
 * field its column ordinal, and that ordinal drives both statement indexes (ordinal + 1) and
 * cursor columns (offset + ordinal). Column order, Properties, both bindValues and both readEntity
 * methods must therefore change together. The key is the SQLite row id, written back into the
 * entity after insert.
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
 * DAO for table "COUPON_ENTITY": one row per merchant number and bank customer number, so insertOrReplace
 * overwrites the row of the same pair.
 */
public class CouponDao extends AbstractDao<CouponEntity, Long> {

    /**
     * createTable and dropTable write this name literally instead of reading the constant, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "COUPON_ENTITY";

    /**
     * Properties of entity CouponEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the primary key (fourth argument true) and maps to column _id; every other field
         * maps to a plain column named in upper snake case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CustomerNo = new Property(1, String.class, "customerNo", false, "CUSTOMER_NO");
        public final static Property CustomerName = new Property(2, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property BankCustomerNo = new Property(3, String.class, "bankCustomerNo", false, "BANK_CUSTOMER_NO");
        public final static Property LmNo = new Property(4, String.class, "lmNo", false, "LM_NO");
        public final static Property BuyCount = new Property(5, String.class, "buyCount", false, "BUY_COUNT");
        public final static Property RecommendCusNo = new Property(6, String.class, "recommendCusNo", false, "RECOMMEND_CUS_NO");
        public final static Property RecommendFacePriceType = new Property(7, String.class, "recommendFacePriceType", false, "RECOMMEND_FACE_PRICE_TYPE");
        public final static Property FacePrice = new Property(8, String.class, "facePrice", false, "FACE_PRICE");
        /**
         * Charge is a primitive boolean, so unlike the String columns it never holds null and is
         * stored as INTEGER 1 or 0.
         */
        public final static Property Charge = new Property(9, boolean.class, "charge", false, "CHARGE");
    }

    public CouponDao(DaoConfig config) {
        super(config);
    }

    public CouponDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is false the clause is left out, so creating a table or index that
        // already exists throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id, and AUTOINCREMENT keeps the
        // ids of deleted rows from being handed out again. The unique index that follows uses the
        // same ifNotExists clause. SQLite treats NULLs as distinct in a unique index, so rows with
        // a null CUSTOMER_NO or BANK_CUSTOMER_NO never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"COUPON_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CUSTOMER_NO\" TEXT ," + // 1: customerNo
                "\"CUSTOMER_NAME\" TEXT ," + // 2: customerName
                "\"BANK_CUSTOMER_NO\" TEXT ," + // 3: bankCustomerNo
                "\"LM_NO\" TEXT ," + // 4: lmNo
                "\"BUY_COUNT\" TEXT ," + // 5: buyCount
                "\"RECOMMEND_CUS_NO\" TEXT ," + // 6: recommendCusNo
                "\"RECOMMEND_FACE_PRICE_TYPE\" TEXT ," + // 7: recommendFacePriceType
                "\"FACE_PRICE\" TEXT ," + // 8: facePrice
                "\"CHARGE\" INTEGER NOT NULL);"); // 9: charge
        // 索引
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_COUPON_ENTITY_CUSTOMER_NO_BANK_CUSTOMER_NO ON \"COUPON_ENTITY\"" +
                " (\"CUSTOMER_NO\" ASC,\"BANK_CUSTOMER_NO\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also drops its unique index in SQLite, so no separate DROP INDEX is
        // issued.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUPON_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CouponEntity entity) {
        // Cleared first because greenDAO reuses statements: a null field below is simply not
        // bound. Only a cleared slot reliably goes in as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound and so NULL on insert, which lets SQLite assign the
            // next row id.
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

        String bankCustomerNo = entity.getBankCustomerNo();
        if (bankCustomerNo != null) {
            stmt.bindString(4, bankCustomerNo);
        }

        String lmNo = entity.getLmNo();
        if (lmNo != null) {
            stmt.bindString(5, lmNo);
        }

        String buyCount = entity.getBuyCount();
        if (buyCount != null) {
            stmt.bindString(6, buyCount);
        }

        String recommendCusNo = entity.getRecommendCusNo();
        if (recommendCusNo != null) {
            stmt.bindString(7, recommendCusNo);
        }

        String recommendFacePriceType = entity.getRecommendFacePriceType();
        if (recommendFacePriceType != null) {
            stmt.bindString(8, recommendFacePriceType);
        }

        String facePrice = entity.getFacePrice();
        if (facePrice != null) {
            stmt.bindString(9, facePrice);
        }

        // Always bound as 1 for true and 0 for false, which satisfies the NOT NULL column.
        stmt.bindLong(10, entity.getCharge() ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, for when greenDAO runs on a platform
     * SQLiteStatement; a new column must be added to both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CouponEntity entity) {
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

        String bankCustomerNo = entity.getBankCustomerNo();
        if (bankCustomerNo != null) {
            stmt.bindString(4, bankCustomerNo);
        }

        String lmNo = entity.getLmNo();
        if (lmNo != null) {
            stmt.bindString(5, lmNo);
        }

        String buyCount = entity.getBuyCount();
        if (buyCount != null) {
            stmt.bindString(6, buyCount);
        }

        String recommendCusNo = entity.getRecommendCusNo();
        if (recommendCusNo != null) {
            stmt.bindString(7, recommendCusNo);
        }

        String recommendFacePriceType = entity.getRecommendFacePriceType();
        if (recommendFacePriceType != null) {
            stmt.bindString(8, recommendFacePriceType);
        }

        String facePrice = entity.getFacePrice();
        if (facePrice != null) {
            stmt.bindString(9, facePrice);
        }

        stmt.bindLong(10, entity.getCharge() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CouponEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. At offset 0, charge is column
        // 9; with offset 10, after another entity's ten columns, _id is column 10 and charge
        // column 19.
        CouponEntity entity = new CouponEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customerNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // customerName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bankCustomerNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lmNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // buyCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // recommendCusNo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // recommendFacePriceType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // facePrice
            cursor.getShort(offset + 9) != 0 // charge
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place with the same column mapping as the constructor
     * form, overwriting every field including id.
     */
    @Override
    public void readEntity(Cursor cursor, CouponEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCustomerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBankCustomerNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLmNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBuyCount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecommendCusNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRecommendFacePriceType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFacePrice(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Read as a short and compared with 0, so any nonzero stored value becomes true.
        entity.setCharge(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CouponEntity entity, long rowId) {
        // The row id SQLite returned becomes the entity's id; for example, an entity inserted with
        // a null id and given row 7 then reports getId() 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CouponEntity entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CouponEntity entity) {
        // Unlike getKey, this dereferences entity, so the entity must not be null; a null id means
        // the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because CouponEntity has setters, so greenDAO may write the new key back after
        // insert through updateKeyAfterInsert.
        return true;
    }

}
