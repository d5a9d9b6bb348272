// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.detect;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import standin.face.TestFace;

/**
 * Looks at the camera frames while detecting and hands over one picture of the face in front of
 * the camera, or a failure when nobody shows up within the time limit (15 s). A device without a
 * camera gets a frame every 300 ms from the stand-in camera.
 */
public class LivenessDetector implements Camera.PreviewCallback {
    public static final long TIME_LIMIT_MS = 15000L;

    public interface Listener {
        void onFaceCaptured(byte[] picture);

        void onFailed(String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private Camera camera;
    private boolean detecting;
    private boolean finished;
    private long startedAt;
    private final Runnable standInFrame = new Runnable() {
        @Override
        public void run() {
            if (detecting && !finished) {
                onPreviewFrame(new byte[]{(byte) (System.nanoTime() & 0x7f), 5, 9}, null);
                handler.postDelayed(this, 300);
            }
        }
    };

    public LivenessDetector(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Opens the front camera (if any) onto the surface. */
    public void attachSurface(SurfaceHolder holder) {
        if (camera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            android.util.Log.w("LivenessDetector", "camera failed", e);
            release();
        }
    }

    public void start() {
        if (finished) {
            return;
        }
        detecting = true;
        startedAt = System.currentTimeMillis();
        if (camera == null) {
            handler.removeCallbacks(standInFrame);
            handler.postDelayed(standInFrame, 300);
        }
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
        if (!detecting) {
            handler.removeCallbacks(standInFrame);
        }
    }

    public void release() {
        detecting = false;
        handler.removeCallbacks(standInFrame);
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                android.util.Log.w("LivenessDetector", "release failed", e);
            }
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!detecting || finished) {
            return;
        }
        if (TestFace.present()) {
            finished = true;
            detecting = false;
            if (listener != null) {
                listener.onFaceCaptured(TestFace.capture(data));
            }
        } else if (System.currentTimeMillis() - startedAt > TIME_LIMIT_MS) {
            finished = true;
            detecting = false;
            if (listener != null) {
                listener.onFailed("采集超时");
            }
        }
    }
}
