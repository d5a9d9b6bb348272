/*
 * Models a customer record owned by a user and stores it in the customer SQLite table.
 * addToDataBase always inserts a new row without checking for an existing one, so saving the same
 * customer twice leaves two rows. queryCustomerList returns every row for a username, and
 * deleteByUsername removes them all. Each method opens and closes its own connection through
 * DatebaseHelper. The check flag lives only in memory: toContentValues never writes it, so every
 * Customer built by a query starts with check set to false.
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
 * <b>功能描述：客户信息</b> <br/>
 */
public class Customer implements Serializable {

    private String username;
    private String customerNo;
    private String customerFullName;
    private String customerShortName;
    /**
     * In-memory selection flag; it is not stored in the table and defaults to false.
     */
    private boolean check;//是否选择
    private String partnerNo;
    private String partnerName;
    private String createTime;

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

    public String getCustomerFullName() {
        return customerFullName;
    }

    public void setCustomerFullName(String customerFullName) {
        this.customerFullName = customerFullName;
    }

    public String getCustomerShortName() {
        return customerShortName;
    }

    public void setCustomerShortName(String customerShortName) {
        this.customerShortName = customerShortName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * TAG also serves as the table name, so changing TAG changes which table every method reads
     * and writes.
     */
    public static final String TAG="customer";
    public static final String TBL_NAME = TAG;

    public Customer() {
    }

    /**
     * Copies all eight fields, including check, so a copy keeps the selection state of the
     * original; passing null throws NullPointerException.
     */
    public Customer(Customer customer) {
        this.setUsername(customer.getUsername());
        this.setCustomerNo(customer.getCustomerNo());
        this.setCustomerFullName(customer.getCustomerFullName());
        this.setCustomerShortName(customer.getCustomerShortName());
        this.setCheck(customer.isCheck());
        this.setPartnerNo(customer.getPartnerNo());
        this.setPartnerName(customer.getPartnerName());
        this.setCreateTime(customer.getCreateTime());
    }

    /**
     * <p>Description: 数据转换 </p>
     */
    private ContentValues toContentValues() {
        // Seven columns are written; check is not among them.
        ContentValues values = new ContentValues();
        values.put(CustomerColumn.username, username);
        values.put(CustomerColumn.customerNo, customerNo);
        values.put(CustomerColumn.customerFullName, customerFullName);
        values.put(CustomerColumn.customerShortName, customerShortName);
        values.put(CustomerColumn.partnerNo,partnerNo);
        values.put(CustomerColumn.partnerName,partnerName);
        values.put(CustomerColumn.createTime,createTime);
        return values;
    }

    /**
     * <p>Description: 资料添加到数据库 </p>
     */
    public void addToDataBase(Context context) {
        // Inserts without any existence check. Any exception is printed and swallowed, so the
        // caller cannot tell whether the insert happened.
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            db.insert(TBL_NAME, null, toContentValues());
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*根据用户名查询客户列表*/
    public List<Customer> queryCustomerList(Context context, String usernameP) {
        // Stays null both when no rows match and when an exception occurs, unlike
        // BindPos.queryBindPosList, which returns an empty list for no rows.
        List<Customer> list = null;
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            // The projection leaves out check, which matches the columns that toContentValues
            // writes.
            String[] columns = {CustomerColumn.username, CustomerColumn.customerNo, CustomerColumn.customerFullName,
                    CustomerColumn.customerShortName, Customer.CustomerColumn.partnerNo,Customer.CustomerColumn.partnerName,Customer.CustomerColumn.createTime};
            String selection = CustomerColumn.username + "=? ";
            String[] selectionArgs = {usernameP};
            Cursor cursor = db.query(TBL_NAME, columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                list = new ArrayList<Customer>();
                // Produces one Customer per matching row in the order the query returns them. For
                // example, three rows for "amy" give a list of three, each with check false.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String username = cursor.getString(cursor.getColumnIndex(CustomerColumn.username));
                    String customerNo = cursor.getString(cursor.getColumnIndex(CustomerColumn.customerNo));
                    String customerFullName = cursor.getString(cursor.getColumnIndex(CustomerColumn.customerFullName));
                    String customerShortName = cursor.getString(cursor.getColumnIndex(CustomerColumn.customerShortName));
                    String partnerNo = cursor.getString(cursor.getColumnIndex(CustomerColumn.partnerNo));
                    String partnerName = cursor.getString(cursor.getColumnIndex(CustomerColumn.partnerName));
                    String createTime = cursor.getString(cursor.getColumnIndex(CustomerColumn.createTime));

                    Customer customer = new Customer();
                    customer.setUsername(username);
                    customer.setCustomerNo(customerNo);
                    customer.setCustomerFullName(customerFullName);
                    customer.setCustomerShortName(customerShortName);
                    customer.setPartnerNo(partnerNo);
                    customer.setPartnerName(partnerName);
                    customer.setCreateTime(createTime);
                    list.add(customer);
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

    /*根据用户名删除客户资料*/
    public void deleteByUsername(Context context, String usernameP) {
        try {
            DatebaseHelper dbh = new DatebaseHelper(context);
            SQLiteDatabase db = dbh.getWritableDatabase();
            // Matches only on username, so every customer row of that user is removed.
            String whereClause = CustomerColumn.username + "=?";
            String[] whereArgs = {usernameP};
            db.delete(TBL_NAME, whereClause, whereArgs);
            db.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Column names for the customer table; the private constructor stops the class from being
     * instantiated.
     */
    public static final class CustomerColumn implements BaseColumns {
        public static final String username = "username";
        public static final String customerNo = "customerNo";
        public static final String customerFullName = "customerFullName";
        public static final String customerShortName = "customerShortName";
        public static final String check = "check";
        public static final String partnerNo = "partnerNo";
        public static final String partnerName = "partnerName";
        public static final String createTime = "createTime";

        private CustomerColumn() {
        }
    }

}
