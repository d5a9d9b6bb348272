package app.device.util;

import com.talnerel.base.util.LogUtils;

/**
 * 调试日志：一个参数时整条为内容；多个参数时第一个为 tag，其余以空格连接为内容。
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void logDebug(Object... parts) {
        if (parts == null || parts.length == 0) {
            return;
        }
        if (parts.length == 1) {
            LogUtils.debug(TAG, String.valueOf(parts[0]));
            return;
        }
        StringBuilder msg = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (i > 1) {
                msg.append(' ');
            }
            msg.append(parts[i]);
        }
        LogUtils.debug(String.valueOf(parts[0]), msg.toString());
    }
}
