package com.talnerel.base.utils;

import com.talnerel.base.common.thread.ThreadManager;

/**
 * post: run on the main thread; execute: run on a background thread.
 */
public class AsyncExecutor {

    public static void post(Runnable runnable) {
        ThreadManager.getInstance().getMainExecutor().execute(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void execute(Runnable runnable) {
        ThreadManager.getInstance().getExecutor().execute(runnable);
    }
}
