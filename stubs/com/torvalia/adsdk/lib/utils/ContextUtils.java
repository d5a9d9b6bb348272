// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): context helper.
package com.torvalia.adsdk.lib.utils;

import android.content.Context;

public class ContextUtils {
    public static Context getApplication(Context context) {
        return context == null ? null : context.getApplicationContext();
    }
}
