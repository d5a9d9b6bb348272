/*
 * Runnable that LivenessActivity.onResume posts on the tips view; when it runs, it starts
 * detection through startDetectionWhenReady.
 */
package com.talnerel.wallet.module_face_pay.liveness;

public final class LivenessStartTask implements Runnable {
    public final LivenessActivity activity;

    public LivenessStartTask(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LivenessActivity livenessActivity = this.activity;
        livenessActivity.startDetectionWhenReady();
    }
}
