// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.util;

import android.util.Log;

public final class LivenessLogger {
    private LivenessLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
