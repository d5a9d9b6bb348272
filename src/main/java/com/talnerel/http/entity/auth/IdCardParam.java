/*
 * Builds the ID card step of identity checking. It carries the merchant key, the holder's name,
 * the ID number, the address and the issuing organ. It also holds the validity dates, an area
 * code, the current page, noEncryptKey and three card pictures. The flag is preset to
 * "idCardAuth". It shares that flag field with IdAuthFaceParam, which has a different preset.
 */
package com.talnerel.http.entity.auth;

import com.talnerel.http.entity.BaseParam;

/**
 * customerIdCardAuthHandle: the ID card pictures and data.
 */
public class IdCardParam extends BaseParam {
    public String merKey;
    public String legalPerson;
    /**
     * identityNo is kept as a string, so leading zeros or letters are never lost to number
     * parsing.
     */
    public String identityNo;
    public String address;
    public String organ;
    /**
     * startDate and endDate are free strings; the class does not compare them or check their
     * format.
     */
    public String startDate;
    public String endDate;
    /**
     * adCode is stored as given; nothing here looks it up.
     */
    public String adCode;
    /**
     * currentPage is a string, not an int, so no range check is done here.
     */
    public String currentPage;
    public String noEncryptKey;
    /**
     * The three pictures (front, back, in hand) are strings that the class neither encodes nor
     * validates.
     */
    public String idFrontPic;
    public String idBackPic;
    public String idHandPic;
    /**
     * Preset at construction; setFlag replaces it for this object only.
     */
    public String flag = "idCardAuth";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getNoEncryptKey() {
        return noEncryptKey;
    }

    public void setNoEncryptKey(String noEncryptKey) {
        this.noEncryptKey = noEncryptKey;
    }

    public String getIdFrontPic() {
        return idFrontPic;
    }

    public void setIdFrontPic(String idFrontPic) {
        this.idFrontPic = idFrontPic;
    }

    public String getIdBackPic() {
        return idBackPic;
    }

    public void setIdBackPic(String idBackPic) {
        this.idBackPic = idBackPic;
    }

    public String getIdHandPic() {
        return idHandPic;
    }

    public void setIdHandPic(String idHandPic) {
        this.idHandPic = idHandPic;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
