/*
 * Final screen after an account is closed. The back key is swallowed and the head bar's left icon
 * is hidden, so the only way on is the switch-account button. That button finishes every activity
 * tracked by the stack, opens the login screen and closes this one.
 */
package com.talnerel.wallet.module.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * 注销账号
 */
public class LogoutSuccessedActivity extends BaseActivity {


    /**
     * super is not called, so the system back action never runs from here.
     */
    @Override
    public void onBackPressed() {
        // prevent back to previous activity
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_succeed);

        findViewById(R.id.btnSwitchAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the tracked stack first means the login screen starts with none of the
                // old session's screens beneath it.
                ActivityStack.finishAll();
                startActivity(new Intent(LogoutSuccessedActivity.this,NewLoginActivity.class));
                finish();
            }
        });

        ((HeadBarLayout)findViewById(R.id.headbar)).setLeftIconVisibility(View.GONE);
    }

}
