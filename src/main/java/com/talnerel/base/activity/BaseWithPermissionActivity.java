/*
 * Builds a screen from getLayoutId(), binds its views with ButterKnife, then runs a fixed row of
 * empty set-up hooks for subclasses to fill. Runtime permissions go through requestPermission,
 * which splits the asked permissions into granted and missing and asks the system only for the
 * missing ones. onRequestPermissionsResult splits the answer again. Each outcome fires both hook
 * names of its kind, so a subclass may override either.
 */
package com.talnerel.base.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talnerel.base.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;

/**
 * A screen whose layout comes from getLayoutId(), bound with ButterKnife, that asks for runtime
 * permissions and hears the answer through onPermissionsGranted / onPermissionsDenied (also under
 * the names onPermissionGranted / onPermissionDenied).
 */
public abstract class BaseWithPermissionActivity extends BaseActivity {

    /**
     * Must name a layout resource; it is set as the content before any hook runs.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding follows setContentView because the bound views exist only once the layout is
        // inflated; the hooks below can then use them.
        ButterKnife.bind(this);
        // Called in this order: initViews, initView, setupViews, then the listener hooks, with
        // initData last, so data loading finds views and listeners in place.
        initViews();
        initView();
        setupViews();
        initListeners();
        setupListeners();
        initListener();
        bindListeners();
        initData();
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void initListeners() {
    }

    protected void setupViews() {
    }

    protected void setupListeners() {
    }

    protected void initListener() {
    }

    protected void bindListeners() {
    }

    protected void initData() {
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, the granted hook is
     * called at once with them.
     */
    public void requestPermission(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // An empty permissions argument also lands here, calling the granted hooks with an empty
        // list and making no system request.
        if (missing.isEmpty()) {
            dispatchGranted(requestCode, granted);
        } else {
            // The answer arrives later in onRequestPermissionsResult with the same requestCode. It
            // lists only the missing permissions, not those granted before.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Other names for requestPermission, with the same behavior.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        requestPermission(requestCode, permissions);
    }

    public void requestAppPermissions(int requestCode, String... permissions) {
        requestPermission(requestCode, permissions);
    }

    public void checkAndRequestPermissions(int requestCode, String... permissions) {
        requestPermission(requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A result array shorter than the permissions array counts the extra permissions as
            // denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        LogUtils.debug(TAG, "permissions " + requestCode + " granted=" + granted + " denied=" + denied);
        // One denial is enough for the denied path, and the permissions that were granted in the
        // same answer then reach no granted hook. Empty arrays, as from an interrupted request,
        // leave both lists empty and take the granted path.
        if (denied.isEmpty()) {
            dispatchGranted(requestCode, granted);
        } else {
            onPermissionsDenied(requestCode, denied);
            onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * Both hook names get the same list, onPermissionsGranted first.
     */
    private void dispatchGranted(int requestCode, List<String> granted) {
        onPermissionsGranted(requestCode, granted);
        onPermissionGranted(requestCode, granted);
    }

    protected void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    protected void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    protected void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
    }

    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
    }

    /**
     * Tells the user what a refused permission is needed for and offers the app's settings page.
     */
    protected void showPermissionDeniedDialog(int messageRes) {
        // A dialog on a finishing or destroyed screen has no window to attach to, so nothing is
        // shown then.
        if (isDestroyedOrFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The package URI opens this app's own details page in system settings, where
                    // the user can grant the permission.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .show();
    }

    public boolean isDestroyedOrFinishing() {
        // isDestroyed needs API 17 or up.
        return isFinishing() || isDestroyed();
    }

    public void launchActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void launchActivity(Class<?> cls, Map<String, ? extends Serializable> extras) {
        Intent intent = new Intent(this, cls);
        // A null map starts the screen with no extras; otherwise each entry becomes a Serializable
        // extra under its key.
        if (extras != null) {
            for (Map.Entry<String, ? extends Serializable> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
    }
}
