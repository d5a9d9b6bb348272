/*
 * Takes a card payment for the logged-in store, using a card passed in the launching Intent plus
 * the amount, expiry, CVN2 and SMS code the user enters. Requesting the SMS code and submitting
 * the trade each validate the form, call the server on a background thread, and report back
 * through the shared handler by message code, so all view changes happen on the main thread. A
 * successful SMS request keeps the returned order number in smsBean and in saved info, and the
 * trade sends that order number. A successful trade opens the result screen with the amount and
 * card, then closes this screen.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.QuickSMSBean;
import com.talnerel.wallet.util.AmountFilter;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.AreaSelectorPPW;
import com.talnerel.wallet.widget.BankCardSelectorDialog;

public class StoreMakeCollectionsActivity2 extends BaseTitleActivity{

	private TextView tv_card_num, tv_store_name, tv_term;
	private EditText et_amount, et_cvn2, et_verification;
	private Button btn_verification, btn_next;
	private CardBean bean;
	private QuickSMSBean smsBean;
	private String orderNo;
	/**
	 * Seconds left before the SMS button can be used again; set to SMS_INTERVAL at start and again
	 * when the countdown reaches zero.
	 */
	private int cutDown;
	private final int SMS_INTERVAL = 60;
	/**
	 * Message codes for handler; the worker threads send them with Utils.sendMsgToHandler.
	 */
	private final static int SMS_SCUCC = 99;
	private final static int SMS_FAIL = 100;
	private final static int RESEND = 200;
	private final static int CUTING = 300;
	private final static int TRADE_SCUCC = 400;
	private final static int TRADE_FAIL = 500;

	@Override
	protected int containerLayout() {
		return R.layout.store_make_collections2;
	}

	@Override
	protected void initView(View containerView) {
		setCenterTitle(R.string.store_make_collections);
		tv_card_num = (TextView) findViewById(R.id.tv_credit_card_number);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		et_amount = (EditText) findViewById(R.id.et_amount);
		tv_term = (TextView) findViewById(R.id.tv_term_of_validity);
		et_cvn2 = (EditText) findViewById(R.id.et_cvn);
		et_verification = (EditText) findViewById(R.id.et_verification_code);
		btn_verification = (Button) findViewById(R.id.btn_send_verification_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		InputFilter [] filter = {new AmountFilter()};
		et_amount.setFilters(filter);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		tv_area = (TextView) findViewById(R.id.tv_area);
		initData();

	}

	private void initData() {
		tv_store_name.setText(SaveInfoUtil.getCustomerName(mContext));
		//获取银行卡信息
		Bundle bundle = getIntent().getExtras();
		// The card comes from the Serializable extra "carBean"; both server requests read phone,
		// card number and other fields from it.
		if (bundle.containsKey("carBean")){
			bean = (CardBean) bundle.getSerializable("carBean");
		}
		tv_card_num.setText(Utils.formateAndHideCreditCardNo(bean.getCreditCard()));
		cutDown = SMS_INTERVAL;
	}

	@Override
	protected void initListener() {
		tv_term.setOnClickListener(this);
		btn_verification.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_card_num.setOnClickListener(this);
		tv_area.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SMS_SCUCC:
					Utils.closebar();
					updateSmsButton();
					break;
				case SMS_FAIL:
					Utils.closebar();
					break;
				case RESEND:
					// Reset so the next successful send counts down the full interval again.
					cutDown = SMS_INTERVAL;
					btn_verification.setEnabled(true);
					btn_verification.setText(R.string.resend_verification_code);
					break;
				case CUTING:
					btn_verification.setEnabled(false);
					// With cutDown at 59 the label reads "59s" followed by the countdown string.
					btn_verification.setText(cutDown + "s"
							+ getResources().getString(R.string.resend_verification_code_cutdown));
					break;
				case TRADE_SCUCC:
					// next was disabled in onClick, so every trade result re-enables it.
					btn_next.setEnabled(true);
					Utils.closebar();
					//跳转结果页面
					Intent intent = new Intent(StoreMakeCollectionsActivity2.this, ShortcutResultActivity.class);
					// The amount is read from the field as text at the moment the trade succeeds.
					intent.putExtra("amount", et_amount.getText().toString());
					intent.putExtra("carBean", bean);
					startActivity(intent);
					finish();
					break;
				case TRADE_FAIL:
					btn_next.setEnabled(true);
					Utils.closebar();
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_next:	//下一步按钮
				// Disabled to block double submission; next() re-enables it on validation failure
				// or an empty code, and the handler re-enables it on either trade result.
				btn_next.setEnabled(false);
				next();
				break;
			case R.id.tv_credit_card_number:
				showCardListPPW();
				break;
			case R.id.btn_send_verification_code:	//获取短信验证码按钮
				sendSmsCode();
				break;
			case R.id.tv_term_of_validity:	//时间选择控件
				Utils.showWithoutDayDateDialog(this, tv_term);
				break;
			case R.id.tv_area:
				toggleProvsppw();
				break;
		}
	}
	
	private void sendSmsCode(){
		boolean checkInfo = checkInfo();
		if(checkInfo){
			final String amount = et_amount.getText().toString().trim();
			final String cvn2 = et_cvn2.getText().toString().trim();
			//获取短信验证码
			Utils.loadingBar(this, null, 0, 10);
			//发送短信
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.snedQuickPaySmsCode(mContext, bean.getPhone(),
								bean.getCreditCard(), amount, bean.getCustomerOrderId(), cvn2);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						Utils.isLogError("sms_code", ""+resJson.toString(), false);
						// The server message is shown as a toast whatever the result code is.
						Utils.showToast(mContext, httpClientBean.getMsg());
						//短信发送成功
						if(httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())){
							Utils.sendMsgToHandler(handler, SMS_SCUCC);
							String mobileData = httpClientBean.getMobileData();
							// The order number is also saved, so next() can still find it through
							// SaveInfoUtil when smsBean is null.
							smsBean = Utils.getGson().fromJson(mobileData, QuickSMSBean.class);
							
							//保存订单编号
							SaveInfoUtil.saveQuickOrderNum(StoreMakeCollectionsActivity2.this, smsBean.getOrderNo());
						}else{
							Utils.showToast(mContext, httpClientBean.getMsg());
							Utils.sendMsgToHandler(handler, SMS_FAIL);
						}
					} catch (Exception e) {
						Utils.sendMsgToHandler(handler, SMS_FAIL);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 更新短信验证码按钮
	 */
	private void updateSmsButton(){
		// Ticks once per second on the handler's thread: it decrements cutDown, posts CUTING and
		// reposts itself after 1000 ms, and posts RESEND once cutDown is 0. Starting from 60, the
		// label runs from 59s down to 0s, then the button is enabled again.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(cutDown > 0){
					cutDown--;
					handler.obtainMessage(CUTING).sendToTarget();
					handler.postDelayed(this, 1000);
				}else{
					handler.obtainMessage(RESEND).sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 验证信息
	 * @return
	 */
	private boolean checkInfo(){
		//输入的金额,
		String amout = et_amount.getText().toString();
		// The empty check comes first so that Double.parseDouble never receives an empty string.
		if(TextUtils.isEmpty(amout)){
			Utils.showToast(this, getResources().getString(R.string.please_input_amount));
			return false;
		}
		//是否是0元
		double parseDouble = Double.parseDouble(amout);
		// Zero and amounts below 3 get different messages; for example 2.5 passes the zero check
		// and is rejected by the minimum-3 check.
		if(parseDouble == 0){
			Utils.showToast(this, getResources().getString(R.string.input_amount));
			return false;
		}
		//是否小于3元
		if(parseDouble < 3){
			Utils.showToast(this, getResources().getString(R.string.input_amount_bigger_3));
			return false;
		}
		//有效期是否过期
		String valiDate = tv_term.getText().toString().trim();
		// Returns false here without a toast of its own when Utils.checkTime rejects the expiry.
		if(!Utils.checkTime(mContext, valiDate)){
			return false;
		}
		//cvn2
		String cvn2 = et_cvn2.getText().toString();
		// CVN2 is only checked for being non-empty.
		if(TextUtils.isEmpty(cvn2)){
			Utils.showToast(this, getResources().getString(R.string.cvn_hint));
			return false;
		}
		return true;
	}
	/**
	 * Set by the province selector callback in toggleProvsppw.
	 */
	private String provinceCode, provinceName;
	private AreaSelectorPPW provs;
	private RelativeLayout rl_area;
	private TextView tv_area;

	private void next() {
        // 检验验证码等信息
        boolean checkInfo = checkInfo();
        // Validation failed, so the button disabled in onClick is enabled again.
        if (!checkInfo) {
        	btn_next.setEnabled(true);
        } else {
        	//有效期
			final String valiDate = tv_term.getText().toString().trim();
			final String verification = et_verification.getText().toString().trim();
			final String amout = et_amount.getText().toString();
			final String cvn2 = et_cvn2.getText().toString();
			
			// The SMS code is required only here and not in checkInfo, so sendSmsCode can run
			// before any code exists.
			if(TextUtils.isEmpty(verification)){
				Utils.showToast(this, getResources().getString(R.string.enter_identify_code));
				btn_next.setEnabled(true);
			}else{
				Utils.loadingBar(this, null, 0, 10);
				//调用接口，支付接口
				new Thread(new Runnable() {
					@Override
					public void run() {
						String valiStr = null;
						try {
							// The expiry text is split on "/" and its halves are swapped; for
							// example "12/25" becomes "2512".
							if (!TextUtils.isEmpty(valiDate)) {
								String[] split = valiDate.split("/");
								valiStr = split[1] + split[0];
							}
							String orderNo;
							// smsBean is null when no SMS request succeeded in this instance, so
							// the order number saved by an earlier request is used instead.
							if (null == smsBean) {
								orderNo = SaveInfoUtil.getQuickOrderNum(StoreMakeCollectionsActivity2.this);
							} else {
								orderNo = smsBean.getOrderNo();
							}
							
							String result = ServerInterface.quickTrade(mContext, bean.getUserName(), bean.getPhone(), 
									valiStr, bean.getCertNo(), verification, bean.getBankCode(),
									bean.getCreditCard(), amout, orderNo, cvn2);
							HttpClientBean httpClientBean = Utils.getGson().fromJson(result, HttpClientBean.class);
							Utils.isLogError("trade_result", ""+result.toString(), false);
							// The same "00" success rule as the SMS request applies.
							if(httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())){
								Utils.sendMsgToHandler(handler, TRADE_SCUCC);
							}else{
								Utils.showToast(mContext, httpClientBean.getMsg());
								Utils.sendMsgToHandler(handler, TRADE_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.sendMsgToHandler(handler, TRADE_FAIL);
						}
					}
				}).start();
			}
        }
	}

	/**
	 * 显示选择银行卡列表
	 */
	private void showCardListPPW() {
		BankCardSelectorDialog window = new BankCardSelectorDialog(this);
		window.show();
	}
	
	/**
	 * 显示省份列表ppw
	 */
	private void toggleProvsppw() {
		// Hides the soft keyboard, using the amount field's window token, before the popup is
		// shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (imm.isActive()) {
			// 如果开启
			imm.hideSoftInputFromWindow(
					et_amount.getWindowToken(), 0);
			// 关闭软键盘
		}
		// The popup is created once and reused; its callback stores the chosen code and name and
		// shows the name.
		if (provs == null) {
			provs = new AreaSelectorPPW(mContext);
			provs.setOnProvinceSelectedListener(new AreaSelectorPPW.OnProvinceSelectedListener() {
				@Override
				public void onProvinceSelected(String code, String name) {
					provinceCode = code;
					provinceName = name;
					tv_area.setText(name);
				}
			});
		}

		// Each tap on the area field toggles the popup between shown and dismissed.
		if (provs.isShowing()) {
			provs.dismiss();
		} else {
			provs.showAtLocation(tv_area, Gravity.CENTER, 0, 0);
		}
	}


}
