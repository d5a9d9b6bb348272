/*
 * Holds one user's account figures as strings and stores them in the account_info SQLite table,
 * using username as the row key. addToDataBase opens a writable database through DatebaseHelper
 * and asks AccountInfoIsNull, on that same connection, whether a row with this username exists. It
 * then either inserts a new row or calls updateAccountInfo on that connection, and closes
 * everything at the end. queryAccountInfo reads the rows for a given username and returns the
 * first one as a new object. toContentValues and AccountInfoColumn supply the column names, so the
 * write paths and the read path agree.
 */
package com.talnerel.wallet.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnerel.wallet.database.DatebaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountInfo implements Serializable {
    /**
     * Acts as the row key: every existence check, update and query matches on this value.
     */
    private String username;

    /**
     * Amounts and dates are kept as strings and are never parsed here, so they are stored and
     * returned exactly as the caller set them.
     */
    private String collectMoneyAmount;//我的收款额
    private String yesterdayBalanceAmountRequestDate;//昨日收益更新时间
    private String yesterdayBalanceAmount;//昨日收益

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCollectMoneyAmount() {
        return collectMoneyAmount;
    }

    public void setCollectMoneyAmount(String collectMoneyAmount) {
        this.collectMoneyAmount = collectMoneyAmount;
    }

    public String getYesterdayBalanceAmountRequestDate() {
        return yesterdayBalanceAmountRequestDate;
    }

    public void setYesterdayBalanceAmountRequestDate(String yesterdayBalanceAmountRequestDate) {
        this.yesterdayBalanceAmountRequestDate = yesterdayBalanceAmountRequestDate;
    }

    public String getYesterdayBalanceAmount() {
        return yesterdayBalanceAmount;
    }

    public void setYesterdayBalanceAmount(String yesterdayBalanceAmount) {
        this.yesterdayBalanceAmount = yesterdayBalanceAmount;
    }

    /**
     * Name of the table that every query, insert and update in this class uses.
     */
    public static final String TBL_NAME = "account_info";

    public AccountInfo() {
    }

    /**
     * Copies all four fields through the getters; passing null throws NullPointerException at the
     * first getter call.
     */
    public AccountInfo(AccountInfo accountInfo) {
        this.setUsername(accountInfo.getUsername());
        this.setCollectMoneyAmount(accountInfo.getCollectMoneyAmount());
        this.setYesterdayBalanceAmountRequestDate(accountInfo.getYesterdayBalanceAmountRequestDate());
        this.setYesterdayBalanceAmount(accountInfo.getYesterdayBalanceAmount());
    }

    /**
     * <p>Description: 资料添加到数据库 </p>
     */
    public void addToDataBase(Context context) {
        // Any exception, including one from opening the database, is printed and then swallowed,
        // so the caller gets no sign that the save failed.
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            // Chooses between insert and update on the same open connection. For example, if a row
            // for "alice" already exists, AccountInfoIsNull returns false and updateAccountInfo
            // rewrites that row instead of adding a second one.
            if (AccountInfoIsNull(db, context, username))
                db.insert(TBL_NAME, null, toContentValues());
            else
                updateAccountInfo(db, context);
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*判断账号资料是否存在*/
    public boolean AccountInfoIsNull(SQLiteDatabase db, Context context, String username) {
        // Starts as true, so a failed query is reported as "no row" and leads addToDataBase to
        // insert.
        boolean isNull = true;
        try {
            // Only the key column is fetched, because only whether a row exists matters here.
            String[] columns = {AccountInfoColumn.username};
            String selection = AccountInfoColumn.username + "=? ";
            String[] selectionArgs = {username};
            Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
            // moveToFirst returns false on an empty cursor, which leaves isNull true.
            if (cursor.moveToFirst()) {
                isNull = false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNull;
    }

    /*修改账号资料*/
    public void updateAccountInfo(SQLiteDatabase db, Context context) {
        try {
            // Overwrites all four columns of every row with this username; a null field is written
            // as NULL.
            String whereClause = AccountInfoColumn.username + "=? ";
            String[] whereArgs = {username};
            db.update(TBL_NAME, toContentValues(), whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*查询用户资料*/
    public AccountInfo queryAccountInfo(Context context, String usernameStr) {
        // Stays null when no row matches or when any exception is thrown, so callers must check
        // for null.
        AccountInfo accountInfo = null;
        try {
            List<AccountInfo> list = null;
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String[] columns = {AccountInfoColumn.username, AccountInfoColumn.collectMoneyAmount,
                    AccountInfoColumn.yesterdayBalanceAmountRequestDate, AccountInfoColumn.yesterdayBalanceAmount};
            String selection = AccountInfoColumn.username + "=? ";
            String[] selectionArgs = {usernameStr};
            Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
            // Builds one object per matching row, but only the first is returned. With two rows
            // for "bob", the list holds two entries and list.get(0) is the result.
            if (cursor.moveToFirst()) {
                list = new ArrayList<AccountInfo>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String collectMoneyAmount = cursor.getString(cursor.getColumnIndex(AccountInfoColumn.collectMoneyAmount));
                    String yesterdayBalanceAmountRequestDate = cursor.getString(cursor.getColumnIndex(AccountInfoColumn.yesterdayBalanceAmountRequestDate));
                    String yesterdayBalanceAmount = cursor.getString(cursor.getColumnIndex(AccountInfoColumn.yesterdayBalanceAmount));

                    AccountInfo accountInfo1 = new AccountInfo();
                    // The username comes from the argument rather than from the cursor; both are
                    // equal because the selection matched on it.
                    accountInfo1.setUsername(usernameStr);
                    accountInfo1.setCollectMoneyAmount(collectMoneyAmount);
                    accountInfo1.setYesterdayBalanceAmountRequestDate(yesterdayBalanceAmountRequestDate);
                    accountInfo1.setYesterdayBalanceAmount(yesterdayBalanceAmount);
                    list.add(accountInfo1);
                }
            }
            cursor.close();
            db.close();
            dbh.close();
            if (list != null && list.size() >= 1)
                accountInfo = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * <p>Description: 数据转换 </p>
     */
    private ContentValues toContentValues() {
        // Keys are the AccountInfoColumn names, which lets insert and update share one mapping.
        ContentValues values = new ContentValues();
        values.put(AccountInfoColumn.username, username);
        values.put(AccountInfoColumn.collectMoneyAmount, collectMoneyAmount);
        values.put(AccountInfoColumn.yesterdayBalanceAmountRequestDate, yesterdayBalanceAmountRequestDate);
        values.put(AccountInfoColumn.yesterdayBalanceAmount, yesterdayBalanceAmount);
        return values;
    }
}
