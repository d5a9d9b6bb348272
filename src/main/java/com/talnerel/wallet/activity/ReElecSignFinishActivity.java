/*
 * Shows the outcome of a signing step as a success or failure image plus a message, based on the
 * values passed to toReElecSignFinishActivity. The static launcher puts a boolean "result" and a
 * String "msg" into the Intent. onCreate registers the activity with ActivityStack, binds the
 * views, then initData reads those extras back to fill the screen. The back-home button and the
 * left title icon both just finish the screen, and onDestroy removes the activity from
 * ActivityStack, pairing with the add in onCreate.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;

public class ReElecSignFinishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTitleLeft;
    private TextView mTitleMid;
    private TextView mTitleRight;
    private ImageView mTipContent;
    private TextView mTipDetail;
    private Button mBackHome;
    private String msg;
    private boolean result;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_elecsign_finish);
        // Added here and removed in onDestroy, so ActivityStack holds this screen only while it is
        // alive.
        ActivityStack.addActivity(this);
        initView();
        // Must run after initView because it writes to mTipDetail and mTipContent, which are still
        // null before findViewById.
        initData();
    }

    private void initView() {
        mTitleLeft = (ImageView) findViewById(R.id.title_left);
        mTitleMid = (TextView) findViewById(R.id.title_mid);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mTipContent = (ImageView) findViewById(R.id.tip_content);
        mTipDetail = (TextView) findViewById(R.id.tip_detail);
        mBackHome = (Button) findViewById(R.id.back_home);
        mBackHome.setOnClickListener(this);
        mTitleLeft.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // When the "msg" extra is absent, msg keeps its default null.
        if (getIntent() != null && getIntent().getStringExtra("msg") != null) {
            msg = getIntent().getStringExtra("msg");
        }

        if (getIntent() != null) {
            // A launch without the "result" extra gives false, so it shows the failure image.
            result = getIntent().getBooleanExtra("result", false);
        }
        mTipDetail.setText(msg);
        // For example, toReElecSignFinishActivity(ctx, true, m) shows trade_succ, and false shows
        // trade_wrong.
        if (result) {
            mTipContent.setBackground(ContextCompat.getDrawable(this, R.drawable.trade_succ));
        } else {
            mTipContent.setBackground(ContextCompat.getDrawable(this, R.drawable.trade_wrong));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_home:
                toHome();
                break;
            case R.id.title_left:
                toHome();
                break;
            default:
                break;
        }
    }

    /**
     * Only finishes this activity, so the user goes back to whatever activity lies beneath it in
     * the task.
     */
    private void toHome() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * The keys "result" and "msg" must match the ones read in initData, or the screen falls back
     * to failure and no message.
     */
    public static void toReElecSignFinishActivity(Context context, boolean result, String msg) {
        Intent intent = new Intent(context, ReElecSignFinishActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }
}
