package com.talnerel.base.qrscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Opens the QR scan screen for a caller and hands the scanned text to its callback; one scan at a
 * time: a new scan replaces the waiting callback.
 */
public final class QrScanHelper {
    private static final QrScanHelper INSTANCE = new QrScanHelper();
    private WeakReference<Context> caller;
    private ScanCallback2 callback;

    private QrScanHelper() {
    }

    public static QrScanHelper getInstance() {
        return INSTANCE;
    }

    /** Starts the scan screen; the intent's extras go with it (its target is replaced). */
    public synchronized void startScan(Activity activity, Intent intent, ScanCallback2 callback) {
        this.caller = new WeakReference<>(activity);
        this.callback = callback;
        Intent scan = intent == null ? new Intent() : new Intent(intent);
        scan.setClass(activity, QrScanActivity.class);
        activity.startActivity(scan);
    }

    /** The scan screen's result: the waiting callback gets the text once. */
    synchronized void deliver(String code) {
        ScanCallback2 cb = callback;
        Context context = caller == null ? null : caller.get();
        callback = null;
        caller = null;
        if (cb != null && context != null) {
            cb.onScanned(context, code);
        }
    }

    /** The scan screen closed without a code. */
    synchronized void cancel() {
        callback = null;
        caller = null;
    }
}
