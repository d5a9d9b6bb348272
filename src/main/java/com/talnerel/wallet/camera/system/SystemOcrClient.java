/*
 * Runs the camera and OCR flow for bank cards and ID cards through one shared instance, and holds
 * the state of the scan in progress. Each start method calls reset(), records a mode and the
 * expected card type, then starts CustomOcrCameraActivity for a result with an output file path
 * and a content type. The OcrResultCallback methods then act on that state. A bank card result
 * opens the proof-read screen or shows a toast. Each captured image counts towards a fallback to
 * manual entry. An ID card result posts an EventBus event and finishes the activity. All start
 * methods except startDebitCardScan use the static activity, so attach() must run before them.
 */
package com.talnerel.wallet.camera.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.common.event.MessageEvent;
import com.talnerel.http.entity.ocr.BankCardResult;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.entity.ocr.ResponseResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.CreditCardProofReadActivity;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.camera.ocr.OcrResultCallback;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class SystemOcrClient implements OcrResultCallback<ResponseResult> {

    /**
     * Set through setPicPath; onIdCardResult puts it in the front-side MessageEvent.
     */
    private String picPath;//用于保存图片路径
    private String bankName;//用于记录经校验后的银行名字
    /**
     * "Debit", "Credit" or "ALL", compared in onBankCardResult with the recognised card type.
     */
    private String cardType;//用于记录银行卡类型
    /**
     * Static, so it is shared by every instance and is kept until release() clears it.
     */
    private static Activity activity;
    /**
     * Counts onImageCaptured calls in bank card modes; only reset() sets it back to zero.
     */
    private int failCount = 0;
    private static SystemOcrClient instance;
    private IDCardResult idCardResult;
    private BankCardResult bankCardResult;
    /**
     * 1 debit, 4 credit, 9 any bank card and 8 ID card; release() sets -1, which onImageCaptured
     * ignores.
     */
    private int mode;

    /**
     * cardType, mode and the stored results are left alone; each start method sets mode and
     * cardType right after calling this.
     */
    private void reset(){
        failCount = 0;
        bankName = null;
        picPath = null;
    }

    /**
     * Builds the instance on the first call, and again after release() has set it to null.
     */
    public static SystemOcrClient getInstance(){
        if (instance == null){
            instance = new SystemOcrClient();
        }
        return instance;
    }

    /**
     * 卡类型识别错误
     */
    private void showCardTypeError(Activity activity){
        LoadingUtils.dismissLoading();
        String str;
        // With "ALL" this method is never reached, because onBankCardResult accepts every
        // recognised type in that mode.
        if("Debit".equals(cardType)){//结算卡
            str = activity.getString(R.string.parse_chosensettlecard);
        } else {
            str = activity.getString(R.string.parse_chosendebitcard);
        }
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    private void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * 储蓄卡拍照
     */
    public void startDebitCardScan(Context context){
        reset();
        mode = 1;
        cardType = "Debit";
        Intent intent = new Intent(context, CustomOcrCameraActivity.class);
        // The context must be an Activity or the cast throws; this flow uses the caller's
        // activity, not the attached one.
        Activity activity = (Activity) context;
        intent.putExtra("outputFilePath", new File(activity.getApplication().getFilesDir(), "settlePic.jpg").getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("cardType", cardType);
        // All three bank card flows use request code 400 and differ only in their extras and file
        // name.
        activity.startActivityForResult(intent, 400);
    }

    /**
     * 信用卡识别
     */
    public void startCreditCardScan(){
        reset();
        mode = 4;
        cardType = "Credit";
        // Uses the static activity, so it throws a NullPointerException if attach() was never
        // called or release() cleared it.
        Intent intent = new Intent(activity, CustomOcrCameraActivity.class);
        intent.putExtra("outputFilePath", new File(activity.getApplication().getFilesDir(), "creditPic.jpg").getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("cardType", cardType);
        activity.startActivityForResult(intent, 400);
    }

    /**
     * 不限类型卡识别
     */
    public void startBankCardScan(){
        reset();
        mode = 9;
        cardType = "ALL";
        Intent intent = new Intent(activity, CustomOcrCameraActivity.class);
        intent.putExtra("outputFilePath", new File(activity.getApplication().getFilesDir(), "addBankCardPic.jpg").getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("camera_flag", "camera_add_bankcard");
        intent.putExtra("cardType", cardType);
        activity.startActivityForResult(intent, 400);
    }

    /**
     * 身份证识别
     */
    public void startIdCardScan(String idCardSide) {
        reset();
        mode = 8;
        // onIdCardResult does not read cardType, so this value has no effect on ID card handling.
        cardType = "Credit";
        Intent intent = new Intent(activity, CustomOcrCameraActivity.class);
        // A side other than "front" or "back" still resets the state and sets mode 8 but starts
        // nothing; the two sides use request codes 800 and 900.
        if ("front".equals(idCardSide)) {
            intent.putExtra("contentType", "IDCardFront");
            intent.putExtra("outputFilePath", new File(activity.getApplication().getFilesDir(), "id_front.jpg").getAbsolutePath());
            activity.startActivityForResult(intent, 800);
        } else if ("back".equals(idCardSide)) {
            intent.putExtra("contentType", "IDCardBack");
            intent.putExtra("outputFilePath", new File(activity.getApplication().getFilesDir(), "id_back.jpg").getAbsolutePath());
            activity.startActivityForResult(intent, 900);
        }
    }

    public BankCardResult getBankCardResult() {
        return bankCardResult;
    }

    public String getPicPath() {
        return picPath;
    }

    public IDCardResult getIdCardResult() {
        return idCardResult;
    }

    public void attach(Context context) {
        setActivity((Activity) context);
    }

    @Override
    public void onBankCardResult(Activity activity, ResponseResult responseResult, String path) {
        // Throws ClassCastException unless the result is a BankCardResult.
        BankCardResult result = (BankCardResult)responseResult;
        setBankCardResult(result);
        LogUtils.debug("SystemOCRClient", "银行卡=" + String.format("类型：%s\n发卡行：%s",
                result.getBankCardType(),
                result.getBankName()));
        String cardNumber = result.getBankCardNumber();//卡号
        String bank = result.getBankName();//银行
        // Two short bank names are replaced with full names; any other name is kept as returned.
        if ("广发".equals(bank)) {
            bank = "广东发展银行";
        }
        if ("邮储银行".equals(bank)) {
            bank = "中国邮政储蓄银行";
        }
        bankName = bank;
        // isEmpty also catches null, which short-circuits before equals() is called on the type.
        // For example, with "Debit" chosen, a recognised "Credit" shows the toast, while "Unknown"
        // or an empty type goes to proof-read.
        if ("Unknown".equals(result.getBankCardType())
                || TextUtils.isEmpty(result.getBankCardType())
                || result.getBankCardType().equals(cardType)//选择的卡类型与识别出来的匹配
                || "ALL".equals(cardType)) {
            // 去校验输入的卡信息
            startProofRead(activity, result.getBankCardNumber(), path);
        } else {
            //卡类型识别错误
            showCardTypeError(activity);
        }
    }


    @Override
    public void onIdCardResult(Activity activity, String idCardSide, ResponseResult responseResult) {
        // The result is stored before the side is checked, so getIdCardResult returns it even when
        // no event is posted.
        setIdCardResult(responseResult);
        if ("front".equals(idCardSide)) {
            if (getIdCardResult() == null
                    || getIdCardResult().getCardNo() == null
                    || getIdCardResult().getName() == null) {
                return;
            }

            String cardID = getIdCardResult().getCardNo();
            String name = getIdCardResult().getName();
            // Uses the picPath field set through setPicPath, not a path passed with this result.
            MessageEvent messageEvent = new MessageEvent(name, cardID, picPath);
            EventBus.getDefault().post(messageEvent);

        } else if ("back".equals(idCardSide)) {
            if (responseResult == null) {
                return;
            }

            IDCardResult result = (IDCardResult) responseResult;
            if (result.getStartDate() == null
                    || result.getEndDate() == null) {
                return;
            }
            EventBus.getDefault().post(new Event<>(16));
        } else {
            return;
        }
        // The activity is finished only after an event has been posted; each early return leaves
        // it open.
        activity.finish();
    }

    /**
     * 进入录入卡号页面
     */
    private void startProofRead(Activity activity, String ocrCardNo, String picPath) {
        Intent proofReadIntent = new Intent(activity, CreditCardProofReadActivity.class);
        proofReadIntent.putExtra("bitmap", picPath);
        proofReadIntent.putExtra("cardNO", ocrCardNo);
        activity.startActivityForResult(proofReadIntent, 101);
    }

    @Override
    public void onImageCaptured(Activity activity, String picPath) {
        // For example, the first two captures in modes 1, 4 or 9 do nothing, and the third and
        // every later one opens proof-read with no card number. Mode 8 and -1 fall through with no
        // effect.
        switch (this.mode){
            case 1://储蓄卡
                if (++failCount >= 3)
                    startProofRead(activity, null, picPath);
                break;
            case 4://信用卡
                if (++failCount >= 3)
                    startProofRead(activity, null, picPath);
                break;
            case 9://银行卡（不限类型）
                if (++failCount >= 3)
                    startProofRead(activity, null, picPath);
                break;
        }
    }

    /**
     * Clearing instance makes the next getInstance() build a fresh object; the static activity is
     * cleared as well.
     */
    public void release(){
        reset();
        this.activity = null;
        this.idCardResult = null;
        this.bankCardResult = null;
        this.mode = -1;
        this.instance = null;
    }

    @Override
    public void setPicPath(String path) {
        this.picPath = path;
    }

    public void setBankCardResult(ResponseResult bankCardResult) {
        this.bankCardResult = (BankCardResult)bankCardResult;
    }

    public void setIdCardResult(ResponseResult idCardResult) {
        this.idCardResult = (IDCardResult)idCardResult;
    }
}
