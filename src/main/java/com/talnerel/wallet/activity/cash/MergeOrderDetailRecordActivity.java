/*
 * Shows one record that the caller passed in the launching Intent under the key "recordBean".
 * onCreate first binds the header and back button and finds the fail-tip and timeline views. It
 * then reads the record, fills the text fields from it and the saved user info, and builds a
 * status timeline in a RecyclerView. Tapping the details view forwards the same record to
 * MergeOrderDetailsRecordListActivity.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.TimeLineItem;
import com.talnerel.http.entity.cashout.CashRecordBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.Voucher.adapter.TimeLineAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeOrderDetailRecordActivity extends BaseActivity {
    private RecyclerView timeLineView;
    private TextView titleView;
    private TextView failTipView;
    private CashRecordBean recordBean;
    private List<TimeLineItem> timeLineItems = new ArrayList<>();
    private TimeLineAdapter timeLineAdapter;
    private TextView accountNameView;
    private TextView amountView;
    private TextView createTimeView;
    private TextView settleAmountView;
    private TextView mergeFeeView;
    private TextView remitAmountView;
    private TextView requestNoView;

    private void loadRecordBean() {
        // The caller must put a CashRecordBean under this key. initViews and initTimeLine
        // dereference recordBean without a null check, so a missing extra fails there.
        recordBean = (CashRecordBean) getIntent().getSerializableExtra("recordBean");
    }

    private void initTimeLine() {
        // The timeline always begins with a START entry holding the creation time. The status then
        // adds one or two more entries. For example, SUCCESS gives three items: START, WAIT_SUC,
        // and SUCCESS carrying the update time.
        timeLineItems.add(new TimeLineItem(recordBean.getCreateTime(), null, "START"));
        // The status must be non-null, because equals is called on it directly. WAIT and
        // PROCESSING share one branch.
        if (recordBean.getStatus().equals("WAIT") ||
                recordBean.getStatus().equals("PROCESSING")) { // 待处理，处理中
            timeLineItems.add(new TimeLineItem(null, null, "WAITING"));
            timeLineItems.add(new TimeLineItem(null, null, "STILL_WAITING"));
        } else if (recordBean.getStatus().equals("SUCCESS")) { // 成功
            timeLineItems.add(new TimeLineItem(null, null, "WAIT_SUC"));
            timeLineItems.add(new TimeLineItem(null, recordBean.getUpdateTime(), "SUCCESS"));
        } else if (recordBean.getStatus().equals("FAIL")) { // 失败
            timeLineItems.add(new TimeLineItem(null, null, "WAIT_FAIL"));
            timeLineItems.add(new TimeLineItem(null, recordBean.getUpdateTime(), "FAIL"));
            // The fail tip is only made visible for FAIL. Its string resource is rendered as HTML.
            failTipView.setVisibility(View.VISIBLE);
            failTipView.setText(Html.fromHtml(getString(R.string.cash_record_fail_tip)));
        } else {
            timeLineItems.add(new TimeLineItem(null, null, "WAIT"));
        }
        timeLineAdapter = new TimeLineAdapter(MergeOrderDetailRecordActivity.this, timeLineItems);
        timeLineView.setAdapter(timeLineAdapter);
        timeLineView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void initViews() {
        accountNameView = findViewById(R.id.tv_account);
        accountNameView.setText(UserInfoUtils.getPersonalName(this));
        amountView = findViewById(R.id.tv_settleAmount);
        amountView.setText(UserInfoUtils.getCardNo(this));
        createTimeView = findViewById(R.id.tv_creatTime);
        settleAmountView = findViewById(R.id.tv_orderAmount);
        mergeFeeView = findViewById(R.id.tv_fee);
        remitAmountView = findViewById(R.id.tv_orderDate);
        requestNoView = findViewById(R.id.tv_orderNo);
        createTimeView.setText(recordBean.getCreateTime());
        // The settle amount is shown after the text_txamount string, joined with no separator.
        settleAmountView.setText(getString(R.string.text_txamount) + recordBean.getSettleAmount());
        mergeFeeView.setText(recordBean.getMergeFee());
        remitAmountView.setText(recordBean.getRemitAmountTxt());
        requestNoView.setText(recordBean.getRequestNo());
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record_detail);
        ImageView backButton = findViewById(R.id.iv_func);
        backButton.setImageResource(R.mipmap.icon_back);
        backButton.setOnClickListener(this::onBackClick);
        // This view must be found before initTimeLine runs, because the FAIL branch writes to it.
        failTipView = findViewById(R.id.tv_failTip);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.cash_record);
        timeLineView = findViewById(R.id.timeLineView);
        // The listener reads recordBean when it is clicked, not when it is created. By then
        // loadRecordBean has filled it.
        findViewById(R.id.tv_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MergeOrderDetailRecordActivity.this, MergeOrderDetailsRecordListActivity.class);
                intent.putExtra("recordBean",recordBean);
                startActivity(intent);

            }
        });

        // Order matters here: recordBean must be loaded before initViews and initTimeLine, since
        // both read it.
        loadRecordBean();
        initViews();
        initTimeLine();


    }
}
