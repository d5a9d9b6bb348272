/*
 * Represents a POS device bound to a user and merchant, stored in the basePos SQLite table. A row
 * is identified by three values together: username, merchantCode and posSn. savePosInfo checks
 * that triple with PosIsNullByIdentifier on its own open connection and then inserts or updates.
 * queryBindPosList returns every device for a user and merchant pair, and deleteByUsername removes
 * those rows. toContentValues and the nested BindPosColumn keep the column names shared between
 * writes and reads.
 */
package com.talnerel.wallet.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.talnerel.wallet.database.DatebaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b> 绑定pos机记录<br/>
 */
public class BindPos implements Serializable {
    /**
     * username and merchantCode are public fields and also have accessors; together with posSn
     * they form the key used for matching rows.
     */
    public String username, merchantCode;
    private String posCati,posSn,typeNo,posBluetooth,status;

    public String getPosCati() {
        return posCati;
    }

    public void setPosCati(String posCati) {
        this.posCati = posCati;
    }

    public String getPosSn() {
        return posSn;
    }

    public void setPosSn(String posSn) {
        this.posSn = posSn;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    public String getPosBluetooth() {
        return posBluetooth;
    }

    public void setPosBluetooth(String posBluetooth) {
        this.posBluetooth = posBluetooth;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    /**
     * Name of the table that every query, insert, update and delete in this class uses.
     */
    public static final String TBL_NAME = "basePos";

    public BindPos() {

    }


    /**
     * Copies all seven fields through the getters; passing null throws NullPointerException.
     */
    public BindPos(BindPos bindPos){
        this.setUsername(bindPos.getUsername());
        this.setMerchantCode(bindPos.getMerchantCode());
        this.setPosCati(bindPos.getPosCati());
        this.setPosSn(bindPos.getPosSn());
        this.setTypeNo(bindPos.getTypeNo());
        this.setPosBluetooth(bindPos.getPosBluetooth());
        this.setStatus(bindPos.getStatus());
    }


    /**
     * Unlike the other methods, this one has no try/catch, so an exception from opening the
     * database or from insert reaches the caller.
     */
    public void savePosInfo(Context context){
        DatebaseHelper dbh = new DatebaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (PosIsNullByIdentifier(db, context, username,merchantCode,posSn))
            db.insert(TBL_NAME, null, toContentValues());
        else
            updatePos(db, context);
        db.close();
        dbh.close();
    }

    /*根据  绑定用户、商户编号、pos机序列号 判断绑定pos机号是否存在*/
    public boolean PosIsNullByIdentifier(SQLiteDatabase dbp, Context context, String usernameP, String merchantCodeP, String snP) {
        // Starts as true, so a failed query is reported as "not bound" and savePosInfo then
        // inserts.
        boolean isNull = true;
        try {
            String[] columns = {BindPosColumn.posSn};
            // All three values must match. For example, the same posSn under a different
            // merchantCode counts as absent and gets its own row.
            String selection = BindPosColumn.username + "=?  and " + BindPosColumn.merchantCode + "=?  and " + BindPosColumn.posSn + "=? ";
            String[] selectionArgs = {usernameP, merchantCodeP, snP};
            // When null is passed, the method opens and closes its own connection. Otherwise it
            // queries the caller's connection and leaves it open.
            if (dbp == null) {
                DatebaseHelper dbh = new DatebaseHelper(context);
                SQLiteDatabase db = dbh.getWritableDatabase();
                Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    isNull = false;
                }
                cursor.close();
                db.close();
                dbh.close();
            } else {
                Cursor cursor = dbp.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    isNull = false;
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNull;
    }

    /*修改pos信息*/
    public void updatePos(SQLiteDatabase db, Context context) {
        // Uses the connection the caller passed in and closes it after the update, so the caller
        // must not use db afterwards.
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            String whereClause = BindPosColumn.username + "=?  and " + BindPosColumn.merchantCode + "=?  and " + BindPosColumn.posSn + "=? ";
            String[] whereArgs = {username,merchantCode,posSn};
            db.update(TBL_NAME, toContentValues(), whereClause, whereArgs);
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens its own connection and updates only rows that match the username, merchantCode and
     * posSn triple. If none match, nothing is written, because this method has no insert fallback.
     */
    public void updatePos(Context context) {
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String whereClause = BindPosColumn.username + "=?  and " + BindPosColumn.merchantCode + "=?  and " + BindPosColumn.posSn + "=? ";
            String[] whereArgs = {username,merchantCode,posSn};
            db.update(TBL_NAME, toContentValues(), whereClause, whereArgs);
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*根据  绑定用户\商户编号  查询绑定pos机列表*/
    public List<BindPos> queryBindPosList(Context context, String usernameP, String merchantCodeP) {
        // Returns an empty list when no rows match and null only when an exception occurs, so
        // callers can tell "no devices" apart from a failure.
        List<BindPos> list = null;
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String[] columns = {BindPosColumn.username, BindPosColumn.merchantCode, BindPosColumn.posCati, BindPosColumn.posSn, BindPosColumn.typeNo, BindPosColumn.posBluetooth, BindPosColumn.status};
            String selection = BindPosColumn.username + "=?  and " + BindPosColumn.merchantCode + "=? ";
            String[] selectionArgs = {usernameP, merchantCodeP};
            list = new ArrayList<BindPos>();
            Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // Produces one BindPos per matching row in the order the query returns them. For
                // example, two devices bound under user "u1" and merchant "m1" give a list of two.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // These locals shadow the instance fields; the new object is filled only from
                    // the cursor values.
                    String username = cursor.getString(cursor.getColumnIndex(BindPosColumn.username));
                    String merchantCode = cursor.getString(cursor.getColumnIndex(BindPosColumn.merchantCode));
                    String posCati = cursor.getString(cursor.getColumnIndex(BindPosColumn.posCati));
                    String posSn = cursor.getString(cursor.getColumnIndex(BindPosColumn.posSn));
                    String typeNo = cursor.getString(cursor.getColumnIndex(BindPosColumn.typeNo));
                    String posBluetooth = cursor.getString(cursor.getColumnIndex(BindPosColumn.posBluetooth));
                    String status = cursor.getString(cursor.getColumnIndex(BindPosColumn.status));

                    BindPos posInfo = new BindPos();
                    posInfo.setUsername(username);
                    posInfo.setMerchantCode(merchantCode);
                    posInfo.setPosCati(posCati);
                    posInfo.setPosSn(posSn);
                    posInfo.setTypeNo(typeNo);
                    posInfo.setPosBluetooth(posBluetooth);
                    posInfo.setStatus(status);

                    list.add(posInfo);
                }
            }
            cursor.close();
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /*根据用户名删除pos机绑定信息*/
    public void deleteByUsername(Context context, String usernameP, String merchantCodeP) {
        // Removes every row for the user and merchant pair, whatever its posSn.
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String whereClause = BindPosColumn.username + "=?  and " + BindPosColumn.merchantCode + "=? ";
            String[] whereArgs = {usernameP,merchantCodeP};
            db.delete(TBL_NAME, whereClause, whereArgs);
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Description: 数据转换 </p>
     */
    private ContentValues toContentValues() {
        // Null fields are put as NULL, so an update through this map clears any column whose field
        // was not set.
        ContentValues values = new ContentValues();
        values.put(BindPosColumn.username, username);
        values.put(BindPosColumn.merchantCode, merchantCode);
        values.put(BindPosColumn.posCati, posCati);
        values.put(BindPosColumn.typeNo, typeNo);
        values.put(BindPosColumn.posSn, posSn);
        values.put(BindPosColumn.posBluetooth, posBluetooth);
        values.put(BindPosColumn.status, status);
        return values;
    }

    /**
     * Column names for the basePos table; the private constructor stops the class from being
     * instantiated.
     */
    public static final class BindPosColumn implements BaseColumns {
        public static final String username = "username";
        public static final String merchantCode = "merchantCode";
        public static final String posCati = "posCati";
        public static final String posSn = "posSn";//pos机编号（设备号）
        public static final String typeNo = "typeNo";//pos机型号
        public static final String posBluetooth = "posBluetooth";//绑定的蓝牙地址
        public static final String status = "status";

        private BindPosColumn() {
        }
    }
}
