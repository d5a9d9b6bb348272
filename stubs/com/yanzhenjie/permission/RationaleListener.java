// Stand-in for the AndPermission library's RationaleListener (com.yanzhenjie.permission, 1.0.x API).
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
