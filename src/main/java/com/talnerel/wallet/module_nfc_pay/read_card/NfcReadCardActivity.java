/*
 * Runs the purchase screen that waits for a contactless card, asks for a PIN, and hands the
 * finished purchase to the signature screen. onCreate creates the presenter and copies the launch
 * extras into both this activity and the presenter. onResume and onPause start and stop
 * NfcCardReader, and each new intent is passed to NfcCardReader.readCard. The presenter answers an
 * NfcReadCardInfo event by calling showPinDialog. The PIN pad callback returns the PIN to
 * presenter.encryptPin, and the presenter then calls navigateToElecSign. A back press or a
 * cancelled PIN pad both open PayFinishActivity with a failure result and close this screen.
 */
package com.talnerel.wallet.module_nfc_pay.read_card;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.util.common.PinPadCallback;
import com.talnerel.payment.util.common.PinPadUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayFinishActivity;
import com.talnerel.wallet.module_nfc_pay.elec_sign.NfcElecSignActivity;
import com.talnerel.wallet.module_nfc_pay.utils.NfcCardReader;
import com.talnerel.wallet.module_nfc_pay.utils.NfcDeviceConfig;
import com.talnerel.wallet.util.AmountFormatter;

public class NfcReadCardActivity extends BaseTitleActivity implements NfcReadCardView {

    @BindView(R.id.tv_amount_text)
    TextView mTvAmountText;
    @BindView(R.id.tv_settle_account)
    TextView mTvSettleAccount;

    private NfcReadCardPresenter presenter;
    /**
     * These extras are filled once by loadIntentExtras. amount is also given to NfcCardReader.init
     * on every resume and forwarded to the signature screen.
     */
    private String bankCustomerNo;
    private String amount;
    private String field46;
    private String field40;
    private String vouchersNos;
    private MyExtra myExtra;

    @Override
    protected int getLayoutId() {
        return R.layout.nfc_activity_read_card;
    }

    @Override
    protected void initView(View view) {
        setTitleText("");

        TextView tvProtocol = findViewById(R.id.tv_protocol);
        SpannableString spannableString = new SpannableString(getString(R.string.nfc_protocol_text));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines the characters at indices 7 to 16 (ten characters) of the protocol text.
        // setSpan throws if the string resource is shorter than 17 characters, so these offsets
        // must change with the text.
        spannableString.setSpan(underlineSpan, 7, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvProtocol.append(spannableString);
        // Shows the logged-in user's card number in masked form. The same view is later the anchor
        // for the PIN pad.
        mTvSettleAccount.setText(MaskUtils.maskCardNo(UserInfoUtils.getCardNo(mContext)));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be set before loadIntentExtras, which calls
        // presenter.setTransactionParams. Its constructor also registers it with EventBus, and
        // onDestroy undoes that.
        setPresenter(new NfcReadCardPresenterImpl(this,this));
        loadIntentExtras();
    }
    private void loadIntentExtras(){
        bankCustomerNo = getIntent().getStringExtra("bankCustomerNo");
        amount = getIntent().getStringExtra("amount");
        field46 = getIntent().getStringExtra("field46");
        field40 = getIntent().getStringExtra("field40");
        mTvAmountText.setText(AmountFormatter.formatAmount(amount));

        // Defaults to an empty string, so a null vouchersNos is never forwarded to the signature
        // screen.
        vouchersNos = getIntent().getStringExtra("vouchersNos") != null ? getIntent().getStringExtra("vouchersNos") : "";
        // myExtra stays null when the extra is absent. navigateToElecSign creates one on demand.
        if (getIntent().getSerializableExtra("myExtra") != null) {
            myExtra = (MyExtra) getIntent().getSerializableExtra("myExtra");
        }
        presenter.setTransactionParams(bankCustomerNo, amount, field46, field40, vouchersNos, myExtra);
    }

    @Override
    public void onDestroy() {
        // Unregisters the presenter from EventBus before the activity goes away. Without this, the
        // default bus keeps the presenter, and through it this view, and goes on delivering card
        // events to it.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finishWithFailure();
    }

    /**
     * Sends result code "1" and the scan-error message to PayFinishActivity, then finishes so the
     * back stack does not return to a half-finished read.
     */
    private void finishWithFailure() {
        Intent intent = new Intent();
        intent.putExtra("mpos_result_code", "1");
        intent.putExtra("mpos_read_card_fail_msg", getString(R.string.nfc_match_scan_card_error));
        intent.setClass(mContext, PayFinishActivity.class);
        startActivity(intent);
        finish();
    }

    public void setPresenter(NfcReadCardPresenter presenter){
        this.presenter=presenter;
    }

    @Override
    public void navigateToElecSign(ExtendPayBean payInfo, String cardNo) {
        // Creates a MyExtra when none arrived so that the terminal id can still be attached for
        // the next screen.
        if (myExtra == null) {
            myExtra = new MyExtra();
        }
        // Copies the terminal id out of the purchase bean that the presenter just built.
        myExtra.setPosCati(payInfo.getUnionPayBean().getCardAcceptorTerminalId());
        Intent intent = new Intent(mContext, NfcElecSignActivity.class);
        intent.putExtra("pan", cardNo);
        intent.putExtra("amount", amount);
        intent.putExtra("deviceId", NfcDeviceConfig.deviceId);
        intent.putExtra("deviceName", NfcDeviceConfig.deviceName);
        intent.putExtra("extendPayBean", payInfo);
        intent.putExtra("myExtra", myExtra);
        intent.putExtra("buyCount", "0");
        intent.putExtra("bankCustomerNo", bankCustomerNo);
        intent.putExtra("vouchersNos", vouchersNos);
        startActivity(intent);
        // Finishes so this reader screen does not stay under the signature screen.
        finish();
    }

    @Override
    public void showPinDialog(String cardNo) {
        PinPadUtils.showPinPad(mContext, mTvSettleAccount, 0, 0, new PinPadCallback() {
            @Override
            public void onPinEntered(String pinBlock) {
                // An empty PIN becomes the all-F sentinel. encryptPin passes that sentinel through
                // unencrypted, and the message builder then marks the purchase as having no PIN.
                if (TextUtils.isEmpty(pinBlock)) {
                    pinBlock = "FFFFFFFFFFFFFFFF";
                }
                // The return value is ignored because the presenter builds the message and
                // navigates on its own before returning.
                presenter.encryptPin(pinBlock);
            }

            @Override
            public void onCancel() {
                // On cancel, closes the loading indicator and the pad before leaving with the
                // failure result.
                LoadingUtils.dismissLoading();
                PinPadUtils.dismissPinPad();
                finishWithFailure();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Read errors are only printed, so a failed read leaves the screen waiting for another
            // tap.
            NfcCardReader.readCard(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // init runs again on every resume with the current amount and must come before
            // startReading.
            NfcCardReader.init(this, amount);
            NfcCardReader.startReading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while the PIN pad is open closes the pad, so the user must tap the
        // card again on return.
        LoadingUtils.dismissLoading();
        PinPadUtils.dismissPinPad();
        try {
            NfcCardReader.stopReading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
