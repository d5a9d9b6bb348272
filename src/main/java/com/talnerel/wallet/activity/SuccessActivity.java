/*
 * Shows the success screen for password and registration flows. The int extra "successType"
 * selects the title, message and button text, and its value is kept in record. The confirm button,
 * the title back arrow and the back key all route by record: the three pay-password types open the
 * personal center, every other value opens login, and this screen then finishes. The activity is
 * added to ActivityStack when its views are set up and removed in onDestroy.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;

/**
 * 注册、登录、找回密码、修改密码成功时选择状态后跳转界面<br>
 * 通过Intent传递成功状态过来
 */
public class SuccessActivity extends Activity implements OnClickListener {

	private TextView tv_title;
	private TextView tv_center_text;
	private Button btn_success;
	private ImageView iv_back;

	/**
	 * 忘记登录密码，通过手机号找回
	 */
	public static final int FORGET_FIND_PWD = 1;
	/**
	 * 修改登录密码
	 */
	public static final int CHANGE_LOGIN_PWD = 2;
	/**
	 * 设置支付密码
	 */
	public static final int SET_PAY_PWD = 3;
	/**
	 * 通过手机号找回支付密码
	 */
	public static final int FIND_PAY_PWD = 4;
	/**
	 * 注册方式：提交信息
	 */
	public static final int REGISTER_SUBMIT = 5;
	/**
	 * 注册方式：跳过实名认证
	 */
	public static final int REGISTER_SKIP = 6;
	/**
	 * 修改支付密码
	 */
	public static final int CHANGE_PAY_PWD = 7;
	/**
	 * Holds the success type chosen in setText; it stays 0 when the extra is missing or matches no
	 * case, and all exits then go to login.
	 */
	private int record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success);

		initView();
		initListener();
		// setText runs after initView because it writes to the views found there.
		setText();
	}

	private void initView() {
		// 向 activity 集合中  添加当前activity
		ActivityStack.addActivity(this);
		btn_success = (Button) findViewById(R.id.btn_success);
		iv_back = (ImageView) findViewById(R.id.title_left);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_center_text = (TextView) findViewById(R.id.tv_center_text);
	}

	private void setText() {
		// 获取成功类型
		int successType = getIntent().getIntExtra("successType", 0);
		switch (successType) {
		case FORGET_FIND_PWD:
			tv_title.setText(getString(R.string.find_pwd));
			tv_center_text.setText(getString(R.string.set_pwd_success));
			btn_success.setText(getString(R.string.success));
			record = FORGET_FIND_PWD;
			break;
		case CHANGE_LOGIN_PWD:
			tv_title.setText(getString(R.string.change_login_pwd));
			tv_center_text.setText(getString(R.string.set_new_login_pwd_success));
			btn_success.setText(getString(R.string.login_right_now));
			record = CHANGE_LOGIN_PWD;
			break;
		case SET_PAY_PWD:
			tv_title.setText(getString(R.string.set_pay_pwd));
			tv_center_text.setText(getString(R.string.set_pay_pwd_success));
			btn_success.setText(getString(R.string.success));
			record = SET_PAY_PWD;
			break;
		case FIND_PAY_PWD:
			tv_title.setText(getString(R.string.find_pay_pwd));
			tv_center_text.setText(getString(R.string.find_pay_pwd_success));
			btn_success.setText(getString(R.string.success));
			record = FIND_PAY_PWD;
			break;
		case REGISTER_SUBMIT:
			tv_title.setText(getString(R.string.register));
			tv_center_text.setText(getString(R.string.register_success));
			btn_success.setText(getString(R.string.login_right_now));
			record = REGISTER_SUBMIT;
			break;
		case REGISTER_SKIP:
			tv_title.setText(getString(R.string.register));
			tv_center_text.setText(getString(R.string.register_success));
			btn_success.setText(getString(R.string.login_right_now));
			record = REGISTER_SKIP;
			break;
		case CHANGE_PAY_PWD:
			tv_title.setText(getString(R.string.change_pay_pwd));
			tv_center_text.setText(getString(R.string.set_pay_pwd_success));
			btn_success.setText(getString(R.string.success));
			record = CHANGE_PAY_PWD;
			break;
		}

	}

	private void initListener() {
		btn_success.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_success: // 完成，并登录
			// The three pay-password flows return to the personal center; login-password changes
			// and registrations go to login.
			if (record == SET_PAY_PWD || record == FIND_PAY_PWD || record == CHANGE_PAY_PWD) {
				Intent intent = new Intent(this, PersonalCenterActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.title_left: // 返回
			// Same routing as the confirm button.
			if (record == SET_PAY_PWD || record == FIND_PAY_PWD || record == CHANGE_PAY_PWD) {
				Intent intent = new Intent(this, PersonalCenterActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first; the chosen screen is then started as
		// the next destination.
		super.onBackPressed();
		if (record == SET_PAY_PWD || record == FIND_PAY_PWD || record == CHANGE_PAY_PWD) {
			Intent intent = new Intent(this, PersonalCenterActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

}
