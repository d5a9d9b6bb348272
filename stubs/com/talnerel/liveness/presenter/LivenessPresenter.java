// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.presenter;

import android.content.Context;
import android.view.SurfaceHolder;

import com.talnerel.liveness.detect.LivenessDetector;

/** Drives one detector for a dialog: camera, verify, stop, release. */
public class LivenessPresenter {
    private final LivenessDetector detector;

    public LivenessPresenter(Context context, LivenessDetector.Listener listener) {
        detector = new LivenessDetector(context);
        detector.setListener(listener);
    }

    public void openCamera(SurfaceHolder holder) {
        detector.attachSurface(holder);
    }

    public void verify() {
        detector.start();
    }

    public void stop(boolean stopDetection) {
        if (stopDetection) {
            detector.setDetecting(false);
        }
    }

    public void setRunning(boolean running) {
        if (running) {
            detector.start();
        } else {
            detector.setDetecting(false);
        }
    }

    public void release() {
        detector.release();
    }
}
