/*
 * Builds a request that saves one bookkeeping entry. The fields are public strings, with getters
 * and setters over the same values. They describe the amount, time, category (dictId, dictName),
 * remark, spending type, location, customer and month. The flag is preset to "saveAccount", so
 * callers fill only the entry's data. No field is checked or converted here, so any format rule
 * for amounts, times or months lies with the caller.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: a new bookkeeping entry.
 */
public class SaveAccountParam extends BaseParam {
    public String merKey;
    /**
     * amount and createTime are plain strings; a caller building them from numbers or dates must
     * format them before setting.
     */
    public String amount;
    public String createTime;
    /**
     * These two names match the fields of MccType, so a chosen category's id and name have direct
     * counterparts here.
     */
    public String dictId;
    public String dictName;
    public String remark;
    public String spendingType;
    public String address;
    public String cityCode;
    public String customerName;
    public String type;
    /**
     * yearMonth is declared with the same name in GetMonthAccountListParam.
     */
    public String yearMonth;
    /**
     * The flag is preset at construction; setFlag would replace it for this object only.
     */
    public String flag = "saveAccount";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
