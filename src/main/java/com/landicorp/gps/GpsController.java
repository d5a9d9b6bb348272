/*
 * Turns numeric sub-commands into GPS actions on a GpsManager: switching the GPS provider on or
 * off, toggling it off and then on, or building a GpsInfo snapshot. handleCommand is the entry
 * point and returns a status code. Snapshots read the values GpsManager last stored from its
 * listeners. They convert latitude and longitude to degrees, minutes and seconds, and the fix time
 * to local clock and calendar fields.
 */
package com.landicorp.gps;

import android.content.Context;
import android.location.GpsSatellite;

import java.util.Date;
import java.util.Iterator;

public class GpsController {
    /**
     * Sub-command codes accepted by handleCommand. Unlisted values such as 4 to 6 fall to the
     * default branch and get RESULT_ONE.
     */
    public static final int CMD_REFRESH = 1;
    public static final int CMD_ALT_2 = 2;
    public static final int CMD_ALT_3 = 3;
    public static final int CMD_GET_INFO = 7;
    public static final int CMD_ENABLE_GPS = 8;
    public static final int CMD_DISABLE_GPS = 9;
    public static final int CMD_PASS_10 = 10;
    public static final int CMD_PASS_11 = 11;
    public static final int CMD_ALT_32 =32;

    public static final int RESULT_OK = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_ERR_UNSUPPORTED = 139;

    GpsManager gpsManager;
    Context context;
    /**
     * Snapshot filled by collectInfo. satellites always has 20 slots, and only the first
     * satelliteCount of them are non-null.
     */
    class GpsInfo {
        int satelliteCount;
        int usedSatelliteCount;
        float speed;
        float bearing;
        float altitude;
        DmsCoordinate latitude;
        DmsCoordinate longitude;
        TimeInfo time;
        DateInfo date;
        SatelliteInfo[] satellites;
        char fixStatus;
        char latHemisphere;
        char lonHemisphere;
        char validFlag;
    }
    class TimeInfo {
        int hours;
        int minutes;
        int seconds;
    }
    class DateInfo {
        int year;
        int month;
        int day;
    }
    class DmsCoordinate {
        int degrees;
        int dmsMinutes;
        float dmsSeconds;
    }
    class SatelliteInfo {
        int prn;
        float snr;
    }

    public GpsController(Context context) {
        this.context = context;
        gpsManager = new GpsManager(context);
    }

    /**
     * Truncates toward zero at each step. For example, 31.2575 gives 31 degrees; 0.2575 × 60 =
     * 15.45 gives 15 minutes; 0.45 × 60 gives 27.0 seconds. For -31.2575 all three parts come out
     * negative: -31, -15, -27.0.
     */
    private DmsCoordinate toDms(double raw) {
        DmsCoordinate result = new DmsCoordinate();
        result.degrees = (int) raw;
        result.dmsMinutes = (int) ((raw - (double) result.degrees) * 60.0);
        result.dmsSeconds = (float) (((raw - (double) result.degrees) * 60.0 - (double) result.dmsMinutes) * 60.0);
        return result;
    }

    /**
     * raw is epoch milliseconds from GpsManager.getTime. The Date getters use the device's default
     * time zone, so 0 before any fix gives the epoch in local time.
     */
    private TimeInfo toTimeInfo(long raw) {
        TimeInfo result = new TimeInfo();
        Date date = new Date(raw);
        result.hours = date.getHours();
        result.minutes = date.getMinutes();
        result.seconds = date.getSeconds();
        return result;
    }

    /**
     * getYear counts years since 1900 and getMonth counts January as 0, so year and month hold
     * those offsets. day is the 1-based day of the month.
     */
    private DateInfo toDateInfo(long raw) {
        DateInfo result = new DateInfo();
        Date date = new Date(raw);
        result.year = date.getYear();
        result.month = date.getMonth();
        result.day = date.getDate();
        return result;
    }

    private GpsInfo collectInfo() {
        GpsInfo gpsInfo = new GpsInfo();

        Iterator<GpsSatellite> iter  = gpsManager.getSatellites().iterator();
        int usedSatelliteCount = 0;
        int satelliteCount = 0;
        SatelliteInfo[] satellites = new SatelliteInfo[20];

        // These counts come from this one pass over the snapshot and are independent of
        // GpsManager's own counters. They cover at most the 20 satellites the array holds.
        while (iter.hasNext() && satelliteCount < satellites.length) {
            SatelliteInfo satelliteInfo = new SatelliteInfo();
            GpsSatellite satellit = iter.next();
            if (satellit.usedInFix())
                ++usedSatelliteCount;
            satelliteInfo.prn = (int) satellit.getPrn();
            satelliteInfo.snr = satellit.getSnr();
            satellites[satelliteCount] = satelliteInfo;
            ++satelliteCount;
        }

        gpsInfo.satelliteCount = satelliteCount;
        gpsInfo.usedSatelliteCount = usedSatelliteCount;
        gpsInfo.speed = gpsManager.getSpeed();
        gpsInfo.altitude = (float) gpsManager.getAltitude();
        gpsInfo.latitude = toDms(gpsManager.getLatitude());
        gpsInfo.longitude = toDms(gpsManager.getLongitude());
        gpsInfo.time = toTimeInfo(gpsManager.getTime());
        gpsInfo.date = toDateInfo(gpsManager.getTime());
        gpsInfo.satellites = satellites;

        // The status is 'A' only when both coordinates are non-zero. Before any location update
        // both stay 0.0, which gives 'B'.
        gpsInfo.fixStatus = gpsManager.getLatitude() != 0.0 && gpsManager.getLongitude() != 0.0 ? 'A' : 'B';

        return gpsInfo;
    }

    /**
     * Each step goes through setGpsEnabled, which acts only when the setting differs. Starting
     * from off, only the enable step changes anything.
     */
    private boolean refreshGps() {
        disableGps();
        enableGps();
        return true;
    }

    private boolean enableGps() {
        gpsManager.setGpsEnabled(true);
        return true;
    }

    private boolean disableGps() {
        gpsManager.setGpsEnabled(false);
        return true;
    }

    /**
     * Unsupported codes return 139 without touching GPS. Enable, disable and refresh report
     * RESULT_OK whether or not the setting actually changed.
     */
    public int handleCommand(int subCmd, Object request) {
        int result;
        switch (subCmd) {
            case GpsController.CMD_ALT_3:
            case GpsController.CMD_ALT_2:
            case GpsController.CMD_PASS_10:
            case GpsController.CMD_PASS_11:
            case GpsController.CMD_ALT_32:
                result = RESULT_ERR_UNSUPPORTED;
                break;
            case GpsController.CMD_ENABLE_GPS:
                 enableGps();
                 result = RESULT_OK;
                break;
            case GpsController.CMD_DISABLE_GPS:
                 disableGps();
                 result = RESULT_OK;
                break;
            case GpsController.CMD_REFRESH:
                 refreshGps();
                 result = RESULT_OK;
                break;
            case GpsController.CMD_GET_INFO:
                 GpsInfo gpsInfo = collectInfo();
                 result = RESULT_OK;
                break;
            default:
                 result = RESULT_ONE;
                break;
        }

        return  result;
    }
}
