/*
 * Runs the card camera screen on top of the custom OCR camera base class and passes each outcome
 * to the OCRClient singleton. createCallback converts the recognized bank card or ID card entities
 * into the OCR SDK's result types. doResult hands bank cards on together with a main-thread
 * handler that shows a toast when OCRClient reports a wrong card type. A confirmed proofread
 * result overwrites the card number, and a back press is reported as a cancel.
 */
package com.talnerel.wallet.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.talnerel.http.entity.ocr.ResponseResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.ocr.OcrResultCallback;
import com.talnerel.wallet.camera.system.CustomOcrCameraActivity;
import com.talnerel.wallet.camera.system.SystemOcrClient;

/**
 * 拍摄银行卡/身份证的相机界面（OCRClient 启动）：拍摄或选取图片、识别，再把结果交给 OCRClient。
 * Extras: outputFilePath, contentType (bankCard / IDCardFront / IDCardBack), cardType.
 */
public class CameraActivity extends CustomOcrCameraActivity {

    /** OCRClient asks for this when the card read is of another type than the one asked for. */
    private static final int MSG_CARD_TYPE_ERROR = 500;

    protected String contentType;
    /**
     * The card type the caller asked for; the handler picks its toast text from it.
     */
    private String cardType;
    /**
     * Set by setPicPath. doResult passes this stored path rather than the path argument of
     * onBankCardResult, so it stays null if no picture path was reported first.
     */
    private String picPath;

    /**
     * Bound to the main looper, so the toast appears on the UI thread whatever thread OCRClient
     * sends from; messages other than MSG_CARD_TYPE_ERROR are ignored.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CARD_TYPE_ERROR) {
                // A debit request picks the settle card text; any other card type picks the debit
                // card text.
                String text = getString(OCRClient.CARD_TYPE_DEBIT.equals(cardType)
                        ? R.string.parse_chosensettlecard : R.string.parse_chosendebitcard);
                Toast.makeText(CameraActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any start-up code the base class runs there already sees
        // both values.
        contentType = getIntent().getStringExtra("contentType");
        cardType = getIntent().getStringExtra(OCRClient.KEY_CARD_TYPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected OcrResultCallback<ResponseResult> createCallback() {
        return new OcrResultCallback<ResponseResult>() {
            @Override
            public void setPicPath(String path) {
                picPath = path;
                OCRClient.getInstance(CameraActivity.this).setCardPicPath(path);
            }

            @Override
            public void onBankCardResult(Activity activity, ResponseResult response, String path) {
                com.talnerel.http.entity.ocr.BankCardResult read = (com.talnerel.http.entity.ocr.BankCardResult) response;
                // The card type string is mapped through BankCardType.from into the SDK's enum.
                BankCardResult result = new BankCardResult(read.getBankCardNumber(),
                        BankCardResult.BankCardType.from(read.getBankCardType()), read.getBankName());
                doResult(result, read.getBankName());
            }

            @Override
            public void onIdCardResult(Activity activity, String side, ResponseResult response) {
                com.talnerel.http.entity.ocr.IDCardResult read = (com.talnerel.http.entity.ocr.IDCardResult) response;
                // Only the name, number, issue date, expiry date and issuing authority are filled,
                // and each string is wrapped by word so that null stays null.
                IDCardResult result = new IDCardResult();
                result.setName(word(read.getName()));
                result.setIdNumber(word(read.getCardNo()));
                result.setSignDate(word(read.getStartDate()));
                result.setExpiryDate(word(read.getEndDate()));
                result.setIssueAuthority(word(read.getIssuedBy()));
                OCRClient.getInstance(CameraActivity.this).onRecognizeIDCardSucc(CameraActivity.this, side, result);
            }

            @Override
            public void onImageCaptured(Activity activity, String path) {
                // A picture with no recognized card is reported as a failed bank card read,
                // carrying its path.
                OCRClient.getInstance(CameraActivity.this).onRecognizeBankCardFail(CameraActivity.this, path);
            }
        };
    }

    /**
     * Returns null for null text instead of a Word holding null.
     */
    private static Word word(String text) {
        return text == null ? null : new Word(text);
    }

    /**
     * 银行卡识别成功
     */
    protected void doResult(BankCardResult result, String bankName) {
        OCRClient.getInstance(this).onRecognizeBandCardSucc(this, result, resultHandler, picPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The proofread page keeps the confirmed number, as typed (grouped), in SystemOcrClient.
            com.talnerel.http.entity.ocr.BankCardResult confirmed = SystemOcrClient.getInstance().getBankCardResult();
            // Both checks skip the update when the proofread page left no result or no number.
            if (confirmed != null && confirmed.getBankCardNumber() != null) {
                // Spaces are stripped, so "1234 5678" becomes "12345678".
                OCRClient.getInstance(this).setBankCardNumber(confirmed.getBankCardNumber().replace(" ", ""));
            }
        }
        // Called for every request code, so the base class still handles its own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // OCRClient is told of the cancel before the base class handles the back press.
        OCRClient.getInstance(this).onCancel(this);
        super.onBackPressed();
    }
}
