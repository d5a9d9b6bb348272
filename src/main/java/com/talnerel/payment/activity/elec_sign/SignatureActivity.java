/*
 * Shows the electronic signature screen for a card payment. It fills in the customer name, amount,
 * masked card number and a local transaction time, then lets the user sign on an ElecSign pad over
 * a watermark derived from the date and reference number. The finish button hands the signed
 * bitmap to the presenter, which encodes it off the main thread and calls back
 * onSwitchingDataReady; the activity then submits the trade. Each risk callback stores riskPassed
 * and riskMsg and asks the presenter to load risk rules again. finishWithResult maps those fields
 * to a result code and extras for the caller, and the back key and title arrow both go through a
 * cancel dialog.
 */
package com.talnerel.payment.activity.elec_sign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.R;
import com.talnerel.payment.common.widget.ElecSign;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.payment.entity.ElecOtherInfo;
import com.talnerel.payment.entity.RiskControlInfoBean;

/**
 * 电子签名界面
 * 采集签名并提交交易，处理风控结果后将交易结果返回给调用方
 */
public class SignatureActivity extends Activity implements View.OnClickListener, SignatureView {

    private static final String TAG = SignatureActivity.class.getSimpleName();
    
    /**
     * Created in initData, so it is null until then; connectDevice and every view callback rely on
     * onCreate having run initData first.
     */
    private SignaturePresenter presenter;
    
    // 成员变量声明
    private ImageView titleLeftView;
    private TextView titleMidView;
    private Button resignButton;
    private Button finishButton;
    private TextView customerNameView;
    private TextView tradeAmountView;
    private TextView settleAccountView;
    private TextView tradeTimeView;
    private LinearLayout dashLine2;
    private TextView signerTipView;
    private ElecSign elecSign;
    private LinearLayout signContainer;
    
    private boolean initialized;
    private String deviceName;
    /**
     * Stays null when the launching intent has no deviceId extra, and is passed on to the
     * presenter as it is.
     */
    private String deviceId;
    private String amount;
    private String pan;
    
    private ExtendPayBean extendPayBean;
    /**
     * Built in initData from the caller's extendPayBean plus the local date and time; it receives
     * the encoded signature as switching data before the trade is submitted with it.
     */
    private UnionPayBean unionPayBean;
    private MyExtra myExtra;
    private ElecOtherInfo elecOtherInfo;
    /**
     * Set only by onRiskRuleLoaded; on a failed result finishWithResult checks it for null to
     * choose between result codes 2 and 3.
     */
    private RiskControlInfoBean riskControlInfo;
    
    /**
     * Last pass flag and message from the presenter's risk callbacks; finishWithResult turns them
     * into the activity result.
     */
    private boolean riskPassed;
    /**
     * Starts empty, so a result built before any callback carries an empty message rather than
     * null.
     */
    private String riskMsg = "";
    private Context context;

    /**
     * Must run after initViews, because it writes to the text views and elecSign, and before
     * connectDevice, which needs the presenter created here.
     */
    private void initData() {
        presenter = new SignaturePresenterImpl(context, UrlUtils.getBaseUrl(context), this);
        
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        deviceName = intent.getStringExtra("deviceName");
        pan = intent.getStringExtra("pan");
        // extendPayBean and its UnionPayBean must be present, since the bean copy below reads them
        // without a null check.
        extendPayBean = (ExtendPayBean) intent.getSerializableExtra("extendPayBean");
        myExtra = (MyExtra) intent.getSerializableExtra("myExtra");
        
        elecOtherInfo = new ElecOtherInfo();
        elecOtherInfo.setBuyCount(intent.getStringExtra("buyCount"));
        elecOtherInfo.setBankCustomerNo(intent.getStringExtra("bankCustomerNo"));
        elecOtherInfo.setRecommendCusNo(intent.getStringExtra("recommendCusNo"));
        elecOtherInfo.setAmount(amount);
        elecOtherInfo.setVouchersNos(intent.getStringExtra("vouchersNos"));
        
        // deviceId is only assigned when the extra is present, so an absent extra leaves the field
        // null.
        String deviceIdParam = intent.getStringExtra("deviceId");
        if (deviceIdParam != null) {
            deviceId = intent.getStringExtra("deviceId");
        }
        
        // 准备交易数据
        unionPayBean = new UnionPayBean();
        // Terminal id, merchant id and amount come from the caller's bean, while the card number
        // comes from the separate pan extra.
        unionPayBean.setCardAcceptorTerminalId(extendPayBean.getUnionPayBean().getCardAcceptorTerminalId());
        unionPayBean.setCardAcceptorId(extendPayBean.getUnionPayBean().getCardAcceptorId());
        unionPayBean.setAmount(extendPayBean.getUnionPayBean().getAmount());
        unionPayBean.setPan(pan);
        
        // The settlement date and local date share one reading of the current date. The reference
        // number is currentTime without its first two characters, and the local time is
        // currentTime from index 8 on, so currentTime needs at least 8 characters or substring
        // throws.
        String currentDate = DateTimeUtil.getCurrentDate();
        String currentTime = DateTimeUtil.getCurrentTime();
        unionPayBean.setDateSettlement(currentDate);
        unionPayBean.setRetrievalReferenceNumber(currentTime.substring(2));
        unionPayBean.setDateLocalTransaction(currentDate);
        unionPayBean.setTimeLocalTransaction(currentTime.substring(8));

        customerNameView.setText(UserInfoUtils.getCustomerName(context));
        tradeAmountView.setText(getString(R.string.money_flag) + amount);
        settleAccountView.setText(MaskUtils.maskCardNo(unionPayBean.getPan()));
        // Date and time are joined before formatting, so the shown time is exactly the one stored
        // in the bean.
        tradeTimeView.setText(DateTimeUtil.formatDateTime(unionPayBean.getDateLocalTransaction() + unionPayBean.getTimeLocalTransaction()));
        
        // 生成水印
        String rawWatermark = unionPayBean.getDateSettlement() + unionPayBean.getRetrievalReferenceNumber();
        // The watermark takes the first 8 converted bytes of date plus reference number, splits
        // them into two 4-byte halves, combines them with CryptoUtils.xorBytes and turns the
        // 4-byte result back into text. Fewer than 8 bytes makes arraycopy throw.
        if (rawWatermark != null && !"".equals(rawWatermark)) {
            byte[] watermarkBytes = CryptoUtils.stringToBytes(rawWatermark);
            byte[] firstHalf = new byte[4];
            byte[] secondHalf = new byte[4];
            System.arraycopy(watermarkBytes, 0, firstHalf, 0, 4);
            System.arraycopy(watermarkBytes, 4, secondHalf, 0, 4);
            byte[] xorResult = CryptoUtils.xorBytes(firstHalf, secondHalf, 4);
            String watermarkText = CryptoUtils.bytesToString(xorResult);
            elecSign.setWaterMarkText(watermarkText);
        }
        
        // The pad is enabled only after the watermark has been applied.
        elecSign.setEnabled(true);
    }

    private void initViews() {
        // 查找和初始化所有视图组件
        titleLeftView = (ImageView) findViewById(R.id.title_left);
        titleMidView = (TextView) findViewById(R.id.title_mid);
        resignButton = (Button) findViewById(R.id.resign_btn);
        finishButton = (Button) findViewById(R.id.finish_btn);
        customerNameView = (TextView) findViewById(R.id.customer_name);
        tradeAmountView = (TextView) findViewById(R.id.trade_amount);
        settleAccountView = (TextView) findViewById(R.id.settle_account);
        tradeTimeView = (TextView) findViewById(R.id.trade_time);
        dashLine2 = (LinearLayout) findViewById(R.id.dash_line2);
        signerTipView = (TextView) findViewById(R.id.signer_tip);
        elecSign = (ElecSign) findViewById(R.id.elec_sign);
        signContainer = (LinearLayout) findViewById(R.id.ll22);

        // 设置点击监听器
        finishButton.setOnClickListener(this);
        resignButton.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);

        initialized = true;
        titleMidView.setText(R.string.sign_title);
        signerTipView.setText(Html.fromHtml(getString(R.string.signer_tip)));
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the dash line is drawn on a software layer.
        dashLine2.setLayerType(1, (android.graphics.Paint) null);
    }

    private void connectDevice() {
        presenter.connectDevice(deviceName);
    }

    /**
     * The negative button only closes the dialog. Confirming does not finish at once: it shows a
     * 60-second loading countdown, disables the title arrow and asks the presenter for risk rules,
     * after which the screen waits for the presenter's callbacks.
     */
    private void showCancelDialog() {
        DialogUtils.showConfirmDialog(context, getString(R.string.waring_tip), getString(R.string.sure_to_cancel_trade), getString(R.string.ensure), getString(R.string.cancel), new DialogUtils.DialogClickListener() {
            public void onNegativeListener(DialogInterface dialog, DialogAction action) {
                dialog.dismiss();
            }

            public void onPositiveListener(DialogInterface dialog, DialogAction action) {
                dialog.dismiss();
                SignatureActivity.this.showCountdown(60);
                SignatureActivity.this.titleLeftView.setEnabled(false);
                presenter.loadRiskRule(deviceName, deviceId);
            }
        });
    }

    /**
     * Without a network connection it clears any loading indicator, shows a toast and returns with
     * the finish button left as it was.
     */
    private void submitSignature() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(context, getString(R.string.network_not_connected));
            return;
        }

        if (!initialized) {
            SignatureActivity.this.showCountdown(180);
            finishButton.setEnabled(false);
            presenter.submitTrade(deviceName, deviceId, myExtra, null, extendPayBean, elecOtherInfo);
        } else if (!elecSign.isSigned()) {
            MessageUtils.showToast(context, getString(R.string.sign_tips));
            return;
        } else if (!elecSign.isSignValid()) {
            MessageUtils.showToast(context, getString(R.string.resign_tips));
            return;
        } else {
            // The button is disabled before encoding starts so a second tap cannot submit again;
            // onSignReadFailed enables it once more.
            finishButton.setEnabled(false);
            presenter.submitSignatureImage(elecSign.getSignBitmap(true));
        }
    }

    /**
     * Keeps the pass flag and message the presenter held when the risk-info fetch failed, leaves
     * riskControlInfo unchanged, and loads risk rules again.
     */
    @Override
    public void onRiskRuleFailed(boolean passed, String msg) {
        LogUtils.debug(TAG, "获取风控规则失败");
        riskPassed = passed;
        riskMsg = msg;
        presenter.loadRiskRule(deviceName, deviceId);
    }

    /**
     * Receives the Base64 JBIG signature on the main thread; it is stored in the bean as switching
     * data, and only after that is the trade submitted with the complete bean.
     */
    @Override
    public void onSwitchingDataReady(String switchingData) {
        unionPayBean.setSwitchingData(switchingData);
        presenter.submitTrade(deviceName, deviceId, myExtra, unionPayBean, extendPayBean, elecOtherInfo);
    }

    /**
     * Reached when encoding returned null: the temporary JBIG file is deleted and the finish
     * button re-enabled so the user can submit again.
     */
    @Override
    public void onSignReadFailed() {
        DialogUtils.showOneButtonDialog(context, getString(R.string.waring_tip), getString(R.string.elec_sign_read_fail), getString(R.string.ensure), (dialog, action) -> dialog.dismiss());
        presenter.clearSignatureCache();
        finishButton.setEnabled(true);
    }

    /**
     * Risk passed with hongbao_enable true gives result 3000 with the amount and terminal number.
     * Risk passed otherwise gives 2000 with code "0" and riskMsg. Not passed gives 4000 with code
     * "2", or "3" plus the risk info when onRiskRuleLoaded stored one; for example passed false
     * with riskControlInfo set yields 4000 and mpos_result_code "3".
     */
    @Override
    public void finishWithResult() {
        if (riskPassed) {
            // Storing false for a missing key keeps the Boolean cast and unboxing on the next line
            // from failing on null.
            if (ConfigStore.getInstance().getValue("hongbao_enable") == null) {
                ConfigStore.getInstance().putValue("hongbao_enable", false);
            }
            boolean hongbaoEnabled = (Boolean) ConfigStore.getInstance().getValue("hongbao_enable");
            if (hongbaoEnabled) {
                // myExtra comes from the launching intent and must be non-null on this path.
                String terminalNo = myExtra.getPosCati();
                Intent intent = new Intent();
                intent.putExtra("amount", amount);
                intent.putExtra("terminalNo", terminalNo);
                setResult(3000, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("mpos_result_code", "0");
                intent.putExtra("mpos_result_msg", riskMsg);
                setResult(2000, intent);
            }
        } else {
            Intent intent = new Intent();
            if (riskControlInfo == null) {
                intent.putExtra("mpos_result_code", "2");
            } else {
                intent.putExtra("mpos_result_code", "3");
                intent.putExtra("mpos_risk_msg", this.riskControlInfo);
            }
            intent.putExtra("mpos_result_msg", riskMsg);
            setResult(4000, intent);
        }
        finish();
    }

    @Override
    public void dismissLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showCountdown(int seconds) {
        // Shows the loading indicator with an empty message and passes the seconds through to
        // LoadingUtils.
        LoadingUtils.showLoading(context, "", 0, seconds);
    }

    /**
     * riskInfo must be non-null, since its toString is logged. Storing it turns a failed result
     * into code 3 in finishWithResult; then risk rules are loaded again, as in the other risk
     * callbacks.
     */
    @Override
    public void onRiskRuleLoaded(boolean passed, String msg, RiskControlInfoBean riskInfo) {
        LogUtils.debug(TAG, "获取风控规则成功：" + riskInfo.toString());
        riskControlInfo = riskInfo;
        riskPassed = passed;
        riskMsg = msg;
        presenter.loadRiskRule(deviceName, deviceId);
    }

    /**
     * Arrives after a trade or risk-rule result; like onRiskRuleFailed and onRiskRuleLoaded it
     * stores the outcome and asks the presenter for risk rules again.
     */
    @Override
    public void onRiskChecked(boolean passed, String msg) {
        riskPassed = passed;
        riskMsg = msg;
        presenter.loadRiskRule(deviceName, deviceId);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Resign only clears the pad and changes no presenter state.
        if (id == R.id.resign_btn)
            this.elecSign.clear();
        else if (id == R.id.finish_btn)
            submitSignature();
        else if (id == R.id.title_left)
            showCancelDialog();
    }

    /**
     * Order matters: views first, then data, which writes to the views and creates the presenter,
     * then the device call that uses it. The activity is added to ActivityStack here and removed
     * again in onDestroy.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_elecsign);
        ActivityStack.addActivity(this);
        context = this;
        initViews();
        initData();
        connectDevice();
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; it is consumed and sent to the cancel dialog, so
        // back never closes the screen directly.
        if (4 == keyCode) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
