/*
 * Runs the debit-card step of collecting a payment and works like the credit-card screen, but its
 * layout has only a verification-code field. The amount and card bean come from the launching
 * intent. The bean's phone number and card number are kept only if the phone is non-empty. One
 * onClick switch handles back, code resend to that phone, and next, which passes the card number
 * and amount to MakeMoneySubInfoSuccessActivity. The screen registers with ActivityStack during
 * view setup and unregisters in onDestroy.
 */
package com.talnerel.wallet.activity;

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
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.Utils;

/**
 * 收款
 */
public class MakeMoneyDebitCardActivity extends  Activity implements View.OnClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private Button bt_next;
	private EditText verification_code;// 验证码
	private Button btn_resend;//重新发送
	private String creditCardNum;// 上一个页面传过来的卡号
	private String mobileNum;// 上一个页面传过来的手机号
	private String verificationCode;// 验证码
	private String money;
	private CreditCardBean cardBean;

	private static final int TO_TRADE_SUCCESS = 1;
	private static final int TO_TRADE_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_money_jieji_card);

		// The listeners need the views found in initView, so this order must stay.
		initView();
		initListener();
		money= getIntent().getStringExtra("money");	

		cardBean =  (CreditCardBean) getIntent().getSerializableExtra("cardBean");
		// An absent bean, or a null or empty phone, skips both assignments. mobileNum and
		// creditCardNum then stay null even when the bean holds a card number.
		if (cardBean!=null&&cardBean.getPhoneNo()!=null&&!"".equals(cardBean.getPhoneNo())) {
			mobileNum = cardBean.getPhoneNo().toString();
			creditCardNum = cardBean.getCardNo();
		}
	}

	private void initView() {
		// Paired with ActivityStack.removeActivity in onDestroy.
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.store_make_collections));
		iv_back = (ImageView) findViewById(R.id.title_left);
		bt_next = (Button) findViewById(R.id.bt_next_sytore_debite_card);
		verification_code=(EditText) findViewById(R.id.et_verification_code4_make_debit);
		btn_resend =(Button) findViewById(R.id.btn_resend_bind_debit_card);

	}


	private void initListener() {
		iv_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		btn_resend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resend_bind_debit_card:
			// mobileNum may be null here, so whether a code is requested depends entirely on
			// Utils.isMobile.
			if (Utils.isMobile(this, mobileNum)) {
				Utils.sendMessage(null, this, btn_resend, 30, mobileNum, null, "", 13);
			}
			break;
		case R.id.bt_next_sytore_debite_card:
			verificationCode = verification_code.getText().toString().trim();//获取验证码
			
			// This screen stays open beneath the result screen. Its keys "cardNo" and "money" are
			// the ones the result screen reads back.
			Intent intent = new Intent(this,MakeMoneySubInfoSuccessActivity.class);
			intent.putExtra("cardNo", creditCardNum);
			intent.putExtra("money", money);
			startActivity(intent);
			break;
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}

	}

	private void next() {
	}

	
	private Handler handler =new Handler(){
	
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_TRADE_SUCCESS:
				Intent intent = new Intent(MakeMoneyDebitCardActivity.this,
						MakeMoneySubInfoSuccessActivity.class);
				intent.putExtra("cardNo", creditCardNum);
				intent.putExtra("money", money);
				MakeMoneyDebitCardActivity.this.startActivity(intent);
				break;

			case TO_TRADE_FAIL:
				Utils.showToast(MakeMoneyDebitCardActivity.this,
						getResources().getString(R.string.authentic_fail));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the entry added in initView, so ActivityStack holds this screen only while it is
		// alive.
		ActivityStack.removeActivity(this);

	}


	
}
