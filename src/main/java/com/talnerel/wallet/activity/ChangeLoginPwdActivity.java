/*
 * First step of changing the login password: the user enters the current password and the server
 * verifies it before moving on. onClick hands the trimmed input to checkPwd. checkPwd shows a
 * loading bar and calls ServerInterface.inputOldPwd on a background thread with the saved user id
 * and login key. On code "00" it closes the bar, opens ChangeLoginPwdNextActivity with the
 * password in the oldPwd extra, and finishes. Other codes either trigger the forced-offline dialog
 * or post INPUT_OLD_PWD_FAILED, whose handler closes the bar and shows a toast.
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

/**
 * 描述：修改登录密码输入旧密码
 *
 */
public class ChangeLoginPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * The only message handled; it is also sent when the request or the parsing throws.
	 */
	private static final int INPUT_OLD_PWD_FAILED = 1;
	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_show_hide_pwd;
	private EditText et_old_pwd;
	private Button btn_next;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INPUT_OLD_PWD_FAILED:
				Utils.closebar();
				Utils.showToast(ChangeLoginPwdActivity.this, getString(R.string.pwd_is_error));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_login_pwd);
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

		iv_show_hide_pwd = (ImageView) findViewById(R.id.iv_show_hide_old_pwd);

		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		
		btn_next = (Button) findViewById(R.id.btn_next_change_pwd);
		
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_show_hide_pwd.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
	}
	
	/**
	 * 验证密码
	 */
	private void checkPwd(final String pwd) {
		
		// With no network connection nothing is sent and no loading bar appears.
		if (Utils.isNetworkConnected(this)) {
			Utils.loadingBar(this, null, 0, 10);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String oldPwd = pwd;
						String resJson = ServerInterface.inputOldPwd(
								ChangeLoginPwdActivity.this,
								Utils.getBaseUrl(ChangeLoginPwdActivity.this),
								SaveInfoUtil
										.getUserId(ChangeLoginPwdActivity.this),
								SaveInfoUtil
										.getLoginKey(ChangeLoginPwdActivity.this),
								oldPwd);

						// Parsed on the worker thread; any exception here, including one from
						// parsing, lands in the catch and shows the failure toast.
						HttpClientBean httpClientBean = Utils.getGson()
								.fromJson(resJson, HttpClientBean.class);
						if (httpClientBean.getCode() != null
								&& "00".equals(httpClientBean.getCode().trim())) {
							// 关闭加载对话框
	                        Utils.closebar();
	                        Intent intent = new Intent(ChangeLoginPwdActivity.this, ChangeLoginPwdNextActivity.class);
	                        // The next screen needs the verified old password to send along with
	                        // the new one.
	                        intent.putExtra("oldPwd", pwd);
	                        startActivity(intent);
	                        finish();
						} else {
							//判断是否需要强制下线
							if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
								Utils.showForceOfflineDialog(ChangeLoginPwdActivity.this, httpClientBean.getCode().trim());
							} else {
								Utils.sendMsgToHandler(handler, INPUT_OLD_PWD_FAILED);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.sendMsgToHandler(handler, INPUT_OLD_PWD_FAILED);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_show_hide_old_pwd:
			Utils.showOrHidePwd(ChangeLoginPwdActivity.this, et_old_pwd, v);
			break;
			
		case R.id.btn_next_change_pwd: //下一步
			// Trimmed, so leading and trailing spaces are never part of the checked password.
			String pwd = et_old_pwd.getText().toString().trim();
			
			// checkPwd runs only when Utils.checkPwdisNull returns false.
			if (!Utils.checkPwdisNull(this, pwd)) {
				checkPwd(pwd);
			}
			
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
