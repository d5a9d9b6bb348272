/*
 * Sets a new login password for the account whose id arrives in the "phoneNo" intent extra.
 * Pressing next runs toSave, which checks the two password fields with Utils.checkParam and checks
 * the network. It then shows a loading bar and sends the confirm field's text to
 * ServerInterface.findPwd on a background thread. handleResult parses the reply: code "00" opens
 * SuccessActivity with successType 1 and finishes, while any other code, like an exception, posts
 * FAILED to the handler. The handler closes the bar, shows a toast and clears both fields.
 */
package com.talnerel.wallet.activity;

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

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.activity.result.SuccessActivity;

/**
 * 登录找回密码界面
 */
public class ForgetFindPwdActivity extends Activity implements View.OnClickListener {
    private EditText et_new_pwd,et_confirm_pwd;
    private ImageView iv_show_hide_new_pwd,iv_show_hide_confirm_pwd,iv_back;
    private TextView tv_title;
    private Button btn_next;
    /**
     * This is the only message code the handler acts on; other what values are ignored.
     */
    private static final int FAILED = 2;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_find_pwd);

        initView();
        initListener();
    }

    private void initView() {
        ActivityStack.addActivity(this);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        iv_show_hide_new_pwd = (ImageView) findViewById(R.id.iv_show_hide_new_pwd);
        iv_show_hide_confirm_pwd = (ImageView) findViewById(R.id.iv_show_hide_confirm_pwd);
        iv_back = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(getString(R.string.find_pwd));
        btn_next = (Button) findViewById(R.id.btn_next_find_pwd);

        // The extra named phoneNo is stored as userId and later sent as the account id; it is null
        // if the starting intent did not set it.
        userId = getIntent().getStringExtra("phoneNo");
    }

    private void initListener() {
        iv_show_hide_confirm_pwd.setOnClickListener(this);
        iv_show_hide_new_pwd.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {

            switch(msg.what){
                case FAILED:
                    Utils.closebar();
                    Utils.showToast(ForgetFindPwdActivity.this,getString(R.string.update_pwd_fail));
                    // Both fields are emptied after a failure, so the user must enter the pair
                    // again.
                    et_new_pwd.setText("");
                    et_new_pwd.setFocusable(true);
                    et_confirm_pwd.setText("");
                    break;
            }
        }
    };

    private void toSave(){
        // Both checks run on the UI thread before the loading bar appears, so a failed check
        // leaves no bar to close.
        if(!Utils.checkParam(this, et_new_pwd, et_confirm_pwd)){
            return ;
        }
        if(!Utils.isNetworkConnected(this)){
            return;
        }

        Utils.loadingBar(this,null,0,10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the confirm field's text is sent to the server.
                String pwd = et_confirm_pwd.getText().toString().trim();
                try {
                    String resJson = ServerInterface.findPwd(ForgetFindPwdActivity.this,Utils.getBaseUrl(ForgetFindPwdActivity.this),userId,pwd);
                    handleResult(resJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, FAILED);
                }
            }
        }).start();
    }

    private void handleResult(String resJson) {
        // Runs on the worker thread. A null or non-"00" code posts FAILED, and a null or
        // unparsable reply throws into toSave's catch block, which also posts FAILED.
        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
        if(httpClientBean.getCode()!=null&&"00".equals(httpClientBean.getCode().trim())){
            Utils.closebar();
            Intent toSuccessActivity = new Intent(ForgetFindPwdActivity.this,SuccessActivity.class);
            toSuccessActivity.putExtra("successType",1);
            startActivity(toSuccessActivity);
            finish();
        }else {
            Utils.sendMsgToHandler(handler,FAILED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_show_hide_new_pwd:
                // showOrHidePwd receives the tapped icon v together with the field it controls.
                Utils.showOrHidePwd(this,et_new_pwd,v);
                break;
            case R.id.iv_show_hide_confirm_pwd:
                Utils.showOrHidePwd(this,et_confirm_pwd,v);
                break;
            case R.id.btn_next_find_pwd:
                toSave();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
