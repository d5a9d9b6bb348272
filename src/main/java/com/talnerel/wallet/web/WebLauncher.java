package com.talnerel.wallet.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Opens a web page in {@link WebActivity}: title, address and whether the close button shows.
 * Callers pass either an address or a whole HTML page (which is then shown as a data address).
 */
public class WebLauncher {

    public static void launch(Context context, String title, String url, boolean closeEnabled) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web:title", title);
        bundle.putString("web:url", toAddress(url));
        bundle.putBoolean("web: closeEnabled", closeEnabled);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * An address keeps its form; markup becomes a data address the web view can load.
     */
    static String toAddress(String urlOrHtml) {
        String s = urlOrHtml.trim();
        if (s.startsWith("<")) {
            return "data:text/html;charset=utf-8;base64,"
                    + Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return s;
    }

    public static void open(Context context, String title, String url, boolean closeEnabled) {
        launch(context, title, url, closeEnabled);
    }

    public static void openUrl(Context context, String title, String url, boolean closeEnabled) {
        launch(context, title, url, closeEnabled);
    }

    public static void openWeb(Context context, String title, String url, boolean closeEnabled) {
        launch(context, title, url, closeEnabled);
    }

    public static void openWebPage(Context context, String title, String url, boolean closeEnabled) {
        launch(context, title, url, closeEnabled);
    }

    public static void openWebPageWithTitle(Context context, String title, String url, boolean closeEnabled) {
        launch(context, title, url, closeEnabled);
    }
}
