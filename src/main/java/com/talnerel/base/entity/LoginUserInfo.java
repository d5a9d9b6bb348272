package com.talnerel.base.entity;

import com.talnerel.wallet.bean.LoginMobileDataBean;

/**
 * The chosen merchant's data after login (selectCustomer / changeCustomer): the login data plus
 * the merchant's partner number, the page the app must open next (HOME, ID_FRONT, ID_BACK,
 * ID_HAND, FACE_AUTH, SETTLE_AUTH) and whether an identity card is on file.
 */
public class LoginUserInfo extends LoginMobileDataBean {

    private String partnerNo;
    private String nextPage;
    private boolean havID;

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public String getNextPage() {
        return nextPage;
    }

    public boolean isHavID() {
        return havID;
    }
}
