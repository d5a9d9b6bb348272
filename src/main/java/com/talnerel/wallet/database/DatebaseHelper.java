/*
 * SQLite helper that creates six local tables on first open and rebuilds the basePos table on
 * upgrade. Every CREATE statement uses IF NOT EXISTS, so calling onCreate again after dropping
 * basePos only recreates basePos. The user, pos, account_info, new_customer_sn and customer tables
 * keep their rows, and keep their old columns, across an upgrade. The upgrade path therefore
 * changes only the basePos schema.
 */
package com.talnerel.wallet.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 */
public class DatebaseHelper extends SQLiteOpenHelper {

    private final String TAG="datebase";
    /**
     * 数据库名称
     */
    private static final String DB_NAME = "mpos.db";

    /**
     * 数据库版本信息,新版发布增加数据库表字段时+1
     */
    private static final int DB_VERSION = 3;

    /**
     * 删除basePos表
     */
    public static final String DROP_TEMP_SUBSCRIBE = "drop table if exists basePos";

    /**
     * SQLiteOpenHelper compares the version stored in mpos.db with DB_VERSION when the database is
     * first opened. It calls onCreate for a new file and onUpgrade when the stored version is
     * lower.
     */
    public DatebaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("", "test DatebaseHelper, onCreate, 我来创建数据库");
        //创建用户表
        db.execSQL("CREATE TABLE IF NOT EXISTS user (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT," +
                "pwd TEXT," +
                "personalName TEXT," +
                "indentityNo TEXT," +
                "phoneNo TEXT," +
                "bankName TEXT," +
                "cardNo TEXT," +
                "payPasswordStatus TEXT," +
                "cardStatus TEXT," +
                "personalStatus TEXT);");

        //创建自绑定设备信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS pos (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "merchantCode TEXT," +
                "identifier TEXT," +
                "deviceType TEXT," +
                "name TEXT," +
                "sn TEXT," +
                "masterKey TEXT," +
                "posCati TEXT," +
                "shopNo TEXT," +
                "batchNo TEXT," +
                "systemTrackingNumber TEXT," +
                "pinKey TEXT," +
                "macKey TEXT," +
                "isConnect INTEGER," +
                "isInitial INTEGER," +
                "initialTime TEXT);");


        //创建首绑定设备信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS basePos (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "merchantCode TEXT," +
                "posCati TEXT," +
                "posSn TEXT," +
                "typeNo TEXT," +
                "posBluetooth TEXT," +
                "status TEXT);");

        //创建用户账户可用余额记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS account_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "collectMoneyAmount TEXT," +
                "yesterdayBalanceAmountRequestDate TEXT," +
                "yesterdayBalanceAmount TEXT);");

        // Each row ties a username and customerNo to a device sn.
        db.execSQL("CREATE TABLE IF NOT EXISTS new_customer_sn (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "customerNo TEXT," +
                "sn TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS customer (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "customerNo TEXT," +
                "customerFullName TEXT," +
                "customerShortName TEXT," +
                "partnerNo TEXT," +
                "partnerName TEXT," +
                "createTime TEXT);");
    }

    /**
     * The loop visits every version from oldVersion to newVersion inclusive, including oldVersion
     * itself. For old=1, new=3, version 1 matches no case, and versions 2 and 3 each drop and
     * recreate basePos, so basePos rows are lost. For old=2, new=3, both cases run as well.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    Log.i("", "test DatebaseHelper, to update, oldVersion="+oldVersion+",newVersion="+newVersion);
                    // The drop must come before onCreate, because the IF NOT EXISTS check would
                    // otherwise leave the old basePos table untouched.
                    db.execSQL(DROP_TEMP_SUBSCRIBE);//删除basePos表，在调用OnCreate（）时重新建表。
                    onCreate(db);
                    break;
                case 3:
                    Log.i("", "test DatebaseHelper, to update, oldVersion="+oldVersion+",newVersion="+newVersion);
                    db.execSQL(DROP_TEMP_SUBSCRIBE);//删除basePos表，在调用OnCreate（）时重新建表。
                    onCreate(db);
                    break;
            }
        }
    }
}
