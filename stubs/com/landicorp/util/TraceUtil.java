// Stand-in for the Landi communication library's trace helper (com.landicorp.util.TraceUtil).
package com.landicorp.util;

public class TraceUtil {
    /** Class and method of the caller's caller, as "Class.method(line) ". */
    public static String getCallerInfo() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3) {
            return "";
        }
        StackTraceElement e = st[2];
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + "(" + e.getLineNumber() + ") ";
    }
}
