// Stand-in for the AndPermission library's PermissionListener (com.yanzhenjie.permission, 1.0.x API).
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
