package com.talnerel.wallet.camera.ocr;

import android.app.Activity;

/**
 * 自定义OCR相机的识别结果回调：拍摄的图片路径、银行卡/身份证识别结果及识别失败时的拍摄记录
 *
 * @param <T> 识别结果类型
 */
public interface OcrResultCallback<T> {

    /**
     * 拍摄完成，记录图片路径
     */
    void setPicPath(String path);

    /**
     * 银行卡识别成功
     */
    void onBankCardResult(Activity activity, T result, String path);

    /**
     * 身份证识别结果（side：front正面，back反面）
     */
    void onIdCardResult(Activity activity, String idCardSide, T result);

    /**
     * 已拍摄但未识别出卡片
     */
    void onImageCaptured(Activity activity, String picPath);
}
