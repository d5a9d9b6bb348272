/*
 * Callback with one method that requests a permission and returns a boolean.
 */
package com.talnerel.wallet.camera;

public interface PermissionCallback {

    boolean onRequestPermission();

}
