/*
 * Second step of password recovery: takes the phone number and verification code passed in the
 * intent, checks the new and confirm password fields, and sends the request on a background
 * thread. handleResult runs on that thread. On code "00" it closes the loading indicator, posts a
 * PasswordResetEvent with the new password, opens SuccessActivity with successType 1 and finishes.
 * Any other reply, or an exception, goes to the handler as message 2, which closes the loading
 * indicator, shows a toast and clears both fields.
 */
package com.talnerel.wallet.activity.forget_password;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.common.event.PasswordResetEvent;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.SuccessActivity;
import com.talnerel.wallet.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class ForgetFindPwdActivity extends Activity implements View.OnClickListener {

    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private Button nextButton;
    private ImageView toggleNewPwd;
    private ImageView toggleConfirmPwd;
    private ImageView backButton;
    private TextView titleView;
    private String phoneNo;
    private String verificationCode;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created there during field
        // initialisation.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:


                    LoadingUtils.dismiss();


                    // A String obj, such as the server's msg, is shown as is. Anything else,
                    // including no obj, shows the generic update failure text.
                    if (null != msg.obj
                            && msg.obj instanceof String) {
                        String str = (String) msg.obj;
                        ToastUtils.showToast(
                                ForgetFindPwdActivity.this, str);
                    } else {
                        ToastUtils.showToast(
                                ForgetFindPwdActivity.this,
                                getString(R.string.update_pwd_fail));
                    }
                    // Both password fields are emptied after any failure, so the user must type
                    // them again.
                    newPwdInput.setText("");
                    newPwdInput.setFocusable(true);
                    confirmPwdInput.setText("");
                    break;

            }
        }
    };

    /**
     * 处理服务器返回结果
     */
    private void handleResult(String result) {

        // Runs on the request thread. An exception thrown here, for example on a reply that does
        // not parse, reaches the catch in submitNewPassword, which sends message 2 without text.
        HttpClientBean client = Utils.getGson().fromJson(result, HttpClientBean.class);
        if (client.getCode() != null && (
                ("00").equals(client.getCode().trim()))) {
            LoadingUtils.dismiss();

            // The event carries the confirm field's text, which is the same value sent to the
            // server.
            EventBus.getDefault().post(new PasswordResetEvent(confirmPwdInput.getText().toString().trim()));

            //跳转成功界面
            Intent intent = new Intent(ForgetFindPwdActivity.this, SuccessActivity.class);
            intent.putExtra("successType", 1);
            startActivity(intent);
            finish();

        }else if(client != null){
            // The server's msg text becomes the toast shown by the handler.
            Utils.sendMsgToHandler(handler, 2, client.getMsg());
        }
        else {
            Utils.sendMsgToHandler(handler, 2);
        }
    }

    private void initViews() {
        ActivityStack.addActivity(this);

        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_confirm_pwd);
        toggleNewPwd = (ImageView) findViewById(R.id.iv_show_hide_new_pwd);
        toggleConfirmPwd = (ImageView) findViewById(R.id.iv_show_hide_confirm_pwd);
        backButton = (ImageView) findViewById(R.id.title_left);
        titleView = (TextView) findViewById(R.id.title_mid);
        titleView.setText(getString(R.string.find_pwd));
        nextButton = (Button) findViewById(R.id.btn_next_find_pwd);

        // 获取intent传过来的数据
        if (getIntent() != null) {
            // If an extra is missing, its field stays null and is passed to the request as it is.
            phoneNo = getIntent().getStringExtra("phoneNo");
            verificationCode = getIntent().getStringExtra("verificationCode");
        }
    }

    private void bindListeners() {
        toggleConfirmPwd.setOnClickListener(this);
        toggleNewPwd.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void submitNewPassword() {

        // 验证新密码和确认密码
        boolean pwdsPassed = Utils.checkParam(ForgetFindPwdActivity.this,
                                                     newPwdInput, confirmPwdInput);

        if (pwdsPassed) {

            // With no network, nothing is sent and the fields keep their text.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                LoadingUtils.dismiss();
                ToastUtils.showToast(this, getString(R.string.network_not_connected));
                return;
            }
            LoadingUtils.show(this, null, 0, 10);

            // Each accepted tap starts a new thread. The loading indicator stays up until
            // handleResult or the handler dismisses it.
            new Thread(() -> {
                // Utils.checkParam has already accepted both fields before this point.
                String newPassword = confirmPwdInput.getText().toString().trim();
                String response = "";
                try {

                    response = ServerRequests.findPassword(ForgetFindPwdActivity.this,
                                                          UrlUtils.getBaseUrl(
                                                                  ForgetFindPwdActivity.this),
                                                          phoneNo,
                                                          newPassword, verificationCode);
                    handleResult(response);

                } catch (Exception e) {
                    e.printStackTrace();

                    Utils.sendMsgToHandler(handler, 2);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_hide_new_pwd:
                // The tapped icon view is passed along with the field it toggles.
                Utils.showOrHidePwd(this, newPwdInput, v);
                break;
            case R.id.iv_show_hide_confirm_pwd:
                Utils.showOrHidePwd(this, confirmPwdInput, v);
                break;
            case R.id.btn_next_find_pwd:
                submitNewPassword();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_find_pwd);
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
