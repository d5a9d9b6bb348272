/*
 * Shows a success or failure screen. The icon, text, title and button label are chosen from an int
 * type and an optional message, passed in the extras under RESULT_TYPE and RESULT_MSG.
 * BaseTitleActivity supplies the layout hook and title helpers. Pressing the sure button returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.talnerel.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * 结果展示界面
 */

public class ResultActivity extends BaseTitleActivity {
    
    /**
     * Stays 0 when the extra is missing; 0 and any value other than -2, -1, 3, 4 and 5 match no
     * case, so the layout's own defaults stay on screen.
     */
    private int resultType;
    private String msg;
    
    @Override
    protected int containerLayout() {
        return R.layout.activity_result;
    }

    @Override
    protected void initView(View containerView) {
        
        Bundle bundle = getIntent().getExtras();
        
        if (null != bundle && bundle.containsKey(RESULT_TYPE)) {
            resultType = bundle.getInt(RESULT_TYPE);
        }
        
        if (null != bundle && bundle.containsKey(RESULT_MSG)) {
            msg = bundle.getString(RESULT_MSG);
        }
        
        ImageView ivResult = (ImageView) findViewById(R.id.iv_result);
        TextView tvResult = (TextView) findViewById(R.id.tv_result);
        Button btn = (Button) findViewById(R.id.btn_sure);
        btn.setOnClickListener(this);
        // The back icon in the title is hidden, so the sure button is the on-screen way to leave.
        setBackIconVisable(false);
        
        switch (resultType) {
        case -2:
            ivResult.setImageResource(R.drawable.trade_wrong);
            // For -2 no title is set, and a missing msg falls back to the change-settle-card
            // failure string; for example, type -2 with msg null shows that string.
            tvResult.setText(null == msg ? getResources().getString(R.string.change_settle_card_fail) : msg);
            btn.setText(R.string.ensure);
            break;
        case -1:
            setCenterTitle(R.string.bind_credit_card_result);
            ivResult.setImageResource(R.drawable.trade_wrong);
            tvResult.setText(null == msg ? getResources().getString(R.string.bind_credit_card_fail) : msg);
            btn.setText(R.string.ensure);
            break;
        case 3:
        case 4:
            setCenterTitle(R.string.quick_collect_money);
            ivResult.setImageResource(R.drawable.trade_succ);
            // Types 3 and 4 show msg exactly as given, with no fallback text.
            tvResult.setText(msg);
            btn.setText(R.string.ensure);
            break;
        case 5:
            setCenterTitle(R.string.quick_collect_money);
            ivResult.setImageResource(R.drawable.trade_wrong);
            tvResult.setText(null == msg ? getResources().getString(R.string.to_pay_fail) : msg);
            btn.setText(R.string.ensure);
            break;
        }
    }
    
    @Override
    protected void initListener() {
    }
    
    @Override
    public void onClick(View v) {
        // super.onClick runs first, so BaseTitleActivity also sees every click.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_sure:
            setResult(RESULT_OK);
            finish();
            break;
        }
    }
    public static String RESULT_TYPE = "type";
    public static String RESULT_MSG = "msg";
}
