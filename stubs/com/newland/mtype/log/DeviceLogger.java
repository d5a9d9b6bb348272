// Stand-in for the Newland mPOS SDK class com.newland.mtype.log.DeviceLogger (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.log;

import android.util.Log;

public class DeviceLogger {
    private final String tag;

    DeviceLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }

    public void error(String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
