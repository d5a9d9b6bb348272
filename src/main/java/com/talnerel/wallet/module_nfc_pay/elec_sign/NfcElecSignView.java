/*
 * Callbacks the presenter makes on the signature screen: loading control, sign data ready or
 * failed, the risk-rule outcome, and the final result that closes it.
 */
package com.talnerel.wallet.module_nfc_pay.elec_sign;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.payment.entity.RiskControlInfoBean;

public interface NfcElecSignView extends BaseView<NfcElecSignPresenter> {
    /**
     * The presenter uses this in its constructor and in submitPayment, so it must be valid as soon
     * as the presenter is created.
     */
    Context getViewContext();

    void showLoading(String message);

    void hideLoading();

    /**
     * 获取风控规则失败
     */
    void onRiskRuleFailed(boolean success, String message);

    /**
     * 签名数据就绪
     */
    void onSignDataReady(String signData);

    /**
     * 签名失败的回调
     */
    void onSignFailed();

    /**
     * @param success     是否成功
     * @param message     描述信息
     * @param riskControl 风控信息
     */
    void onRiskRuleSucceeded(boolean success, String message, RiskControlInfoBean riskControl);


    /**
     * 关闭本Activity时调用本方法
     */
    void finishWithResult(boolean success, String message);
}
