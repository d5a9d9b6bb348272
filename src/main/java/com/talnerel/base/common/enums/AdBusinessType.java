package com.talnerel.base.common.enums;

/**
 * The business an ad statistics visit is counted for (the business_type parameter).
 */
public enum AdBusinessType {
    APP_BANNER("APP_BANNER"),
    APP_LOAN_CARD_PRODUCT("APP_LOAN_CARD_PRODUCT");

    private final String appBusinessType;

    AdBusinessType(String appBusinessType) {
        this.appBusinessType = appBusinessType;
    }

    public String getAppBusinessType() {
        return appBusinessType;
    }
}
