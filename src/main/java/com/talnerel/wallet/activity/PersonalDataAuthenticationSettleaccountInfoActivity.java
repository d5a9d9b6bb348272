/*
 * Shows the stored settlement-account details, meaning holder name, card number and opening bank,
 * read from SaveInfoUtil as the screen is created, with only a back action. The screen registers
 * with ActivityStack while open.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;

/**
 * 个人结算账户信息
 */
public class PersonalDataAuthenticationSettleaccountInfoActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title, tv_cardholder, tv_cardno, tv_openbank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_authentication_settleaccountinfo);
		initView();
		initListener();
		// The text is set once after initView has found the views; the screen does not reload it
		// later.
		tv_cardholder.setText(SaveInfoUtil.getPerosonalName(this));
		tv_cardno.setText(SaveInfoUtil.getCardNo(this));
		tv_openbank.setText(SaveInfoUtil.getBankName(this));
	}

	// 初始化自定义titlebar的控件
	private void initView() {
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.balance_account));
		iv_back = (ImageView) findViewById(R.id.title_left);

		tv_cardholder = (TextView) findViewById(R.id.tv_cardholder); // 持卡人
		tv_cardno = (TextView) findViewById(R.id.tv_cardno); // 卡号
		tv_openbank = (TextView) findViewById(R.id.tv_openbank); // 开户银行

	}

	// 初始化点击事件
	private void initListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Removes itself from ActivityStack before the superclass teardown, which undoes the
		// addActivity call in initView.
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	// 监听点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left: // 返回上一级
			finish();
			break;
		}
	}
}
