/*
 * Holds the latest GPS fix and satellite data, filled by two listeners registered with the system
 * LocationManager. The status listener is added in the constructor. Location updates arrive only
 * after startGps requests them every 1000 ms with no distance filter, and stopGps removes only the
 * location listener. Each callback overwrites plain fields, and the getters return whatever was
 * last stored, or zero and an empty list before any callback. setGpsEnabled changes the
 * system-wide GPS provider setting: directly through Settings.Secure for a system app, otherwise
 * through a service client.
 */
package com.landicorp.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import com.landicorp.device.PhoneController;
import com.landicorp.logging.AppLogger;
import com.landicorp.service.ServiceConfig;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class GpsManager {
    private static final String TAG = "landi_tag_" + "andcomlib_gps";
    /**
     * Minimum time between location updates passed to requestLocationUpdates. A MIN_DISTANCE_M of
     * 0 means updates are not filtered by distance.
     */
    private static final int UPDATE_INTERVAL_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    LocationManager locationManager = null;
    Context context;
    /**
     * Replaced with a fresh status read on every status event.
     */
    private GpsStatus gpsStatus;

    /**
     * These fields hold the values from the last onLocationChanged and stay zero until the first
     * location update.
     */
    double longitude;
    int usedSatellites = 0;
    int totalSatellites = 0;
    /**
     * Empty rather than null, so callers such as collectInfo can iterate it before any status
     * event.
     */
    Iterable<GpsSatellite> satellites = Collections.emptyList();
    double latitude;
    float speed;
    long time;
    float accuracy;
    double altitude;
    float bearing;
    float elapsedRealtimeNanos;
    GpsLocationListener locationListener = new GpsLocationListener();
    GpsStatusListener statusListener = new GpsStatusListener();

    public GpsManager(Context context) {
        this.context = context;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Registering here sets up status callbacks even if startGps is never called.
        locationManager.addGpsStatusListener(statusListener);
    }
    /**
     * Copies each field of every new fix into the outer GpsManager, replacing the previous fix as
     * a whole.
     */
    class GpsLocationListener implements LocationListener {

        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            AppLogger.logInfo(TAG, "gps provider onLocationChanged Longitude:" + location.getLongitude());
            AppLogger.logInfo(TAG, "gps provider onLocationChanged Latitude:" + location.getLatitude());
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
            bearing = location.getBearing();
            elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            speed = location.getSpeed();
            time = location.getTime();
            AppLogger.logVerbose(TAG, "精度:" + accuracy + ";" + "高度:" + altitude);
            AppLogger.logVerbose(TAG, "方向:" + bearing + ";" + "###:" + elapsedRealtimeNanos);
            AppLogger.logVerbose(TAG, "纬度:" + latitude + "经度:" + longitude);
            AppLogger.logVerbose(TAG, "速度:" + speed + "时间戳:" + formatTime(time));
        }

        /**
         * GPS状态变化时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Unknown status codes return before the second log line, so only the three provider
            // states log a description.
            AppLogger.logInfo(TAG, "onStatusChanged provider:" + provider+ "status:" + String.valueOf(status));
            String statusStr = "";
            switch (status) {
                //GPS状态为可见时
                case LocationProvider.AVAILABLE:
                    statusStr = "当前GPS状态为可见状态";
                    break;
                //GPS状态为服务区外时
                case LocationProvider.OUT_OF_SERVICE:
                    statusStr = "当前GPS状态为服务区外状态";
                    break;
                //GPS状态为暂停服务时
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    statusStr = "当前GPS状态为暂停服务状态";
                    break;
                default:
                    return;
            }
            AppLogger.logVerbose(TAG, statusStr);
        }

        /**
         * GPS开启时触发
         */
        @Override
        public void onProviderEnabled(String provider) {
            AppLogger.logInfo(TAG, "onProviderEnabled provider:" + provider);
        }

        /**
         * GPS禁用时触发
         */
        @Override
        public void onProviderDisabled(String provider) {
            AppLogger.logInfo(TAG, "onProviderDisabled provider:" + provider);
        }

        /**
         * Logs the timestamp as separate year, month, day, hour, minute and second fields and
         * returns an empty string, so the caller's message ends right after its label.
         */
        @SuppressLint("SimpleDateFormat")
        public  String formatTime( long time) {
            //yyyy-MM-dd HH:mm:ss
            SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat ("MM");
            SimpleDateFormat sdf3 = new SimpleDateFormat ("dd");
            SimpleDateFormat sdf4 = new SimpleDateFormat ("HH");
            SimpleDateFormat sdf5 = new SimpleDateFormat ("mm");
            SimpleDateFormat sdf6 = new SimpleDateFormat ("ss");
            Date date = new Date (time);
            AppLogger.logVerbose(TAG, "++++++++++++++++" + sdf1.format(date)+":"+sdf2.format(date)+":"+sdf3.format(date)+
                    ":"+sdf4.format(date)+":"+sdf5.format(date)+":"+sdf6.format(date));
            AppLogger.logVerbose(TAG, "getYear:" + date.getYear());
            AppLogger.logVerbose(TAG, "getMonth:" + date.getMonth());
            // getDay is the day of the week, with 0 for Sunday, not the day of the month.
            AppLogger.logVerbose(TAG, "getDay:" + date.getDay());
            AppLogger.logVerbose(TAG, "getHours:" + date.getHours());
            AppLogger.logVerbose(TAG, "getMinutes:" + date.getMinutes());
            AppLogger.logVerbose(TAG, "getSeconds:" + date.getSeconds());
            return  "";
        }


    }

    class GpsStatusListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {
            //获取当前状态
            gpsStatus = locationManager.getGpsStatus(null);
            String logInfo = "";

            // gpsStatus is re-read for every event, including events that return below without
            // logging.
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX://第一次定位
                    logInfo = "GPS status: GPS_EVENT_FIRST_FIX";
                    break;
                case GpsStatus.GPS_EVENT_STARTED://定位启动
                    logInfo = "GPS status: GPS_EVENT_STARTED";
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    logInfo = "GPS status: GPS_EVENT_STOPPED";
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS://卫星状态改变
                    AppLogger.logVerbose(TAG, "GPS status: GPS_EVENT_SATELLITE_STATUS");
                    // Satellites are refreshed only on SATELLITE_STATUS events, so getSatellites
                    // returns an empty list until the first such event.
                    satellites = gpsStatus.getSatellites();
                    //创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = satellites.iterator();
                    // Both counters are reset and recounted on each satellite event, so they
                    // reflect only the latest list.
                    usedSatellites = 0;
                    totalSatellites = 0;
                    while (iters.hasNext()) {
                        GpsSatellite s = iters.next();
                        if (s.usedInFix()) {
                            ++usedSatellites;
                        }
                        ++totalSatellites;
                        int azimuth = (int) s.getAzimuth();
                        int elevation = (int) s.getElevation();
                        int prn = (int) s.getPrn();
                        int snr = (int) s.getSnr();
                        AppLogger.logVerbose(TAG, "###" + "getPrn" + s.getPrn() +  ";" + "getSnr:" +s.getSnr() + "######");
                    }
                    // Zero used satellites logs lost signal even when totalSatellites is non-zero.
                    if (usedSatellites == 0) {
                        AppLogger.logVerbose(TAG, "失去信号");
                    }
                    logInfo = "卫星数：" + totalSatellites + " 已连接卫星数：" + usedSatellites;
                    break;
                default:
                    return;
            }
            AppLogger.logVerbose(TAG, logInfo);
        }
    }

    /**
     * Must be called before location fields change. The platform delivers the listener's callbacks
     * through the calling thread's Looper, so the calling thread needs one.
     */
    public void startGps() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                UPDATE_INTERVAL_MS,
                MIN_DISTANCE_M,
                locationListener);
        locationManager.addGpsStatusListener(statusListener);
    }

    /**
     * The status listener stays registered, and the last fix stays in the fields after stopping.
     */
    public void stopGps() {
        AppLogger.logVerbose(TAG, "stopGps");
        locationManager.removeUpdates(locationListener);
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the Iterable kept from the last satellite event, which collectInfo walks to build
     * its satellite list.
     */
    public Iterable<GpsSatellite> getSatellites() {
        return satellites;
    }

    /**
     * Count from the last satellite event. It includes satellites not used in the fix.
     */
    public int getTotalSatellites() {
        return totalSatellites;
    }

    public int getUsedSatellites() {
        return usedSatellites;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Reads straight from the given satellite; nothing stored here is used.
     */
    public float getPrn(GpsSatellite satellite) {
        return satellite.getPrn();
    }


    public long getTime() {
        return time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    public float getSnr(GpsSatellite satellite) {
        return satellite.getSnr();
    }

    /**
     * Reads the system-wide secure setting for the GPS provider rather than any state of this
     * object.
     */
    public boolean isGpsEnabled() {
        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    /**
     * Writing Settings.Secure needs system-level permission. setGpsEnabled routes here only when
     * PhoneController reports a system app.
     */
    private void setGpsSecure(boolean value) {
        if (isGpsEnabled() != value) {
            AppLogger.logVerbose(TAG, value ? "set Gps open" : "set Gps close");
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, value);
        }
    }

    /**
     * Does nothing when the setting already matches. Otherwise a non-system app delegates to the
     * service client from ServiceConfig, and its result is not checked here.
     */
    public void setGpsEnabled(boolean value) {
        if (isGpsEnabled() != value) {
            if (PhoneController.isSystemApp())
                setGpsSecure(value);
            else
                ServiceConfig.getServiceClient().setGpsEnabled(value);
        }
    }
}
