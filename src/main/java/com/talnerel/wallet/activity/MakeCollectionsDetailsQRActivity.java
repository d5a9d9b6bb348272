/*
 * Shows the details of one scan-code trade passed in through the launching intent. onCreate
 * inflates the layout, then binds the views, attaches the back listener and fills the views, in
 * that order, because filling needs the views already found. The activity registers itself with
 * ActivityStack while binding views and unregisters in onDestroy.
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

/**
 * 扫码交易列表详情
 */

public class MakeCollectionsDetailsQRActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_customer_name;
    private TextView tv_order_no;
    private TextView tv_trade_amount;
    private TextView tv_trade_status;
    private TextView tv_pay_source;
    private TextView tv_trade_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collections_details_qr);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ActivityStack.addActivity(this);
        iv_back = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_trade_amount = (TextView) findViewById(R.id.tv_trade_amount);
        tv_trade_status = (TextView) findViewById(R.id.tv_trade_status);
        tv_pay_source = (TextView) findViewById(R.id.tv_pay_source);
        tv_trade_date = (TextView) findViewById(R.id.tv_trade_date);

        tv_title.setText(R.string.swipe_record_detail);

    }

    private void initListener() {
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // The starter must put a GroupListTitleItemTag under the key "trbean"; every field shown
        // below is read from this object, so the extra is required.
        GroupListTitleItemTag itemTag = (GroupListTitleItemTag) intent.getSerializableExtra("trbean");
        // 显示基础数据
        tv_customer_name.setText(itemTag.getCustomerName());
        tv_order_no.setText(itemTag.getOrderNo());
        tv_trade_amount.setText(itemTag.getMoney());
        //判断交易状态
        String transStatus = itemTag.getTradeStatus();
        // Both SUCCESS and SETTLED count as success and show in blue; any other value, null
        // included, shows as failed in red. The constant goes first in equals so a null status
        // does not throw.
        if (("SUCCESS").equals(transStatus) || ("SETTLED").equals(transStatus)) {
            transStatus = getString(R.string.successed);
            tv_trade_status.setTextColor(getResources().getColor(R.color.blue1));
        } else {
            transStatus = getString(R.string.failed);
            tv_trade_status.setTextColor(getResources().getColor(R.color.red1));
        }
        tv_trade_status.setText(transStatus);
        //支付来源
        String pay_source = itemTag.getSubTransType();
        // Only WXB2C and ALIPAY are mapped to localized names; any other source code is shown as
        // received, e.g. "UNIONPAY" stays "UNIONPAY".
        if (("WXB2C").equals(pay_source)) {
            pay_source = getString(R.string.wechat);
        } else if (("ALIPAY").equals(pay_source)) {
            pay_source = getString(R.string.zhifubao);
        }
        tv_pay_source.setText(pay_source);
        //交易日期
        tv_trade_date.setText(itemTag.getTradeTime());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 左上角退出按钮
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ActivityStack.addActivity call in initView so the stack drops this
        // activity once it is destroyed.
        ActivityStack.removeActivity(MakeCollectionsDetailsQRActivity.this);
    }
}
