// Stand-in for the AndPermission library's SettingService (com.yanzhenjie.permission, 1.0.x API).
package com.yanzhenjie.permission;

public interface SettingService {

    /** Opens the app's system settings page. */
    void execute();

    /** Drops the settings request if it has not been executed yet. */
    void cancel();
}
