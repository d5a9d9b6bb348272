/*
 * Parameters for changing one bookkeeping entry: twelve String fields, all public and also
 * reachable through plain accessors, with flag preset to editAccount.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: a changed bookkeeping entry.
 */
public class EditAccountParam extends BaseParam {
    public String merKey;
    /**
     * id and createTime are Strings, whereas AccountItem holds them as int and long, so filling
     * this from an entry means String.valueOf on both.
     */
    public String id;
    /**
     * amount passes as text with no range or format check here.
     */
    public String amount;
    public String createTime;
    /**
     * dictId and dictName are separate fields and nothing keeps them consistent, so changing the
     * category means setting both.
     */
    public String dictId;
    public String dictName;
    public String remark;
    public String spendingType;
    public String address;
    /**
     * cityCode and customerName have no counterpart on AccountItem, so when editing an entry they
     * must be filled from elsewhere.
     */
    public String cityCode;
    public String customerName;
    /**
     * The fields are public, so the preset flag can be overwritten directly as well as through
     * setFlag.
     */
    public String flag = "editAccount";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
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

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
