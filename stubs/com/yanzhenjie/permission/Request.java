// Stand-in for the AndPermission library's request builder (com.yanzhenjie.permission, 1.0.x API):
// asks the system through the host activity, first showing the caller's rationale when the system
// says the user should be told why.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class Request {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleListener rationaleListener;

    Request(Activity activity) {
        this.activity = activity;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    /** The answer arrives in the host's onRequestPermissionsResult. */
    public void send() {
        if (rationaleListener != null && !AndPermission.hasPermission(activity, permissions)) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                        @Override
                        public void resume() {
                            ask();
                        }

                        @Override
                        public void cancel() {
                            // The user declined to be asked: the host gets the current state as its answer.
                            int[] results = new int[permissions.length];
                            for (int i = 0; i < permissions.length; i++) {
                                results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                            }
                            activity.onRequestPermissionsResult(requestCode, permissions, results);
                        }
                    });
                    return;
                }
            }
        }
        ask();
    }

    private void ask() {
        if (AndPermission.hasPermission(activity, permissions)) {
            // All granted already: the system would answer at once without asking, so answer here.
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
