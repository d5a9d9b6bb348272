/*
 * Lets the user apply to open the POS collection service for an entered address. A non-empty
 * address on submit opens a confirmation dialog, and confirming starts openBussinessPos on a
 * worker thread. Code "00" posts success. Another code that is not a forced logout posts
 * GET_STATUS, which makes handler call getPosOpenStatus to ask the server for the current open
 * status. An exception posts failure with a default message. On success the status "00" is saved
 * locally and the screen closes.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

/**
 * 开通POS收款业务
 */

public class PersonalCenterToOpenBusinessActivity extends Activity implements View.OnClickListener{

	private ImageView iv_back; // 返回
	private EditText et_address;//申请收款地址
	private Button btn_submit;//提交
	private TextView tv_title;// 主标题
	/**
	 * Written in onClick before the dialog is shown; the request thread sends this value as the
	 * application address.
	 */
	private String address;
	/**
	 * These three message codes only need to be distinct; handler switches on them.
	 */
	public static final int OPEN_BUSINESS_POS_SUCC = 100;// 开通POS收款业务成功
	public static final int OPEN_BUSINESS_POS_FAIL = 200;// 开通POS收款业务失败
	private static final int GET_STATUS = 300;
	/**
	 * Built once and reused; showDialog sets the title, message and both buttons again on every
	 * call.
	 */
	private AlertDialog.Builder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_to_open_business);
		initView();
		initListener();
	}

	private void initView() {
		// 将activity加入到ActivityCollector
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.open_bussiness_pos));
		iv_back = (ImageView) findViewById(R.id.title_left);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_BUSINESS_POS_SUCC://开通收款业务成功
				// Each branch closes the loading bar before it reacts, because openBussinessPos
				// opens it before every request.
				Utils.closebar();
				// Saves the same "00" value that getPosOpenStatus stores when the server reports
				// the service as open.
				SaveInfoUtil.setPosOpenStatus(PersonalCenterToOpenBusinessActivity.this, "00");
				Utils.showToast(PersonalCenterToOpenBusinessActivity.this, getString(R.string.open_bussiness_succ));
				finish();
				break;
			case OPEN_BUSINESS_POS_FAIL://开通收款业务失败
				Utils.closebar();
				String msgString;
				// Only the exception path in openBussinessPos attaches text; a failure posted by
				// getPosOpenStatus carries none and falls back to the default string.
				if(msg.obj != null){
					msgString = msg.obj.toString();
				}else {
					msgString = getString(R.string.open_bussiness_fail);
				}
				Utils.showToast(PersonalCenterToOpenBusinessActivity.this ,msgString);
				break;
			// The bar is closed here because getPosOpenStatus opens no loading bar of its own.
			case GET_STATUS:
				Utils.closebar();
				getPosOpenStatus();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 开通POS收款
	 */
	private void openBussinessPos(){
		// Without a network connection nothing is sent and no message is shown.
		if (Utils.isNetworkConnected(PersonalCenterToOpenBusinessActivity.this)) {
			Utils.loadingBar(PersonalCenterToOpenBusinessActivity.this, null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.openPosPay(PersonalCenterToOpenBusinessActivity.this, Utils.getBaseUrl(PersonalCenterToOpenBusinessActivity.this),
								SaveInfoUtil.getUserId(PersonalCenterToOpenBusinessActivity.this), SaveInfoUtil.getLoginKey(PersonalCenterToOpenBusinessActivity.this), address);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
								HttpClientBean.class);
						// When the code is null this test fails and the next branch calls trim()
						// on null, which throws, so the catch below posts the failure.
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							//关闭页面
							UIHelper.sendMsgToHandler(handler, OPEN_BUSINESS_POS_SUCC);
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							//账号被强制下线，弹出提示
							Utils.showForceOfflineDialog(PersonalCenterToOpenBusinessActivity.this, httpClientBean.getCode().trim());
						} else {
							//获取POS开通状态
							Utils.sendMsgToHandler(handler, GET_STATUS);
						}
					}catch (Exception e) {
						// The default failure text goes in msg.obj, so handler shows exactly this
						// string.
						UIHelper.sendMsgToHandler(handler, OPEN_BUSINESS_POS_FAIL, getString(R.string.open_bussiness_fail));
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn_submit://提交
			address = et_address.getText().toString().trim();
			// An empty or all-blank address shows a toast and never opens the dialog.
			if(!TextUtils.isEmpty(address)){
				showDialog();
			}else {
				Utils.showToast(this, getString(R.string.please_input_address));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提示信息
	 */
	private void showDialog(){
		if(dialog == null){
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(getString(R.string.open_bussiness_pos));
		dialog.setMessage(getString(R.string.open_bussiness_pos_inquiry));
		// Only the positive button sends the request; the negative button just closes the dialog.
		dialog.setPositiveButton(getString(R.string.ensure),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//开通POS收款业务
				openBussinessPos();
			}
		});
		
		dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
	
	/**
	 * 查询开通收款业务状态
	 */
	private void getPosOpenStatus(){
		// Runs without a loading bar; the GET_STATUS branch has already closed the one left by
		// openBussinessPos.
		if (Utils.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getAuthenticationStatus(
								PersonalCenterToOpenBusinessActivity.this, Utils.getBaseUrl(PersonalCenterToOpenBusinessActivity.this), 
								SaveInfoUtil.getUserId(PersonalCenterToOpenBusinessActivity.this), 
								SaveInfoUtil.getLoginKey(PersonalCenterToOpenBusinessActivity.this));
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						// Only "00" and forced-logout codes are handled; other codes and
						// exceptions post no message, so the screen stays as it is.
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(
									httpClientBean.getMobileData(), PosStatusBean.class);
							String posOpenStatus = posOpenStatusBean.getPosOpenStatus();//开通状态
							// The status is saved before it is checked, so a not-yet-open status
							// is stored locally too.
							SaveInfoUtil.setPosOpenStatus(PersonalCenterToOpenBusinessActivity.this, posOpenStatus);
							if("00".equals(posOpenStatus)){//已开通POS收款业务
								UIHelper.sendMsgToHandler(handler, OPEN_BUSINESS_POS_SUCC);
							}else {//未开通POS收款业务
								UIHelper.sendMsgToHandler(handler, OPEN_BUSINESS_POS_FAIL);
							}
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
								//账号被强制下线，弹出提示
							Utils.showForceOfflineDialog(
									PersonalCenterToOpenBusinessActivity.this, httpClientBean.getCode().trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁该activity时，将该activity从ActivityCollector中移除
		ActivityStack.removeActivity(this);
	}

}
