/*
 * Serializable wrapper for a list of CouponCustomerBean entries. The setter stores the given
 * reference directly, so the caller and this bean share one list.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;
import java.util.List;

public class CouponCustomerListBean implements Serializable {
    private List<CouponCustomerBean> couponCustomerList;

    public List<CouponCustomerBean> getCouponCustomerList() {
        return couponCustomerList;
    }

    public void setCouponCustomerList(List<CouponCustomerBean> couponCustomerList) {
        this.couponCustomerList = couponCustomerList;
    }
}
