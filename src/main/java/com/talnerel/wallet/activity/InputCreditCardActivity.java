/*
 * Takes a card number typed by the user and starts the card-adding screen with it. The next button
 * trims the input, requires at least 8 characters and passes the number as the "cardNo" extra to
 * AddCreditCardActivity, or shows a toast if the number is too short. The class also holds next(),
 * a background lookup that asks the server for the card's category and issuing bank. It stores the
 * answer in fields and signals handler, which then chooses AddDebitCardActivity or
 * AddCreditCardActivity. The activity joins ActivityStack when it is created and leaves it in
 * onDestroy.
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
import android.widget.Toast;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.FindBankCardCategoryBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

public class InputCreditCardActivity extends Activity implements
		View.OnClickListener {
	private ImageView iv_back; // 返回
	private TextView tv_title; // 主题
	private EditText credit_card_num;// 银行卡号
	private Button bt_next; // 下一步
	private Intent intent;
	/**
	 * Set on the UI thread in onClick; the worker thread in next() reads it when it sends the
	 * lookup request.
	 */
	private String cardNo; // 银行卡号
	/**
	 * The worker thread writes this and the two bank fields before it sends the success message,
	 * so handler reads values that are already filled in.
	 */
	private String cardCategory;
	private String openBankName;
	private String openBankCode;
	/**
	 * These message codes only need to differ from each other; handler switches on them.
	 */
	private static final int FIND_BANK_CARD_CATEGORY_SUCC = 10001;// 获取银行卡类型成功
	private static final int FIND_BANK_CARD_CATEGORY_FAIL = 10002;// 获取银行卡类型失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_credit_card);
		initView();
		initListener();
	}

	private void initView() {
		// Paired with ActivityStack.removeActivity in onDestroy; keep both calls so the stack
		// never holds a destroyed activity.
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.add_credit_card));
		iv_back = (ImageView) findViewById(R.id.title_left);
		credit_card_num = (EditText) findViewById(R.id.ed_credit_card_num);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.bt_next:
			// Trimming keeps surrounding spaces out of the length check: "  1234567 " becomes 7
			// characters and is rejected.
			cardNo = credit_card_num.getText().toString().trim();
			// A number of 8 or more characters, such as "12345678", opens the next screen;
			// anything shorter shows the toast.
			if (cardNo != null && !"".equals(cardNo) && cardNo.length() >= 8) {
				intent = new Intent(this, AddCreditCardActivity.class);
				intent.putExtra("cardNo", cardNo);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 下一步
	 */
	private void next(){
		// Without a network connection this returns at once and shows nothing.
		if (Utils.isNetworkConnected(this)) {
			Utils.loadingBar(this, null, 0, 10);
			// The request runs off the main thread, and its result reaches the UI only through
			// messages to handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.findCardBankName(
								InputCreditCardActivity.this, Utils.getBaseUrl(InputCreditCardActivity.this),
								SaveInfoUtil.getUserId(InputCreditCardActivity.this), 
								SaveInfoUtil.getLoginKey(InputCreditCardActivity.this), 
								cardNo);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
								HttpClientBean.class);
						// "00" is the success code; the trim makes a padded code such as " 00"
						// count as success too.
						if ("00".equals(httpClientBean.getCode().trim())) {
							FindBankCardCategoryBean findBankCardCategoryBean = Utils.getGson().fromJson(
									httpClientBean.getMobileData(), FindBankCardCategoryBean.class);
							cardCategory = findBankCardCategoryBean.getBankCardCategory();
							openBankCode = findBankCardCategoryBean.getOpenBankCode();
							openBankName = findBankCardCategoryBean.getOpenBankName();
							// A null or empty category is treated the same as a failed lookup.
							if("".equals(cardCategory) || cardCategory == null){
								Utils.sendMsgToHandler(handler, FIND_BANK_CARD_CATEGORY_FAIL);
							}else {
								Utils.sendMsgToHandler(handler, FIND_BANK_CARD_CATEGORY_SUCC);
							}
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
								//账号被强制下线，弹出提示
							Utils.showForceOfflineDialog(
									InputCreditCardActivity.this, httpClientBean.getCode().trim());
						} else {
							Utils.sendMsgToHandler(handler,
									FIND_BANK_CARD_CATEGORY_FAIL);
						}
					} catch (Exception e) {
						// Any exception, including a JSON parse error or a null code reaching
						// trim(), ends in the failure message.
						e.printStackTrace();
						Utils.sendMsgToHandler(handler,
								FIND_BANK_CARD_CATEGORY_FAIL);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIND_BANK_CARD_CATEGORY_SUCC://获取银行卡类型成功
				// "debit_card" leads to the debit-card form and "credit_card" to the credit-card
				// form, each with the number, bank code and bank name as extras.
				if("debit_card".equals(cardCategory)){
					intent = new Intent(InputCreditCardActivity.this, AddDebitCardActivity.class);
				}else if("credit_card".equals(cardCategory)){
					intent = new Intent(InputCreditCardActivity.this, AddCreditCardActivity.class);
				}
				intent.putExtra("cardNo", cardNo);
				intent.putExtra("openBankCode", openBankCode);
				intent.putExtra("openBankName", openBankName);
				startActivity(intent);
				break;
			case FIND_BANK_CARD_CATEGORY_FAIL://获取银行卡类型失败
				Utils.showToast(InputCreditCardActivity.this, getString(R.string.find_bank_card_category_failed));
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
	
}
