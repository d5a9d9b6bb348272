package com.landicorp.util;

/**
 * Thread helpers.
 */
public class ThreadUtils2 {

    /**
     * Sleeps for ms milliseconds. An interrupt ends the sleep early and keeps the thread's
     * interrupt flag set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
