/*
 * Result screen shown after settlement card details are submitted for review. The hint text
 * depends on the "state" extra, and the title back button is hidden, leaving the one button as the
 * way on. That button opens MainActivity and closes this screen. The views and the click handler
 * are wired by SettleCardSubmitResultActivity_ViewBinding; the permission callbacks and initData
 * take no action.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.wallet.R;
import com.talnerel.wallet.main.MainActivity;

import java.util.List;

/**
 * Description : 结算卡提交审核
 */
public class SettleCardSubmitResultActivity extends BaseWithPermissionActivity {
    @BindView(R.id.alliance_base_title_left_btn)
    ImageView mTitleLeft;

    @BindView(R.id.alliance_base_title_mid_text)
    TextView mTitleMid;

    @BindView(R.id.settle_card_submit_result_text)
    TextView mTvTip;

    @BindView(R.id.settle_card_submit_result_next)
    Button mBtnToNext;

    private int state;

    @Override
    protected void initViews() {
        // Defaults to 2 when the extra is missing. State 1 shows the 50000 limit text and state 2
        // the 30000 text; any other value leaves the tip as the layout sets it.
        state = getIntent().getIntExtra("state", 2);
        mTitleMid.setText("信息审核中");
        if (state == 1) {
            mTvTip.setText("您的信息已经提交审核，请耐心等候审核结果，资料审核通过后可享受50000元额度");
        } else if (state == 2) {
            mTvTip.setText("您的信息已经提交审核，请耐心等候审核结果，资料审核通过后可享受30000元额度");
        }
        mBtnToNext.setText("进入首页");
        mTitleLeft.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name_tip_result;
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {

    }

    /**
     * Reached through the binding's debouncing listener; the id check repeats the filter already
     * given by the annotation.
     */
    @OnClick(R.id.settle_card_submit_result_next)
    public void onClick(View v) {
        if (v.getId() == R.id.settle_card_submit_result_next) {
            startActivity(new Intent(context, MainActivity.class));
            // finish() after startActivity keeps this screen from staying on the back stack behind
            // MainActivity.
            finish();
        }
    }
}
