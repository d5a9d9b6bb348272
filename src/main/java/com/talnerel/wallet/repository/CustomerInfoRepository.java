/*
 * Submits identity-picture authentication data and fetches the customer record. Both methods start
 * from getBaseParams, turn the map into a form body through encryptParams, and pass it to
 * ApiService with the continuation.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.bean.CustomerBean;

import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class CustomerInfoRepository extends BaseRepository {
    public final Object submitAuthentication(String pic04, String pic05, String pic06, String legalPerson, String address, String identityNo, String startDate, String endDate, String organ, String latitude, String longitude, String cityCode, Continuation<? super ApiResponse<Object>> continuation) {
        Map<String, Object> params = getBaseParams();
        // noEncryptKey names the three picture fields that are appended after encryption below, so
        // its comma-separated names match the builder.add keys pic_04, pic_05 and pic_06.
        params.put("noEncryptKey", "pic_04,pic_05,pic_06");
        params.put("legalPerson", legalPerson);
        params.put("identityNo", identityNo);
        params.put("address", address);
        // authType is a fixed value, so every submission from this method is sent with the same
        // authentication type whatever the arguments are.
        params.put("authType", "idendityPic");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("organ", organ);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("cityCode", cityCode);
        FormBody.Builder builder = encryptParams(params);
        // pictures are added after encryption, as listed in noEncryptKey
        builder.add("pic_04", pic04);
        builder.add("pic_05", pic05);
        builder.add("pic_06", pic06);
        return ApiService.getInstance().submitAuthentication(builder.build(), continuation);
    }

    /**
     * Sends only the base parameters, with no extra fields and no unencrypted additions.
     */
    public final Object getCustomer(Continuation<? super ApiResponse<CustomerBean>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getCustomer(builder.build(), continuation);
    }
}
