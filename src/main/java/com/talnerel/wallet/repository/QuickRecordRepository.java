/*
 * Requests quick records filtered by start, startDate and endDate. Unlike the order and record
 * calls elsewhere, no limit parameter is sent. The three strings go into the base map, which is
 * encrypted into a form body and passed to ApiService.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.bean.QuickRecordBean;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class QuickRecordRepository extends BaseRepository {
    public final Object getQuickRecords(String start, String startDate, String endDate, Continuation<? super ApiResponse<List<QuickRecordBean>>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("start", start);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getQuickRecords(builder.build(), continuation);
    }
}
