/*
 * Collects a customer's on-screen signature for a card trade and hands it to a terminal-specific
 * service for sending. The static launcher packs the trade fields into the Intent. setData reads
 * them back, draws a watermark code and builds one service per terminal family. Pressing finish
 * runs the image pipeline on a worker thread, which posts hex-encoded JBIG data to the main-thread
 * handler; toSign then picks a service by deviceName prefix on another thread. The reElecSign
 * callback stores result and msg and calls toClose, and closeDev opens the finish screen with
 * those stored values, so they must be set before closeDev runs.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lefu8.mobile.jni.JbigTools;
import com.talnerel.wallet.R;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.service.ReElecSignDonglianService;
import com.talnerel.wallet.service.ReElecSignGuoWeiService;
import com.talnerel.wallet.service.ReElecSignInterface;
import com.talnerel.wallet.service.ReElecSignItronService;
import com.talnerel.wallet.service.ReElecSignJHLService;
import com.talnerel.wallet.service.ReElecSignLiandiService;
import com.talnerel.wallet.service.ReElecSignMoFangService;
import com.talnerel.wallet.service.ReElecSignNewLandService;
import com.talnerel.wallet.service.ReElecSignTianYuService;
import com.talnerel.wallet.service.ReElecSignWellPayService;
import com.talnerel.wallet.service.ReElecSignZhongCiService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.payment.data.util.BitmapSaver;
import com.talnerel.wallet.util.Compressor;
import com.talnerel.wallet.util.PicTools;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.CustomDialog;
import com.talnerel.payment.common.widget.ElecSign;

import java.io.File;

/**
 * Acts as its own click listener and as the ReElecSignInterface callback target for every terminal
 * service it creates.
 */
public class ReElecSignActivity extends BaseActivity implements View.OnClickListener, ReElecSignInterface {

    private ImageView mTitleLeft;
    private TextView mTitleMid;
    private TextView mTitleRight;
    private LinearLayout mSaleSlipTitle;
    private LinearLayout mDashLine1;
    private ElecSign mElecSign;
    private TextView mSignerTip;
    private TextView mCustomerName;
    private TextView mTradeAmount;
    private TextView mSettleAccount;
    private TextView mTradeTime;
    private Button mResignBtn;
    private Button mFinishBtn;
    private LinearLayout mLl1;
    private LinearLayout mLl2;
    private LinearLayout mLl21;
    private LinearLayout mLl22;
    private LinearLayout mDashLine2;
    /**
     * Directory of the app's private files, with a trailing slash so the three paths below can be
     * built by plain concatenation.
     */
    private String fileDir;
    /**
     * Each attempt overwrites these fixed files: the raw bitmap written from the signature, its
     * monochrome copy, and the JBIG-compressed result that is read back for sending.
     */
    private String srcmapPath;
    private String jbgPath;
    private String monochromeMapPath;
    /**
     * JBIG bytes of the latest signature, filled in by takeScreenShot just before they are
     * hex-encoded for toSign.
     */
    private byte[] signPic;
    /**
     * Message what codes posted to handler from worker threads; handleMessage dispatches on them.
     */
    private static final int TO_SIGN = 100;
    private static final int SIGN_SUCCESS = 200;
    private static final int SIGN_FAILED = 300;
    private static final int TRADE_SIGN_FAILED = 400;
    private static final int NO_SIGNAGUTER = 500;
    private static final int CLOSE_DEV= 600;
    // 日志标识
    private static final String TAG = "PosDevic.ReElecSignActivity";
    /**
     * One service per terminal family; toSign and toClose choose among them by deviceName prefix.
     */
    private ReElecSignJHLService reElecSignJHLService;
    private ReElecSignGuoWeiService reElecSignGuoWeiService;
    private ReElecSignItronService reElecSignItronService;
    private ReElecSignDonglianService reElecSignDonglianService;
    private ReElecSignLiandiService reElecSignLiandiService;
    private ReElecSignNewLandService reElecSignNewLandService;
    private ReElecSignTianYuService reElecSignTianYuService;
    private ReElecSignMoFangService reElecSignMoFangService;
    private ReElecSignZhongCiService reElecSignZhongCiService;
    private ReElecSignWellPayService reElecSignWellPayService;
    /**
     * Trade fields copied from the launch Intent; any extra that is absent leaves its field null,
     * and that null is passed through to the service as is.
     */
    private String amountV;
    private String cardNoV;
    private String tradeTimeV;
    private String retrievalReferenceNumber;
    private String systemTrackingNumber;
    private String batchNo;
    private String posCati;
    private String shopNo;
    private String deviceName;
    /**
     * Identifier handed to the chosen service's close call in toClose.
     */
    private String deviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_re_elecsign);
        ActivityStack.addActivity(this);
        // initView must run before setData, because setData writes into the views that initView
        // looks up.
        initView();
        setData();
    }

    private void setData() {
        mSignerTip.setText(Html.fromHtml(getString(R.string.signer_tip)));
        mTitleMid.setText(R.string.sign_title);
        // Software layers for the dashed separators, since hardware acceleration may not draw dash
        // path effects.
        mDashLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mDashLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fileDir = getApplicationContext().getFilesDir() + "/";
        srcmapPath = fileDir + "sign" + ".bmp";
        jbgPath = fileDir + "test.jbg";
        monochromeMapPath = fileDir + "signature.bmp";
        mCustomerName.setText(SaveInfoUtil.getCustomerName(this));
        // Each extra is read only when present, so a missing key leaves its field at null on a
        // fresh launch.
        if (getIntent() != null && getIntent().getStringExtra("amount") != null) {
            amountV = getIntent().getStringExtra("amount");
            mTradeAmount.setText(amountV);
        }
        if (getIntent() != null && getIntent().getStringExtra("cardNo") != null) {
            cardNoV = getIntent().getStringExtra("cardNo");
            mSettleAccount.setText(cardNoV);
        }
        if (getIntent() != null && getIntent().getStringExtra("tradeTime") != null) {
            tradeTimeV = getIntent().getStringExtra("tradeTime");
            mTradeTime.setText(tradeTimeV);
        }
        if (getIntent() != null && getIntent().getStringExtra("retrievalReferenceNumber") != null) {
            retrievalReferenceNumber = getIntent().getStringExtra("retrievalReferenceNumber");
        }
        if (getIntent() != null && getIntent().getStringExtra("systemTrackingNumber") != null) {
            systemTrackingNumber = getIntent().getStringExtra("systemTrackingNumber");
        }
        if (getIntent() != null && getIntent().getStringExtra("batchNo") != null) {
            batchNo = getIntent().getStringExtra("batchNo");
        }
        if (getIntent() != null && getIntent().getStringExtra("posCati") != null) {
            posCati = getIntent().getStringExtra("posCati");
        }
        if (getIntent() != null && getIntent().getStringExtra("shopNo") != null) {
            shopNo = getIntent().getStringExtra("shopNo");
        }
        if (getIntent() != null && getIntent().getStringExtra("deviceName") != null) {
            deviceName = getIntent().getStringExtra("deviceName");
        }
        if (getIntent() != null && getIntent().getStringExtra("deviceId") != null) {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        // The watermark source is today's MMdd followed by the retrieval reference number; with a
        // 12-character reference this gives 16 digits, which is 8 BCD bytes.
        String dateSettlement = Utils.getToday_MMdd();
        String uniqueSrc = dateSettlement + retrievalReferenceNumber;
        if (uniqueSrc != null && !"".equals(uniqueSrc)) {
            // string2Bcd must yield at least 8 bytes, or the second arraycopy throws; the first 4
            // bytes are XORed with the next 4 into a 4-byte code shown as hex. Example: for 0315
            // plus 123456789012, if digits pack two per byte, the halves 03 15 12 34 and 56 78 90
            // 12 XOR to 55 6D 82 26.
            byte[] uniqueSrcBCD = Utils.string2Bcd(uniqueSrc);
            byte[] header = new byte[4];
            byte[] footer = new byte[4];
            System.arraycopy(uniqueSrcBCD, 0, header, 0, 4);
            System.arraycopy(uniqueSrcBCD, 4, footer, 0, 4);
            String uniqueCode = Utils.byteArray2HexString(Utils.getXorbyte(header, footer, 4));
            // sendElecSign refuses to send while the view's isViaWaterMask check is false.
            mElecSign.setWaterMarkText(uniqueCode);
        }
        mElecSign.setEnabled(true);
        // The activity is passed twice, once as a Context and once as the ReElecSignInterface that
        // receives callbacks; all services exist before any button can trigger toSign or toClose.
        reElecSignJHLService = new ReElecSignJHLService(this, this);
        reElecSignGuoWeiService = new ReElecSignGuoWeiService(this, this);
        reElecSignItronService = new ReElecSignItronService(this, this);
        reElecSignDonglianService = new ReElecSignDonglianService(this, this);
        reElecSignLiandiService = new ReElecSignLiandiService(this, this);
        reElecSignNewLandService = new ReElecSignNewLandService(this, this);
        reElecSignTianYuService = new ReElecSignTianYuService(this, this);
        reElecSignMoFangService = new ReElecSignMoFangService(this, this);
        reElecSignZhongCiService = new ReElecSignZhongCiService(this, this);
        reElecSignWellPayService = new ReElecSignWellPayService(this, this);
    }

    /**
     * Only the title back icon and the two buttons get click handlers; the other lookups feed
     * setData.
     */
    private void initView() {
        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleLeft.setOnClickListener(this);
        mTitleMid = (TextView) findViewById(R.id.title_mid);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mSaleSlipTitle = (LinearLayout) findViewById(R.id.sale_slip_title);
        mDashLine1 = (LinearLayout) findViewById(R.id.dash_line1);
        mResignBtn = (Button) findViewById(R.id.resign_btn);
        mResignBtn.setOnClickListener(this);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);
        mFinishBtn.setOnClickListener(this);
        mLl1 = (LinearLayout) findViewById(R.id.ll1);
        mCustomerName = (TextView) findViewById(R.id.customer_name);
        mTradeAmount = (TextView) findViewById(R.id.trade_amount);
        mSettleAccount = (TextView) findViewById(R.id.settle_account);
        mTradeTime = (TextView) findViewById(R.id.trade_time);
        mLl21 = (LinearLayout) findViewById(R.id.ll21);
        mDashLine2 = (LinearLayout) findViewById(R.id.dash_line2);
        mSignerTip = (TextView) findViewById(R.id.signer_tip);
        mElecSign = (ElecSign) findViewById(R.id.elec_sign);
        mLl22 = (LinearLayout) findViewById(R.id.ll22);
        mLl2 = (LinearLayout) findViewById(R.id.ll2);
    }

    @Override
    public void onClick(View v) {
        // Resign only wipes the canvas, finish starts the send pipeline, and the title back icon
        // asks for confirmation before cancelling, just as the back key does.
        switch (v.getId()) {
            case R.id.resign_btn:
                mElecSign.clearCanvas();
                break;
            case R.id.finish_btn:
                sendElecSign();
                break;
            case R.id.title_left:
                toShowDialogBack(this);
                break;
        }
    }

    private CustomDialog.Builder builder;

    /**
     * The isFinishing check keeps a dialog from being shown on an activity that is going away,
     * which would leave no window to attach it to.
     */
    private void toShowDialogBack(Context context) {
        if (!((Activity) context).isFinishing()) {
            builder = new CustomDialog.Builder(context);
            builder.setMessage(getString(R.string.sure_to_cancel_trade));
            builder.setTitle(getString(R.string.waring_tip));
            builder.setPositiveButton(getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // result is not set here, so it keeps its default false unless a
                            // reElecSign callback has already run; closeDev then reports this
                            // cancel message.
                            msg = getResources().getString(R.string.signature_cancel);
                            toClose();
                            // Disabling the back icon stops a second confirmation from starting
                            // another close while the first is in progress.
                            mTitleLeft.setEnabled(false);
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Three gates are checked in order: something is drawn, the watermark check passes, and the
     * network is up; each failure only shows a toast and leaves the canvas untouched.
     */
    private void sendElecSign() {
        if (!mElecSign.isSigned()) {
            Utils.showToast(this, getString(R.string.sign_tips));
        } else {
            if (!mElecSign.isViaWaterMask()) {
                Utils.showToast(this, getString(R.string.resign_tips));
            } else {
                if (Utils.isNetworkConnected(this)) {
                    // The loading bar stays up until closebar runs, from the SIGN_FAILED case or
                    // from closeDev.
                    Utils.loadingBar(this, null, 0, 60);
                    // Image conversion and file I/O run off the UI thread; any exception thrown on
                    // the way is reported as NO_SIGNAGUTER.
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
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper and may touch views even though the messages come from worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_SIGN:
                    toSign((String) msg.obj);
                    break;
                case SIGN_FAILED:
                    // Removes the JBIG file so a failed attempt leaves no stale output, then
                    // closes the loading bar so the user can retry.
                    deleteTempFile(false);
                    Utils.showToast(ReElecSignActivity.this, getString(R.string.elec_sign_read_fail));
                    Utils.closebar();
                    break;
                case NO_SIGNAGUTER:
                    Utils.showToast(ReElecSignActivity.this, getString(R.string.plz_sign));
                    break;
            }
        }
    };

    /**
     * Pipeline: the view bitmap is turned black and white, written as a byte matrix to srcmapPath,
     * decoded back, saved by BitmapSaver to monochromeMapPath, then compressed by JbigTools into
     * jbgPath. Each step feeds the next by file path, so the order cannot change. Every failure
     * branch posts SIGN_FAILED, and success posts TO_SIGN with the hex string.
     */
    public void takeScreenShot() throws Exception {
        Bitmap bm = mElecSign.getViewBitmap(true);
        Bitmap bitmap = PicTools.convertToBlackWhite(bm);
        byte[][] imgData = Compressor.img2Byte(bitmap);
        // The black-and-white bitmap is recycled once its bytes are taken and must not be used
        // after this.
        bitmap.recycle();
        Compressor.writeBytesToBmp(imgData, srcmapPath);
        Bitmap inputBitmap = BitmapFactory.decodeFile(srcmapPath);
        if (inputBitmap != null) {
            BitmapSaver convertor = new BitmapSaver();
            boolean flag = convertor.save(inputBitmap, monochromeMapPath);
            if (flag) {
                int status = JbigTools.bmp2jbg(monochromeMapPath, jbgPath);
                // A status of 0 is taken as success; any other value is handled as a failed
                // conversion.
                if (status == 0) {
                    signPic = Utils.readFileSdcard(jbgPath);
                    // Hex text is the form buildElecSignData receives as signData.
                    String signData = ISO8583Utile.bytesToHexString(signPic);
                    UIHelper.sendMsgToHandler(handler, TO_SIGN, signData);
                }else {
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
     * Only the JBIG file is removed; the two bitmaps stay and are overwritten on the next attempt.
     */
    private void deleteTempFile(boolean needClearData) {
        File file = new File(jbgPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs on a new thread so the service call does not block the UI.
     */
    private void toSign(final String signData) {
        new Thread() {
            @Override
            public void run() {
                // Prefixes are tested in order and the first match wins; deviceName must be
                // non-null here. A name matching no prefix calls no service, and each two-prefix
                // branch routes both models to one service.
                if (deviceName.startsWith("M60-A")) {
                    reElecSignJHLService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("SM30")) {
                    reElecSignGuoWeiService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("M7")) {
                    reElecSignItronService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("P27") || deviceName.startsWith("P84") ) {
                    reElecSignDonglianService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("M35") || deviceName.startsWith("M18")) {
                    reElecSignLiandiService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("ME30")) {
                    reElecSignNewLandService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("TY633") || deviceName.startsWith("TY711")) {
                    reElecSignTianYuService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("MP60")) {
                    reElecSignMoFangService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("ZCS01")) {
                    reElecSignZhongCiService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                } else if (deviceName.startsWith("HM30")) {
                    reElecSignWellPayService.buildElecSignData(signData, cardNoV, amountV,
                            retrievalReferenceNumber, batchNo, systemTrackingNumber, posCati, shopNo);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * The extra keys here must match the ones setData reads; a null argument is read back as null
     * and skipped there.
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

    private boolean result;
    private String msg;

    @Override
    public void reElecSign(boolean result, String msg) {
        Utils.isLogInfo(TAG, msg, false);
        this.result = result;
        this.msg = msg;
        toClose();
    }

    /**
     * Uses the same prefix routing as toSign, so the service that sent the data is the one asked
     * to close the device by deviceId; deviceName must be non-null.
     */
    private void toClose() {
        if (deviceName.startsWith("M60-A")) {
            reElecSignJHLService.close(deviceId);
        } else if (deviceName.startsWith("SM30")) {
            reElecSignGuoWeiService.close(deviceId);
        } else if (deviceName.startsWith("M7")) {
            reElecSignItronService.close(deviceId);
        } else if (deviceName.startsWith("P84") || deviceName.startsWith("P27")) {
            reElecSignDonglianService.close(deviceId);
        } else if (deviceName.startsWith("M18") || deviceName.startsWith("M35")) {
            reElecSignLiandiService.close(deviceId);
        } else if (deviceName.startsWith("ME30")) {
            reElecSignNewLandService.close(deviceId);
        } else if (deviceName.startsWith("TY633") || deviceName.startsWith("TY711")) {
            reElecSignTianYuService.close(deviceId);
        } else if (deviceName.startsWith("MP60")) {
            reElecSignMoFangService.close(deviceId);
        } else if (deviceName.startsWith("ZCS01")) {
            reElecSignZhongCiService.close(deviceId);
        } else if (deviceName.startsWith("HM30")) {
            reElecSignWellPayService.close(deviceId);
        }
    }

    @Override
    public void checkSn(boolean result, String msg) {

    }

    @Override
    public void closeDev() {
        Utils.closebar();
        ReElecSignFinishActivity.toReElecSignFinishActivity(this, result, msg);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same confirmation dialog as the title icon, so the
        // key never finishes the activity directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            toShowDialogBack(this);//表示按返回键 时的操作
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
