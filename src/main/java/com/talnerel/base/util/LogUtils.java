package com.talnerel.base.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's log: every level goes to android.util.Log under the caller's tag.
 */
public class LogUtils {

    public static boolean isDebug = true;

    public static void verbose(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a JSON text indented; text that is no JSON object or array is logged as it is.
     */
    public static void json2(String tag, String json) {
        if (!isDebug) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            Log.d(tag, "Empty/Null json content");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: logged unchanged
        }
        for (String line : text.split("\n")) {
            Log.d(tag, line);
        }
    }
}
