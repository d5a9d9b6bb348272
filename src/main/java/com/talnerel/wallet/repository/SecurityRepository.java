/*
 * Reads the security state and changes the password. Both methods encrypt the base parameter map,
 * plus any added fields, into a form body and pass it with the continuation to ApiService.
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
public final class SecurityRepository extends BaseRepository {
    public final Object getSecurityState(Continuation<? super ApiResponse<Object>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getSecurityState(builder.build(), continuation);
    }

    /**
     * The current and new password are both put into the map before encryptParams runs. This
     * differs from the picture fields in CustomerInfoRepository, which are added afterwards.
     */
    public final Object changePassword(String password, String newPassword, Continuation<? super ApiResponse<Object>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("password", password);
        params.put("newPassword", newPassword);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().changePassword(builder.build(), continuation);
    }
}
