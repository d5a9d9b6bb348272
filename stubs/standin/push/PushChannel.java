// Stand-in for the push service's cloud (JPush): no push service can be reached here. The stand-in
// server sends a custom message to an alias; the install that set that alias (the stand-in JPush
// SDK, cn.jpush.android.api.JPushInterface) receives it at once, as the SDK's connection would.
package standin.push;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushChannel {

    /** An install that holds an alias. */
    public interface Device {
        void receive(String title, String message, String extras);
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private PushChannel() {
    }

    /** The install now holds the alias (a later install with the same alias takes it over). */
    public static void register(String alias, Device device) {
        DEVICES.put(alias, device);
    }

    public static void unregister(String alias, Device device) {
        DEVICES.remove(alias, device);
    }

    /** Sends a custom message to the install holding the alias; false when none holds it. */
    public static boolean send(String alias, String title, String message, String extras) {
        Device device = DEVICES.get(alias);
        if (device == null) {
            return false;
        }
        device.receive(title, message, extras);
        return true;
    }
}
