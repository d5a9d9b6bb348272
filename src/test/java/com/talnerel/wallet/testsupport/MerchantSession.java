package com.talnerel.wallet.testsupport;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.request.ServerRequests;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/**
 * A merchant logged in the way the login screens leave it: the stand-in server's session, the
 * first merchant selected, its login info saved by UserInfoUtils.
 */
public final class MerchantSession {

    private MerchantSession() {
    }

    public static MposServer login(Context app, String phone, String password) {
        MposServer server = StandinEnvironment.start(app);
        markLog(server);
        try {
            String base = UrlUtils.getBaseUrl(app);
            HttpClientBean login = new Gson().fromJson(
                    ServerRequests.loginUser(app, base, phone, password, "pwd", null, false), HttpClientBean.class);
            JsonObject customers = JsonParser.parseString(login.getMobileData()).getAsJsonObject();
            String customerNo = customers.getAsJsonArray("customerList").get(0).getAsJsonObject()
                    .get("customerNo").getAsString();
            HttpClientBean selected = new Gson().fromJson(
                    ServerRequests.selectCustomer(app, base, phone, login.getLoginKey(), customerNo), HttpClientBean.class);
            LoginUserInfo info = new Gson().fromJson(selected.getMobileData(), LoginUserInfo.class);
            UserInfoUtils.saveLoginInfo(app, UrlUtils.isMposServer(), login.getLoginKey(), info);
            UserInfoUtils.setUserLogined(true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Where lastSmsCode starts reading: the log file also holds earlier tests' and runs' lines. */
    private static long logMark;

    /** From now on lastSmsCode reads only what the server logs after this. */
    public static void markLog(MposServer server) {
        logMark = new java.io.File(server.log().path()).length();
    }

    /** The last SMS code the server sent to the phone since the mark, as its log shows it. */
    public static String lastSmsCode(MposServer server, String phone) {
        java.io.File file = new java.io.File(server.log().path());
        if (!file.exists()) {
            return null;
        }
        try (java.io.RandomAccessFile log = new java.io.RandomAccessFile(file, "r")) {
            long end = log.length(), from = Math.min(logMark, end);
            byte[] tail = new byte[(int) (end - from)];
            log.seek(from);
            log.readFully(tail);
            String code = null;
            for (String line : new String(tail, java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                int at = line.indexOf("SMS phone=" + phone + " ");
                if (at >= 0) {
                    code = line.substring(line.indexOf("code=", at) + 5).trim();
                }
            }
            return code;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the message (snackbar) the app shows on the activity, or null. */
    public static String shownMessage(android.app.Activity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.view.View v = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on it), or fails; the
     * 60 s only matter to a failing test, and keep a passing one passing on a loaded machine.
     */
    public static void await(BooleanSupplier condition) {
        await(condition, false);
    }

    /** As await, the looper's clock moving on 100 ms each round (refresh layouts, delayed posts). */
    public static void awaitLater(BooleanSupplier condition) {
        await(condition, true);
    }

    private static void await(BooleanSupplier condition, boolean later) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (later) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            } else {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
