package app.device.util;

import com.talnerel.base.util.LogUtils;

/**
 * Debug log of the device helpers: the parts are joined with spaces and logged under "DebugLog".
 */
public class DebugLog {

    public static void logDebug(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        LogUtils.debug("DebugLog", sb.toString());
    }
}
