// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.bluetooth4.DcBle: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.bluetooth4;

/** An event of the BLE link: action 0 found, 5 disconnected, 6 ready, 9 scan stopped, 10 error. */
public class DcBle {
    private final int action;
    private final int status;
    private final String msg;
    private final Object biz;

    public DcBle(int action, int status, String msg, Object biz) {
        this.action = action;
        this.status = status;
        this.msg = msg;
        this.biz = biz;
    }

    public int getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getBiz() {
        return biz;
    }
}
