/*
 * Startup logic behind InitActivity. onStart starts two requests, one for splash-ad data and one
 * for feature flags, and then registers with EventBus. checkVersion compares the installed version
 * code with the one stored in the cache. A higher version shows the privacy agreement; otherwise
 * it initialises the SDK and hands the current ad link and image to handleStartup. The agreement
 * path resumes in onMessageEvent, which stores the version code and routes to main or guide. adUrl
 * and adImageUrl stay null until loadSplashAd succeeds, so an early handleStartup gets null for
 * both.
 */
package com.talnerel.wallet.activity.init;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.storage.cache.CardAmountStore;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.func_auth.FuncAuthEntity;
import com.talnerel.http.entity.func_auth.FuncAuthParam;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.wallet.bean.AdPagerType;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.db.HomeAdEntity;
import com.talnerel.wallet.util.AdManager;
import com.talnerel.wallet.util.CustomerInfoRepository;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitPresenter extends BasePresenterImpl implements InitContract {
    private static final String TAG = "m";
    private final InitView view;
    /**
     * Written by loadSplashAd and read by startSplash.
     */
    private String adImageUrl;
    private String adUrl;
    /**
     * Shared key-value store holding the last version code and the feature flags; changes take
     * effect on commit().
     */
    private CardAmountStore cache;
    /**
     * Set by checkVersion and persisted by onMessageEvent, so checkVersion must run before the
     * code-15 event; otherwise 0 would be saved.
     */
    private int versionCode;

    /**
     * 构造方法
     *
     * @param initView 视图接口
     */
    public InitPresenter(InitView initView) {
        super(initView);
        BasePresenterImpl.checkNotNull(initView);
        this.view = initView;
        cache = CardAmountStoreFactory.getInstance();
    }

    /**
     * 显示广告页
     */
    private void startSplash() {
        // Passes whatever ad data has arrived so far, possibly none.
        view.handleStartup(adUrl, adImageUrl);
    }

    /**
     * 跳转登录
     */
    private void gotoLogin() {
        view.goToLogin();
    }

    /**
     * 跳转主页
     */
    private void gotoMain() {
        view.startToMain(new Bundle());
    }

    /**
     * 跳转引导页
     */
    private void gotoGuide() {
        view.goToGuide();
    }

    /**
     * 检查版本
     */
    @Override
    public void checkVersion() {

        try {
            // 获取当前安装包的版本号
            versionCode = BaseApp.getAppContext().getPackageManager().getPackageInfo(BaseApp.getAppContext().getPackageName(), 0).versionCode;
            // 获取SharePreference中保存的上次安装包版本号
            int lastVersionCode = Integer.parseInt(cache.getString("last_version_code", "0"));
            if (versionCode > lastVersionCode) {
                // 安装包升级后弹出隐私协议
                runOnUiThread(view::showPrivacyAgreement);
            } else {
                BaseApp.getAppContext().initSDK();
                LogUtils.debug(TAG, "已经成功登录过，直接显示广告");
                // 已经登录过，直接显示广告
                runOnUiThread(this::startSplash);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be looked up, startup falls back to the login screen.
            runOnUiThread(this::gotoLogin);
        }
    }

    /**
     * 判断是否已经登录过
     *
     * @return 是否已经登录过
     */
    public boolean isLoggedIn() {
        return UserInfoUtils.isUserLogined(BaseApp.getAppContext());
    }

    /**
     * 功能权限配置接口
     */
    public void loadFuncAuth() {
        LogUtils.debug(TAG, "开始获取功能权限配置信息");
        // 功能权限配置接口
        HttpApiManager.getInstance().getFuncAuth(new FuncAuthParam(UserInfoUtils.getUserId(BaseApp.getAppContext()),
                        UserInfoUtils.getLoginKey(BaseApp.getAppContext())),
                new BaseCallbackObserver<FuncAuthEntity>(BaseApp.getAppContext()) {

                    @Override
                    public void onNext(FuncAuthEntity response) {
                        if (response!=null) {
                            LogUtils.debug(TAG, String.format("功能权限配置信息：%s", new Gson(

                            ).toJson(response)));
                            // Each "Y" becomes "1"; any other value, including null, becomes "0".
                            // double_check is stored as received, and everything is saved by the
                            // single commit below.
                            cache.putString("coupon_func_auth", "Y".equals(response.getRecommend()) ? "1" : "0");
                            cache.putString("settle_card_3_func_auth", "Y".equals(response.getSettle3ys()) ? "1" : "0");
                            cache.putString("ocr_func_auth", "Y".equals(response.getOcr()) ? "1" : "0");
                            cache.putString("location_func_auth", "Y".equals(response.getAutoPosition()) ? "1" : "0");
                            cache.putString("double_check", response.getDoubleCheck());
                            UserInfoUtils.setThirdPartyAd(response.isThirdPartyAd());
                            cache.commit();

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing is written on failure, so flags cached by an earlier launch stay
                        // in effect.
                        super.onError(e);
                        LogUtils.debug(TAG, "功能权限配置信息 " + e.getMessage());


                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        InitPresenter.this.addDisposable(disposable);
                    }
                });
    }

    /**
     * 加载开屏广告
     */
    public void loadSplashAd() {
        LogUtils.debug(TAG, "开始获取启动页广告信息");
        HttpApiManager.getInstance().getAdsByCode(
                new CustomerInfoRepository().getCustomerName(),
                new BaseCallbackObserver<List<AdBaseBean>>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(List<AdBaseBean> list) {
                        // A null or empty list resets the splash view instead of choosing an ad.
                        if (list == null || list.size()==0) {
                            InitPresenter.this.runOnUiThread(view::showSplashView);
                                    return;
                        }

                        AdManager adManager=new AdManager();
                        adManager.init(BaseApp.getAppContext());
                        List<HomeAdEntity> homeAdEntities=adManager.toEntitiesLite(list);
                        // Only ads for the init page are kept, and the first one becomes the
                        // splash.
                        List<HomeAdEntity> result = adManager.selectAdForPager(AdPagerType.InitAd, homeAdEntities);

                        if (result.get(0) != null) {
                            adUrl = result.get(0).getLink();
                            adImageUrl = result.get(0).getImageUrl();
                            // The fields are set even when the view ignores the call, because
                            // showSplashImage only stores data when both strings are non-empty.
                            view.showSplashImage(adUrl,adImageUrl);
                            LogUtils.debug(TAG, String.format("获取启动页广告信息成功，url = %s, imgUrl = %s", adUrl, adImageUrl));
                        }

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        InitPresenter.this.addDisposable(disposable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onStart.
        EventBus.getDefault().unregister(this);
        clearDisposables();
    }

    /**
     * EventBus的消息订阅
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // 接收到EventBus事件，做相应的处理并返回
        if (event.getCode() == 15) {
            // 存储已经安装的程序的用户协议版本号
            cache.putString("last_version_code", String.valueOf(versionCode));
            // Storing the version makes later launches skip the agreement until the installed
            // version code rises again.
            cache.commit();

            // 已登录直接跳转主页，未登录跳引导页
            BaseApp.getAppContext().initSDK();
            // A logged-in user goes to the main screen, and anyone else goes to the guide.
            if (isLoggedIn()) {
                runOnUiThread(this::gotoMain);
            } else {
                runOnUiThread(this::gotoGuide);
            }
        }
    }


    /**
     * Both requests are asynchronous; registration comes last but still precedes the agreement
     * dialog, which only appears later from checkVersion.
     */
    @Override
    public void onStart() {
        // 加载广告信息
        loadSplashAd();

        // 功能权限配置信息
        loadFuncAuth();

        // 注册 EventBus
        EventBus.getDefault().register(this);
    }


}
