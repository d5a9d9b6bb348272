/*
 * Lets a subclass ask for runtime permissions and get exactly one callback per request.
 * requestPermission splits the asked permissions into granted and missing, and either reports
 * success at once or asks the system only for the missing ones. The system's answer comes back to
 * onRequestPermissionsResult, which sorts it again and calls one of the two empty hooks. Both
 * hooks carry the request code so a subclass can tell its requests apart.
 */
package com.talnerel.base.fragment;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that asks for runtime permissions and hears the answer through onPermissionGranted /
 * onPermissionDenied.
 */
public class BaseWithPermissionFragment extends Fragment {

    public static final String TAG = "BaseWithPermissionFragment";

    /** The hosting activity while the fragment is attached. */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, onPermissionGranted
     * is called at once with them.
     */
    public void requestPermission(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // With an empty permissions argument both lists are empty, so onPermissionGranted fires
        // with an empty list.
        if (missing.isEmpty()) {
            onPermissionGranted(requestCode, granted);
        } else {
            // Only the missing permissions are requested, so a later granted callback lists just
            // those and not the ones already held.
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults is counted as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A single refusal makes the whole request denied, and the denied hook gets only the
        // refused permissions.
        if (denied.isEmpty()) {
            onPermissionGranted(requestCode, granted);
        } else {
            onPermissionDenied(requestCode, denied);
        }
    }

    protected void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
    }

    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
    }
}
