package com.talnerel.base.activity;

import android.os.SystemClock;

/**
 * A screen that sets its own content, with the window set-up names and the app's double-click
 * guard.
 */
public class RxLifecycleActivity extends BaseActivity {

    private static final long MIN_CLICK_INTERVAL_MS = 800L;
    private static long lastClickTime;

    /**
     * True when the previous accepted click was less than 800 ms ago; such a click should be
     * ignored. A click that is let through becomes the new reference time.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    protected void configureWindow() {
        setStatusBar();
    }

    protected void initStatusBar() {
        setStatusBar();
    }
}
