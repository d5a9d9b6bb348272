/*
 * Serializable bookkeeping entry with plain getters and setters: an int id, a long createTime and
 * seven String fields, none validated or converted.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;

/**
 * One bookkeeping entry.
 */
public class AccountItem implements Serializable {
    /**
     * id is an int here, but EditAccountParam carries it as a String while DelAccountParam uses an
     * int, so passing an entry on to an edit needs String.valueOf.
     */
    private int id;
    /**
     * amount is text, so sums need parsing; when unset it is null.
     */
    private String amount;
    /**
     * createTime is a long while EditAccountParam takes it as a String, so an edit converts it;
     * the list queries use long start and end times that match this type.
     */
    private long createTime;
    private String dictId;
    private String dictName;
    private String imagePath;
    private String remark;
    private String spendingType;
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSpendingType() {
        return spendingType;
    }

    public void setSpendingType(String spendingType) {
        this.spendingType = spendingType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
