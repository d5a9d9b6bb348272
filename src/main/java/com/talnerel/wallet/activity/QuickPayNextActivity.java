/*
 * Second quick-payment step: it requests an SMS verification code for the chosen card's phone,
 * then submits the payment with the code the user enters. quickPay sends nothing to the server
 * until handler has received an order number in a SEND_MSG_TO_MOBILE_SUCCESS message. The payment
 * runs on a background thread and posts QUICK_PAY_SUCC or QUICK_PAY_FAIL to handler. handler then
 * opens PayFinishActivity with a SUCCESS flag and closes this screen.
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
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

/**
 * 快捷支付第二步
 */
public class QuickPayNextActivity extends Activity implements View.OnClickListener {

	private static final int SEND_MSG_TO_MOBILE_SUCCESS = 100;
	private static final int QUICK_PAY_SUCC = 200;
	private static final int QUICK_PAY_FAIL = 300;

	private ImageView back;
	private TextView title;
	private EditText tel;// 电话号码
	private EditText etVerifiCode;
	private Button next;
	/**
	 * Set only by handler from SEND_MSG_TO_MOBILE_SUCCESS; a resend replaces it when a new one
	 * arrives.
	 */
	private String orderNo;
	private Button btnResend;

	private String messageCode;
	private String amount;

	private String bankCode;
	private String phoneNo;
	private String payerAcc;
	private CreditCardBean cardBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_pay_next);
		initView();
		initListener();

		amount = getIntent().getStringExtra("amount");
		cardBean = (CreditCardBean) getIntent().getSerializableExtra(
				"cardBean");
		// The phone, bankCode and payerAcc are copied only when the card has a non-empty phone
		// number; otherwise they stay null.
		if (cardBean != null && cardBean.getPhoneNo() != null
				&& !"".equals(cardBean.getPhoneNo())) {
			phoneNo = cardBean.getPhoneNo().toString();
			tel.setText(phoneNo);
			bankCode = cardBean.getBankCode();
			payerAcc = cardBean.getCardNo();
		}
		// The code request is sent automatically only for a phone that Utils.isMobile accepts; the
		// resend button repeats the same call.
		if (Utils.isMobile(this, phoneNo)) {
			Utils.sendMessage(handler, this, btnResend, 30, phoneNo,
					"", amount, 14);
		}
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		ActivityStack.addActivity(this);
		tel = (EditText) findViewById(R.id.tel);
		btnResend = (Button) findViewById(R.id.btn_resend_bind_credit_card);
		etVerifiCode = (EditText) findViewById(R.id.et_verification_code4);
		next = (Button) findViewById(R.id.btn_next);

		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.quick_pay));
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		back.setOnClickListener(this);
		btnResend.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn_resend_bind_credit_card:
			Utils.sendMessage(handler, this, btnResend, 30, phoneNo,
					"", amount, 14);
			break;
		case R.id.btn_next:
			quickPay();
			break;
		}
	}

	/**
	 * 快捷支付
	 */
	private void quickPay() {
		// Without an order number from SEND_MSG_TO_MOBILE_SUCCESS, the entered code is not sent
		// and the wrong-code message is shown; with no network, nothing happens.
		if (orderNo != null && !"".equals(orderNo)) {
			messageCode = etVerifiCode.getText().toString();
			if ("".equals(messageCode)) {
				Utils.showToast(QuickPayNextActivity.this,
						getString(R.string.enter_identify_code));
			} else if (Utils.isNetworkConnected(this)) {
				// 提示加载框，加载网络数据
				Utils.loadingBar(this, null, 0, 10);
				// The request carries the order number and the entered code along with the user's
				// stored identity and merchant values; only the result code of the reply is read.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String resJson = ServerInterface.quickPay(QuickPayNextActivity.this,
									Utils.getBaseUrl(QuickPayNextActivity.this), phoneNo, "QUICK", 
									SaveInfoUtil.getUserId(QuickPayNextActivity.this),
											SaveInfoUtil.getLoginKey(QuickPayNextActivity.this),
											SaveInfoUtil.getMerKey(QuickPayNextActivity.this),
											SaveInfoUtil.getMerchantCode(QuickPayNextActivity.this),
											amount, SaveInfoUtil.getIdentityNo(QuickPayNextActivity.this), 
											SaveInfoUtil.getPerosonalName(QuickPayNextActivity.this),
											bankCode, payerAcc, orderNo, messageCode);
							HttpClientBean resultBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
							// Only code "00" counts as paid; any other code, a null code or any
							// exception leads to QUICK_PAY_FAIL.
							if ("00".equals(resultBean.getCode().trim())) {
								Utils.sendMsgToHandler(handler, QUICK_PAY_SUCC);
							} else {
								Utils.sendMsgToHandler(handler, QUICK_PAY_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.sendMsgToHandler(handler, QUICK_PAY_FAIL);
						}
					}
				});
				thread.start();
			}
		} else {
			Utils.showToast(this, getString(R.string.verification_code_is_wrong));
		}
	}

	/**
	 * 处理UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MSG_TO_MOBILE_SUCCESS:
				// A message without an object leaves any earlier order number in place.
				if (msg.obj != null) {
					orderNo = (String) msg.obj;
				}
				break;
			case QUICK_PAY_SUCC:
				Utils.closebar();
				// Storing the paid card lets QuickPayActivity preselect it next time.
				SaveInfoUtil.saveLastCreditCard(QuickPayNextActivity.this, payerAcc);
				Intent i = new Intent(QuickPayNextActivity.this,
						PayFinishActivity.class);
				// SUCCESS is "0" on success and "1" on failure; only the success case passes a msg
				// text.
				i.putExtra("SUCCESS", "0");
				i.putExtra("msg", getString(R.string.to_pay_succ));
				startActivity(i);
				finish();
				break;
			case QUICK_PAY_FAIL:
				Utils.closebar();
				Intent j = new Intent(QuickPayNextActivity.this,
						PayFinishActivity.class);
				j.putExtra("SUCCESS", "1");
				startActivity(j);
				finish();
				break;
			}
		}
	};
}
