/*
 * Runs a two-step phone-and-password sign-in. A button tap checks the input and, on a worker
 * thread, asks the server for the account's customers; the reply is posted to the main-thread
 * handler under a message code. One customer leads straight to the login request, while several
 * are stored locally and shown in a popup, where exactly one must be checked before TO_LOGIN sends
 * the login. A successful login reply is copied into static OApplication fields and SaveInfoUtil
 * storage, local POS records are pruned and rewritten, and the user is routed onward. The fields
 * userPhone, pwd, chooseCustomerNo and platformCode carry state between these steps.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.talnerel.wallet.widget.MessageDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.activity.register.RegisterFirstActivity;
import com.talnerel.wallet.activity.forget_password.ForgetConfirmActivity;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Message "what" codes sent by the worker threads and the popup buttons; each one selects a
	 * single branch in handleMessage.
	 */
	private static final int VALIDATE_USER = 100;
	private static final int TO_LOGIN = 200;
	private static final int LOGIN_RESULT = 300;
	private static final int CHOOSE_FAIL = 400;
	private TextView version_right;

	private EditText et_phone;
	private EditText et_password;
	private TextView tv_froget_pwd;
	private TextView tv_register_account;
	private Button btn_login;
	/**
	 * Captured by checkLoginInfo and reused by both server calls, including the later toLogin
	 * after a customer is picked in the popup.
	 */
	private String userPhone;
	private String pwd;
	private MessageDialog.Builder builder;
	/**
	 * These popup fields are static, so they are shared across instances; showChooseCustomerDialog
	 * replaces them on each show, and closeKeyBoard nulls popupWindow.
	 */
	private static PopupWindow popupWindow;
	private static List<Customer> cusList;
	private static CustomerAdapter customerAdapter;
	private static ListView customerListView;
	private static Button cancelBtn;
	private static Button okBtn;
	/**
	 * Set either from the single customer in the validate reply or by isChooseSucc, and sent with
	 * the login request.
	 */
	private String chooseCustomerNo;
	/**
	 * Set together with chooseCustomerNo from the chosen customer's partner number; it is
	 * persisted only after the login reply passes.
	 */
	String platformCode = "";

	/**
	 * Starts at 0, so the first BACK press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		initView();
		initListener();
	
	}

	private void initView() {
		// Paired with ActivityStack.removeActivity in onDestroy.
		ActivityStack.addActivity(this);
		et_phone = (EditText) findViewById(R.id.et_number);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_froget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_register_account = (TextView) findViewById(R.id.tv_register_account);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_phone.clearFocus();
		et_password.clearFocus();
		// 预填上次登录的手机号
		String defaultPhone = this.getSharedPreferences("userInfo", 0).getString("userId", null);
		// A null stored value leaves the phone field empty.
		if (defaultPhone != null) {
			et_phone.setText(defaultPhone);
		}
		version_right = (TextView) findViewById(R.id.version_right);
		version_right.setText(this.getString(R.string.copyright,
				getString(R.string.version_name)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After registration OApplication holds the new phone and password; they are filled in
		// once, and the flag is then set to "LOGIN" so later resumes do not refill them. If either
		// value is empty, the flag stays, and a later resume tries again.
		if ("REGISTER_FIRST".equals(OApplication.REGISTERACTION)) {
			if (!TextUtils.isEmpty(OApplication.phoneNum) && !TextUtils.isEmpty(OApplication.passWord)) {
				et_phone.setText(OApplication.phoneNum);
				et_password.setText(OApplication.passWord);
				OApplication.REGISTERACTION = "LOGIN";
			}
		}
	}
	private void initListener() {
		tv_froget_pwd.setOnClickListener(this);
		tv_register_account.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_RESULT:
				String resJson_12001 = (String) msg.obj;
				handleLoginResult(resJson_12001);
				break;
			case VALIDATE_USER:
				String resJson = (String) msg.obj;
				handleValidateUserResult(resJson);
				break;
			case TO_LOGIN:
				toLogin();
				break;
			case CHOOSE_FAIL:
				Utils.showToast(LoginActivity.this,
						getString(R.string.pls_choose_customer));
				break;
			}

		};
	};

 

	/**
	 * Code "12000" with customer data branches on the list size: more than one customer replaces
	 * the stored customers for this phone and opens the popup, exactly one logs in at once, and
	 * null or empty shows login_fail. Code "01" and any other code show the server's message. In
	 * the single-customer case the loading bar stays open until handleLoginResult closes it.
	 */
	private void handleValidateUserResult(String resJson) {
		Log.i("", "ValidateUser,result=" + resJson);
		HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
		if (!TextUtils.isEmpty(resJson)) {
			if (httpClientBean.getCode() != null
					&& "12000".equals(httpClientBean.getCode().trim())) {
				ValidateUserBean validateUserBean = Utils.getGson().fromJson(
						httpClientBean.getMobileData(),
						ValidateUserBean.class);
				if(validateUserBean==null){
					Utils.closebar();
					Utils.showToast(this,getString(R.string.login_fail));
					return;
				}
				if (validateUserBean.getCustomerList() != null
						&& validateUserBean.getCustomerList().size() > 1) {
					List<Customer> customerList = validateUserBean
							.getCustomerList();
					// Deleting before inserting makes the stored list for this phone match the
					// server's list, with no rows left over from earlier logins.
					cusObj.deleteByUsername(this, userPhone);
					for (Customer cus : customerList) {
						cus.setUsername(userPhone);
						cus.addToDataBase(this);
					}
					Utils.closebar();
					showChooseCustomerDialog(customerList);
				} else if (validateUserBean.getCustomerList() != null
						&& validateUserBean.getCustomerList().size() == 1) {
					chooseCustomerNo = validateUserBean.getCustomerList()
							.get(0).getCustomerNo();
					platformCode = validateUserBean.getCustomerList().get(0)
							.getPartnerNo();
					// The loading bar is not closed here; the LOGIN_RESULT handling closes it, or
					// the catch below does if the request throws.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String resJson = ServerInterface
										.login(LoginActivity.this,
												Utils.getBaseUrl(LoginActivity.this),
												userPhone, pwd,
												chooseCustomerNo);
								Message msg = new Message();
								msg.what = LOGIN_RESULT;
								msg.obj = resJson;
								handler.sendMessage(msg);
							} catch (Exception e) {
								Utils.closebar();
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Utils.showToast(this,getString(R.string.login_fail));
					Utils.closebar();
				}
				
			} else if (httpClientBean.getCode() != null && "01".equals(httpClientBean.getCode().trim())) {
				Utils.showToast(this,httpClientBean.getMsg());
				Utils.closebar();
			} else {
				String msg = httpClientBean.getMsg();
				Utils.showToast(this,msg);
				Utils.closebar();
			}
		} else {
			Utils.showToast(this,getString(R.string.login_fail));
			Utils.closebar();
		}
	}

	/**
	 * Only code "00" stores the session and moves on; "01" and other codes show the server
	 * message. Any exception while parsing or storing is caught at the end, which shows
	 * exception_fail and closes the loading bar.
	 */
	private void handleLoginResult(String resJson) {
		Log.i("LoginInfo", "LoginInfo received");
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
			if (!TextUtils.isEmpty(resJson)) {
				if (httpClientBean.getCode() != null
						&& "00".equals(httpClientBean.getCode().trim())) {
					// platformCode is persisted only now, after the server has accepted the login.
					SaveInfoUtil.setPlatFormCode(LoginActivity.this, platformCode);
					OApplication.userId = et_phone.getText().toString();
					OApplication.loginKey = httpClientBean.getLoginKey();
					LoginMobileDataBean loginMobileDataBean = Utils.getGson()
							.fromJson(httpClientBean.getMobileData(),
									LoginMobileDataBean.class);

					OApplication.payPasswordStatus = loginMobileDataBean
							.getPayPasswordStatus();

					OApplication.cardStatus = loginMobileDataBean.getCardStatus();
					SaveInfoUtil.setCardStatus(this, OApplication.cardStatus);
					OApplication.authIdCardStatus = loginMobileDataBean
							.getAuthIdCardStatus();
					OApplication.authBussLicStatus = loginMobileDataBean
							.getAuthBussLicStatus();
					OApplication.posOpenStatus = loginMobileDataBean
							.getPosOpenStatus();
					OApplication.merKey = loginMobileDataBean.getMerKey();
					OApplication.merchantCode = loginMobileDataBean
							.getMerchantCode();
					//获取信息
					BillingCardDataBean billingCardDataBean = loginMobileDataBean.getBillingCardData();
					PersonalDataBean personalDataBean = loginMobileDataBean.getPersonalData();
					//设置结算卡状态
					OApplication.settleAccountStatus = "01";
					if (billingCardDataBean != null
							&& billingCardDataBean.getBankName()!=null
							&&billingCardDataBean.getCardNo()!=null) {
						OApplication.settleAccountStatus = "00";
						OApplication.bankName = billingCardDataBean.getBankName();
						// Only the masked card number goes into OApplication; the full number is
						// stored through setCardNo further down.
						OApplication.cardNo = Utils.hideCardNo(billingCardDataBean.getCardNo());
					}
					
					if(personalDataBean!=null){
						OApplication.identityNo = Utils.hideIdCard(personalDataBean.getIdentityNo());
						OApplication.phoneNo = personalDataBean.getPhoneNo(); 
						SaveInfoUtil.setCustomerName(LoginActivity.this, personalDataBean.getPersonalName());
					}
					OApplication.perosonalName= Utils.hideName(loginMobileDataBean.getLegalPerson());

					//判断实名认证信息是否成功
					if (personalDataBean!=null&&personalDataBean.getIdentityNo()!=null&&!"".equals(personalDataBean.getIdentityNo())
							&&loginMobileDataBean.getLegalPerson()!=null&&!"".equals(loginMobileDataBean.getLegalPerson())) {
						SaveInfoUtil.setAuthIdInfoStatus(LoginActivity.this, "00");
					}else{
						SaveInfoUtil.setAuthIdInfoStatus(LoginActivity.this, "01");
					}

					//处理消息终端信息
					List<BindPos> list = loginMobileDataBean.getPosList();
					if(list!=null){
						toFilterDevice(list);
						BindPos bPos = new BindPos();
						bPos.deleteByUsername(this,OApplication.userId,OApplication.merchantCode);
						BindPos posInfoBean = null;
						for (int i = 0; i < list.size(); i++) {
							posInfoBean = list.get(i);
							posInfoBean.setUsername(OApplication.userId);
							posInfoBean.setMerchantCode(OApplication.merchantCode);
							Log.i("", "abcsd,"+posInfoBean.getPosBluetooth());
							posInfoBean.savePosInfo(this);
						}
					}
					SaveInfoUtil.saveInfo(LoginActivity.this, httpClientBean,
							loginMobileDataBean, billingCardDataBean,
							personalDataBean,userPhone, OApplication.authIdInfoStatus,
							OApplication.settleAccountStatus);
					SaveInfoUtil.setMerchantCode(LoginActivity.this, loginMobileDataBean.getMerchantCode());
					Log.i("LoginActivity","LoginInfo :loginMobileDataBean.getCustomerTypeLevel() = "+loginMobileDataBean.getCustomerTypeLevel());
					Log.i("LoginActivity","LoginInfo :loginMobileDataBean.getPicStatus() = "+loginMobileDataBean.getPicStatus());
					Log.i("LoginActivity","LoginInfo :loginMobileDataBean.getSettleCard4ys() = "+loginMobileDataBean.getSettleCard4ys());
					SaveInfoUtil.saveCustomerLevel(LoginActivity.this, loginMobileDataBean.getCustomerTypeLevel());
					SaveInfoUtil.savePicStatus(LoginActivity.this, loginMobileDataBean.getPicStatus());
					SaveInfoUtil.saveSettleCard4ys(LoginActivity.this, loginMobileDataBean.getSettleCard4ys());
					// A missing card number is stored as "", so the settle-card check in the
					// routing below sees it as empty.
					if(loginMobileDataBean.getBillingCardData()!=null&&loginMobileDataBean.getBillingCardData().getCardNo()!=null){
						SaveInfoUtil.setCardNo(LoginActivity.this, loginMobileDataBean.getBillingCardData().getCardNo());
					}else{
						SaveInfoUtil.setCardNo(LoginActivity.this, "");
					}

					Utils.closebar();

					//上传userId 到bugly
					CrashReport.setUserId(OApplication.userId);
					//添加数据bugly
					CrashReport.putUserData(this, "customerid", OApplication.merchantCode);

					
					// Routing reads OApplication.authIdInfoStatus: "01" opens ID-card
					// authentication with the legal person and identity number; "00" with no
					// stored card number opens settle-card setup; anything else opens
					// MainActivity. Only that last branch finishes this activity.
					if("01".equals(OApplication.authIdInfoStatus)){
					  AuthenticatioIdentityCardPicActivity.toAuthenticatioIdentityCardPicActivityWihtInfo(this, loginMobileDataBean.getLegalPerson(), personalDataBean != null ? personalDataBean.getIdentityNo() : null);
					}else if("00".equals(OApplication.authIdInfoStatus)&&(SaveInfoUtil.getCardNo(this)==null||"".equals(SaveInfoUtil.getCardNo(this)))){
						AuthenticationSettleCardActivity.toAuthenticationSettleCardActivityByNext(this);
					}else{
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						this.finish();
					}
				} else if ("01".equals(httpClientBean.getCode().trim())) {
					Utils.showToast(this,httpClientBean.getMsg());
					Utils.closebar();
					
				}else{
					Utils.showToast(this,httpClientBean.getMsg());
					Utils.closebar();
				}
			} else {
				Utils.showToast(this,getString(R.string.login_fail));
				Utils.closebar();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this,getString(R.string.exception_fail));
			Utils.closebar();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DEL returns false without calling super; every key other than BACK gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			return false;
		} else if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			// Only BACK lands here. The first press, or one more than 2000 ms after the
			// previous press, only shows a toast and records the time. A second press within 2000
			// ms stops the map service, finishes this activity and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Utils.showToast(this,getString(R.string.twice_back_quit));
				exitTime = System.currentTimeMillis();
			} else {
				OApplication.stopBaiduMapServier();
				this.finish();
				System.exit(0);

				android.os.Process.killProcess(android.os.Process.myPid());
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	/**
	 * If the phone, password or network check fails, it returns before any loading bar or request
	 * starts.
	 */
	private void checkLoginInfo() {
		userPhone = et_phone.getText().toString();
		pwd = et_password.getText().toString();

		if (!Utils.isMobile(this,userPhone)) {
			return;
		}
		if (Utils.checkPwdisNull(this,pwd)) {
			return;
		}
		if (!Utils.isNetworkConnected(this)) {
			return;
		}
		// The loading bar shown here is closed by whichever handler path ends the flow, or by the
		// catch below.
		Utils.loadingBar(LoginActivity.this, null, 0, 10);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.validateUser(LoginActivity.this,
							Utils.getBaseUrl(LoginActivity.this), userPhone, pwd);
					Message msg = new Message();
					msg.what = VALIDATE_USER;
					msg.obj = resJson;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On an exception no message is posted, so the handler never sees this
					// request.
					e.printStackTrace();
					Utils.showToast(LoginActivity.this,getString(R.string.connect_serve_exception));
					Utils.closebar();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_forget_pwd:
			Intent intent = new Intent(this, ForgetConfirmActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			checkLoginInfo();
			break;
		case R.id.tv_register_account:
			Intent i = new Intent(LoginActivity.this,RegisterFirstActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// builder stays null unless a dialog was built, so it is dismissed only if one exists.
		if (builder != null) {
			builder.dismiss();
		}
		// Dismisses the customer popup if it is still showing, so it does not outlive the
		// activity.
		closeKeyBoard();
		ActivityStack.removeActivity(this);
	}

	 
	private void toShowDialog(String cardNo, String openBank) {

		builder = new MessageDialog.Builder(this);
		builder.setMessage("这个就是自定义的提示框");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}


	/**
	 * Used only as a handle for deleteByUsername when the customer list is replaced.
	 */
	private Customer cusObj = new Customer();
	
	 
	/**
	 * Each locally stored Pos is kept only if its sn and posCati are both non-empty and together
	 * match some BindPos posSn and posCati. For example, a local sn "A1" with cati "X" is deleted
	 * when the server lists only "A1" with "Y". A Pos with an empty sn is always deleted, because
	 * isExist stays false. A null local list deletes nothing.
	 */
	private void toFilterDevice(List<BindPos> list) {
		Pos posObj = new Pos();
		List<Pos> posList = posObj.queryPos(LoginActivity.this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
		if (posList!= null) {// 删除本地已不在绑定列表中的设备
			String sn;
			String posCati;
			for (Pos o : posList) {
				if ("".equals(o)||o==null) {
					continue;
				}
				boolean isExist = false;
				sn = o.getSn();
				posCati = o.getPosCati();
				if (sn != null && !"".equals(sn)
						&& posCati != null && !"".equals(posCati)) {
					for (BindPos posBean : list) {
						if (sn.equals(posBean.getPosSn()) && posCati.equals(posBean.getPosCati())) {
							isExist = true;
						} 
					}
				}
				if (!isExist) {
					posObj.deleteBySn(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this), sn);
				}
			}
					}
		}


	/**
	 * The second step after the popup: it sends the chooseCustomerNo that isChooseSucc has just
	 * set.
	 */
	private void toLogin() {
		if (!Utils.isNetworkConnected(LoginActivity.this)) {
			return;
		}
		Utils.loadingBar(this, null, 0, 10);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.login(LoginActivity.this,
							Utils.getBaseUrl(LoginActivity.this), userPhone, pwd,
							chooseCustomerNo);
					Message msg = new Message();
					msg.what = LOGIN_RESULT;
					msg.obj = resJson;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(LoginActivity.this,getString(R.string.connect_serve_exception));
					Utils.closebar();
				}
			}
		}).start();
	}

	/**
	 * Dims the window to alpha 0.5 and fills a fresh adapter. Tapping an item rebuilds the list
	 * through update, with that customer checked. Cancel closes the popup and restores alpha 1. OK
	 * requires exactly one checked customer; otherwise it posts CHOOSE_FAIL, which shows a toast
	 * and leaves the popup open.
	 */
	private void showChooseCustomerDialog(List<Customer> cList) {
		cusList = cList;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		View customerView = LayoutInflater.from(this).inflate(
				R.layout.multi_customer_popupwindow, null);
		customerListView = (ListView) customerView
				.findViewById(R.id.customer_list);

		cancelBtn = (Button) customerView.findViewById(R.id.cancel);
		okBtn = (Button) customerView.findViewById(R.id.ok);
		if (customerAdapter != null) {
			customerAdapter.clear();
			customerAdapter = null;
		}
		customerAdapter = new CustomerAdapter(LoginActivity.this);
		for (Customer o : cusList) {
			customerAdapter.addDevize(o);
		}
		customerListView.setAdapter(customerAdapter);
		customerAdapter.notifyDataSetChanged();
		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Customer chooseCus = customerAdapter.getCustomer(position);
				update(chooseCus.getCustomerNo());
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeyBoard();
				WindowManager.LayoutParams params = LoginActivity.this.getWindow()
						.getAttributes();
				params.alpha = 1f;
				LoginActivity.this.getWindow().setAttributes(params);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChooseSucc() && !"".equals(chooseCustomerNo)
						&& chooseCustomerNo != null) {
					try {
						closeKeyBoard();
						WindowManager.LayoutParams params = LoginActivity.this
								.getWindow().getAttributes();
						params.alpha = 1f;
						LoginActivity.this.getWindow().setAttributes(params);
						Message msg = new Message();
						msg.what = TO_LOGIN;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Message msg = new Message();
					msg.what = CHOOSE_FAIL;
					handler.sendMessage(msg);
				}

			}
		});

		// The height stays 600 unless the screen height minus 600 exceeds 600. A 1920-pixel screen
		// gives 1320, while a 1000-pixel screen gives 400, which is not above 600, so 600 is kept.
		// The width is the screen width minus 100.
		int popupWindow_height = 600;
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getHeight() - popupWindow_height > 600) {

			popupWindow_height = display.getHeight() - popupWindow_height;
		}
		popupWindow = new PopupWindow(customerView, display.getWidth() - 100,
				popupWindow_height, false);
		customerView.setFocusableInTouchMode(true);
		// With focus and outside touches off, tapping outside does not dismiss the popup; only
		// Cancel, a valid OK or closeKeyBoard does.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow.showAtLocation(et_phone, Gravity.CENTER, 0, 0);

	}

	/**
	 * Rebuilds the adapter with only customers whose number equals cusId checked; a null or empty
	 * cusId unchecks all of them. If two customers share a number, both get checked, and
	 * isChooseSucc then rejects the choice.
	 */
	private void update(String cusId) {
		if (customerAdapter != null) {
			customerAdapter.clear();
			customerAdapter = null;
		}
		customerAdapter = new CustomerAdapter(LoginActivity.this);
		for (Customer o : cusList) {

			if (cusId == null || "".equals(cusId)) {
				o.setCheck(false);
			} else {
				if (cusId.equals(o.getCustomerNo())) {

					o.setCheck(true);
				} else {
					o.setCheck(false);
				}
			}
			customerAdapter.addDevize(o);
		}

		customerListView.setAdapter(customerAdapter);
		customerAdapter.notifyDataSetChanged();
	}

	/**
	 * Dismisses the popup if it is showing and clears the static reference, so a second call does
	 * nothing.
	 */
	private void closeKeyBoard() {
		Log.i("", "i go to close popupwindow1");
		if (popupWindow != null && popupWindow.isShowing()) {
			Log.i("", "i go to close popupwindow2");
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Counts the checked customers and copies the customer number and partner number of the last
	 * checked one into the fields, even when the result is false. It returns true only when
	 * exactly one is checked; zero or two give false.
	 */
	private boolean isChooseSucc() {
		int count = 0;
		boolean result = true;
		for (Customer o : cusList) {
			if (o.isCheck()) {
				chooseCustomerNo = o.getCustomerNo();
				platformCode = o.getPartnerNo();
				count++;
			}
		}
		if (count != 1) {
			return false;
		}
		return result;
	}

}
