// Stand-in for AndroidAutoSize's AutoSizeCompat (me.jessyan:autosize): rescales the given
// resources so that the screen width equals the design width of 360 dp.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    private static final float DESIGN_WIDTH_DP = 360f;

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int widthPixels = Math.min(system.widthPixels, system.heightPixels);
        if (widthPixels <= 0) {
            return;
        }
        float density = widthPixels / DESIGN_WIDTH_DP;
        float fontScale = system.density > 0 ? system.scaledDensity / system.density : 1f;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * 160);
    }
}
