/*
 * Shows the user's progress through authentication: identity info, ID card, settlement card and,
 * only in the COLLECT_MONEY flow, device binding. On each resume, a cached ID card status other
 * than "00" triggers a background status request, which saves the ID card and business licence
 * statuses and then posts GET_STATUS. Success, a non-force-quit error code and an exception all
 * post GET_STATUS, so toShow runs and draws whatever statuses are saved; a force-quit code shows
 * the offline dialog instead. toShow reads the statuses from SaveInfoUtil and counts local BindPos
 * rows, then sets each row's icon, text and colour plus one summary message.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talnerel.wallet.widget.MessageDialog;

import java.util.List;

public class AuthenticationProcessStep5Activity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private String idCardStatus;
	private String settleAccountStatus;
	private String idInfoStatus;
	/**
	 * The only message code handled; the worker thread posts it whether the request succeeds,
	 * fails or throws.
	 */
	public static final int GET_STATUS = 100;
	private ImageView id_info_status_logo;
	private TextView id_info_status;
	private ImageView id_card_status_logo;
	private TextView id_card_status;
	private ImageView settle_account_status_logo;
	private TextView settle_account_status;
	private Button btn_next;
	/**
	 * Derived in toShow from the local BindPos table: "00" when rows exist, "01" otherwise.
	 */
	private String bindDeviceStatus;
	private ImageView bind_device_status_logo;
	private TextView bind_device_status;
	private LinearLayout bind_device_layout;	
	private TextView auth_result;
	MessageDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_process_step5);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Runs on every return to the screen, so statuses changed elsewhere show up without recreating
	 * the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		idCardStatus = SaveInfoUtil.getAuthIdCardStatus(this);
		// Only a cached ID card status of "00" skips the network call; any other value, including
		// null, refreshes from the server first.
		if (!"00".equals(idCardStatus)) {
			getAuthStatus();
		} else {
			toShow();
		}
	}

	private void initView() {
		ActivityStack.addActivity(this);
		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.personal_data));
		id_info_status_logo = (ImageView) findViewById(R.id.id_info_status_logo);
		id_info_status = (TextView) findViewById(R.id.id_info_status);
		id_card_status_logo = (ImageView) findViewById(R.id.id_card_status_logo);
		id_card_status = (TextView) findViewById(R.id.id_card_status);
		settle_account_status_logo = (ImageView) findViewById(R.id.settle_account_status_logo);
		settle_account_status = (TextView) findViewById(R.id.settle_account_status);
		bind_device_status_logo = (ImageView)findViewById(R.id.bind_device_status_logo);
		bind_device_status = (TextView)findViewById(R.id.bind_device_status);
		bind_device_layout = (LinearLayout)findViewById(R.id.bind_device_layout);
		auth_result = (TextView) findViewById(R.id.auth_result);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void initListener() {
		back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_left:
			finish();
			break;
		// 下一步
		case R.id.btn_next:
			finish();
			break;
		}
	}

	private void getAuthStatus() {
		// When there is no network nothing happens, and toShow is not called from this path.
		if (Utils.isNetworkConnected(this)) {
			Utils.loadingBar(this, null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getAuthenticationStatus(AuthenticationProcessStep5Activity.this, Utils.getBaseUrl(AuthenticationProcessStep5Activity.this), SaveInfoUtil.getUserId(AuthenticationProcessStep5Activity.this), SaveInfoUtil.getLoginKey(AuthenticationProcessStep5Activity.this));
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							// The response's mobileData holds a second JSON document with the
							// statuses.
							PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
							String authStatus = posOpenStatusBean.getAuthIdCardStatus();
							SaveInfoUtil.setAuthIdCardStatus(AuthenticationProcessStep5Activity.this, authStatus);
							String busslicStatus = posOpenStatusBean.getAuthBussLicStatus();
							SaveInfoUtil.setAuthBussLicStatus(AuthenticationProcessStep5Activity.this, busslicStatus);
							UIHelper.sendMsgToHandler(handler, GET_STATUS);
						} else {
							// A force-quit code shows the offline dialog and posts no message.
							if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
								// 强制下线或账户在其他设备上登录
								Utils.showForceOfflineDialog(AuthenticationProcessStep5Activity.this, httpClientBean.getCode().trim());
							} else {
								UIHelper.sendMsgToHandler(handler, GET_STATUS);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.sendMsgToHandler(handler, GET_STATUS);
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_STATUS:
				Utils.closebar();
				toShow();
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	private void toShow() {
		// All three statuses come from local storage; the settlement status is the "00" that
		// Step3Activity saves after a successful submit.
		idInfoStatus = SaveInfoUtil.getAuthIdInfoStatus(this);
		idCardStatus = SaveInfoUtil.getAuthIdCardStatus(this);
		settleAccountStatus = SaveInfoUtil.getSettleAccountStatus(this);
		// 查询bindpos表是否存在数据
		BindPos basePosDB = new BindPos();
		List<BindPos> posList = basePosDB.queryBindPosList(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
		// Device binding is judged only by local rows for the current user and merchant, not by a
		// server field.
		if (posList.size() > 0) {
			bindDeviceStatus = "00";
		} else {
			bindDeviceStatus = "01";
		}
		if ("00".equals(idInfoStatus)) {
			id_info_status_logo.setBackground(getResources().getDrawable(R.drawable.finish_tip));
			id_info_status.setText(getString(R.string.authenticated));
			id_info_status.setTextColor(getResources().getColor(R.color.green1));
		} else {
			id_info_status_logo.setBackground(getResources().getDrawable(R.drawable.no_finish_tip));
			id_info_status.setText(getString(R.string.not_authenticate));
			id_info_status.setTextColor(getResources().getColor(R.color.red1));
		}
		// The ID card has three states: "00" authenticated, "01" pending review, and anything
		// else, null included, not authenticated.
		if ("00".equals(idCardStatus)) {
			id_card_status_logo.setBackground(getResources().getDrawable(R.drawable.finish_tip));
			id_card_status.setText(getString(R.string.authenticated));
			id_card_status.setTextColor(getResources().getColor(R.color.green1));
		} else if ("01".equals(idCardStatus)) {// 审核中
			id_card_status_logo.setBackground(getResources().getDrawable(R.drawable.pending_tip));
			id_card_status.setText(getString(R.string.submited));
			id_card_status.setTextColor(getResources().getColor(R.color.blue1));
		} else {
			id_card_status_logo.setBackground(getResources().getDrawable(R.drawable.no_finish_tip));
			id_card_status.setText(getString(R.string.not_authenticate));
			id_card_status.setTextColor(getResources().getColor(R.color.red1));
		}
		
		// The settlement card has only two states: "00" or not authenticated.
		if ("00".equals(settleAccountStatus)) {
			settle_account_status_logo.setBackground(getResources().getDrawable(R.drawable.finish_tip));
			settle_account_status.setText(getString(R.string.authenticated));
			settle_account_status.setTextColor(getResources().getColor(R.color.green1));
		} else {
			settle_account_status_logo.setBackground(getResources().getDrawable(R.drawable.no_finish_tip));
			settle_account_status.setText(getString(R.string.not_authenticate));
			settle_account_status.setTextColor(getResources().getColor(R.color.red1));
		}
		
		//仅收款流程显示设备绑定状态，其余情况隐藏该布局
		if("COLLECT_MONEY".equals(OApplication.ACTION)){
			bind_device_layout.setVisibility(View.VISIBLE);
			if("00".equals(bindDeviceStatus)) {
				bind_device_status_logo.setBackground(getResources().getDrawable(R.drawable.finish_tip));
				bind_device_status.setText(getString(R.string.bound));
				bind_device_status.setTextColor(getResources().getColor(R.color.green1));
			} else {
				bind_device_status_logo.setBackground(getResources().getDrawable(R.drawable.no_finish_tip));
				bind_device_status.setText(getString(R.string.no_bind));
				bind_device_status.setTextColor(getResources().getColor(R.color.red1));
			}
		}else {
			bind_device_layout.setVisibility(View.GONE);
		}
		
		// 显示审核结果提示
		if (!"00".equals(idInfoStatus)) {
			auth_result.setText(getString(R.string.id_info_auth_warning));
		} else if (!"00".equals(idCardStatus)) {
			if ("01".equals(idCardStatus)) {
				auth_result.setText(getString(R.string.id_card_auth_pending));
			} else {
				auth_result.setText(getString(R.string.id_card_auth_warning));
			}
		} else if (!"00".equals(settleAccountStatus)) {
			auth_result.setText(getString(R.string.settle_account_auth_warning));
		} else if("COLLECT_MONEY".equals(OApplication.ACTION)) {
			if(!"00".equals(bindDeviceStatus)) {
				auth_result.setText(getString(R.string.bind_device_auth_warning));
			} else {
				auth_result.setText(getString(R.string.auth_succ));
				auth_result.setTextColor(getResources().getColor(R.color.color_text));
			}
		} else {
			auth_result.setText(getString(R.string.auth_succ));
			auth_result.setTextColor(getResources().getColor(R.color.color_text));
		}
	}

}
