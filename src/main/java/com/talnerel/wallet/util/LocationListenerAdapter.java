package com.talnerel.wallet.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talnerel.wallet.bean.LocationInfo;

/**
 * Turns the location service's answer into a LocationInfo: onLocationSuccess with the place, or
 * onLocationFailed with the reason. With needAddress set, a fix without a province counts as a
 * failure.
 */
public abstract class LocationListenerAdapter implements BDLocationListener {

    private final boolean needAddress;

    public LocationListenerAdapter(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public abstract void onLocationSuccess(LocationInfo location);

    public abstract void onLocationFailed(String errorMsg);

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            onLocationFailed("定位失败");
            return;
        }
        int type = location.getLocType();
        // 61 a GPS fix, 66 an offline fix, 161 a network fix.
        boolean fixed = type == 61 || type == 66 || type == BDLocation.TypeNetWorkLocation;
        if (!fixed) {
            onLocationFailed("定位失败，错误码：" + type);
            return;
        }
        if (needAddress && (location.getProvince() == null || location.getProvince().isEmpty())) {
            onLocationFailed("定位失败，未获取到地址");
            return;
        }
        LocationInfo info = new LocationInfo();
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
        info.setProvince(location.getProvince());
        info.setCityName(location.getCity());
        info.setCityCode(location.getCityCode());
        onLocationSuccess(info);
    }
}
