package com.landicorp.device;

import android.os.Process;

import com.landicorp.service.ServiceConfig;

/**
 * Decides how privileged calls are made: directly by a system app, otherwise through the
 * terminal's AndComLib service.
 */
public class PhoneController {

    /**
     * True when the app runs under a system uid (below the first application uid), which may write
     * secure settings itself.
     */
    public static boolean isSystemApp() {
        return Process.myUid() < Process.FIRST_APPLICATION_UID;
    }

    /**
     * True once the terminal's AndComLib service is bound, so remote calls have an interface.
     */
    public static boolean isDeviceReady() {
        return ServiceConfig.isServerConnected();
    }
}
