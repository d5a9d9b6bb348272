/*
 * Shows the result of a trade or withdrawal, chosen by the byte extra "result", with the optional
 * "msg" and "tradeAmout" extras. onCreate must call readIntentExtras before initViews, because
 * updateResultView reads the fields it fills; initViews then empties ConfigStore after any coupon
 * has been read. Opening the page always posts an Event with 4. The close and done buttons close
 * the page; the bank-card button opens MyBankCardActivity first.
 */
package com.talnerel.wallet.activity.result;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.wallet.R;
import com.talnerel.wallet.ad.NativeExpressAdListener;
import com.talnerel.wallet.activity.bank_card_list.MyBankCardActivity;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.main.coupon.CouponStore;
import com.talnerel.wallet.util.AdUtils;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    int resultCode;
    String resultMsg;
    String tradeAmount;

    private TextView titleView;
    private TextView statusView;
    private ImageView statusImage;
    private ImageView closeIcon;
    private Button doneButton;
    private Button bankCardButton;
    private ImageView footerImage;

    private TextView actionHintView;
    private NativeExpressAdListener pendingTask;

    private TextView amountView;

    private void initFooter() {
        AdUtils.loadPayFinishAd(this, footerImage);
    }

    private void readIntentExtras() {
        try {
            // The byte is widened to int and defaults to 0 when missing; 0 matches no case in
            // updateResultView, so only the amount line is set.
            resultCode = getIntent().getByteExtra("result", (byte) 0);// 1:成功 2:失败 3：异常
            resultMsg = getIntent().getStringExtra("msg");
            // The key is spelled "tradeAmout", so senders must use the same spelling.
            tradeAmount = getIntent().getStringExtra("tradeAmout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted on every open, even when reading the extras throws.
        EventBus.getDefault().post(new Event<>(4));
    }

    private void bindClickListeners() {
        closeIcon.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        bankCardButton.setOnClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.transaction_result_title);
        statusView = (TextView) findViewById(R.id.tv_status);
        statusImage = (ImageView) findViewById(R.id.iv_status);
        closeIcon = (ImageView) findViewById(R.id.backup_ic);
        doneButton = (Button) findViewById(R.id.btn_done);
        amountView = (TextView) findViewById(R.id.tv_amount);
        actionHintView = (TextView) findViewById(R.id.tv_action_hint);
        bankCardButton = (Button) findViewById(R.id.btn_bank_card);
        footerImage = (ImageView) findViewById(R.id.iv_ad);

        // Found but not used further in this class.
        ViewGroup adLoadContainer = (ViewGroup) findViewById(R.id.fl_ad_load);

        updateResultView();
        // Runs after updateResultView, whose success case reads "holder_coupon" from this store.
        ConfigStore.getInstance().clear();
    }

    private void updateResultView() {
        // A non-empty amount is formatted into the amount text; an empty or missing one hides the
        // line entirely.
        if (!TextUtils.isEmpty(tradeAmount)) {
            amountView.setText(getString(R.string.result_amount_text, AmountFormatter.formatAmount(tradeAmount)));
            amountView.setVisibility(View.VISIBLE);
        } else {
            amountView.setVisibility(View.GONE);
        }
        // 1 and 10 show success; 2, 3, 9 and 11 show failure, with 3 and 9 also showing the
        // bank-card button; 8 shows a waiting state. Codes not listed leave the views as the
        // layout defines them.
        switch (resultCode) {
            case 1:// 支付成功
                statusImage.setImageResource(R.drawable.btn_success_ic);
                statusView.setText(R.string.successful_transaction);
                // The held coupon is saved only on trade success, with an event so coupon lists
                // reload.
                CouponCustomerBean couponCustomerBean = (CouponCustomerBean) ConfigStore.getInstance().get("holder_coupon");
                if (couponCustomerBean != null) {
                    CouponStore couponStore = new CouponStore(this);
                    couponStore.saveCoupon(couponCustomerBean);
                    //发送更新优惠券广播
                    EventBus.getDefault().post(new CouponCollectionsChangedEvent());
                }
                break;

            case 2:// 支付失败
                statusImage.setImageResource(R.drawable.btn_failure_ic);
                // Falls back to the generic failure string when the server message is null or
                // empty.
                if (TextUtils.isEmpty(resultMsg)) {
                    statusView.setText(R.string.failed_transaction);
                } else {
                    statusView.setText(resultMsg);
                }
                break;
            case 3: // exception
                statusImage.setImageResource(R.drawable.btn_failure_ic);
                if (TextUtils.isEmpty(resultMsg)) {
                    statusView.setText(R.string.failed_transaction);
                } else {
                    statusView.setText(resultMsg);
                }
                bankCardButton.setVisibility(View.VISIBLE);
                break;

            case 8:
                statusImage.setImageResource(R.drawable.btn_wait_ic);
                if (!TextUtils.isEmpty(resultMsg)) {
                    statusView.setText(resultMsg);
                }else{
                    // Fixed fallback text used when no message came with the pending result.
                    statusView.setText("\u4ea4\u6613\u5904\u7406\u4e2d");
                }
                break;

            case 9:
                statusImage.setImageResource(R.drawable.btn_failure_ic);
                // Uses a separate tip string as its fallback, unlike codes 2 and 3.
                if (TextUtils.isEmpty(resultMsg)) {
                    statusView.setText(R.string.failed_transaction_tip);
                } else {
                    statusView.setText(resultMsg);
                }
                bankCardButton.setVisibility(View.VISIBLE);
                break;

            case 10: // 提现成功
                statusImage.setImageResource(R.drawable.btn_success_ic);
                statusView.setText(R.string.withdraw_success);
                // Both withdrawal cases show the extra hint line, which stays hidden for trade
                // results.
                actionHintView.setVisibility(View.VISIBLE);
                actionHintView.setText(R.string.withdraw_hint);
                break;

            case 11: // 提现失败
                statusImage.setImageResource(R.drawable.btn_failure_ic);
                statusView.setText(R.string.withdraw_fail);
                actionHintView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(resultMsg)) {
                    actionHintView.setText("\u63d0\u73b0\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c\uff01");
                } else {
                    // Prefixes the given message with a fixed label; with no message, the fixed
                    // text above is shown instead.
                    actionHintView.setText("\u5931\u8d25\u539f\u56e0\uff1a" + resultMsg);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Close and done share one branch; the bank-card button opens the card list and then
        // closes this page.
        switch (v.getId()) {
            case R.id.backup_ic:
            case R.id.btn_done:
                finish();
                break;
            case R.id.btn_bank_card:
                openActivity(MyBankCardActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_result);
        readIntentExtras();
        initViews();
        bindClickListeners();
        if (!AppUtils.isChannelAllowed()) {
            initFooter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.loadAd();
            throw null;
        }
    }
}
