// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.utils;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
