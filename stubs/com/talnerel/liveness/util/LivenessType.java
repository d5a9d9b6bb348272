// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.util;

/** What a liveness capture is for. */
public final class LivenessType {
    public static final int FACE_PAY = 1;
    public static final int ID_CARD_COMPARE = 2;

    private LivenessType() {
    }
}
