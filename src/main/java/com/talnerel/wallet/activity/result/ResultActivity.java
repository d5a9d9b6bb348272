/*
 * Generic result page built on BaseTitleActivity, chosen by the int extra "type" and the optional
 * "msg" extra. initView reads both, picks the icon, title and message for the known types, and
 * hides the back control. Pressing done returns RESULT_OK to the caller and closes the page.
 */
package com.talnerel.wallet.activity.result;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.wallet.R;

/**
 * 结果页面
 */
public class ResultActivity extends BaseTitleActivity {
    // 结果类型
    private int resultType;
    private String message;
    /**
     * Public keys that callers put into the intent; they are static but not final.
     */
    public static String EXTRA_TYPE = "type";
    public static String EXTRA_MSG = "msg";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        // Missing extras leave resultType at 0 and message at null; 0 falls to the default branch.
        if (bundle != null && bundle.containsKey(EXTRA_TYPE)) {
            resultType = bundle.getInt(EXTRA_TYPE);
        }
        if (bundle != null && bundle.containsKey(EXTRA_MSG)) {
            message = bundle.getString(EXTRA_MSG);
        }
        ImageView ivResultStatus = (ImageView) findViewById(R.id.iv_status);
        TextView tvResultMsg = (TextView) findViewById(R.id.tv_status);
        Button buttonSure = (Button) findViewById(R.id.btn_done);
        buttonSure.setOnClickListener(this);
        String resultMsg;
        setBackVisible(false);
        switch (resultType) {
            case -2:
                ivResultStatus.setImageResource(R.drawable.icon_failure);
                // Only a null message is replaced by the fallback string; an empty one is shown as
                // is.
                resultMsg = message == null ? getResources().getString(R.string.operation_failed) : message;
                tvResultMsg.setText(resultMsg);
                break;
            case -1:
                setTitleText(R.string.ac_title_authentication_failed);
                ivResultStatus.setImageResource(R.drawable.icon_failure);
                resultMsg = message == null ? getResources().getString(R.string.ac_message_authentication_failed) : message;
                tvResultMsg.setText(resultMsg);
                break;
            // Types 3 and 4 show success with the given message directly and no fallback, so a
            // null message leaves the text empty.
            case 3:
            case 4:
                setTitleText(R.string.ac_title_first_modify);
                ivResultStatus.setImageResource(R.drawable.icon_success);
                tvResultMsg.setText(message);
                break;
            case 52:
                setTitleText(R.string.ac_title_authentication_failed);
                ivResultStatus.setImageResource(R.drawable.icon_failure);
                resultMsg = message == null ? getResources().getString(R.string.ac_message_authentication_failed) : message;
                tvResultMsg.setText(resultMsg);
                break;
            case 5:
                setTitleText(R.string.ac_title_first_modify);
                ivResultStatus.setImageResource(R.drawable.icon_failure);
                resultMsg = message == null ? getResources().getString(R.string.default_trade_message) : message;
                tvResultMsg.setText(resultMsg);
                break;
            // Unknown types return before the confirm text is set, so the button and icon keep
            // their layout values.
            default:
                return;
        }
        buttonSure.setText(R.string.title_confirm);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_done:
                // RESULT_OK is returned for every type, failures included, so the caller must
                // check the type it sent.
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

}
