/*
 * Shows the account-closing screen: the user id is masked and formatted into a label, and there
 * are cancel and submit buttons. Cancel goes back. Submit opens an SMS verification dialog, and
 * only a true result clears the stored user info, runs the app-wide logout hook and closes this
 * screen.
 */
package com.talnerel.wallet.module.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.main.HomeAppConfig;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.dialogs.BaseDialogFragment;
import com.talnerel.wallet.widget.dialogs.LogoutAuthSmsDialog;

/**
 * 注销账号
 */
public class LogoutAccountActivity extends BaseActivity {

    /**
     * Found in onCreate and given the localized label into which the masked user id is formatted.
     */
    TextView phoneText;

    /**
     * A false result from the verification dialog leaves the session as it is. A true one clears
     * the user info before the logout hook runs, then finishes this activity.
     */
    private void showLogoutAuthDialog() {
        BaseDialogFragment d = LogoutAuthSmsDialog.newInstance();
        d.setResultCallback(new BaseDialogFragment.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    UserInfoUtils.clearUserInfo(LogoutAccountActivity.this);
                    HomeAppConfig.onLogout(LogoutAccountActivity.this);
                    finish();

                }
            }
        });

        d.show(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        phoneText = findViewById(R.id.phone_text);

        // The user id is passed to the phone masker, so here it is treated as the phone number
        // shown to the user.
        String userId = UserInfoUtils.getUserId(this);

        phoneText.setText(String.format(getResources().getString(R.string.label_logout_will_unbinded_phone), WalletUtils.maskPhoneNumber(userId)));

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutAuthDialog();
            }
        });

    }


}
