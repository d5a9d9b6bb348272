// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.util;

/** Frees what the SDK holds between checks: every detector created since the last release. */
public final class LivenessReleaser {
    private LivenessReleaser() {
    }

    public static void release() {
        LivenessSdk.releaseAll();
    }
}
