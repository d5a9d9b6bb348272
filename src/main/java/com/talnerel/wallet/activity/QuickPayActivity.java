/*
 * Lets the user pick one of their bound credit cards and enter an amount for a quick payment. On
 * creation it starts a background thread that fetches the card list, refills the shared
 * creditCardList and posts a result code to handler. On the main thread, handler then builds the
 * spinner over that list and preselects the last used card. The amount field is filtered as it
 * changes, and Next hands the amount and the selected card to QuickPayNextActivity.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.MySpinnerTextAdapter;
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷支付
 */
public class QuickPayActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Message codes posted by the loading thread and dispatched in handler; they only need to
	 * differ from each other.
	 */
	private static final int GET_CREDIT_CARD_INFO_SUCCESS = 1;
	private static final int GET_CREDIT_CARD_INFO_FAILED = 2;
	private static final int NO_CREDIT_CARD_BIND = 3;

	private ImageView back;
	private TextView title;
	private EditText amountET;
	private Spinner spinnerCardId;
	private Button next;

	private String amount;
	private MySpinnerTextAdapter adapter;
	/**
	 * Stays null until the spinner reports a selection, which can only happen after initSpinner
	 * runs on a successful load; Next is ignored while it is null.
	 */
	private CreditCardBean selectedCard;// Spinner选中的信用卡

	/**
	 * Shared between the loading thread, which clears and refills it, and the adapter, which is
	 * created over this same list only after the success message arrives.
	 */
	private List<CreditCardBean> creditCardList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_pay);
		initView();
		initListener();
		// Order matters: the views and the list must exist before the load thread starts, because
		// that thread fills creditCardList and posts to handler.
		getCreditCardInfo();
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		ActivityStack.addActivity(this);
		amountET = (EditText) findViewById(R.id.money);
		spinnerCardId = (Spinner) findViewById(R.id.spinner_credit_card_number);
		next = (Button) findViewById(R.id.btn_next);

		creditCardList = new ArrayList<CreditCardBean>();

		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.quick_pay));
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		back.setOnClickListener(this);
		amountET.addTextChangedListener(textWatcher);
		spinnerCardId.setOnItemSelectedListener(this);
		next.setOnClickListener(this);
	}

	/**
	 * 初始化Spinner
	 */
	private void initSpinner() {
		// 创建MySpinnerTextAdapter，并装入信用卡列表
		adapter = new MySpinnerTextAdapter(this, creditCardList);
		// 将adapter 添加到spinner中
		spinnerCardId.setAdapter(adapter);
	}

	/**
	 * 设置Spinner默认选中项.
	 */
	private void setSpinnerItemSelectedByValue() {
		// Refreshes the adapter first so that getCount reflects the list just loaded.
		adapter.notifyDataSetChanged();// 刷新一下adpter中的list
		String lastCreditCard = SaveInfoUtil.getLastCreditCard(this);
		int count = adapter.getCount();
		// Selects the first card whose number equals the saved last card and skips cards with a
		// null or empty number; if none match, the spinner keeps its default position.
		for (int i = 0; i < count; i++) {
			CreditCardBean temp = adapter.getItem(i);
			if (temp.getCardNo() != null && !"".equals(temp.getCardNo())) {
				if (temp.getCardNo().toString().equals(lastCreditCard)) { // 设置默认选中项.
					spinnerCardId.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * 获取信用卡信息
	 */
	private void getCreditCardInfo() {
		// With no network nothing is loaded and no message is shown, so the spinner never gets an
		// adapter.
		if (Utils.isNetworkConnected(this)) {
			Utils.loadingBar(this, null, 0, 10);
			// 提示加载框，加载网络数据
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getCardInfo(QuickPayActivity.this,
								Utils.getBaseUrl(QuickPayActivity.this), SaveInfoUtil
										.getUserId(QuickPayActivity.this), SaveInfoUtil
										.getLoginKey(QuickPayActivity.this), "PERSON");
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						// Code "00" means success; mobileData is a JSON object whose cardNos field
						// holds an array of cards, each of which must have cardNo, bankName,
						// bankCode and phoneNo, since getString throws on a missing key.
						if (httpClientBean.getCode() != null
								&& "00".equals(httpClientBean.getCode().trim())) {
							String mobileData = httpClientBean.getMobileData();
							JSONObject jsonObject = new JSONObject(mobileData);
							String cardNoInfo = jsonObject.getString("cardNos");
							// 解析cardNoInfo
							JSONArray jsonArray = new JSONArray(cardNoInfo);
							// Clearing first keeps a repeated load from duplicating cards.
							creditCardList.clear();// 清空原有List
							for (int i = 0; i < jsonArray.length(); i++) {
								CreditCardBean creditCardBean = new CreditCardBean();
								JSONObject item = jsonArray.getJSONObject(i);
								creditCardBean.setCardNo(item.getString("cardNo"));
								creditCardBean.setBankName(item.getString("bankName"));
								creditCardBean.setBankCode(item.getString("bankCode"));
								creditCardBean.setPhoneNo(item.getString("phoneNo"));
								creditCardList.add(creditCardBean);
							}
							if (creditCardList != null) {
								Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_SUCCESS);
							} else {
								Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
							}
						} else if ("01".equals(httpClientBean.getCode().trim())) {
							Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							Utils.showForceOfflineDialog(QuickPayActivity.this,
									httpClientBean.getCode().trim());
						} else {
							Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
					}
				}
			});
			thread.start();
		}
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
		case R.id.btn_next:
			// The amount is read as typed; only an empty string blocks Next here, while the length
			// and decimal limits are applied during typing by textWatcher.
			amount = amountET.getText().toString();
			if (!"".equals(amount) && selectedCard != null) {
				toNext(amount);
			}
			break;
		}
	}

	/**
	 * 下一步
	 */
	private void toNext(String amount) {

		// Saving the card number lets setSpinnerItemSelectedByValue preselect this card on the
		// next visit.
		SaveInfoUtil.saveLastCreditCard(QuickPayActivity.this, selectedCard.getCardNo());
		Intent intent = new Intent(QuickPayActivity.this,
				QuickPayNextActivity.class);
		intent.putExtra("amount", amount);
		// The card bean is passed as an extra that QuickPayNextActivity reads back with
		// getSerializableExtra.
		intent.putExtra("cardBean", selectedCard);
		startActivity(intent);
		// Finishing removes this screen, so Back from the next step does not return here.
		finish();
	}

	/**
	 * 校验金额是否合法
	 * 
	 * @param amount
	 * @return 返回true表示不合法，返回false表示合法
	 */
	private boolean checkAmount(final String amount) {
		// Returns true for an invalid amount: empty or longer than 11 characters; with a point,
		// more than two characters after the first point; without a point, more than 8 characters.
		// For example "123456789" and "12.345" are invalid, while "12345678.99" is valid.
		boolean b = false;
        if (amount.length() == 0 || amount.length() > 11) {
			b = true;
		} else {
			if (amount.contains(".")) {
				String pointamount = amount.substring(
						(amount.indexOf(".") + 1), amount.length());
				if (pointamount.length() > 2) {
					b = true;
				}
			} else {
				if (amount.length() > 8) {
					b = true;
				}
			}
		}
		return b;
	}

	/**
	 * 输入金额监听器
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		// Holds the CharSequence passed to beforeTextChanged; afterTextChanged checks this with
		// checkAmount.
		private CharSequence temp;//监听前的文本  
		private int editStart;// 光标开始位置  
		private int editEnd;// 光标结束位置  
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = amountET.getSelectionStart(); 
            editEnd = amountET.getSelectionEnd();
            if (temp != null && !"".equals(temp)) {
				boolean checkAmount = checkAmount(temp.toString());// 不合法的情况
				int tempEditStart = editStart;
				// If the text is invalid, it removes the one character before the cursor. For
				// example, with "1.234" and the cursor at 5, delete(4, 5) leaves "1.23" and the
				// cursor is set to 4.
				if(checkAmount && temp.length() > 0){
					s.delete(editStart - 1, editEnd);// 删除实际输入的符号，位移量为1  
					tempEditStart--;
					// setText rewrites the field, which runs this watcher again on the shortened
					// text.
					amountET.setText(s);
					amountET.setSelection(tempEditStart);  
				}
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// 处理下拉选中事件
		switch (parent.getId()) {
		case R.id.spinner_credit_card_number:
			// 获取选中对象的方法 getItemAtPosition()返回Object类型 CreditCardBean为Object的子类
			selectedCard = (CreditCardBean) spinnerCardId
					.getItemAtPosition(position);
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the loading
	 * thread are handled there and can update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CREDIT_CARD_INFO_SUCCESS:
				Utils.closebar();
				// The adapter is created only now, once the list is filled, and then the last used
				// card is preselected.
				initSpinner();// 获取数据成功后，初始化Spinner
				setSpinnerItemSelectedByValue();
				break;
			case GET_CREDIT_CARD_INFO_FAILED:
				Utils.closebar();
				Utils.showToast(QuickPayActivity.this,
						getString(R.string.get_card_list_failed));
				break;
			case NO_CREDIT_CARD_BIND:
				// Stores card status "11" through SaveInfoUtil when the server reports that no
				// card is bound.
				SaveInfoUtil.setCardStatus(QuickPayActivity.this, "11");
				Utils.closebar();
				Utils.showToast(QuickPayActivity.this,
						getString(R.string.not_find_bind_card));
				break;
			}
		}
	};
}
