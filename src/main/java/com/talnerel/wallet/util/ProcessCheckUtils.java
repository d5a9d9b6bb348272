/*
 * Gates a collection or activation request before its page opens. A start method records the
 * action in the global BaseApp.ACTION, shows loading, and after one second fetches the customer
 * status into user info. checkLevel then stops level "11" with an upgrade dialog; otherwise
 * dispatchAction routes by action. Swipe card checks for bound POS terminals, then the
 * activation-fee mark, then the VIP mark. UnionPay, quick and face pay need a platform code and a
 * per-channel "Y" open status; without that status they bind the platform first and
 * launchCollectAction reopens the flow from BaseApp.ACTION.
 */
package com.talnerel.wallet.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.FaceSDKResSettings;
import com.talnerel.base.BaseApp;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ActivationActivity;
import com.talnerel.wallet.activity.coupon.CouponDetailActivity;
import com.talnerel.wallet.application.AppConfig;
import com.talnerel.wallet.authentication.LevelActivity;
import com.talnerel.wallet.module.device.DeviceTabActivity;
import com.talnerel.wallet.module_face_pay.FacePayActivity;
import com.talnerel.wallet.module_face_pay.FacePayChecker;
import com.talnerel.wallet.module_face_pay.bindplatform.BindPlatFormActivity;
import com.talnerel.wallet.module_face_pay.liveness.FaceLivenessExpActivity;
import com.talnerel.wallet.module_face_pay.liveness.LivenessActivity;
import com.talnerel.wallet.module_nfc_pay.pay_input.NfcPayInputActivity;
import com.talnerel.wallet.module_swipecard.SwipeCardActivity;
import com.talnerel.wallet.module_unionpay.UnionPayFlashPayActivity;
import com.talnerel.wallet.quickpay.QuickPayInputActivity;
import com.talnerel.wallet.vip.VIPActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * describe：流程校检
 */
public class ProcessCheckUtils {

    /**
     * Used to launch pages and read user info; finishCouponDetail finishes it when it is a
     * CouponDetailActivity.
     */
    private Context context;

    /**
     * Latest fetched status, null until a fetch succeeds; the level dialog passes it to
     * LevelActivity under "customer:status".
     */
    private CustomerStatusBean customerStatus;

    /**
     * Each mode's action string must match the case labels in dispatchAction, routeAction and
     * launchCollectAction exactly.
     */
    public enum LaunchMode {
        SwipeCARD("collect:sdj"),//刷卡收款
        UnionPay("collect:collect"),//银联扫码
        Activation("activity:activation"),//激活
        QucikPay("collect:quick"),//快捷收款
        NfcPay("collect:nfc"),//NFC收款
        FacePay("collect:face");//人脸支付

        private String action;

        LaunchMode(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    public ProcessCheckUtils(Context context) {
        this.context = context;
    }


    /**
     * 校检平台号，检测平台号是否绑定
     *
     * @param action 收款动作
     */
    private void routeAction(String action) {

        String platformCode = UserInfoUtils.getPlatFormCode(context);
        // Without a platform code, the bind page is opened with the requested action under
        // "bindPlatForm:action".
        if (TextUtils.isEmpty(platformCode)) {
            LoadingUtils.dismissLoading();
            //平台号未绑定跳转到绑定页面
            Intent intent = new Intent(context, BindPlatFormActivity.class);
            intent.putExtra("bindPlatForm:action", action);
            context.startActivity(intent);
        } else {
            // Only these three actions reach here from dispatchAction; any other string does
            // nothing.
            switch (action) {
                case "collect:collect":

                    String unionpayOpenStatus = UserInfoUtils.getUnionPayOpenStatus(context);
                    launchIfEnabled(unionpayOpenStatus, platformCode, UnionPayFlashPayActivity.class);
                    break;
                case "collect:quick":

                    String quickPayOpenStatus = UserInfoUtils.getQuickPayOpenStatus(context);
                    launchIfEnabled(quickPayOpenStatus, platformCode, QuickPayInputActivity.class);
                    break;
                case "collect:face":
                    //判断商户是否开通人脸
                    String mFacePayOpenStatus = UserInfoUtils.getFacePayOpenStatus(context);
                    // The open status must be exactly "Y". FacePayChecker then chooses among
                    // opening the pay page, liveness verification, or a risk toast.
                    if (!TextUtils.isEmpty(mFacePayOpenStatus) && "Y".equals(mFacePayOpenStatus)) {
                        // 商户已开通，检查通道状态
                        FacePayChecker.getInstance(context).checkOpenFacePay(new FacePayChecker.CheckCallback() {
                            @Override
                            public void onOpened() {
                                Intent intent = new Intent(context, FacePayActivity.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onVerifyRequired() {
                                startFaceLiveness();
                            }

                            @Override
                            public void onRiskBlocked(String msg) {
                                MessageUtils.showToast(context, msg);
                            }
                        });
                    } else {
                        // The stored platform code is bound first, and then launchCollectAction
                        // resumes the face flow.
                        verifyAndLaunch(platformCode);
                    }
                    break;
            }
        }
    }

    /**
     * 已开通则直接启动页面，否则先绑定平台号
     */
    private void launchIfEnabled(String openStatus, String platformCode, Class<? extends Activity> cls) {
        // Any other value, including null, binds the platform before launching.
        if ("Y".equals(openStatus)) {
            LoadingUtils.dismissLoading();
            Intent intent = new Intent(context, cls);
            ContextCompat.startActivity(context, intent, null);
        } else {
            verifyAndLaunch(platformCode);
        }
    }

    /**
     * 启动活体验证
     */
    private void startFaceLiveness() {
        // Both storage and camera permission are required; if either is missing, a toast is shown
        // and nothing is requested.
        boolean hasPermission = AndPermission.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (hasPermission) {
            // Mode 0 applies the face config and uses FaceLivenessExpActivity; any other value
            // uses LivenessActivity through startLiveness.
            if (AppConfig.faceLivenessMode == 0) {
                FaceSDKResSettings.setFaceConfig(FaceSDKManager.getInstance().getFaceConfig(), true);
                Intent intent = new Intent(context, FaceLivenessExpActivity.class);
                context.startActivity(intent);
            } else {
                startLiveness();
            }
        } else {
            MessageUtils.showToast(context, "请打开读写、拍照权限");
        }
    }

    /**
     * 启动收款页面
     */
    private void launchCollectAction() {
        // Reads the global action rather than a parameter. If another flow changes BaseApp.ACTION
        // before the bind callback fires, that action's page opens instead.
        switch (BaseApp.ACTION) {
            case "collect:collect":
                ContextCompat.startActivity(context, new Intent(context, UnionPayFlashPayActivity.class), null);
                break;
            case "collect:quick":
                ContextCompat.startActivity(context, new Intent(context, QuickPayInputActivity.class), null);
                break;
            case "collect:face":
                //判断商户是否开通人脸
                FacePayChecker.getInstance(context).checkOpenFacePay(new FacePayChecker.CheckCallback() {
                    @Override
                    public void onOpened() {
                        Intent intent = new Intent(context, FacePayActivity.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onVerifyRequired() {
                        startFaceLiveness();
                    }

                    @Override
                    public void onRiskBlocked(String msg) {
                        MessageUtils.showToast(context, msg);
                    }
                });
                break;
        }
    }

    /**
     * 检查等级
     */
    private void checkLevel() {
        String level = UserInfoUtils.getCustomerTypeLevel(context);
        // Level "11" is blocked with the upgrade dialog; every other code continues to dispatch.
        switch (level) {
            case "11":
                LoadingUtils.dismissLoading();
                showLevelDialog();
                break;
            default:
                dispatchAction();
                break;
        }
    }

    /**
     * 检查参数dispatchAction
     */
    private void dispatchAction() {
        switch (BaseApp.ACTION) {
            case "collect:sdj":
                handleSwipeCard();
                break;
            case "collect:collect":
            case "collect:quick":
            case "collect:face":
                routeAction(BaseApp.ACTION);
                break;
            case "activity:activation":
                handleActivation();
                break;
            case "collect:nfc":
                // NFC opens directly, with no platform or device check.
                Intent nfcIntent = new Intent(context, NfcPayInputActivity.class);
                context.startActivity(nfcIntent);
                break;
            default:
                // Unknown actions end the loading and show an error toast.
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(context, "参数错误");
                break;
        }
    }

    /**
     * Set only by startWithCoupon. startWithMode clears it, so later swipe launches from the same
     * instance carry no coupon.
     */
    private CouponCustomerBean coupon;

    /**
     * 刷卡
     */
    private void handleSwipeCard() {
        LoadingUtils.dismissLoading();
        // A null or empty terminal list leads to the device-binding dialog.
        List<BindPos> list = PayBindHelper.getBindPosList();
        if (list != null && list.size() > 0) {
            // The activation-fee mark is checked before the VIP mark, so a terminal needing
            // activation hides the VIP prompt.
            if ("Y".equals(UserInfoUtils.getOpenFeeMark())) {

                LogUtils.debug(".ProcessCheckUtils", "存在需要激活终端");
                showActivationDialog();
            } else {
                if ("Y".equals(UserInfoUtils.getBuyVipMark())) {

                    LogUtils.debug(".ProcessCheckUtils", "需要购买VIP套餐");
                    showVipDialog();
                } else {

                    Intent swipeIntent = new Intent(context, SwipeCardActivity.class);
                    Bundle bundle = new Bundle();
                    // Coupon is null after startWithMode, so the swipe page gets a null "coupon"
                    // extra then.
                    bundle.putSerializable("coupon", coupon);
                    swipeIntent.putExtras(bundle);
                    context.startActivity(swipeIntent);

                    // Runs after the swipe page starts, so a coupon detail context closes behind
                    // it.
                    finishCouponDetail();
                }
            }
        } else {
            showDeviceDialog();
        }
    }

    /**
     * 激活
     */
    private void handleActivation() {
        LoadingUtils.dismissLoading();
        // Activation needs at least one bound terminal; it then opens only when the fee mark is
        // "Y", otherwise a toast is shown.
        if (PayBindHelper.getBindPosList().size() > 0) {
            if ("Y".equals(UserInfoUtils.getOpenFeeMark())) {
                Intent intent2 = new Intent(context, ActivationActivity.class);
                ContextCompat.startActivity(context, intent2, null);
            } else {
                MessageUtils.showToast(context, context.getString(R.string.msg_no_need_actived));
            }
        } else {
            showDeviceDialog();
        }
    }

    /**
     * 关闭电子券详情页
     */
    private void finishCouponDetail() {
        // Other context types are left open.
        if (context instanceof CouponDetailActivity) {
            ((CouponDetailActivity) context).finish();
        }
    }

    /**
     * 获取信息，保存各收款开通状态后检查等级
     */
    private void fetchStatusAndCheck() {
        // Used by startWithMode; it saves the level and the three channel open statuses that
        // routeAction reads later.
        PayBindHelper.loadCustomerLevel(new PayBindHelper.ResultCallback() {
            @Override
            public void onError2(String mes) {
                // A failed fetch only ends the loading; no message is shown.
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onSuccess(Object data) {
                customerStatus = (CustomerStatusBean) data;
                UserInfoUtils.setCustomerTypeLevel(context, customerStatus.getCustomerTypeLevel());
                UserInfoUtils.setUnionPayOpenStatus(context, customerStatus.getWxb2c());
                UserInfoUtils.setQuickPayOpenStatus(context, customerStatus.getQuick());
                UserInfoUtils.setFacePayOpenStatus(context, customerStatus.getFacePay());
                checkLevel();
            }
        });
    }

    /**
     * 获取信息，判断是否可以收款
     */
    private void fetchLevelAndCheck() {
        // Used by the coupon flow; only the level is refreshed, so the channel open statuses keep
        // their earlier stored values.
        PayBindHelper.loadCustomerLevel(new PayBindHelper.ResultCallback() {
            @Override
            public void onError2(String mes) {
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onSuccess(Object data) {
                customerStatus = (CustomerStatusBean) data;
                UserInfoUtils.setCustomerTypeLevel(context, customerStatus.getCustomerTypeLevel());
                checkLevel();
            }
        });
    }

    private void openVipPage(DialogInterface dialog, DialogAction which) {
        dialog.dismiss();
        Intent intent = new Intent(context, VIPActivity.class);
        context.startActivity(intent);
    }

    /**
     * 绑定平台号后启动收款页面
     */
    private void verifyAndLaunch(String action) {
        // Callers pass the platform code, which is Base64-encoded from its bytes in the platform
        // default charset before binding.
        String platform = Base64Util.encode(action.getBytes());
        PayBindHelper.bindPlatform(context, platform, new PayBindHelper.ResultCallback() {
            @Override
            public void onError2(String msg) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(context, msg);
            }

            @Override
            public void onSuccess(Object data) {
                // Loading ends before the collection page is chosen from BaseApp.ACTION.
                LoadingUtils.dismissLoading();
                //启动收款页面
                launchCollectAction();
            }
        });
    }

    /**
     * 未激活
     */
    private void showActivationDialog() {
        DialogUtils.showDialog(context, context.getString(R.string.tip),
                context.getString(R.string.activate_tip), context.getString(R.string.go_active), context.getString(R.string.cancel), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, ActivationActivity.class);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * 未绑定设备
     */
    private void showDeviceDialog() {
        DialogUtils.showDialog(context, context.getString(R.string.tip), context.getString(R.string.bind_device_tip), context.getString(R.string.bind_device), context.getString(R.string.cancel), new DialogUtils.DialogClickListener() {

            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                Intent intent = new Intent(context, DeviceTabActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();

            }
        });
    }

    /**
     * 去开通VIP
     */
    private void showVipDialog() {
        // Single-action dialog; its action opens the VIP page.
        DialogUtils.showDialogWithAction(context, context.getString(R.string.tip),
                context.getString(R.string.vip_tip), context.getString(R.string.open_vip),
                (dialog, which) -> {
                    openVipPage(dialog, which);
                });
    }

    /**
     * 提示升级为实名商户
     */
    private void showLevelDialog() {
        DialogUtils.showDialog(context, context.getString(R.string.tip),
                context.getString(R.string.lock_tip),
                context.getString(R.string.go_level),
                context.getString(R.string.cancel),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeListener(DialogInterface
                                                           dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, LevelActivity.class);
                        // Carries whichever status the last fetch stored.
                        intent.putExtra("customer:status", customerStatus);
                        context.startActivity(intent);
                    }
                });
    }

    private void startLiveness() {
        Bundle bundle = new Bundle();
        // Both switches are set to false for LivenessActivity.
        bundle.putSerializable("return_video_switch", false);
        bundle.putBoolean("music_tip_switch", false);
        Intent intent = new Intent();
        intent.setClass(context, LivenessActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 按启动模式开始流程校检
     *
     * @param mode 启动模式
     */
    public void startWithMode(LaunchMode mode) {
        // Sets the global action and clears any coupon from an earlier coupon flow on this
        // instance.
        BaseApp.ACTION = mode.getAction();
        this.coupon = null;
        LoadingUtils.showLoading(context, null, 0, 120);
        // Handler() binds to the calling thread's Looper, so this must run on a looper thread such
        // as the main thread; the fetch starts one second later.
        new Handler().postDelayed(() -> fetchStatusAndCheck(), 1000);
    }

    /**
     * 携带电子券开始流程校检
     *
     * @param mode           启动模式
     * @param couponCustomer 电子券
     */
    public void startWithCoupon(LaunchMode mode, CouponCustomerBean couponCustomer) {
        BaseApp.ACTION = mode.getAction();
        // Kept for handleSwipeCard, which attaches it to the swipe page.
        this.coupon = couponCustomer;
        LoadingUtils.showLoading(context, null, 0, 120);
        // The coupon flow refreshes only the level before checking.
        new Handler().postDelayed(() -> fetchLevelAndCheck(), 1000);
    }
}
