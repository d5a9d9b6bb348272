/*
 * Loads the native library "boot_core" once when the class initializes and wraps its two native
 * string calls. Link, security and null-pointer errors are logged through LogHelper, and an empty
 * string is returned in their place.
 */
package com.fo.compat.utils;

public class BootCoreHelper {

    public native String stringFromJNI1();

    public native String stringFromJNI2();

    static {
        // A failed load is logged and not rethrown, so the class still initializes; each later
        // native call then fails and is caught by the wrappers.
        try {
            System.loadLibrary("boot_core");
        } catch (UnsatisfiedLinkError e) {
            LogHelper.log("bootcorehelper llu" + e.getMessage());
        } catch (SecurityException e) {
            LogHelper.log("bootcorehelper lls" + e.getMessage());
        } catch (NullPointerException e) {
            LogHelper.log("bootcorehelper lln" + e.getMessage());
        }
    }

    /**
     * An empty result stands for failure, so callers cannot tell it apart from an empty string
     * returned by the native side.
     */
    public String getNativeString2() {
        try {
            return stringFromJNI2();
        } catch (UnsatisfiedLinkError e) {
            LogHelper.log("bootcorehelper gbu" + e.getMessage());
            return "";
        } catch (SecurityException e) {
            LogHelper.log("bootcorehelper gbs" + e.getMessage());
            return "";
        } catch (NullPointerException e) {
            LogHelper.log("bootcorehelper gbn" + e.getMessage());
            return "";
        }
    }

    public String getNativeString1() {
        try {
            return stringFromJNI1();
        } catch (UnsatisfiedLinkError e) {
            LogHelper.log("bootcorehelper llu" + e.getMessage());
            return "";
        } catch (SecurityException e) {
            LogHelper.log("bootcorehelper lls" + e.getMessage());
            return "";
        } catch (NullPointerException e) {
            LogHelper.log("bootcorehelper lln" + e.getMessage());
            return "";
        }
    }
}
