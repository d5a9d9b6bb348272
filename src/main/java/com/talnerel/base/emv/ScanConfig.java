package com.talnerel.base.emv;

/**
 * Counter of wrong old-password attempts and the lockout after every fifth one (10 minutes).
 */
public class ScanConfig {
    public static int paywaesRequstCount = 0;
    public static long timeoutMillis = 10 * 60 * 1000L;
}
