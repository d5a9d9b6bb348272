/*
 * Second step of changing the login password: takes the new password twice and sends it with the
 * old password carried in the oldPwd extra. onClick routes the button to toSave. toSave checks the
 * two fields with Utils.checkParam and, with a network connection, shows a loading bar and calls
 * ServerInterface.changePwd on a background thread. Code "00" closes the bar, starts
 * SuccessActivity and finishes. A forced-quit code opens the offline dialog, while other codes or
 * any exception post CHANGE_LOGIN_PWD_FAILED, whose handler closes the bar and shows a toast.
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
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.activity.result.SuccessActivity;

/**
 * 描述：输入新密码修改登录密码
 *
 */
public class ChangeLoginPwdNextActivity extends Activity implements View.OnClickListener {

	/**
	 * The sole handler message; its handling also closes the loading bar opened in toSave.
	 */
	private static final int CHANGE_LOGIN_PWD_FAILED = 1;
	private TextView tv_title;
	private ImageView iv_back;
	private Button btn_next;
	private EditText et_new_login_pwd;
	private EditText et_confirm_login_pwd;
	/**
	 * Password already verified by ChangeLoginPwdActivity; passed to changePwd ahead of the new
	 * one.
	 */
	private String oldPwd;
	private ImageView iv_show_hide_new_login_pwd;
	private ImageView iv_show_hide_confirm_login_pwd;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_LOGIN_PWD_FAILED:
				Utils.closebar();
				Utils.showToast(ChangeLoginPwdNextActivity.this, getString(R.string.change_login_pwd_failed));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_login_pwd_next);
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ActivityStack.addActivity(this);
		//title
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.change_login_pwd));
		iv_back = (ImageView) findViewById(R.id.title_left);
		
		//下一步
		btn_next = (Button) findViewById(R.id.btn_next_set_pwd);
		
		et_new_login_pwd = (EditText) findViewById(R.id.et_new_login_pwd);
		et_confirm_login_pwd = (EditText) findViewById(R.id.et_confirm_login_pwd);
		
		iv_show_hide_new_login_pwd = (ImageView) findViewById(R.id.iv_show_hide_new_login_pwd);
		iv_show_hide_confirm_login_pwd = (ImageView) findViewById(R.id.iv_show_hide_confirm_login_pwd);
		
		// Null if this screen is opened without the oldPwd extra.
		oldPwd = getIntent().getStringExtra("oldPwd");
		
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_show_hide_confirm_login_pwd.setOnClickListener(this);
		iv_show_hide_new_login_pwd.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	
	/**
	 * 提交保存密码修改
	 */
	private void toSave() {
		//参数校验
		if (Utils.checkParam(this, et_new_login_pwd, et_confirm_login_pwd)) {
			
			// Only the confirmation field's trimmed text is sent as the new password.
			final String pwd = et_confirm_login_pwd.getText().toString().trim();
			//check网络状态
			if (Utils.isNetworkConnected(this)) {
				Utils.loadingBar(this, null, 0, 10);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							String resJson = ServerInterface.changePwd(
									ChangeLoginPwdNextActivity.this,
									Utils.getBaseUrl(ChangeLoginPwdNextActivity.this), 
									SaveInfoUtil.getUserId(ChangeLoginPwdNextActivity.this), 
									SaveInfoUtil.getLoginKey(ChangeLoginPwdNextActivity.this), 
									oldPwd, pwd);
							
							// Parsed on the worker thread; parse failures fall to the catch below
							// and show the failure toast.
							HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
							if (httpClientBean.getCode()!= null 
									&& "00".equals(httpClientBean.getCode().trim())) {
								//关闭加载对话框
		                        Utils.closebar();
								Intent intent = new Intent(ChangeLoginPwdNextActivity.this, SuccessActivity.class);
								// successType 6 is SuccessActivity's "password changed" page.
								intent.putExtra("successType", 6);
								startActivity(intent);
								// Finishing drops this form, so going back from the success screen
								// does not return to it.
								finish();
							} else {
								//判断是否需要强制下线
								if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
									Utils.showForceOfflineDialog(ChangeLoginPwdNextActivity.this, httpClientBean.getCode().trim());
								} else {
									Utils.sendMsgToHandler(handler, CHANGE_LOGIN_PWD_FAILED);
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							Utils.sendMsgToHandler(handler, CHANGE_LOGIN_PWD_FAILED);
						}
					}
				}).start();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_show_hide_new_login_pwd:
			// Each eye icon toggles visibility only for its own field.
			Utils.showOrHidePwd(ChangeLoginPwdNextActivity.this, et_new_login_pwd, v);
			break;
			
		case R.id.iv_show_hide_confirm_login_pwd:
			Utils.showOrHidePwd(ChangeLoginPwdNextActivity.this, et_confirm_login_pwd, v);
			break;
			
		case R.id.btn_next_set_pwd: //下一步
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
		// Pairs with the addActivity call in initView.
		ActivityStack.removeActivity(this);
	}
}
