/*
 * A single shared object whose methods each forward a request body and a Kotlin continuation to
 * one WalletApi call, returning that call's result unchanged. The continuation as last parameter
 * and the Object return are the form a Kotlin suspend function takes when called from Java. So the
 * Object is either the response or the marker that the call suspended, and in the latter case the
 * continuation receives the response later. The WalletApi is looked up anew on every call rather
 * than held in a field.
 */
package com.talnerel.wallet.api;

import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.rate.ComBoInfo;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.PageDataResponse;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.wallet.bean.QRTradeBean;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.wallet.model.CustomerList;
import com.talnerel.wallet.model.MPosOrder;
import com.talnerel.wallet.model.MessageBean;
import com.talnerel.wallet.model.OpenDeviesInfo;
import com.talnerel.wallet.quota.QuotaBean;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

/**
 * The Java repositories' names for the calls of WalletApi (the one apiService); each passes the
 * body and the caller's continuation on unchanged.
 */
public class ApiService {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking or null check.
     */
    private static final ApiService INSTANCE = new ApiService();

    public static ApiService getInstance() {
        return INSTANCE;
    }

    /**
     * Called by every method, so this class keeps no reference of its own to the client.
     */
    private WalletApi api() {
        return ApiServiceHolderKt.getApiService();
    }

    /**
     * Most methods here forward to a WalletApi call with a different name, so a request must be
     * traced by the WalletApi name, not the name used here.
     */
    public Object getCustomerStatus(RequestBody body, Continuation<? super ApiResponse<CustomerStatusBean>> c) {
        return api().fetchCertificationStatus(body, c);
    }

    public Object getCustomerInfo(RequestBody body, Continuation<? super ApiResponse<BaseCustomerInfoBean>> c) {
        return api().fetchCustomerBaseInfo(body, c);
    }

    public Object getCustomer(RequestBody body, Continuation<? super ApiResponse<CustomerBean>> c) {
        return api().fetchPersonInfo(body, c);
    }

    public Object getCustomerList(RequestBody body, Continuation<? super ApiResponse<CustomerList>> c) {
        return api().fetchCustomerList(body, c);
    }

    /**
     * Answers with a LoginUserInfo rather than a plain status object.
     */
    public Object switchCustomer(RequestBody body, Continuation<? super ApiResponse<LoginUserInfo>> c) {
        return api().changeCustomer(body, c);
    }

    public Object submitAuthentication(RequestBody body, Continuation<? super ApiResponse<Object>> c) {
        return api().updateCustomerAuth(body, c);
    }

    public Object getMPosOrders(RequestBody body, Continuation<? super ApiResponse<MPosOrder>> c) {
        return api().fetchPosSlotCardRecords(body, c);
    }

    /**
     * Messages, quick-pay records and remit records come back as a plain List, with no paging
     * wrapper.
     */
    public Object getMessages(RequestBody body, Continuation<? super ApiResponse<List<MessageBean>>> c) {
        return api().fetchMessages(body, c);
    }

    public Object getOpenDevices(RequestBody body, Continuation<? super ApiResponse<OpenDeviesInfo>> c) {
        return api().fetchOpenFeePos(body, c);
    }

    /**
     * Registration sets the password of a phone whose SMS code was checked.
     */
    public Object resetPassword(RequestBody body, Continuation<? super ApiResponse<Object>> c) {
        return api().register(body, c);
    }

    public Object getQuickRecords(RequestBody body, Continuation<? super ApiResponse<List<QuickRecordBean>>> c) {
        return api().fetchQuickPayRecords(body, c);
    }

    public Object getQuota(RequestBody body, Continuation<? super ApiResponse<QuotaBean>> c) {
        return api().fetchMyQuota(body, c);
    }

    public Object getComboInfo(RequestBody body, Continuation<? super ApiResponse<ComBoInfo>> c) {
        return api().checkComboConstraint(body, c);
    }

    public Object getTotalRate(RequestBody body, Continuation<? super ApiResponse<TotalRateBean>> c) {
        return api().fetchAllFeeRates(body, c);
    }

    /**
     * The only call in this class whose answer is wrapped in PageDataResponse.
     */
    public Object getQrTrades(RequestBody body, Continuation<? super ApiResponse<PageDataResponse<QRTradeBean>>> c) {
        return api().fetchUnionPayQrRecords(body, c);
    }

    public Object getRemitRecords(RequestBody body, Continuation<? super ApiResponse<List<RemitRecorderBean>>> c) {
        return api().fetchDebitCardRecords(body, c);
    }

    /**
     * Used by the settings screen to log out.
     */
    public Object getSecurityState(RequestBody body, Continuation<? super ApiResponse<Object>> c) {
        return api().logout(body, c);
    }

    public Object changePassword(RequestBody body, Continuation<? super ApiResponse<Object>> c) {
        return api().updatePassword(body, c);
    }
}
