/*
 * Requests MPos orders for a date range. The start, limit, startDate and endDate strings are put
 * into the base parameter map as given. The map is then encrypted into a form body, and ApiService
 * sends it with the continuation.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.model.MPosOrder;

import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class MPosOrderRepository extends BaseRepository {
    public final Object getMPosOrders(String start, String limit, String startDate, String endDate, Continuation<? super ApiResponse<MPosOrder>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("start", start);
        params.put("limit", limit);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getMPosOrders(builder.build(), continuation);
    }
}
