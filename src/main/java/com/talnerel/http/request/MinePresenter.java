/*
 * Sends one form POST synchronously and returns the response text, after encrypting and signing
 * the marked pairs. Each call derives a client with its own timeouts from one shared client.
 */
package com.talnerel.http.request;

import android.content.Context;

import com.talnerel.base.codec.CodecUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.callback.ContextInterceptor;
import com.talnerel.http.entity.MyNameValue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The blocking POST behind ServerRequests. The encrypted pairs become "name=value::name=value",
 * sent as encryptData = CodecUtils.encrypt(text) with signature = CodecUtils.signParam(encryptData);
 * requestType and validate also travel in clear so the server can route, and pairs made with
 * encrypt=false (pictures, deviceInfo) follow as plain fields. The answer is the server's JSON text
 * (HttpClientBean), or null when the server answers with an HTTP error.
 */
public class MinePresenter {
    private static OkHttpClient client;

    /**
     * Built once from the first caller's application context, so the static client holds no
     * Activity. With connection-failure retries off, OkHttp does not resend a POST by itself.
     */
    private static synchronized OkHttpClient client(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new ContextInterceptor(context.getApplicationContext()))
                    .retryOnConnectionFailure(false)
                    .build();
        }
        return client;
    }

    public static String request(Context context, List<MyNameValue> params, String url, int timeoutMillis) throws Exception {
        StringBuilder text = new StringBuilder();
        FormBody.Builder plain = new FormBody.Builder();
        FormBody.Builder form = new FormBody.Builder();
        for (MyNameValue pair : params) {
            // Null values go out as empty text, both in the encrypted text and in the plain
            // fields.
            String value = pair.getValue() == null ? "" : pair.getValue();
            if (pair.isEncrypt()) {
                // The separator goes only between pairs: requestType=a followed by username=b
                // yields "requestType=a::username=b".
                if (text.length() > 0) {
                    text.append("::");
                }
                text.append(pair.getName()).append('=').append(value);
                if ("requestType".equals(pair.getName()) || "validate".equals(pair.getName())) {
                    form.add(pair.getName(), value);
                }
            } else {
                // Plain pairs wait in their own builder so they come after signature in the final
                // form, in their original order.
                plain.add(pair.getName(), value);
            }
        }
        String encryptData = CodecUtils.encrypt(text.toString());
        form.add("encryptData", encryptData);
        form.add("signature", CodecUtils.signParam(encryptData));
        FormBody plainBody = plain.build();
        for (int i = 0; i < plainBody.size(); i++) {
            form.add(plainBody.name(i), plainBody.value(i));
        }

        // newBuilder shares the base client's connection pool and interceptors; only the three
        // timeouts change, each set to timeoutMillis.
        OkHttpClient timed = client(context).newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // execute() blocks, so callers must stay off the main thread. The try closes the response,
        // and network failures propagate as exceptions rather than as null.
        try (Response response = timed.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                LogUtils.error("MinePresenter", url + " HTTP " + response.code());
                return null;
            }
            // Reads the whole body into one string.
            return body.string();
        }
    }
}
