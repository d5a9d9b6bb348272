// Stand-in for the AndPermission library's Rationale (com.yanzhenjie.permission, 1.0.x API):
// handed to a RationaleListener; resume() goes on asking the system, cancel() gives up.
package com.yanzhenjie.permission;

public interface Rationale {

    void resume();

    void cancel();
}
