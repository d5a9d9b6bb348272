/*
 * Shows the outcome of the second signature: a message text and a success or failure image, both
 * taken from the extras that launchResult writes. The activity registers itself with ActivityStack
 * in onCreate and removes itself in onDestroy, and the back-home button and title arrow both just
 * finish it.
 */
package com.talnerel.payment.activity.re_elec_sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.payment.R;

/**
 * 二次签名结果
 */
public class ReElecSignFinishActivity extends BaseActivity implements View.OnClickListener {


    private boolean resultSuccess;
    private String resultMessage;
    private ImageView titleLeftView;
    private ImageView tipContentView;

    private TextView tipDetailView;
    private Button backHomeButton;

    /**
     * Any Context can launch it; the keys result and msg must match those read in
     * updateResultView.
     */
    public static void launchResult(Context c, boolean result, String msg) {
        Intent intent = new Intent(c, ReElecSignFinishActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("msg", msg);
        c.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the back-home button and the title arrow close this screen the same way.
        if (id == R.id.back_home || id == R.id.title_left) {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_elecsign_finish);
        // Registered before the views are built; onDestroy removes the same instance.
        ActivityStack.addActivity(this);
        initViews();
        updateResultView();
    }

    @SuppressLint("NewApi")
    private void updateResultView() {
        if (getIntent() != null && null != getIntent().getStringExtra("msg")) {
            resultMessage = getIntent().getStringExtra("msg");
        }
        if (getIntent() != null) {
            resultSuccess = getIntent().getBooleanExtra("result", false);
        }
        tipDetailView.setText(resultMessage);
        if (resultSuccess) {
            tipContentView.setBackground(ContextCompat.getDrawable(context, R.mipmap.trade_succ));
        } else {
            tipContentView.setBackground(ContextCompat.getDrawable(context, R.mipmap.trade_wrong));
        }
    }

    private void initViews() {
        titleLeftView = (ImageView) findViewById(R.id.title_left);
        TextView titleMidView = (TextView) findViewById(R.id.title_mid);
        TextView titleRightView = (TextView) findViewById(R.id.title_right);

        tipContentView = (ImageView) findViewById(R.id.tip_content);
        tipDetailView = (TextView) findViewById(R.id.tip_detail);
        backHomeButton = (Button) findViewById(R.id.back_home);
        backHomeButton.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    private void closeActivity() {
        finish();
    }
}
