package com.landicorp.andcomlib;

import android.content.ContentResolver;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the terminal's GPS receiver: like the terminal's Android, it still takes GpsStatus
 * listeners (Robolectric refuses them above API 30), and the secure location setting reports the
 * receiver's state (LocationSetting). Fixes come from DevTestDevices.gpsFix. Both are registered in
 * robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsReceiver extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> statusListeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        synchronized (statusListeners) {
            statusListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        synchronized (statusListeners) {
            statusListeners.remove(listener);
        }
    }

    /** Settings.Secure.isLocationProviderEnabled answers from the location providers' state. */
    @Implements(Settings.Secure.class)
    public static class LocationSetting extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static boolean isLocationProviderEnabled(ContentResolver resolver, String provider) {
            return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class).isProviderEnabled(provider);
        }
    }
}
