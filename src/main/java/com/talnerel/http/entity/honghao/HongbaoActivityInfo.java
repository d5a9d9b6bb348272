/*
 * Holds the minimum and maximum red packet amounts of an activity as Strings. Nothing here parses
 * them or checks that the minimum does not exceed the maximum.
 */
package com.talnerel.http.entity.honghao;

import java.io.Serializable;

/**
 * The amounts of a red packet activity.
 */
public class HongbaoActivityInfo implements Serializable {
    private String redPacketMinAmt;
    private String redPacketMaxAmt;

    public String getRedPacketMinAmt() {
        return redPacketMinAmt;
    }

    public void setRedPacketMinAmt(String redPacketMinAmt) {
        this.redPacketMinAmt = redPacketMinAmt;
    }

    public String getRedPacketMaxAmt() {
        return redPacketMaxAmt;
    }

    public void setRedPacketMaxAmt(String redPacketMaxAmt) {
        this.redPacketMaxAmt = redPacketMaxAmt;
    }
}
