/*
 * Plain data holder for one CUSTOMER_DATA row, mapped column by column by CustomerDataDao: a
 * nullable id, six nullable strings and four boolean flags. The DAO writes the id back after
 * insert, and its unique index lets each non-null customerNo appear at most once.
 */
package com.talnerel.wallet.db;

/**
 * 每个商户（商户号）一行的本地信息和开关。
 */
public class CustomerData {

    /**
     * Null until the row is inserted; CustomerDataDao.hasKey treats null as no key, and
     * updateKeyAfterInsert then stores the SQLite row id here.
     */
    private Long id;
    /**
     * Backs the CUSTOMER_NO column, which has a unique index, so inserting a second object with
     * the same non-null value fails in SQLite.
     */
    private String customerNo;
    private String customerName;
    private String customerAddress;
    private String customerEmail;
    private String customerCode;
    private String customerPhone;
    /**
     * The four flags map to INTEGER NOT NULL columns holding 1 or 0; as primitives they never bind
     * as NULL, and any non-zero stored value reads back as true.
     */
    private boolean guideShown;
    private boolean voiceEnabled;
    private boolean soundEnabled;
    private boolean pushEnabled;

    /**
     * Leaves the id and every String null and all four flags false.
     */
    public CustomerData() {
    }

    /**
     * Parameter order equals the column order 0 to 10 that CustomerDataDao.readEntity passes
     * positionally; reordering parameters here without changing that call would put values in the
     * wrong fields without any error.
     */
    public CustomerData(Long id, String customerNo, String customerName, String customerAddress, String customerEmail,
                        String customerCode, String customerPhone, boolean guideShown, boolean voiceEnabled,
                        boolean soundEnabled, boolean pushEnabled) {
        this.id = id;
        this.customerNo = customerNo;
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.customerEmail = customerEmail;
        this.customerCode = customerCode;
        this.customerPhone = customerPhone;
        this.guideShown = guideShown;
        this.voiceEnabled = voiceEnabled;
        this.soundEnabled = soundEnabled;
        this.pushEnabled = pushEnabled;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /**
     * The boolean getters use the get prefix; CustomerDataDao.bindValues calls these exact names.
     */
    public boolean getGuideShown() {
        return guideShown;
    }

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public boolean getVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean getPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
