// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.TransationCurrencyCode: written from the call
// in TopayItronService: the currency code of the trade (0156).
package com.itron.protol.android;

public class TransationCurrencyCode {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
