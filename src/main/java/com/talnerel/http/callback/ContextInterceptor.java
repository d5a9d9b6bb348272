package com.talnerel.http.callback;

import android.content.Context;

import com.talnerel.base.util.LogUtils;
import com.talnerel.http.common.utils.ErrorCodeUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reads the code of every answer of the app server: a code that ends the session (loginKey expired,
 * logged in elsewhere) logs the app out through ErrorCodeUtil, whichever screen made the call. The
 * answer itself goes on to the caller unchanged.
 */
public class ContextInterceptor implements Interceptor {
    private final Context context;

    public ContextInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        try {
            String body = response.peekBody(64 * 1024).string().trim();
            if (body.startsWith("{")) {
                String code = new JSONObject(body).optString("code", "");
                if (ErrorCodeUtil.isSpecialCode(code)) {
                    ErrorCodeUtil.handleSpecialCode(context, code);
                }
            }
        } catch (Exception e) {
            LogUtils.debug("ContextInterceptor", String.valueOf(e));
        }
        return response;
    }
}
