// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.util.DcConstant: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.util;

public class DcConstant {
    /** The MAC key last handed to CDCSwiperController (hex). */
    public static String MACKey = "";
}
