package com.talnerel.wallet.activity.login;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/** Shared steps of the account-screen tests: the server, codes from its log, typing. */
public final class AccountScreens {

    private AccountScreens() {
    }

    /** The stand-in server as the app's environment; doubleCheck is the server's switch (Y/N). */
    public static MposServer server(String doubleCheck) {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MposServer server = StandinEnvironment.start(app);
        HttpApiManager.getInstance().init(app, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
        CardAmountStoreFactory.getInstance().putString("double_check", doubleCheck).commit();
        return server;
    }

    /** The code of the last image code the server drew (written to its log). */
    public static String lastImageCode(MposServer server) {
        try {
            String code = null;
            for (String line : Files.readAllLines(Paths.get(server.log().path()))) {
                if (line.contains(" IMAGE dynamicId=")) {
                    code = line.substring(line.indexOf("code=") + 5).trim();
                }
            }
            return code;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SMS code the server sends to the phone when send runs (read from its log). */
    public static String smsSentBy(MposServer server, String phone, Runnable send) {
        String before = MerchantSession.lastSmsCode(server, phone);
        send.run();
        MerchantSession.await(() -> {
            String now = MerchantSession.lastSmsCode(server, phone);
            return now != null && !now.equals(before);
        });
        return MerchantSession.lastSmsCode(server, phone);
    }

    /** A tap; the looper runs before and after, as ButterKnife lets one tap through per frame. */
    public static void click(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }
}
