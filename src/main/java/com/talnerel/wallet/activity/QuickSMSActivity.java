/*
 * Second step of a quick card payment: shows the amount and masked phone from the card passed in,
 * asks for an SMS code as soon as the listeners are set, and submits the trade with the code the
 * user types. Network calls run on plain background threads and report back only through handler
 * messages, whose cases run on the main thread and update the countdown, the buttons and the
 * loading bar. A successful SMS request keeps the order number in smsBean and also saves it
 * through SaveInfoUtil, and trade reads it back from one of the two. When the result page returns
 * RESULT_OK, this screen passes it on and finishes.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.QuickSMSBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import com.talnerel.wallet.activity.result.ResultActivity;

/**
 * 输入快捷短信验证码界面
 */
public class QuickSMSActivity extends BaseTitleActivity {
    /**
     * Message codes for handler: the two SMS outcomes, the countdown tick and reset, and the trade
     * outcomes; only TRADE_FINISH and TRADE_FAIL carry a String in msg.obj.
     */
    private static final int SMS_SCUCC = 99;
    private static final int SMS_FAIL = 100;
    private static final int RESEND = 200;
    private static final int CUTING = 300;
    private static final int TRADE_FINISH = 400;
    private static final int TRADE_ING = 450;
    private static final int TRADE_FAIL = 500;

    private Button btn_next;
    private Button btn_smsCode;// 获取短信验证码

    private EditText et_smsCode;
    private TextView tv_phone;// 信用卡绑定的电话号码
    private TextView tv_amount;// 金额

    private double amount;
    private CardBean cardBean;
    /**
     * Seconds left before the code can be requested again; lowered by the countdown runnable and
     * put back to SMS_INTERVAL by the RESEND case.
     */
    private int cutDown;
    private final int SMS_INTERVAL = 60;
    /**
     * Result kind passed to ResultActivity; set on the worker thread just before TRADE_FINISH is
     * sent, so the handler reads the value for that trade.
     */
    private int resultType;
    private QuickSMSBean smsBean;//短信验证码返回的信息

    @Override
    protected int containerLayout() {
        return R.layout.activity_quick_sms;
    }

    @Override
    protected void initView(View containerView) {
        setCenterTitle(R.string.quick_collect_money);

        tv_amount = (TextView) findViewById(R.id.tv_quick_amount);
        et_smsCode = (EditText) findViewById(R.id.et_verification_code);
        btn_smsCode = (Button) findViewById(R.id.btn_send_verification_code);
        tv_phone = (TextView) findViewById(R.id.tv_credit_card_number);
        btn_next = (Button) findViewById(R.id.btn_quick_collect);
        initData();
    }

    private void initData() {
        // Both extras are put by QuickTradeCardInfoActivity.next under the same keys, and the card
        // bean already holds the validity and CVN2 checked on that screen.
        Bundle bundle = getIntent().getExtras();
        cardBean = (CardBean) bundle.getSerializable("carBean");
        amount = bundle.getDouble("amount");
        // The pattern keeps two decimals with no grouping and no forced integer digit: 1234.5
        // shows as 1234.50, while 0.5 shows as .50.
        DecimalFormat df = new DecimalFormat("##.00");
        String amount_payment_trade_display = df.format(amount);
        tv_amount.setText("￥" + amount_payment_trade_display);

        tv_phone.setText(Utils.hideMobile(cardBean.getPhone()));

        // 短信验证码
        cutDown = SMS_INTERVAL;// 读秒时间60s
    }

    @Override
    protected void initListener() {
        // Because the SMS request is sent at the end of this method, one code is requested every
        // time initListener runs, before the user taps anything.
        btn_smsCode.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // 自动发送短信验证码
        sendSmsCode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_verification_code:
                sendSmsCode();
                break;
            case R.id.btn_quick_collect:
                // 防抖动
                btn_next.setEnabled(false);
                // btn_next stays disabled until trade re-enables it for an empty code or the
                // handler gets TRADE_FINISH or TRADE_FAIL, so a second tap cannot start a parallel
                // trade.
                trade();
                break;
        }
    }

    private void sendSmsCode() {
        // The loading bar opened here is closed only by the SMS_SCUCC or SMS_FAIL case of handler,
        // which is why the error branch and the catch both send SMS_FAIL.
        Utils.loadingBar(this, null, 0, 10);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.e(TAG, "amount====" + amount);
                    String info = ServerInterface.snedQuickPaySmsCode(mContext,
                            cardBean.getPhone(), cardBean.getCreditCard(),
                            String.valueOf(amount),
                            cardBean.getCustomerOrderId(), cardBean.getCvn2());
                    HttpClientBean bean = Utils.getGson().fromJson(info,
                            HttpClientBean.class);
                    Utils.showToast(mContext, bean.getMsg());
                    // Only a trimmed code of "00" counts as sent; any other code, a null code, or
                    // an exception in the call or the parsing ends in SMS_FAIL, which just closes
                    // the loading bar and leaves the resend button as it was.
                    if (bean.getCode() != null
                            && "00".equals(bean.getCode().trim())) {
                        Utils.sendMsgToHandler(handler, SMS_SCUCC);

                        // mobileData is a nested JSON string parsed into QuickSMSBean; its order
                        // number is saved through SaveInfoUtil so trade can still find it when
                        // smsBean is null.
                        String mobileData = bean.getMobileData();
                        smsBean = Utils.getGson().fromJson(mobileData,
                                QuickSMSBean.class);

                        // 保存订单号
                        SaveInfoUtil.saveQuickOrderNum(QuickSMSActivity.this,
                                smsBean.getOrderNo());
                    } else {
                        Utils.showToast(mContext, bean.getMsg());
                        Utils.sendMsgToHandler(handler, SMS_FAIL);
                    }
                } catch (Exception e) {

                    Utils.sendMsgToHandler(handler, SMS_FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs a one-second countdown on the handler's thread: each run lowers cutDown and sends
     * CUTING, then schedules itself again, and once cutDown is 0 it sends RESEND instead. Starting
     * from 60 the button shows 59s down to 0s, and the resend label returns one second after 0s,
     * about 61 seconds after the first tick.
     */
    private void updateSmsButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cutDown > 0) {
                    cutDown--;
                    handler.obtainMessage(CUTING).sendToTarget();
                    handler.postDelayed(this, 1000);
                } else {
                    handler.obtainMessage(RESEND).sendToTarget();
                }
            }
        });
    }

    /**
     * 交易
     */
    private void trade() {
        // The code is read on the main thread before the worker starts, and the worker only uses
        // this captured value.
        String smsCode = et_smsCode.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {// 短信验证码为空
            Utils.showToast(this,
                    getResources().getString(R.string.enter_identify_code));
            // 防抖动
            btn_next.setEnabled(true);
        } else {
            Utils.loadingBar(this, null, 0, 10);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String orderNo;
                        // Prefer the order number from this instance's SMS reply, and fall back to
                        // the one saved by sendSmsCode when smsBean was never set here.
                        if (smsBean == null) {
                            orderNo = SaveInfoUtil
                                    .getQuickOrderNum(QuickSMSActivity.this);
                        } else {
                            orderNo = smsBean.getOrderNo();
                        }
                        String info = ServerInterface.quickTrade(
                                mContext, cardBean.getUserName(),
                                cardBean.getPhone(), cardBean.getValidity(),
                                cardBean.getCertNo(), smsCode,
                                cardBean.getBankCode(),
                                cardBean.getCreditCard(), String.valueOf(amount),
                                orderNo, cardBean.getCvn2());
                        HttpClientBean bean = Utils.getGson().fromJson(info,
                                HttpClientBean.class);
                        Utils.isLogError("trade_result", "" + info.toString(), false);
                        // "00" and "02" go to the result page. A "01" whose message ends with "机会"
                        // or equals "重复操作" stays on this screen so the code can be entered again.
                        // Any other "01" counts as result 5, and other codes stay on this screen.
                        if ("00".equals(bean.getCode())) {
                            resultType = 3;
                            Utils.sendMsgToHandler(handler, TRADE_FINISH, bean.getMsg());
                        } else if ("01".equals(bean.getCode())) {
                            if (bean.getMsg() != null && (bean.getMsg().endsWith("机会") || "重复操作".equalsIgnoreCase(bean.getMsg()))) {
                                Utils.sendMsgToHandler(handler, TRADE_FAIL, bean.getMsg());
                            } else {
                                resultType = 5;
                                Utils.sendMsgToHandler(handler, TRADE_FINISH, bean.getMsg());
                            }
                        } else if ("02".equals(bean.getCode())) {
                            resultType = 4;
                            Utils.sendMsgToHandler(handler, TRADE_FINISH, bean.getMsg());
                        } else {
                            Utils.sendMsgToHandler(handler, TRADE_FAIL, bean.getMsg());
                        }
                    } catch (Exception e) {
                        // Any exception in the call or the parsing, a null reply included, is
                        // treated as result 5 and still opens the result page, with the
                        // pay_finish_tip_1 message instead of a toast.
                        e.printStackTrace();
                        resultType = 5;
                        Utils.sendMsgToHandler(handler, TRADE_FINISH, getResources().getString(R.string.pay_finish_tip_1));
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the request code used when starting ResultActivity; its RESULT_OK is passed to
        // setResult so QuickTradeCardInfoActivity, which started this screen with the same code,
        // finishes too.
        if (requestCode == 203
                && resultCode == Activity.RESULT_OK) {
            // 回到首页
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Created in a field initializer, so the default Handler constructor binds it to the thread
     * that builds the activity, the main thread; every UI change asked for by the worker threads
     * goes through here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case SMS_SCUCC:
                    Utils.closebar();
                    updateSmsButton();
                    break;
                case SMS_FAIL:
                    Utils.closebar();

                    break;
                case RESEND:// 重新发送
                    cutDown = SMS_INTERVAL;
                    btn_smsCode.setEnabled(true);
                    btn_smsCode.setText(R.string.resend_verification_code);
                    break;
                case CUTING:
                    btn_smsCode.setEnabled(false);
                    btn_smsCode.setText(cutDown
                            + "s"
                            + getResources().getString(
                            R.string.resend_verification_code_cutdown));
                    break;
                case TRADE_FINISH:// 交易结果已确定
                    // 防抖动
                    btn_next.setEnabled(true);
                    Utils.closebar();
                    Intent intent = new Intent(QuickSMSActivity.this,
                            ResultActivity.class);
                    // msg.obj is the server message, or pay_finish_tip_1 after an exception;
                    // resultType was set before this message was sent.
                    intent.putExtra(ResultActivity.EXTRA_MSG, (String) msg.obj);
                    intent.putExtra(ResultActivity.EXTRA_TYPE, resultType);
                    startActivityForResult(intent, 203);
                    break;
                case TRADE_FAIL:// 交易失败
                    // 防抖动
                    btn_next.setEnabled(true);
                    Utils.closebar();
                    Utils.showToast(QuickSMSActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    WeakReference<Handler> handlerWeakReference = new WeakReference<Handler>(handler);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and the self-rescheduling countdown runnable so none of them
        // touch views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
