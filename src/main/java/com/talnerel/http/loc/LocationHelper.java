/*
 * A caller sets the callback and then calls start(). Every delivery stops the client first, so
 * each further fix needs another start(). The SDK client is built once and reused, and the static
 * helpers check the API level and the enabled providers and open the location settings without
 * touching it.
 */
package com.talnerel.http.loc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LogUtils;

/**
 * One location client for the app. start() asks for one fix and hands it to the callback set last:
 * onLocationSuc with the fix, or onLocationFail when no position could be had.
 */
public class LocationHelper implements BDLocationListener {
    private static LocationHelper instance;
    private LocationClient client;
    private LocationCallBack callBack;

    public interface LocationCallBack {
        void onLocationSuc(BDLocation location);

        void onLocationFail(String message);
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two helpers with two clients.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Replaces the earlier callback; if it is set to null, results are dropped silently.
     */
    public void setCallBack(LocationCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        // The client is built, given default options and bound to this listener only once, so
        // later starts reuse it without adding the listener twice.
        if (client == null) {
            client = new LocationClient(BaseApp.getAppContext());
            client.setLocOption(new LocationClientOption());
            client.registerLocationListener(this);
        }
        client.start();
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping first keeps every start() to a single delivery.
        stop();
        // Read once, so the null check and the call see the same callback.
        LocationCallBack target = callBack;
        if (target == null) {
            return;
        }
        // Only GPS, network and offline fix types count. A null location, any other type, or a
        // latitude equal to Double.MIN_VALUE is reported as a failure.
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation
                && location.getLocType() != BDLocation.TypeOffLineLocation)
                || location.getLatitude() == Double.MIN_VALUE) {
            LogUtils.warn("LocationHelper", "定位失败");
            target.onLocationFail("定位失败，请检查定位权限和GPS是否开启");
        } else {
            target.onLocationSuc(location);
        }
    }

    /**
     * From Android 9 on, locating needs the location switch on.
     */
    public static boolean greaterThanP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isOPenGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager gives false; either provider being enabled gives true.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Opens the system's location settings.
     */
    public static void openGps(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // the platform refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
