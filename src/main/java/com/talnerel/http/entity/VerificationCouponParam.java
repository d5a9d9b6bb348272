/*
 * Coupon recommendation request parameters: customerNos plus flag preset to getCouponRecommend.
 */
package com.talnerel.http.entity;

/**
 * customerRecommendHandle: merchants a coupon can be recommended to.
 */
public class VerificationCouponParam extends BaseParam {
    /**
     * customerNos is one String; if several numbers are sent, joining them and choosing the
     * separator is up to the caller, as nothing here splits or joins.
     */
    public String customerNos;
    public String flag = "getCouponRecommend";

    public VerificationCouponParam() {
    }

    public VerificationCouponParam(String customerNos) {
        this.customerNos = customerNos;
    }

    public String getCustomerNos() {
        return customerNos;
    }

    public void setCustomerNos(String customerNos) {
        this.customerNos = customerNos;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
