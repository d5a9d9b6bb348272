package com.talnerel.wallet.application;

import com.talnerel.base.BaseApp;

/**
 * The wallet's own layer of the Application (OApplication extends App extends BaseApp): the state
 * that registration hands to login.
 */
public class App extends BaseApp {

    public static String fromPage;
    public static String registerPhone;
    public static String registerPassword;
}
