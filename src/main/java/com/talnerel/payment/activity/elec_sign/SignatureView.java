package com.talnerel.payment.activity.elec_sign;

import com.talnerel.payment.entity.RiskControlInfoBean;

/**
 * 签名的界面回调
 */
public interface SignatureView {
    /**
     * 获取风控信息失败
     * @param passed 交易是否成功
     * @param msg 描述信息
     */
    void onRiskRuleFailed(boolean passed, String msg);

    /**
     * 签名图像编码完成后回调
     * @param switchingData 编码后的签名数据
     */
    void onSwitchingDataReady(String switchingData);

    /**
     * 获取电子签名失败回调
     */
    void onSignReadFailed();

    /**
     * 完成所有工作后，返回给调用者
     */
    void finishWithResult();

    /**
     * Hides the loading shown by showCountdown.
     */
    void dismissLoading();

    /**
     * Shows a loading with a time in seconds. The activity passes 60 when cancelling and 180 when
     * submitting.
     */
    void showCountdown(int seconds);

    /**
     * 获取风控信息成功
     * @param passed 交易是否成功
     * @param msg 描述信息
     * @param riskInfo 风控信息
     */
    void onRiskRuleLoaded(boolean passed, String msg, RiskControlInfoBean riskInfo);

    /**
     * 交易结果返回后回调
     * @param passed 标识交易是否成功
     * @param msg 描述信息
     */
    void onRiskChecked(boolean passed, String msg);
}
