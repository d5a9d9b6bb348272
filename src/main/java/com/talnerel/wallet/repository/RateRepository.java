/*
 * Fetches combo information and total rates. Each method encrypts the base parameter map into a
 * form body and forwards it with the continuation to ApiService.
 */
package com.talnerel.wallet.repository;

import com.talnerel.http.entity.rate.ComBoInfo;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;

import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class RateRepository extends BaseRepository {
    public final Object getComboInfo(Continuation<? super ApiResponse<ComBoInfo>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getComboInfo(builder.build(), continuation);
    }

    public final Object getTotalRate(Continuation<? super ApiResponse<TotalRateBean>> continuation) {
        Map<String, Object> params = getBaseParams();
        // type is fixed to ALL, so callers cannot request any other type through this method.
        params.put("type", "ALL");
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getTotalRate(builder.build(), continuation);
    }
}
