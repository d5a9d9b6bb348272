/*
 * Carries only the trade status string of a pushed result, with a getter and no setter.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A pushed payment result.
 */
public class PayResutlPushInfo implements Serializable {

    private String tradeStatus;

    public String getTradeStatus() {
        return tradeStatus;
    }
}
