// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): its log.
package com.torvalia.adsdk.lib.utils;

import android.util.Log;

public class Logger {
    public static void e(String msg) {
        Log.e("PtgAdSdk", String.valueOf(msg));
    }
}
