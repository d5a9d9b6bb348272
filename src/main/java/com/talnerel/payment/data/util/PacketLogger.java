package com.talnerel.payment.data.util;

import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.util.LogUtils;

import java.lang.reflect.Field;

/**
 * Logs the fields of a message. Card number, tracks, PIN, IC data and signature data are masked.
 */
public class PacketLogger {
    private static final String TAG = "PacketLogger";

    public static void log(UnionPayBean bean, String title) {
        if (bean == null) {
            LogUtils.debug(TAG, title + ": null");
            return;
        }
        StringBuilder sb = new StringBuilder(title).append('\n');
        for (Field f : UnionPayBean.class.getDeclaredFields()) {
            if (f.getType() != String.class) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(bean);
                if (v == null) {
                    continue;
                }
                sb.append(f.getName()).append('=').append(mask(f.getName(), v.toString())).append('\n');
            } catch (IllegalAccessException ignored) {
            }
        }
        LogUtils.debug(TAG, sb.toString());
    }

    public static void print(UnionPayBean bean, String title) {
        log(bean, title);
    }

    private static String mask(String name, String value) {
        switch (name) {
            case "pan":
                return value.length() > 10 ? value.substring(0, 6) + "******" + value.substring(value.length() - 4) : "******";
            case "track2":
            case "track3":
            case "pin":
            case "switchingData":
            case "ICSystemRelated":
                return "***(" + value.length() + ")";
            default:
                return value;
        }
    }
}
