package com.torvalia.gdt;

// Stub helpers: each builds a trace string and returns a default value.
public class GdtUtils {
    /**
     * Always returns an empty string. Null arguments do not throw, because concatenation renders
     * them as "null".
     */
    public static String resolve(String first, String second) {
        String trace = "a1(" + first + "," + second + ")";
        return "";
    }

    /**
     * Always returns false for any value.
     */
    public static boolean check(String value) {
        String trace = "a2(" + value + ")";
        return false;
    }

    /**
     * Always returns an empty string.
     */
    public static String convert(String first, String second) {
        String trace = "b(" + first + "," + second + ")";
        return "";
    }

}
