package com.talnerel.wallet.application;

/**
 * Which face SDK the face screens use: 0 the Baidu face SDK (its liveness screen and face dialog),
 * any other value the app's own liveness screen and face dialog.
 */
public class AppConfig {

    public static int faceLivenessMode = 0;

    public static int faceSdkType = 0;
}
