/*
 * Logger strategy that sends every message through LogUtils.error. The priority number becomes the
 * tag, and a random digit from 0 to 9 goes in front of the message, never the same digit twice in
 * a row.
 */
package com.talnerel.wallet.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.LogStrategy;
import com.talnerel.base.util.LogUtils;

public class RandomTagLogStrategy implements LogStrategy {

    private int lastDigit;

    private String nextRandomDigit() {
        int currentDigit = (int) (Math.random() * 10);

        // A repeated digit is bumped by one, wrapping 9 to 0. lastDigit starts at 0, so the first
        // digit is never 0.
        if (currentDigit == lastDigit) {
            currentDigit += 1;
            currentDigit = currentDigit % 10;
        }
        this.lastDigit = currentDigit;
        return String.valueOf(currentDigit);
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        LogUtils.error("" + priority, this.nextRandomDigit() + tag + message);
    }
}
