/*
 * Serializable holder for one string, the collect-money QR URL, with a plain getter and setter and
 * no checks on its content.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

public class CollectMoneyQRBean implements Serializable{
    private String collectMoneyQRUrl;

    public String getCollectMoneyQRUrl() {
        return collectMoneyQRUrl;
    }

    public void setCollectMoneyQRUrl(String collectMoneyQRUrl) {
        this.collectMoneyQRUrl = collectMoneyQRUrl;
    }
}
