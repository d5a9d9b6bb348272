/*
 * Lists the user's own cards and sends the add action on to card binding. onResume calls
 * getCreditCardInfo, which fetches the "PERSON" card list on a worker thread, turns the JSON into
 * CreditCardBean objects and posts a message to handler. On the main thread, handler swaps
 * creditCardList, toggles the empty view and builds a new CreditCardAdapter whose unbind and
 * submit callbacks fetch the list again. The title add icon and the empty view both go through
 * checkStatus, which takes a CustomerStatusBean from the intent extras or asks the server for one;
 * action then either shows a notice dialog or opens BindCreditCardActivity. The activity registers
 * itself with ActivityStack in initView and removes itself in onDestroy.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CreditCardAdapter;
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.wallet.bean.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;

public class CreditCardManageActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private List<CreditCardBean> creditCardList;
	private ListView listView_credit_card;
	private CreditCardAdapter creditCardAdapter;
	/**
	 * Message codes posted to handler from the worker threads: 0x01 to 0x03 come from the card
	 * list load and 0x04 and 0x05 from the customer status lookup; handler switches on them, so
	 * each must stay distinct.
	 */
	private static final int GET_CREDIT_CARD_INFO_SUCCESS = 0X01;
	private static final int GET_STATUS_SUCC = 0X04;
	private static final int GET_STATUS_FAIL = 0X05;
	private ImageView tv_title_right;
	private static final int GET_CREDIT_CARD_INFO_FAILED = 0X02;
	private static final int NO_CREDIT_CARD_BIND = 0X03;
	/**
	 * Empty-state view, shown only when the loaded list is empty; clicking it starts the same
	 * status check as the add icon.
	 */
	private LinearLayout tv_not_bind_card;
	private ImageView iv_back;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_manage);
		
		initView();
		initListener();
	}
	
	private void initView(){
		// Paired with ActivityStack.removeActivity in onDestroy, so the activity stays registered
		// for its whole life.
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.titlebar1_title_mid);
		tv_title.setText(getString(R.string.credit_card_manage));
	
		tv_title_right =  (ImageView) findViewById(R.id.titlebar1_title_right);
		tv_title_right.setImageDrawable(getResources().getDrawable(R.drawable.add_device));
		
		tv_not_bind_card = (LinearLayout) findViewById(R.id.tv_not_bind_card);
		iv_back = (ImageView) findViewById(R.id.titlebar1_title_left);
		listView_credit_card = (ListView) findViewById(R.id.credit_card_listView);
		
		// Starts empty so the handler can call clear on it before any load has replaced it.
		creditCardList = new ArrayList<CreditCardBean>();
	}
	
	private void initListener(){
		iv_back.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_not_bind_card.setOnClickListener(this);
	}
	
	/**
	 * 刷新页面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate also refreshes the list each time the user comes
		// back from BindCreditCardActivity.
		getCreditCardInfo();
	}

	private void getCreditCardInfo(){
		// Without a network connection nothing is requested and the current list stays on screen.
		if(Utils.isNetworkConnected(CreditCardManageActivity.this)){
			Utils.loadingBar(CreditCardManageActivity.this, null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						String resJson = ServerInterface.getCardInfo(CreditCardManageActivity.this, 
								Utils.getBaseUrl(CreditCardManageActivity.this),
								SaveInfoUtil.getUserId(CreditCardManageActivity.this),
								SaveInfoUtil.getLoginKey(CreditCardManageActivity.this),"PERSON");
						Log.i("", "getMyCER:"+resJson);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						// Server code "00" carries the list in mobileData as a JSON object whose
						// "cardNos" field is itself a JSON array string, hence the two-step parse.
						if(httpClientBean.getCode()!= null && "00".equals(httpClientBean.getCode().trim())){
							String mobileData = httpClientBean.getMobileData();
							JSONObject jobj = new JSONObject(mobileData);
							String cardNoInfo = jobj.getString("cardNos");
							JSONArray jArray = new JSONArray(cardNoInfo);
							// A fresh list is filled on each load and handed to the main thread,
							// so a reload does not duplicate entries.
							ArrayList<CreditCardBean> cards = new ArrayList<CreditCardBean>();
							// An entry missing "cardNo" or "bankName" makes getString throw, which
							// lands in the catch and fails the whole load; an entry without
							// "bankCode" is only skipped. For example, three entries where one
							// lacks bankCode yield two rows.
							for(int i = 0; i < jArray.length(); i++){
								CreditCardBean creditCardBean = new CreditCardBean();
								JSONObject object = jArray.getJSONObject(i);
								creditCardBean.setCardNo(object.getString("cardNo"));
								creditCardBean.setBankName(object.getString("bankName"));
								if(object.has("bankCode")){
									creditCardBean.setBankCode(object.getString("bankCode"));
									cards.add(creditCardBean);
								}
							}
							if(cards != null){
								Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_SUCCESS, cards);
							}else{
								Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
							}
						}else if("01".equals(httpClientBean.getCode().trim())){
							Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
						}else if(Utils.isForceQuit(httpClientBean.getCode().trim())) {
							Utils.closebar();
							Utils.showForceOfflineDialog(CreditCardManageActivity.this,httpClientBean.getCode().trim());
						}else {
							Utils.closebar();
							Utils.showToast(CreditCardManageActivity.this, httpClientBean.getMsg()); 
						}
					}catch(Exception e){
						e.printStackTrace(); 
						Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
					}
				}
			}).start();
		}
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread's looper; both worker
	 * threads reach the UI only through it and pass the card list or status bean in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		switch(msg.what){
				case GET_STATUS_SUCC:
					Utils.closebar(); 
					CustomerStatusBean bean = (CustomerStatusBean) msg.obj;
					// The status bean arrives in msg.obj from handleStatusResult.
					action(bean);
				break;
				case GET_STATUS_FAIL:
					Utils.closebar(); 
					Utils.showToast(CreditCardManageActivity.this,getString(R.string.get_info_fail)); 
				break;
					
				case GET_CREDIT_CARD_INFO_FAILED:
					Utils.closebar();
					Utils.showToast(CreditCardManageActivity.this,getString(R.string.get_card_list_failed));
					break;
				case GET_CREDIT_CARD_INFO_SUCCESS:
				case NO_CREDIT_CARD_BIND:
					// the cards (an unbind or a hand-held photo sent reloads them), or the empty view
					Utils.closebar();
					if (msg.what == NO_CREDIT_CARD_BIND) creditCardList.clear();
					else creditCardList = (List<CreditCardBean>) msg.obj;
					tv_not_bind_card.setVisibility(creditCardList.isEmpty() ? View.VISIBLE : View.GONE);
					// A fresh adapter is set on every load; its two callbacks ignore the flag and
					// simply fetch the card list again.
					creditCardAdapter = new CreditCardAdapter(CreditCardManageActivity.this, R.layout.credit_card_item_new, creditCardList, 0,
							new CreditCardAdapter.UnBindCardListener() {
								public void notifyUnBindSuc(int flag) { getCreditCardInfo(); }
								public void notifySubmitSuc(int flag) { getCreditCardInfo(); }
							});
					listView_credit_card.setAdapter(creditCardAdapter);
					break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The empty view and the add icon lead to the same status check before binding.
			case R.id.tv_not_bind_card:
				checkStatus();
				break;
			case R.id.titlebar1_title_left:
				finish();
				break;
			case R.id.titlebar1_title_right:
				checkStatus();
				break;
		}
		
	}
	
	/**
	 * 检查客户状态
	 */
	private void checkStatus(){
		// A "statusBean" passed in the launching intent is used as is; the server is asked only
		// when that extra is missing or null.
		Bundle extras = getIntent().getExtras();
		if(extras!= null && extras.containsKey("statusBean")){
			CustomerStatusBean statusBean = (CustomerStatusBean)extras.getSerializable("statusBean");
			if(statusBean!= null){
				action(statusBean);
			}else{
				getCustomerStatus();
			}
		}else{
			getCustomerStatus();
		}
	}
	
	private void getCustomerStatus(){
		Utils.loadingBar(CreditCardManageActivity.this, null, 0, 15);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.getCustomerStatus(CreditCardManageActivity.this,
							Utils.getBaseUrl(CreditCardManageActivity.this),
							SaveInfoUtil.getUserId(CreditCardManageActivity.this),
							SaveInfoUtil.getLoginKey(CreditCardManageActivity.this));
					// handleStatusResult runs on this worker thread and reaches the UI only
					// through handler messages or the force-offline dialog.
					handleStatusResult(resJson);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.sendMsgToHandler(handler, GET_STATUS_FAIL);
				}
			}
		}).start();
	}
	
	private void handleStatusResult(String resJson) {
		// A null response counts as a failed lookup.
		if (resJson == null) {
			Utils.sendMsgToHandler(handler, GET_STATUS_FAIL);
		} else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				// mobileData is parsed straight into CustomerStatusBean; Gson returns null for
				// null input, which the check below reports as a failure.
				CustomerStatusBean bean = Utils.getGson().fromJson(httpClientBean.getMobileData(), CustomerStatusBean.class);
				if (bean == null)
				{
					Utils.LogError("customer", "bean == null");
					Utils.sendMsgToHandler(handler, GET_STATUS_FAIL);
				}
				else
				{
					Utils.sendMsgToHandler(handler, GET_STATUS_SUCC, bean);
				}
			}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
				Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
			} else{
				Utils.isLogError("customer", "handleStatusResult:error",false);
				Utils.sendMsgToHandler(handler, GET_STATUS_FAIL);
			}
		}
	}
	
	private void action(CustomerStatusBean bean){
		// picStatus "03" blocks binding and only shows the dialog; any other value, null included,
		// opens BindCreditCardActivity.
		String picStatus = bean.getPicStatus();
		//认证中状态
		if("03".equals(picStatus)){
			showDialog();
		}else {
			Intent intent = new Intent(CreditCardManageActivity.this,BindCreditCardActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 认证中提示框
	 */
	private void showDialog() {
		// Single-button notice; the confirm button only dismisses it, so the user stays on this
		// screen.
		MessageDialog.Builder builder = new MessageDialog.Builder(this);  
		builder.setTitle(getString(R.string.waring_tip));
		builder.setMessage(R.string.authenticateing_bind_card);
 
		builder.setNegativeButton(getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {  
                       @Override  
                       public void onClick(DialogInterface dialog, int which) {  
                           dialog.dismiss();   
                       }	
                   });  
		builder.create().show(); 
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addActivity call made in initView.
		ActivityStack.removeActivity(this);
	}
}
