/*
 * Takes a card payment in a store: the user picks a bound card and enters an amount, and the
 * screen opens MakeMoneyCreditCardActivity. onCreate starts a worker thread that fetches the
 * user's cards and keeps those with cardStatus "00" in creditCardList. It then messages handler,
 * which builds the spinner adapter from that list and selects the card chosen last time.
 * onItemSelected tracks the spinner choice in selectedCard. The next button saves that card as the
 * last one, checks the amount and then the card, and passes both on.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CreditCardAdapter;
import com.talnerel.wallet.adapter.MySpinnerTextAdapter;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店快速收款
 */
public class StoreMakeCollectionsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	
	private ImageView iv_back; // 返回
	private TextView tv_title; // 主题
	private TextView customer_name;// 客户名称
	private EditText input_money;// 输入金额
	private Button bt_next; // 下一步
	private Intent intent;
	private Spinner bankSpinner;//选择银行卡的spinner
	private String money;//金额
	private StringSpinnerAdapter TextAdapter;
	private MySpinnerTextAdapter adapter;
	private List<String> bankList = new ArrayList<String>();
	private List<String> mobileList = new ArrayList<String>();
	/**
	 * Cleared and refilled by the worker thread; the adapter wraps this same list once the success
	 * message arrives.
	 */
	private List<CreditCardBean> creditCardList = new ArrayList<CreditCardBean>();
	private static final int GET_CREDIT_CARD_INFO_SUCCESS = 0x01;//获取信用卡信息成功
	private static final int GET_CREDIT_CARD_INFO_FAILED = 0x02;//获取信用卡信息失败
	private static final int NO_CREDIT_CARD_BIND = 0x03;//未绑定信用卡
	/**
	 * Null until the spinner reports a selection through onItemSelected.
	 */
	private CreditCardBean selectedCard ;
	private CreditCardAdapter creditCardAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_make_collections);
		initView();
		initListener();
		//获取信用卡信息
		getCreditCardInfo();
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.store_make_collections));
		iv_back = (ImageView) findViewById(R.id.title_left);
		bt_next = (Button) findViewById(R.id.bt_next_store_collections);
		customer_name = (TextView) findViewById(R.id.tv_customer_name);
		input_money = (EditText) findViewById(R.id.ed_input_money);
		bankSpinner = (Spinner) findViewById(R.id.spinner_bank4);
		customer_name.setText(SaveInfoUtil.getPerosonalName(this));
		
	}
	
	private void initListener() {
		iv_back.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		bankSpinner.setOnItemSelectedListener(this);
	}
	
	/**
	 * Called only from the success message, after the worker has filled creditCardList.
	 */
	private void initSpinner() {
		adapter = new MySpinnerTextAdapter(this, creditCardList);
		bankSpinner.setAdapter(adapter);
	}
	
	/**
	 * 设置选中上次选择的银行卡
	 */
	private void setSpinnerItemSelectedByValue(){
		// Matches by the card number saved in onClick. For example, with cards [A, B, C] and B
		// saved last, position 1 is selected; entries without a number are skipped, and no match
		// leaves the selection unchanged.
		adapter.notifyDataSetChanged();
		String lastCreditCard = SaveInfoUtil.getLastCreditCard(this);
		int k=adapter.getCount();
		for(int i=0;i<k;i++){
			CreditCardBean bean = adapter.getItem(i);
			if(bean.getCardNo() == null || "".equals(bean.getCardNo())){
				continue;
			}
			if(bean.getCardNo().toString().equals(lastCreditCard)){
				bankSpinner.setSelection(i);
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取信用卡信息
	 */
	private void getCreditCardInfo() {
		// Without a network connection no request is made and the spinner stays empty.
		if (Utils.isNetworkConnected(this)) {
			Utils.loadingBar(this, null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getCardInfo(StoreMakeCollectionsActivity.this,
								Utils.getBaseUrl(StoreMakeCollectionsActivity.this), 
								SaveInfoUtil.getUserId(StoreMakeCollectionsActivity.this), 
								SaveInfoUtil.getLoginKey(StoreMakeCollectionsActivity.this), "PERSON");
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
								HttpClientBean.class);
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							String mobileData = httpClientBean.getMobileData();
							// mobileData is a JSON object whose "cardNos" value is itself a JSON
							// array text; a missing key throws and ends in the failure message.
							String cardNoInfo = new JSONObject(mobileData).getString("cardNos");
							JSONArray jsonArray = new JSONArray(cardNoInfo);
							creditCardList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								CreditCardBean creditCardBean = new CreditCardBean();
								JSONObject item = jsonArray.getJSONObject(i);
								// Filters by status: cards with statuses "00", "01" and "00" give
								// a list of two.
								if("00".equals(item.getString("cardStatus"))){
									creditCardBean.setCardNo(item.getString("cardNo"));
									creditCardBean.setBankName(item.getString("bankName"));
									creditCardBean.setBankCode(item.getString("bankCode"));
									creditCardBean.setPhoneNo(item.getString("phoneNo"));
									creditCardList.add(creditCardBean);	
								}
							}
							if(creditCardList != null){
								Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_SUCCESS);
							}else {
								Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
							}
						}else if ("01".equals(httpClientBean.getCode().trim())) {
							//无绑定卡
							Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							//账号被强制下线，弹出提示
							Utils.showForceOfflineDialog(StoreMakeCollectionsActivity.this, httpClientBean.getCode().trim());
						} else {
							// Any other code that is not a forced logout counts as a failed fetch;
							// code "01" was handled above as no bound card.
							Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
						}
					} catch (Exception e) {
						// Parse errors and missing fields such as "bankCode" all end here as a
						// failed fetch.
						e.printStackTrace();
						Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Created on the main thread, so the spinner and adapter are only touched from handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CREDIT_CARD_INFO_SUCCESS://获取信用卡信息成功
				Utils.closebar();
				initSpinner();
				setSpinnerItemSelectedByValue();
				break;
			case GET_CREDIT_CARD_INFO_FAILED://获取信用卡信息失败
				Utils.closebar();
				Utils.showToast(StoreMakeCollectionsActivity.this, getString(R.string.get_card_list_failed));
				break;
			case NO_CREDIT_CARD_BIND://未绑定信用卡
				// Stores card status "11" locally when the server reports no bound card.
				SaveInfoUtil.setCardStatus(StoreMakeCollectionsActivity.this, "11");
				Utils.closebar();
				Utils.showToast(StoreMakeCollectionsActivity.this, getString(R.string.not_find_bind_card));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.bt_next_store_collections:
			money = input_money.getText().toString().trim();
			if(selectedCard != null){
				// The chosen card is saved as the last one before validation, so it is saved even
				// when the amount is empty.
				SaveInfoUtil.saveLastCreditCard(this, selectedCard.getCardNo());
			}
			// The amount is checked first, so an empty amount shows its toast even when no card is
			// chosen.
			if(selectedCard == null || "".equals(selectedCard) || money == null || "".equals(money)){
				if(money == null || "".equals(money)){
					Utils.showToast(this, getString(R.string.please_input_amount));
				} else if(selectedCard == null || "".equals(selectedCard)){
					Utils.showToast(this, getString(R.string.please_choose_bank_card));
				}
			}else {
				next();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.spinner_bank4:
			// Reads the CreditCardBean from the adapter at the chosen position.
			selectedCard = (CreditCardBean) bankSpinner.getItemAtPosition(position);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * 下一步
	 */
	private void next(){
		intent = new Intent(this, MakeMoneyCreditCardActivity.class);
		// Passed as an object extra, so CreditCardBean has to stay Serializable or Parcelable.
		intent.putExtra("cardBean", selectedCard);
		// The amount is passed as the trimmed text, not as a number.
		intent.putExtra("money", money);
		startActivity(intent);
	}
	
}
