/*
 * Runs the signature flow behind the screen. initData fills an ElecOtherInfo and a UnionPayBean
 * from the Intent and the clock, submitSignature turns the bitmap into sign data on the work
 * executor, and submitPayment sends both beans through ElecSignTransaction. Results come back
 * through PayCallback and are posted to the main executor before they touch the view, and each of
 * those helpers checks for a null view, so callbacks after destroy are dropped. success and
 * message are shared by onResult, onResultWithCode and the risk-rule callbacks, which read them
 * when they run.
 */
package com.talnerel.wallet.module_nfc_pay.elec_sign;

import android.content.Intent;
import android.graphics.Bitmap;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.payment.entity.ElecOtherInfo;
import com.talnerel.payment.entity.RiskControlInfoBean;
import com.talnerel.payment.callback.PayCallback;
import com.talnerel.wallet.module_nfc_pay.utils.NfcDeviceConfig;
import com.talnerel.wallet.util.PayBindHelper;

public class NfcElecSignPresenterImpl implements NfcElecSignPresenter, PayCallback {


    /**
     * Nulled by destroy. The main-thread helpers check it, but submitSignature and submitPayment
     * use it directly, so they may only be called while the screen is alive.
     */
    NfcElecSignView view;

    /**
     * Built with this presenter as its PayCallback, so transaction results return to onResult,
     * onResultWithCode and onFinish.
     */
    private final ElecSignTransaction requester;

    private ExtendPayBean extendPayBean;

    /**
     * Filled by initData and sent with each submitPayment; the union bean also receives the sign
     * data in handleSignData.
     */
    private ElecOtherInfo elecOtherInfo = new ElecOtherInfo();
    private UnionPayBean unionPayBean = new UnionPayBean();

    //交易结果信息
    private boolean success;
    /**
     * Once message equals the fixed submit-success notice, later results leave it unchanged and
     * update only success.
     */
    private String message;

    public NfcElecSignPresenterImpl(NfcElecSignView view) {
        this.view = view;
        this.requester = new ElecSignTransaction(view.getViewContext(), this);
    }

    /**
     * Runs on the main executor. The sign data is stored before the view check, so the bean is
     * updated even if the screen is already gone.
     */
    private void handleSignData(String signData) {
        unionPayBean.setSwitchingData(signData);
        if (view == null) return;
        view.onSignDataReady(signData);
    }

    private void handleSignFailure() {
        if (view == null) return;
        view.hideLoading();
        view.onSignFailed();
    }

    private void dismissLoading() {
        if (view == null) return;
        view.hideLoading();
    }

    private void notifyFinish() {
        if (view == null) return;
        view.finishWithResult(success, message);
    }

    private void processSignature(Bitmap bitmap) {
        // Runs on the work executor. A null result is treated as a failed signature, which hides
        // loading and calls onSignFailed.
        String signData = requester.getSignData(bitmap);
        if (signData != null) {  // 签名数据已获取
            ThreadManager.getInstance().getMainExecutor().execute(() -> handleSignData(signData));
        } else {
            ThreadManager.getInstance().getMainExecutor().execute(() -> handleSignFailure());
        }
    }

    @Override
    public void submitPayment(String deviceName, String tradeNo, MyExtra myExtra) {
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(UrlUtils.getBaseUrl(view.getViewContext()));
        baseInfo.setUserName(UserInfoUtils.getUserId(view.getViewContext()));
        baseInfo.setLoginKey(UserInfoUtils.getLoginKey(view.getViewContext()));
        baseInfo.setCustomerNo(UserInfoUtils.getMerchantCode(view.getViewContext()));

        // Sends the beans prepared by initData and handleSignData; tradeNo and myExtra come
        // unchanged from the activity.
        requester.submitTransaction(deviceName, tradeNo, myExtra, unionPayBean, extendPayBean, elecOtherInfo, "000001", "000001");

    }

    /**
     * 结束签名流程，发送结果信息到页面
     */
    public void finishSignFlow() {
        // The requester and the NFC device config are released on the calling thread before the
        // view is told, so they are released even when the screen is gone.
        requester.reset();
        NfcDeviceConfig.release();
        ThreadManager.getInstance().getMainExecutor().execute(() -> notifyFinish());
    }

    @Override
    public void destroy() {
        // Only drops the view reference. A transaction already running still reports to onResult,
        // and finishSignFlow still resets and releases.
        this.view = null;
    }

    @Override
    public void submitSignature(Bitmap bitmap) {
        // Loading is shown on the caller's thread before signature processing moves to the work
        // executor.
        view.showLoading("");
        ThreadManager.getInstance().getWorkExecutor().submit(() -> processSignature(bitmap));
    }


    @Override
    public void onFinish() {
        // Only hides loading; the screen's outcome comes from onResult or the risk-rule callbacks.
        ThreadManager.getInstance().getMainExecutor().execute(() -> dismissLoading());
    }

    @Override
    public void clearSignature() {
        requester.reset();
    }

    @Override
    public void initData(Intent intent) {
        // extendPayBean must be present and hold a union pay bean. Its terminal id, acceptor id
        // and amount are copied, while the card number comes from the separate pan extra.
        extendPayBean = (ExtendPayBean) intent.getSerializableExtra("extendPayBean");
        String pan = intent.getStringExtra("pan");
        //初始化交易其他信息
        elecOtherInfo.setBuyCount(intent.getStringExtra("buyCount"));
        elecOtherInfo.setBankCustomerNo(intent.getStringExtra("bankCustomerNo"));
        elecOtherInfo.setRecommendCusNo(intent.getStringExtra("recommendCusNo"));
        elecOtherInfo.setAmount(intent.getStringExtra("amount"));
        elecOtherInfo.setVouchersNos(intent.getStringExtra("vouchersNos"));

        //初始化银联支付信息
        unionPayBean.setCardAcceptorTerminalId(extendPayBean.getUnionPayBean().getCardAcceptorTerminalId());
        unionPayBean.setCardAcceptorId(extendPayBean.getUnionPayBean().getCardAcceptorId());
        unionPayBean.setAmount(extendPayBean.getUnionPayBean().getAmount());

        unionPayBean.setPan(pan);

        // One pair of clock reads feeds all four date fields. With a 14-character
        // timeTransmission, for example, the reference number is its last 12 characters and the
        // local time its last 6.
        String dateLocalTransaction = DateTimeUtil.getDate();
        String timeTransmission = DateTimeUtil.getDateTime();
        unionPayBean.setDateSettlement(dateLocalTransaction);
        unionPayBean.setRetrievalReferenceNumber(timeTransmission.substring(2));
        unionPayBean.setDateLocalTransaction(dateLocalTransaction);
        unionPayBean.setTimeLocalTransaction(timeTransmission.substring(8));
    }

    @Override
    public void onResult(boolean success, String message) {
        // A message that already equals the fixed submit-success notice is kept, so a later result
        // cannot overwrite it; success always takes the new value.
        if (!"提交成功，请核实此笔交易是否成功".equals(this.message)) this.message = message;
        this.success = success;
        finishSignFlow();
    }


    @Override
    public void onResultWithCode(boolean success, String message, String riskCode) {
        // Unlike onResult, this path never calls finishSignFlow: the screen stays open, the
        // requester is not reset, and the view only records the outcome.
        LogUtils.debug("onSignResult", "触发风控规则，风控编码[" + riskCode + "],去请求风控信息");
        if (!"提交成功，请核实此笔交易是否成功".equals(this.message)) this.message = message;
        this.success = success;
        // The callback reads success and message from the presenter when it runs, so an onResult
        // that arrives in between changes what the view receives.
        requester.requestRiskControlInfo(riskCode, new PayBindHelper.ResultCallback() {
            private void notifyRiskRuleFailed() {
                if (view == null) return;
                view.onRiskRuleFailed(NfcElecSignPresenterImpl.this.success, NfcElecSignPresenterImpl.this.message);
            }

            private void notifyRiskRuleSucceeded(Object object) {
                if (view == null) return;
                view.onRiskRuleSucceeded(NfcElecSignPresenterImpl.this.success, NfcElecSignPresenterImpl.this.message, (RiskControlInfoBean) object);
            }

            @Override
            public void onError2(String result) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> notifyRiskRuleFailed());
            }

            @Override
            public void onSuccess(Object result) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> notifyRiskRuleSucceeded(result));
            }
        });
    }
}
