/*
 * Keeps one process-wide camera wrapper, created by init and fetched by get, which returns null
 * until init has run. openDriver opens the default camera and binds it to the preview surface.
 * Preview, frame and torch calls act only on an open camera. closeDriver turns the torch off,
 * stops the preview and releases the camera. The previewing and lightOn flags track camera state,
 * so repeated start, stop and close calls do nothing extra.
 */
package com.talnerel.base.support.qrscan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for QR scanning: opened on the preview surface, its flash used as a torch, and
 * single preview frames handed to the decoder.
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean lightOn;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept, so the static instance holds no activity.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open() returns null on a device without a back-facing camera, and that case
            // is reported as an IOException.
            if (camera == null) {
                throw new IOException("no camera");
            }
            // On a camera that is already open, a second call leaves the preview display
            // unchanged.
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            if (lightOn) {
                turnLightOff();
            }
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is cleared first, so no frame is delivered after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to callback once (Camera.PreviewCallback runs on the caller's looper). */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void turnLightOn() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
        // The flag changes only if setFlash did not throw.
        lightOn = true;
    }

    public void turnLightOff() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
        lightOn = false;
    }

    private void setFlash(String mode) {
        if (camera == null) {
            throw new IllegalStateException("camera not open");
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // A null list means the camera reports no flash modes, and the mode is then set anyway;
        // only a list that lacks the mode throws.
        if (modes != null && !modes.contains(mode)) {
            throw new IllegalStateException("flash mode " + mode + " not supported");
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    public Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }
}
