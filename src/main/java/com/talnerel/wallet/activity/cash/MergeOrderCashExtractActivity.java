/*
 * Shows the orders handed in through the intent as one merged withdrawal and submits them.
 * onCreate reads the list and fills the count and the total from total. It then creates the
 * presenter and asks it for the customer's card. The presenter answers through the CashInfoView
 * callbacks below, which fill the bank row or fall back to the stored card number. submit sends
 * each order's flow id with settle code T0, and showPaymentSuccess ends the screen with RESULT_OK.
 */
package com.talnerel.wallet.activity.cash;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.BankUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Confirms a merged withdrawal of the orders MergeOrdersListActivity passes as "cashOutList": the
 * settlement card, the number of orders and their total. Submitting merges them (settle code T0);
 * on success the screen returns RESULT_OK so the list reloads.
 */
public class MergeOrderCashExtractActivity extends BaseActivity implements CashInfoView {

    private CashPresenter presenter;
    /**
     * Starts empty, so an absent or non-list extra leaves zero orders, which submit refuses.
     */
    private List<CashOutOrder1> orders = new ArrayList<>();
    private TextView bankNameText;
    private TextView accountText;
    private ImageView bankIcon;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_order_cash_extract);
        Object list = getIntent().getSerializableExtra("cashOutList");
        // Only the container type is checked; the elements are taken to be CashOutOrder1 without a
        // check.
        if (list instanceof List) {
            orders = (List<CashOutOrder1>) list;
        }
        findViewById(R.id.iv_func).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cash_merge_orders);
        bankNameText = findViewById(R.id.layout_cash_withdraw_item_bankName);
        accountText = findViewById(R.id.layout_cash_withdraw_bank_account);
        bankIcon = findViewById(R.id.layout_cash_withdraw_item_bank_icon);
        ((TextView) findViewById(R.id.tv_merge_count)).setText(orders.size() + "笔");
        ((TextView) findViewById(R.id.tv_merge_amount)).setText(total(orders));
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        // The new instance is not kept here; the next line reads presenter, which this class
        // assigns only in setPresenter.
        new CashPresenterImpl(this, this);
        presenter.loadCustomerInfo();
    }

    /** The sum of the orders' amounts, two decimals. */
    static String total(List<CashOutOrder1> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (CashOutOrder1 order : orders) {
            // Blank or null amounts add nothing to the sum.
            if (!TextUtils.isEmpty(order.getAmount())) {
                sum = sum.add(new BigDecimal(order.getAmount()));
            }
        }
        // For example, "10.5" and "3.255" sum to 13.755, which rounds half-up to "13.76"; an empty
        // list gives "0.00".
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private void submit() {
        if (orders.isEmpty()) {
            MessageUtils.showToast(this, "请选择合并提现订单");
            return;
        }
        // Flow ids are added in the list's order, one per order.
        List<String> flowIds = new ArrayList<>();
        for (CashOutOrder1 order : orders) {
            flowIds.add(order.getFlow_id());
        }
        presenter.mergeOrders(flowIds, "T0");
    }

    @Override
    public void setPresenter(CashPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(int second) {
        LoadingUtils.showLoading(this, "加载中", 0, second);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showCustomerInfo(BaseCustomerInfoBean info) {
        // Without a card number the bank row stays as laid out.
        if (info == null || TextUtils.isEmpty(info.getBankAccountNo())) {
            return;
        }
        String account = info.getBankAccountNo();
        // With no bank code, the open bank's name is shown and the icon is left unchanged.
        if (TextUtils.isEmpty(info.getBankCode())) {
            bankNameText.setText(info.getOpenBankName());
        } else {
            bankNameText.setText(BankUtils.getBankName(info.getBankCode()));
            bankIcon.setImageResource(BankUtils.getBankSmallIconRes(info.getBankCode()));
        }
        // Only the last four digits show; Math.max keeps shorter numbers whole, so "123" gives
        // "(123)".
        accountText.setText("(" + account.substring(Math.max(0, account.length() - 4)) + ")");
    }

    @Override
    public void showInfoError() {
        // When loading the customer fails, the card number kept by UserInfoUtils is shown as it
        // is.
        accountText.setText("(" + UserInfoUtils.getCardNo(this) + ")");
    }

    /**
     * This screen takes its orders from the intent, so a loaded list is ignored.
     */
    @Override
    public void showOrders(List<CashOutOrder1> orders) {
    }

    @Override
    public void showError(String message) {
        MessageUtils.showToast(this, message);
    }

    @Override
    public void showMessage(String message) {
        MessageUtils.showToast(this, message);
    }

    @Override
    public void showPaymentSuccess() {
        MessageUtils.showToast(this, "提现申请已提交");
        // RESULT_OK tells the list screen to reload.
        setResult(RESULT_OK);
        finish();
    }
}
