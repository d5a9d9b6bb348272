// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.ui.utils;

import android.hardware.Camera;

public final class CameraUtils {
    private CameraUtils() {
    }

    public static void releaseCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            camera.release();
        } catch (RuntimeException e) {
            android.util.Log.w("CameraUtils", "release failed", e);
        }
    }
}
