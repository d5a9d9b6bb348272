/*
 * Presenter calls the signature screen makes: initData from the launching Intent, submitSignature
 * with the bitmap, clearSignature after a failure, and submitPayment once sign data is ready.
 */
package com.talnerel.wallet.module_nfc_pay.elec_sign;

import android.content.Intent;
import android.graphics.Bitmap;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.MyExtra;

public interface NfcElecSignPresenter extends BasePresenter2 {

    /**
     * 提交签名信息
     */
    void submitSignature(Bitmap bitmap);

    /**
     * 签名失败后重置
     */
    void clearSignature();

    /**
     * 初始化界面数据
     */
    void initData(Intent intent);

    /**
     * 提交交易请求
     *
     * @param deviceName 设备名
     */
    void submitPayment(String deviceName, String tradeNo, MyExtra myExtra);
}
