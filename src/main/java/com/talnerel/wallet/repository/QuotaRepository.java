/*
 * Fetches the quota by encrypting only the base parameters into a form body and passing it, with
 * the continuation, to the ApiService singleton.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.quota.QuotaBean;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class QuotaRepository extends BaseRepository {
    public final Object getQuota(Continuation<? super ApiResponse<QuotaBean>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getQuota(builder.build(), continuation);
    }
}
