/*
 * Lets the user pick a start and end date and sends them back to the caller. The dates arrive as
 * "startTime"/"endTime" extras and fill two text views, and tapping either row opens
 * WalletUtils.showDatePicker on that view. The query button reads both views, checks they are set
 * and in order, then returns them in the same extras through setResult and finishes.
 */
package com.talnerel.wallet.activity.make_collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

public class MakeCollectionsFilterActivity extends Activity implements View.OnClickListener {
    //公共头部中间部分
    private TextView title;
    //公共头部返回按钮
    private ImageView backIv;
    //开始时间
    private TextView startTime;
    //结束时间
    private TextView endTime;
    //开始时间的父布局（线性布局）
    private LinearLayout startTImeLayout;
    //结束时间的父布局（线性布局）
    private LinearLayout endTimeLayout;
    private Button queryButton;
    /**
     * Hold the incoming dates at first and the text views' values after each validateDates call;
     * the date pickers start from these.
     */
    private String s_time, e_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_records_dialog);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ActivityStack.addActivity in initViews.
        ActivityStack.removeActivity(this);
    }

    /**
     * Copies both text views into s_time/e_time; the copy happens before the check, so onClick
     * tests exactly what is displayed. If a view still shows its placeholder string, a toast names
     * that field. The early return ends only this method.
     */
    private void validateDates() {
        s_time = startTime.getText().toString();
        e_time = endTime.getText().toString();
        if (getString(R.string.in_the_time_range_from).equals(s_time) || getString(R.string.in_the_time_range_to).equals(e_time)) {
            MessageUtils.showToast(this, getString(R.string.in_the_time_range_from).equals(s_time) ?
                    getString(R.string.in_the_time_range_from) : getString(R.string.in_the_time_range_to));
            return;
        }


    }

    /**
     * 页面监听事件
     */
    private void bindClickListeners() {
        backIv.setOnClickListener(this);
        startTImeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        queryButton.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Registered here and removed in onDestroy.
        ActivityStack.addActivity(this);
        title = (TextView) findViewById(R.id.main_title);
        title.setText(getString(R.string.title_transaction_records_filter));
        backIv = (ImageView) findViewById(R.id.top_back_iv);
        startTime = (TextView) findViewById(R.id.start_time_tv);
        endTime = (TextView) findViewById(R.id.end_time_tv);

        startTImeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        endTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
        queryButton = (Button) findViewById(R.id.query_button);

        s_time = getIntent().getStringExtra("startTime");
        e_time = getIntent().getStringExtra("endTime");

        startTime.setText(s_time);
        endTime.setText(e_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.start_time_layout:
                WalletUtils.showDatePicker(this, startTime, this.s_time);
                break;
            case R.id.end_time_layout:
                WalletUtils.showDatePicker(this, endTime, this.e_time);
                break;
            case R.id.query_button: {
                validateDates();
                String msg;
                // A null or empty date on either side shows a "cannot be empty" toast and keeps
                // the screen open.
                if (s_time == null || "".equals(s_time) || e_time == null || "".equals(e_time)) {
                    msg = getString(R.string.start_or_end_date_cannot_be_empty);
                } else if (!WalletUtils.isDateNotBefore(e_time, s_time)) {
                    // show message and terminate
                    msg = getString(R.string.out_of_date_range);
                } else {
                    // return selected date range
                    Intent intent = new Intent();
                    intent.putExtra("startTime", s_time);
                    intent.putExtra("endTime", e_time);
                    // The receiving fragment matches only its request code, so this result code is
                    // not checked there.
                    setResult(20160829, intent);
                    finish();
                    return;
                }
                MessageUtils.showToast(this, msg);
            }
        }
    }
}
