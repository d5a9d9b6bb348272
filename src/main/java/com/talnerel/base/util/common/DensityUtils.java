package com.talnerel.base.util.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversions, rounded to the nearest pixel.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Uses the system's display density, for callers without a context.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp2px(int dp) {
        return dpToPx((float) dp);
    }
}
