/*
 * Declares the wallet module's HTTP endpoints as a Retrofit service. Every method POSTs a
 * caller-built OkHttp RequestBody to a path relative to the Retrofit base URL and yields an
 * ApiResponse wrapping the typed payload. Each method takes a trailing Continuation and returns
 * Object, which is the shape Retrofit recognises as a Kotlin suspend function. Calls are therefore
 * made from coroutines, and the parsed result arrives through the continuation rather than being
 * read from the return value directly.
 */
package com.talnerel.wallet.api;

import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.http.entity.AppBean;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.activity_mark.ActivityMarkEntity;
import com.talnerel.http.entity.message.NewMessageBean;
import com.talnerel.http.entity.rate.ComBoInfo;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.PageDataResponse;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.wallet.bean.QRTradeBean;
import com.talnerel.wallet.bean.QrPayResponseInfo;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.model.CustomerList;
import com.talnerel.wallet.model.IdAuthPicResult;
import com.talnerel.wallet.model.MPosOrder;
import com.talnerel.wallet.model.MessageBean;
import com.talnerel.wallet.model.OpenDeviesInfo;
import com.talnerel.wallet.model.OpeningPlaces;
import com.talnerel.wallet.model.PosList;
import com.talnerel.wallet.quota.QuotaBean;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 钱包模块接口
 */
public interface WalletApi {

    /**
     * Request bodies are passed through unchanged, so their encoding and fields are fixed entirely
     * by the caller, not by this interface.
     */
    @POST("walletApp/customer/allFeeQuery")
    Object fetchAllFeeRates(@Body RequestBody body, Continuation<? super ApiResponse<TotalRateBean>> c);

    @POST("walletApp/customer/isBeConstraintBuyComBo")
    Object checkComboConstraint(@Body RequestBody body, Continuation<? super ApiResponse<ComBoInfo>> c);

    /**
     * Endpoints typed ApiResponse<Object> have no payload class, so callers can rely only on the
     * ApiResponse envelope; the data is whatever the converter produces for Object.
     */
    @POST("walletApp/equipment/bindAndCreateCus")
    Object bindAndCreateCustomer(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    @POST("walletApp/additionalAnyInfo/updateCustomerPicAndInfo")
    Object updateCustomerPicAndInfo(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    /**
     * Unlike the other certification calls, the ID check returns an IdAuthPicResult payload, so
     * its response carries data beyond the envelope.
     */
    @POST("walletApp/certification/idAuth")
    Object submitIdAuth(@Body RequestBody body, Continuation<? super ApiResponse<IdAuthPicResult>> c);

    @POST("walletApp/certification/updateCustomerAuth")
    Object updateCustomerAuth(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    @POST("walletApp/register")
    Object register(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);


    /**
     * Settlement account changes go through three separate paths (bankManage update, settle add,
     * settle edit). Swapping one method for another changes which server route handles the
     * request.
     */
    @POST("walletApp/bankManage/updateSettleAccount")
    Object updateSettleAccount(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    @POST("walletApp/settle/add")
    Object addSettleAccount(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    @POST("walletApp/settle/edit")
    Object editSettleAccount(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    @POST("walletApp/customer/getPersonInfo")
    Object fetchPersonInfo(@Body RequestBody body, Continuation<? super ApiResponse<CustomerBean>> c);

    /**
     * Paged results come wrapped in PageDataResponse. Any paging parameters can only travel in the
     * request body, since no method here takes query or path parameters.
     */
    @POST("walletApp/record/unionPayQRCodeRecord")
    Object fetchUnionPayQrRecords(@Body RequestBody body, Continuation<? super ApiResponse<PageDataResponse<QRTradeBean>>> c);

    /**
     * List-typed endpoints such as this one deliver the whole list in one response, with no page
     * wrapper.
     */
    @POST("walletApp/activity/getCashCouponList")
    Object fetchCashCouponList(@Body RequestBody body, Continuation<? super ApiResponse<List<VoucherBean>>> c);

    @POST("walletApp/homepage/getMsgList")
    Object fetchMessages(@Body RequestBody body, Continuation<? super ApiResponse<List<MessageBean>>> c);

    @POST("walletApp/activity/getAcivityMark")
    Object fetchActivityMark(@Body RequestBody body, Continuation<? super ApiResponse<ActivityMarkEntity>> c);

    /**
     * Provinces and cities share the OpeningPlaces payload type, so one model class parses both
     * responses.
     */
    @POST("walletApp/provinces/findAllProvince")
    Object fetchAllProvinces(@Body RequestBody body, Continuation<? super ApiResponse<OpeningPlaces>> c);

    @POST("walletApp/homepage/getNewMsg")
    Object fetchNewMessage(@Body RequestBody body, Continuation<? super ApiResponse<NewMessageBean>> c);

    @POST("walletApp/provinces/findCityByCode")
    Object fetchCitiesByCode(@Body RequestBody body, Continuation<? super ApiResponse<OpeningPlaces>> c);

    /**
     * Bound POS devices come back as a PosList model object rather than a bare List.
     */
    @POST("walletApp/equipment/findBindList")
    Object fetchBoundPosList(@Body RequestBody body, Continuation<? super ApiResponse<PosList>> c);

    @POST("walletApp/customer/getCertificationStatus")
    Object fetchCertificationStatus(@Body RequestBody body, Continuation<? super ApiResponse<CustomerStatusBean>> c);

    @POST("walletApp/certification/debitCard")
    Object submitDebitCardAuth(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    @POST("walletApp/customer/getMyLines")
    Object fetchMyQuota(@Body RequestBody body, Continuation<? super ApiResponse<QuotaBean>> c);

    @POST("walletApp/equipment/bind")
    Object bindEquipment(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);


    @POST("walletApp/customer/getCustomerBaseInfo")
    Object fetchCustomerBaseInfo(@Body RequestBody body, Continuation<? super ApiResponse<BaseCustomerInfoBean>> c);

    @POST("walletApp/customer/getCustomerList")
    Object fetchCustomerList(@Body RequestBody body, Continuation<? super ApiResponse<CustomerList>> c);

    /**
     * Record endpoints differ in shape: POS swipe records use an MPosOrder object, debit and
     * quick-pay records use plain lists, and the QR record call uses a PageDataResponse page.
     */
    @POST("walletApp/record/posSlotCardRecord")
    Object fetchPosSlotCardRecords(@Body RequestBody body, Continuation<? super ApiResponse<MPosOrder>> c);

    @POST("walletApp/record/debitCardRecord")
    Object fetchDebitCardRecords(@Body RequestBody body, Continuation<? super ApiResponse<List<RemitRecorderBean>>> c);

    @POST("walletApp/record/quickPayMentRecord")
    Object fetchQuickPayRecords(@Body RequestBody body, Continuation<? super ApiResponse<List<QuickRecordBean>>> c);

    @POST("walletApp/homepage/getSudoku")
    Object fetchSudokuApps(@Body RequestBody body, Continuation<? super ApiResponse<List<AppBean>>> c);

    /**
     * Logout returns no typed data, and this interface keeps no session state, so any local
     * clearing happens in the caller.
     */
    @POST("walletApp/operator/loginOut")
    Object logout(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);

    /**
     * changeCustomer is the only endpoint here whose payload is a LoginUserInfo.
     */
    @POST("walletApp/login/changeCustomer")
    Object changeCustomer(@Body RequestBody body, Continuation<? super ApiResponse<LoginUserInfo>> c);

    @POST("walletApp/equipment/findMposMobileModeList")
    Object fetchMposMobileModels(@Body RequestBody body, Continuation<? super ApiResponse<List<MobileBrandBean>>> c);

    @POST("walletApp/equipment/getOpenFeePosByCustNo")
    Object fetchOpenFeePos(@Body RequestBody body, Continuation<? super ApiResponse<OpenDeviesInfo>> c);

    @POST("walletApp/operator/updatePassword")
    Object updatePassword(@Body RequestBody body, Continuation<? super ApiResponse<Object>> c);


    /**
     * This path has no walletApp/ prefix, so it resolves to a different route on the same base URL
     * as the rest. The QR pay reply is still parsed into QrPayResponseInfo inside the same
     * ApiResponse envelope.
     */
    @POST("requestHandleController.action")
    Object requestQrPay(@Body RequestBody body, Continuation<? super ApiResponse<QrPayResponseInfo>> c);
}
