// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push service can be
// reached here. It keeps what the app hands it (registration id, alias, tags) in the app's own
// preferences, so the calls the app makes have their effect and can be read back.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "standin_jpush";
    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this install once: the registration id is made on the first init and kept. */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("registrationId", "").isEmpty()) {
            byte[] b = new byte[9];
            new SecureRandom().nextBytes(b);
            StringBuilder id = new StringBuilder();
            for (byte x : b) {
                id.append(String.format("%02x", x & 0xff));
            }
            sp.edit().putString("registrationId", id.toString()).apply();
        }
        log("init, registrationId=" + sp.getString("registrationId", ""));
    }

    /** Empty until init has registered this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        log("setAlias(" + sequence + ") " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        log("deleteAlias(" + sequence + ")");
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        log("setTags(" + sequence + ") " + tags);
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        log("cleanTags(" + sequence + ")");
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
