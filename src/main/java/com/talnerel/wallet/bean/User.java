/*
 * Represents a locally saved account and writes it to the SQLite user table, keyed by userId.
 * addToDataBase inserts a row when UserIsNull finds none for the id, and otherwise overwrites that
 * row through updateUser, both on the database the method opened. Every write passes the password
 * through hashPwd, so the table holds a salted PBKDF2 digest while the object keeps the plain
 * value it was given. updateUserPwdByUserId changes only the stored password for whichever id it
 * is given. The column names come from UserColumn.
 */
package com.talnerel.wallet.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnerel.wallet.database.DatebaseHelper;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import okio.ByteString;

/**
 * @描述: 本地账户列表的用户结构类
 */

public class User implements Serializable {
    private String userId;//用户名
    /**
     * Kept as given in memory. Only the writes to the table hash it.
     */
    private String pwd;//密码
    //姓名,身份证号
     private String personalName,indentityNo,phoneNo,bankName,cardNo;
    private String payPasswordStatus; // 支付密码状态
   private String cardStatus;//银行卡状态
    private String personalStatus;


    public static final String TBL_NAME = "user";


    public User() {

    }

    /**
     * Copies every field, including the unhashed password. A null argument throws
     * NullPointerException.
     */
    public User(User user) {
        setUserId(user.getUserId());
        setPwd(user.getPwd());
        setPersonalName(user.getPersonalName());
        setIndentityNo(user.getIndentityNo());
        setPhoneNo(user.getPhoneNo());
        setBankName(user.getBankName());
        setCardNo(user.getCardNo());
        setPayPasswordStatus(user.getPayPasswordStatus());
        setCardStatus(user.getCardStatus());
        setPersonalStatus(user.getPersonalStatus());

    }

    /**
     * Each call draws a new salt, so writing the same user twice stores two different pwd strings.
     */
    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(UserColumn.userId, userId);
        cv.put(UserColumn.pwd, hashPwd(pwd));
        cv.put(UserColumn.personalName, personalName);
        cv.put(UserColumn.indentityNo, indentityNo);
        cv.put(UserColumn.phoneNo, phoneNo);
        cv.put(UserColumn.bankName, bankName);
        cv.put(UserColumn.cardNo, cardNo);
        cv.put(UserColumn.payPasswordStatus, payPasswordStatus);
        cv.put(UserColumn.cardStatus, cardStatus);
        cv.put(UserColumn.personalStatus, personalStatus);
        return cv;
    }

    /**
     * The table keeps the password only as a salted PBKDF2 digest, "salt:digest" in hex.
     */
    private static String hashPwd(String pwd) {
        // A null password stays null, so the column is written as NULL and not hashed.
        if (pwd == null) {
            return null;
        }
        try {
            // Sixteen salt bytes become 32 hex digits, and the 256-bit digest is 32 bytes, or 64
            // hex digits. With the colon the stored value is 97 characters.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
            return ByteString.of(salt).hex() + ":" + ByteString.of(digest).hex();
        } catch (GeneralSecurityException e) {
            // The exception is wrapped as unchecked. Both write paths catch Exception, so a
            // missing algorithm skips the write and only prints the stack trace.
            throw new IllegalStateException(e);
        }
    }

    public void addToDataBase(Context context) {
        try {
            DatebaseHelper dbHelper = new DatebaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // UserIsNull returns true when no row has this id. A new id is therefore inserted and
            // an existing one updated.
            if (UserIsNull(db, context, userId)) {
                db.insert(TBL_NAME, null, toContentValues());
            } else {
                updateUser(db, context);
            }
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the query finds no row for userId. The context parameter is not used.
     */
    public boolean UserIsNull(SQLiteDatabase db, Context context, String userId) {
        boolean result = true;
        try {
            String[] columns = {UserColumn.userId};
            String selection = UserColumn.userId + "=? ";
            String[] selectionArgs = {userId};
            Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                result = false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rewrites every column of the row that has this userId from this object, so a null field
     * overwrites the stored value with NULL.
     */
    public void updateUser(SQLiteDatabase db, Context context) {
        try {
            String selection = UserColumn.userId + "=? ";
            String[] selectionArgs = {userId};
            db.update(TBL_NAME, toContentValues(), selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUserPwdByUserId(Context context, String userId,
                                      String newPwd) {

        // These are opened outside the try, so an open failure goes up to the caller. Once both
        // are open, the finally closes them.
        DatebaseHelper dbHelper = new DatebaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            String selection = UserColumn.userId + "=? ";
            String[] selectionArgs = {userId};
            ContentValues values = new ContentValues();
            values.put(UserColumn.pwd, hashPwd(newPwd));
            // Only pwd changes and the other columns keep their values. An unknown userId updates
            // zero rows without any error.
            db.update(TBL_NAME, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getIndentityNo() {
        return indentityNo;
    }

    public void setIndentityNo(String indentityNo) {
        this.indentityNo = indentityNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPayPasswordStatus() {
        return payPasswordStatus;
    }

    public void setPayPasswordStatus(String payPasswordStatus) {
        this.payPasswordStatus = payPasswordStatus;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getPersonalStatus() {
        return personalStatus;
    }

    public void setPersonalStatus(String personalStatus) {
        this.personalStatus = personalStatus;
    }

}
