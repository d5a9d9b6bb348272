/*
 * Fetches QR trade records and remittance records over a date range. Both methods take the same
 * four strings and add them to the base parameters. They then encrypt the map into a form body and
 * send it through ApiService with the continuation, differing only in endpoint and response type.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.lib_mvvm.base.PageDataResponse;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.bean.QRTradeBean;
import com.talnerel.wallet.bean.RemitRecorderBean;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class RecordRepository extends BaseRepository {
    /**
     * The reply wraps QRTradeBean items in a PageDataResponse, so this call yields paging data
     * along with the items.
     */
    public final Object getQrTrades(String start, String limit, String startDate, String endDate, Continuation<? super ApiResponse<PageDataResponse<QRTradeBean>>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("start", start);
        params.put("limit", limit);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getQrTrades(builder.build(), continuation);
    }

    /**
     * Takes the same parameters as getQrTrades, but its reply is a plain List of RemitRecorderBean
     * with no page wrapper.
     */
    public final Object getRemitRecords(String start, String limit, String startDate, String endDate, Continuation<? super ApiResponse<List<RemitRecorderBean>>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("start", start);
        params.put("limit", limit);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getRemitRecords(builder.build(), continuation);
    }
}
