// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.util;

import android.content.Context;

import com.talnerel.liveness.detect.LivenessDetector;

import java.util.ArrayList;
import java.util.List;

/** Entry point: a detector for the screen that shows the camera. */
public final class LivenessSdk {
    private static final List<LivenessDetector> DETECTORS = new ArrayList<>();

    private LivenessSdk() {
    }

    public static synchronized LivenessDetector init(Context context) {
        LivenessDetector detector = new LivenessDetector(context);
        DETECTORS.add(detector);
        return detector;
    }

    static synchronized void releaseAll() {
        for (LivenessDetector d : DETECTORS) {
            d.release();
        }
        DETECTORS.clear();
    }
}
