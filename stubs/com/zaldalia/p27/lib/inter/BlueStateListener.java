// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.inter.BlueStateListener: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

public interface BlueStateListener {
    /** state 1: a device was found, 0: the scan is over. */
    void scanDeviceState(int state, DcBleDevice device);

    /** state 1: connected, 0: connecting failed, 2: disconnected. */
    void conDeviceState(int state, DcBleDevice device);

    void deviceNoConnect();
}
