/*
 * Carries the MobileData part of a login or device-binding reply: merchant code and key, personal
 * and billing-card data, several review-status codes, the bound POS devices, and the customer list
 * with its login key. Every member is a plain field with a getter and setter. Nothing is checked
 * or converted, so any value absent from the reply stays null. The status fields use the codes
 * given in their field comments, and picStatus shares its codes with CustomerStatusBean.
 */
package com.talnerel.wallet.bean;

import com.talnerel.base.entity.BillingCardDataBean;
import com.talnerel.base.entity.PersonalDataBean;

import java.io.Serializable;
import java.util.List;

/**
 * @描述: 登陆或mPOS绑设备MobileData返回Json里面的MobileData部分。
 */
public class LoginMobileDataBean implements Serializable {
    //customerTypeLevel=商户类型
    //picStatus=图片资料状态,详见 CustomerStatusBean PIC_PASS
    //settleCard4ys=商户基本信息认证状态(5w) N：未通过   Y：已通过  U：待提交
    private String customerTypeLevel,picStatus, settleCard4ys, merchantCode, merKey;
    /**
     * The nested data objects are held by reference. A getter returns the same instance, so a
     * change made through it also shows in this bean.
     */
    private PersonalDataBean personalData;
    private BillingCardDataBean billingCardData;
    private String payPasswordStatus;
    //登陆或修改银行卡返回该状态,登陆不返回置空  00 未绑定   01 已绑定
    private String CardStatus;
    //登陆不返回置空  身份证认证     00：待提交身份证  01：待审核  02：已认证 03：未通过
    private String authIdCardStatus;
    //登陆不返回置空  0: 待申请, 1: 待审核, 2: 审核通过, 3: 审核不通过
    private String posOpenStatus;
    //登陆不返回置空  营业执照认证     00：待提交营业执照  01：待审核  02：已认证 03：未通过
    private String authBussLicStatus;
    //法人
    private String legalPerson;
    //已绑定的POS机。和列表同步
    private List<BindPos> posList;
    //登录返回的商户列表及登录密钥
    private List<Customer> customerList;
    /**
     * Stored next to customerList because both come back together from login.
     */
    private String loginKey;

    public String getCustomerTypeLevel() {
        return customerTypeLevel;
    }

    public void setCustomerTypeLevel(String customerTypeLevel) {
        this.customerTypeLevel = customerTypeLevel;
    }

    public String getPicStatus() {
        return picStatus;
    }

    public void setPicStatus(String picStatus) {
        this.picStatus = picStatus;
    }

    public String getSettleCard4ys() {
        return settleCard4ys;
    }

    public void setSettleCard4ys(String settleCard4ys) {
        this.settleCard4ys = settleCard4ys;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    /**
     * Returns the stored list itself, or null if none was set. Adding or removing POS entries
     * through it changes this bean.
     */
    public List<BindPos> getPosList() {
        return posList;
    }

    public void setPosList(List<BindPos> posList) {
        this.posList = posList;
    }

    public PersonalDataBean getPersonalData() {
        return personalData;
    }

    public void setPersonalData(PersonalDataBean personalData) {
        this.personalData = personalData;
    }

    public BillingCardDataBean getBillingCardData() {
        return billingCardData;
    }

    public void setBillingCardData(BillingCardDataBean billingCardData) {
        this.billingCardData = billingCardData;
    }

    public String getPayPasswordStatus() {
        return payPasswordStatus;
    }

    public void setPayPasswordStatus(String payPasswordStatus) {
        this.payPasswordStatus = payPasswordStatus;
    }

    public String getCardStatus() {
        return CardStatus;
    }

    /**
     * The parameter cardStatus and the field CardStatus differ in case, so the bare assignment
     * reaches the field without needing this.
     */
    public void setCardStatus(String cardStatus) {
        CardStatus = cardStatus;
    }

    public String getAuthIdCardStatus() {
        return authIdCardStatus;
    }

    public void setAuthIdCardStatus(String authIdCardStatus) {
        this.authIdCardStatus = authIdCardStatus;
    }

    public String getPosOpenStatus() {
        return posOpenStatus;
    }

    public void setPosOpenStatus(String posOpenStatus) {
        this.posOpenStatus = posOpenStatus;
    }

    public String getAuthBussLicStatus() {
        return authBussLicStatus;
    }

    public void setAuthBussLicStatus(String authBussLicStatus) {
        this.authBussLicStatus = authBussLicStatus;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    /**
     * Returns the live list like getPosList, so the caller shares it with this bean.
     */
    public List<Customer> getCustomerList() {
        return customerList;
    }

    public void setCustomerList(List<Customer> customerList) {
        this.customerList = customerList;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }
}
