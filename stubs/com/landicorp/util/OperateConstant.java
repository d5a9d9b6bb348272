// Stand-in for the Landi communication library's constants (com.landicorp.util.OperateConstant).
package com.landicorp.util;

public class OperateConstant {
    public static String getCurrentVersionInfo() {
        return CommVersionInfo.getLogPrefix();
    }
}
