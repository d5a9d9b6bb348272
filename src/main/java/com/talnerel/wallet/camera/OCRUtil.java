/*
 * Starts the OCR SDK by requesting an access token with the app's key pair. The answer arrives
 * later through a listener and is only logged, so init returns before the token is ready and gives
 * the caller no result.
 */
package com.talnerel.wallet.camera;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.talnerel.base.util.LogUtils;

/**
 * 初始化OCR（用 AK，SK 获取 token）
 */
public class OCRUtil {

    private static final String TAG = "OCRUtil";

    public static void init(Context context) {
        // The application context is passed so the SDK keeps no reference to an Activity.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                LogUtils.info(TAG, "ocr token ready");
            }

            @Override
            public void onError(OCRError error) {
                LogUtils.error(TAG, "ocr init failed: " + error.getMessage());
            }
        }, context.getApplicationContext(), CardConstants.OCR_AK, CardConstants.OCR_SK);
    }
}
