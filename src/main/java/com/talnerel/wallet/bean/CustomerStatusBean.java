/*
 * Holds one merchant's status snapshot as plain strings: review states, a daily collection limit,
 * today's credited amount and channel flags. Every field is set and read through an accessor pair
 * with no parsing or validation, so any value the caller supplies is stored as it is. The string
 * constants are the codes that picStatus and settleCard4ys are compared against. toString lists
 * every field for logging.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * @描述: 商户--客户状态Bean类
 */
public class CustomerStatusBean implements Serializable {
    /**
     * 图片资料状态 00：已通过  01：待审核  02：待提交  03：未通过
     */
    public static final String PIC_PASS = "00";
    /**
     * These are static like PIC_PASS, so callers compare with CustomerStatusBean.PIC_CHECKING and
     * need no instance.
     */
    public static final String PIC_CHECKING = "01";
    public static final String PIC_UN_SUBMIT = "02";
    public static final String PIC_UN_PASS = "03";
    //翼生状态  N：未通过   Y：已通过  U：待提交
    public final String YS_UN_PASS = "N";
    public final String YS_PASS = "Y";
    public final String YS_UN_SUBMIT = "U";
    //商户类型
    private String customerTypeLevel;
    //详见 图片资料状态
    private String picStatus;
    //详见 商户基本信息认证状态(5w)
    private String settleCard4ys;
    //商通日归集限额(5w)
    private String dailyLimit;
    //退款审核描述
    private String auditDesc;
    //当天入账金额
    private String daySuccessAmount;
    //支付宝 微信商城交易
    private String wxb2c;
    //快捷 延时
    private String quick;

    public String getDaySuccessAmount() {
        return daySuccessAmount;
    }

    public void setDaySuccessAmount(String daySuccessAmount) {
        this.daySuccessAmount = daySuccessAmount;
    }

    public String getAuditDesc() {
        return auditDesc;
    }

    public void setAuditDesc(String auditDesc) {
        this.auditDesc = auditDesc;
    }

    public String getSettleCard4ys() {
        return settleCard4ys;
    }

    public void setSettleCard4ys(String settleCard4ys) {
        this.settleCard4ys = settleCard4ys;
    }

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

    /**
     * 获取商户日归集限额
     */
    public String getDailyLimit() {
        // The limit comes back as the raw string. A caller that needs a number must parse it, and
        // null means it was never set.
        return dailyLimit;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public String getWxb2c() {
        return wxb2c;
    }

    public void setWxb2c(String wxb2c) {
        this.wxb2c = wxb2c;
    }

    public String getQuick() {
        return quick;
    }

    public void setQuick(String quick) {
        this.quick = quick;
    }

    @Override
    public String toString() {
        // A null field prints as "null", so this output can't tell an unset field from one that
        // holds that text.
        return "CustomerStatusBean [customerTypeLevel=" + customerTypeLevel
                + ", picStatus=" + picStatus + ", settleCard4ys="
                + settleCard4ys + ", dailyLimit=" + dailyLimit + ", auditDesc="
                + auditDesc + ", daySuccessAmount=" + daySuccessAmount + ", wxb2c=" + wxb2c + ", quick=" + quick + "]";
    }

}
