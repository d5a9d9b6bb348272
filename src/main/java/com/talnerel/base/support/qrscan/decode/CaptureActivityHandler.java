/*
 * Runs a decode loop between the main thread and a private worker thread. The constructor
 * configures the reader, starts the worker and the preview, and asks the camera for one frame.
 * Each frame is decoded on the worker: a miss posts NEXT_FRAME to the main looper, which requests
 * another frame, and a hit posts DECODED, which stops the loop and hands the result to the scan
 * view. The running flag, read on the main thread, makes the first result final and lets
 * quitSynchronously ignore any message still queued.
 */
package com.talnerel.base.support.qrscan.decode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talnerel.base.qrscan.ScanView;
import com.talnerel.base.support.qrscan.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: starts the preview, decodes one preview frame at a time on a worker thread and
 * asks for the next frame until one holds a code, which goes to the scan view on the main thread.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int DECODED = 1;
    private static final int NEXT_FRAME = 2;

    private final ScanView scanView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    private boolean running = true;

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            // If the frame data or the preview size is missing, this frame is skipped and the next
            // one is requested.
            final Camera.Size size = CameraManager.get().getPreviewSize();
            if (data == null || size == null) {
                sendEmptyMessage(NEXT_FRAME);
                return;
            }
            // Decoding runs on the worker thread so the main thread stays free, and the frame
            // array is passed on as it is.
            decodeHandler.post(() -> decode(data, size.width, size.height));
        }
    };

    public CaptureActivityHandler(ScanView scanView, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.scanView = scanView;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty format list falls back to QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? java.util.EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        CameraManager.get().startPreview();
        scanView.drawViewfinder();
        CameraManager.get().requestPreviewFrame(frameCallback);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is read as luminance with no crop or rotation. If the size does not
            // fit the data, an IllegalArgumentException is thrown, which is treated as no code.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // The reader keeps state between decodeWithState calls, so it is reset after every
            // frame, hit or miss.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODED, result).sendToTarget();
        } else {
            sendEmptyMessage(NEXT_FRAME);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after a result or after quitSynchronously are dropped here.
        if (!running) {
            return;
        }
        if (msg.what == DECODED) {
            // The flag is cleared before the callback, so any message still queued is ignored and
            // at most one result is delivered.
            running = false;
            scanView.handleDecode((Result) msg.obj);
        } else if (msg.what == NEXT_FRAME) {
            CameraManager.get().requestPreviewFrame(frameCallback);
        }
    }

    /** Stops decoding and the preview; no result is delivered after this returns. */
    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits up to half a second for a decode in progress. A message that decode posts
            // later is removed below or dropped by the running flag.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODED);
        removeMessages(NEXT_FRAME);
    }
}
