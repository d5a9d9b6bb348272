/*
 * Final registration step: the user types a password twice, then the phone number and the
 * confirmed password go to the server on a worker thread. SuccessActivity opens when the reply
 * code is "00". A non-"00" reply or an exception becomes a REGISTER_FAILED message to a Handler,
 * which closes the loading bar and shows a toast. The name, ID number and phone number arrive as
 * intent extras from RegisterNextActivity.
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

public class RegisterPwdActivity extends Activity implements View.OnClickListener{
	
	private Button btn_next;
	private ImageView iv_show_hide_new_pwd , iv_show_hide_confirm_pwd,iv_back;
	private EditText et_new_pwd , et_confirm_pwd;
	private TextView tv_title;
	private String phoneNo,perosonalName,identityNo,confirmPwd;
	/**
	 * Message code shared by the worker thread's failure paths and the handler's switch.
	 */
	private final static int REGISTER_FAILED = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_pwd);
		initView();
		initListener();
	}
	
	private void initView(){
		ActivityStack.addActivity(this);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd2);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd2);
		iv_show_hide_new_pwd = (ImageView) findViewById(R.id.iv_show_hide_new_pwd2);
		iv_show_hide_confirm_pwd = (ImageView) findViewById(R.id.iv_show_hide_confirm_pwd2);
		iv_back = (ImageView) findViewById(R.id.title_left);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.register));
		btn_next = (Button) findViewById(R.id.btn_next_find_pwd2);
		Intent intent = getIntent();
		phoneNo = intent.getStringExtra("phoneNo");
		perosonalName = intent.getStringExtra("perosonalName");
		identityNo = intent.getStringExtra("identityNo");
	}
	
	private void initListener(){
		iv_show_hide_confirm_pwd.setOnClickListener(this);
		iv_show_hide_new_pwd.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	
	
	/**
	 * Created as a field, so it is built while the activity is constructed on the main thread and
	 * its handleMessage runs there; for that reason failure reports from the worker thread go
	 * through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_FAILED:
				Utils.closebar();
				// obj holds the server's msg text when handleResult sends it; the cast assumes obj
				// is a String or null.
				String message = (String) msg.obj;
				Utils.showToast(RegisterPwdActivity.this, message);
				break;
			default:
				break;
			}
		};
	};
	
	private void toSave(){
		// Nothing happens unless Utils.checkParam accepts both password fields; with no network
		// the method returns before the loading bar appears.
		if(Utils.checkParam(this, et_new_pwd,et_confirm_pwd)){
			if(!Utils.isNetworkConnected(this)){
				return;
			}
			Utils.loadingBar(this, null, 0,10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only the confirmation field's trimmed text is sent as the password.
						confirmPwd = et_confirm_pwd.getText().toString().trim();
						
						String resJson = ServerInterface.registerSkip(RegisterPwdActivity.this,Utils.getBaseUrl(RegisterPwdActivity.this), phoneNo, confirmPwd, null);
						handleResult(resJson);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including a network error or a JSON parse failure inside
						// handleResult, ends up as REGISTER_FAILED, so the loading bar is still
						// closed on the main thread.
						Utils.sendMsgToHandler(handler, REGISTER_FAILED);
					}
				}
			}).start();
		}
	}
	
	private void handleResult(String resJson){
		HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
		// The code is trimmed before the comparison, so " 00 " also counts as success; a null code
		// is treated as failure.
		if(httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())){
			Utils.closebar();
			Intent intent = new Intent(this, SuccessActivity.class);
			// SuccessActivity receives successType 9; finishing here keeps the back button from
			// returning to the password form.
			intent.putExtra("successType", 9);
			startActivity(intent);
			finish();
		}else{
			Utils.sendMsgToHandler(handler, REGISTER_FAILED, httpClientBean.getMsg());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_hide_new_pwd2:
			Utils.showOrHidePwd(this, et_new_pwd, v);
			break;
		case R.id.iv_show_hide_confirm_pwd2:
			Utils.showOrHidePwd(this, et_confirm_pwd, v);
			break;
		case R.id.btn_next_find_pwd2:
			toSave();
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

}
