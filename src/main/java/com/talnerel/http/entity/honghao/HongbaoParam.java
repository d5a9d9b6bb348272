/*
 * Holds the request for the red packet of one order: an order number and the flag, which every new
 * instance starts with as getHongbao.
 */
package com.talnerel.http.entity.honghao;

import com.talnerel.http.entity.BaseParam;

/**
 * cashCouponHandle: the red packet of an order.
 */
public class HongbaoParam extends BaseParam {
    public String orderNo;
    public String flag = "getHongbao";

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
