/*
 * Shows the details of one quick-pay trade taken from the launching intent's "trbean" extra.
 * onCreate binds the views, attaches the back listener, then fills the views from a
 * GroupListTitleItemTag. Raw codes for trade type and status become localized strings, and the
 * bank flag becomes a small icon. Registration in ActivityStack made while binding is undone in
 * onDestroy.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.GroupListTitleItemTag;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.Utils;

/**
 * 快捷交易详情
 */

public class MakeCollectionsDetailsQuickActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_username;
    private TextView tv_customer_name;
    private ImageView bankType;
    private TextView tv_transaction_money;
    private TextView tv_transaction_card_number;
    private TextView tv_transaction_type;
    private TextView tv_order_number;
    private TextView tv_transaction_date;
    private TextView tv_transaction_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collections_details_quick);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ActivityStack.addActivity(this);
        iv_back = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_username = (TextView) findViewById(R.id.tv_transaction_username);
        bankType = (ImageView) findViewById(R.id.iv_transaction_bank);
        tv_transaction_money = (TextView) findViewById(R.id.tv_transaction_money);
        tv_transaction_card_number = (TextView) findViewById(R.id.tv_transaction_card_number);
        tv_transaction_type = (TextView) findViewById(R.id.tv_transaction_type);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_transaction_date = (TextView) findViewById(R.id.tv_transaction_date);
        tv_transaction_state = (TextView) findViewById(R.id.tv_transaction_state);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);

        tv_title.setText(R.string.swipe_record_detail);

    }

    private void initListener() {
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Every field below is read from this object, so the starter must supply it under
        // "trbean".
        GroupListTitleItemTag itemTag = (GroupListTitleItemTag) intent.getSerializableExtra("trbean");
        //显示基础数据
        tv_username.setText(itemTag.getName());
        tv_customer_name.setText(itemTag.getCustomerName());
        // Only the amount goes through Utils.formatRegualAmount; the card number, order number and
        // date are shown as stored.
        tv_transaction_money.setText(Utils.formatRegualAmount(itemTag.getMoney()));
        tv_transaction_card_number.setText(itemTag.getBankNo());

        //交易类型
        String transType = itemTag.getTradeType();
        // Only PURCHASE is translated; any other trade type code, or null, is passed to setText
        // unchanged.
        if (("PURCHASE").equals(transType)) {
            transType = getString(R.string.purchase);
        }
        tv_transaction_type.setText(transType);

        //显示订单号
        tv_order_number.setText(itemTag.getOrderNo());

        //显示交易日期
        tv_transaction_date.setText(itemTag.getTradeTime());

        //判断交易状态
        String transStatus = itemTag.getTradeStatus();
        // Same rule as the scan-code detail screen: SUCCESS or SETTLED shows as succeeded,
        // everything else, null included, as failed; unlike there, no text colour is set.
        if (("SUCCESS").equals(transStatus) || ("SETTLED").equals(transStatus)) {
            transStatus = getString(R.string.successed);
        } else {
            transStatus = getString(R.string.failed);
        }
        tv_transaction_state.setText(transStatus);

        //设置是否电子签名
        String elecSign = itemTag.getIsSign();
        // Any value other than exactly YES, including null or a lowercase yes, maps to the
        // unsigned text.
        if ("YES".equals(elecSign)) {
            elecSign = getString(R.string.signed);
        } else {
            elecSign = getString(R.string.no_sign);
        }
        // 银行缩写
        String shortName = itemTag.getBankFlag();
        // The bank flag is handed to BankUtils.getBankSmallIconRes as is, and the returned
        // resource becomes the icon view's background.
        bankType.setBackgroundResource(BankUtils.getBankSmallIconRes(shortName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 左上角退出按钮
                // Closes only this screen; no result is set for the caller.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(MakeCollectionsDetailsQuickActivity.this);
    }
}
