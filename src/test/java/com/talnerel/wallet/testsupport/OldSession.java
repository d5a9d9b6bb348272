package com.talnerel.wallet.testsupport;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/**
 * A merchant logged in the way the older login screen leaves it: validateUser, then login with
 * the first merchant, the session kept where SaveInfoUtil reads it.
 */
public final class OldSession {

    private OldSession() {
    }

    public static MposServer login(Context app, String phone, String password) {
        MposServer server = StandinEnvironment.start(app);
        MerchantSession.markLog(server);
        try {
            String url = Utils.getBaseUrl(app);
            HttpClientBean checked = new Gson().fromJson(ServerInterface.validateUser(app, url, phone, password), HttpClientBean.class);
            // The first customer is used; an empty customerList makes get(0) throw, and that
            // surfaces as the IllegalStateException below.
            String customerNo = JsonParser.parseString(checked.getMobileData()).getAsJsonObject()
                    .getAsJsonArray("customerList").get(0).getAsJsonObject().get("customerNo").getAsString();
            HttpClientBean login = new Gson().fromJson(ServerInterface.login(app, url, phone, password, customerNo), HttpClientBean.class);
            OApplication.userId = phone;
            // commit writes synchronously, so a screen started right after this reads the userId.
            app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", phone).commit();
            SaveInfoUtil.setLoginKey(app, login.getLoginKey());
            SaveInfoUtil.setMerchantCode(app, customerNo);
            com.google.gson.JsonObject data = JsonParser.parseString(login.getMobileData()).getAsJsonObject();
            OApplication.merKey = data.get("merKey").getAsString();
            com.google.gson.JsonObject personal = data.getAsJsonObject("personalData");
            // Identity and name are saved only when identityNo is present and not JSON null.
            if (personal.has("identityNo") && !personal.get("identityNo").isJsonNull()) {
                SaveInfoUtil.setIdentityNo(app, personal.get("identityNo").getAsString());
                SaveInfoUtil.setPerosonalName(app, personal.get("personalName").getAsString());
            }
        } catch (Exception e) {
            // Any parse or request failure is rethrown unchecked with its cause, so the calling
            // test fails at this point.
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Types into a field of a screen. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
