// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.TransationTime: written from the call
// in TopayItronService: the time of the trade (HHmmss).
package com.itron.protol.android;

public class TransationTime {
    private String time;

    public void setTime(String time) {
        this.time = time;
    }
}
