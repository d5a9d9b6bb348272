package com.landicorp.system;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.landicorp.logging.AppLogger;

/**
 * Sleep, alarm and screen-lock settings of the terminal.
 */
public class SystemManager {
    private static final String TAG = "landi_tag_andcomlib_SystemManager";
    /** Broadcast of the wake-up alarm; its receiver lights the screen. */
    public static final String ACTION_ALARM = "com.landicorp.system.ALARM_WAKEUP";
    /** How long the screen stays lit after the alarm. */
    private static final int WAKE_MS = 5000;

    private static SystemManager instance;

    Context context;
    KeyguardManager.KeyguardLock keyguardLock;
    PendingIntent alarmIntent;

    private SystemManager(Context context) {
        this.context = context.getApplicationContext();
        keyguardLock = ((KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(TAG);
        alarmIntent = PendingIntent.getBroadcast(this.context, 0,
                new Intent(ACTION_ALARM).setPackage(this.context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        this.context.registerReceiver(new AlarmReceiver(), new IntentFilter(ACTION_ALARM), Context.RECEIVER_NOT_EXPORTED);
    }

    public static synchronized SystemManager getInstance(Context context) {
        if (instance == null) {
            instance = new SystemManager(context);
        }
        return instance;
    }

    /** Turns the keyguard off, so the screen is not locked when it comes on. */
    public void cancelScreenLock() {
        keyguardLock.disableKeyguard();
    }

    /** Turns the keyguard taken off by cancelScreenLock back on. */
    public void performExtraAction() {
        keyguardLock.reenableKeyguard();
    }

    /** Time in ms without input after which the device goes to sleep. */
    public boolean setSleepTime(int ms) {
        boolean ok = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
        AppLogger.logVerbose(TAG, "setSleepTime(" + ms + ") = " + ok);
        return ok;
    }

    /** The sleep time in ms, or -1 when it is not set. */
    public int getSleepTime() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    /**
     * Sets the screen timeout to seconds s, writing it up to tries times until it reads back as
     * written.
     */
    public boolean setScreenSleepTime(int seconds, int tries) {
        for (int i = 0; i < tries; i++) {
            setSleepTime(seconds * 1000);
            if (getSleepTime() == seconds * 1000) {
                return true;
            }
        }
        return false;
    }

    /** Lights the screen after seconds s, even when the device sleeps. A new alarm replaces the last. */
    public void setAlarm(int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, alarmIntent);
        AppLogger.logVerbose(TAG, "setAlarm(" + seconds + ")");
    }

    public void cancelAlarm() {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
    }

    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wakeLock.acquire(WAKE_MS);
        }
    }
}
