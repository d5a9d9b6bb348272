/*
 * Shows one quick-trade record as rows of label and value. The record arrives as the
 * "quick_trade_bean" extra put by QuickTradeRecordFragment. Each row is an included layout found
 * by its id and filled through its tv_pair_left label and tv_pair_right value. The customer name
 * and user name come from SaveInfoUtil, not from the record. The amount, card, time, order number,
 * status and settle type come from the record, with the card number masked by Utils.hideCardNo and
 * the trade type row always showing quick_pay.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

/**
 * 快捷收款明细
 */
public class QuickTradeDetailActivity extends BaseTitleActivity {

    /**
     * Set once in initView from the intent extras and read only there.
     */
    private QuickRecordBean bean;

    @Override
    protected int containerLayout() {
        return R.layout.activity_quick_trade_detail;
    }

    @Override
    protected void initView(View containerView) {
        setCenterTitle(R.string.quick_trade_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The key matches the one QuickTradeRecordFragment uses when it opens this screen, and
        // every row below reads from this bean.
        bean = (QuickRecordBean) bundle.getSerializable("quick_trade_bean");

        ((TextView) containerView.findViewById(R.id.layout_customer).findViewById(R.id.tv_pair_left)).setText(R.string.name_text);
        ((TextView) containerView.findViewById(R.id.layout_customer).findViewById(R.id.tv_pair_right)).setText(SaveInfoUtil.getCustomerName(this));

        ((TextView) containerView.findViewById(R.id.layout_trade_amount).findViewById(R.id.tv_pair_left)).setText(R.string.quick_detail_amount);
        ((TextView) containerView.findViewById(R.id.layout_trade_amount).findViewById(R.id.tv_pair_right)).setText("￥" + bean.getAmountString());

        ((TextView) containerView.findViewById(R.id.layout_trade_card).findViewById(R.id.tv_pair_left)).setText(R.string.quick_detail_card_num);
        ((TextView) containerView.findViewById(R.id.layout_trade_card).findViewById(R.id.tv_pair_right)).setText(Utils.hideCardNo(bean.getCardNo()));

        ((TextView) containerView.findViewById(R.id.layout_trade_user_name).findViewById(R.id.tv_pair_left)).setText(R.string.quick_detail_name);
        ((TextView) containerView.findViewById(R.id.layout_trade_user_name).findViewById(R.id.tv_pair_right)).setText(SaveInfoUtil.getPerosonalName(this));

        ((TextView) containerView.findViewById(R.id.layout_trade_type).findViewById(R.id.tv_pair_left)).setText(R.string.quick_detail_type);
        ((TextView) containerView.findViewById(R.id.layout_trade_type).findViewById(R.id.tv_pair_right)).setText(R.string.quick_pay);

        ((TextView) containerView.findViewById(R.id.layout_trade_time).findViewById(R.id.tv_pair_left)).setText(R.string.quick_detail_time);
        ((TextView) containerView.findViewById(R.id.layout_trade_time).findViewById(R.id.tv_pair_right)).setText(bean.getCreate_time());

        ((TextView) containerView.findViewById(R.id.layout_order_num).findViewById(R.id.tv_pair_left)).setText(R.string.quick_detail_order_num);
        ((TextView) containerView.findViewById(R.id.layout_order_num).findViewById(R.id.tv_pair_right)).setText(bean.getPay_order_no());

        ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_left)).setText(R.string.qr_status);
        // SUCCESS and SETTLED both show as succeeded; a status outside the listed values leaves
        // the status value as the layout defines it.
        if ("SUCCESS".equals(bean.getStatus()) || "SETTLED".equals(bean.getStatus())) {
            ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right)).setText(R.string.trade_status_succeed);
        } else if ("INIT".equals(bean.getStatus())) {
            ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right)).setText(R.string.trade_status_init);
        } else if ("TRADINGFAIL".equals(bean.getStatus())) {
            ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right)).setText(R.string.trade_status_fail);
        } else if ("REFUNDING".equals(bean.getStatus())) {
            ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right)).setText(R.string.trade_status_refunding);
        } else if ("REFUNDSUC".equals(bean.getStatus())) {
            ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right)).setText(R.string.trade_status_refundsuc);
        } else if ("REFUNDFAIL".equals(bean.getStatus())) {
            ((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right)).setText(R.string.trade_status_refundfail);
        }
        // The settle type row is hidden when the record has none (null or empty), and otherwise
        // labelled and filled like the other rows.
        if (TextUtils.isEmpty(bean.getSettle_type())) {
            containerView.findViewById(R.id.layout_settle_type).setVisibility(View.GONE);
        } else {
            ((TextView) containerView.findViewById(R.id.layout_settle_type).findViewById(R.id.tv_pair_left)).setText(R.string.trade_settle_type);
            ((TextView) containerView.findViewById(R.id.layout_settle_type).findViewById(R.id.tv_pair_right)).setText(bean.getSettle_type());
        }
    }

    /**
     * No listeners are needed; the screen only displays data.
     */
    @Override
    protected void initListener() {

    }
}
