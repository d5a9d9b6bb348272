/*
 * Lets the user set or change the pay password, or open the flow to recover it. Both the row label
 * and the keyboard mode depend on SaveInfoUtil.getPayPasswordStatus: "00" is treated as a password
 * already existing, and any other value as none. The activity registers itself in ActivityStack
 * when created and removes itself in onDestroy.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.activity.password_key.PayKeyboardActivity;

public class PayPwdManageActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rl_set_pay_pwd,rl_find_pay_pwd;
	private TextView tv_title,tv_set_pay_pwd;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_pwd_manage);
		initView();
		initListener();
	}
	
	private void initView(){
		ActivityStack.addActivity(this);
		rl_find_pay_pwd = (RelativeLayout)findViewById(R.id.rl_find_pay_pwd);
		rl_set_pay_pwd = (RelativeLayout)findViewById(R.id.rl_set_pay_pwd);
		tv_title = (TextView)findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.pay_pwd_manage));
		iv_back = (ImageView)findViewById(R.id.title_left);
		tv_set_pay_pwd = (TextView)findViewById(R.id.tv_set_pay_pwd);
		// The label is chosen once, when the screen is built. onClick reads the status again at
		// tap time to choose the keyboard mode.
		if("00".equals(SaveInfoUtil.getPayPasswordStatus(PayPwdManageActivity.this))){
			tv_set_pay_pwd.setText(getString(R.string.change_pay_pwd));
		}else{
			tv_set_pay_pwd.setText(getString(R.string.set_pay_pwd));
		}
		
	}
	
	private void initListener(){
		rl_set_pay_pwd.setOnClickListener(this);
		rl_find_pay_pwd.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_set_pay_pwd:
			intent = new Intent(PayPwdManageActivity.this,PayKeyboardActivity.class);
			// 7: modify existing pay password, 1: set a new pay password
			if("00".equals(SaveInfoUtil.getPayPasswordStatus(PayPwdManageActivity.this))){
				intent.putExtra("keyboardType", 7);
			}else{
				intent.putExtra("keyboardType", 1);
			}
			startActivity(intent);
			break;
		case R.id.rl_find_pay_pwd:
			// Recovery opens whatever the password status is.
			intent = new Intent(PayPwdManageActivity.this,FindPayPwdActivity.class);
			startActivity(intent);
			break;
		// The title back icon shares this listener and simply closes the screen.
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
