package com.talnerel.base.qrscan;

import android.os.Handler;

import com.google.zxing.Result;
import com.talnerel.base.common.qrcode.view.ViewfinderView;

/**
 * A camera scan screen as the decoder sees it: where results go and the frame it draws over the
 * preview.
 */
public interface ScanView {
    void handleDecode(Result rawResult);

    ViewfinderView getViewfinderView();

    Handler getHandler();

    void drawViewfinder();
}
