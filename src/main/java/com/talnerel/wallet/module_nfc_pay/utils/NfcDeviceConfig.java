package com.talnerel.wallet.module_nfc_pay.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NfcDeviceConfig {

    public static String empty = "";
    public static String reservedText;
    public static String reservedCode;
    public static String reservedValue;
    public static String reservedInfo;
    public static Map<String, String> cacheMap = new HashMap<>();
    public static List<String> listKeysMap;
    public static Map<String, String> extraInfoMap;

    public static String deviceId;
    public static String deviceName;
    public static String cardAcceptorTerminalId;
    public static String cardAcceptorId;
    public static String masterKey;
    public static String pinKey;
    public static String extraInfo;

    static {
        new WeakHashMap<>();
        listKeysMap = new ArrayList<>();
        extraInfoMap = new HashMap<>();
    }

    public static void clearSessionKeys() {
        deviceId = null;
        deviceName = null;
        cardAcceptorTerminalId = null;
        cardAcceptorId = null;
        masterKey = null;
        pinKey = null;
        extraInfo = null;
    }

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
