// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.TransationType: written from the call
// in TopayItronService: the trade type (00 purchase).
package com.itron.protol.android;

public class TransationType {
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
