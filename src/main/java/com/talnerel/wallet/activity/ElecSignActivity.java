/*
 * Runs the signature step that follows a card payment: the customer signs on an on-screen pad, the
 * drawing is converted to a monochrome bitmap and then to a .jbg file, and its bytes are
 * hex-encoded into the payment bean's switching data. initData builds a fresh UnionPayBean from
 * Intent extras and the current clock, and initView uses it to fill the receipt fields and the
 * pad's watermark. Submission goes to one of several device-specific sign services, chosen by a
 * prefix match on deviceName; each reports back through MyElecSignInterface. Worker threads post
 * message codes to the main-thread handler, which drives the sequence of sign, close device and
 * open PayFinishActivity. The isStartTrade flag blocks re-signing, resubmitting and leaving while
 * a submission is in flight.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talnerel.mobile.jni.SdjJbigTools;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.wallet.event.ActivationEvent;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.service.ElecSignDonglianService;
import com.talnerel.wallet.service.ElecSignGuoWeiServiceNew;
import com.talnerel.wallet.service.ElecSignInterface;
import com.talnerel.wallet.service.ElecSignItronService;
import com.talnerel.wallet.service.ElecSignJinHongLinServiceNew;
import com.talnerel.wallet.service.ElecSignLandiService;
import com.talnerel.wallet.service.ElecSignMoFangService;
import com.talnerel.wallet.service.ElecSignNewlandServiceNew;
import com.talnerel.wallet.service.ElecSignTianyuService;
import com.talnerel.wallet.service.ElecSignWellPayService;
import com.talnerel.wallet.service.ElecSignZhongCiService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.payment.data.util.BitmapSaver;
import com.talnerel.wallet.util.Compressor;
import com.talnerel.wallet.util.PicTools;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;
import com.talnerel.payment.common.widget.ElecSign;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ElecSignActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ElecSignActivity";
    /**
     * Message codes posted to handler: TO_SIGN starts submission, SIGN_SUCCESS and
     * TRADE_SIGN_FAILED come from the service result, SIGN_FAILED and NO_SIGNAGUTER mean the local
     * image step failed, and CLOSE_DEV ends the screen.
     */
    private static final int TO_SIGN = 100;
    private static final int SIGN_SUCCESS = 200;
    private static final int SIGN_FAILED = 300;
    private static final int TRADE_SIGN_FAILED = 400;

    private static final int NO_SIGNAGUTER = 500;
    private static final int CLOSE_DEV = 600;
    private ElecSign elecSign = null;
    private Button clearBtn = null;
    private Button finishBtn = null;
    private ImageView titleLeft;
    private TextView title;
    private LinearLayout dashLine1;
    private LinearLayout dashLine2;
    private TextView customerName;
    private TextView tradeAmount;
    private TextView settleAccount;
    private TextView tradeTime;
    private TextView signer_tip;
    private String customerNameV;
    private String settleAccountV;
    private String tradeTimeV;

    /**
     * Working files in the app's private files dir: sign.bmp is the first bitmap written from the
     * pad, signature.bmp is the re-saved monochrome copy, and test.jbg is the compressed result
     * that is sent.
     */
    private String jbgPath;
    private String srcmapPath;
    private String monochromeMapPath;
    private String pan;
    private String amount;
    /**
     * Built in initData, not received ready-made; takeScreenShot later stores the hex-encoded
     * signature in it as switching data.
     */
    private UnionPayBean payBean;                        //银商数据包
    private ExtendPayBean extendPayBean_Trade;
    private MyExtra myExtra;
    private String buyCount;
    private String bankCustomerNo;
    private String recommendCusNo;
    private String vouchersNos;
    private String retrievalReferenceNumber;
    private String deviceName;
    private String deviceId;
    /**
     * Raw bytes of the .jbg file; their hex form is what reaches payBean.
     */
    private byte[] signPic;

    private String fileDir;
    /**
     * Read only when CLOSE_DEV is handled, to pick the SUCCESS extra ("0" or "2") and the message
     * shown on PayFinishActivity.
     */
    private boolean tradeResult = false;
    private String tradeResultMsg = "";
    private String customerNo;

    /**
     * One object per supported reader family. initDeviceListener, toSign and tradeCancel each map
     * the same deviceName prefixes to the same object, so a new prefix must be added to all three.
     */
    private ElecSignLandiService elecSignLandiService;
    private ElecSignDonglianService elecSignDonglianService;
    private ElecSignJinHongLinServiceNew elecSignJinHongLinService;
    private ElecSignNewlandServiceNew elecSignNewlandService;
    private ElecSignTianyuService elecSignTianyuService;
    private ElecSignGuoWeiServiceNew elecSignGuoweiService;
    private ElecSignZhongCiService elecSignZhongCiService;
    private ElecSignMoFangService elecSignMoFangService;
    private ElecSignItronService elecSignItronService;
    private ElecSignWellPayService elecSignWellPayService;
    /**
     * True from the moment the finish button starts a submission until a local failure resets it;
     * while true, every button only shows the wait dialog.
     */
    private boolean isStartTrade;

    private MyElecSignInterface myElecSignInterface;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_SIGN: {
                    toSign();
                    break;
                }
                case SIGN_SUCCESS: {
                    // On success the temp .jbg is removed, and tradeCancel then closes the device,
                    // which in turn leads to CLOSE_DEV.
                    deleteTempFile(true);
                    tradeCancel();
                    break;
                }
                case SIGN_FAILED: {
                    // A local image failure leaves the trade open: the buttons are unlocked so the
                    // customer can sign and submit again.
                    deleteTempFile(false);
                    Utils.showToast(ElecSignActivity.this, getString(R.string.elec_sign_read_fail));
                    setBtnClick(false);
                    finishBtn.setEnabled(true);
                    Utils.closebar();
                    break;
                }
                case TRADE_SIGN_FAILED: {
                    // A service-reported failure is not retried here; the device is closed and the
                    // screen ends with SUCCESS "2".
                    deleteTempFile(false);
                    tradeCancel();
                    break;
                }
                case NO_SIGNAGUTER: {
                    // Reached when takeScreenShot throws; like SIGN_FAILED it unlocks the buttons
                    // so the customer can sign again.
                    Utils.showToast(ElecSignActivity.this, getString(R.string.plz_sign));
                    setBtnClick(false);
                    finishBtn.setEnabled(true);
                    Utils.closebar();
                    break;
                }
                case CLOSE_DEV: {
                    // Final step for every outcome; MyElecSignInterface.closeDev posts this at
                    // most once, so PayFinishActivity is started once.
                    Utils.closebar();
                    Intent i = new Intent(ElecSignActivity.this, PayFinishActivity.class);
                    if (tradeResult) {
                        i.putExtra("SUCCESS", "0");
                    } else {
                        i.putExtra("SUCCESS", "2");
                    }
                    i.putExtra("msg", tradeResultMsg);
                    startActivity(i);
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_elecsign);
        initView();
        initListener();
        initDeviceListener();
    }

    /**
     * Registers the shared callback with the service for the connected device. It needs the
     * service objects from initView and myElecSignInterface from initListener, which is why
     * onCreate calls the three init methods in that order. A null deviceName throws here.
     */
    private void initDeviceListener() {
        Log.i(TAG, "toSign()");
        if (deviceName.startsWith("M18")) {
            elecSignLandiService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("M35")) {
            elecSignLandiService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("P27")) {
            elecSignDonglianService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("P84")) {
            elecSignDonglianService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("WM31")) {
            elecSignDonglianService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("ME30")) {
            elecSignNewlandService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("TY711")) {
            elecSignTianyuService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("TY633")) {
            elecSignTianyuService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("SM10")) {
            elecSignGuoweiService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("SM30")) {
            elecSignGuoweiService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("A80")) {
            elecSignJinHongLinService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("M60-A")) {
            elecSignJinHongLinService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("ZCS01")) {
            elecSignZhongCiService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("MP60")) {
            elecSignMoFangService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("M7")) {
            elecSignItronService.resetListener(this, myElecSignInterface);
        } else if (deviceName.startsWith("HM30")) {
            elecSignWellPayService.resetListener(this, myElecSignInterface);
        } else {
            // Unknown prefix: only a toast is shown; the screen stays open, and toSign will refuse
            // again on submit.
            Utils.closebar();
            Utils.showToast(ElecSignActivity.this, getString(R.string.no_support_device));
            return;
        }
    }

    private void initView() {
        ActivityStack.addActivity(this);
        titleLeft = (ImageView) findViewById(R.id.title_left);
        title = (TextView) findViewById(R.id.title_mid);
        dashLine1 = (LinearLayout) findViewById(R.id.dash_line1);
        dashLine2 = (LinearLayout) findViewById(R.id.dash_line2);
        elecSign = (ElecSign) findViewById(R.id.elec_sign);
        customerName = (TextView) findViewById(R.id.customer_name);
        tradeAmount = (TextView) findViewById(R.id.trade_amount);
        settleAccount = (TextView) findViewById(R.id.settle_account);
        tradeTime = (TextView) findViewById(R.id.trade_time);
        signer_tip = (TextView) findViewById(R.id.signer_tip);
        signer_tip.setText(Html.fromHtml(getString(R.string.signer_tip)));
        title.setText(R.string.sign_title);
        dashLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dashLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // All paths are fixed names, so each signing overwrites the previous run's files.
        fileDir = getApplicationContext().getFilesDir() + "/";
        srcmapPath = fileDir + "sign.bmp";
        jbgPath = fileDir + "test.jbg";
        monochromeMapPath = fileDir + "signature.bmp";
        // initData reads this extra again; deviceId is kept only when present, for the close calls
        // that take it.
        deviceName = getIntent().getStringExtra("deviceName");
        if (getIntent().getStringExtra("deviceId") != null) {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        // 解析传递过来的数据包（同：交易数据）
        initData();
        // 生成水印
        retrievalReferenceNumber = payBean.getRetrievalReferenceNumber();
        // Watermark source is the settlement date (MMdd) plus the reference number built in
        // initData, 4 + 12 = 16 digits. Converted to BCD that is 8 bytes; the first four and the
        // last four are combined by Utils.getXorbyte, and the hex of the result is drawn on the
        // pad. The copies below need at least 8 BCD bytes.
        String uniqueSrc = payBean.getDateSettlement() + retrievalReferenceNumber;

        if (null != uniqueSrc && !"".equals(uniqueSrc)) {
            byte[] uniqueSrcBCD = Utils.string2Bcd(uniqueSrc);
            byte[] header = new byte[4];
            byte[] footer = new byte[4];
            System.arraycopy(uniqueSrcBCD, 0, header, 0, 4);
            System.arraycopy(uniqueSrcBCD, 4, footer, 0, 4);
            String uniqueCode = Utils.byteArray2HexString(Utils.getXorbyte(header, footer, 4));
            elecSign.setWaterMarkText(uniqueCode);
        }

        // 设置签名控件为可用状态
        elecSign.setEnabled(true);
        // 客户名称
        customerNameV = SaveInfoUtil.getCustomerName(this);
        settleAccountV = SaveInfoUtil.getCardNo(this);
        // Date (MMdd) plus time (HHmmss) from initData, reformatted by groupDateTime for display.
        tradeTimeV = payBean.getDateLocalTransaction() + payBean.getTimeLocalTransaction();
        Log.i("", "电子签名，交易时间，tradeTimeV=" + tradeTimeV);
        tradeTimeV = Utils.groupDateTime(tradeTimeV);
        // Amount comes from the terminal's payBean, not the amount extra; it is formatted and
        // prefixed with the currency sign.
        String tradeAmountVShow = getString(R.string.money_flag) + Utils.amountFormat(
                Utils.formatCommonAmount(payBean.getAmount()));

        customerName.setText(customerNameV);
        tradeAmount.setText(tradeAmountVShow);
        // The pan extra is shown masked; the unmasked value stays in payBean.
        settleAccount.setText(Utils.hideCardNo(payBean.getPan()));
        tradeTime.setText(tradeTimeV);

        // 初始化电子签名对象
        elecSignLandiService = new ElecSignLandiService();
        // Every service is created regardless of device, because the prefix dispatch picks one
        // only later.
        elecSignDonglianService = new ElecSignDonglianService();
        elecSignNewlandService = new ElecSignNewlandServiceNew();
        elecSignTianyuService = new ElecSignTianyuService();
        elecSignGuoweiService = new ElecSignGuoWeiServiceNew();
        elecSignJinHongLinService = new ElecSignJinHongLinServiceNew();
        elecSignZhongCiService = new ElecSignZhongCiService();
        elecSignMoFangService = new ElecSignMoFangService();
        elecSignItronService = new ElecSignItronService();
        elecSignWellPayService = new ElecSignWellPayService();
    }

    private void initListener() {
        clearBtn = (Button) findViewById(R.id.resign_btn);
        finishBtn = (Button) findViewById(R.id.finish_btn);
        clearBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        // Must exist before initDeviceListener runs, since that method hands this instance to the
        // chosen service.
        myElecSignInterface = new MyElecSignInterface();
    }

    /**
     * Reads all trade extras and builds payBean. extendPayBean is required: without it the three
     * copies below throw.
     */
    private void initData() {
        // 读取Intent传入的交易数据
        deviceName = getIntent().getStringExtra("deviceName");
        pan = getIntent().getStringExtra("pan");
        amount = getIntent().getStringExtra("amount");
        extendPayBean_Trade = (ExtendPayBean) getIntent().getSerializableExtra("extendPayBean");
        myExtra = (MyExtra) getIntent().getSerializableExtra("myExtra");//得到扩展域对象
        buyCount = getIntent().getStringExtra("buyCount");
        bankCustomerNo = getIntent().getStringExtra("bankCustomerNo");
        recommendCusNo = getIntent().getStringExtra("recommendCusNo");
        customerNo = getIntent().getStringExtra("customerNo");
        vouchersNos = getIntent().getStringExtra("vouchersNos");

        // Only terminal id, merchant id, amount and pan come from the prior trade; date, time and
        // reference fields are synthesized from the current clock.
        payBean = new UnionPayBean();

        payBean.setCardAcceptorTerminalId(extendPayBean_Trade.getUnionPayBean().getCardAcceptorTerminalId());
        payBean.setCardAcceptorId(extendPayBean_Trade.getUnionPayBean().getCardAcceptorId());
        payBean.setAmount(extendPayBean_Trade.getUnionPayBean().getAmount());

        payBean.setPan(pan);

        // With a 14-character yyyyMMddHHmmss stamp, substring(2) keeps the last 12 characters
        // (yyMMddHHmmss) as the reference number, and substring(8) keeps the last 6 (HHmmss) as
        // the local time.
        String today_mmdd = Utils.getToday_MMdd();
        String today_str = Utils.getToday_yyyyMMddHHmmss();

        payBean.setDateSettlement(today_mmdd);
        payBean.setRetrievalReferenceNumber(today_str.substring(2));
        payBean.setDateLocalTransaction(today_mmdd);
        payBean.setTimeLocalTransaction(today_str.substring(8));
    }

    /**
     * Submit handler. It requires a drawn signature that still passes the watermark check;
     * otherwise it only shows a toast and nothing is locked.
     */
    private void btnClick() {
        // 保存电子签名图片到本地
        if (!elecSign.isSigned()) {
            Utils.showToast(this, getString(R.string.sign_tips));
        } else if (!elecSign.isViaWaterMask()) {
            Utils.showToast(this, getString(R.string.resign_tips));
        } else {
            // 设置点击事件不可用
            setBtnClick(true);
            // Locks the buttons before any work starts, so a second tap during the background
            // conversion only gets the wait dialog.
            finishBtn.setEnabled(false);


            // Without a network the lock is released at once; with one, a loading bar is shown and
            // image conversion runs off the UI thread.
            if (Utils.isNetworkConnected(this)) {
                Utils.loadingBar(this, null, 0, 60);

                // Any exception from the image pipeline is reported as NO_SIGNAGUTER, which
                // unlocks the screen.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            takeScreenShot();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIHelper.sendMsgToHandler(handler, NO_SIGNAGUTER);
                        }
                    }
                }.start();
            } else {
                Utils.showToast(this, getString(R.string.network_not_connected));
                setBtnClick(false);
                finishBtn.setEnabled(true);
            }
        }
    }

    /**
     * Removes only the .jbg file, for both success and failure; both .bmp files stay in the files
     * dir until the next run overwrites them.
     */
    private void deleteTempFile(boolean isSignSuccess) {
        File file = new File(jbgPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 保存签字图片到系统储存空间.
     */
    public void takeScreenShot() throws Exception {
        // Runs on a worker thread. Each failure branch posts SIGN_FAILED, and only a fully
        // converted signature posts TO_SIGN.
        Log.i(TAG, "takeScreenShot()");
        Bitmap bm = elecSign.getViewBitmap();
        Bitmap bitmap = PicTools.convertToBlackWhite(bm);

        // img2Byte reads the black-and-white bitmap before it is recycled; the bitmap must not be
        // used after recycle.
        byte[][] imgData = Compressor.img2Byte(bitmap);
        bitmap.recycle();
        Compressor.writeBytesToBmp(imgData, srcmapPath);
        
        String resultPath = srcmapPath;

        // The bitmap just written is decoded back from disk; if decoding fails (null), nothing is
        // sent.
        Bitmap inputBitmap = BitmapFactory.decodeFile(resultPath);

        if (inputBitmap != null) {

            BitmapSaver convertor = new BitmapSaver();
            // Re-saves the decoded image to signature.bmp, which is the input bmp2jbg expects.
            boolean flag = convertor.save(inputBitmap, monochromeMapPath);

            if (flag) {
                // A native status of 0 means the .jbg was written; any other value counts as a
                // failed read.
                int status = SdjJbigTools.bmp2jbg(monochromeMapPath, jbgPath);
                if(status == 0){
                    // The file bytes are hex-encoded into payBean, and only then is TO_SIGN
                    // posted, so the service always receives the signature.
                    signPic = Utils.readFileSdcard(jbgPath);
                    String signData = ISO8583Utile.bytesToHexString(signPic);
                    payBean.setSwitchingData(signData);
                    UIHelper.sendMsgToHandler(handler, TO_SIGN);
                }else{
                    UIHelper.sendMsgToHandler(handler, SIGN_FAILED);
                }
            } else {
                UIHelper.sendMsgToHandler(handler, SIGN_FAILED);
            }
        } else {
            UIHelper.sendMsgToHandler(handler, SIGN_FAILED);
        }
    }

    /**
     * Runs on the main thread via TO_SIGN. It passes payBean, the original trade bean and all
     * extras to the service for the device prefix; the result returns through
     * myElecSignInterface.elecSign.
     */
    private void toSign() {
        Log.i(TAG, "toSign()");
        if (deviceName.startsWith("M18")) {
            elecSignLandiService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("M35")) {
            elecSignLandiService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("P27")) {
            elecSignDonglianService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("P84")) {
            elecSignDonglianService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("WM31")) {
            elecSignDonglianService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("ME30")) {
            elecSignNewlandService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("TY711")) {
            elecSignTianyuService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("TY633")) {
            elecSignTianyuService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("SM10")) {
            elecSignGuoweiService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("SM30")) {
            elecSignGuoweiService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("A80")) {
            elecSignJinHongLinService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("M60-A")) {
            elecSignJinHongLinService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("ZCS01")) {
            elecSignZhongCiService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("MP60")) {
            elecSignMoFangService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("M7")) {
            elecSignItronService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else if (deviceName.startsWith("HM30")) {
            elecSignWellPayService.elecSign(this, payBean, extendPayBean_Trade, myExtra, amount, myElecSignInterface, buyCount,
                    customerNo, recommendCusNo, bankCustomerNo,vouchersNos);
        } else {
            // An unknown device also closes the loading bar and releases the lock, so the customer
            // is not left on a blocked screen.
            Utils.closebar();
            Utils.showToast(ElecSignActivity.this, getString(R.string.no_support_device));
            setBtnClick(false);
            finishBtn.setEnabled(true);
            return;
        }
    }

    // 取消交易
    private void tradeCancel() {
        // Closes the reader connection; the services are given myElecSignInterface, and its
        // closeDev is what moves the screen to the result page.
        if (deviceName.startsWith("M18")) {
            elecSignLandiService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("M35")) {
            elecSignLandiService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("P27")) {
            elecSignDonglianService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("P84")) {
            elecSignDonglianService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("WM31")) {
            elecSignDonglianService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("ME30")) {
            // This branch alone runs the close on its own thread. If that throws, CLOSE_DEV is
            // posted directly so the screen still ends.
            new Thread() {
                @Override
                public void run() {
                    try {
                        elecSignNewlandService.toCloseDev(ElecSignActivity.this, myElecSignInterface, deviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
                    }
                }
            }.start();
        } else if (deviceName.startsWith("TY711")) {
            elecSignTianyuService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("TY633")) {
            elecSignTianyuService.toCloseDev(this, myElecSignInterface);
        } else if (deviceName.startsWith("SM10")) {
            elecSignGuoweiService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("SM30")) {
            elecSignGuoweiService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("A80")) {
            elecSignJinHongLinService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("M60-A")) {
            elecSignJinHongLinService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("ZCS01")) {
            elecSignZhongCiService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("MP60")) {
            elecSignMoFangService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("M7")) {
            elecSignItronService.toCloseDev(this, myElecSignInterface, deviceId);
        } else if (deviceName.startsWith("HM30")) {
            elecSignWellPayService.toCloseDev(this, myElecSignInterface, deviceId);
        } else {
            // No known service means no device to close, so the final step starts at once.
            myElecSignInterface.closeDev();
        }
    }

    /**
     * Sets only the isStartTrade lock; callers enable or disable finishBtn themselves.
     */
    private void setBtnClick(boolean enable) {
        isStartTrade = enable;
    }

    @Override
    public void onClick(View v) {
        // While a submission is in progress, re-sign, submit and back all only show the wait
        // dialog; otherwise they clear the pad, submit, or ask whether to cancel.
        switch (v.getId()) {
            case R.id.resign_btn: {
                if (isStartTrade) {
                    showWaitDialog();
                } else {
                    elecSign.clearCanvas();
                }
                break;
            }
            case R.id.finish_btn: {
                if (isStartTrade) {
                    showWaitDialog();
                } else {
                    btnClick();
                }
                break;
            }
            case R.id.title_left: {
                if (isStartTrade) {
                    showWaitDialog();
                } else {
                    toShowDialogBack(this);
                }
                break;
            }
        }
    }

    /**
     * Information-only dialog; its single button just dismisses it and changes no state.
     */
    private void showWaitDialog() {
        new MessageDialog.Builder(this)
                .setMessage(R.string.trading_tip)  //电子签名界面点击提交按钮和重签按钮，以及标题栏返回时，给一个弹框提示
                .setTitle(getString(R.string.waring_tip))
                .setPositiveButton(getString(R.string.ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    // 自定义对话框
    private MessageDialog.Builder builder;

    // 返回时确认是否取消交易的对话框
    private void toShowDialogBack(Context context) {
        // Skips showing the dialog when the activity is already finishing.
        if (!((Activity) context).isFinishing()) {
            builder = new MessageDialog.Builder(context);
            builder.setMessage(getString(R.string.sure_to_cancel_trade));
            builder.setTitle(getString(R.string.waring_tip));
            builder.setPositiveButton(getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling sets the result message but leaves tradeResult false, so
                    // CLOSE_DEV reports SUCCESS "2".
                    tradeResultMsg = ElecSignActivity.this.getResources().getString(R.string.to_pay_fail);
                    Utils.loadingBar(ElecSignActivity.this, null, 0, 10);
                    tradeCancel();
                    // Disables the title back button after cancelling so it cannot start
                    // tradeCancel a second time.
                    titleLeft.setEnabled(false);
                }
            });

            builder.setNegativeButton(getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag;
        // The hardware back key is consumed and always opens the cancel dialog, without the
        // isStartTrade check that onClick applies.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toShowDialogBack(this);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added to ActivityStack in initView.
        ActivityStack.removeActivity(this);
    }

    /**
     * One-shot guard for closeDev: the first call posts CLOSE_DEV and later calls are ignored.
     */
    boolean isClose;

    /**
     * Callback shared by every sign service: elecSign delivers the trade result, and closeDev
     * marks the end of the device session.
     */
    class MyElecSignInterface implements ElecSignInterface {
        @Override
        public void elecSign(boolean signResult, String msg) {
            // When OApplication.isActivate is set, the activation device list is fetched first and
            // an ActivationEvent is posted on EventBus; every branch then still calls toPayResult
            // with the original result.
            if (OApplication.isActivate) {
                getActivateDev(new onGetActivateDevListener() {

                    List<ActivationDevBean> list;

                    @Override
                    public void noDevNeedActivate() {
                        Utils.LogInfo(TAG, "无设备需要激活");
                        list = new ArrayList<>();
                        EventBus.getDefault().post(new ActivationEvent("", list));
                        ElecSignActivity.this.toPayResult(signResult, msg);
                    }

                    @Override
                    public void getSuccess(List<ActivationDevBean> list) {
                        Utils.LogInfo(TAG, "有设备需要激活");
                        this.list = list;
                        EventBus.getDefault().post(new ActivationEvent("", list));
                        ElecSignActivity.this.toPayResult(signResult, msg);
                    }

                    @Override
                    public void getFail(String errorMsg) {
                        Utils.LogInfo(TAG, "需要激活获取失败");
                        // Posts the error message with the listener's list field, which no earlier
                        // branch has set on this path.
                        EventBus.getDefault().post(new ActivationEvent(errorMsg, list));
                        ElecSignActivity.this.toPayResult(signResult, msg);
                    }
                });
            } else {
                toPayResult(signResult, msg);
            }
        }

        @Override
        public void closeDev() {
            // Whichever path calls this first wins, so several close calls still lead to a single
            // result page.
            if (!isClose) {
                UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
                isClose = true;
            }
        }
    }

    /**
     * Records the outcome and posts the message that leads to closing the device and then to
     * CLOSE_DEV.
     */
    private void toPayResult(boolean tradeResult, String tradeResultMsg) {
        // A stored message equal to that fixed "submitted, please verify" text is kept; any other
        // stored message is replaced by the service's message.
        if (!"提交成功，请核实此笔交易是否成功".equals(this.tradeResultMsg)) {
            this.tradeResultMsg = tradeResultMsg;
        }
        if (tradeResult) {
            this.tradeResult = true;
            UIHelper.sendMsgToHandler(handler, SIGN_SUCCESS);
        } else {
            this.tradeResult = false;
            UIHelper.sendMsgToHandler(handler, TRADE_SIGN_FAILED);
        }
    }


    //获取是否存在没有激活的设备
    private void getActivateDev(final onGetActivateDevListener listener){
        // run() is called directly instead of start(), so the request and all listener callbacks
        // run on the caller's thread before this method returns.
        new Thread(){
            @Override
            public void run() {
                try{
                    String devList = ServerInterface.getActivationDevList(ElecSignActivity.this);
                    HttpClientBean httpClientBean = Utils.getGson().fromJson(devList, HttpClientBean.class);
                    // Only code "00" counts as success; empty mobileData, a missing list or an
                    // empty list all mean no device needs activation.
                    if ("00".equals(httpClientBean.getCode())) {
                        String mobileData = httpClientBean.getMobileData();
                        if(TextUtils.isEmpty(mobileData)){
                            listener.noDevNeedActivate();
                            return;
                        }

                        // The device array sits in mobileData's "list" field and is parsed into
                        // ActivationDevBean objects.
                        String list =JSON.parseObject(mobileData).getString("list");

                        List<ActivationDevBean> activationDevBeans = JSONArray.parseArray(list, ActivationDevBean.class);
                        if(activationDevBeans == null || activationDevBeans.size() == 0){
                            listener.noDevNeedActivate();
                            return;
                        }
                        listener.getSuccess(activationDevBeans);
                    } else {
                        String msg = httpClientBean.getMsg();
                        // An empty server message is replaced by the default text, so the listener
                        // receives readable text.
                        if (("").equals(msg)) {
                            msg = getString(R.string.get_device_fail);
                        }
                        listener.getFail(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception, from the request or from JSON parsing, ends in getFail with
                    // the default text, so the callback chain always reaches toPayResult.
                    listener.getFail(getString(R.string.get_device_fail));
                }
            }
        }.run();
    }

    //获取激活设备列表返回数据的监听器
    interface onGetActivateDevListener{
        /**
         * Exactly one of these three methods is called per getActivateDev call.
         */
        void noDevNeedActivate();
        void getSuccess(List<ActivationDevBean> list);
        void getFail(String errorMsg);
    }
}
