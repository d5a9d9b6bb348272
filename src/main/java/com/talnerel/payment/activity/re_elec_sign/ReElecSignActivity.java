/*
 * Collects a second handwritten signature for a completed card transaction and hands it to the
 * device re-sign flow. onCreate reads the transaction and device extras that toReElecSignActivity
 * packs into the Intent, fills the receipt views, and sets a watermark on the signing view derived
 * from the current time and the retrieval reference number. The finish button checks the drawing,
 * then a worker thread turns it into a grayscale BMP, a saved bitmap and a JBIG file,
 * Base64-encodes that file and posts it to the main-thread handler, which starts DeviceResignFlow
 * with this activity as its SignCallback. Cancelling through the title arrow or back key, or a
 * sign error from the flow, runs the flow's device check instead, and onFinish opens
 * ReElecSignFinishActivity with the stored result and closes this screen.
 */
package com.talnerel.payment.activity.re_elec_sign;

import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.FileUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.mobile.jni.SdjJbigTools;
import com.talnerel.payment.R;
import com.talnerel.payment.common.widget.ElecSign;
import com.talnerel.payment.callback.SignCallback;
import com.talnerel.payment.device.DeviceResignFlow;
import com.talnerel.payment.data.util.BitmapSaver;
import com.talnerel.payment.data.util.BmpConverter;
import com.talnerel.payment.data.util.CryptoUtils;

import java.io.File;

/**
 * 二次签名
 */
public class ReElecSignActivity extends BaseActivity implements View.OnClickListener, SignCallback {

    /**
     * Log tag used when the flow reports a sign error.
     */
    private static final String TAG = ReElecSignActivity.class.getSimpleName();
    // 交易金额
    private String amount;
    // 卡号
    private String cardNo;
    // 交易时间
    private String tradeTime;
    // 检索参考号
    private String retrievalReferenceNumber;
    // 系统追踪号
    private String systemTrackingNumber;
    // 批次号
    private String batchNo;
    // 终端标识号
    private String posCati;
    // 商户号
    private String shopNo;

    /**
     * Device name and ID from the Intent; both go into the DevInfo built for the sign flow and for
     * the cancel check.
     */
    private String deviceName;
    private String deviceId;
    // 签名文件二进制数据
    private byte[] signatureBytes;
    // 签名黑白图片地址
    private String signBmpPath;
    // 签名文件地址
    private String jbgPath;
    // 压缩后文件的存储地址
    private String signaturePath;
    //电子签名返回结果
    private boolean resultSuccess;
    /**
     * Shown by ReElecSignFinishActivity through onFinish; onSignError sets both result fields, the
     * cancel dialog sets only this message, and resultSuccess stays false unless onSignError
     * passes true.
     */
    private String resultMessage;

    //==============================UI Views===================================
    private ImageView titleLeftView;
    private TextView titleMidView;
    private LinearLayout dashLine1;
    private Button resignButton;
    private Button finishButton;
    private TextView customerNameView;
    private TextView tradeAmountView;
    private TextView settleAccountView;
    private TextView tradeTimeView;
    private LinearLayout dashLine2;
    private TextView signerTipView;
    private ElecSign elecSignView;
    // 文件存储目录
    private String filesDirPath;


    /**
     * Bound to the main looper so messages posted from the worker thread in generateSignatureFile
     * are handled on the UI thread: 100 carries the Base64 JBIG string in obj and starts the sign
     * flow, 300 means the BMP-to-JBIG chain failed, and 500 means an exception was thrown while
     * generating.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String biString = (String) msg.obj;
                    sendSignature(biString);
                    break;
                case 300:
                    //删除签名文件
                    deleteTestFile(false);
                    MessageUtils.showToast(context, getString(R.string.elec_sign_read_fail));
                    // Ends the loading shown by submitSignature, since no flow was started on this
                    // path to report back.
                    LoadingUtils.dismissLoading();
                    break;
                case 500:
                    MessageUtils.showToast(context, getString(R.string.plz_sign));
                    break;
            }
        }
    };


    /**
     * Looks up the views used later and registers this activity as the click listener for the back
     * arrow, re-sign and finish buttons; it must run after setContentView and before initData,
     * which writes into these views.
     */
    private void initViews() {
        titleLeftView = (ImageView) findViewById(R.id.title_left);
        titleLeftView.setOnClickListener(this);
        titleMidView = (TextView) findViewById(R.id.title_mid);
        TextView titleRightView = (TextView) findViewById(R.id.title_right);
        LinearLayout saleSlipTitle = (LinearLayout) findViewById(R.id.sale_slip_title);
        dashLine1 = (LinearLayout) findViewById(R.id.dash_line1);
        resignButton = (Button) findViewById(R.id.resign_btn);
        resignButton.setOnClickListener(this);
        finishButton = (Button) findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        customerNameView = (TextView) findViewById(R.id.customer_name);
        tradeAmountView = (TextView) findViewById(R.id.trade_amount);
        settleAccountView = (TextView) findViewById(R.id.settle_account);
        tradeTimeView = (TextView) findViewById(R.id.trade_time);
        LinearLayout ll21 = (LinearLayout) findViewById(R.id.ll21);
        dashLine2 = (LinearLayout) findViewById(R.id.dash_line2);
        signerTipView = (TextView) findViewById(R.id.signer_tip);
        elecSignView = (ElecSign) findViewById(R.id.elec_sign);
        LinearLayout ll22 = (LinearLayout) findViewById(R.id.ll22);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);


    }

    /**
     * 删除生成的 jbg 签名文件
     */
    private void deleteTestFile(boolean isDeleteImage) {
        // Only the JBIG file at jbgPath is removed; the BMP files at signBmpPath and signaturePath
        // remain on disk.
        File file = new File(jbgPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs on the worker thread started by submitSignature; an exception from any conversion step
     * becomes message 500 on the handler, which shows the sign prompt.
     */
    private void signAndUpload() {
        try {
            generateSignatureFile();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(500);
        }
    }


    /**
     * Must run after initViews. Each transaction and device field is read from the Intent extra
     * with the same key toReElecSignActivity writes; a missing extra leaves the field null, and
     * null values are passed through unchanged to the sign flow.
     */
    private void initData() {

        signerTipView.setText(Html.fromHtml(getString(R.string.signer_tip)));
        titleMidView.setText(R.string.sign_title);
        dashLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dashLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The File from getFilesDir() is concatenated as a string, giving the app's private files
        // path plus a trailing slash; the three fixed file names below are reused by every
        // attempt.
        filesDirPath = getApplicationContext().getFilesDir() + "/";
        signBmpPath = filesDirPath + "sign.bmp";
        jbgPath = filesDirPath + "test.jbg";
        signaturePath = filesDirPath + "signature.bmp";

        customerNameView.setText(UserInfoUtils.getCustomerName(this));
        if (getIntent() != null && null != getIntent().getStringExtra("amount")) {
            amount = getIntent().getStringExtra("amount");
            tradeAmountView.setText(amount);
        }
        if (getIntent() != null && null != getIntent().getStringExtra("cardNo")) {
            cardNo = getIntent().getStringExtra("cardNo");
            settleAccountView.setText(cardNo);
        }
        if (getIntent() != null && null != getIntent().getStringExtra("tradeTime")) {
            tradeTime = getIntent().getStringExtra("tradeTime");
            tradeTimeView.setText(tradeTime);
        }
        if (getIntent() != null && null != getIntent().getStringExtra("retrievalReferenceNumber")) {
            retrievalReferenceNumber = getIntent().getStringExtra("retrievalReferenceNumber");
        }
        if (getIntent() != null && null != getIntent().getStringExtra("systemTrackingNumber")) {
            systemTrackingNumber = getIntent().getStringExtra("systemTrackingNumber");
        }
        if (getIntent() != null && null != getIntent().getStringExtra("batchNo")) {
            batchNo = getIntent().getStringExtra("batchNo");
        }
        if (getIntent() != null && null != getIntent().getStringExtra("posCati")) {
            posCati = getIntent().getStringExtra("posCati");
        }
        if (getIntent() != null && null != getIntent().getStringExtra("shopNo")) {
            shopNo = getIntent().getStringExtra("shopNo");
        }
        if (getIntent() != null && null != getIntent().getStringExtra("deviceName")) {
            deviceName = getIntent().getStringExtra("deviceName");
        }
        if (getIntent() != null && null != getIntent().getStringExtra("deviceId")) {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        //产生水印
        String seed = DateTimeUtil.getCurrentTime() + retrievalReferenceNumber;
        // The seed is the current time string followed by the retrieval reference number; if that
        // number was absent from the Intent, Java string concatenation appends the text null.
        if (!TextUtils.isEmpty(seed)) {
            byte[] jsr01 = CryptoUtils.digest(seed);
            byte[] jsr02 = new byte[4];
            byte[] jsr03 = new byte[4];
            // Takes the first eight bytes of the digest as two four-byte halves; System.arraycopy
            // throws if the digest is shorter than eight bytes.
            System.arraycopy(jsr01, 0, jsr02, 0, 4);
            System.arraycopy(jsr01, 4, jsr03, 0, 4);
            // The two halves are combined into one array, encoded to text and set as the signing
            // view's watermark text.
            byte[] second = CryptoUtils.combine(jsr02, jsr03, 4);
            String waterMarkString = CryptoUtils.encodeToString(second);
            elecSignView.setWaterMarkText(waterMarkString);
        }

        elecSignView.setEnabled(true);

    }

    /**
     * Checks in order that something was drawn, that ElecSign judges it valid, and that a network
     * is available; only when all pass is loading shown and conversion moved off the UI thread,
     * and each failed check shows its own toast instead.
     */
    private void submitSignature() {
        // Starts as the unsigned prompt and is replaced only in the no-network branch.
        int messsage = R.string.sign_tips;
        if (elecSignView.isSigned()) {
            if (elecSignView.isSignValid()) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    LoadingUtils.showLoading(context, null, 0, 60);
                    // Conversion and file I/O run on a new thread; the result returns through
                    // handler, and the loading stays up until the 300 branch or onFinish dismisses
                    // it.
                    new Thread(() -> signAndUpload()).start();
                } else {
                    messsage = R.string.network_not_connected;
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(context, getString(messsage));
                }
            } else {
                MessageUtils.showToast(context, getString(R.string.resign_tips));
            }
        } else {
            MessageUtils.showToast(context, getString(messsage));
        }
    }

    /**
     * Builds DevInfo from the Intent's device ID and name, shows loading and starts the singleton
     * flow's device serial check with this activity as callback; onFinish is what dismisses this
     * loading and opens the result screen.
     */
    private void sendCancelRequest() {
        DevInfo devInfo = new DevInfo();
        devInfo.setId(deviceId);
        devInfo.setName(deviceName);

        LoadingUtils.showLoading(context, "", 0, 30);

        DeviceResignFlow flow = DeviceResignFlow.getInstance();
        flow.initForCheck(context, devInfo, this);
        flow.checkDeviceSn();
    }

    /**
     * Asks for confirmation before cancelling; the negative action only closes the dialog and
     * leaves the signing screen as it was.
     */
    private void showCancelDialog() {
        DialogUtils.showDialog(context, getString(R.string.waring_tip), getString(R.string.sure_to_cancel_trade),
                getString(R.string.ensure), getString(R.string.cancel),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Only the message is set here; resultSuccess keeps its current value,
                        // false unless onSignError already set it.
                        resultMessage = getResources().getString(R.string.signature_cancel);
                        sendCancelRequest();
                        // Disabled so the title arrow cannot open the cancel dialog again while
                        // the check runs.
                        titleLeftView.setEnabled(false);
                    }
                });
    }

    @Override
    public void onSignResult(boolean signSuccess, String message) {
    }

    /**
     * Stores the flow's result and message for onFinish, logs the message, then runs the same
     * device check as a user cancel.
     */
    @Override
    public void onSignError(boolean signSuccess, String message) {

        LogUtils.error(TAG, message);
        resultSuccess = signSuccess;
        resultMessage = message;
        // The flow reports from its worker thread; the check shows a loading dialog.
        runOnUiThread(this::sendCancelRequest);
    }

    /**
     * The flow calls this from its worker thread, so the UI work is posted with runOnUiThread: it
     * dismisses loading, opens the result screen with resultSuccess and resultMessage, and closes
     * this activity.
     */
    @Override
    public void onFinish() {
        runOnUiThread(() -> {
            LoadingUtils.dismissLoading();
            ReElecSignFinishActivity.launchResult(context, resultSuccess, resultMessage);
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish_btn) {
            submitSignature();
        } else if (id == R.id.resign_btn) {
            // Clears the drawing so the customer can sign again; nothing is sent.
            elecSignView.clear();
        } else if (id == R.id.title_left) {
            showCancelDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first, then views, then data, because initData writes into the views initViews
        // looks up.
        setContentView(R.layout.activity_to_re_elecsign);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel dialog is shown, and the back key is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on the main thread from the handler with the Base64 JBIG data; passes it with the
     * transaction fields to the singleton DeviceResignFlow and starts it, after which results
     * arrive through the SignCallback methods.
     */
    private void sendSignature(String signData) {

        DevInfo devInfo = new DevInfo();
        devInfo.setId(deviceId);
        devInfo.setName(deviceName);

        DeviceResignFlow flow = DeviceResignFlow.getInstance();
        flow.initForSign(context, devInfo, signData, cardNo, amount, retrievalReferenceNumber,
                batchNo, systemTrackingNumber, posCati, shopNo, this);
        flow.startResignFlow();
    }

    /**
     * Runs on the worker thread. The signature bitmap is turned to grayscale, then to a pixel
     * matrix written as a BMP at signBmpPath; that BMP is decoded again and saved by BitmapSaver
     * at signaturePath, then converted by the native bmp2jbg into the JBIG file at jbgPath.
     */
    public void generateSignatureFile() throws Exception {
        //生成黑白位图
        Bitmap bitmap = BitmapUtils.toGrayscale(elecSignView.getSignBitmap(true));
        byte[][] data = BmpConverter.toPixelMatrix(bitmap);
        // 释放原始图像
        bitmap.recycle();
        // 保存为 bmp 文件
        BmpConverter.writeBmp(data, signBmpPath);
        //生成签名图片
        Bitmap zipBitmap = BitmapFactory.decodeFile(signBmpPath);//以位图形式返回图像
        // The checks short-circuit: saving runs only if decoding returned a bitmap, and conversion
        // only if saving returned true; a bmp2jbg result other than 0 counts as failure and sends
        // message 300.
        if (zipBitmap != null && new BitmapSaver().save(zipBitmap, signaturePath) && (SdjJbigTools.bmp2jbg(signaturePath, jbgPath) == 0)) {
            // 读取 jbg 文件二进制数据
            signatureBytes = FileUtils.readFile(jbgPath);
            //进行Base64转码
            String biString = Base64Util.encode(signatureBytes);
            // obtainMessage takes a pooled Message already targeted at handler; the Base64 text
            // travels in obj for case 100.
            Message message = handler.obtainMessage();
            message.what = 100;
            message.obj = biString;
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(300);
        }
    }

    /**
     * Static launcher: each argument is stored under the extra key initData reads back, so
     * renaming a key here requires the same change there.
     */
    public static void toReElecSignActivity(Context context, String amount, String cardNo,
                                            String tradeTime, String retrievalReferenceNumber,
                                            String systemTrackingNumber, String batchNo,
                                            String posCati, String shopNo,
                                            String deviceName, String deviceId) {
        Intent intent = new Intent(context, ReElecSignActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("tradeTime", tradeTime);
        intent.putExtra("retrievalReferenceNumber", retrievalReferenceNumber);
        intent.putExtra("systemTrackingNumber", systemTrackingNumber);
        intent.putExtra("batchNo", batchNo);
        intent.putExtra("posCati", posCati);
        intent.putExtra("shopNo", shopNo);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }
}
