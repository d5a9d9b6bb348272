/*
 * Records in a local SQLite table which (username, customer number, SN) triples have been saved,
 * and answers whether a given triple exists. addToDataBase inserts the current three fields as one
 * row. isNewCustomerSNAction queries by all three values and returns true on any match. Each call
 * opens its own DatebaseHelper and writable database and closes both on the normal path, so no
 * connection is kept between calls. The nested column class gives the names that the insert and
 * the query share.
 */
package com.talnerel.wallet.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.talnerel.wallet.database.DatebaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 新进件的商户前六位
 */

public class NewCustomerSN implements Serializable {
    public String username;
    private String customerNo;
    private String sn;

    public static final String TBL_NAME = "new_customer_sn";
    public static final String TAG = "new_customer_sn";

    /**
     * Implementing BaseColumns brings in the _ID and _COUNT names. The private constructor keeps
     * the class a holder of constants.
     */
    public static final class NewCustomerSNColumn implements BaseColumns {
        private NewCustomerSNColumn() {
        }

        public static final String username = "username";
        public static final String customerNo = "customerNo";// 商户号
        public static final String sn = "sn";// 需要扫描的商户sn号
    }

    public NewCustomerSN() {

    }

    /**
     * Copies the three fields through the setters. A null argument throws NullPointerException.
     */
    public NewCustomerSN(NewCustomerSN newCustomerSN) {
        setUsername(newCustomerSN.getUsername());
        setCustomerNo(newCustomerSN.getCustomerNo());
        setSn(newCustomerSN.getSn());
    }

    /**
     * The keys must match NewCustomerSNColumn, because isNewCustomerSNAction selects by these same
     * column names.
     */
    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(NewCustomerSNColumn.username, username);
        cv.put(NewCustomerSNColumn.customerNo, customerNo);
        cv.put(NewCustomerSNColumn.sn, sn);
        return cv;
    }

    /**
     * 保存
     *
     * @param context 上下文
     */
    public void addToDataBase(Context context) {
        try {
            DatebaseHelper dbHelper = new DatebaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null field is stored as SQL NULL, and the equality query below can never match
            // NULL.
            db.insert(TBL_NAME, null, toContentValues());
            db.close();
            dbHelper.close();
            Log.i("testNew", "testNew,保存商户成功,sn=" + sn);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是新客户,刷卡的经过
     *
     * @param context    上下文
     * @param usernameP  用户名
     */
    public boolean isNewCustomerSNAction(Context context, String usernameP, String customerNoP, String snP) {
        try {
            DatebaseHelper dbHelper = new DatebaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String[] columns = {NewCustomerSNColumn.sn};
            // All three columns must match. A row (u1, C1, S1) is found for the arguments (u1, C1,
            // S1) but not for (u2, C1, S1).
            String selection = NewCustomerSNColumn.username + "=?  and " + NewCustomerSNColumn.customerNo + "=?  and " + NewCustomerSNColumn.sn + "=? ";
            String[] selectionArgs = {usernameP,customerNoP,snP};
            List<NewCustomerSN> list = null;
            Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
            // Rows are copied into a list only so they can be counted. An empty cursor leaves list
            // null, and that leads to false.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String sn = cursor.getString(cursor.getColumnIndex(NewCustomerSNColumn.sn));
                    NewCustomerSN customerSN = new NewCustomerSN();
                    customerSN.setSn(sn);
                    list.add(customerSN);
                }
            }
            cursor.close();
            db.close();
            dbHelper.close();
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a database that can't be opened, returns false, the same as
            // no match.
            return false;
        }
        return false;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

}
