/*
 * Shows the outcome of a quick payment. initViews reads an integer result code and an optional
 * message from the launching intent, then picks the icon, the result text and which of the tip
 * message and modify-card button are visible. Codes 3, 5 and 4 each set their own icon and default
 * text (failure_msg, quick_success, and a fixed processing string). Any other code, including the
 * default 204 when no "type" extra exists, leaves the layout as inflated. onClick uses the same
 * code to decide whether the tip message opens the trade record screen.
 */
package com.talnerel.wallet.quickpay;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.R;
import com.talnerel.wallet.ad.NativeExpressAdListener;
import com.talnerel.wallet.activity.trade_record.TradeRecordActivity;
import com.talnerel.wallet.util.AdUtils;
import com.talnerel.wallet.util.AppUtils;

import java.util.List;

/**
 * 快捷支付 交易结果页面
 */

public class QuickPayResultActivity extends BaseWithPermissionActivity {

    @BindView(R.id.titlebar_left)
    ImageView mTitleLeft;
    @BindView(R.id.titlebar_mid)
    TextView mTitleMid;
    @BindView(R.id.titlebar_right)
    TextView mTitleRight;
    @BindView(R.id.iv_result)
    ImageView mIvResult;
    @BindView(R.id.tv_result)
    TextView mTvResult;
    @BindView(R.id.tv_tip_msg)
    TextView mTvTipMsg;
    @BindView(R.id.btn_modify_cardinfo)
    Button mBtnModifyCardInfo;
    @BindView(R.id.ad)
    ImageView ad;

    @BindView(R.id.banner_container)
    ViewGroup bannerContainer;
    private NativeExpressAdListener taskHandler;
    /**
     * Result code from the intent extra "type"; it drives both the state chosen in initViews and
     * the tip click in onClick.
     */
    int resultType;
    /**
     * Optional text from the "msg" extra; when non-empty it replaces the default result text in
     * every branch.
     */
    String resultMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_result;
    }


    private void loadAdImage() {
        AdUtils.loadPayFinishAd(QuickPayResultActivity.this, ad);
    }

    private void readIntentExtras() {
        // With no "type" extra the value is 204, which matches no branch, so no result state is
        // applied.
        resultType = getIntent().getIntExtra("type", 204);
        resultMessage = getIntent().getStringExtra("msg");
    }

    @Override
    protected void initViews() {
        readIntentExtras();
        mTitleMid.setText(getString(R.string.result_prompt));
        // INVISIBLE hides the back arrow but keeps its space in the title bar.
        mTitleLeft.setVisibility(View.INVISIBLE);
        mTitleRight.setText("完成");
        if (resultType == 3) {
            mIvResult.setImageResource(R.drawable.apply_cash_reject_icon);
            String temMsg = getString(R.string.failure_msg);
            // Example: with resultType 3 and msg "" the text falls back to failure_msg; with msg
            // "Card declined" that string is shown instead.
            if (!TextUtils.isEmpty(resultMessage)) {
                temMsg = resultMessage;
            }
            mTvResult.setText(temMsg);
            mTvTipMsg.setVisibility(View.VISIBLE);
            // Context.getColor(int) needs API 23, so on older devices the tip keeps its layout
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTvTipMsg.setTextColor(getColor(R.color.color_tb_yellow));
            }
            mBtnModifyCardInfo.setVisibility(View.GONE);
        } else if (resultType == 5) {
            mIvResult.setImageResource(R.drawable.cash_apply_success);
            String temMsg = getString(R.string.quick_success);
            if (!TextUtils.isEmpty(resultMessage)) {
                temMsg = resultMessage;
            }
            mTvResult.setText(temMsg);
            mBtnModifyCardInfo.setVisibility(View.VISIBLE);
            mTvTipMsg.setVisibility(View.INVISIBLE);
        } else if (resultType == 4) {
            mIvResult.setImageResource(R.drawable.cash_trade_confirm_icon);
            String temMsg = "交易处理中";
            if (!TextUtils.isEmpty(resultMessage)) {
                temMsg = resultMessage;
            }
            mTvResult.setText(temMsg);
            mBtnModifyCardInfo.setVisibility(View.VISIBLE);
            mTvTipMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.titlebar_right, R.id.tv_tip_msg, R.id.btn_modify_cardinfo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right://完成
                finish();
                break;
            case R.id.tv_tip_msg:
                // Only codes 3 and 4 make the tip open the trade record list. For 5 the tip is
                // invisible, and for any other code a tap does nothing.
                if (resultType == 3 || resultType == 4) {
                    launchActivity(TradeRecordActivity.class);
                    finish();
                }
                break;
            case R.id.btn_modify_cardinfo://确认
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad image loads only when AppUtils.isChannelAllowed() returns false, and it is drawn
        // into the bound ad ImageView.
        if (!AppUtils.isChannelAllowed()) loadAdImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskHandler != null) {
            taskHandler.loadAd();
            throw null;
        }
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
