// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.bluetooth3.posReceived: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.bluetooth3;

/** Receives raw bytes from the reader. */
public interface posReceived {
    void onReceived(byte[] data);
}
