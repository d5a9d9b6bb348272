// Stand-in for the Baidu location SDK listener (com.baidu.location.BDLocationListener).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
