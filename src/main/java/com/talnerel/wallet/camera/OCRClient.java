/*
 * Runs the card-photo flows as one shared client: each capture method resets cached state, records
 * which flow is active and which card type is expected, then opens CameraActivity with an output
 * file path in the app's files directory. The recognition callbacks take the CameraActivity and
 * branch on that stored flow and card type. They open the proofreading screen, post a handler
 * message, or finish the camera with a result. All of this state lives on the single instance, so
 * a capture method has to run before its callbacks. release() clears everything, and the next
 * getInstance builds a fresh client.
 */
package com.talnerel.wallet.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.talnerel.wallet.activity.AddBankCardActivity;
import com.talnerel.wallet.activity.AuthenticatioIdentityCardPicFrontDetailActivity;
import com.talnerel.wallet.activity.CreditCardProofReadActivity;
import com.talnerel.wallet.activity.bank_card_list.MyBankCardActivity;
import com.talnerel.wallet.util.Utils;

import java.io.File;

public class OCRClient {

    /**
     * Request code for the three bank-card captures; the ID-card back capture uses 900 instead,
     * and the front capture asks for no result at all.
     */
    public static final int REQUEST_CODE_CAMERA = 400;//文件拍摄库对应的请求码
    /**
     * Values stored in functionType to name the active flow; they are only compared by equality in
     * the failure switch, and release() sets -1 for none.
     */
    private static final int FUNCTION_SETTLE = 1;
    private static final int FUNCTION_QUICK = 2;
    private static final int FUNCTION_CREDIT = 4; //信用卡
    private static final int FUNCTION_IDCARD = 8; //身份证OCR识别

    public static final String CARD_TYPE_CREDIT = "Credit";
    public static final String CARD_TYPE_DEBIT = "Debit";
    public static final String KEY_CARD_TYPE = "cardType";

    /**
     * The shared instance; it is null until the first getInstance call and again after release().
     */
    private static OCRClient client;

    /**
     * The Activity passed to the first getInstance call. It launches the camera intents and is
     * type-checked in the quick-pay failure branch.
     */
    private Activity context;
    private int functionType;
    private String bankCardNumber;
    private String bankName;
    private String cardType;
    private String cardPicPath;
    /**
     * Failed recognitions in the current flow; clearCache zeroes it at the start of every capture.
     */
    private int retryCount;
    private IDCardResult idCardResult;  //二代身份证正反面结果类

    private OCRClient(){}

    private OCRClient(Activity context){
        this.context = context;
    }

    public static OCRClient getInstance(Activity context){
        // The OCR helper is initialized and the client created only on the first call; a later
        // caller's Activity is ignored until release() clears the instance.
        if(client == null){
            OCRUtil.init(context);
            client = new OCRClient(context);
        }
        return client;
    }

    /**
     * 结算卡时的银行卡识别
     */
    public void captureForSettleCard(){
        // Resets retries and earlier results so a new capture does not inherit the previous flow's
        // failure count.
        clearCache();
        functionType = FUNCTION_SETTLE;
        // Expected card type for this flow. It must equal the recognized type's enum name, or the
        // success callback reports a mismatch.
        cardType = CARD_TYPE_DEBIT;
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", new File(context.getApplication().getFilesDir(),"settlePic.jpg").getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra(KEY_CARD_TYPE, cardType);
        context.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 快捷支付时的银行卡识别
     */
    public void captureForQuick(){

        clearCache();
        functionType = FUNCTION_QUICK;
        cardType = CARD_TYPE_CREDIT;
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", new File(context.getApplication().getFilesDir(), "quickPic.jpg").getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
		// Only the quick-pay capture sends this extra to the camera screen.
		intent.putExtra("camera_flag", "camera_quick");
        intent.putExtra(KEY_CARD_TYPE, cardType);
        context.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 信用卡的银行卡识别
     */
    public void captureForCreditCard(){
        clearCache();
        functionType = FUNCTION_CREDIT;
        cardType = CARD_TYPE_CREDIT;
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", new File(context.getApplication().getFilesDir(),"creditPic.jpg").getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra(KEY_CARD_TYPE, cardType);
        context.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 身份证识别
     * @param side 身份证正反面(front正back反)
     */
    public void captureForIDCard(String side){
        clearCache();
        functionType = FUNCTION_IDCARD;
        cardType = CARD_TYPE_CREDIT;
        Intent intent = new Intent(context, CameraActivity.class);
        // "front" starts the camera without waiting for a result, and "back" uses request code
        // 900. Any other value launches nothing, although the state has already been reset.
        if("front".equals(side)){
            intent.putExtra("contentType", "IDCardFront");
            intent.putExtra("outputFilePath", new File(context.getApplication().getFilesDir(), "id_front.jpg").getAbsolutePath());
            context.startActivity(intent);
        }else if("back".equals(side)){
            intent.putExtra("contentType", "IDCardBack");
            intent.putExtra("outputFilePath", new File(context.getApplication().getFilesDir(), "id_back.jpg").getAbsolutePath());
            context.startActivityForResult(intent, 900);
        }
    }

    /**
     * 识别失败
     */
    public void onRecognizeBankCardFail(CameraActivity cameraActivity, String picPath) {
        // Settle and credit flows count failures and, from the third one on (retryCount >= 3),
        // open proofreading with a null card number; failures one and two do nothing here. In the
        // quick flow, a MyBankCardActivity owner gets result code -3 and the camera closes, an
        // AddBankCardActivity owner gets proofreading, and any other owner is not counted. ID-card
        // failures fall to default.
        switch (functionType){
            case FUNCTION_SETTLE:
                retryCount ++;
                if(retryCount >= 3){
                    toProofReadActivity(cameraActivity,null,picPath);
                }
                break;
            case FUNCTION_QUICK:
                if(context instanceof MyBankCardActivity) {
                    retryCount ++;
                    if(retryCount >= 3){
                        cameraActivity.setResult(-3);
                        cameraActivity.finish();
                    }
                }else if(context instanceof AddBankCardActivity) {
                    retryCount ++;
                    if(retryCount >= 3){
                        toProofReadActivity(cameraActivity,null,picPath);
                    }
                }
                break;
            case FUNCTION_CREDIT:
                retryCount ++;
                if(retryCount >= 3){
                    toProofReadActivity(cameraActivity,null,picPath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 识别银行卡成功
     * @param result    识别结果
     */
    public void onRecognizeBandCardSucc(CameraActivity cameraActivity, BankCardResult result, Handler resulthandler, String bitmap) {
        String msg = String.format("卡号：%s\n类型：%s\n发卡行：%s", result.getBankCardNumber(), result.getBankCardType().name(), result.getBankName());
        Log.i("","银行卡识别成功");
        bankCardNumber = result.getBankCardNumber();
        bankName = result.getBankName();
        // Rewrites that short issuer name to its full form before it is stored for getBankName().
        if("广发".equals(bankName)){
            bankName = "广东发展银行";
        }

        // "Unknown" still goes to proofreading with the recognized number. A known type that
        // differs from the requested one posts message 500 and leaves the camera open; for
        // example, "Debit" recognized during the credit flow, where cardType is "Credit". A
        // matching type goes to proofreading.
        if("Unknown".equals(result.getBankCardType().name())) {
            // 识别卡类型失败
            toProofReadActivity(cameraActivity,result.getBankCardNumber(), bitmap);

        }else if(!TextUtils.isEmpty(result.getBankCardType().name()) && !result.getBankCardType().name().equals(cardType)) {
            // 识别的卡类型和请求的卡类型不一致
            Utils.sendMsgToHandler(resulthandler, 500);
        }else {
            toProofReadActivity(cameraActivity, result.getBankCardNumber(), bitmap);
        }
    }

    /**
     * 取消界面
     */
    public void onCancel(CameraActivity context) {

    }

    /**
     * 识别身份证成功
     */
    public void onRecognizeIDCardSucc(CameraActivity context, String side, IDCardResult result) {
        // Kept on the client so other screens can read it through getIdCardResult(); clearCache
        // does not reset it.
        this.idCardResult = result;
        if("front".equals(side)){
            // The detail screen gets the name, the ID number and cardPicPath. cardPicPath is null
            // unless setCardPicPath was called after this capture started, because clearCache
            // emptied it. The camera screen is then closed.
            Intent intent = new Intent(context, AuthenticatioIdentityCardPicFrontDetailActivity.class);
            intent.putExtra("name", result.getName().getWords());
            intent.putExtra("idNumber", result.getIdNumber().getWords());
            intent.putExtra("filePath", cardPicPath);
            context.startActivity(intent);
            context.finish();
        }else if("back".equals(side)){
            result.getExpiryDate();
            result.getSignDate();
            result.getIssueAuthority();       //颁发机关
            // Ends the back-side capture with RESULT_OK, which goes back to the activity that
            // started request 900.
            setResult(context);
        }
    }

    /**
     * 跳转到信息校对页
     */
    private void toProofReadActivity(CameraActivity cameraActivity, String cardNO, String filepath) {
        // Started from the camera screen with request code 101. The "bitmap" extra carries a file
        // path string, not image data.
        Intent intent = new Intent(cameraActivity, CreditCardProofReadActivity.class);
        intent.putExtra("bitmap",filepath);
        intent.putExtra("cardNO",cardNO);
        cameraActivity.startActivityForResult(intent, 101);
    }

    /**
     * 关闭拍摄页面并返回成功结果
     */
    private void setResult(CameraActivity context) {
        context.setResult(Activity.RESULT_OK);
        context.finish();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Leaves functionType, cardType and idCardResult alone; the next capture or release()
        // overwrites those.
        retryCount = 0;
        bankCardNumber = null;
        bankName = null;
        cardPicPath = null;
    }

    /**
     * 释放资源
     */
    public void release(){
        // Shuts down the OCR SDK and drops the Activity reference. functionType -1 sends later
        // failures to the default branch, and nulling client makes the next getInstance initialize
        // OCR again.
        OCR.getInstance().release();
        clearCache();

        context = null;
        idCardResult = null;
        functionType = -1;
        client = null;
    }

    /**
     * Set by the last successful bank-card recognition and cleared at each capture start; callers
     * may overwrite it.
     */
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    /**
     * Only ever set through setCardPicPath; the front ID-card success path forwards it.
     */
    public String getCardPicPath() {
        return cardPicPath;
    }

    public void setCardPicPath(String cardPicPath) {
        this.cardPicPath = cardPicPath;
    }

    public IDCardResult getIdCardResult(){
        return this.idCardResult;
    }
}
