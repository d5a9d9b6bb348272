/*
 * Lists the user's customers from the server and lets the user make another one the active
 * customer. getCustomerList fetches on a worker thread and posts the raw JSON to the handler,
 * which parses it on the main thread, replaces the locally stored customers for the user and
 * builds the list. Tapping an unchecked row stores its number in chkCustomerNo and opens a
 * confirmation dialog. Confirming runs switchCustomer, whose result refreshes the OApplication
 * statics and SaveInfoUtil values, prunes and re-saves POS records, and then either sends the user
 * to LoginActivity or rebuilds the list. The static fields carry the list, adapter and chosen
 * customer number between these steps.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CustomerAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.BillingCardDataBean;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LoginMobileDataBean;
import com.talnerel.base.entity.PersonalDataBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.ValidateUserBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.CustomDialog;

import java.util.List;

public class SwitchCustomerActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SwitchCustomerActivity";
	private ImageView iv_back;
	private TextView tv_title;
	/**
	 * These fields are static, so they keep their values across instances of this activity; the
	 * handlers write them, and initListView and the item click listener read them.
	 */
	private static ListView customerListView;
	private static CustomerAdapter customerAdapter;
	private Customer cusObj=new Customer();
	/**
	 * Set by the item click listener before the dialog opens and read by the switchCustomer
	 * thread, so it must be set before switchCustomer runs.
	 */
	private static String chkCustomerNo;
	private static List<Customer> cusList;
	private CustomDialog.Builder builder;
	/**
	 * Each background result is posted with one of these codes, and the handler uses it to pick
	 * the parser that runs on the main thread.
	 */
	private static final int GetCustomerListResult = 100;
	private static final int SwitchCustomerResult = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_customer);
		initView();
		initListener();
		// Only starts the request; the list stays empty until the handler receives the result.
		getCustomerList();
	}

	private void initView() {
		// Added to ActivityStack here and removed again in onDestroy.
		ActivityStack.addActivity(this);
		tv_title= (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.my_customer));
		iv_back = (ImageView) findViewById(R.id.title_left);
		customerListView=(ListView) findViewById(R.id.customer_list);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				// 返回
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the network call off the main thread and posts the response string, which may be null,
	 * as msg.obj. If the call throws, nothing is posted, so no list and no message appear.
	 */
	private void getCustomerList() {
		// 在新线程中请求
		new Thread(new Runnable() {
			public void run() {
				// 结果数据
				String resJson = null;
				try {
					// 调用接口获取数据
					resJson =
							ServerInterface.getCustomerList(
									SwitchCustomerActivity.this,
									Utils.getBaseUrl(SwitchCustomerActivity.this),
									SaveInfoUtil.getUserId(SwitchCustomerActivity.this),
									SaveInfoUtil.getLoginKey(SwitchCustomerActivity.this));
					Message msg = new Message();
					msg.what = GetCustomerListResult;
					msg.obj = resJson;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends chkCustomerNo with the current user id and login key; the result goes to
	 * handleSwitchCustomerResult through the handler.
	 */
	private void switchCustomer() {
		// 在新线程中请求
		new Thread(new Runnable() {
			public void run() {
				// 结果数据
				String resJson = null;
				try {
					// 调用接口获取数据
					resJson =
							ServerInterface.switchCustomer(
									SwitchCustomerActivity.this,
									Utils.getBaseUrl(SwitchCustomerActivity.this),
									SaveInfoUtil.getUserId(SwitchCustomerActivity.this),
									SaveInfoUtil.getLoginKey(SwitchCustomerActivity.this),
									chkCustomerNo);
					Message msg = new Message();
					msg.what = SwitchCustomerResult;
					msg.obj = resJson;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds a new adapter from cusList, so cusList must already be set. A row is checked when its
	 * number equals the saved merchant code; for example, with saved code A2 and customers A1 and
	 * A2, only A2 is checked.
	 */
	private void initListView(){
		// Because the adapter is static it can survive from an earlier build, so it is cleared and
		// dropped before a new one replaces it.
		if (null != customerAdapter) {
			customerAdapter.clear();
			customerAdapter = null;
		}
		customerAdapter=new CustomerAdapter(this);
		for(Customer o:cusList)
		{
			if(SaveInfoUtil.getMerchantCode(this).equals(o.getCustomerNo())){
				o.setCheck(true);
			}else{
				o.setCheck(false);
			}
			customerAdapter.addDevize(o);
		}
		customerListView.setAdapter(customerAdapter);
		customerAdapter.notifyDataSetChanged();
		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Customer chooseCus = customerAdapter.getCustomer(position);
				// Tapping the row that is already active does nothing; any other row asks for
				// confirmation first.
				if(chooseCus.isCheck()){
					return;
				}else{
					chkCustomerNo = chooseCus.getCustomerNo();
					toShowDialogSwitchCustomer(SwitchCustomerActivity.this, true,
							getString(R.string.bind_device_succ));
				}
			}
		});
	}

	/**
	 * Cancel only dismisses the dialog; OK dismisses it and then starts switchCustomer.
	 */
	private void toShowDialogSwitchCustomer(Context context, final boolean successful, String msg) {
		builder = new CustomDialog.Builder(context);
		builder.setMessage(getString(R.string.is_switch_customer));
		builder.setTitle(getString(R.string.waring_tip));
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switchCustomer();
					}
				});
		builder.create().show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GetCustomerListResult:
					String resJson = (String) msg.obj;
					handleGetCustomerListResult(resJson);
					break;
				case SwitchCustomerResult:
					String resJson1 = (String) msg.obj;
					handleSwitchCustomerResult(resJson1);
					break;
			}
		}
	};
	/**
	 * The list is rebuilt only when the code is "00" and the customer list is non-empty. An empty
	 * response, an empty list or any other code shows a toast or the forced-offline dialog and
	 * closes the loading bar.
	 */
	private void handleGetCustomerListResult(String resJson) {
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (!TextUtils.isEmpty(resJson)) {
				if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
					ValidateUserBean validateUserBean = Utils.getGson().fromJson(
							httpClientBean.getMobileData(), ValidateUserBean.class);
					if (validateUserBean.getCustomerList() != null
							&& validateUserBean.getCustomerList().size() > 0) {
						// cusList is replaced only on this path; on the other paths it keeps its
						// earlier value.
						cusList = validateUserBean.getCustomerList();

						//清空所有此用户对应的商户信息
						cusObj.deleteByUsername(this, SaveInfoUtil.getUserId(this));
						//保存商户信息
						for(Customer cus : cusList){
							cus.setUsername(SaveInfoUtil.getUserId(this));
							cus.addToDataBase(this);
						}

						initListView();

					} else {
						Utils.showToast(SwitchCustomerActivity.this,
								getString(R.string.get_customer_list_fail));
						Utils.closebar();
					}
				} else if ("01".equals(httpClientBean.getCode().trim())) {
					Utils.showToast(SwitchCustomerActivity.this, httpClientBean.getMsg());
					Utils.closebar();
				} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {// 是强退
					Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
				} else {
					Utils.showToast(SwitchCustomerActivity.this, httpClientBean.getMsg());
					Utils.closebar();
				}
			} else {
				Utils.showToast(SwitchCustomerActivity.this,
						getString(R.string.get_customer_list_fail));
				Utils.closebar();
			}
		} catch (Exception e) {
			Utils.closebar();
			e.printStackTrace();
		}
	}

	private void handleSwitchCustomerResult(String resJson) {
		Log.i(TAG, "switch");
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (!TextUtils.isEmpty(resJson)) {
				// 00 成功
				if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
					// On success, the login key and status flags from the response overwrite the
					// OApplication static fields that the rest of the app reads.
					OApplication.loginKey = httpClientBean.getLoginKey();
					LoginMobileDataBean loginMobileDataBean =  Utils.getGson().fromJson(
							httpClientBean.getMobileData(), LoginMobileDataBean.class);
					OApplication.payPasswordStatus = loginMobileDataBean.getPayPasswordStatus();
					OApplication.cardStatus = loginMobileDataBean.getCardStatus();
					OApplication.authIdCardStatus = loginMobileDataBean.getAuthIdCardStatus();
					OApplication.authBussLicStatus = loginMobileDataBean.getAuthBussLicStatus();
					OApplication.posOpenStatus = loginMobileDataBean.getPosOpenStatus();
					OApplication.merKey = loginMobileDataBean.getMerKey();
					OApplication.merchantCode = loginMobileDataBean.getMerchantCode();
					// 获取结算卡信息
					BillingCardDataBean billingCardDataBean = loginMobileDataBean.getBillingCardData();
					// 获取个人认证的信息
					PersonalDataBean personalDataBean = loginMobileDataBean.getPersonalData();
					// settleAccountStatus defaults to "01" and changes to "00" only when the card
					// data has both a bank name and a card number; the card number is kept in
					// masked form.
					OApplication.settleAccountStatus = "01";
					if (billingCardDataBean != null
							&& billingCardDataBean.getBankName() != null
							&& billingCardDataBean.getCardNo() != null) {
						OApplication.settleAccountStatus = "00";
						OApplication.bankName = billingCardDataBean.getBankName();
						OApplication.cardNo = Utils.hideCardNo(billingCardDataBean
								.getCardNo());
					}
					// The ID info status is "00" only when both the identity number and the legal
					// person are non-empty, and "01" otherwise.
					if (personalDataBean.getIdentityNo() != null
							&& !"".equals(personalDataBean.getIdentityNo())
							&& loginMobileDataBean.getLegalPerson() != null
							&& !"".equals(loginMobileDataBean.getLegalPerson())) {
						SaveInfoUtil.setAuthIdInfoStatus(this, "00");
					} else {
						SaveInfoUtil.setAuthIdInfoStatus(this, "01");
					}
					if (loginMobileDataBean != null) {
						//保存商户等级
						SaveInfoUtil.saveCustomerLevel(this,loginMobileDataBean.getCustomerTypeLevel());
						//保存商户图片状态
						SaveInfoUtil.savePicStatus(this,loginMobileDataBean.getPicStatus());
						//保存是否认证ys结算卡
						SaveInfoUtil.saveSettleCard4ys(this,loginMobileDataBean.getSettleCard4ys());
						if (loginMobileDataBean.getBillingCardData() != null
								&& loginMobileDataBean.getBillingCardData().getCardNo() != null) {
							// The card number is saved unmasked here, and the check further down
							// reads this saved value.
							SaveInfoUtil.setCardNo(this, loginMobileDataBean.getBillingCardData().getCardNo());
						}
					}
					OApplication.perosonalName = Utils.hideName(loginMobileDataBean
							.getLegalPerson());
					// 如果身份信息有值则身份信息认证为已认证
					if (personalDataBean.getIdentityNo() != null
							&& !"".equals(personalDataBean.getIdentityNo())
							&& loginMobileDataBean.getLegalPerson() != null
							&& !"".equals(loginMobileDataBean.getLegalPerson())) {
						SaveInfoUtil.setAuthIdInfoStatus(this, "00");
					} else {
						SaveInfoUtil.setAuthIdInfoStatus(this, "01");
					}
					// toFilterDevice first deletes local Pos rows that no longer appear in the new
					// list. Then every BindPos row for this user and merchant code is deleted, and
					// the list is saved again, with each entry tagged with userId and
					// merchantCode.
					List<BindPos> list = loginMobileDataBean.getPosList();//登录数据
					//查询数据库
					if (list != null) {
						//去除已删除的pos数据
						toFilterDevice(list);
						//清空所有此用户对应的pos信息
						BindPos bPos=new BindPos();
						bPos.deleteByUsername(this,OApplication.userId,OApplication.merchantCode);
						//保存Pos信息
						for (int i = 0; i < list.size(); i++) {
							BindPos posInfoBean = list.get(i);
							posInfoBean.setUsername(OApplication.userId);
							posInfoBean.setMerchantCode(OApplication.merchantCode);
							posInfoBean.savePosInfo(this);
						}
					}
					//保存账户信息
					SaveInfoUtil.saveInfo(this, httpClientBean, loginMobileDataBean,
							billingCardDataBean, personalDataBean, SaveInfoUtil.getUserId(this),
							OApplication.authIdInfoStatus, OApplication.settleAccountStatus);
					// 判断信息是否认证，没有认证的帐号回到登录界面
					if (personalDataBean != null) {
						Log.i(TAG, "PersonalName:"+!TextUtils.isEmpty(personalDataBean.getPersonalName())+"，"+!TextUtils.isEmpty(personalDataBean.getIdentityNo()));
						Log.i(TAG, "PicStatus:"+SaveInfoUtil.getPicStatus(this));
						Log.i(TAG, "SettleCard4ys:"+SaveInfoUtil.getSettleCard4ys(this));
						// If the personal name or the identity number is empty, a toast is shown,
						// LoginActivity opens and this screen finishes. The return skips the
						// remaining updates and the list rebuild.
						if (personalDataBean.getPersonalName() == null
								|| "".equals(personalDataBean.getPersonalName())
								|| personalDataBean.getIdentityNo() == null
								|| "".equals(personalDataBean.getIdentityNo())) {
							Utils.showToast(this,
									getString(R.string.customer_without_authentication));
							Intent intent = new Intent(this, LoginActivity.class);
							startActivity(intent);
							finish();
							return;
						}
					}
					// The same exit happens when no card number is saved.
					if (SaveInfoUtil.getCardNo(SwitchCustomerActivity.this) == null
							|| "".equals(SaveInfoUtil.getCardNo(SwitchCustomerActivity.this))) {
						Utils.showToast(SwitchCustomerActivity.this,
								getString(R.string.customer_without_authentication));
						Intent intent = new Intent(SwitchCustomerActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
						return;
					}

					// This is reached only when both checks pass: the identity number is stored
					// masked, the phone number and customer name are stored, and the list is
					// rebuilt.
					OApplication.identityNo = Utils.hideIdCard(personalDataBean
							.getIdentityNo());
					OApplication.phoneNo = personalDataBean.getPhoneNo();
					SaveInfoUtil.setCustomerName(this, personalDataBean.getPersonalName());

					initListView();
				} else if ("01".equals(httpClientBean.getCode().trim())) {
					Utils.showToast(SwitchCustomerActivity.this, httpClientBean.getMsg());
					Utils.closebar();
				} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {// 是强退
					Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
				} else {
					Utils.showToast(SwitchCustomerActivity.this, httpClientBean.getMsg());
					Utils.closebar();
				}
			} else {
				Utils.showToast(SwitchCustomerActivity.this,
						getString(R.string.switch_customer_fail));
				Utils.closebar();
			}

		} catch (Exception e) {
			// Any exception while parsing or saving shows the switch-failed toast and closes the
			// loading bar.
			e.printStackTrace();
			Utils.showToast(SwitchCustomerActivity.this,
					getString(R.string.switch_customer_fail));
			Utils.closebar();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	/**
	 * For each stored Pos of the current user and merchant, the row is deleted by sn unless some
	 * BindPos in the list has the same sn and posCati. For example, with stored S1/C1 and S2/C2
	 * and a list holding only S1/C1, S2 is deleted.
	 */
	private void toFilterDevice(List<BindPos> list) {
		Pos posObj=new Pos();
		List<Pos> posList=posObj.queryPos(this,SaveInfoUtil.getUserId(this),SaveInfoUtil.getMerchantCode(this));
		if(posList!=null){
			for(Pos o:posList){
				if(!"".equals(o)&&o!=null){
					String sn=o.getSn();
					String posCati=o.getPosCati();
					// isExist starts false, so a stored Pos with an empty sn or posCati is never
					// matched and is deleted.
					boolean isExist=false;
					if(sn!=null&&!"".equals(sn)&&posCati!=null&&!"".equals(posCati)){
						for(BindPos posBean:list){
							if(sn.equals(posBean.getPosSn())&&posCati.equals(posBean.getPosCati())){
								isExist=true;
							}
						}
					}
					if(!isExist){
						posObj.deleteBySn(this,SaveInfoUtil.getUserId(this),SaveInfoUtil.getMerchantCode(this),sn);
					}
				}
			}
		}
	}
}
