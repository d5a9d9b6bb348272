/*
 * Connects the signature screen to TransactionFlow and to the image handler. Encoding runs on
 * ThreadManager's thread pool, and every view update is posted to the main executor. submitTrade
 * and loadRiskRule give TransactionFlow the same PayCallback, which records riskPassed and riskMsg
 * on this object, so later view callbacks report the latest values. A result that carries a risk
 * code first fetches risk info, and onFinish closes the loading indicator and has the view finish
 * with its result.
 */
package com.talnerel.payment.activity.elec_sign;

import com.talnerel.payment.activity.elec_sign.listener.RiskControlCallback;
import android.content.Context;
import android.graphics.Bitmap;

import com.talnerel.base.BaseApp;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.event.RefreshComboEvent;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.callback.PayCallback;
import com.talnerel.payment.device.TransactionFlow;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.payment.entity.ElecOtherInfo;
import com.talnerel.payment.entity.RiskControlInfoBean;

import org.greenrobot.eventbus.EventBus;

public class SignaturePresenterImpl implements SignaturePresenter {
    private static final String TAG = "l";
    private SignatureView view;
    private Context context;
    private String baseUrl;
    private SignatureImageProcessor processor;
    private String riskMsg;
    private boolean riskPassed;
    /**
     * Shared by both TransactionFlow calls; it updates view state only by posting tasks to the
     * main executor.
     */
    private PayCallback callback = new PayCallback() {
        private void finishSigning() {
            SignaturePresenterImpl.this.view.dismissLoading();
            SignaturePresenterImpl.this.view.finishWithResult();
        }

        public void onFinish() {
            ThreadManager.getInstance().getMainExecutor().execute(this::finishSigning);
        }

        public void onResult(boolean success, String message) {
            // riskMsg takes the new message unless it already holds this fixed string; once that
            // string is stored, it is kept through every later result.
            if (!"\u63d0\u4ea4\u6210\u529f\uff0c\u8bf7\u6838\u5b9e\u6b64\u7b14\u4ea4\u6613\u662f\u5426\u6210\u529f".equals(SignaturePresenterImpl.this.riskMsg)) {
                SignaturePresenterImpl.this.riskMsg = message;
            }

            SignaturePresenterImpl presenter = SignaturePresenterImpl.this;
            boolean passed = false;
            if (success) {
                passed = true;
            }

            presenter.riskPassed = passed;
            // When BaseApp.isBuyVip is set, a RefreshComboEvent is posted on the default EventBus.
            if (BaseApp.isBuyVip) {
                LogUtils.debug(SignaturePresenterImpl.TAG, "\u53d1\u9001\u5237\u65b0\u5957\u9910\u4e8b\u4ef6");
                EventBus.getDefault().post(new RefreshComboEvent());
            }

            // Deletes the JBIG file and reports the outcome to the view through onRiskChecked.
            SignaturePresenterImpl.this.onRiskCheckDone();
        }

        // Records the message and pass flag by the same rules as onResult, but here the view gets
        // onRiskRuleLoaded or onRiskRuleFailed after the risk info for riskCode is fetched; this
        // path neither deletes the temp file nor posts the refresh event.
        public void onResultWithCode(boolean success, String message, String riskCode) {
            LogUtils.debug(SignaturePresenterImpl.TAG, "\u89e6\u53d1\u98ce\u63a7\u89c4\u5219\uff0c\u98ce\u63a7\u7f16\u7801[" + riskCode + "],\u53bb\u8bf7\u6c42\u98ce\u63a7\u4fe1\u606f");
            if (!"\u63d0\u4ea4\u6210\u529f\uff0c\u8bf7\u6838\u5b9e\u6b64\u7b14\u4ea4\u6613\u662f\u5426\u6210\u529f".equals(SignaturePresenterImpl.this.riskMsg)) {
                SignaturePresenterImpl.this.riskMsg = message;
            }

            SignaturePresenterImpl presenter = SignaturePresenterImpl.this;
            boolean passed = false;
            if (success) {
                passed = true;
            }

            presenter.riskPassed = passed;
            // The fetch runs on whichever thread called this callback, and each posted task reads
            // riskPassed and riskMsg when it runs, not when the fetch began.
            SignaturePresenterImpl.this.processor.fetchRiskControl(riskCode, new RiskControlCallback() {
                private void notifyRiskRuleFailed() {
                    SignaturePresenterImpl.this.view.onRiskRuleFailed(SignaturePresenterImpl.this.riskPassed, SignaturePresenterImpl.this.riskMsg);
                }

                private void notifyRiskRuleLoaded(RiskControlInfoBean riskInfo) {
                    SignaturePresenterImpl.this.view.onRiskRuleLoaded(SignaturePresenterImpl.this.riskPassed, SignaturePresenterImpl.this.riskMsg, riskInfo);
                }

                public void onRiskControlFailed() {
                    ThreadManager.getInstance().getMainExecutor().execute(this::notifyRiskRuleFailed);
                }

                public void onRiskControlLoaded(RiskControlInfoBean riskInfo) {
                    ThreadManager.getInstance().getMainExecutor().execute(() -> {
                        this.notifyRiskRuleLoaded(riskInfo);
                    });
                }
            });
        }
    };

    /**
     * Keeps the application context and gives the same one to the image handler, which is created
     * here and used for the presenter's whole life.
     */
    public SignaturePresenterImpl(Context context, String baseUrl, SignatureView view) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.view = view;
        this.processor = new SignatureImageHandler(this.context, baseUrl);
    }

    /**
     * Runs on the thread pool. A null encoding means a file, decode or JBIG step failed, and the
     * view is told the read failed. The view hears the outcome on the main thread.
     */
    private void processSignatureImage(Bitmap bitmap) {
        String encoded = this.processor.encodeSignatureImage(bitmap);
        if (encoded != null) {
            ThreadManager.getInstance().getMainExecutor().execute(() -> this.notifySwitchingData(encoded));
        } else {
            ThreadManager.getInstance().getMainExecutor().execute(this::onSignatureFailed);
        }

    }

    private void notifySwitchingData(String switchingData) {
        this.view.onSwitchingDataReady(switchingData);
    }

    private void onSignatureFailed() {
        this.view.dismissLoading();
        this.view.onSignReadFailed();
    }

    private void notifyRiskChecked() {
        this.view.onRiskChecked(this.riskPassed, this.riskMsg);
    }

    public void connectDevice(String deviceName) {
    }

    /**
     * Credentials and merchant code are read fresh from UserInfoUtils on each call. initSign
     * receives the shared callback, and disconnectDevice is called as soon as it returns.
     */
    public void loadRiskRule(String deviceName, String deviceId) {
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(this.baseUrl);
        baseInfo.setUserName(UserInfoUtils.getUserId(this.context));
        baseInfo.setLoginKey(UserInfoUtils.getLoginKey(this.context));
        baseInfo.setCustomerNo(UserInfoUtils.getMerchantCode(this.context));
        TransactionFlow flow = TransactionFlow.getInstance();
        flow.initSign(this.context, deviceName, baseInfo, this.callback);
        flow.disconnectDevice();
    }

    /**
     * The 180-second countdown is shown on the caller's thread before the work is queued; encoding
     * then runs on the pool and reports back through processSignatureImage.
     */
    public void submitSignatureImage(Bitmap bitmap) {
        this.view.showCountdown(180);
        ThreadManager.getInstance().getThreadPool().submit(() -> {
            this.processSignatureImage(bitmap);
        });
    }

    /**
     * Builds the same BaseInfo as loadRiskRule, initializes the flow with all trade data and the
     * shared callback, then starts signing; results come back through that callback.
     */
    public void submitTrade(String deviceName, String deviceId, MyExtra myExtra, UnionPayBean unionPayBean, ExtendPayBean extendPayBean, ElecOtherInfo elecOtherInfo) {
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(this.baseUrl);
        baseInfo.setUserName(UserInfoUtils.getUserId(this.context));
        baseInfo.setLoginKey(UserInfoUtils.getLoginKey(this.context));
        baseInfo.setCustomerNo(UserInfoUtils.getMerchantCode(this.context));
        TransactionFlow flow = TransactionFlow.getInstance();
        flow.init(this.context, deviceName, baseInfo, myExtra, unionPayBean, extendPayBean, elecOtherInfo, this.callback);
        flow.startSign();
    }

    /**
     * Deletes only the JBIG file; the view calls this after a failed encode.
     */
    public void clearSignatureCache() {
        this.processor.deleteTempFile();
    }

    /**
     * The deletion runs on the callback's thread; only the view notification is posted to the main
     * executor.
     */
    public void onRiskCheckDone() {
        this.processor.deleteTempFile();
        ThreadManager.getInstance().getMainExecutor().execute(this::notifyRiskChecked);
    }
}
