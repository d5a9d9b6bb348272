/*
 * Drives the wallet login flow: it checks the phone and password or SMS input, builds a
 * device-information JSON, sends the credentials to the server, and then either gives the view a
 * customer list to choose from or goes straight on to a second customer-selection login. Two
 * request styles are mixed: onPwdLoginResult, saveLoginInfo and startCountDown use Rx calls
 * observed on the main thread, while onSmsLoginResult and showPicCode start plain threads that
 * call ServerRequests synchronously and post each view update back through runOnUiThread. The
 * username, password, deviceInfo and customerNo fields, together with BaseApp.userId and
 * BaseApp.loginKey, carry state from the first login step to the customer-selection step, so
 * onStart should run before a login.
 */
package com.talnerel.wallet.activity.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenter;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.wallet.bean.LoginMobileDataBean;
import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.BitmapBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.login.DoubleCheckParam;
import com.talnerel.http.entity.login.IsLogin;
import com.talnerel.http.entity.login.SendSmsParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.PhoneInfo;
import com.talnerel.wallet.util.PhoneStateUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.DeviceInfoUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Receives the view-side calls declared by LoginSmsView and keeps Rx subscriptions through
 * BasePresenterImpl, so onDestroy can cancel them.
 */
public class LoginPresenterImpl extends BasePresenterImpl implements LoginSmsView, BasePresenter {

    /**
     * Log tag used by collectDeviceInfo, showPicCode and loginAfterCustomerSelect.
     */
    private static final String TAG = "k0";

    /**
     * Receives every UI update. It is assigned in the constructor and set to null in onDestroy.
     */
    private LoginSmsPresenter view;
    /**
     * Customer number for the second login step. It is set from the single entry of a one-customer
     * response or by showTips.
     */
    private String              customerNo;
    /**
     * Partner number of a single returned customer, or the value given to showErrorMessage. It is
     * read only by the debug log in showPicCode.
     */
    private String              partnerNo;

    /**
     * Phone number of the latest attempt. Both login entry points write it, and the background
     * threads in loginWithPassword and loginAfterCustomerSelect read it.
     */
    private String username;

    /**
     * Gson JSON of a PhoneInfo built by collectDeviceInfo. It stays null until that method runs
     * with READ_PHONE_STATE granted, and is sent unchanged in the login requests.
     */
    private String deviceInfo;

    /**
     * Password or SMS code from onSmsLoginResult, depending on loginType. Only loginWithPassword
     * reads it.
     */
    private String password;

    public LoginPresenterImpl(LoginSmsPresenter view) {
        super(view);
        BasePresenterImpl.checkView(view);
        this.view = view;
    }

    /**
     * Sends the phone, password, SMS code and deviceInfo in one doubleCheck request and handles
     * the reply on the main thread. Code "0" with more than one customer shows a list, and exactly
     * one customer goes straight to showPicCode. Code "10" asks the view for a picture code, and
     * any other code shows the server message. Success here is "0", and loginKey comes from the
     * mobile data, unlike loginWithPassword.
     */
    @Override
    public void onPwdLoginResult(String username, String password, String sendCode, boolean isFirst) {

        DoubleCheckParam param = new DoubleCheckParam();
        param.setDeviceInfo(deviceInfo);
        param.setPassword(password);
        param.setSmsCode(sendCode);
        param.setUsername(username);
        // Stored before the request so that onNext can copy it into BaseApp.userId and
        // loginAfterCustomerSelect can reuse it.
        this.username = username;
        HttpApiManager.getInstance().getApiService().doubleCheck(param.toRequestBody())
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new BaseCallbackObserver<ResponseBean<LoginMobileDataBean>>(BaseApp.getAppContext()) {

                       @Override
                       public void onNext(ResponseBean<LoginMobileDataBean> baseBean) {
                           // 登录结果
                           if (baseBean.getCode() != null && "0".equals(baseBean.getCode().trim())) {
                               final LoginMobileDataBean mobileData = baseBean.getMobileData();

                               if (mobileData == null) {
                                   // 登陆失败
                                   view.sendSmsCode(BaseApp.getAppContext()
                                           .getString(R.string.login_failed));
                                   view.showLoading();
                               } else {
                                   // These session globals are read later; BaseApp.loginKey is
                                   // passed to ServerRequests.selectCustomer in
                                   // loginAfterCustomerSelect.
                                   BaseApp.userId = LoginPresenterImpl.this.username;
                                   BaseApp.loginKey = mobileData.getLoginKey();

                                   // 如果一个商户返回两个以上，则进行客户号选择，
                                   if (mobileData.getCustomerList() != null && mobileData.getCustomerList().size() > 1) {
                                       List<Customer> customerList = mobileData.getCustomerList();

                                       // 先删除上次登录所保存的渠道信息
                                       Customer customerDao = new Customer();
                                       // Rows from this phone number's previous login are removed
                                       // first, so the table holds only this response's customers.
                                       // The work runs on the main thread because the observer is
                                       // on it.
                                       customerDao.deleteByUsername(BaseApp.getAppContext(), username);

                                       for (Customer customer : customerList) {
                                           customer.setUsername(username);
                                           // The username is set on each customer before
                                           // addToDataBase is called.
                                           customer.addToDataBase(BaseApp.getAppContext());
                                       }
                                       view.showLoading();
                                       // No second request starts here; the selection login begins
                                       // only when showPicCode is called with a chosen number.
                                       view.showCustomerList(customerList);
                                       // 如果就返回一个直接登录，不显示客户号
                                   } else if (mobileData.getCustomerList() != null && mobileData.getCustomerList()
                                           .size() == 1) {
                                       // With one customer the choice is implicit: its numbers go
                                       // into the fields and showPicCode starts the second step at
                                       // once. A null or empty list falls to the login_failed
                                       // branch below.
                                       customerNo = mobileData.getCustomerList()
                                               .get(0)
                                               .getCustomerNo();
                                       partnerNo = mobileData.getCustomerList()
                                               .get(0)
                                               .getPartnerNo();

                                       List<Customer> customerList = mobileData.getCustomerList();
                                       // 先删除上次登录所保存的渠道信息
                                       Customer customerDao = new Customer();
                                       customerDao.deleteByUsername(BaseApp.getAppContext(), username);

                                       for (Customer customer : customerList) {
                                           customer.setUsername(username);
                                           customer.addToDataBase(BaseApp.getAppContext());
                                       }
                                       //登录url
                                       showPicCode(customerNo);
                                   } else {
                                       // 登陆失败
                                       view.sendSmsCode(BaseApp.getAppContext()
                                               .getString(R.string.login_failed));
                                       view.showLoading();
                                   }
                               }
                           } else if (baseBean.getCode() != null && "10".equals(baseBean.getCode()
                                   .trim())) {
                               // 短信校验错误,需要输图形码重新发送短信
                               view.requestPicCode();
                               view.showLoading();
                           } else {
                               // 其他错误：端渲字符串显示
                               view.sendSmsCode(baseBean.getMsg());
                               view.showLoading();
                           }
                       }

                       @Override
                       public void onError(Throwable e) {
                           // Any transport or parsing error shows the generic login_failed text,
                           // not the exception message.
                           view.sendSmsCode(BaseApp.getAppContext()
                                   .getString(R.string.login_failed));
                           view.showLoading();
                       }

                       @Override
                       public void onSubscribe(Disposable d) {
                           // Registering the subscription lets clearDisposables in onDestroy
                           // cancel a request still in flight.
                           LoginPresenterImpl.this.addDisposable(d);
                       }
                   });
    }

    /**
     * Only overwrites the customerNo field; it starts no request.
     */
    @Override
    public void showTips(String customerNo) {
        this.customerNo = customerNo;
    }

    /**
     * Collects the device model, IMEI, IMSI, SIM serial, ANDROID_ID and a root flag into a
     * PhoneInfo and keeps its Gson JSON in deviceInfo. Without READ_PHONE_STATE nothing is
     * collected, not even the model, and deviceInfo keeps its previous value.
     */
    public void collectDeviceInfo() {

        boolean hasPhonePermission = BaseApp.getAppContext()
                                             .getPackageManager()
                                             .checkPermission(Manifest.permission.READ_PHONE_STATE,
                                                     BaseApp.getAppContext()
                                                             .getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (hasPhonePermission) {
            String phoneModel = DeviceInfoUtils.getDeviceModel();
            String imei =  DeviceInfoUtils.getImei(BaseApp.getAppContext());
            String imsi = DeviceInfoUtils.getImsi(BaseApp.getAppContext());
            String simSerial = DeviceInfoUtils.getSimSerialNumber(BaseApp.getAppContext());
            String androidId = Settings.Secure.getString(BaseApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            boolean isRoot = PhoneStateUtils.isRooted();

            PhoneInfo deviceInfoBean = new PhoneInfo(phoneModel, imei, imsi, simSerial, androidId, isRoot);
            deviceInfo = WalletUtils.gsonInstance().toJson(deviceInfoBean);
            // The whole JSON, identifiers included, goes to LogUtils.json2.
            LogUtils.json2(TAG, String.format("设备信息：%s", deviceInfo));
        }
    }

    /**
     * Validates input on the caller's thread and reports only the first failing check through
     * sendSmsCode. The checks run in order: empty phone, a phone that fails the pattern, then an
     * empty password for "pwd" or an empty code for "sms". A loginType other than these two skips
     * the empty-password check. Only after the checks and a network test does it start the
     * countdown and hand the request to a new thread.
     */
    @Override
    public void onSmsLoginResult(String username, String password, final String loginType, final boolean initialLogin) {

        if (TextUtils.isEmpty(username)) {
            runOnUiThread(() -> view.sendSmsCode(BaseApp.getAppContext()
                    .getString(R.string.user_phone_receive_hint)));
            return;
        }
        // Matches exactly 11 digits with a leading 1. For example, "12345678901" passes, while
        // "1234567890" (10 digits) and "02345678901" fail.
        Pattern pattern = Pattern.compile("^[1][0-9][0-9]{9}$");
        if (!pattern.matcher(username)
                .matches()) {
            runOnUiThread(() -> view.sendSmsCode(BaseApp.getAppContext()
                    .getString(R.string.user_phone_error_hint)));
            return;
        }

        if ("pwd".equals(loginType) && TextUtils.isEmpty(password)) {
            runOnUiThread(() -> view.sendSmsCode(BaseApp.getAppContext()
                    .getString(R.string.user_psd_null)));
            return;
        }
        if ("sms".equals(loginType) && TextUtils.isEmpty(password)) {
            runOnUiThread(() -> view.sendSmsCode(BaseApp.getAppContext()
                    .getString(R.string.user_sms_null)));
            return;
        }

        // loginWithPassword reads these fields rather than parameters. They are written before the
        // network check, so they hold the new values even when that check fails.
        this.username = username;
        this.password = password;

        if (!NetworkUtils.isNetworkAvailable(BaseApp.getAppContext())) {
            runOnUiThread(() -> view.sendSmsCode(BaseApp.getAppContext()
                    .getString(R.string.no_network_hint_msg)));
            return;
        }
        // The countdown is posted before the request starts, so it runs whatever the login
        // outcome.
        runOnUiThread(() -> startCountdownAfterRequest());

        // ServerRequests.loginUser blocks, so it runs on a plain thread. initialLogin is passed on
        // as refreshInfoHandle.
        new Thread(() -> loginWithPassword(loginType, initialLogin)).start();
    }

    /**
     * 发送登陆信息到服务器端做校验
     */
    private void loginWithPassword(String loginType, boolean refreshInfoHandle) {
        // Parses the raw response twice: first into the HttpClientBean envelope, then its
        // mobileData string into LoginMobileDataBean. Success is "00" here, and "10" means the SMS
        // check failed and a picture code is needed. Every outcome posts a message followed by
        // view.showLoading() to the UI thread.
        try {
            // 网络请求需要放在子线程中
            String loginResult = ServerRequests.loginUser(BaseApp.getAppContext(),
                    UrlUtils.getBaseUrl(BaseApp.getAppContext()), username, password, loginType,
                    deviceInfo, refreshInfoHandle);

            // A null or empty body means the server call produced nothing, and the user sees
            // login_failed.
            if (!TextUtils.isEmpty(loginResult)) {
                HttpClientBean baseBean = WalletUtils.gsonInstance()
                        .fromJson(loginResult, HttpClientBean.class);

                // 登录结果
                if (baseBean.getCode() != null && "00".equals(baseBean.getCode()
                        .trim())) {

                    LoginMobileDataBean mobileData = WalletUtils.gsonInstance()
                            .fromJson(baseBean.getMobileData(), LoginMobileDataBean.class);

                    // The session globals are set only when mobileData parsed. Here loginKey is
                    // taken from the envelope.
                    if (mobileData == null) {
                        runOnUiThread(() -> showAccountErrorToast());
                        runOnUiThread(() -> hideLoadingAfterNullMobileData());
                        return;
                    } else {
                        BaseApp.userId = username;
                        BaseApp.loginKey = baseBean.getLoginKey();
                    }

                    //如果一个商户返回两个以上，则进行客户号选择，
                    if (mobileData.getCustomerList() != null && mobileData.getCustomerList()
                            .size() > 1) {
                        // Same delete-then-insert refresh as in onPwdLoginResult, but it runs on
                        // this background thread; only the two view calls are posted.
                        List<Customer> customerList = mobileData.getCustomerList();
                        //先删除上次登录所保存的渠道信息
                        Customer customerDao = new Customer();
                        customerDao.deleteByUsername(BaseApp.getAppContext(), username);
                        //再更新本次登录返回渠道信息
                        for (Customer customer : customerList) {
                            customer.setUsername(username);
                            customer.addToDataBase(BaseApp.getAppContext());
                        }
                        runOnUiThread(() -> hideLoadingBeforeCustomerSelect());
                        runOnUiThread(() -> showCustomerSelection(customerList));
                        //如果就返回一个直接登录，不显示客户号
                    } else if (mobileData.getCustomerList() != null && mobileData.getCustomerList()
                            .size() == 1) {
                        // With exactly one customer the second step starts immediately, and
                        // showPicCode spawns another thread from this one.
                        customerNo = mobileData.getCustomerList()
                                .get(0)
                                .getCustomerNo();
                        partnerNo = mobileData.getCustomerList()
                                .get(0)
                                .getPartnerNo();

                        List<Customer> customerList = mobileData.getCustomerList();
                        // 先删除上次登录所保存的渠道信息
                        Customer customerDao = new Customer();

                        customerDao.deleteByUsername(BaseApp.getAppContext(), username);
                        // 再更新本次登录返回渠道信息
                        for (Customer customer : customerList) {
                            customer.setUsername(username);
                            customer.addToDataBase(BaseApp.getAppContext());
                        }

                        //登录url
                        showPicCode(customerNo);

                    } else {
                        // Reached when the customer list is null or empty.
                        runOnUiThread(() -> showLoginErrorToast());
                        runOnUiThread(() -> hideLoadingAfterNoCustomer());

                    }

                    // 短信校验错误,需要输图形码重新发送短信
                } else if (baseBean.getCode() != null && "10".equals(baseBean.getCode()
                        .trim())) {
                    // Code "10": the view is asked for a picture code before another SMS can be
                    // sent.
                    runOnUiThread(() -> showRecheckDialog());
                    runOnUiThread(() -> hideLoadingAfterRecheck());

                    // 其他错误：端渲字符串显示
                } else {
                    runOnUiThread(() -> showServerMessage(baseBean));
                    runOnUiThread(() -> hideLoadingAfterOtherError());
                }
            } else {
                // 终端服务请求失败
                runOnUiThread(() -> showRequestErrorToast());
                runOnUiThread(() -> hideLoadingAfterNetworkError());

            }
        } catch (Exception e) {

            // Catches parsing errors and anything ServerRequests throws. The user then sees
            // bank_doman_error_2 rather than login_failed.
            LogUtils.error("", "" + e);
            runOnUiThread(() -> showExceptionToast());
            runOnUiThread(() -> hideLoadingAfterVerifyException());
        }
    }

    /**
     * 在子线程中以选定的客户号登录
     */
    @Override
    public void showPicCode(String customerNo) {
        // Logs the stored fields, but the new thread logs in with the argument, which a caller may
        // pass independently of the fields.
        LogUtils.debug(TAG, String.format("merchantNo = %s, platformCode = %s", this.customerNo, this.partnerNo));

        // Runs the blocking selectCustomer call on a new thread. It is reached from the main
        // thread (Rx observer) and from the loginWithPassword thread.
        new Thread(() -> loginAfterCustomerSelect(customerNo)).start();
    }

    /**
     * Requests an SMS using the user id, login key and merchant code from UserInfoUtils, plus the
     * caller's phone, flag and dynamicId; the smsCode argument goes into imageCode. The countdown
     * starts before the request. On "0", flag "register" calls onIsLoginResult with the returned
     * IsLogin and any other flag calls onLoginSuccess. Other codes pass the server message to
     * checkAccount.
     */
    @Override
    public void saveLoginInfo(String phoneNo, String flag, String dynamicId, String smsCode) {
        SendSmsParam param = new SendSmsParam();
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        param.setDynamicId(dynamicId);
        param.setImageCode(smsCode);
        param.setPhoneNo(phoneNo);
        param.setFlag(flag);
        runOnUiThread(() -> startSmsCountdown());
        HttpApiManager.getInstance().getApiService().sendSms(param
                                                                           .toRequestBody("refreshInfoHandle",false)).subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new BaseCallbackObserver<ResponseBean<IsLogin>>(BaseApp.getAppContext()) {
                       @Override
                       public void onNext(ResponseBean<IsLogin> baseBean) {

                           view.showLoading();

                           // The code is compared without trim here, so only an exact "0"
                           // succeeds.
                           if(baseBean != null && "0".equals(baseBean.getCode())) {
                               if ("register".equals(flag)) {
                                   view.onIsLoginResult(baseBean.getMobileData());
                               } else {
                                   view.onLoginSuccess();
                               }
                           } else {
                               view.checkAccount(baseBean.getMsg());
                           }

                       }

                       @Override
                       public void onError(Throwable e) {
                           view.showLoading();
                           // An error without a message shows nothing beyond the showLoading call.
                           if(!TextUtils.isEmpty(e.getMessage())) {
                               view.checkAccount(e.getMessage());
                           }
                       }

                       @Override
                       public void onSubscribe(Disposable d) {
                           LoginPresenterImpl.this.addDisposable(d);
                       }

                   });
    }

    /**
     * 客户号选择后，发送登陆信息到服务器端做校验
     */
    private void loginAfterCustomerSelect(String customerNo) {
        // Second login step: it sends the username, the BaseApp.loginKey set by the first step and
        // the chosen customer number. On "00" it stores the session through UserInfoUtils,
        // refreshes the bound terminal table on this background thread, tags crash reports, and
        // lets the view decide the next page. Other codes show the server message.
        try {
            // 网络请求需要放在子线程中
            String loginResult = ServerRequests.selectCustomer(BaseApp.getAppContext(),
                    UrlUtils.getBaseUrl(BaseApp.getAppContext()), username, BaseApp.loginKey,customerNo);

            if (!TextUtils.isEmpty(loginResult)) {
                HttpClientBean baseBean = WalletUtils.gsonInstance().fromJson(loginResult, HttpClientBean.class);

                // 登录结果
                if (baseBean.getCode() != null && "00".equals(baseBean.getCode().trim())) {
                    runOnUiThread(() -> view.showLoading());
                    LoginUserInfo loginUserInfo = WalletUtils.gsonInstance().fromJson(baseBean.getMobileData(), LoginUserInfo.class);

                    // Runs before saveBindPosList, whose lookups go through UserInfoUtils getters.
                    UserInfoUtils.saveLoginInfo(BaseApp.getAppContext(), UrlUtils.isMposServer(),
                            baseBean.getLoginKey(), loginUserInfo);

                    // 保存绑定机具信息并更新机具信息
                    saveBindPosList(loginUserInfo.getPosList());

                    runOnUiThread(() -> hideLoadingAfterLoginSuccess());

                    // Crash reports are keyed by the customer number and tagged with
                    // BaseApp.merchantCode under "customerid".
                    CrashReport.setUserId(customerNo);
                    CrashReport.putUserData(BaseApp.getAppContext(), "customerid", BaseApp.merchantCode);

                    //登录成功之后跳转下一页
                    runOnUiThread(() -> view.checkAgreement(loginUserInfo.getNextPage(), loginUserInfo.isHavID()));

                } else {
                    // 其他错误：端渲错误字符串显示
                    runOnUiThread(() -> showLoginErrorMessage(baseBean));
                    // 隐藏“登录”进度条
                    runOnUiThread(() -> hideLoadingAfterLoginFailure());
                }
            } else {
                runOnUiThread(() -> showRequestFailedToast());
                runOnUiThread(() -> hideLoadingAfterNetworkFailure());
            }
        } catch (Exception e) {
            // Logs the full stack trace, where loginWithPassword logs only the exception string.
            LogUtils.error(TAG, Log.getStackTraceString(e));

            runOnUiThread(() -> showUnknownErrorToast());
            // 隐藏“登录”进度条
            runOnUiThread(() -> hideLoadingAfterException());
        }
    }

    /**
     * 保存绑定设备列表，并且去除已不再绑定的机具列表
     */
    private void saveBindPosList(List<BindPos> posList) {
        // A null list leaves stored terminals untouched. An empty list still clears them all,
        // through removeStalePosList and the delete below.
        if (null == posList) {
            return;
        }

        // 去除已不再绑定的的机具列表
        removeStalePosList(posList);
        // 更新机具列表
        BindPos dao = new BindPos();
        // The delete and the saves are keyed by BaseApp.userId and the current merchant code, so
        // each row from posList gets both before it is saved.
        String merchantCode = UserInfoUtils.getCurrentMerchantCode();
        // 保存机具信息前，先删除该用户已保存的机具信息
        dao.deleteByUsername(BaseApp.getAppContext(), BaseApp.userId, merchantCode);

        // 再更新列表信息
        for (int i = 0; i < posList.size(); i++) {
            BindPos bindPos = posList.get(i);
            bindPos.setUsername(BaseApp.userId);
            bindPos.setMerchantCode(merchantCode);

            bindPos.savePosInfo(BaseApp.getAppContext());
        }
    }

    /**
     * 去除已不再绑定的机具列表
     */
    private void removeStalePosList(List<BindPos> newPosList) {
        // An old terminal is kept only if its sn and posCati are both non-empty and some new entry
        // matches both. For example, old (sn A, cati X) with new (A, Y) is deleted, and an old row
        // with an empty cati is always deleted.
        Pos posDao = new Pos();
        // The old list is keyed by UserInfoUtils.getUserId and getMerchantCode. saveBindPosList
        // instead keys its delete and save by BaseApp.userId and getCurrentMerchantCode.
        List<Pos> oldPosList = posDao.queryPos(BaseApp.getAppContext(),
                UserInfoUtils.getUserId(BaseApp.getAppContext()),
                UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));

        // No stored rows means there is nothing to compare.
        if (null == oldPosList) {
            return;
        }

        // 逐个判断是否删除
        for (Pos pos : oldPosList) {
            if (null == pos) {
                continue;
            }

            String oldPosSn = pos.getSn();
            String posCati = pos.getPosCati();

            // 新旧列表中是否包含该机具，默认为不包含
            boolean containFlag = false;

            // 如果有一个条件不符合，则需要删除残留机具列表
            if (!TextUtils.isEmpty(oldPosSn) && !TextUtils.isEmpty(posCati)) {
                for (BindPos newPos : newPosList) {
                    String newPosSn = newPos.getPosSn();

                    // 新列表中包含该机具
                    if (oldPosSn.equals(newPosSn) && posCati.equals(newPos.getPosCati())) {
                        // The loop does not stop at the first match; later entries cannot reset
                        // the flag.
                        containFlag = true;
                    }
                }
            }

            if (!containFlag) {
                // Deletes by sn under the same UserInfoUtils user and merchant keys that the query
                // used.
                posDao.deleteBySn(BaseApp.getAppContext(), UserInfoUtils.getUserId(BaseApp.getAppContext()),
                        UserInfoUtils.getMerchantCode(BaseApp.getAppContext()), oldPosSn);
            }
        }
    }

    private void startSmsCountdown() {
        // Passes null and 30 to checkSmsCode, the same call startCountdownAfterRequest makes.
        this.view.checkSmsCode(null, 30);
    }
    // ========================== UI回调操作 开始 ====================================

    private void showAccountErrorToast() {
        view.sendSmsCode(BaseApp.getAppContext()
                .getString(R.string.login_failed));
    }

    /**
     * 隐藏“登录”进度条
     */
    private void hideLoadingAfterNullMobileData() {
        // Each hide helper in this block calls view.showLoading(); the separate names only mark
        // which outcome posted them.
        this.view.showLoading();
    }

    /**
     * 选择客户号前隐藏“登录”进度条
     */
    private void hideLoadingBeforeCustomerSelect() {
        this.view.showLoading();
    }

    /**
     * 显示客户号选择列表
     */
    private void showCustomerSelection(List<Customer> customerList) {
        this.view.showCustomerList(customerList);
    }

    private void showLoginErrorToast() {
        view.sendSmsCode(BaseApp.getAppContext()
                .getString(R.string.login_failed));
    }

    /**
     * 隐藏“登录”进度条
     */
    private void hideLoadingAfterNoCustomer() {
        this.view.showLoading();
    }

    /**
     * 显示短信验证码错误提示语弹框
     */
    private void showRecheckDialog() {
        this.view.requestPicCode();
    }

    /**
     * 隐藏“登录”进度条
     */
    private void hideLoadingAfterRecheck() {
        this.view.showLoading();
    }

    /**
     * 登陆失败
     */
    private void showServerMessage(HttpClientBean baseBean) {
        view.sendSmsCode(baseBean.getMsg());
    }

    private void hideLoadingAfterOtherError() {
        this.view.showLoading();
    }

    /**
     * 隐藏“登录”进度条
     */
    private void hideLoadingAfterLoginSuccess() {
        this.view.showLoading();
    }

    /**
     * 显示登录错误文字
     */
    private void showLoginErrorMessage(HttpClientBean baseBean) {
        this.view.sendSmsCode(baseBean.getMsg());
    }

    /**
     * 隐藏“登录”进度条
     */
    private void hideLoadingAfterLoginFailure() {
        this.view.showLoading();
    }

    private void showRequestErrorToast() {
        view.sendSmsCode(BaseApp.getAppContext()
                .getString(R.string.login_failed));
    }

    private void showRequestFailedToast() {
        view.sendSmsCode(BaseApp.getAppContext()
                .getString(R.string.login_failed));
    }
    private void hideLoadingAfterNetworkError() {
        this.view.showLoading();
    }

    private void hideLoadingAfterNetworkFailure() {
        this.view.showLoading();
    }

    private void showUnknownErrorToast() {
        // bank_doman_error_2 is the text for exceptions in both background login steps; this one
        // serves loginAfterCustomerSelect and showExceptionToast serves loginWithPassword.
        view.sendSmsCode(BaseApp.getAppContext()
                .getString(R.string.bank_doman_error_2));
    }

    private void showExceptionToast() {
        view.sendSmsCode(BaseApp.getAppContext()
                .getString(R.string.bank_doman_error_2));
    }

    private void hideLoadingAfterException() {
        this.view.showLoading();
    }

    private void hideLoadingAfterVerifyException() {
        this.view.showLoading();
    }

    // ========================== UI回调操作 结束 ====================================

    /**
     * 开始倒计时
     */
    private void startCountdownAfterRequest() {
        this.view.checkSmsCode(null,30);
    }

    @Override
    public void onDestroy() {
        // Cancels the Rx requests registered in onSubscribe. Work started with new Thread is not
        // held in these disposables.
        clearDisposables();
        if(view != null) {
            view = null;
        }
    }

    @Override
    public void onStart() {
       // Device info is gathered here so that deviceInfo is ready before a login request is built.
       collectDeviceInfo();
    }

    @Override
    public void startCountDown() {
        // Builds a picture-code request from the stored user id, login key and merchant code. On
        // "0" it passes the Base64 image and its dynamicId to view.loginWithPassword.
        RequestParam param = new RequestParam();
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));

        HttpApiManager.getInstance().getApiService().getImageCode(param.toRequestBody("refreshInfoHandle",false))
                   .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new BaseCallbackObserver<ResponseBean<BitmapBean>>(BaseApp.getAppContext()) {
                       @Override
                       public void onNext(ResponseBean<BitmapBean> response) {
                           if(response != null && "0".equals(response.getCode())) {
                               view.loginWithPassword(response.getMobileData().getImageBase64(),response.getMobileData().getDynamicId());
                           } else {
                               // Fallback text when the server sends no message. Failures on this
                               // path call hideLoading, where the login paths call showLoading.
                               String msg = "获取图形码失败";
                               if (!TextUtils.isEmpty(response.getMsg())) {
                                   msg = response.getMsg();
                               }
                               view.sendSmsCode(msg);
                               view.hideLoading();
                           }
                       }

                       @Override
                       public void onError(Throwable e) {
                           view.sendSmsCode("获取图形码失败");
                           view.hideLoading();
                       }

                       @Override
                       public void onSubscribe(Disposable d) {
                           LoginPresenterImpl.this.addDisposable(d);
                       }
                   });
    }

    @Override
    public void showErrorMessage(String partnerNo) {
        // Only stores partnerNo, which is read just by the debug log in showPicCode.
        this.partnerNo = partnerNo;
    }
}
