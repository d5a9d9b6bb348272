/*
 * Launch screen that plays a fade animation, runs environment checks when the animation ends, and
 * then lets InitPresenter choose the next step. The presenter field is filled through setPresenter
 * and must be set before startPresenter and onAnimationEnd use it. handleStartup decides between a
 * third-party splash ad, the app's own SplashView image, a login check, or going straight to the
 * main screen. Each navigation method finishes this activity, and returning after onPause also
 * jumps to the main screen.
 */
package com.talnerel.wallet.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.meituan.android.walle.WalleChannelReader;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.ad.AdCallback;
import com.talnerel.wallet.ad.SplashAdManager;
import com.talnerel.wallet.activity.guide.GuideActivity;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.util.RootChecker;
import com.talnerel.wallet.widget.dialogs.PrivacyAgreementDialog;
import com.talnerel.wallet.widget.spalshview.SplashView;
import com.tencent.bugly.crashreport.CrashReport;

public class InitActivity extends BaseActivity implements Animation.AnimationListener, InitView {
    private static final String TAG = InitActivity.class.getSimpleName();
    /**
     * Becomes true after the first onPause. For example, if the user leaves during the splash and
     * comes back, onResume sends them to the main screen.
     */
    private boolean paused = false;
    private InitContract presenter;


    /**
     * Requires presenter to have been set through setPresenter.
     */
    private void startPresenter() {
        presenter.onStart();
    }

    /**
     * 启动动画
     */
    private void startAnimation() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_init);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
        // 注册动画监听
        animation.setAnimationListener(this);
        // Everything after the animation happens in onAnimationEnd, so the version check waits for
        // the animation to finish.
        layout.setAnimation(animation);
    }

    private void gotoMain() {
        startToMain(new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.warn("123456","onCreate    "+System.currentTimeMillis());
        // 设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_init);
        // The instance is not stored here; this activity reaches it only through the presenter
        // field set by setPresenter.
        new InitPresenter(this);

        // 启动动画
        startAnimation();

        // 初始化参数
        startPresenter();
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The checks run in order: root first, then bit value 2 of the application flags, then an
        // attached debugger. Root shows a dialog that finishes the activity, while the other two
        // kill the process. Only when all three pass does checkVersion run.
        if (RootChecker.isRooted()) {
            MessageUtils.showToast(this, "检测到系统已经被Root，交易可能存在安全风险!");
            showRootDialog("检测到系统已经被Root，交易可能存在安全风险!");
            return;
        }

        if ((getApplicationInfo().flags & 2) != 0) {
            MessageUtils.showToast(this, "当前应用在非法运行");
            LogUtils.verbose(TAG, "程序被修改为可调试状态");
            android.os.Process.killProcess(android.os.Process.myPid());

            return;
        }

        if (Debug.isDebuggerConnected()) {
            MessageUtils.showToast(this, "当前应用在非法运行");
            LogUtils.verbose(TAG, "检测到测试器");
            android.os.Process.killProcess(android.os.Process.myPid());

            return;
        }

        // 检查程序版本
        presenter.checkVersion();
    }

    /**
     * 弹出手机Root提示对话框
     *
     * @param message 提示的消息
     */
    private void showRootDialog(String message) {
        DialogUtils.showDialog(this, getString(R.string.tips), message,
                "确认", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
    }


    @Override
    public void handleStartup(String adUrl, String adImgUrl) {
        Runnable runnable;
        // The channel read falls back to "publish". This branch runs when the channel is "publish"
        // or the app is not in audit mode; otherwise the runnable goes to the main screen with no
        // login check.
        if ("publish".equals(WalleChannelReader.getChannel(BaseApp.getAppContext(), "publish"))
                || !UserInfoUtils.isAppAudit(this)) {
            // A third-party ad takes priority. Both onAdShow and onAdClose route by login state,
            // so the screen is left as soon as the ad is shown.
            if (UserInfoUtils.isThirdPartyAd()){
               SplashAdManager.INSTANCE.showSplash(this, (ViewGroup) findViewById(R.id.activity_init), new AdCallback() {
                   @Override
                   public void onAdShow() {
                       boolean isLogin = UserInfoUtils.isUserLogined(BaseApp.getAppContext());
                       if (isLogin) {
                           // 已登录直接跳主页
                           startToMain(new Bundle());
                       } else {
                           goToLogin();
                       }
                   }

                   @Override
                   public void onAdClose() {
                       boolean isLogin = UserInfoUtils.isUserLogined(BaseApp.getAppContext());
                       if (isLogin) {
                           // 已登录直接跳主页
                           startToMain(new Bundle());
                       } else {
                           goToLogin();
                       }
                   }
               });
                return;
            }
            // The app's own splash runs only when an ad image URL arrived from the presenter; with
            // none, the login check runs instead.
            if (!TextUtils.isEmpty(adImgUrl)) {
                SplashView.showSplash(this, 3, null, new SplashView.SplashListener() {
                    @Override
                    public void onSplashDismiss(boolean clickEntrance) {
                        // Inside the anonymous listener, this::gotoMain refers to the listener's
                        // own gotoMain below, which checks login, not the activity's gotoMain,
                        // which does not.
                        InitActivity.this.runOnUiThread(this::gotoMain);
                    }

                    @Override
                    public void onSplashImageClick(String link) {
                        boolean isLogin = UserInfoUtils.isUserLogined(BaseApp.getAppContext());
                        if (isLogin) {
                            LogUtils.debug(TAG, "onSplashImageClick:" + link);
                            // A logged-in tap forwards the ad link to MainActivity as extras
                            // through startToMain; a logged-out tap goes to login and the link is
                            // dropped.
                            Bundle bundle = new Bundle();
                            bundle.putString("web:title", "示例应用");
                            bundle.putString("web:url", link);
                            bundle.putBoolean("web: closeEnabled", true);
                            startToMain(bundle);
                        } else {
                            goToLogin();
                        }

                    }

                    private void gotoMain() {
                        boolean isLogin = UserInfoUtils.isUserLogined(BaseApp.getAppContext());
                        if (isLogin) {
                            // 已登录直接跳主页
                            startToMain(new Bundle());
                        } else {
                            goToLogin();
                        }
                    }


                });
                return;
            } else {
                runnable = this::checkLogin;
            }
        } else {
            // 直接进入主页
            runnable = this::gotoMain;
        }

        // Every non-returning branch ends here with either checkLogin or gotoMain.
        runOnUiThread(runnable);
    }

    @Override
    public void goToLogin() {
        startActivity(NewLoginActivity.class);
        finish();
    }

    /**
     * 检查是否登录
     */
    private void checkLogin() {
        boolean isLogin = UserInfoUtils.isUserLogined(BaseApp.getAppContext());
        if (isLogin) {
            // 已登录直接跳主页
            startToMain(new Bundle());
        } else {
            goToLogin();
        }
    }

    @Override
    public void goToGuide() {
        startActivity(GuideActivity.class);
        finish();
    }

    @Override
    public void showSplashImage(String url, String imgUrl) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imgUrl)) {
            SplashView.updateSplashData(this, url, imgUrl);
        }
    }

    @Override
    public void startToMain(Bundle bundle) {
        // The crash reporter is tagged with the merchant code before leaving, so later reports
        // from the main screen carry it.
        CrashReport.setUserId(UserInfoUtils.getMerchantCode(context));
        CrashReport.putUserData(context, "customerid", UserInfoUtils.getMerchantCode(context));
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Plain entries pass an empty Bundle, so extras are only present for an ad click.
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter unregisters from EventBus and disposes its requests; destroyAd releases
        // the third-party splash.
        presenter.onDestroy();
        SplashAdManager.INSTANCE.destroyAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused is false on the first onResume after onCreate, so that pass does not navigate.
        if (paused) {
            // 跳到主页
            gotoMain();
        }
    }

    @Override
    public void showToast(String message) {
        throw null;
    }

    @Override
    public void setPresenter(InitContract presenter) {

        this.presenter = presenter;
    }

    @Override
    public void showPrivacyAgreement() {
        // After an upgrade, startup continues only when InitPresenter receives an Event with code
        // 15.
        PrivacyAgreementDialog.newInstance(null).show(getSupportFragmentManager());
    }

    @Override
    public void showSplashView() {
        // Called when the server returns no splash ads.
        SplashView.reset(this);
    }


}
