/*
 * Hands a bank card recognition result to AddBankCardActivity, passing the recognized card number,
 * the bank name and this activity's contentType as intent extras.
 */
package com.talnerel.wallet.camera;

import android.content.Intent;

import com.baidu.ocr.sdk.model.BankCardResult;
import com.talnerel.wallet.activity.AddBankCardActivity;
import com.talnerel.wallet.util.Utils;

/**
 * 银行卡识别后跳转到添加银行卡界面
 */
public class CameraForwardActivity extends CameraActivity {

    @Override
    protected void doResult(final BankCardResult result, final String bankName) {
        Utils.isLogError(getClass().getName(), "doResult", true);
        Intent intent = new Intent(CameraForwardActivity.this, AddBankCardActivity.class);//跳转到界面
        intent.putExtra("contentType", contentType);
        intent.putExtra("BankCardNumber", result.getBankCardNumber());//将识别的银行卡号码传递过去
        intent.putExtra("BankName", bankName);//将识别的银行卡名字传递过去
        startActivity(intent);
        // Closing this screen after the hand-off means pressing back from the add-card screen does
        // not return to the camera.
        finish();
    }
}
