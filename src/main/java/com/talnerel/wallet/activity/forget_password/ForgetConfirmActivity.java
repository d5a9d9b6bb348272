/*
 * First step of password recovery: the user enters a mobile number and a verification code, then
 * moves on to ForgetFindPwdActivity with both values. The next button starts disabled and is
 * enabled by tapping resend. When Utils.isMobile accepts the number, resend also passes the
 * number, the resend button and this activity's handler to Utils.sendMessage. The handler reacts
 * only to message 999, whose String is shown in an error dialog that offers to go to registration
 * instead.
 */
package com.talnerel.wallet.activity.forget_password;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.register.RegisterFirstActivity;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

public class ForgetConfirmActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private Button nextButton;
    private Button resendButton;
    private EditText mobileInput;
    private EditText codeInput;
    private ImageView backButton;

    private String mobileNo;
    private String code;
    /**
     * Holds the builder of the latest error dialog; showErrorDialog replaces it on each call.
     */
    private MessageDialog.Builder dialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 999:
                    // The obj of message 999 must be a String, as it is cast directly and used as
                    // the dialog text.
                    String errorMsg = (String) msg.obj;
                    showErrorDialog(errorMsg);
                    break;

            }
        }
    };

    private void initViews() {
        ActivityStack.addActivity(this);
        titleView = (TextView) findViewById(R.id.title_mid);
        titleView.setText(getString(R.string.find_pwd));

        nextButton = (Button) findViewById(R.id.btn_next);
        resendButton = (Button) findViewById(R.id.btn_resend);
        mobileInput = (EditText) findViewById(R.id.et_mobile_number);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        backButton = (ImageView) findViewById(R.id.title_left);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        // Next stays disabled until resend has been tapped at least once.
        nextButton.setEnabled(false);
        resendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    protected void showErrorDialog(String message) {
        dialog = new MessageDialog.Builder(ForgetConfirmActivity.this);
        dialog.setTitle(getString(R.string.waring_tip));
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.cancel),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         // Dismiss is skipped once the activity is finishing.
                                         if (!ForgetConfirmActivity.this.isFinishing()) {
                                             dialog.dismiss();
                                         }
                                     }
                                 });

        dialog.setPositiveButton(getString(R.string.to_regist),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         if (!ForgetConfirmActivity.this.isFinishing()) {
                                             // Registration is opened and this page closed whether
                                             // or not the dismiss ran.
                                             dialog.dismiss();
                                         }
                                         // 跳转注册页面
                                         Intent intent = new Intent(ForgetConfirmActivity.this,
                                                                    RegisterFirstActivity.class);
                                         startActivity(intent);
                                         finish();
                                     }
                                 });

        dialog.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                mobileNo = mobileInput.getText().toString().trim();
                // Both values are trimmed. The code is not checked here and is forwarded even when
                // empty.
                code = codeInput.getText().toString().trim();

                boolean isPhoneValid = Utils.isMobile(ForgetConfirmActivity.this, mobileNo);
                if (isPhoneValid) {
                    // 跳转到设置新密码界面
                    Intent intent = new Intent(ForgetConfirmActivity.this,
                                               ForgetFindPwdActivity.class);
                    intent.putExtra("phoneNo", mobileNo);
                    intent.putExtra("verificationCode", code);
                    startActivity(intent);
                    // This page finishes after starting the next one, so going back from the
                    // password page does not return here.
                    finish();
                }

                break;

            case R.id.btn_resend:
                // Next is enabled before the number is checked, so it turns on even when
                // Utils.isMobile rejects the number.
                nextButton.setEnabled(true);
                mobileNo = mobileInput.getText().toString().trim();

                boolean isPhoneValid1 = Utils.isMobile(ForgetConfirmActivity.this, mobileNo);
                if (isPhoneValid1) {
                    // The countdown starts only when the number passes Utils.isMobile.
                    Utils.sendMessage(handler, ForgetConfirmActivity.this, resendButton, 30,
                            mobileNo, "", "", 12);
                }
                break;

            case R.id.title_left:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_confirm);

        initViews();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with ActivityStack.addActivity in initViews.
        ActivityStack.removeActivity(this);
    }

}
