// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.ModelConnectInfo: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect strings: a Bluetooth address, optionally followed by ";key=value" settings of the audio
 * link (leadingnumber, npacklen, nfudu, termtype).
 */
public class ModelConnectInfo {
    public static boolean autoblueconnect = true;
    /** Defaults of the audio link: bps base, pack length, amplitude, leading number. */
    public static int[] defaultv = {1, 0, 0, 20};

    public static void showinfo() {
        Log.i("ModelConnectInfo", "auto connect " + autoblueconnect);
    }

    public static String getConnectAddress(String connect) {
        if (connect == null) {
            return null;
        }
        int i = connect.indexOf(';');
        return i < 0 ? connect.trim() : connect.substring(0, i).trim();
    }

    public static Map<String, String> connectparse(String connect) {
        Map<String, String> map = new HashMap<>();
        if (connect == null) {
            return map;
        }
        String[] parts = connect.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                map.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
        }
        return map;
    }
}
