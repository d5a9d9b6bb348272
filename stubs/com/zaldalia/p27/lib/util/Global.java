// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.util.Global: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.util;

public class Global {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
