package com.landicorp.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.landicorp.logging.AppLogger;
import com.landicorp.util.ThreadUtils2;

/**
 * Wi-Fi switch and connection helper for the FTP test.
 */
public class WifiHelper {
    private static final String TAG = "landi_tag_andcomlib_WifiHelper";
    /** Longest wait of waitForState. */
    private static final int WAIT_MS = 30000;
    private static final int POLL_MS = 500;

    Context context;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;

    public WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    /** Whether any network is connected or connecting. */
    public boolean isAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /** SSID of the connected Wi-Fi without quotes, "" when none. */
    public String getConnectedSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * Adds the network and connects to it. security 0 is an open network, any other value WPA
     * with the password.
     */
    public boolean connect(String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (security == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        AppLogger.logVerbose(TAG, "addNetwork " + ssid + ":" + networkId);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }

    /** Waits until the Wi-Fi network reaches state; false after 30 s. */
    public boolean waitForState(NetworkInfo.State state) {
        for (int waited = 0; waited < WAIT_MS; waited += POLL_MS) {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.getState() == state) {
                return true;
            }
            ThreadUtils2.sleep(POLL_MS);
        }
        return false;
    }
}
