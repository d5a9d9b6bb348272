package com.talnerel.base.qrscan;

import android.content.Context;

/**
 * Receives the text of a scanned QR code (see QrScanHelper).
 */
public interface ScanCallback2 {
    void onScanned(Context context, String code);
}
