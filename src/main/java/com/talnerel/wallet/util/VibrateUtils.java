/*
 * Vibrates the device for the given number of milliseconds, fetching the system vibrator on each
 * call and keeping it in a static field.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 使用震动
 */
public class VibrateUtils {

    private static Vibrator vibrator;

    public static void vibrate(Context context,int duration){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }
}
