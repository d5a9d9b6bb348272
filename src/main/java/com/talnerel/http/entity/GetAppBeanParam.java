/*
 * Request parameters for the home page service grid, filled through the nested Builder, whose
 * methods each write one field and return the Builder for chaining.
 */
package com.talnerel.http.entity;

/**
 * The home page's service grid; built with Builder.
 */
public class GetAppBeanParam extends BaseParam {
    public String partnerNo;
    public String cityCode;

    public static class Builder {
        /**
         * The Builder holds one instance and build() returns it without copying, so setters called
         * after build() still change the returned object, and calling build() twice gives the same
         * object.
         */
        private final GetAppBeanParam param = new GetAppBeanParam();

        public Builder username(String username) {
            param.username = username;
            return this;
        }

        public Builder loginKey(String loginKey) {
            param.loginKey = loginKey;
            return this;
        }

        public Builder customerNo(String customerNo) {
            param.customerNo = customerNo;
            return this;
        }

        public Builder partnerNo(String partnerNo) {
            param.partnerNo = partnerNo;
            return this;
        }

        public Builder cityCode(String cityCode) {
            param.cityCode = cityCode;
            return this;
        }

        public GetAppBeanParam build() {
            return param;
        }
    }
}
