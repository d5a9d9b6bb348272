/*
 * Keeps the virtual terminal's identity and keys in static fields: setDeviceInfo fills them and
 * release clears them. NfcReadCardActivity reads deviceId and deviceName. The presenter reads the
 * terminal and acceptor ids, masterKey and pinKey. Because the fields are static, their values
 * last across screens until they are overwritten or released, and a read after release sees null.
 * transportKey prefers the mpos.nfc.tk system property and falls back to its argument.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NfcDeviceConfig {

    public static String empty = "";
    public static String configC;
    public static String configD;
    public static String configE;
    public static String configF;
    public static Map<String, String> stringCache = new HashMap<>();
    public static List<String> itemList;
    public static Map<String, String> dataMap;

    public static String deviceId;
    public static String deviceName;
    public static String cardAcceptorTerminalId;
    public static String cardAcceptorId;
    public static String masterKey;
    public static String pinKey;
    public static String extraInfo;

    static {
        new WeakHashMap<>();
        itemList = new ArrayList<>();
        dataMap = new HashMap<>();
    }

    /**
     * The transport key the virtual terminal's master key arrives under: the deployment setting
     * (system property mpos.nfc.tk, as hex), else the placeholder the code gives.
     */
    public static String transportKey(String placeholder) {
        return System.getProperty("mpos.nfc.tk", placeholder);
    }

    /**
     * Nulls only the seven device fields. The maps, the list and the config strings keep their
     * contents.
     */
    public static void release() {
        deviceId = null;
        deviceName = null;
        cardAcceptorTerminalId = null;
        cardAcceptorId = null;
        masterKey = null;
        pinKey = null;
        extraInfo = null;
    }

    /**
     * Assigns all seven fields at once, so passing null for one argument clears that field.
     */
    public static void setDeviceInfo(String deviceId,
                                     String deviceName,
                                     String cardAcceptorTerminalId,
                                     String cardAcceptorId,
                                     String masterKey,
                                     String pinKey,
                                     String extraInfo) {
        NfcDeviceConfig.deviceId = deviceId;
        NfcDeviceConfig.deviceName = deviceName;
        NfcDeviceConfig.cardAcceptorTerminalId = cardAcceptorTerminalId;
        NfcDeviceConfig.cardAcceptorId = cardAcceptorId;
        NfcDeviceConfig.masterKey = masterKey;
        NfcDeviceConfig.pinKey = pinKey;
        NfcDeviceConfig.extraInfo = extraInfo;
    }
}
