// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.TransactionDateTime: written from the call
// in TopayItronService: the date of the trade (yyMMdd).
package com.itron.protol.android;

public class TransactionDateTime {
    private String dateTime;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
