// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.util;

/** Whose face a face-pay capture is checked against. */
public final class FaceType {
    public static final int SELF_ACCOUNT = 1;
    public static final int CARD_VERIFY = 2;
    public static final int OTHER = 3;

    private FaceType() {
    }
}
