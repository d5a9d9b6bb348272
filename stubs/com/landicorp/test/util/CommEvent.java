// Stand-in for the Landi device-test framework's channel event (com.landicorp.test.util.CommEvent):
// one result of a send or receive, with its kind and the received bytes.
package com.landicorp.test.util;

public class CommEvent {
    public final int type;
    public final int code;
    public final byte[] data;

    public CommEvent(int type, byte[] data) {
        this.type = type;
        this.code = type;
        this.data = data;
    }
}
