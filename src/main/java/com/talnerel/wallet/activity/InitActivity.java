/*
 * Launch screen that plays an intro animation and, when it ends, picks the next screen. redirect
 * compares the installed versionCode with the one stored in the "appdata" preferences, and opens
 * the guide after an install or upgrade. Otherwise, checkAutoLogin reads the saved user id, login
 * key, auth status and card number to choose between the login screen and the main screen.
 * Meanwhile onCreate starts an asynchronous OCR token request. handleResult turns a login response
 * delivered through the handler into OApplication statics and SaveInfoUtil entries, then routes
 * onward, and it relies on userId having been set by checkAutoLogin first.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.BillingCardDataBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LoginMobileDataBean;
import com.talnerel.base.entity.PersonalDataBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 描述：初始化
 */
public class InitActivity extends Activity {

    /**
     * Message what value that the handler passes to handleResult; msg.obj must then carry the
     * response JSON as a String.
     */
    private static final int LOGIN = 1;//登陆
    //动画布局
    private LinearLayout ll_init;
    //用户id
    private String userId;
    //登陆码
    private String loginKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);
        // initView calls findViewById, so it must run after setContentView has inflated the
        // layout.
        initView();
        //百度 OCR 初始化
        initAccessTokenWithAkSk();

    }

    private void initView() {
        ActivityStack.addActivity(this);
        ll_init = (LinearLayout) findViewById(R.id.ll_init);
        // Navigation waits for this animation, because the listener's onAnimationEnd is what calls
        // redirect; the listener field is initialised with the instance, so it is already set
        // here.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.init);
        animation.setAnimationListener(listener);
        ll_init.setAnimation(animation);
    }

    /**
     * 用 AK，SK 获取 token
     */
    private void initAccessTokenWithAkSk() {
        // The token request is asynchronous and its outcome never affects navigation: a result is
        // only read, and an error is only printed.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext(), "YOUR_BAIDU_OCR_API_KEY", "YOUR_BAIDU_OCR_SECRET_KEY");
    }

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, here the
     * main thread, so handleResult can show toasts and start activities directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only LOGIN is handled; any other what value is ignored.
            switch (msg.what) {
                case LOGIN:
                    String resJson = (String) msg.obj;
                    handleResult(resJson);
                    break;
            }
        }
    };


    private Animation.AnimationListener listener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            redirect();
        }

    };

    private void redirect() {
        try {
            // 第一次安装或者版本更新的时候显示引导界面
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersion = info.versionCode;
            // Example: on a fresh install the stored version defaults to 0, so versionCode 3 gives
            // 3 > 0 and the guide opens. On the next launch 3 > 3 is false, so checkAutoLogin
            // runs. A lower versionCode also goes to checkAutoLogin.
            SharedPreferences prefs = getSharedPreferences("appdata", MODE_PRIVATE);
            int lastVersion = prefs.getInt("version", 0);

            // 第一次安装或版本更新后执行
            if (currentVersion > lastVersion) {
                // commit writes synchronously before the guide starts, so the next launch already
                // sees the new version.
                prefs.edit().putInt("version", currentVersion).commit();
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                finish();
            } else {
                //判断看是否有userid loginkey 如果有直接进入主页 做自动登录
                checkAutoLogin();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of the app's own package is not expected to fail; if it does, the user simply
            // goes to the login screen.
            e.printStackTrace();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 根据保存的登录信息决定进入主页或登录页
     */
    private void checkAutoLogin() {
        Log.i("", "init.OApplication.authIdInfoStatus = " + OApplication.authIdInfoStatus);
        Log.i("", "init.SaveInfoUtil.getPicStatus = " + SaveInfoUtil.getPicStatus(InitActivity.this));
        Log.i("", "init.SaveInfoUtil.getSettleCard4ys = " + SaveInfoUtil.getSettleCard4ys(InitActivity.this));
        SharedPreferences pref = getSharedPreferences("userInfo", 0);
        // A missing key yields null, and TextUtils.isEmpty treats null and "" alike, so either
        // missing value sends the user to login.
        userId = pref.getString("userId", null);
        loginKey = pref.getString("loginKey", null);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(loginKey)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The main screen is reached only when the stored auth status is present and not "01"
            // and a stored card number is non-empty; every other combination goes to login.
            if ("01".equals(SaveInfoUtil.getAuthIdInfoStatus(this)) || SaveInfoUtil.getAuthIdInfoStatus(this) == null || SaveInfoUtil.getCardNo(InitActivity.this) == null || "".equals(SaveInfoUtil.getCardNo(InitActivity.this))) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Crash reports are tagged with the user id and merchant code before the main
                // screen opens.
                CrashReport.setUserId(SaveInfoUtil.getUserId(InitActivity.this));
                CrashReport.putUserData(InitActivity.this, "customerid", SaveInfoUtil.getMerchantCode(InitActivity.this));
                Utils.closebar();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Response codes are trimmed, so " 00 " counts as success. "00" saves the session and routes
     * on, "01" means a wrong password, and anything else or an empty string is a login failure.
     * OApplication.userId is taken from the userId field, which is null unless checkAutoLogin ran
     * first.
     */
    private void handleResult(String resJson) {
        if (!TextUtils.isEmpty(resJson)) {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
            if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                // Old saved info is cleared before the fresh values below are stored.
                SaveInfoUtil.clearInfo(this);
                OApplication.userId = userId;
                OApplication.loginKey = httpClientBean.getLoginKey();
                LoginMobileDataBean loginMobileDataBean = Utils.getGson().fromJson(httpClientBean.getMobileData(),
                        LoginMobileDataBean.class);
                OApplication.payPasswordStatus = loginMobileDataBean.getPayPasswordStatus();
                OApplication.cardStatus = loginMobileDataBean.getCardStatus();
                OApplication.authIdCardStatus = loginMobileDataBean.getAuthIdCardStatus();
                OApplication.authBussLicStatus = loginMobileDataBean.getAuthBussLicStatus();
                OApplication.posOpenStatus = loginMobileDataBean.getPosOpenStatus();
                // 银行卡
                BillingCardDataBean billingCardDataBean = loginMobileDataBean
                        .getBillingCardData();
                // 个人对象
                PersonalDataBean personalDataBean = loginMobileDataBean
                        .getPersonalData();
                // Starts as "01" and becomes "00" only when the card data has both a bank name and
                // a card number.
                OApplication.settleAccountStatus = "01";
                if (null != billingCardDataBean
                        && null != billingCardDataBean.getBankName()
                        && null != billingCardDataBean.getCardNo()) {
                    OApplication.settleAccountStatus = "00";
                    OApplication.bankName = billingCardDataBean.getBankName();
                    // Only a masked card number is kept in memory. The raw number is persisted
                    // further down through setCardNo, and that is the value checkAutoLogin checks
                    // on a later launch.
                    OApplication.cardNo = Utils.hideCardNo(billingCardDataBean.getCardNo());
                }

                if (null != personalDataBean) {
                    OApplication.identityNo = Utils.hideIdCard(personalDataBean
                            .getIdentityNo());
                    OApplication.phoneNo = personalDataBean.getPhoneNo();
                    SaveInfoUtil.setCustomerName(this, personalDataBean.getPersonalName());
                }
                OApplication.perosonalName = Utils.hideName(loginMobileDataBean.getLegalPerson());
                // The status is "00" only when the identity number and the legal person are both
                // non-null and non-empty. For example, an identity number of "" gives "01", and
                // the next launch's checkAutoLogin then sends the user to login.
                if (!(personalDataBean != null && personalDataBean.getIdentityNo() != null && !"".equals(personalDataBean.getIdentityNo())
                        && loginMobileDataBean.getLegalPerson() != null && !"".equals(loginMobileDataBean.getLegalPerson()))) {
                    OApplication.authIdInfoStatus = "01";
                } else {
                    OApplication.authIdInfoStatus = "00";
                }
                loginMobileDataBean.getPosList();

                // Must follow the status computation above, because the two computed statuses are
                // saved along with the beans.
                SaveInfoUtil.saveInfo(this, httpClientBean,
                        loginMobileDataBean, billingCardDataBean, personalDataBean, userId, OApplication.authIdInfoStatus, OApplication.settleAccountStatus);
                OApplication.setCustomerTypeLevel(loginMobileDataBean
                        .getCustomerTypeLevel());
                SaveInfoUtil.savePicStatus(this, loginMobileDataBean.getPicStatus());
                SaveInfoUtil.saveSettleCard4ys(this, loginMobileDataBean.getSettleCard4ys());
                if (loginMobileDataBean.getBillingCardData() != null && loginMobileDataBean.getBillingCardData().getCardNo() != null) {
                    SaveInfoUtil.setCardNo(this, loginMobileDataBean.getBillingCardData().getCardNo());
                }
                Utils.closebar();
                Intent intent;
                //判断是否已认证
                if (SaveInfoUtil.getPicStatus(InitActivity.this) == null || "".equals(SaveInfoUtil.getPicStatus(InitActivity.this)) || "02".equals(SaveInfoUtil.getPicStatus(InitActivity.this))) {
                    intent = new Intent(InitActivity.this, AuthenticatioIdentityCardPicActivity.class);
                } else if (SaveInfoUtil.getSettleCard4ys(InitActivity.this) == null || "".equals(SaveInfoUtil.getSettleCard4ys(InitActivity.this)) || "U".equals(SaveInfoUtil.getSettleCard4ys(InitActivity.this))) {
                    intent = new Intent(InitActivity.this, AuthenticationSettleCardActivity.class);
                } else {
                    intent = new Intent(InitActivity.this, HomePageActivity.class);
                }
                startActivity(intent);
                finish();

            } else if (httpClientBean.getCode() != null && "01".equals(httpClientBean.getCode().trim())) {
                // A code of "01" is reported as a password error before returning to login.
                Utils.showToast(this, getString(R.string.pwd_error));
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();

            } else {
                Utils.showToast(this, getString(R.string.login_fail));
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // An empty or null response string is treated as a failed login.
            Utils.showToast(this, getString(R.string.login_fail));
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in initView so the stack does not keep a finished
        // instance.
        ActivityStack.removeActivity(InitActivity.this);
    }
}
