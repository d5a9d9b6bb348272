/*
 * Lists the customers tied to the login and switches the active one. Both methods build an
 * encrypted form body from the base parameters and forward it to ApiService with the continuation.
 */
package com.talnerel.wallet.repository;

import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.model.CustomerList;

import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class CustomerListRepository extends BaseRepository {
    public final Object getCustomerList(Continuation<? super ApiResponse<CustomerList>> continuation) {
        FormBody.Builder builder = encryptParams(getBaseParams());
        return ApiService.getInstance().getCustomerList(builder.build(), continuation);
    }

    /**
     * changeCustomerNo is added to the base map before encryptParams runs. The reply is typed as
     * LoginUserInfo rather than a customer bean.
     */
    public final Object switchCustomer(String changeCustomerNo, Continuation<? super ApiResponse<LoginUserInfo>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("changeCustomerNo", changeCustomerNo);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().switchCustomer(builder.build(), continuation);
    }
}
