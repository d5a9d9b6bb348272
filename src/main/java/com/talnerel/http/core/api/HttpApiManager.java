/*
 * Creates the app's HTTP stack once and turns typed request objects into RxJava calls on the
 * WalletApi Retrofit interface. init builds a plain OkHttp client, derives an intercepted and
 * logged client from it, and creates three WalletApi instances over the main and ad server URLs;
 * the private constructor runs init, so getInstance hands back a ready object. Most request
 * methods turn their parameter object into an encoded string, either from its public fields or
 * from its Gson JSON, decode that string again with decodeOrNull, and pass both to a WalletApi
 * method. The response usually goes through ResponseMapper, is requested on the io scheduler and
 * is delivered to the given BaseCallbackObserver on the Android main thread. downloadFile works
 * differently: it streams a file with an HTTP Range header into external storage and reports
 * progress to a DownloadCallback2.
 */
package com.talnerel.http.core.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.codec.CodecUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ContextInterceptor;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.callback.SslUtils;
import com.talnerel.http.client.download.DownloadCallback2;
import com.talnerel.http.client.download.DownloadRecordManager;
import com.talnerel.http.storage.StoragePaths;
import com.talnerel.http.entity.BaseParam;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.PointWebParam;
import com.talnerel.http.entity.ReceiptParam;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.ServiceCommon;
import com.talnerel.http.entity.SwipeCardPreData;
import com.talnerel.http.entity.UnionPayRelationBean;
import com.talnerel.http.entity.UnionPayYsfBean;
import com.talnerel.http.entity.VerificationCouponParam;
import com.talnerel.http.entity.account.DelAccountParam;
import com.talnerel.http.entity.account.EditAccountParam;
import com.talnerel.http.entity.account.GetAccountListByPageParam;
import com.talnerel.http.entity.account.GetAccountListByTime;
import com.talnerel.http.entity.account.GetAccountListParam;
import com.talnerel.http.entity.account.GetMccTypeListParam;
import com.talnerel.http.entity.account.GetMonthAccountListParam;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.http.entity.account.MonthAccountItem;
import com.talnerel.http.entity.account.PageAccountData;
import com.talnerel.http.entity.account.SaveAccountParam;
import com.talnerel.http.entity.account.WeekAccountItem;
import com.talnerel.http.entity.ad.ActivityMsgParam;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.ad.CarouselMsgParam;
import com.talnerel.http.entity.ad.SystemMsgParam;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodParam;
import com.talnerel.http.entity.auth.IdAuthFaceParam;
import com.talnerel.http.entity.auth.IdAuthResult;
import com.talnerel.http.entity.auth.IdCardParam;
import com.talnerel.http.entity.auth.SmsParam;
import com.talnerel.http.entity.auth.VeriSmsParam;
import com.talnerel.http.entity.balance.BalanceInfo;
import com.talnerel.http.entity.balance.BalanceParam;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.http.entity.face_pay.BindPlatFormParam;
import com.talnerel.http.entity.face_pay.DetectFaceParam;
import com.talnerel.http.entity.face_pay.FaceBindCardParam;
import com.talnerel.http.entity.face_pay.FaceBindCardSmsResult;
import com.talnerel.http.entity.face_pay.FacePayParam;
import com.talnerel.http.entity.face_pay.GetFaceBindCardListResult;
import com.talnerel.http.entity.face_pay.GetFaceCardListParam;
import com.talnerel.http.entity.face_pay.GetSupportFaceBankParam;
import com.talnerel.http.entity.face_pay.OtherIdCardAuthResult;
import com.talnerel.http.entity.face_pay.OthersIdCardAuthParam;
import com.talnerel.http.entity.face_pay.SendFaceBindCardSmsParam;
import com.talnerel.http.entity.face_pay.SendFacePaySmsParam;
import com.talnerel.http.entity.face_pay.SupportBankResult;
import com.talnerel.http.entity.face_pay.ValidateFacePaySmsParam;
import com.talnerel.http.entity.func_auth.FuncAuthEntity;
import com.talnerel.http.entity.func_auth.FuncAuthParam;
import com.talnerel.http.entity.honghao.HongbaoActivityInfo;
import com.talnerel.http.entity.honghao.HongbaoActivityParam;
import com.talnerel.http.entity.honghao.HongbaoBean;
import com.talnerel.http.entity.honghao.HongbaoParam;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.insurance.InsuranceParam;
import com.talnerel.http.entity.location.FindSysCityCodeParam;
import com.talnerel.http.entity.message.ActivityMessageBean;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.http.entity.message.CarouselMsgBean;
import com.talnerel.http.entity.message.SystemMessageBean;
import com.talnerel.http.entity.nfc.BindFictitiousDeviceResult;
import com.talnerel.http.entity.nfc.BindNfcDeviceParam;
import com.talnerel.http.entity.ocr.BankCardResult;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.entity.ocr.OcrParam;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.http.entity.rate.RateParam;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.http.entity.rate.VipRateParam;
import com.talnerel.http.entity.service.ServiceAndAdBean;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.union_pay.OrderQueryInfo;
import com.talnerel.http.entity.union_pay.QueryQrcodePayStatusParam;
import com.talnerel.http.entity.union_pay.UnionPayOrderParam;
import com.talnerel.http.entity.union_pay.UnionPayRelationParam;
import com.talnerel.http.entity.update.GetUpdateInfoParam;
import com.talnerel.http.entity.update.UpdateInfo;
import com.talnerel.http.entity.vip.CreateVipOrderNoParam;
import com.talnerel.http.entity.vip.GetMemberComBoInfoParam;
import com.talnerel.http.entity.vip.VipOrderResultBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds every client and API proxy for the process as a lazily created singleton. Nearly all
 * public request methods share one shape: optional debug log, sign the parameter, decode the sign,
 * call WalletApi, map, subscribe on io, observe on main. Each wraps that preparation in try/catch.
 * If reflection or encoding throws, the exception is only printed, nothing is subscribed, and the
 * callback observer never receives onSubscribe, onNext or onError, so a screen waiting on it gets
 * no signal at all.
 */
public class HttpApiManager {
    /**
     * Set only by init. ContextInterceptor receives it when httpClient is built, and downloadFile
     * later uses it to reach DownloadRecordManager when saving progress.
     */
    private Context context;
    /**
     * Main-server API built over httpClient with the default Gson converter. Every request method
     * in this class except downloadFile goes through this proxy.
     */
    private WalletApi apiService;
    /**
     * Ad-server API created by buildRetrofit, so it uses the Gson instance that does not escape
     * HTML and uses a fixed date format, while sharing httpClient with apiService.
     */
    private WalletApi dynamicUrlApi;
    /**
     * The client behind apiService, dynamicUrlApi, longTimeoutApi and any Retrofit returned by
     * buildRetrofit. It adds no proxy, the context interceptor, body logging and the SslUtils
     * socket factory on top of baseClient.
     */
    private OkHttpClient httpClient;
    /**
     * Built from httpClient with its own 30-second connect and read timeouts, and pointed at the
     * main server URL.
     */
    private WalletApi longTimeoutApi;
    /**
     * Rebuilt on every downloadFile call over baseClient, so downloads skip ContextInterceptor,
     * logging and the SslUtils socket factory that httpClient adds.
     */
    private WalletApi downloadApi;
    /**
     * Plain client with 30-second timeouts and no retry on connection failure. httpClient is
     * derived from it with newBuilder, and downloads use it directly.
     */
    private OkHttpClient baseClient;
    /**
     * Main server URL stored by init. longTimeoutApi and every downloadApi reuse it as their
     * Retrofit base URL.
     */
    private String baseUrl;
    private final String tag = HttpApiManager.class.getSimpleName();

    /**
     * volatile is what makes the double-checked locking in getInstance valid: without it, another
     * thread could see a non-null reference before the constructor and init have finished writing
     * the fields.
     */
    private static volatile HttpApiManager instance;


    /**
     * Lazily creates the single instance on first use. Creating it only builds clients and
     * Retrofit proxies and makes no network call, so the first call is cheap on any thread.
     */
    public static HttpApiManager getInstance() {
        // This unsynchronized check lets every call after the first return without taking the
        // class lock.
        if (instance == null) {
            synchronized (HttpApiManager.class) {
                // The second check inside the lock covers two threads that both passed the first
                // check: only the first to enter the lock constructs, and the second reuses that
                // object.
                if (instance == null) {
                    instance = new HttpApiManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads the application context and both server URLs once, at construction. Later URL changes
     * take effect only if init is called again.
     */
    private HttpApiManager() {
        init(BaseApp.getAppContext(), UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
    }

    /**
     * Returns whatever proxy the last init produced. A reference kept by a caller keeps pointing
     * at the old proxy if init runs again.
     */
    public WalletApi getApiService() {
        return apiService;
    }

    /**
     * Same rule as getApiService: the proxy is replaced by each init and is not refreshed in
     * references callers already hold.
     */
    public WalletApi getDynamicUrlApi() {
        return dynamicUrlApi;
    }

    /**
     * 将参数的公有字段拼接成 name=value:: 形式后编码
     */
    private String buildSignedParams(BaseParam param) throws Exception {
        // getFields returns only public fields, including inherited and public static ones. Java
        // does not specify their order, so the order of name=value pairs in the string follows
        // whatever order the runtime reports. Private fields never reach the signed string; only
        // toSignedJson sees them.
        Field[] fields = param.getClass().getFields();
        int index;
        StringBuilder sb = new StringBuilder();
        for (index = 0; index < fields.length; index++) {
            // Synthetic fields are skipped so that only fields declared in source are joined.
            if (!fields[index].isSynthetic()) {
                String fieldName = fields[index].getName();
                // get can throw IllegalAccessException, which propagates to the calling request
                // method's catch. A null value is not skipped: string concatenation turns it into
                // the text null.
                Object value = fields[index].get(param);
                // Each pair ends with the separator. For fields amount=100 and remark=null the
                // builder holds amount=100::remark=null:: at this point.
                sb.append(fieldName + "=" + value + "::");
            }
        }
        String temp = sb.toString();
        // 去掉末尾的分隔符
        if (temp != null && !"".equals(temp)) {
            // Drops the last two characters, the trailing separator, so amount=100::remark=null::
            // becomes amount=100::remark=null. The empty check matters: with no public fields the
            // string is empty, and substring(0, -2) would throw StringIndexOutOfBoundsException.
            temp = temp.substring(0, temp.length() - 2);
        }
        // The encoded text becomes the encodeSign argument of the WalletApi call. An exception
        // from encode is thrown on to the request method, which catches and prints it.
        return CodecUtils.encode(temp);
    }

    /**
     * Used by the rate, member combo, update, VIP, carousel, function auth, quota, customer status
     * and ad requests. Gson serializes declared non-static, non-transient fields, private ones
     * included, and leaves out null fields by default. The content therefore differs from
     * buildSignedParams, which takes only public fields and writes nulls as text.
     */
    private String toSignedJson(Object object) throws Exception {
        Gson gson1 = new Gson();
        String s = gson1.toJson(object);
        // Serializes the object again with a new Gson and encodes that JSON. Exceptions go back to
        // the caller's catch.
        return CodecUtils.encode(new Gson().toJson(object));
    }

    /**
     * Turns an encoded sign back into text. On any decoding exception it prints the trace and
     * returns null, so the request is still sent, with a null in place of the decoded value rather
     * than failing.
     */
    public static String decodeOrNull(String encodedSign) {
        String text = null;
        try {
            text = CodecUtils.decode(encodedSign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Builds everything in dependency order: baseClient, then httpClient derived from it, then the
     * Retrofit proxies that need httpClient. It is public and can be called again, for example
     * with other server URLs; each call replaces every client and proxy field, and requests
     * already subscribed keep using the objects they started with.
     */
    public void init(Context context, String serverUrl, String adServerUrl) {
        this.context = context;
        this.baseUrl = serverUrl;

        // retryOnConnectionFailure(false) makes OkHttp report a failed connection as an error
        // instead of silently sending the request again on another route.
        baseClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        createSslSocketFactory();

        // newBuilder shares baseClient's connection pool and dispatcher. ContextInterceptor is an
        // application interceptor and runs once per call. The logging interceptor is a network
        // interceptor, so it also sees redirects and logs full request and response bodies unless
        // UrlUtils.isMposServer() is true, in which case the level is NONE.
        httpClient = baseClient.newBuilder()
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new ContextInterceptor(context))
                .addNetworkInterceptor(new HttpLoggingInterceptor()
                        .setLevel(UrlUtils.isMposServer() ? HttpLoggingInterceptor.Level.NONE :
                                HttpLoggingInterceptor.Level.BODY))
                .retryOnConnectionFailure(false)
                .sslSocketFactory(SslUtils.getSslSocketFactory(), SslUtils.getDefaultTrustManager())
                .build();

        // Retrofit requires baseUrl to end with a slash and throws IllegalArgumentException
        // otherwise, so a malformed server URL fails here, during construction of the singleton.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
        // create returns a dynamic proxy over WalletApi; every later request method calls through
        // this object.
        apiService = retrofit.create(WalletApi.class);

        // buildRetrofit reads the httpClient field, so this line has to stay after httpClient is
        // assigned above; moved earlier, it would get a null client and Retrofit would reject it.
        Retrofit dynamicUrlRetrofit = buildRetrofit(adServerUrl);
        dynamicUrlApi = dynamicUrlRetrofit.create(WalletApi.class);

        // The derived client keeps httpClient's interceptors, proxy setting and socket factory and
        // sets 30-second connect and read timeouts.
        OkHttpClient longTimeoutClient = httpClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofitTimeout = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(longTimeoutClient)
                .build();
        // Same main server URL and default Gson converter as apiService, but backed by
        // longTimeoutClient.
        longTimeoutApi = retrofitTimeout.create(WalletApi.class);
    }


    /**
     * 构造使用系统默认证书校验的SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory() {
        // Passing null key managers and null trust managers to init makes the SSLContext fall back
        // to the platform's default managers, so peers are checked against the system trust store.
        // Any failure, such as the protocol name being unavailable, is wrapped in an unchecked
        // RuntimeException.
        try {
            // 使用系统默认的证书信任管理器
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // SecureRandom supplies the randomness the TLS handshake needs.
            sslContext.init(null, null, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 创建动态的RetroFit对象
     */
    public Retrofit buildRetrofit(String serverUrl) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping() //防止特殊字符被转义
                .setDateFormat("yyyy-MM-dd HH:mm:ss") //日期格式
                .create();
        // Each call returns a new Retrofit over the shared httpClient, so it only works after init
        // has set that field. The same trailing-slash rule as in init applies to serverUrl.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
        return retrofit;
    }

    /**
     * 查询系统商户定义的二级商户分类说明列表
     *
     * @param param
     * @param callbackObserver
     */
    public void getMccTypeList(GetMccTypeListParam param, BaseCallbackObserver<List<MccType>> callbackObserver) {
        // Logs the parameter's toString before signing it with buildSignedParams. The list comes
        // back through ResponseMapper, typed as List<MccType>.
        try {
            LogUtils.debug("getMccTypeList", param.toString());
            String encodeSign = buildSignedParams(param);
            String decodeSign = decodeOrNull(encodeSign);
            // map comes before subscribeOn, but because subscribeOn moves the subscription and
            // therefore the call onto the io scheduler, both the request and ResponseMapper run on
            // an io thread. Only observeOn switches to the main thread for delivery to the
            // observer.
            apiService.getMccTypeList("billingHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<List<MccType>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询会员套餐信息
     *
     * @param param
     * @param callbackObserver
     */
    public void getMemberComboInfo(GetMemberComBoInfoParam param, BaseCallbackObserver<ResponseBean> callbackObserver) {
        // No ResponseMapper is applied here, so the observer receives the whole ResponseBean and
        // must check its code and message itself; the parameter is signed as JSON with
        // toSignedJson.
        try {
            String encodeSign = toSignedJson(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getMemberComBoInfo(encodeSign, decodeSign, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询账户流水的接口,以月为维度
     *
     * @param monthAccountListParam
     * @param callbackObserver
     */
    public void getMonthAccountList(GetMonthAccountListParam monthAccountListParam, BaseCallbackObserver<MonthAccountItem> callbackObserver) {
        // Signed from public fields with buildSignedParams. ResponseMapper unwraps the response
        // into a single MonthAccountItem for the observer.
        try {
            LogUtils.debug("getMonthAccountList", monthAccountListParam.toString());
            String encodeSign = buildSignedParams(monthAccountListParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getMonthAccount("billingHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<MonthAccountItem>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询积分页面信息
     *
     * @param pointWebParam
     * @param callbackObserver
     */
    public void getPointWeb(PointWebParam pointWebParam, BaseCallbackObserver<String> callbackObserver) {
        // Unlike the other String-result calls such as sendSms, this one maps with the no-argument
        // ResponseMapper, and the parameter is not logged before signing.
        try {
            String encodeSign = buildSignedParams(pointWebParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getPointWeb("covsenHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统一收款的二维码扫码交易状态查询
     *
     * @param queryQrcodePayStatusParam
     * @param callbackObserver
     */
    public void getQrTradeStatus(QueryQrcodePayStatusParam queryQrcodePayStatusParam, BaseCallbackObserver<OrderQueryInfo> callbackObserver) {
        // Each call starts a new request and returns nothing. Cancelling is possible only through
        // the Disposable the observer gets in onSubscribe, so repeated calls stack up parallel
        // requests unless the observer disposes the earlier ones.
        try {
            LogUtils.debug("getQrTradeStatus", queryQrcodePayStatusParam.toString());
            String encodeSign = buildSignedParams(queryQrcodePayStatusParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getOrderQueryInfo("scanPayQrUrlHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<OrderQueryInfo>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询费率信息
     */
    public void getRateInfo(RateParam rateParam, BaseCallbackObserver<TotalRateBean> callbackObserver) {
        // Signed with toSignedJson. The WalletApi method takes no leading handler string here,
        // unlike the buildSignedParams-based calls.
        try {
            String encodeSign = toSignedJson(rateParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getAllFeeQuery(encodeSign, decodeSign, true)
                    .map(new ResponseMapper<TotalRateBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交收据信息
     *
     * @param receiptParam
     * @param observer
     */
    public void refreshInfo(ReceiptParam receiptParam, BaseCallbackObserver<String> observer) {
        // The receipt parameter is signed from its public fields; the String result is unwrapped
        // with the no-argument ResponseMapper.
        try {
            String encodeSign = buildSignedParams(receiptParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.refreshInfo("refreshInfoHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务和广告信息
     */
    public void getServiceAndAd(AdParam adParam, ServiceParam serviceParam, BaseCallbackObserver<ServiceAndAdBean> callbackObserver) {
        // Fetches the service list and, when adParam is given, the homepage ads, and merges them
        // into one ServiceAndAdBean for a single callback. Both parameters are signed as JSON. An
        // exception from signing adParam also stops the service request, because nothing has been
        // subscribed before the catch.
        try {
            String serviceEncodeSign = toSignedJson(serviceParam);
            String serviecDecodeSign = decodeOrNull(serviceEncodeSign);
            // Building this Observable sends nothing: Retrofit's Observable is cold, so no request
            // starts until the single subscribe at the end of the method.
            Observable<List<ServiceCommon>> serviceCommonObservable = apiService.getAugmentedProductInfo(serviceEncodeSign, serviecDecodeSign, true)
                    .map(new ResponseMapper<List<ServiceCommon>>())
                    .subscribeOn(Schedulers.io());
            Observable<ServiceAndAdBean> zipObservable = null;
            // With ads requested the two calls are zipped; without them the service result is
            // wrapped alone and the bean's ad list is left unset.
            if (adParam != null) {
                String adEncodeSign = toSignedJson(adParam);
                String adDecodeSign = decodeOrNull(adEncodeSign);
                Observable<List<AdBaseBean>> adBaseObservable = apiService.getHomepageAds(adEncodeSign, adDecodeSign, true)
                        .map(new ResponseMapper<List<AdBaseBean>>())
                        .subscribeOn(Schedulers.io());
                // Each source has its own subscribeOn(io), so both requests run concurrently on
                // separate io threads and zip waits for one item from each. If either fails, the
                // zipped stream errors and the observer receives no partial result: a failing ad
                // request also hides a successful service list.
                zipObservable = Observable.zip(serviceCommonObservable, adBaseObservable, new BiFunction<List<ServiceCommon>,
                                List<AdBaseBean>, ServiceAndAdBean>() {
                            @Override
                            public ServiceAndAdBean apply(List<ServiceCommon> serviceCommonList, List<AdBaseBean> adBaseBeanList) throws Exception {
                                ServiceAndAdBean serviceAndAdBean = new ServiceAndAdBean();
                                serviceAndAdBean.setServiceCommonList(serviceCommonList);
                                serviceAndAdBean.setAdBaseBeanList(adBaseBeanList);
                                return serviceAndAdBean;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            } else {
                // Only the service list is set on the bean; observers must handle an ad list that
                // was never filled in.
                zipObservable = serviceCommonObservable
                        .subscribeOn(Schedulers.io())
                        .map(new Function<List<ServiceCommon>, ServiceAndAdBean>() {
                            @Override
                            public ServiceAndAdBean apply(List<ServiceCommon> serviceCommonList) throws Exception {
                                ServiceAndAdBean serviceAndAdBean = new ServiceAndAdBean();
                                serviceAndAdBean.setServiceCommonList(serviceCommonList);
                                return serviceAndAdBean;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
            // The one subscription that starts the request or requests. zipObservable is always
            // assigned by one of the two branches above, so it is not null here.
            zipObservable.subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The only request here that sends no signed parameters: the ad code goes to getStartAds as
     * is, and the list is unwrapped with ResponseMapper.
     */
    public void getAdsByCode(String adCode, BaseCallbackObserver<List<AdBaseBean>> callbackObserver) {
        try {
            apiService.getStartAds(adCode).map(new ResponseMapper<List<AdBaseBean>>())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取支持的金融卡列表
     */
    public void getSupportFaceBankList(GetSupportFaceBankParam supportBankParam, BaseCallbackObserver<SupportBankResult> callbackObserver) {
        // The parameter is logged, then signed from public fields. ResponseMapper yields a
        // SupportBankResult for the observer.
        try {
            LogUtils.debug("getSupportFaceBankList", supportBankParam.toString());
            String encodeSign = buildSignedParams(supportBankParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getSupportBankResult("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<SupportBankResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同时获取商户通道信息和红包活动信息
     *
     * @param customerArrayMethodParam
     * @param hongbaoActivityParam
     * @param callbackObserver
     */
    public void getSwipeCardPreData(CustomerArrayMethodParam customerArrayMethodParam, HongbaoActivityParam hongbaoActivityParam,
                                    BaseCallbackObserver<SwipeCardPreData> callbackObserver) {
        // Signs two different parameter objects with buildSignedParams and fires both requests in
        // parallel when the zip is subscribed. The observer gets one SwipeCardPreData only if both
        // succeed; an error in either request reaches onError, and the other result is dropped.
        try {
            String encodeSign = buildSignedParams(customerArrayMethodParam);
            String decodeSign = decodeOrNull(encodeSign);
            Observable<CustomerArrayMethodBean> customerArrayMethodObservable = apiService.getCustomerArrayMethodList("refreshInfoHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<CustomerArrayMethodBean>())
                    .subscribeOn(Schedulers.io());
            String encodeSignTwo = buildSignedParams(hongbaoActivityParam);
            String decodeSignTwo = decodeOrNull(encodeSignTwo);
            Observable<HongbaoActivityInfo> hongBaoObservable = apiService.getHongbaoActivityInfo("cashCouponHandle", encodeSignTwo, decodeSignTwo, true)
                    .map(new ResponseMapper<HongbaoActivityInfo>())
                    .subscribeOn(Schedulers.io());
            // The outer subscribeOn does not move the inner requests, which already have their own
            // io scheduler. The zip function runs on whichever io thread delivers the second
            // result, and observeOn then hands the merged object to the main thread.
            Observable.zip(customerArrayMethodObservable, hongBaoObservable,
                    new BiFunction<CustomerArrayMethodBean, HongbaoActivityInfo, SwipeCardPreData>() {
                        @Override
                        public SwipeCardPreData apply(CustomerArrayMethodBean customerArrayMethodBean, HongbaoActivityInfo hongbaoActivityInfo) throws Exception {
                            SwipeCardPreData swipeCardPreData = new SwipeCardPreData();
                            swipeCardPreData.setCustomerArrayMethodBean(customerArrayMethodBean);
                            swipeCardPreData.setHongbaoActivityInfo(hongbaoActivityInfo);
                            return swipeCardPreData;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统消息列表
     *
     * @param systemMsgParam
     * @param callbackObserver
     */
    public void getSystemMessages(SystemMsgParam systemMsgParam, BaseCallbackObserver<List<SystemMessageBean>> callbackObserver) {
        // Signed from public fields. The message list is unwrapped by ResponseMapper as
        // List<SystemMessageBean>.
        try {
            String encodeSign = buildSignedParams(systemMsgParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getSystemMessages("pushMessageHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<List<SystemMessageBean>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询商户可用T0、T1通道信息
     *
     * @param customerArrayMethodParam
     * @param callbackObserver
     */
    public void getT0T1Info(CustomerArrayMethodParam customerArrayMethodParam, BaseCallbackObserver<CustomerArrayMethodBean> callbackObserver) {
        // Uses getCustomerArrayMethods, while getSwipeCardPreData uses getCustomerArrayMethodList
        // with the same handler name and parameter type; both yield a CustomerArrayMethodBean.
        try {
            LogUtils.debug("getT0T1Info", customerArrayMethodParam.toString());
            String encodeSign = buildSignedParams(customerArrayMethodParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getCustomerArrayMethods("refreshInfoHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<CustomerArrayMethodBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取统一收款订单号
     *
     * @param unionPayOrderParam
     * @param callbackObserver
     */
    public void getUnionPayOrder(UnionPayOrderParam unionPayOrderParam, BaseCallbackObserver<UnionPayYsfBean> callbackObserver) {
        // Signed from public fields. ResponseMapper turns the response into a UnionPayYsfBean for
        // the observer.
        try {
            String encodeSign = buildSignedParams(unionPayOrderParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getUnionPayYsf("paymentControlHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<UnionPayYsfBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改银联绑定状态
     *
     * @param unionPayRelationParam
     * @param callbackObserver
     */
    public void updateUnionPayRelation(UnionPayRelationParam unionPayRelationParam, BaseCallbackObserver<String> callbackObserver) {
        // Maps with ResponseMapper constructed with true, as the other update-style String calls
        // here do, unlike the no-argument form used by getPointWeb.
        try {
            String encodeSign = buildSignedParams(unionPayRelationParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.updateUnionPayRelation("promotionHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询绑定状态
     *
     * @param unionPayRelationParam
     * @param callbackObserver
     */
    public void getUnionPayRelation(UnionPayRelationParam unionPayRelationParam, BaseCallbackObserver<UnionPayRelationBean> callbackObserver) {
        // Same parameter type and handler name as updateUnionPayRelation, but the result is mapped
        // into a UnionPayRelationBean with the no-argument ResponseMapper.
        try {
            String encodeSign = buildSignedParams(unionPayRelationParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getUnionPayRelation("promotionHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<UnionPayRelationBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取版本更新信息
     *
     * @param updateInfoParam
     * @param callbackObserver
     */
    public void getUpdateInfo(GetUpdateInfoParam updateInfoParam, BaseCallbackObserver<UpdateInfo> callbackObserver) {
        // JSON-signed like the other toSignedJson calls, but this WalletApi method takes only the
        // encoded and decoded sign, with no trailing boolean.
        try {
            LogUtils.debug("getUpdateInfo", updateInfoParam.toString());
            String encodeSign = toSignedJson(updateInfoParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getAppUpdateInfo(encodeSign, decodeSign)
                    .map(new ResponseMapper<UpdateInfo>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询VIP费率信息
     *
     * @param vipRateParam
     * @param callbackObserver
     */
    public void getVipRate(VipRateParam vipRateParam, BaseCallbackObserver<TotalRateBean> callbackObserver) {
        // Signed with toSignedJson and unwrapped into the same TotalRateBean type that getRateInfo
        // returns.
        try {
            String encodeSign = toSignedJson(vipRateParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getVipFee(encodeSign, decodeSign, true)
                    .map(new ResponseMapper<TotalRateBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建VIP订单号
     *
     * @param vipOrderNoParam
     * @param callbackObserver
     */
    public void createVipOrderNo(CreateVipOrderNoParam vipOrderNoParam, BaseCallbackObserver<VipOrderResultBean> callbackObserver) {
        // The debug tag is getVipOrderNo, not the method name, which matters when searching logs
        // for this request.
        try {
            LogUtils.debug("getVipOrderNo", vipOrderNoParam.toString());
            String encodeSign = toSignedJson(vipOrderNoParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.createComBoOrder(encodeSign, decodeSign, true)
                    .map(new ResponseMapper<VipOrderResultBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic flatMap step that unwraps a ResponseBean without ResponseMapper. getAccountList is
     * the only method here that uses it. Every call returns a new anonymous Function, so it holds
     * no state between requests.
     */
    public <T> Function<ResponseBean<T>, ObservableSource<T>> unwrapResponse() {
        return new Function<ResponseBean<T>, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(ResponseBean<T> result) {
                // Only the codes 12000 and 00 count as success, compared as strings, so a
                // numeric-looking code such as 0 or 012000 is treated as failure.
                if (result != null && ("12000".equals(result.getCode()) || "00".equals(result.getCode()))) {
                    if (result.getMobileData() != null) {
                        return Observable.just(result.getMobileData());
                    } else {
                        // RxJava 2 forbids null items in just, so a success without data emits a
                        // bare Object cast to T. That passes for an observer typed as Object, as
                        // in getAccountList, but a caller with a more specific T receives an
                        // object of the wrong type.
                        return Observable.just((T) new Object());
                    }
                } else {
                    // The fallback message is used only when result itself is null; otherwise the
                    // server message is taken as is, even if it is null. For example, code 01 with
                    // msg x produces an error whose message is x.
                    String tip = "请求失败";
                    if (result != null) {
                        tip = result.getMsg();
                    }
                    // A java.lang.Error is created rather than an Exception. It reaches the
                    // observer's onError as a Throwable, so handlers that filter on Exception
                    // types will not match it.
                    return Observable.error(new Error(tip));
                }
            }
        };
    }


    /**
     * 身份证上传
     *
     * @param idCardParam
     * @param callbackObserver
     */
    public void idCardAuth(IdCardParam idCardParam, BaseCallbackObserver<IdAuthResult> callbackObserver) {
        // Moves the three picture strings out of the parameter before signing, so the signed
        // string carries empty picture fields and the pictures travel as separate arguments. The
        // caller's IdCardParam is changed in place and keeps the empty values afterwards, so a
        // retry with the same object must set the pictures again.
        try {
            LogUtils.debug("idFaceCardAuth", idCardParam.toString());
            String front = idCardParam.getIdFrontPic();
            String back = idCardParam.getIdBackPic();
            String hand = idCardParam.getIdHandPic();
            // The fields are blanked before buildSignedParams runs; doing it after signing would
            // put the full pictures into the encoded sign.
            idCardParam.setIdFrontPic("");
            idCardParam.setIdBackPic("");
            idCardParam.setIdHandPic("");
            String encodeSign = buildSignedParams(idCardParam);
            String decodeSign = decodeOrNull(encodeSign);
            // The pictures follow the two sign values in the argument list, in front, back, hand
            // order.
            apiService.authIdCardWithImages("customerIdCardAuthHandle", encodeSign, decodeSign, front, back, hand, true)
                    .map(new ResponseMapper<IdAuthResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 个人身份信息，认证请求
     *
     * @param idAuthFaceParam
     * @param callbackObserver
     */
    public void idFaceAuth(IdAuthFaceParam idAuthFaceParam, BaseCallbackObserver<IdAuthResult> callbackObserver) {
        // Same pattern as idCardAuth with one image: the image data is taken out, the field is
        // blanked so the signed string stays small, and the image is sent as a separate argument.
        // The caller's object keeps the empty image field afterwards.
        try {
            LogUtils.debug("idFaceCardAuth", idAuthFaceParam.toString());
            String imgsSign = idAuthFaceParam.getImageData();
            idAuthFaceParam.setImageData("");
            String encodeSign = buildSignedParams(idAuthFaceParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.authIdCard("customerIdCardAuthHandle", encodeSign, decodeSign, imgsSign, true)
                    .map(new ResponseMapper<IdAuthResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定虚拟设备MPOS
     *
     * @param bindNfcDeviceParam
     * @param callbackObserver
     */
    public void bindNfcDevice(BindNfcDeviceParam bindNfcDeviceParam, BaseCallbackObserver<BindFictitiousDeviceResult> callbackObserver) {
        // Logged and signed from public fields. ResponseMapper returns a
        // BindFictitiousDeviceResult describing the bound device.
        try {
            LogUtils.debug("bindNfcDevice", bindNfcDeviceParam.toString());
            String encodeSign = buildSignedParams(bindNfcDeviceParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.bindFictitiousDevice("posBindHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<BindFictitiousDeviceResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定人脸识别分配的标识
     */
    public void bindPlatForm(BindPlatFormParam bindPlatFormParam, BaseCallbackObserver<String> callbackObserver) {
        // Signed from public fields, and the String result is mapped with ResponseMapper(true), as
        // in the other face-pay write calls.
        try {
            LogUtils.debug("bindPlatForm", bindPlatFormParam.toString());
            String encodeSign = buildSignedParams(bindPlatFormParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.bindPlatForm("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除账户
     */
    public void deleteAccount(DelAccountParam delAccountParam, BaseCallbackObserver<ResponseBean<String>> callbackObserver) {
        // No map step: the observer receives the raw ResponseBean<String> and has to judge success
        // from its code itself.
        try {
            LogUtils.debug("delAccount", delAccountParam.toString());
            String encodeSign = buildSignedParams(delAccountParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.delAccount("billingHandle", encodeSign, decodeSign, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载 APK 文件
     *
     * @param apkName   APK 文件名称
     * @param url       APK 下载链接
     * @param startSize 开始下载位置
     * @param listener  下载进度、结果回调
     */
    public void downloadFile(long startSize, String url, String apkName, DownloadCallback2 listener) {
        // A new Retrofit and WalletApi are built on every download, over baseClient, so the
        // download request skips ContextInterceptor, body logging and the SslUtils socket factory.
        // The full url is passed per request, but the base URL must still be a valid URL ending in
        // a slash.
        this.downloadApi = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(baseClient)
                .build().create(WalletApi.class);

        // 默认下载的整个文件
        String parms = "-";
        // 获取已经下载的文件大小
        File file = new File(StoragePaths.externalRootPath + StoragePaths.downloadPath, apkName);
        // When resuming from a partial file, its length becomes the end of the range. For example,
        // startSize 1024 with a 5000-byte file gives "bytes=1024-5000". With no file the header is
        // "bytes=1024-", an open range to the end of the resource.
        if (file.exists() && startSize > 0) {
            parms = parms + file.length();
        }

        // Nothing sets subscribeOn or observeOn, and the adapter comes from
        // RxJava2CallAdapterFactory.create(), which executes the call on the subscribing thread.
        // The request, the whole write loop in onNext and every listener callback therefore run on
        // the thread that called downloadFile, which has to be off the main thread.
        downloadApi.downloadStream("bytes=" + Long.toString(startSize) + parms, url).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Writes the response body into the target file starting at startSize and reports
            // whole-percent progress. currentSize begins at startSize, so a resumed download
            // counts the bytes already on disk.
            @Override
            public void onNext(ResponseBody apk) {
                // 记录当前已经下载的文件大小
                long currentSize = startSize;

                // Bytes are copied 2 KB per read and write.
                byte[] buf = new byte[2048];
                int len;
                // 记录上一次回调的进度
                int lastProgress = 0;
                RandomAccessFile raf = null;
                // 输入流
                InputStream is = null;

                // contentLength is the length of this response body only, so for a resumed range
                // it counts the remaining bytes, not the full file size.
                try {
                    // 一共要下载的文件大小
                    long total = apk.contentLength();
                    is = apk.byteStream();

                    // 下载目录不存在时先创建
                    String filePath = StoragePaths.externalRootPath + StoragePaths.downloadPath;
                    // apkFile is opened below in rwd mode, so every write pushes the file content
                    // to storage synchronously; together with the 2 KB buffer this makes each loop
                    // pass a storage write.
                    File apkFile = new File(filePath, apkName);
                    File root = new File(filePath);
                    // mkdirs creates every missing parent in the download path, so the
                    // RandomAccessFile does not fail for a fresh install.
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    // 创建文件
                    raf = new RandomAccessFile(apkFile, "rwd");


                    // 如果 startSize = 0，即重新下载文件
                    if (startSize == 0) {
                        // 设置长度为文件长度
                        raf.setLength(total);
                    }

                    // Writing starts at startSize. With a Range request the server's body begins
                    // at that offset, so the bytes line up with the existing partial file; on a
                    // fresh download the file was first sized to total and writing starts at 0.
                    raf.seek(startSize);

                    // read returns -1 at the end of the body. Each chunk is written at the current
                    // file pointer, which advances by len.
                    while ((len = is.read(buf)) != -1) {
                        raf.write(buf, 0, len);
                        // 当前已经下载的文件大小
                        currentSize += len;

                        // 当前下载百分比
                        int currentProgress = (int) (currentSize * 100 / raf.length());

                        // 当百分比大于0并且不等于上一百分比时
                        if (currentProgress > 0 && currentProgress != lastProgress) {
                            // The percentage divides by the file's current length. For a fresh
                            // 5000-byte download the file was sized to 5000, so after the first
                            // 2048 bytes progress is 2048 * 100 / 5000 = 40. A value of 0 and a
                            // repeat of the previous value are not reported, so the listener sees
                            // each whole percent at most once.
                            listener.onProgress(currentProgress);
                        }
                        // 赋值当前百分比为上一百分比进度
                        lastProgress = currentProgress;
                    }
                    // 下载成功回调
                    listener.onSuccess();
                } catch (Exception e) {
                    // 更新报错回调
                    listener.onError(e.getMessage());
                    // After an error the listener gets onError with the exception message, which
                    // may be null. The finally block below still stores the bytes written so far,
                    // so a later call can resume from that size.
                    e.printStackTrace();
                } finally {
                    // 保存当前已下载进度
                    DownloadRecordManager.getInstance(context).saveProgress(url, currentSize);
                    // Closing happens after the progress has been saved, so the stored size
                    // reflects every byte written even if close fails.
                    try {
                        if (raf != null) {
                            raf.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A close failure calls onError again, which can come after onSuccess or
                        // after an earlier onError for the same download; listeners should
                        // tolerate more than one terminal callback.
                        listener.onError(e.getMessage());
                    }
                }
            }

            // Reached when the request itself fails before any body is read, for example on a
            // connection error or on a non-2xx status, which Retrofit reports as an HttpException
            // for a body-typed Observable. No progress is saved on this path.
            @Override
            public void onError(Throwable e) {
                // 更新报错回调
                listener.onError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Signed from public fields, logged under editAccount, and mapped with ResponseMapper(true)
     * like saveAccount and the other account write calls.
     */
    public void editAccount(EditAccountParam editAccountParam, BaseCallbackObserver<String> callbackObserver) {
        try {
            LogUtils.debug("editAccount", editAccountParam.toString());
            String encodeSign = buildSignedParams(editAccountParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.editAccount("billingHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求红包情况
     */
    public void getHongbao(HongbaoParam hongbaoParam, BaseCallbackObserver<HongbaoBean> callbackObserver) {
        // Signed from public fields and unwrapped into a HongbaoBean. The parameter is not logged
        // before signing.
        try {
            String encodeSign = buildSignedParams(hongbaoParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getHongbaoBean("cashCouponHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<HongbaoBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here encodeSign holds the front picture taken from the parameter, decodeSign holds the
     * encoded parameters and finalSign their decoded form. The picture field is blanked before
     * signing and sent separately, and the caller's object keeps the empty value afterwards.
     */
    public void othersIdCardAuth(OthersIdCardAuthParam othersIdCardAuthParam, BaseCallbackObserver<OtherIdCardAuthResult> callbackObserver) {
        try {
            LogUtils.debug("othersIdCardAuth", othersIdCardAuthParam.toString());
            String encodeSign = othersIdCardAuthParam.getFrontPicStr();
            othersIdCardAuthParam.setFrontPicStr("");
            String decodeSign = buildSignedParams(othersIdCardAuthParam);
            String finalSign = decodeOrNull(decodeSign);
            apiService.authOtherIdCard("facePayHandle", decodeSign, finalSign, encodeSign, true)
                    .map(new ResponseMapper<OtherIdCardAuthResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新増账户
     */
    public void saveAccount(SaveAccountParam saveAccountParam, BaseCallbackObserver<String> callbackObserver) {
        // Logged, signed from public fields, and mapped with ResponseMapper(true). The observer
        // receives a String result.
        try {
            LogUtils.debug("saveAccount", saveAccountParam.toString());
            String encodeSign = buildSignedParams(saveAccountParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.saveAccount("billingHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定人脸支付卡
     */
    public void bindFaceCard(FaceBindCardParam faceBindCardParam, BaseCallbackObserver<String> callbackObserver) {
        // Logged under faceBindCard, signed from public fields, and the String result is mapped
        // with ResponseMapper(true).
        try {
            LogUtils.debug("faceBindCard", faceBindCardParam.toString());
            String encodeSign = buildSignedParams(faceBindCardParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.faceBindCard("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发短信
     */
    public void sendSms(SmsParam smsParam, BaseCallbackObserver<String> callbackObserver) {
        // The debug tag reads SendFacePaySms, the same tag sendFacePaySms uses, so the two
        // requests cannot be told apart by tag in the log.
        try {
            LogUtils.debug("SendFacePaySms", smsParam.toString());
            String encodeSign = buildSignedParams(smsParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.sendSms("sendSmsHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交支付请求
     */
    public void facePay(FacePayParam facePayParam, BaseCallbackObserver<String> callbackObserver) {
        // Logged, signed from public fields and sent in one request. The String result goes
        // through ResponseMapper(true) before reaching the main thread.
        try {
            LogUtils.debug("facePay", facePayParam.toString());
            String encodeSign = buildSignedParams(facePayParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.facePay("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 快捷绑卡获取短信
     */
    public void sendFaceBindSms(SendFaceBindCardSmsParam sendFaceBindCardSmsParam, BaseCallbackObserver<FaceBindCardSmsResult> callbackObserver) {
        // Signed from public fields. The result is unwrapped into a FaceBindCardSmsResult rather
        // than a plain String.
        try {
            LogUtils.debug("faceBindSms", sendFaceBindCardSmsParam.toString());
            String encodeSign = buildSignedParams(sendFaceBindCardSmsParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getFaceBindCardSms("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<FaceBindCardSmsResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过百度地址编码获取城市编码
     */
    public void findSysCityCode(FindSysCityCodeParam sysCityCodeParam, BaseCallbackObserver<String> callbackObserver) {
        // Logged under findSysCodeByBaiduCode. The city code comes back as a String through the
        // no-argument ResponseMapper.
        try {
            LogUtils.debug("findSysCodeByBaiduCode", sysCityCodeParam.toString());
            String encodeSign = buildSignedParams(sysCityCodeParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.findSysCityCode("refreshInfoHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取短信验证码
     */
    public void sendFacePaySms(SendFacePaySmsParam sendFacePaySmsParam, BaseCallbackObserver<String> callbackObserver) {
        // Logged, signed from public fields and posted through postFacePaySms. The String result
        // goes through ResponseMapper(true).
        try {
            LogUtils.debug("SendFacePaySms", sendFacePaySmsParam.toString());
            String encodeSign = buildSignedParams(sendFacePaySmsParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.postFacePaySms("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询账户流水的接口
     */
    public void getAccountList(GetAccountListParam gteAccountListParam, BaseCallbackObserver<Object> callbackObserver) {
        // Unlike the other requests, unwrapping is done by unwrapResponse through flatMap, and it
        // is placed after observeOn, so the success check runs on the main thread. A failure
        // reaches the observer as a java.lang.Error carrying the server message.
        try {
            LogUtils.debug("getAccountList", gteAccountListParam.toString());
            String encodeSign = buildSignedParams(gteAccountListParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.postRequestObject("billingHandle", encodeSign, decodeSign, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(unwrapResponse())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 分页查询账户流水的接口
     *
     * @param param
     * @param callbackObserver
     */
    public void getAccountListByPage(GetAccountListByPageParam param, BaseCallbackObserver<PageAccountData> callbackObserver) {
        // Paged variant of the account list. The result goes through ResponseMapper as
        // PageAccountData instead of through unwrapResponse.
        try {
            LogUtils.debug("getAccountListByPage", param.toString());
            String encodeSign = buildSignedParams(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getPageAccountData("billingHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<PageAccountData>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传人脸照片进行检测
     */
    public void detectFace(DetectFaceParam detectFaceParam, BaseCallbackObserver<String> callbackObserver) {
        // The image data is moved out of the parameter and blanked before signing, then sent as
        // its own argument. The caller's DetectFaceParam is left with an empty image field.
        try {
            LogUtils.debug("toDetectFace", detectFaceParam.toString());
            String imgSign = detectFaceParam.getImageData();
            detectFaceParam.setImageData("");
            String encodeSign = buildSignedParams(detectFaceParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.postEncryptedPhotoRequest("facePayHandle", encodeSign, decodeSign, imgSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询账户流水的接口,以周为维度
     *
     * @param weekAccountListParam
     * @param callbackObserver
     */
    public void getWeekAccountList(GetAccountListByTime weekAccountListParam, BaseCallbackObserver<WeekAccountItem> callbackObserver) {
        // Logged under getAccountListByTime. ResponseMapper returns a WeekAccountItem for the
        // week-based account view.
        try {
            LogUtils.debug("getAccountListByTime", weekAccountListParam.toString());
            String encodeSign = buildSignedParams(weekAccountListParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getWeekAccount("billingHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<WeekAccountItem>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银行卡照片识别的接口
     */
    public void uploadBankCardOcr(OcrParam ocrParam, BaseCallbackObserver<BankCardResult> callbackObserver) {
        // The OCR content is taken out and blanked before signing, then sent as a separate
        // argument to recognizeBankCard. The caller's OcrParam keeps the empty content afterwards,
        // so reusing it for uploadIdCardOcr requires setting the content again.
        try {
            LogUtils.debug("uploadImgBankToOCR", ocrParam.toString());
            String sign = ocrParam.getOcrContent();
            ocrParam.setOcrContent("");
            String encodeSign = buildSignedParams(ocrParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.recognizeBankCard(encodeSign, decodeSign, sign, true)
                    .map(new ResponseMapper<BankCardResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取活动消息列表
     */
    public void getActivityMessages(ActivityMsgParam activityMsgParam, BaseCallbackObserver<List<ActivityMessageBean>> callbackObserver) {
        // Same handler name as getSystemMessages, but the list is unwrapped as
        // List<ActivityMessageBean>.
        try {
            String encodeSign = buildSignedParams(activityMsgParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getActivityMessages("pushMessageHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<List<ActivityMessageBean>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 身份证照片识别的接口
     */
    public void uploadIdCardOcr(OcrParam ocrParam, BaseCallbackObserver<IDCardResult> callbackObserver) {
        // Uses the same OcrParam type and the same blank-then-send-separately steps as
        // uploadBankCardOcr, but calls recognizeIdCard and returns an IDCardResult.
        try {
            LogUtils.debug("uploadIDCardImgToOCR", ocrParam.toString());
            String sign = ocrParam.getOcrContent();
            ocrParam.setOcrContent("");
            String encodeSign = buildSignedParams(ocrParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.recognizeIdCard(encodeSign, decodeSign, sign, true)
                    .map(new ResponseMapper<IDCardResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证短信验证码
     */
    public void validateFacePaySms(ValidateFacePaySmsParam validateFacePaySmsParam, BaseCallbackObserver<String> callbackObserver) {
        // Logged under validateFacePaySmsCode, signed from public fields, and the String result is
        // mapped with ResponseMapper(true).
        try {
            LogUtils.debug("validateFacePaySmsCode", validateFacePaySmsParam.toString());
            String encodeSign = buildSignedParams(validateFacePaySmsParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.validateFacePaySmsCode("facePayHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 验证券可推荐人员列表
     */
    public void getCouponRecommend(VerificationCouponParam verificationCouponParam, BaseCallbackObserver<List<CouponCustomerBean>> observer) {
        // The only call here that passes false as the last WalletApi argument; every other request
        // that takes the flag passes true.
        try {
            String encodeSign = buildSignedParams(verificationCouponParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getCouponCustomerList("customerRecommendHandle", encodeSign, decodeSign, false)
                    .map(new ResponseMapper<List<CouponCustomerBean>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证商务短信验证码
     */
    public void verifyBusinessSms(VeriSmsParam param, BaseCallbackObserver<String> observer) {
        // Logged under veriBusSms and sent with the same sendSmsHandle name as sendSms.
        // ResponseMapper(true) maps the String result.
        try {
            LogUtils.debug("veriBusSms", param.toString());
            String encodeSign = buildSignedParams(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.veriBusSms("sendSmsHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<String>(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询账户金额
     */
    public void getBalanceInfo(BalanceParam param, BaseCallbackObserver<BalanceInfo> observer) {
        // Signed from public fields and unwrapped into a BalanceInfo. The parameter is not logged.
        try {
            String encodeSign = buildSignedParams(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getBalanceInfo("accountQuery", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<BalanceInfo>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取滚播的消息
     */
    public void getCarouselMessage(CarouselMsgParam param, BaseCallbackObserver<CarouselMsgBean> observer) {
        // JSON-signed, and like getUpdateInfo and getFuncAuth this WalletApi method takes no
        // trailing boolean.
        try {
            String encodeSign = toSignedJson(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getCarouselMessages(encodeSign, decodeSign)
                    .map(new ResponseMapper<CarouselMsgBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取功能权限配置
     */
    public void getFuncAuth(FuncAuthParam param, BaseCallbackObserver<FuncAuthEntity> observer) {
        // Logged under getConfig, signed with toSignedJson, and unwrapped into a FuncAuthEntity
        // through ResponseMapper.
        try {
            LogUtils.debug("getConfig", param.toString());
            String encodeSign = toSignedJson(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getFuncAuthConfig(encodeSign, decodeSign)
                    .map(new ResponseMapper<FuncAuthEntity>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保险信息
     */
    public void queryInsurance(InsuranceParam param, BaseCallbackObserver<InsuranceBean> observer) {
        // Signed from public fields and unwrapped into an InsuranceBean. The parameter is not
        // logged.
        try {
            String encodeSign = buildSignedParams(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getInsurance("insuranceHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<InsuranceBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的额度
     */
    public void getCustomerQuota(RequestParam requestParam, BaseCallbackObserver<MyQuotaBean> observer) {
        // Logged under getCustomerQuotaInfo and signed as JSON with toSignedJson. The result is
        // unwrapped into a MyQuotaBean.
        try {
            LogUtils.debug("getCustomerQuotaInfo", requestParam.toString());
            String encodeSign = toSignedJson(requestParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getCustomerQuota(encodeSign, decodeSign, true)
                    .map(new ResponseMapper<MyQuotaBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询商户等级和收手续费扣率
     */
    public void getCustomerStatus(CustomerLevelParam levelParam, BaseCallbackObserver<CustomerStatusBean> observer) {
        // Signed as JSON and unwrapped into a CustomerStatusBean. The parameter is not logged.
        try {
            String encodeSign = toSignedJson(levelParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getCustomerStatus(encodeSign, decodeSign, true)
                    .map(new ResponseMapper<CustomerStatusBean>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询已绑定的金融卡列表
     *
     * @param fectFaceCardListParam
     * @param callbackObserver
     */
    public void getFaceBindCardList(GetFaceCardListParam fectFaceCardListParam, BaseCallbackObserver<GetFaceBindCardListResult> callbackObserver) {
        // The payFace value is taken out and blanked before signing, then sent as the separate
        // mobileSign argument. The caller's GetFaceCardListParam keeps the empty payFace
        // afterwards.
        try {
            LogUtils.debug("getFaceBindCardList", fectFaceCardListParam.toString());
            String mobileSign = fectFaceCardListParam.getPayFace();
            fectFaceCardListParam.setPayFace("");
            String encodeSign = buildSignedParams(fectFaceCardListParam);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getFaceBindCardList("facePayHandle", encodeSign, decodeSign, mobileSign, true)
                    .map(new ResponseMapper<GetFaceBindCardListResult>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callbackObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取首页广告信息
     */
    public void getAdBaseList(AdParam param, BaseCallbackObserver<List<AdBaseBean>> observer) {
        // Calls the same getHomepageAds endpoint as the ad half of getServiceAndAd, but on its
        // own, so an ad failure reaches this observer without affecting any service list.
        try {
            String encodeSign = toSignedJson(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getHomepageAds(encodeSign, decodeSign, true)
                    .map(new ResponseMapper<List<AdBaseBean>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取红包活动信息
     */
    public void getHongbaoActivity(HongbaoActivityParam param, BaseCallbackObserver<HongbaoActivityInfo> observer) {
        // Same handler and WalletApi call as the red-packet half of getSwipeCardPreData, for
        // callers that need only the activity info and no channel data.
        try {
            String encodeSign = buildSignedParams(param);
            String decodeSign = decodeOrNull(encodeSign);
            apiService.getHongbaoActivityInfo("cashCouponHandle", encodeSign, decodeSign, true)
                    .map(new ResponseMapper<HongbaoActivityInfo>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
