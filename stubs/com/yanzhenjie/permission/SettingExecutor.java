// Stand-in for the AndPermission library's settings-page opener (com.yanzhenjie.permission, 1.0.x API).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class SettingExecutor implements SettingService {

    private final Activity activity;
    private final android.support.v4.app.Fragment fragment;
    private final int requestCode;
    private boolean done;

    SettingExecutor(Activity activity, android.support.v4.app.Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void execute() {
        if (done) {
            return;
        }
        done = true;
        String packageName = activity != null ? activity.getPackageName() : fragment.getContext().getPackageName();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void cancel() {
        done = true;
    }
}
