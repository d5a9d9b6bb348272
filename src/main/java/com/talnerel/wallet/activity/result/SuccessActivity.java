/*
 * Confirmation page after a password, phone, registration or authentication change, chosen by the
 * int extra "successType". onCreate finds the views, binds the buttons and then fills the title,
 * message and button text, in that order, because showContent writes into the views. The back key,
 * the main button and the close icon all close the page, and every type except 8 first opens
 * NewLoginActivity.
 */
package com.talnerel.wallet.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.NewLoginActivity;

public class SuccessActivity extends Activity implements View.OnClickListener {

    private Button primaryButton;

    private ImageView closeIcon;
    private TextView titleView;
    private TextView messageView;

    // 成功类型, 8 时点击按钮不跳转登录页
    private int successType;

    private void bindClickListeners() {
        primaryButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    private void initViews() {
        // Paired with removeActivity in onDestroy, so ActivityStack lists the page only while it
        // is alive.
        ActivityStack.addActivity(this);
        primaryButton = (Button) findViewById(R.id.btn_finish);
        closeIcon = (ImageView) findViewById(R.id.backup_ic);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    private void showContent() {
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no case, so the views keep their layout text
        // while clicks still lead to login.
        successType = intent.getIntExtra("successType", 0);
        switch (successType) {
            case 1:
                titleView.setText(getString(R.string.ac_title_reset_password_success));
                messageView.setText(getString(R.string.ac_message_reset_password_success));
                primaryButton.setText(getString(R.string.success_confirm));
                break;
            case 2:
                titleView.setText(getString(R.string.ac_title_reset_pay_password_success));
                messageView.setText(getString(R.string.ac_message_reset_pay_password_success));
                primaryButton.setText(getString(R.string.change_succ_btn));
                break;
            case 3:
                titleView.setText(getString(R.string.ac_title_reset_trade_password_success));
                messageView.setText(getString(R.string.ac_message_reset_trade_password_success));
                primaryButton.setText(getString(R.string.success_confirm));
                break;
            case 4:
                titleView.setText(getString(R.string.ac_title_reset_phone_number_success));
                messageView.setText(getString(R.string.ac_message_reset_phone_number_success));
                primaryButton.setText(getString(R.string.success_confirm));
                break;
            // Types 5 and 6 share the same texts.
            case 5:
            case 6:
                titleView.setText(getString(R.string.ac_title_reset_passwd_success));
                messageView.setText(getString(R.string.ac_message_reset_passwd_success));
                primaryButton.setText(getString(R.string.change_succ_btn));
                break;
            case 7:
                titleView.setText(getString(R.string.ac_title_retrieve_phone_success));
                // Type 7 reuses the trade-password message text under its own title.
                messageView.setText(getString(R.string.ac_message_reset_trade_password_success));
                primaryButton.setText(getString(R.string.success_confirm));
                break;
            case 9:
                // The older registration (RegisterPwdActivity) ends here.
                titleView.setText(getString(R.string.register));
                messageView.setText(getString(R.string.register_success));
                primaryButton.setText(getString(R.string.login_right_now));
                break;
            case 8:
                titleView.setText(getString(R.string.authentication_result));
                messageView.setText(getString(R.string.fourele_authentication_success));
                primaryButton.setText(getString(R.string.success_confirm));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same rule as onClick: only type 8 closes without opening the login page.
        if (successType != 8) {
            startActivity(new Intent(this, NewLoginActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The main button and the close icon share one path; other views are ignored.
        if (i == R.id.btn_finish || i == R.id.backup_ic) {
            if (successType != 8) {
                startActivity(new Intent(this, NewLoginActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        initViews();
        bindClickListeners();
        showContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
