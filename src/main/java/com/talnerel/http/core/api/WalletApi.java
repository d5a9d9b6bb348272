/*
 * Declares the wallet app's HTTP calls as a Retrofit service interface, where each method
 * describes one request and returns an RxJava Observable of the parsed reply. Most methods post to
 * the single dispatcher path requestHandleController.action, and there the requestType form field
 * picks the server operation. Others post to fixed walletApp and related paths, and one GET
 * streams a file from any URL. Requests come in three shapes: form fields carrying encryptData,
 * signature and a validate flag; a RequestBody the caller builds; or a free map of fields. Nothing
 * here builds the encrypted fields or the bodies, so callers pass them ready, and every reply
 * except the download is read into a ResponseBean whose type argument decides how the payload is
 * deserialized.
 */
package com.talnerel.http.core.api;

import com.talnerel.wallet.bean.LoginMobileDataBean;
import com.talnerel.base.entity.SettlementCardBean;
import com.talnerel.http.entity.BitmapBean;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.ServiceCommon;
import com.talnerel.http.entity.UnionPayRelationBean;
import com.talnerel.http.entity.UnionPayYsfBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.http.entity.account.MonthAccountItem;
import com.talnerel.http.entity.account.PageAccountData;
import com.talnerel.http.entity.account.WeekAccountItem;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.auth.IdAuthResult;
import com.talnerel.http.entity.balance.BalanceInfo;
import com.talnerel.http.entity.bindcard.BankLimit;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.http.entity.cashout.CashOutRecordBean;
import com.talnerel.http.entity.cashout.CashRecordBean;
import com.talnerel.http.entity.cashout.CashRecordDetailsBean;
import com.talnerel.http.entity.face_pay.FaceBindCardSmsResult;
import com.talnerel.http.entity.face_pay.GetFaceBindCardListResult;
import com.talnerel.http.entity.face_pay.OtherIdCardAuthResult;
import com.talnerel.http.entity.face_pay.SupportBankBean;
import com.talnerel.http.entity.face_pay.SupportBankResult;
import com.talnerel.http.entity.func_auth.FuncAuthEntity;
import com.talnerel.http.entity.honghao.HongbaoActivityInfo;
import com.talnerel.http.entity.honghao.HongbaoBean;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.login.IsLogin;
import com.talnerel.http.entity.message.ActivityMessageBean;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.http.entity.message.CarouselMsgBean;
import com.talnerel.http.entity.message.SystemMessageBean;
import com.talnerel.http.entity.nfc.BindFictitiousDeviceResult;
import com.talnerel.http.entity.ocr.BankCardResult;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.http.entity.union_pay.OrderQueryInfo;
import com.talnerel.http.entity.update.UpdateInfo;
import com.talnerel.http.entity.vip.VipOrderResultBean;
import com.talnerel.http.loc.SystemLocation;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit generates the implementation at runtime from these annotations, so a method's verb,
 * path and annotation strings are its whole wire contract. Renaming a Java method or parameter
 * changes nothing that is sent, while editing an annotation value changes the request. Relative
 * paths such as requestHandleController.action resolve against the base URL set on the Retrofit
 * instance, so that URL has to end in a slash. By default Retrofit parses a method's annotations
 * on first use, so a malformed declaration fails when the method is first called, not at compile
 * time.
 */
public interface WalletApi {

    /**
     * Sends the standard trio of encryptData, signature and validate, with requestType in front
     * and one image string under the photo field, and reads the reply as IdAuthResult. With
     * Retrofit's RxJava adapter the Observable is cold, so nothing goes out until it is
     * subscribed, and each new subscription sends the request again. A null String argument is
     * left out of the form instead of being sent as an empty value.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<IdAuthResult>> authIdCard(@Field("requestType") String requestType,
                                                      @Field("encryptData") String encryptData,
                                                      @Field("signature") String signature,
                                                      @Field("photo") String photo,
                                                      @Field("validate") boolean validate);

    /**
     * Uses the same endpoint, reply type and standard fields as authIdCard, but sends three
     * separate image fields, idFrontPic, idBackPic and idHandPic, instead of photo. The server can
     * tell the two apart only by requestType and by which keys are present. If one picture
     * argument is null, Retrofit drops that key, so the request then simply lacks it.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<IdAuthResult>> authIdCardWithImages(@Field("requestType") String requestType,
                                                                 @Field("encryptData") String encryptData,
                                                                 @Field("signature") String signature,
                                                                 @Field("idFrontPic") String idFrontPic,
                                                                 @Field("idBackPic") String idBackPic,
                                                                 @Field("idHandPic") String idHandPic,
                                                                 @Field("validate") boolean validate);

    /**
     * The Java parameter base64Photo travels under the form key pic_04. Only the annotation value
     * reaches the server, so renaming the parameter is harmless, but changing pic_04 changes the
     * request. The reply is read as OtherIdCardAuthResult rather than the IdAuthResult used by the
     * other two identity calls.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<OtherIdCardAuthResult>> authOtherIdCard(@Field("requestType") String requestType,
                                                                    @Field("encryptData") String encryptData,
                                                                    @Field("signature") String signature,
                                                                    @Field("pic_04") String base64Photo,
                                                                    @Field("validate") boolean validate);

    /**
     * For the same arguments this sends exactly the request authIdCard sends: same path, same five
     * fields, same order. Only the reply parsing differs, because the data is read as a String.
     * Choosing this method over authIdCard therefore changes how the payload is deserialized, not
     * what the server receives.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<String>> postEncryptedPhotoRequest(@Field("requestType") String requestType,
                                                      @Field("encryptData") String encryptData,
                                                      @Field("signature") String signature,
                                                      @Field("photo") String photo,
                                                      @Field("validate") boolean validate);

    /**
     * Posts the caller's RequestBody unchanged to the dispatcher path, with whatever content type
     * that body carries. Any requestType, encryption or signature must already be inside the body,
     * because Retrofit adds no fields of its own here. The reply data is read as BankLimit.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean<BankLimit>> getBankLimit(@Body RequestBody requestBody);

    /**
     * Shows the four-field form used by most dispatcher calls. requestType selects the operation,
     * encryptData and signature are sent as given, and the primitive validate is written as the
     * text true or false. Fields go out in parameter order, so arguments (t, d, s, true) give the
     * form body requestType=t&encryptData=d&signature=s&validate=true, each value percent-encoded.
     * The reply data is read as BalanceInfo.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<BalanceInfo>> getBalanceInfo(@Field("requestType") String requestType,
                                                         @Field("encryptData") String encryptData,
                                                         @Field("signature") String signature,
                                                         @Field("validate") boolean validate);

    /**
     * The request shape is the same as getBalanceInfo, so only the requestType value the caller
     * supplies decides what the server returns; the reply is read as UnionPayRelationBean.
     * updateUnionPayRelation further down posts the same four fields but reads only a String
     * payload.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<UnionPayRelationBean>> getUnionPayRelation(@Field("requestType") String requestType,
                                                                       @Field("encryptData") String encryptData,
                                                                       @Field("signature") String signature,
                                                                       @Field("validate") boolean validate);

    /**
     * Matches getUnionPayRelation in endpoint and fields and differs only in reading the reply as
     * UnionPayYsfBean. The two calls can therefore be told apart on the wire solely by the
     * requestType argument.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<UnionPayYsfBean>> getUnionPayYsf(@Field("requestType") String requestType,
                                                             @Field("encryptData") String encryptData,
                                                             @Field("signature") String signature,
                                                             @Field("validate") boolean validate);

    /**
     * Writes every map entry as a form field and adds nothing else, so the caller must put
     * requestType, encryptData, signature and any other keys in the map itself. The field order
     * follows the map's iteration order: a LinkedHashMap keeps insertion order, while a HashMap
     * gives no fixed order. Retrofit rejects a null map, a null key or a null value with an
     * IllegalArgumentException when the call is built. The reply is an untyped ResponseBean.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean> postFormMap(@FieldMap Map<String, String> params);

    /**
     * Body variant with a raw ResponseBean, like sendBindSms. No data type is declared for the
     * payload.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean> bindCard(@Body RequestBody requestBody);

    @GET
    @Streaming
    Observable<ResponseBody> downloadStream(@Header("Range") String range, @Url String url);

    /**
     * A four-field dispatcher call whose reply data is declared as Object, so its runtime form
     * depends on the converter in use rather than on a bean. Nothing in the signature ties it to
     * one operation, so any requestType can be sent through it.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<Object>> postRequestObject(@Field("requestType") String requestType,
                                                       @Field("encryptData") String encryptData,
                                                       @Field("signature") String signature,
                                                       @Field("validate") boolean validate);

    /**
     * checkIsOpenFacePay, postRawObjectB and submitRawObject send the same request: the given body
     * posted to the dispatcher path, with reply data typed as Object. The method chosen has no
     * effect on what is sent; the operation that runs depends only on the body's contents.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean<Object>> checkIsOpenFacePay(@Body RequestBody requestBody);

    /**
     * The same request and reply type as checkIsOpenFacePay; the body alone decides the operation.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean<Object>> postRawObjectB(@Body RequestBody requestBody);

    /**
     * The same request and reply type as checkIsOpenFacePay and postRawObjectB, so these three
     * calls are interchangeable on the wire.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean<Object>> submitRawObject(@Body RequestBody requestBody);

    /**
     * Shares its endpoint and untyped reply with bindCard. Whether a body triggers the SMS step or
     * the binding step is fixed entirely by what the caller put into it, so swapping bodies
     * between the two methods swaps the operation.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean> sendBindSms(@Body RequestBody requestBody);

    /**
     * Posts a body to the dispatcher path and reads the data as a list of SupportBankBean.
     * getSupportBankResult, next, reaches the same path with form fields and reads a single
     * SupportBankResult instead.
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean<List<SupportBankBean>>> findBankByLikeName(@Body RequestBody requestBody);

    /**
     * The standard four-field form with the reply read as SupportBankResult, so the bank data
     * arrives wrapped in one object rather than as the bare list that findBankByLikeName returns.
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<SupportBankResult>> getSupportBankResult(@Field("requestType") String requestType,
                                                                     @Field("encryptData") String encryptData,
                                                                     @Field("signature") String signature,
                                                                     @Field("validate") boolean validate);


    /**
     * 获取交易查询结果
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<OrderQueryInfo>> getOrderQueryInfo(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);

    /**
     * 绑定虚拟设备
     *
     * @param requestType  requestType
     * @param encryptData  encryptData
     * @param signature    signature
     * @param validateData validateData
     * @return Observable
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<BindFictitiousDeviceResult>> bindFictitiousDevice(@Field("requestType") String requestType,
                                                                              @Field("encryptData") String encryptData,
                                                                              @Field("signature") String signature,
                                                                              @Field("validate") boolean validateData);

    /**
     * 获取保险信息
     */
    @FormUrlEncoded
    @POST("requestHandleController.action")
    Observable<ResponseBean<InsuranceBean>> getInsurance(@Field("requestType") String requestType,
                                                         @Field("encryptData") String encryptData,
                                                         @Field("signature") String signature,
                                                         @Field("validate") boolean validate);

    /**
     * 获取交易查询记录
     */
    @POST("walletApp/withdrawal/queryMergeList")
    Observable<ResponseBean<List<CashRecordBean>>> queryCashRecordList(@Body RequestBody requestBody);

    /**
     * 获取订单详情
     *
     * @param requestBody requesebody
     * @return Observable
     */
    @POST("walletApp/withdrawal/queryMergedOrderList")
    Observable<ResponseBean<List<CashRecordDetailsBean>>> queryCashRecordDetails(@Body RequestBody requestBody);

    /**
     * 获取绑卡列表
     *
     * @param requestBody requestbody
     * @return Observable
     */
    @POST("requestHandleController.action")
    Observable<ResponseBean<List<BindCardInfo>>> bankCardHandle(@Body RequestBody requestBody);

    /**
     * 获取结算卡列表
     *
     * @param requestBody requestbody
     * @return Observable
     */
    @POST("walletApp/settle/list")
    Observable<ResponseBean<List<SettlementCardBean>>> getSettleList(@Body RequestBody requestBody);

    /**
     * 快捷支付及刷卡认证接口
     *
     * @param requestBody requestBody
     * @return Observable
     */
    @POST("walletApp/quickPay/getQuickPayMode")
    Observable<ResponseBean<String>> queryQuickPayMode(@Body RequestBody requestBody);

    /**
     * 设置结算卡优先级
     *
     * @param requestBody requestBody
     * @return Observable
     */
    @POST("walletApp/settle/priority")
    Observable<ResponseBean> setDefaultCard(@Body RequestBody requestBody);

    /**
     * 发送短信
     *
     * @param requestBody request body
     * @return Observable
     */
    @POST("walletApp/sms/sendSms")
    Observable<ResponseBean<IsLogin>> sendSms(@Body RequestBody requestBody);

    /**
     * 动态生成图片验证码
     *
     * @param requestBody request body
     * @return Observable
     */
    @POST("walletApp/sms/dynamicGenerateImage")
    Observable<ResponseBean<BitmapBean>> getImageCode(@Body RequestBody requestBody);

    /**
     * 获取会员费用
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("walletApp/customer/getVIPFee")
    @FormUrlEncoded
    Observable<ResponseBean<TotalRateBean>> getVipFee(@Field("encryptData") String encryptData,
                                                      @Field("signature") String signature,
                                                      @Field("validate") boolean validate);


    /**
     * 获取用户认证状态
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("walletApp/customer/getCertificationStatus")
    @FormUrlEncoded
    Observable<ResponseBean<CustomerStatusBean>> getCustomerStatus(@Field("encryptData") String encryptData,
                                                                   @Field("signature") String signature,
                                                                   @Field("validate") boolean validate);

    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<CustomerArrayMethodBean>> getCustomerArrayMethods(@Field("requestType") String requestType,
                                                                              @Field("encryptData") String encryptData,
                                                                              @Field("signature") String signature,
                                                                              @Field("validate") boolean validate);

    /**
     * Sends the same request and reads the same reply type as getCustomerArrayMethods, so a caller
     * could use one in place of the other without any change on the wire.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<CustomerArrayMethodBean>> getCustomerArrayMethodList(@Field("requestType") String requestType,
                                                                                 @Field("encryptData") String encryptData,
                                                                                 @Field("signature") String signature,
                                                                                 @Field("validate") boolean validate);

    /**
     * 获取用户基本信息
     *
     * @param requestBody requestBody
     * @return Observable
     */
    @POST("walletApp/customer/getCustomerBaseInfo")
    Observable<ResponseBean<BaseCustomerInfoBean>> getBaseCustomerInfo(@Body RequestBody requestBody);

    /**
     * 登录二次校验
     *
     * @param requestBody requestBody
     * @return Observable
     */
    @POST("walletApp/login/doubleCheck")
    Observable<ResponseBean<LoginMobileDataBean>> doubleCheck(@Body RequestBody requestBody);

    /**
     * 获取我的额度
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("walletApp/customer/getMyLines")
    @FormUrlEncoded
    Observable<ResponseBean<MyQuotaBean>> getCustomerQuota(@Field("encryptData") String encryptData,
                                                     @Field("signature") String signature,
                                                     @Field("validate") boolean validate);


    /**
     * 获取所有手续费
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("walletApp/customer/allFeeQuery")
    @FormUrlEncoded
    Observable<ResponseBean<TotalRateBean>> getAllFeeQuery(@Field("encryptData") String encryptData,
                                                           @Field("signature") String signature,
                                                           @Field("validate") boolean validate);


    /**
     * 记录广告访问日志
     *
     * @param requestBody requestBody
     * @return Observable
     */
    @POST("advPlanVisitLog/add")
    Observable<ResponseBean<Object>> addAdvPlanVisitLog(@Body RequestBody requestBody);

    /**
     * 主页弹窗
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("walletApp/homepage/getAds")
    @FormUrlEncoded
    Observable<ResponseBean<List<AdBaseBean>>> getHomepageAds(@Field("encryptData") String encryptData,
                                                              @Field("signature") String signature,
                                                              @Field("validate") boolean validate);

    /**
     * 主页轮播信息
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @return Observable
     */
    @POST("walletApp/homepage/getCarouselMsg")
    @FormUrlEncoded
    Observable<ResponseBean<CarouselMsgBean>> getCarouselMessages(@Field("encryptData") String encryptData,
                                                                  @Field("signature") String signature);

    /**
     * 消息系统
     *
     * @param requestType requestType
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<List<SystemMessageBean>>> getSystemMessages(@Field("requestType") String requestType,
                                                                        @Field("encryptData") String encryptData,
                                                                        @Field("signature") String signature,
                                                                        @Field("validate") boolean validate);

    /**
     * 活动信息列表
     *
     * @param requestType requestType
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<List<ActivityMessageBean>>> getActivityMessages(@Field("requestType") String requestType,
                                                                            @Field("encryptData") String encryptData,
                                                                            @Field("signature") String signature,
                                                                            @Field("validate") boolean validate);

    /**
     * 获取红包
     *
     * @param requestType requestType
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<HongbaoBean>> getHongbaoBean(@Field("requestType") String requestType,
                                                         @Field("encryptData") String encryptData,
                                                         @Field("signature") String signature,
                                                         @Field("validate") boolean validate);

    /**
     * 获取周账单
     *
     * @param requestType requestType
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<WeekAccountItem>> getWeekAccount(@Field("requestType") String requestType,
                                                             @Field("encryptData") String encryptData,
                                                             @Field("signature") String signature,
                                                             @Field("validate") boolean validate);

    /**
     * 获取月账单
     *
     * @param requestType requestType
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<MonthAccountItem>> getMonthAccount(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);


    /**
     * 分页获取账单数据
     *
     * @param requestType requestType
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<PageAccountData>> getPageAccountData(@Field("requestType") String requestType,
                                                                 @Field("encryptData") String encryptData,
                                                                 @Field("signature") String signature,
                                                                 @Field("validate") boolean validate);

    /**
     * 获取增值产品信息
     *
     * @param encryptData encryptData
     * @param signature   signature
     * @param validate    validate
     * @return Observable
     */
    @POST("walletApp/augmentedProduct/getInfo")
    @FormUrlEncoded
    Observable<ResponseBean<List<ServiceCommon>>> getAugmentedProductInfo(@Field("encryptData") String encryptData,
                                                                           @Field("signature") String signature,
                                                                           @Field("validate") boolean validate);


    /**
     * 获取启动页广告
     *
     * @param cityCode cityCode
     * @return Observable
     */
    @GET("noticeHandle/getStartAds")
    Observable<ResponseBean<List<AdBaseBean>>> getStartAds(@Query("cityCode") String cityCode);


    /**
     * 获取用户优惠券列表
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<List<CouponCustomerBean>>> getCouponCustomerList(@Field("requestType") String requestType,
                                                                             @Field("encryptData") String encryptData,
                                                                             @Field("signature") String signature,
                                                                             @Field("validate") boolean validate);

    /**
     * 操作员注销
     *
     * @param requestBody request body
     * @return Observable
     */
    @POST("walletApp/operator/cancel")
    Observable<ResponseBean> logout(@Body RequestBody requestBody);

    /**
     * 获取更新
     */
    @POST("walletApp/config/getAppUpdateInfoNew")
    @FormUrlEncoded
    Observable<ResponseBean<UpdateInfo>> getAppUpdateInfo(@Field("encryptData") String encryptData,
                                                          @Field("signature") String signature);


    /**
     * 获取百度定位
     */
    @POST("walletApp/baidu/geocode/location")
    Observable<ResponseBean<SystemLocation>> getSystemLocation(@Body RequestBody requestBody);

    /**
     * 获取广告列表
     */
    @POST("advChannelClassController/findAllAdvEntireInfoVoByChannelNo")
    Observable<ResponseBean<List<AdvertModel>>> getAdverts(@Body RequestBody requestBody);


    /**
     * 获取商户类别列表
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<List<MccType>>> getMccTypeList(@Field("requestType") String requestType,
                                                           @Field("encryptData") String encryptData,
                                                           @Field("signature") String signature,
                                                           @Field("validate") boolean validate);

    /**
     * 获取活动红包
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<HongbaoActivityInfo>> getHongbaoActivityInfo(@Field("requestType") String requestType,
                                                                         @Field("encryptData") String encryptData,
                                                                         @Field("signature") String signature,
                                                                         @Field("validate") boolean validate);

    /**
     * 功能认证配置
     */
    @POST("walletApp/config/getConfig")
    @FormUrlEncoded
    Observable<ResponseBean<FuncAuthEntity>> getFuncAuthConfig(@Field("encryptData") String encryptData,
                                                               @Field("signature") String signature);

    /**
     * 识别银行卡
     */
    @POST("walletApp/baidu/ocr")
    @FormUrlEncoded
    Observable<ResponseBean<BankCardResult>> recognizeBankCard(@Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("ocrContent") String ocrContent,
                                                               @Field("validate") boolean validate);

    /**
     * 识别身份证
     */
    @POST("walletApp/baidu/ocr")
    @FormUrlEncoded
    Observable<ResponseBean<IDCardResult>> recognizeIdCard(@Field("encryptData") String encryptData,
                                                           @Field("signature") String signature,
                                                           @Field("ocrContent") String ocrContent,
                                                           @Field("validate") boolean validate);

    /**
     * 未结算查询
     */
    @POST("walletApp/withdrawal/findNoSettleOrder")
    Observable<ResponseBean<List<CashOutOrder1>>> queryCashOutOrders(@Body RequestBody requestBody);

    /**
     * 查询提现订单
     */
    @POST("walletApp/withdrawal/findWithdrawalOrder")
    Observable<ResponseBean<List<CashOutRecordBean>>> queryCashOutRecordList(@Body RequestBody requestBody);

    /**
     * This method and the thirteen after it, up to veriBusSms, are identical apart
     * from their names. They share the endpoint, the four fields and a String data type. The
     * server tells the operations apart only by requestType, so the caller must pass the matching
     * value; choosing one of these methods over another changes nothing in the request.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> refreshInfo(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);

    /**
     * The reply data is read as a plain String, so any structure inside it is left for the caller
     * to parse, as with the other String-typed calls in this run.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> getPointWeb(@Field("requestType") String requestType,
                                                              @Field("encryptData") String encryptData,
                                                              @Field("signature") String signature,
                                                              @Field("validate") boolean validate);

    /**
     * Posts the same four fields as getUnionPayRelation but expects only a String payload back. On
     * the wire the two differ only in the requestType value.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> updateUnionPayRelation(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);

    /**
     * validate is a primitive boolean, so it is always sent; only a null String argument can drop
     * one of the four fields from the form.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> bindPlatForm(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);

    /**
     * delAccount, editAccount and saveAccount sit side by side over one endpoint with the same
     * fields. Because the requests match, the client would not catch a requestType sent through
     * the wrong one of the three.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> delAccount(@Field("requestType") String requestType,
                                                                 @Field("encryptData") String encryptData,
                                                                 @Field("signature") String signature,
                                                                 @Field("validate") boolean validate);

    /**
     * Only the requestType given decides whether the server treats this as an edit, since the
     * fields and the String reply match delAccount and saveAccount.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> editAccount(@Field("requestType") String requestType,
                                                              @Field("encryptData") String encryptData,
                                                              @Field("signature") String signature,
                                                              @Field("validate") boolean validate);

    /**
     * Carries the record to save inside encryptData, the only field here besides requestType,
     * signature and validate; the reply is read as a String.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> saveAccount(@Field("requestType") String requestType,
                                                             @Field("encryptData") String encryptData,
                                                             @Field("signature") String signature,
                                                             @Field("validate") boolean validate);

    /**
     * Unlike getFaceBindCardList it sends no payFace field, so only the four standard fields reach
     * the server.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> faceBindCard(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);

    /**
     * Overloads the body-based sendSms earlier, which posts to walletApp/sms/sendSms and reads
     * IsLogin. Java picks this version when three Strings and a boolean are passed and the other
     * when a RequestBody is passed, so the argument list alone decides both the URL and the reply
     * type.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> sendSms(@Field("requestType") String requestType,
                                                              @Field("encryptData") String encryptData,
                                                              @Field("signature") String signature,
                                                              @Field("validate") boolean validate);

    /**
     * Reads the outcome as a String, unlike createComBoOrder, which reads an order into
     * VipOrderResultBean.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> facePay(@Field("requestType") String requestType,
                                                               @Field("encryptData") String encryptData,
                                                               @Field("signature") String signature,
                                                               @Field("validate") boolean validate);

    /**
     * Returns its data as a String sent through the dispatcher; getStartAds, by contrast, takes a
     * cityCode as a GET query parameter on its own path.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> findSysCityCode(@Field("requestType") String requestType,
                                                                @Field("encryptData") String encryptData,
                                                                @Field("signature") String signature,
                                                                @Field("validate") boolean validate);

    /**
     * Sends the four standard fields and reads a String, while getFaceBindCardSms sends the same
     * fields but parses its reply into FaceBindCardSmsResult.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> postFacePaySms(@Field("requestType") String requestType,
                                                            @Field("encryptData") String encryptData,
                                                            @Field("signature") String signature,
                                                            @Field("validate") boolean validate);

    /**
     * The SMS code to check has to travel inside encryptData, since this request has no separate
     * field for it.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> validateFacePaySmsCode(@Field("requestType") String requestType,
                                                            @Field("encryptData") String encryptData,
                                                            @Field("signature") String signature,
                                                            @Field("validate") boolean validate);

    /**
     * The last of the String-typed run. The next method adds a payFace field and a typed result,
     * so it is not part of the run.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<String>> veriBusSms(@Field("requestType") String requestType,
                                                            @Field("encryptData") String encryptData,
                                                            @Field("signature") String signature,
                                                            @Field("validate") boolean validate);

    /**
     * Adds a payFace field between signature and validate, so five fields go out in that order. A
     * null payFace is omitted by Retrofit, which leaves the same four fields the generic calls
     * send. The reply is read as GetFaceBindCardListResult.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<GetFaceBindCardListResult>> getFaceBindCardList(@Field("requestType") String requestType,
                                                            @Field("encryptData") String encryptData,
                                                            @Field("signature") String signature,
                                                            @Field("payFace") String payFace,
                                                            @Field("validate") boolean validate);

    /**
     * Sends the same four fields as the String-typed run above but reads the reply into
     * FaceBindCardSmsResult. Switching a caller between this method and postFacePaySms therefore
     * changes only how the reply is parsed, not the request.
     */
    @POST("requestHandleController.action")
    @FormUrlEncoded
    Observable<ResponseBean<FaceBindCardSmsResult>> getFaceBindCardSms(@Field("requestType") String requestType,
                                                                    @Field("encryptData") String encryptData,
                                                                    @Field("signature") String signature,
                                                                    @Field("validate") boolean validate);

    /**
     * 获取会员套餐信息
     */
    @POST("walletApp/customer/getMemberComBoInfo")
    @FormUrlEncoded
    Observable<ResponseBean> getMemberComBoInfo(@Field("encryptData") String encryptData,
                                                @Field("signature") String signature,
                                                @Field("validate") boolean validate);

    /**
     * 成为会员生成订单
     */
    @POST("walletApp/customer/comBoCreateOrder")
    @FormUrlEncoded
    Observable<ResponseBean<VipOrderResultBean>> createComBoOrder(@Field("encryptData") String encryptData,
                                                                  @Field("signature") String signature,
                                                                  @Field("validate") boolean validate);


    /**
     * T1转T0结算申请
     */
    @POST("walletApp/withdrawal/t1ConvertT0Settle")
    Observable<ResponseBean> cashOutT1(@Body RequestBody requestBody);

    /**
     * 合并提现订单
     */
    @POST("walletApp/withdrawal/mergeOrder")
    Observable<ResponseBean> mergeCashOutOrders(@Body RequestBody requestBody);

    /**
     * 结算卡解绑
     */
    @POST("walletApp/settle/unbind")
    Observable<ResponseBean> unbindSettleCard(@Body RequestBody requestBody);

    /**
     * 仅发送短信验证码
     */
    @POST("walletApp/sms/sendSmsOnly")
    Observable<ResponseBean> sendSmsOnly(@Body RequestBody requestBody);

}
