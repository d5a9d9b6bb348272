/*
 * Builds the scan screen in code: a full-screen SurfaceView for the camera preview with a hint
 * text at the bottom. The camera opens only once the preview surface exists, either at once in
 * onResume or later when surfaceCreated fires. Opening the camera creates a
 * CaptureActivityHandler, which drives decoding and later calls handleDecode. onPause tears down
 * both the handler and the camera, so each resume starts a fresh decode loop. The delivered flag
 * decides, at destroy time, whether QrScanHelper has already received text or must get a cancel.
 */
package com.talnerel.base.qrscan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.talnerel.base.common.qrcode.view.ViewfinderView;
import com.talnerel.base.support.qrscan.camera.CameraManager;
import com.talnerel.base.support.qrscan.decode.CaptureActivityHandler;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;

/**
 * The scan screen QrScanHelper opens: the camera preview is decoded frame by frame until a QR code
 * is found; its text goes back through QrScanHelper and the screen closes.
 */
public class QrScanActivity extends AppCompatActivity implements ScanView, SurfaceHolder.Callback {
    private static final String TAG = "QrScanActivity";
    private CaptureActivityHandler handler;
    private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; it tells onResume whether the camera
     * can open now or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Set before finishing with a result, so that onDestroy does not also cancel the waiting
     * callback.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tip = new TextView(this);
        tip.setText("将二维码放入框内，即可自动扫描");
        tip.setTextColor(Color.WHITE);
        root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // The camera manager must exist before onResume and onPause call CameraManager.get().
        CameraManager.init(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            startCamera(holder);
        } else {
            // The camera then starts from surfaceCreated once the surface is ready.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // The handler is stopped first so that decoding and the preview end before the camera
            // is released below.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!delivered) {
            QrScanHelper.getInstance().cancel();
        }
        super.onDestroy();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            LogUtils.warn(TAG, "camera: " + e.getMessage());
            MessageUtils.showToast(this, "无法打开相机");
            finish();
            return;
        }
        // An existing handler is kept so decoding is not started twice. The handler is null again
        // after onPause, so each resume builds a new one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public void handleDecode(Result rawResult) {
        // This is set before finish() so the later onDestroy skips cancel(). finish() does not
        // destroy the activity at once, so the text is still handed over on this call.
        delivered = true;
        String text = rawResult == null ? null : rawResult.getText();
        LogUtils.debug(TAG, "scanned " + text);
        finish();
        QrScanHelper.getInstance().deliver(text);
    }

    @Override
    public ViewfinderView getViewfinderView() {
        // This screen draws no viewfinder, and drawViewfinder below does nothing.
        return null;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
