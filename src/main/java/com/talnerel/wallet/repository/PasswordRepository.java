/*
 * Resets the password with an SMS code. The new password and the code are placed in the base
 * parameter map before encryptParams runs. They therefore sit inside the encrypted form body that
 * ApiService sends with the continuation.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;

import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class PasswordRepository extends BaseRepository {
    public final Object resetPassword(String password, String smsCode, Continuation<? super ApiResponse<Object>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("password", password);
        params.put("smsCode", smsCode);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().resetPassword(builder.build(), continuation);
    }
}
