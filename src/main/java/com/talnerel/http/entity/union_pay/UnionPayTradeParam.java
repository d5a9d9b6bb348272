/*
 * Gathers the fields of one QR trade into a single serializable object, and every field is a
 * string. requestType is the only field with a value from the start; all others stay null until
 * set, either through the public setters or through the nested Builder. The Builder's chained
 * methods write straight into the one instance it owns. No field is parsed or checked here, so
 * amounts, fees, rates and coordinates travel in whatever text form the caller supplies.
 */
package com.talnerel.http.entity.union_pay;

import java.io.Serializable;

/**
 * A UnionPay QR trade; requestType names the handler of requestHandleController.action that
 * takes it. Built with Builder.
 */
public class UnionPayTradeParam implements Serializable {
    /**
     * This value is preset on every instance. The Builder offers no method for it, so only
     * setRequestType on the built object changes it.
     */
    private String requestType = "scanPayQrUrlHandle";
    private String serviceType;
    private String payeeId;
    private String platformCode;
    /**
     * merKey, username and loginKey sit beside the trade data in the same object, so one instance
     * carries both the identity and the trade.
     */
    private String merKey;
    private String username;
    private String loginKey;
    /**
     * payAmount, couponFee, insurFee, claimsAmount and the rate and limit fields are all strings.
     * No arithmetic, rounding or range check happens in this class, so a value such as "12.50" is
     * kept exactly as given.
     */
    private String payAmount;
    private String scanQRType;
    private String productName;
    private String code;
    private String bankCustomerNo;
    private String couponFee;
    private String settleType;
    /**
     * latitude and longitude are strings too: the caller chooses the text form of a coordinate,
     * and null means the field was never set.
     */
    private String latitude;
    private String longitude;
    private String cityCode;
    /**
     * The insurance fields and interestLossRate with capitalSafetyLimit are independent, and
     * nothing here requires them to be set together.
     */
    private String insurFee;
    private String claimsAmount;
    private String insuranceCompanyName;
    private String interestLossRate;
    private String capitalSafetyLimit;

    public String getRequestType() {
        return requestType;
    }

    /**
     * This is the only way to change requestType. Calling it after build() alters the same object
     * the Builder handed out.
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(String payeeId) {
        this.payeeId = payeeId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getScanQRType() {
        return scanQRType;
    }

    public void setScanQRType(String scanQRType) {
        this.scanQRType = scanQRType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBankCustomerNo() {
        return bankCustomerNo;
    }

    public void setBankCustomerNo(String bankCustomerNo) {
        this.bankCustomerNo = bankCustomerNo;
    }

    public String getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(String couponFee) {
        this.couponFee = couponFee;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getInsurFee() {
        return insurFee;
    }

    public void setInsurFee(String insurFee) {
        this.insurFee = insurFee;
    }

    public String getClaimsAmount() {
        return claimsAmount;
    }

    public void setClaimsAmount(String claimsAmount) {
        this.claimsAmount = claimsAmount;
    }

    public String getInsuranceCompanyName() {
        return insuranceCompanyName;
    }

    public void setInsuranceCompanyName(String insuranceCompanyName) {
        this.insuranceCompanyName = insuranceCompanyName;
    }

    public String getInterestLossRate() {
        return interestLossRate;
    }

    public void setInterestLossRate(String interestLossRate) {
        this.interestLossRate = interestLossRate;
    }

    public String getCapitalSafetyLimit() {
        return capitalSafetyLimit;
    }

    public void setCapitalSafetyLimit(String capitalSafetyLimit) {
        this.capitalSafetyLimit = capitalSafetyLimit;
    }

    /**
     * Fills one UnionPayTradeParam through chained calls. Each method assigns the private field
     * directly, which a nested class may do, and returns this, as in new
     * Builder().merKey(k).payAmount("10.00").build().
     */
    public static class Builder {
        /**
         * Created along with the Builder, this is the only instance it ever fills, so one Builder
         * yields one object however many times build() is called.
         */
        private final UnionPayTradeParam param = new UnionPayTradeParam();

        /**
         * Calling a method twice keeps the later value, and there is no check against null or
         * empty text.
         */
        public Builder serviceType(String serviceType) {
            param.serviceType = serviceType;
            return this;
        }

        public Builder payeeId(String payeeId) {
            param.payeeId = payeeId;
            return this;
        }

        public Builder platformCode(String platformCode) {
            param.platformCode = platformCode;
            return this;
        }

        public Builder merKey(String merKey) {
            param.merKey = merKey;
            return this;
        }

        public Builder username(String username) {
            param.username = username;
            return this;
        }

        public Builder loginKey(String loginKey) {
            param.loginKey = loginKey;
            return this;
        }

        public Builder payAmount(String payAmount) {
            param.payAmount = payAmount;
            return this;
        }

        public Builder scanQRType(String scanQRType) {
            param.scanQRType = scanQRType;
            return this;
        }

        public Builder productName(String productName) {
            param.productName = productName;
            return this;
        }

        public Builder code(String code) {
            param.code = code;
            return this;
        }

        public Builder bankCustomerNo(String bankCustomerNo) {
            param.bankCustomerNo = bankCustomerNo;
            return this;
        }

        public Builder couponFee(String couponFee) {
            param.couponFee = couponFee;
            return this;
        }

        public Builder settleType(String settleType) {
            param.settleType = settleType;
            return this;
        }

        /**
         * Unlike its neighbours, this method and the next two carry a set prefix, but they still
         * return the Builder and chain like the others.
         */
        public Builder setLatitude(String latitude) {
            param.latitude = latitude;
            return this;
        }

        public Builder setLongitude(String longitude) {
            param.longitude = longitude;
            return this;
        }

        public Builder setCityCode(String cityCode) {
            param.cityCode = cityCode;
            return this;
        }

        public Builder insurFee(String insurFee) {
            param.insurFee = insurFee;
            return this;
        }

        public Builder claimsAmount(String claimsAmount) {
            param.claimsAmount = claimsAmount;
            return this;
        }

        public Builder insuranceCompanyName(String insuranceCompanyName) {
            param.insuranceCompanyName = insuranceCompanyName;
            return this;
        }

        public Builder interestLossRate(String interestLossRate) {
            param.interestLossRate = interestLossRate;
            return this;
        }

        public Builder capitalSafetyLimit(String capitalSafetyLimit) {
            param.capitalSafetyLimit = capitalSafetyLimit;
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy. Two build() calls give the same object
         * and later Builder calls still change it, so use a fresh Builder for each trade.
         */
        public UnionPayTradeParam build() {
            return param;
        }
    }
}
