/*
 * Builds a request that sends a merchant's shop data. It carries the merchant key, phone number,
 * shop name, contact, address and company type. It also carries five picture fields and a
 * noEncryptKey. The fields are public strings with accessors over the same values. The class has
 * no flag field, unlike the ID card requests in the same package.
 */
package com.talnerel.http.entity.auth;

import com.talnerel.http.entity.BaseParam;

/**
 * The merchant's shop data and pictures.
 */
public class AuthMerchantParam extends BaseParam {
    /**
     * No field is checked here; a null or empty value is kept as is.
     */
    public String merKey;
    public String phoneNo;
    public String shopName;
    public String linkMan;
    public String address;
    public String companyType;
    /**
     * The pictures are plain strings (business licence, shop front, inside, cashier, lease). The
     * class does not load, encode or validate them, so the caller must put them in their final
     * form before setting.
     */
    public String businessLicenesPic;
    public String shopHeadPic;
    public String shopInsidePic;
    public String cashierPic;
    public String leasePic;
    /**
     * noEncryptKey is stored like any other field; nothing in this class reads or uses it.
     */
    public String noEncryptKey;

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getBusinessLicenesPic() {
        return businessLicenesPic;
    }

    public void setBusinessLicenesPic(String businessLicenesPic) {
        this.businessLicenesPic = businessLicenesPic;
    }

    public String getShopHeadPic() {
        return shopHeadPic;
    }

    public void setShopHeadPic(String shopHeadPic) {
        this.shopHeadPic = shopHeadPic;
    }

    public String getShopInsidePic() {
        return shopInsidePic;
    }

    public void setShopInsidePic(String shopInsidePic) {
        this.shopInsidePic = shopInsidePic;
    }

    public String getCashierPic() {
        return cashierPic;
    }

    public void setCashierPic(String cashierPic) {
        this.cashierPic = cashierPic;
    }

    public String getLeasePic() {
        return leasePic;
    }

    public void setLeasePic(String leasePic) {
        this.leasePic = leasePic;
    }

    public String getNoEncryptKey() {
        return noEncryptKey;
    }

    public void setNoEncryptKey(String noEncryptKey) {
        this.noEncryptKey = noEncryptKey;
    }
}
