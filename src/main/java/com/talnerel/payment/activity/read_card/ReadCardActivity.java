/*
 * initData looks up the reader by the intent's identifier and starts a purchase on CardSwipeFlow,
 * with this activity as TransCallback. The flow's worker threads report back through onStatus and
 * onResult, which hop to the UI thread. A successful read opens SignatureActivity, and its result
 * in onActivityResult ends the flow. The finished flag and CardReadCallbackHolder.takeListener
 * together make the listener hear at most one outcome, whether from a failure, a cancel or the
 * signature result.
 */
package com.talnerel.payment.activity.read_card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.CardReadCallbackHolder;
import com.talnerel.payment.CardReadListener;
import com.talnerel.payment.R;
import com.talnerel.payment.activity.elec_sign.SignatureActivity;
import com.talnerel.payment.callback.TransCallback;
import com.talnerel.payment.device.CardSwipeFlow;
import com.talnerel.payment.util.common.PinPadCallback;
import com.talnerel.payment.util.common.PinPadUtils;
import com.talnerel.http.common.event.PinPadMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads the card for a payment on the checked reader: the reader waits for a swipe, insert or tap,
 * then the PIN is taken (on the reader's keypad, or on the phone's PIN pad for readers without
 * one); the purchase message goes on to the signature screen. The outcome reaches the
 * CardReadListener given to CardReadManager: a failed read through onCardRead (result code "1"),
 * the payment's result through onCardReadResult.
 */
public class ReadCardActivity extends BaseTitleActivity implements TransCallback {
    private static final String TAG = "ReadCardActivity";
    /**
     * Request code of the signature screen; onActivityResult ignores any other code.
     */
    private static final int REQUEST_SIGN = 1001;

    private TextView amountText;
    private TextView statusText;
    private TextView deviceText;

    private String amount;
    private Pos pos;
    private MyExtra myExtra;
    /**
     * Set by the first outcome; later cancels, worker callbacks and results are then dropped.
     */
    private boolean finished;

    /**
     * Copies all extras of the given intent. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void start(Context context, Intent intent) {
        Intent read = new Intent(intent);
        read.setClass(context, ReadCardActivity.class);
        if (!(context instanceof Activity)) {
            read.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(read);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_card;
    }

    @Override
    protected void initView(View view) {
        setTitleText(R.string.read_card_title);
        amountText = view.findViewById(R.id.read_card_amount);
        statusText = view.findViewById(R.id.read_card_status);
        deviceText = view.findViewById(R.id.read_card_device);
        // The title bar's back arrow cancels the same way as the back key.
        getBackView().setOnClickListener(v -> cancelRead());
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        myExtra = (MyExtra) intent.getSerializableExtra("myExtra");
        if (myExtra == null) {
            myExtra = new MyExtra();
        }
        amountText.setText(getString(R.string.money_flag) + amount);
        String identifier = intent.getStringExtra("identifier");
        // An empty identifier skips the lookup and leaves pos null.
        pos = TextUtils.isEmpty(identifier) ? null : new Pos().queryLandiPosByIdentifier(this,
                UserInfoUtils.getUserId(this), UserInfoUtils.getMerchantCode(this), identifier);
        // Without a reader or an amount the read cannot start, so the listener gets a failure and
        // the screen closes.
        if (pos == null || TextUtils.isEmpty(amount)) {
            fail(getString(R.string.to_pay_read_card_fail));
            return;
        }
        deviceText.setText(pos.getName());
        // The reader's posCati goes into myExtra, which later travels to the signature screen.
        myExtra.setPosCati(pos.getPosCati());
        statusText.setText(R.string.read_card_waiting);
        DevInfo devInfo = new DevInfo();
        devInfo.setName(pos.getName());
        devInfo.setId(pos.getIdentifier());
        // Starts waiting for a card; progress and outcome come back on worker threads through
        // onStatus and onResult.
        CardSwipeFlow.getInstance().initForPurchase(this, devInfo, "156", pos.getPosCati(), pos.getShopNo(),
                intent.getStringExtra("field40"), amount, intent.getStringExtra("field46"), myExtra, this)
                .requestSwipe();
    }

    @Override
    public void onBackPressed() {
        cancelRead();
    }

    private void cancelRead() {
        // Once an outcome has been reported there is nothing left to cancel.
        if (finished) {
            return;
        }
        PinPadUtils.dismissPinPad();
        if (pos != null) {
            DevInfo devInfo = new DevInfo();
            devInfo.setName(pos.getName());
            devInfo.setId(pos.getIdentifier());
            // A separate read-mode flow sends the cancel to the reader; its completion is only
            // logged.
            CardSwipeFlow.getInstance().initForRead(this, devInfo, () -> LogUtils.debug(TAG, "读卡已取消")).requestCancelSwipe();
        }
        fail(getString(R.string.cancel_transaction));
    }

    /** The read failed: the listener gets result code "1" with the reason, and the screen closes. */
    private void fail(String message) {
        if (finished) {
            return;
        }
        // Set before the listener is told, so any later fail or result returns at the guard.
        finished = true;
        PinPadUtils.dismissPinPad();
        Intent result = new Intent();
        result.putExtra("mpos_result_code", "1");
        result.putExtra("mpos_read_card_fail_msg", message);
        result.putExtra("amount", amount);
        // takeListener clears the holder, so a listener is told at most once, even across screens
        // that share the holder.
        CardReadListener listener = CardReadCallbackHolder.getInstance().takeListener();
        if (listener != null) {
            listener.onCardRead(result);
        }
        finish();
    }

    // ------------------------------------------------------------------ TransCallback (worker threads)

    @Override
    public void onStatus(int status) {
        // Callbacks arrive on worker threads; the views and finished are only touched on the UI
        // thread.
        runOnUiThread(() -> {
            if (finished) {
                return;
            }
            // Status 2 shows the phone's PIN pad, and status 1 tells the user to enter the PIN on
            // the reader; other values change nothing.
            if (status == 2) {
                statusText.setText(R.string.read_card_input_pin);
                PinPadUtils.showPinPad(this, statusText, 0, 0, new PinPadCallback() {
                    @Override
                    public void onPinEntered(String pin) {
                        statusText.setText(R.string.read_card_processing);
                        // The PIN is posted on the default EventBus, and an empty entry is
                        // replaced by the fixed filler string.
                        EventBus.getDefault().post(new PinPadMessageEvent(true, TextUtils.isEmpty(pin) ? "FFFFFFFFFFFFFFFF" : pin));
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled pad posts a negative event with no PIN; the screen itself
                        // stays open.
                        EventBus.getDefault().post(new PinPadMessageEvent(false, ""));
                    }
                });
            } else if (status == 1) {
                statusText.setText(R.string.read_card_pin_on_reader);
            }
        });
    }

    @Override
    public void onResult(boolean success, String msg, ExtendPayBean exPayBean, String pan) {
        runOnUiThread(() -> {
            if (finished) {
                return;
            }
            // A null message bean counts as failure even when success is true.
            if (!success || exPayBean == null) {
                fail(TextUtils.isEmpty(msg) ? getString(R.string.to_pay_read_card_fail) : msg);
                return;
            }
            statusText.setText(R.string.read_card_done);
            Intent intent = getIntent();
            Intent sign = new Intent(this, SignatureActivity.class);
            sign.putExtra("amount", amount);
            sign.putExtra("deviceName", pos.getName());
            sign.putExtra("deviceId", pos.getIdentifier());
            sign.putExtra("pan", pan);
            sign.putExtra("extendPayBean", exPayBean);
            sign.putExtra("myExtra", myExtra);
            // Order details from the caller's intent are handed on untouched to the signature
            // screen.
            sign.putExtra("buyCount", intent.getStringExtra("buyCount"));
            sign.putExtra("bankCustomerNo", intent.getStringExtra("bankCustomerNo"));
            sign.putExtra("recommendCusNo", intent.getStringExtra("recommendCusNo"));
            sign.putExtra("vouchersNos", intent.getStringExtra("vouchersNos"));
            // finished stays false here: the outcome is reported only when the signature screen
            // returns.
            startActivityForResult(sign, REQUEST_SIGN);
        });
    }

    @Override
    public void onFinish() {
        // The flow's end says nothing about the outcome, which onResult and onActivityResult
        // report.
        LogUtils.debug(TAG, "读卡流程结束");
    }

    /**
     * The signature screen's result: 3000 paid with a red packet, 2000 paid, 4000 not paid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGN || finished) {
            return;
        }
        finished = true;
        // A null data, as when the signature screen closes without setting a result, gets an empty
        // intent, so the listener still receives the amount.
        Intent result = data != null ? data : new Intent();
        if (!result.hasExtra("amount")) {
            result.putExtra("amount", amount);
        }
        // Any other code, for example 0 from RESULT_CANCELED, is marked with result code 2 and the
        // payment-failed message.
        if (resultCode != 2000 && resultCode != 3000 && resultCode != 4000) {
            result.putExtra("mpos_result_code", "2");
            result.putExtra("mpos_result_msg", getString(R.string.to_pay_fail));
        }
        CardReadListener listener = CardReadCallbackHolder.getInstance().takeListener();
        if (listener != null) {
            // The boolean is true only for 3000.
            listener.onCardReadResult(result, resultCode == 3000);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes a PIN pad that is still showing, so it does not outlive the screen.
        PinPadUtils.dismissPinPad();
        super.onDestroy();
    }
}
