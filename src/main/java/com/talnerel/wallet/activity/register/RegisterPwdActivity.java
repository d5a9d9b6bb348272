/*
 * Completes registration by taking a new password and its confirmation and submitting them on a
 * worker thread. submitRegister accepts the fields only through AppUtils.checkPasswords and then
 * checks connectivity. It then shows a loading dialog and starts a thread that calls
 * ApiRequests.register with the device info, the phone number from the previous screen and the
 * confirmed password. handleRegisterResponse runs on that same thread and either opens
 * SuccessActivity or posts message 2 with the server text to messageHandler. messageHandler closes
 * the loading dialog and shows a toast on the main thread.
 */
package com.talnerel.wallet.activity.register;

import android.annotation.SuppressLint;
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

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.common.utils.DeviceUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.http.core.request.ApiRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.SuccessActivity;
import com.talnerel.wallet.util.AppUtils;

public class RegisterPwdActivity extends Activity implements View.OnClickListener {

	private EditText newPwdEdit; 			//新密码
	private EditText confirmPwdEdit; 		//确认密码

	private ImageView toggleNewPwdIcon;		//显示/隐藏新密码 图标
	private ImageView toggleConfirmPwdIcon; //显示/隐藏确认密码 图标

	private Button submitButton; 			//最后完成注册按钮
	private TextView titleText; 			//标题
	private ImageView backButton; 			//返回键

	private String phoneNo; 				//注册手机号
	private String personalName; 			//申请人姓名
	private String identityNo;				//申请人身份证号
	private String confirmPwdValue;			//申请密码

	/**
	 * The handler is created while the activity is constructed, so it handles messages on the main
	 * thread, and the worker thread reports failures through it rather than touching views itself.
	 * Only what == 2 is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String data = null;
			switch (message.what) {
			case 2:
				LoadingUtils.dismissLoading();
				// For a failed response, obj carries the server's msg text; the empty message sent
				// from the catch block carries no obj, so it is null.
				data = (String) message.obj;
				ToastUtils.showToast(RegisterPwdActivity.this, data);
				break;
			default:
				break;
			}
		}
	};

	//获取服务端状态码及信息, 判断是否注册成功
	private void handleRegisterResponse(String data){
		HttpClientBean registerResponse = null;
		// Gson maps the raw response into HttpClientBean. Success requires a non-null code equal
		// to "00" after trimming, so " 00 " also counts, and any other or missing code takes the
		// failure branch.
		registerResponse = AppUtils.getGson().fromJson(data, HttpClientBean.class);
		// 注册成功
		if (registerResponse.getCode() != null
				&& "00".equals(registerResponse.getCode().trim())) {
			LoadingUtils.dismissLoading();
			Intent registerSuccessIntent = new Intent(this, SuccessActivity.class);
			registerSuccessIntent.putExtra("successType", 6);
			startActivity(registerSuccessIntent);
			// Finishing after SuccessActivity starts removes this screen from the back stack.
			this.finish();
		} else {
			// On the failure path, the server's msg goes to the main thread as message 2, and that
			// handler also closes the loading dialog.
			AppUtils.sendMessage(messageHandler, 2, registerResponse.getMsg());
		}
	}


	private void initViews() {
		ActivityStack.addActivity(this);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd2); 				//新密码
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd2); 		//确认密码

		toggleNewPwdIcon = (ImageView) findViewById(R.id.iv_show_hide_new_pwd2); //显示/隐藏密码 图标
		toggleConfirmPwdIcon = (ImageView) findViewById(R.id.iv_show_hide_confirm_pwd2); //显示/隐藏确认密码 图标

		backButton = (ImageView) findViewById(R.id.title_left); 				//返回键

		titleText = (TextView) findViewById(R.id.title_mid); 					//标题
		titleText.setText(getString(R.string.register));

		submitButton = (Button) findViewById(R.id.btn_next_find_pwd2); 			//提交按钮
        
		// All three extras are put by RegisterNextActivity before it starts this screen, and any
		// one that is missing is null here.
		phoneNo = getIntent().getStringExtra("phoneNo");
        personalName = getIntent().getStringExtra("personalName");
        identityNo = getIntent().getStringExtra("identityNo");
	}

	private void bindListeners() {
		toggleConfirmPwdIcon.setOnClickListener(this);
		toggleNewPwdIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	//提交注册
	private void submitRegister() {
		// Nothing is checked for network or sent to the server unless AppUtils.checkPasswords
		// returns true for the two fields.
		if (AppUtils.checkPasswords(RegisterPwdActivity.this, newPwdEdit , confirmPwdEdit)) {
			if (!NetworkUtils.isNetworkConnected(this)) {
				LoadingUtils.dismissLoading();
				ToastUtils.showToast(RegisterPwdActivity.this, getString(R.string.network_not_connected));
			} else {
				// The loading dialog stays up until message 2 arrives or the success path
				// dismisses it in handleRegisterResponse.
				LoadingUtils.showLoading(this, null, 0, 10);
				new Thread(() -> {
						try {
							// The submitted password comes from the confirmation field, trimmed of
							// outer spaces, not from the new-password field.
							confirmPwdValue = confirmPwdEdit.getText().toString().trim();
							//得到服务端的数据并解析
							String data = ApiRequests.register(RegisterPwdActivity.this, 
									DeviceUtils.getDeviceInfo(RegisterPwdActivity.this),
									phoneNo, 
									confirmPwdValue);
							//处理注册结果
							handleRegisterResponse(data);
						} catch (Exception e) {
							// Any exception from the request or from parsing the response ends
							// here, and the empty message 2 is posted so the loading dialog still
							// closes.
							e.printStackTrace();
							AppUtils.sendEmptyMessage(messageHandler, 2);
						}
				}).start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提交注册
		case R.id.btn_next_find_pwd2:
			//提交注册开始进行数据校验和密码信息的传递
			submitRegister();
			break;
		//隐藏显示确认密码
		case R.id.iv_show_hide_confirm_pwd2:
			// The clicked icon view is passed along with the field it belongs to, so each icon
			// only acts on its own field.
			AppUtils.togglePasswordVisibility(this,confirmPwdEdit,v);
			break;
		//隐藏显示新密码
		case R.id.iv_show_hide_new_pwd2:
			AppUtils.togglePasswordVisibility(this,newPwdEdit,v);
			break;
		//返回按钮
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_pwd); 				//设置交互页面
		initViews();  										//初始化所有元素控件
		bindListeners(); 									//绑定所有按钮监听事件
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

}
