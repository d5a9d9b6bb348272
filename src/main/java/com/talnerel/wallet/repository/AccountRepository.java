/*
 * Fetches the customer's status and basic info from the server. Each call takes the shared base
 * parameters from BaseRepository and passes them through encryptParams into a form body. It then
 * hands that body and the coroutine continuation to the ApiService singleton, returning whatever
 * that call returns.
 */
package com.talnerel.wallet.repository;

import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class AccountRepository extends BaseRepository {
    public final Object getCustomerStatus(Continuation<? super ApiResponse<CustomerStatusBean>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getCustomerStatus(builder.build(), continuation);
    }

    public final Object getCustomerInfo(Continuation<? super ApiResponse<BaseCustomerInfoBean>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getCustomerInfo(builder.build(), continuation);
    }
}
