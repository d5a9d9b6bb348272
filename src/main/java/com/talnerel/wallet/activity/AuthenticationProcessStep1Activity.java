/*
 * Collects the personal name, customer name and ID number, checks them, and submits them on a
 * worker thread. On a "00" reply, handleResult stores the values locally and posts GET_STATUS, the
 * success code despite its name. The main-thread handler then shows a toast and calls
 * toProcessPage. That method picks the next step from stored statuses and the count of locally
 * bound POS devices. getAuthStatus refreshes the stored id-card and licence statuses and also ends
 * in GET_STATUS.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.util.List;

public class AuthenticationProcessStep1Activity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private TextView personal_material_required;
	private EditText et_name, et_customer_name, et_id_card;
	private Button btn_next;

	/**
	 * The input values are kept in fields so the worker thread and handleResult can read what was
	 * typed at click time.
	 */
	private String idCardStatus, settleAccountStatus, bindDeviceStatus, perosonalName, customerName, identityNo;
	private BindPos basePosDB;

	//提交失败
	private static final int SUBMIT_FAILED = 200;
	//提交成功
	public static final int GET_STATUS = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_process_step1);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		ActivityStack.addActivity(this);
		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.personal_data));
		personal_material_required = (TextView) findViewById(R.id.personal_material_required);
		personal_material_required.setText(Html.fromHtml(getString(R.string.personal_material_required)));
		et_name = (EditText) findViewById(R.id.et_name);
		et_customer_name = (EditText) findViewById(R.id.et_customer_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void initListener() {
		back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	/**
	 * Unlike the licence screen, a null response here counts as failure. On success the auth-info
	 * status "00" and the three typed values are saved before GET_STATUS is posted.
	 */
	private void handleResult(String resJson) {
		if (resJson == null) {
			Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
		} else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				SaveInfoUtil.setAuthIdInfoStatus(AuthenticationProcessStep1Activity.this, "00");
				SaveInfoUtil.setIdentityNo(AuthenticationProcessStep1Activity.this, identityNo);
				SaveInfoUtil.setPerosonalName(AuthenticationProcessStep1Activity.this, perosonalName);
				SaveInfoUtil.setCustomerName(AuthenticationProcessStep1Activity.this, customerName);
				UIHelper.sendMsgToHandler(handler, GET_STATUS);
			} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(AuthenticationProcessStep1Activity.this, httpClientBean.getCode().trim());
			} else {
				Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
			}
		}
	}

	/**
	 * Created on the main thread, so these cases may update the UI; the worker threads only send
	 * codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STATUS:
				// Closes the loading bar, then routes to the next step; toProcessPage may finish
				// this screen.
				Utils.closebar();
				Utils.showToast(AuthenticationProcessStep1Activity.this, getString(R.string.submit_succ));
				toProcessPage();
				break;
			case SUBMIT_FAILED:
				Utils.closebar();
				Utils.showToast(AuthenticationProcessStep1Activity.this, getString(R.string.authenticate_fail));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Values are trimmed, so "  Li  " is stored as "Li".
			perosonalName = et_name.getText().toString().trim();
			identityNo = et_id_card.getText().toString().trim();
			customerName = et_customer_name.getText().toString().trim();
			// checkCustomerInfo runs before the empty-customer-name check. If it returns false, or
			// the device is offline, this click does nothing further here.
			Boolean isMatch = Utils.checkCustomerInfo(this, perosonalName, identityNo, "");
			if (TextUtils.isEmpty(customerName)) {
				Utils.showToast(this, getString(R.string.customer_name_cannot_null));
				return;
			}
			if (isMatch) {
				if (Utils.isNetworkConnected(this)) {
					Utils.loadingBar(this, null, 0, 10);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String resJson = ServerInterface
										.authenticateIdentityInfo(AuthenticationProcessStep1Activity.this,
												Utils.getBaseUrl(AuthenticationProcessStep1Activity.this),
												SaveInfoUtil.getUserId(AuthenticationProcessStep1Activity.this),
												SaveInfoUtil.getLoginKey(AuthenticationProcessStep1Activity.this),
												perosonalName, customerName, identityNo);
								handleResult(resJson);
							} catch (Exception e) {
								e.printStackTrace();
								Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
							}
						}
					}).start();
				}
			}
			break;
		case R.id.title_left:
			gotoFinalPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts GET_STATUS on success, on a non-force-quit error code and on an exception, so the
	 * screen always moves on except when forced offline or when there is no network.
	 */
	private void getAuthStatus() {
		if (Utils.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getAuthenticationStatus(AuthenticationProcessStep1Activity.this,
								Utils.getBaseUrl(AuthenticationProcessStep1Activity.this),
								SaveInfoUtil.getUserId(AuthenticationProcessStep1Activity.this),
								SaveInfoUtil.getLoginKey(AuthenticationProcessStep1Activity.this));
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
							// 获取认证状态
							String authStatus = posOpenStatusBean.getAuthIdCardStatus();
							SaveInfoUtil.setAuthIdCardStatus(AuthenticationProcessStep1Activity.this, authStatus);
							// 营业执照认证状态
							String busslicStatus = posOpenStatusBean.getAuthBussLicStatus();
							SaveInfoUtil.setAuthBussLicStatus(AuthenticationProcessStep1Activity.this, busslicStatus);
							
							UIHelper.sendMsgToHandler(handler, GET_STATUS);
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							Utils.showForceOfflineDialog(AuthenticationProcessStep1Activity.this, httpClientBean.getCode().trim());
						} else {
							UIHelper.sendMsgToHandler(handler, GET_STATUS);
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.sendMsgToHandler(handler, GET_STATUS);
					}
				}
			}).start();
		}
	}

	/**
	 * 开通进展页面
	 */
	private void toProcessPage() {
		// Example: id-card status "01", settlement "00" and one bound device lead to Step5. Status
		// "00" with settlement "01" leads to Step3. Status "02" leads to the picture screen. Any
		// other id-card status, such as null, starts nothing and leaves this screen open.
		idCardStatus = SaveInfoUtil.getAuthIdCardStatus(AuthenticationProcessStep1Activity.this);
		settleAccountStatus = SaveInfoUtil.getSettleAccountStatus(AuthenticationProcessStep1Activity.this);
		basePosDB = new BindPos();
		List<BindPos> posList = basePosDB.queryBindPosList(AuthenticationProcessStep1Activity.this,
				SaveInfoUtil.getUserId(AuthenticationProcessStep1Activity.this),
				SaveInfoUtil.getMerchantCode(AuthenticationProcessStep1Activity.this));
		// Any bound device counts as bound ("00"); an empty list gives "01".
		if (posList.size() > 0) {
			bindDeviceStatus = "00";
		} else {
			bindDeviceStatus = "01";
		}
		if ("00".equals(idCardStatus) || "01".equals(idCardStatus)) {
			if ("00".equals(settleAccountStatus)) {
				if ("00".equals(bindDeviceStatus)) {
					// 已提交身份证信息，已提交结算信息，已绑定终端
					Intent intent = new Intent(AuthenticationProcessStep1Activity.this, AuthenticationProcessStep5Activity.class);
					startActivity(intent);
					finish();
				} else {
					// 已提交身份证信息，已提交结算信息，未绑定终端
					Intent intent = new Intent(AuthenticationProcessStep1Activity.this, AuthenticationProcessStep4Activity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// 已提交身份证信息，未提交结算信息
				Intent intent = new Intent(AuthenticationProcessStep1Activity.this, AuthenticationProcessStep3Activity.class);
				startActivity(intent);
				finish();
			}
		} else if ("02".equals(idCardStatus) || "03".equals(idCardStatus)) {
			// A static field on the application class, so the value stays set after this screen
			// finishes.
			OApplication.JUMP = "STEP_ONE";
			// The ID-picture step (AuthenticationProcessStep2Activity is not in the tree): the older ID-picture screen.
			Intent intent = new Intent(AuthenticationProcessStep1Activity.this, AuthenticatioIdentityCardPicActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * 关闭当前页面
	 */
	private void gotoFinalPage() {
		// Only closes this screen; nothing is saved or sent.
		finish();
	}
}
