// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.bluetooth4.DcBleListener: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.bluetooth4;

public interface DcBleListener {
    void onComplete(DcBle dcBle);
}
