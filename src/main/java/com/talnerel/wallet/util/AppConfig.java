package com.talnerel.wallet.util;

import com.talnerel.base.emv.EmvCommands;

/**
 * The EMV parameters the first reader managers load: the UnionPay AIDs and CA public keys kept in
 * EmvCommands.
 */
public class AppConfig {

    public static final String[] LANDI_AID = EmvCommands.aidConfigs;
    public static final String[] LANDI_PUBLIC_KEY = EmvCommands.capkKeys;
    public static final String[] GUOWEI_AID = EmvCommands.aidConfigsWithLimits;
}
