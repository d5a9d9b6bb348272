/*
 * Maps HomeAdEntity objects to the HOME_AD_ENTITY SQLite table for greenDAO, in the same pattern
 * as CustomerDataDao but with a caller-supplied String key. The schema methods create or drop the
 * table, the two bindValues methods write all thirteen fields into statement parameters 1 to 13,
 * and readKey and the readEntity methods rebuild or refresh objects from cursor columns offset + 0
 * to offset + 12. Every column except the key is nullable, and a NULL reads back as null, not 0.
 * The table has no secondary index.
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
 * DAO for table "HOME_AD_ENTITY": the ads kept with their display counts.
 */
public class HomeAdDao extends AbstractDao<HomeAdEntity, String> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "HOME_AD_ENTITY";

    /**
     * Properties of entity HomeAdEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a String column named ID, marked by the true flag; unlike CUSTOMER_DATA there
         * is no generated _id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * Constant names use underscores, but the third argument gives the entity property name,
         * for example startTime for Start_time; queries use the constants, and the entity uses the
         * property names.
         */
        public final static Property Start_time = new Property(2, Long.class, "startTime", false, "START_TIME");
        public final static Property End_time = new Property(3, Long.class, "endTime", false, "END_TIME");
        /**
         * Property imagePath is read in bindValues through getImageUrl and written in readEntity
         * through setImagePath, and adUrl likewise through getLink and setAdUrl, so each pair must
         * address the same field.
         */
        public final static Property Image_path = new Property(4, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property Click_type = new Property(5, String.class, "clickType", false, "CLICK_TYPE");
        public final static Property Ad_url = new Property(6, String.class, "adUrl", false, "AD_URL");
        public final static Property Page_type = new Property(7, String.class, "pageType", false, "PAGE_TYPE");
        public final static Property Popup_rule = new Property(8, String.class, "popupRule", false, "POPUP_RULE");
        public final static Property Rule_number = new Property(9, Long.class, "ruleNumber", false, "RULE_NUMBER");
        public final static Property Click_number = new Property(10, Long.class, "clickNumber", false, "CLICK_NUMBER");
        public final static Property Display_count = new Property(11, Long.class, "displayCount", false, "DISPLAY_COUNT");
        public final static Property Last_display_time = new Property(12, Long.class, "lastDisplayTime", false, "LAST_DISPLAY_TIME");
    }

    public HomeAdDao(DaoConfig config) {
        super(config);
    }

    public HomeAdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only DaoMaster.OpenHelper.onCreate passes false, on a fresh database; true lets the call
        // be repeated without error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so an entity with a null id is rejected and a second
        // insert with an existing id fails on the key; the Long columns are INTEGER and accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_AD_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"START_TIME\" INTEGER ," + // 2: startTime
                "\"END_TIME\" INTEGER ," + // 3: endTime
                "\"IMAGE_PATH\" TEXT ," + // 4: imagePath
                "\"CLICK_TYPE\" TEXT ," + // 5: clickType
                "\"AD_URL\" TEXT ," + // 6: adUrl
                "\"PAGE_TYPE\" TEXT ," + // 7: pageType
                "\"POPUP_RULE\" TEXT ," + // 8: popupRule
                "\"RULE_NUMBER\" INTEGER ," + // 9: ruleNumber
                "\"CLICK_NUMBER\" INTEGER ," + // 10: clickNumber
                "\"DISPLAY_COUNT\" INTEGER ," + // 11: displayCount
                "\"LAST_DISPLAY_TIME\" INTEGER);"); // 12: lastDisplayTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_AD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeAdEntity entity) {
        // Clearing first stops a skipped null field from reusing the value bound for the previous
        // entity on this reused statement.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id is left unbound, i.e. NULL, which the NOT NULL key column rejects, so callers
        // must set the id before insert.
        if (id != null) {
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }

        // Parameter 5 (IMAGE_PATH) takes getImageUrl, and parameter 7 below (AD_URL) takes
        // getLink.
        String imagePath = entity.getImageUrl();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }

        String clickType = entity.getClickType();
        if (clickType != null) {
            stmt.bindString(6, clickType);
        }

        String adUrl = entity.getLink();
        if (adUrl != null) {
            stmt.bindString(7, adUrl);
        }

        String pageType = entity.getPageType();
        if (pageType != null) {
            stmt.bindString(8, pageType);
        }

        String popupRule = entity.getPopupRule();
        if (popupRule != null) {
            stmt.bindString(9, popupRule);
        }

        // The counts are boxed Longs, so a null count is stored as NULL and stays null when read
        // rather than becoming 0; for example a null displayCount leaves parameter 12 unbound.
        Long ruleNumber = entity.getRuleNumber();
        if (ruleNumber != null) {
            stmt.bindLong(10, ruleNumber);
        }

        Long clickNumber = entity.getClickNumber();
        if (clickNumber != null) {
            stmt.bindLong(11, clickNumber);
        }

        Long displayCount = entity.getDisplayCount();
        if (displayCount != null) {
            stmt.bindLong(12, displayCount);
        }

        Long lastDisplayTime = entity.getLastDisplayTime();
        if (lastDisplayTime != null) {
            stmt.bindLong(13, lastDisplayTime);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload above; change both together when a column is
     * added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeAdEntity entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }

        String imagePath = entity.getImageUrl();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }

        String clickType = entity.getClickType();
        if (clickType != null) {
            stmt.bindString(6, clickType);
        }

        String adUrl = entity.getLink();
        if (adUrl != null) {
            stmt.bindString(7, adUrl);
        }

        String pageType = entity.getPageType();
        if (pageType != null) {
            stmt.bindString(8, pageType);
        }

        String popupRule = entity.getPopupRule();
        if (popupRule != null) {
            stmt.bindString(9, popupRule);
        }

        Long ruleNumber = entity.getRuleNumber();
        if (ruleNumber != null) {
            stmt.bindLong(10, ruleNumber);
        }

        Long clickNumber = entity.getClickNumber();
        if (clickNumber != null) {
            stmt.bindLong(11, clickNumber);
        }

        Long displayCount = entity.getDisplayCount();
        if (displayCount != null) {
            stmt.bindLong(12, displayCount);
        }

        Long lastDisplayTime = entity.getLastDisplayTime();
        if (lastDisplayTime != null) {
            stmt.bindLong(13, lastDisplayTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is text, read from the first of this entity's columns at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public HomeAdEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments are positional in column order 0 to 12; for example with offset 2,
        // cursor column 14 becomes lastDisplayTime.
        HomeAdEntity entity = new HomeAdEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imagePath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // clickType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // adUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pageType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // popupRule
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // ruleNumber
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // clickNumber
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // displayCount
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // lastDisplayTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeAdEntity entity, int offset) {
        // Overwrites all thirteen fields of an existing object, id included, through setters whose
        // names differ for imagePath and adUrl from the getters bindValues uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setImagePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClickType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPageType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPopupRule(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRuleNumber(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setClickNumber(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setDisplayCount(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setLastDisplayTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
    }

    @Override
    protected final String updateKeyAfterInsert(HomeAdEntity entity, long rowId) {
        // The SQLite rowId is ignored because the key is the caller's String, so the entity's
        // existing id is returned unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(HomeAdEntity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HomeAdEntity entity) {
        // Dereferences entity without a null check; a null id means the object cannot be found in
        // the table by key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these objects, addressing each row by
        // its String ID.
        return true;
    }

}
