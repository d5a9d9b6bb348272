package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * @描述: HomeActivity 状态
 */
public class PosStatusBean implements Serializable {
    //登陆不返回置空  营业执照认证     00：待提交营业执照  01：待审核  02：已认证 03：未通过
    private String authBussLicStatus;
    //登陆不返回置空  0: 待申请, 1: 待审核, 2: 审核通过, 3: 审核不通过
    private String posOpenStatus;
    //登陆不返回置空  身份证认证     00：待提交身份证  01：待审核  02：已认证 03：未通过
    private String authIdCardStatus;

    public String getAuthBussLicStatus() {
        return authBussLicStatus;
    }

    public void setAuthBussLicStatus(String authBussLicStatus) {
        this.authBussLicStatus = authBussLicStatus;
    }

    public String getPosOpenStatus() {
        return posOpenStatus;
    }

    public void setPosOpenStatus(String posOpenStatus) {
        this.posOpenStatus = posOpenStatus;
    }

    public String getAuthIdCardStatus() {
        return authIdCardStatus;
    }

    public void setAuthIdCardStatus(String authIdCardStatus) {
        this.authIdCardStatus = authIdCardStatus;
    }
}
