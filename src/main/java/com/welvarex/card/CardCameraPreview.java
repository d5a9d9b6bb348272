/*
 * Drives a camera preview for card scanning. start() builds a CameraHelper and the subclass's
 * recognizer; openCamera prepares the camera, a one-thread executor and a single callback buffer,
 * then starts the preview on the SurfaceHolder. Each frame reaches onPreviewFrame, is copied into
 * frameData, optionally tracked, and handed to the executor only while focused is true; the worker
 * runs it through processFrame and recognizeAsync, and a found card reaches the CardScanListener
 * with bitmaps. The accelerometer listener, the autofocus callback and the dispatcher all share
 * the focused flag. stop() releases camera, buffers, executor and sensor at most once.
 */
package com.welvarex.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.welvarex.ocr.card.Card;

import app.device.util.CameraHelper;
import app.device.util.DebugLog;
import app.device.util.FrameTracker;
import app.device.util.FrameUtils;
import app.device.util.ImageConverter;
import app.device.util.ShakeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CardCameraPreview implements Camera.PreviewCallback, SurfaceHolder.Callback, ShakeDetector.FocusListener {
    private static final String TAG = CardCameraPreview.class.getSimpleName();
    protected Context context;
    private int cameraFacing;
    private int rotation;
    protected CardScanListener callback;
    private boolean portrait = false;
    private boolean fastMode = true;
    /**
     * Start of the current timeout window in milliseconds; set by openCamera and resetTimeout,
     * read by isTimeout.
     */
    private long lastRecognitionTime = 0;
    private boolean stopped = false;
    protected CardRecognizer recognizer;

    private ShakeDetector accelerometer;
    private boolean accelerometerEnabled;
    private Handler handler;
    /**
     * clipRect is the caller's rectangle with even edges; frameRect is derived from it in
     * processFrame and sizes the recognize call, the rotation and every output bitmap.
     */
    private Rect clipRect;
    private Rect frameRect;
    /**
     * Set by startPreview so that the next preview frame requests autofocus exactly once.
     */
    private boolean needAutoFocus = true;
    private boolean reuseBuffers = true;
    private CameraHelper cameraManager;
    private Camera camera = null;
    /**
     * Frames are recognized only while this is true. initAccelerometer sets it false when the
     * accelerometer is enabled and true otherwise, onFocus clears it, and requestAutoFocus sets it
     * on success or within the 1-second window.
     */
    private boolean focused;
    private long lastFocusTime;

    private ExecutorService executor;
    private byte[][] previewBuffers;
    private byte[] frameData;
    private FrameTracker tracker;

    /**
     * Seconds; zero or a negative value turns the timeout off.
     */
    private int timeout;

    protected CardCameraPreview(Context context, int cameraFacing, boolean portrait) {
        List<String> appendedFiles = new ArrayList<String>();
        this.context = context;
        this.cameraFacing = cameraFacing;
        // Example: cameraFacing 0 gives rotation 0 and cameraFacing 1 gives 90, which rotateFrame
        // later undoes with rotate270.
        this.rotation = (90 * cameraFacing) % 360;
        this.portrait = portrait;

        // new Handler() binds to the looper of the constructing thread, so autofocus retries are
        // posted there.
        this.handler = new Handler();
    }

    private void initCamera() {
        cameraManager = new CameraHelper(context);
        cameraManager.setFacing(cameraFacing);
        initAccelerometer();
        // Must follow initAccelerometer, which is what may set accelerometer; focus is enabled on
        // the helper unless an accelerometer instance exists and reports the sensor.
        cameraManager.setFocusEnabled(!isDeviceStill());
    }

    private boolean isExecutorActive(ExecutorService executor) {
        return executor != null && !executor.isShutdown();
    }

    private boolean isTimeout() {
        // Example: timeout 30 fires once more than 30000 ms have passed since lastRecognitionTime.
        return (timeout > 0) && (System.currentTimeMillis() - lastRecognitionTime > timeout * 1000);
    }

    private boolean isDeviceStill() {
        return accelerometer != null && accelerometer.hasAccelerometer();
    }

    private void resetSensor() {
        if (accelerometer != null)
            accelerometer.register();
    }

    private void startPreview(SurfaceHolder holder) {
        if (holder != null) {
            cameraManager.setPreviewDisplay(holder);
            cameraManager.startPreview();
            resetSensor();
            // lastFocusTime 0 makes the next requestAutoFocus call autoFocus at once, and
            // initAccelerometer then resets focused from the accelerometer setting.
            needAutoFocus = true;
            lastFocusTime = 0;
            initAccelerometer();
        }
    }

    private void requestAutoFocus() {
        DebugLog.logDebug(TAG, "onAutoFocus");
        if (cameraManager != null) {
            // Within 1000 ms of the previous attempt, focused is simply set true so frames keep
            // flowing without another autoFocus; after that, autoFocus runs and a failure
            // schedules a retry through the handler 1000 ms later, by which time the window has
            // passed.
            if (!focused) {
                // focus every 1 seconds after first focus failed
                if (System.currentTimeMillis() - lastFocusTime > 1000) {
                    DebugLog.logDebug(TAG, "onAutoFocus", "111");
                    lastFocusTime = System.currentTimeMillis();
                    cameraManager.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera cam) {
                            DebugLog.logDebug(TAG, "onAutoFocus", "success", success);
                            focused = success;
                            if (!focused) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestAutoFocus();
                                    }
                                }, 1000);
                            }
                        }
                    });
                } else {
                    focused = true;
                }
            }
        }
    }

    private void dispatchFrame(final byte[] data, final Camera cam) {
        // On the recognition path the buffer goes back to the camera only after recognizeFrame
        // returns; otherwise it is returned at once.
        if (isExecutorActive(executor) && focused) {
            DebugLog.logDebug(TAG, "onAutoFocusMoving", "onRecognize");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The timeout check runs on the worker, so the listener's onTimeout is called
                    // on the executor thread.
                    if (isTimeout()) {
                        notifyTimeout();
                        return;
                    }
                    recognizeFrame(data, portrait);
                    if (cam != null) {
                        cam.addCallbackBuffer(data);
                    }
                }
            });
        } else {
            if (cam != null) {
                cam.addCallbackBuffer(data);
            }
        }
    }

    protected abstract CardRecognizer createRecognizer(Context context) throws RecognizerInitFailException;

    private void ensureExecutor() {
        if (executor == null)
            executor = Executors.newFixedThreadPool(1);
    }

    private void allocateBuffers() {
        // Allocation happens once until stop() clears previewBuffers; frameData is kept across
        // stops.
        if (previewBuffers == null) {
            Camera camera = cameraManager.getCamera();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                int bpp = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
                // Example: NV21 reports 12 bits per pixel, so bpp is 12 / 8 = 1 by integer
                // division, and 1280 x 960 gives 1228800 * 3 / 2 = 1843200 bytes.
                int frameSize = cameraManager.getPreviewWidth() * cameraManager.getPreviewHeight() * bpp * 3 / 2;// for YUVImage use
                previewBuffers = new byte[1][frameSize];
                // frameData matches the buffer size because onPreviewFrame copies each whole frame
                // into it.
                frameData = new byte[frameSize];
                for (int i = 0; i < previewBuffers.length; i++)
                    cameraManager.addBuffer(previewBuffers[i]);
            }
        }
    }

    protected void recognizeFrame(byte[] data, boolean portrait) {
        CardRecognizer recognizer = getRecognizer();
        if (recognizer != null) {
            final byte[] frame = processFrame(data);
            int width;
            // width takes the longer side of frameRect and height the shorter; portrait swaps
            // them. Example: an 800 x 500 frameRect gives w 800, h 500 in landscape and w 500, h
            // 800 in portrait.
            if (frameRect.width() > frameRect.height()) {
                width = frameRect.width();
            } else {
                width = frameRect.height();
            }
            int height;
            if (frameRect.width() < frameRect.height()) {
                height = frameRect.width();
            } else {
                height = frameRect.height();
            }
            final int w;
            final int h;
            if (!portrait) {
                w = width;
                h = height;
            } else {
                w = height;
                h = width;
            }

            recognizer.recognizeAsync(frame, w, h, null, portrait, fastMode, new CardRecognizer.RecognizeCallback() {
                @Override
                public void onRecognized(Card card, Bitmap cardImage) {
                    // The full-frame bitmap is built only when a card was found and a listener is
                    // set, from the frame array captured before the call.
                    if (card != null && callback != null) {
                        Bitmap image = toBitmap(frame, w, h);
                        callback.onCardRecognized(card, image, cardImage);
                    }
                }
            });
        }
    }

    private void notifyTimeout() {
        if (callback != null) {
            callback.onTimeout();
        }
    }

    public void stop() {
        if (!stopped) {
            // The flag makes repeated stop() calls no-ops until setStopped(false).
            stopped = true;
            cameraManager.release();
            previewBuffers = null;
            shutdownExecutor();
            stopSensor();
        }
    }

    void stopCamera() {
        cameraManager.stopPreview();
    }

    private void stopSensor() {
        if (accelerometer != null) {
            accelerometer.unregister();
        }
    }

    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void resetTimeout() {
        lastRecognitionTime = System.currentTimeMillis();
    }

    boolean openCamera(SurfaceHolder holder) {
        if (cameraManager.getCamera() == null) {
            stopCamera();
        }

        // The timeout window below starts even when preparation fails.
        boolean prepared = cameraManager.prepareCamera(cameraManager.getCamera());
        if (prepared) {
            ensureExecutor();
            allocateBuffers();
            if (holder != null) {
                // The surface callbacks are registered before the first startPreview, so later
                // surface changes restart the preview too.
                holder.addCallback(this);
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                cameraManager.setPreviewCallback(this);
                startPreview(holder);
            }
        }
        lastRecognitionTime = System.currentTimeMillis();
        return prepared;
    }

    /**
     * The rotation is reversed: 90 uses rotate270, 270 uses rotate90, 180 uses rotate180, and any
     * other value returns data unchanged; w and h are the dimensions before rotation.
     */
    private byte[] rotateFrame(int rotation, byte[] data, int w, int h) {
        if (rotation == 90) {
            data = ImageConverter.rotate270(data, w, h);
        } else if (rotation == 180) {
            data = ImageConverter.rotate180(data, w, h);
        } else if (rotation == 270) {
            data = ImageConverter.rotate90(data, w, h);
        }
        return data;
    }

    private Bitmap toBitmap(byte[] data, int w, int h) {
        return FrameUtils.toBitmap(data, w, h, context);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    protected void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setCallback(CardScanListener callback) {
        this.callback = callback;
    }

    public void setClipRect(Rect frameRect) {
        this.clipRect = new Rect(frameRect);
        // Clearing the lowest bit rounds each edge down to an even pixel, e.g. left 37 becomes 36
        // and right 101 becomes 100.
        this.clipRect.left = this.clipRect.left & (~1);
        this.clipRect.right = this.clipRect.right & (~1);
        this.clipRect.top = this.clipRect.top & (~1);
        this.clipRect.bottom = this.clipRect.bottom & (~1);
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public void setReuseBuffers(boolean reuseBuffers) {
        this.reuseBuffers = reuseBuffers;
    }

    public void setUseAccelerometer(boolean use) {
        this.accelerometerEnabled = use;
    }

    public void initTracker(int cur, String lang, int dup) {
        // A non-positive cur or a null lang disables tracking; otherwise the tracker uses the
        // helper's preview size, or 1280 x 960 without a helper.
        if (cur <= 0 || lang == null) {
            this.tracker = null;
        } else {
            tracker = new FrameTracker(cur, lang, dup);
            tracker.setPreviewSize(getPreviewWidth(), getPreviewHeight());
        }
    }

    public void setFocusMode(int focusMode) {
        if (cameraManager != null) {
            cameraManager.setFocusMode(focusMode);
        }
    }

    private void initAccelerometer() {
        if (accelerometerEnabled) {
            focused = false;
            accelerometer = ShakeDetector.getInstance(context);
            accelerometer.setFocusListener(this);
        } else {
            focused = true;
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setStatusView(TextView tvTips) {
    }

    public void setFlashEnabled(boolean flash) {
        if (cameraManager != null && !stopped) {
            cameraManager.setFlash(flash);
        }
    }

    public Bitmap getCurrentFrame() {
        // camera is set only by the first onPreviewFrame, so this returns null until a frame has
        // arrived; portrait swaps the bitmap's width and height.
        if (frameData != null && camera != null) {
            byte[] frame = processFrame(frameData);
            return portrait ? toBitmap(frame, frameRect.height(), frameRect.width())
                    : toBitmap(frame, frameRect.width(), frameRect.height());
        } else {
            return null;
        }
    }

    @Override
    public void onFocus() {
        DebugLog.logDebug(TAG, "accelerometer", "onFocus");
        // A shake stops frames reaching the recognizer until the new autofocus attempt succeeds.
        focused = false;
        requestAutoFocus();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null)
            return;

        if (this.camera == null) {
            this.camera = cam;
        }

        // Each incoming frame must be no longer than frameData, which allocateBuffers sized to one
        // full frame.
        synchronized (this) {
            System.arraycopy(data, 0, frameData, 0, data.length);
        }

        if (needAutoFocus) {
            requestAutoFocus();
            needAutoFocus = false;
        }

        if (tracker != null) {
            tracker.track(context, rotation, data);
        }

        // With reuseBuffers false, frames are only tracked and returned, never recognized.
        if (reuseBuffers) {
            dispatchFrame(data, cam);
        } else {
            if (cam != null) {
                cam.addCallbackBuffer(data);
            }
        }
    }

    public void release() {
        CardRecognizer recognizer = getRecognizer();
        if (recognizer != null)
            recognizer.release();
    }

    protected CardRecognizer getRecognizer() {
        return recognizer;
    }

    //	SurfaceHolder.Callback overrides
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cameraManager.getCamera() != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cameraManager.getCamera() != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraManager != null) {
            cameraManager.destroy();
        }
    }

    public int getPreviewHeight() {
        return cameraManager != null ? cameraManager.getPreviewHeight() : 960;
    }

    public int getPreviewWidth() {
        return cameraManager != null ? cameraManager.getPreviewWidth() : 1280;
    }

    public byte[] processFrame(byte[] data) {
        if (clipRect != null) {
            // setClipRect must have been called before the first frame, because frameRect is only
            // derived here and used below.
            Rect rect = FrameUtils.computeRect(clipRect, getPreviewWidth(), getPreviewHeight(), rotation, portrait);
            if (rotation == 0) {
                frameRect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
            } else if (rotation == 180) {
                // Rotation 180 flips the vertical edges: with preview height 960, rect top 100 and
                // bottom 400 become 560 and 860.
                frameRect = new Rect(rect.left, getPreviewHeight() - rect.bottom, rect.right, getPreviewHeight() - rect.top);
            } else if (rotation == 90 || rotation == 270) {
                // Rotation 90 or 270 swaps axes, so the rect's top and bottom become frameRect's
                // left and right.
                frameRect = new Rect(rect.top, rect.left, rect.bottom, rect.right);
            }
        }
        byte[] result = getRecognizer().recognize(data, frameRect, getPreviewWidth(), getPreviewHeight());
        return rotateFrame(rotation, result, frameRect.width(), frameRect.height());
    }

    public void start() {
        try {
            initCamera();
            // initCamera runs first, so cameraManager exists even when the recognizer fails and
            // onInitFailed is reported.
            recognizer = createRecognizer(context);
        } catch (RecognizerInitFailException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onInitFailed();
            }
        }
    }
}
