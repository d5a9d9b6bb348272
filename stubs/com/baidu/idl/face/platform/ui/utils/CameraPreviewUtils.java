// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.ui.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

public final class CameraPreviewUtils {
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private CameraPreviewUtils() {
    }

    /**
     * The supported preview size whose aspect is closest to the screen's (in landscape), among
     * sizes no larger than 1280x720; 640x480 when the camera lists none.
     */
    public static Point getBestPreview(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters == null ? null : parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        double target = screen == null || screen.x == 0 || screen.y == 0 ? 4.0 / 3
                : (double) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width > 1280 || s.height > 720 || s.height == 0) {
                continue;
            }
            double diff = Math.abs((double) s.width / s.height - target);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best == null ? new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT) : new Point(best.width, best.height);
    }
}
