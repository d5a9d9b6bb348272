// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push service can be
// reached here. It keeps what the app hands it (registration id, alias, tags) in the app's own
// preferences, so the calls the app makes have their effect and can be read back. Custom messages
// sent to the alias set here (standin.push.PushChannel) reach the app as the SDK's broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

import standin.push.PushChannel;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "standin_jpush";
    private static boolean debugMode;
    private static PushChannel.Device device;

    /** The broadcast of a custom message (to the app's receivers) and its extras. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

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
        deleteAlias(context, sequence);
        prefs(context).edit().putString("alias", alias).apply();
        Context app = context.getApplicationContext();
        device = (title, message, extras) -> app.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extras));
        PushChannel.register(alias, device);
        log("setAlias(" + sequence + ") " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        PushChannel.unregister(prefs(context).getString("alias", ""), device);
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
