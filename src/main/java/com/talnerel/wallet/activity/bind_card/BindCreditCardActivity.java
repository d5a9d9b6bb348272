/*
 * Runs the screen for binding a credit card: the card number comes from an OCR scan (or typing),
 * and the expiry date, security code, phone number and SMS code come from the form. The holder's
 * name and ID number arrive from a profile request on a background thread, delivered through the
 * handler as message 6. The SMS button validates the form, looks up the card's bank off the UI
 * thread, and then submitCreditCard asks the presenter to send the bind SMS. The submit button
 * validates again, builds a BindCardReq and hands it to presenter.bindCard; the presenter answers
 * through the BindCardView callbacks at the bottom. A successful scan is required first, because
 * validateInputs rejects an empty cardImage and only handleOcrResult fills it.
 */
package com.talnerel.wallet.activity.bind_card;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.SettleCardSubmitResultActivity;
import com.talnerel.wallet.activity.add_bank_card.protocol.BindCardReq;
import com.talnerel.wallet.activity.add_bank_card.BindCardPresenter;
import com.talnerel.wallet.activity.add_bank_card.BindCardPresenterImpl;
import com.talnerel.wallet.activity.add_bank_card.BindCardView;
import com.talnerel.wallet.bean.BankInfo;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.wallet.camera.ocr.OCRFirm;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.CountDownTimerButton;
import com.talnerel.wallet.widget.TipDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import app.device.util.KeyValueCache;

import java.io.File;
import java.util.List;

/**
 * 绑定信用卡页面
 */
public class BindCreditCardActivity extends BaseActivity implements View.OnClickListener, PermissionListener, BindCardView {

	/** 银行卡图片的BASE64 **/
	private String cardImage = "";
	private TextView titleView;//标题
	private ImageView scanImage;
	private EditText phoneInput;//手机号
	private Button submitButton;//提交
	private Button skipButton;//跳过
	private Button confirmButton;
	private EditText nameInput;//姓名
	private EditText smsCodeInput;//验证码
	private TextView validDateView;//有效期
	private TextView cvnView;//安全码
	private EditText cardNoInput;//信用卡的卡号
	private TextView statusView;//当前状态：未完善，

	private String phoneNo;//手机号码
	private String smsCode;//验证码
	private String cardNo;//信用卡的卡号
	private String validDate;//有效期
	/**
	 * Starts empty and is filled by queryBankCard (type, bank code, name, number) and by
	 * submitCreditCard (security code, validity), so the SMS step must run before
	 * submitBindRequest reads from it.
	 */
	private CardBean card = new CardBean();
	private CountDownTimerButton smsTimerButton;


	private String cardholderName;//持卡人姓名
	private String identityNo;//身份证号
	/**
	 * Intent extra that decides whether the skip button is shown; only the exact value "canPass"
	 * shows it.
	 */
	private String flag;

	/**
	 * Set in onStop and checked in onResume, so the card-number timeout applies only after the
	 * activity was really stopped, not after a plain pause.
	 */
	private boolean stopped;// for recording stop state of the activity
	/**
	 * Assigned only through setPresenter; onDestroy calls destroy() on it without a null check.
	 */
	BindCardPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		setContentView(R.layout.activity_bind_credit_card);
		initViews();
		bindClickListeners();
		setupSkipButton();
		loadCustomerInfo();

		// The OCR client is attached here and released in onDestroy; both scan entry points and
		// handleOcrResult go through this same singleton.
		SystemOcrClient.getInstance().attach(context);
		WalletUtils.addBankCardFormatter(context, cardNoInput);

		new BindCardPresenterImpl(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsTimerButton != null) {
			smsTimerButton.cancelCountDown();
		}
		SystemOcrClient.getInstance().release();
		ActivityStack.removeActivity(this);
		// ActivityStack.removeActivity pairs with the addActivity call in initViews.
		presenter.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 400 carries a Baidu result read from the OCR client, and 201 carries a WelvaRex
		// result read from KeyValueCache. Any other combination, including a scan returned without
		// RESULT_OK, falls through to finishWithResult, which closes this screen with RESULT_OK.
		if (requestCode == 400 && resultCode == RESULT_OK) {
			handleOcrResult(OCRFirm.Baidu);
		} else if (requestCode == 201 && resultCode == RESULT_OK) {
			handleOcrResult(OCRFirm.WelvaRex);
		} else {
			finishWithResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		LogUtils.debug("BindCreditCardActivity", "onPause");
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
		if (!stopped) {
			return;
		}

		// onActivityResult runs before onResume, so handleOcrResult has already reset this
		// timestamp when returning from a scan, and a freshly recognised number is not cleared.
		// Example: stopped at t and resumed at t+12000 ms gives 12 ≥ 10, so the number is wiped;
		// resuming at t+9000 ms gives 9 and keeps it.
		long backgroundTime = UserInfoUtils.getAppBackgroundTime();
		if ((System.currentTimeMillis() - backgroundTime) / 1000 >= 10) {
			cardNoInput.setText("");
			cardNo = "";
		}
		stopped = false;
	}

	@Override
	protected void onStop() {
		LogUtils.debug("BindCreditCardActivity", "onStop");
		// Stores the moment the screen left the foreground for the 10-second check in onResume.
		UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
		stopped = true;
		super.onStop();
	}

	/**
	 * 权限请求监听器
	 */
	private RationaleListener rationaleListener = (requestCode, rationale) -> showRationaleDialog(requestCode, rationale);

	/**
	 * 权限询问是否确定
	 *
	 * @param requestCode 请求码
	 * @param rationale 权限Rationale
	 */
	private void showRationaleDialog(int requestCode, final Rationale rationale) {
		// Positive button resumes the pending AndPermission request and negative cancels it;
		// either way the dialog is closed first.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.message_new_version_prompt)
				.setMessage(R.string.message_rationale);
		builder.setPositiveButton(R.string.lable_ok, (dialog, which) -> {
			dialog.cancel();
			rationale.resume();
		});
		builder.setNegativeButton(R.string.lable_cancel, (dialog, which) -> {
			dialog.cancel();
			rationale.cancel();
		});
		builder.show();
	}

	@Override public void onSucceed(int requestCode, List<String> grantPermissions) {
		// Request code 100 is the camera plus storage request made from the scan icon and the
		// status text, so a grant goes straight into the scan.
		if (requestCode == 100) {
			SystemOcrClient.getInstance().startCreditCardScan();
		}
	}

	@Override public void onFailed(int requestCode, List<String> deniedPermissions) {
		if (requestCode == 100) {
			Toast.makeText(context, R.string.message_permission_failed, Toast.LENGTH_LONG).show();
		}

		// 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			SettingService settingService = AndPermission.defineSettingDialog(this, 200);
			settingService.execute();
			settingService.cancel();
		}
	}

	@SuppressLint("NewApi")
	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result to AndPermission, which then calls onSucceed or onFailed on
		// this activity.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}




	/**
	 * view 初始化
	 */
	private void initViews() {
		// Registers the activity in ActivityStack; onDestroy removes it again.
		ActivityStack.addActivity(this);
		findViewById(R.id.back_image).setOnClickListener(this);
		smsTimerButton = findViewById(R.id.btn_phone_code);//验证码
		smsTimerButton.setOnClickListener(this);
		cvnView = findViewById(R.id.cvn_view);//安全码

		titleView = findViewById(R.id.title_view);//标题
		titleView.setText(getString(R.string.binding_credit_card));
		scanImage = findViewById(R.id.scan_image);
		confirmButton = findViewById(R.id.btn_phone_confirm);
		submitButton = findViewById(R.id.btn_submit);//提交
		phoneInput = findViewById(R.id.phone_input);//手机号
		smsCodeInput = findViewById(R.id.sms_code_input);//验证码
		cardNoInput = findViewById(R.id.card_number_input);//信用卡号
		validDateView = findViewById(R.id.valid_date_view);//有效期
		EditText cvnInput = findViewById(R.id.cvn_input);
		RelativeLayout cvnLayout = findViewById(R.id.cvn_layout);
		EditText idNumberInput = findViewById(R.id.id_number_input);
		nameInput = findViewById(R.id.name_input);//姓名
		skipButton = findViewById(R.id.btn_skip);//跳过
		statusView = findViewById(R.id.state_message);//当前状态：未完善，
	}

	/**
	 * click listener bind
	 */
	private void bindClickListeners() {
		scanImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		validDateView.setOnClickListener(this);
		statusView.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}

	/**
	 * setup skip button visibility
	 */
	private void setupSkipButton() {
		// Without "canPass" the skip button is hidden and the submit button is relabelled, so the
		// user cannot leave the flow through skip.
		flag = getIntent().getStringExtra("flag");//flag=canPass;
		if ("canPass".equals(flag)) {
			skipButton.setVisibility(View.VISIBLE);
		} else {
			skipButton.setVisibility(View.GONE);
			submitButton.setText(getString(R.string.complete_information));
		}
	}

	private void loadCustomerInfo() {
		//获取个人资料
		new Thread(() -> fetchCustomerInfo()).start();
	}

	/**************相机识别信用卡************/
	public void handleOcrResult(OCRFirm firm) {
		// 记录当前时间
		UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
		Bitmap bitmap = null;
		if (firm == OCRFirm.Baidu) {
			cardNo = SystemOcrClient.getInstance().getBankCardResult().getBankCardNumber();
			String picPath = SystemOcrClient.getInstance().getPicPath();
			// Decodes the saved photo at a sampled size (400 and 800 passed as bounds), then
			// deletes the file so the card image does not stay on storage.
			bitmap = WalletUtils.decodeSampledBitmap(picPath, 400, 800);
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
		} else if (firm == OCRFirm.WelvaRex) {
			// take() is used for both values, so the number and image are read from the cache for
			// this scan only.
			cardNo = (String) KeyValueCache.getInstance().take("key_card_num");
			bitmap = (Bitmap) KeyValueCache.getInstance().take("key_card_image");
		}

		// 改变图片大小并转成BASE64
		cardImage = Base64Util.encode(WalletUtils.compressToLimit(bitmap, 200 * 1024));

		LogUtils.error("BindCreditCardActivity", "cardNo recognized");
		// The recognised number is shown with spaces inserted; validateInputs strips them again
		// before use.
		cardNoInput.setText(WalletUtils.formatCardNumberSpaces(cardNo));

		statusView.setText("已完成");
	}


	/**
	 * The three arguments are accepted but not used; the result is always RESULT_OK with no data.
	 */
	public void finishWithResult(int requestCode, int resultCode, Intent data) {
		setResult(RESULT_OK);
		finish();
	}

	@Override public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_image:
			// The back icon only shows a confirmation dialog; it does not finish the activity
			// itself.
			TipDialog.newInstance(R.string.cancel_add_card_toast, R.mipmap.tips_ico, R.string.continue_add_card_toast).show(getSupportFragmentManager(), "");
			break;

		case R.id.scan_image:
			// The scan icon and the status text (state_message) share this logic: scan at once if
			// camera and storage are granted, otherwise request them with code 100 and the
			// rationale dialog.
			if (AndPermission.hasPermission(context, Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				SystemOcrClient.getInstance().startCreditCardScan();
			} else {
				WalletUtils.requestPermissions(this, 100,
						rationaleListener, Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			break;

		case R.id.valid_date_view:
			WalletUtils.showMonthYearPicker(context, validDateView);
			break;

		case R.id.btn_phone_code:
			//发送短信验证码
			phoneNo = phoneInput.getText().toString().trim();
			// The phone number is checked here and then again inside validateInputs, called from
			// lookupCard.
			if (WalletUtils.validatePhoneNumber(context, phoneNo)) {
				lookupCard();
			}
			break;

		case R.id.state_message:
			// 检测是否有指定的权限
			if (AndPermission.hasPermission(context, Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				SystemOcrClient.getInstance().startCreditCardScan();
			} else {
				WalletUtils.requestPermissions(this, 100,
						rationaleListener, Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			break;

		case R.id.btn_skip://跳转到未完善页面
			// Skipping opens the result screen with state 2; onBindSuccess uses state 1 for the
			// same screen.
			intent = new Intent(context, SettleCardSubmitResultActivity.class);
			intent.putExtra("state", 2);//未完善的界面
			startActivity(intent);
			finish();
			break;

		case R.id.btn_submit:
			// 提交
			if (validateInputs()) {
				submitBindRequest();//短信验证码之后的提交按钮
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取个人资料
	 */
	private void fetchCustomerInfo() {
		try {
			String response = ServerRequests.getPersonInfo(context, UrlUtils.getBaseUrl(this),
					UserInfoUtils.getUserId(this), UserInfoUtils.getLoginKey(context));
			LogUtils.debug("response", response.toString());
			HttpClientBean httpClientBean = WalletUtils.gsonInstance()
					.fromJson(response, HttpClientBean.class);
			// Only code "00" counts as success. If the code is null, trim() in the else-if throws,
			// and the catch sends message 7 as well.
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				CustomerBean customer = WalletUtils.gsonInstance()
						.fromJson(httpClientBean.getMobileData(), CustomerBean.class);
				// Message 6 hands the parsed CustomerBean to the handler, which fills
				// cardholderName and identityNo on the UI thread.
				WalletUtils.sendMessageWithObj(handler, 6, customer);
			} else if (ErrorCodeUtil.shouldHandle(httpClientBean.getCode().trim())) {
				ErrorCodeUtil.handle(context, httpClientBean.getCode()
						.trim());
			} else {
				WalletUtils.sendEmptyMessage(handler, 7);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			WalletUtils.sendEmptyMessage(handler, 7);
		}
	}

	/**
	 * 提交
	 */
	private void submitCreditCard() {
		String phone, id, cvn;
		// Runs on the UI thread after queryBankCard has filled card; each failure path dismisses
		// the loading dialog that lookupCard showed.
		cvn = cvnView.getText()
				.toString();

		validDate = validDateView.getText()
				.toString()
				.trim();
		if (!WalletUtils.validateContainsSlash(this, validDate)) {
			LoadingUtils.dismissLoading();
			return;
		}
		if (TextUtils.isEmpty(cvn)) {
			LoadingUtils.dismissLoading();
			MessageUtils.showToast(this, "请输入安全码");
			return;
		}

		// identityNo is never typed on this screen; it is set only when handler message 6 arrives,
		// so this check fails until the profile has loaded.
		id = identityNo;//身份证号
		if (!WalletUtils.validateIdCardNumber(this, id)) {
			LoadingUtils.dismissLoading();
			MessageUtils.showToast(this, "身份证格式错误");
			return;
		}
		phone = phoneNo;
		if (!WalletUtils.validatePhoneNumber(context, phone)) {
			LoadingUtils.dismissLoading();
			MessageUtils.showToast(this, "手机号格式错误");
			return;
		}
		if (card != null && !TextUtils.isEmpty(card.getCreditCard())) {
			card.setCvn2(cvn);
			// A five-character date is taken to be MM/YY and turned into YYMM: "08/27" splits into
			// "08" and "27" and becomes "2708". Any other length is passed on unchanged.
			if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {
				String[] sss = validDate.split("/");
				validDate = sss[1] + sss[0];
			}
			card.setValidity(validDate);
			// On success the presenter is expected to call onSmsSent, which starts the countdown
			// on the SMS button.
			presenter.sendBindSmsWithCard(this, phone, card, id, "CREDIT_CARD");
		} else {
			LoadingUtils.dismissLoading();
			MessageUtils.showToast(this, "银行卡错误");
		}

	}

	/**
	 * 提交短信验证码之后的下一步按钮
	 */
	private void submitBindRequest() {
		// 判断验证码
		if (TextUtils.isEmpty(smsCode)) {
			MessageUtils.showToast(context, context.getString(R.string.input_confirm_code));
			return;
		}

		// validDate was just reloaded from the view by validateInputs, so the same MM/YY to YYMM
		// swap as in submitCreditCard is applied again here.
		if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {
			String[] arr = validDate.split("/");
			validDate = arr[1] + arr[0];
		}

		if (!WalletUtils.validateIdCardNumber(this, identityNo)) {
			MessageUtils.showToast(this, "身份证格式错误");
			return;
		}

		if (!WalletUtils.validatePhoneNumber(context, phoneNo)) {
			MessageUtils.showToast(this, "手机号格式错误");
			return;
		}

		String cvv2 = cvnView.getText().toString();
		// A card type of 1 from the bank lookup requires a security code. The value sent later
		// comes from card.getCvn2(), stored during the SMS step, not from this read.
		if (card.getCardType() == 1 && TextUtils.isEmpty(cvv2)) {
			MessageUtils.showToast(this, "请填写安全码");
			return;
		}

		// Dismissing this dialog is left to the presenter callbacks or to handler messages
		// 600/700.
		LoadingUtils.showLoading(context, null, 0, 90);

		BindCardReq req = new BindCardReq("toBindCard");
		req.setUsername(UserInfoUtils.getUserId(this));
		req.setLoginKey(UserInfoUtils.getLoginKey(this));
		req.setCustomerNo(UserInfoUtils.getMerchantCode(this));
		// Card number and bank code come from the card object filled during the SMS-step lookup,
		// not from the current text field.
		req.setCardNo(card.getCreditCard());//卡号
		req.setCardholderName(cardholderName);//持卡人
		req.setIdentityNo(identityNo);//身份证号
		req.setPhoneNo(phoneNo);//手机号
		req.setBankCode(card.getBankCode());//开户行编码
		req.setCardType("CREDIT_CARD");//银行卡类型
		req.setSmsCode(smsCode);//短信验证码
		req.setCvn2(card.getCvn2());//安全码
		req.setValidDate(validDate);//有效期


		presenter.bindCard(req);
	}

	/**
	 * 显示加载条
	 */
	private void showLoading() {
		LoadingUtils.showLoading(context, "", 0, 60);
	}

	/**
	 * 判断卡信息
	 */
	private void lookupCard() {
		// Fills phoneNo, cardNo, validDate and the other fields, which queryBankCard and
		// submitCreditCard then read.
		if (!validateInputs()) {
			return;
		}
		runOnUiThread(() -> showLoading());
		// The bank-name lookup is a network call, so it runs on AsyncExecutor while the loading
		// dialog stays up until submitCreditCard or a failure path dismisses it.
		AsyncExecutor.execute(() -> queryBankCard());
	}

	/**
	 * 验证输入
	 *
	 * @return ok true
	 */
	private boolean validateInputs() {
		// Copies the form into fields as a side effect, so both submit paths see the current
		// values even when this returns false.
		smsCode = smsCodeInput.getText()
				.toString()
				.trim();
		cardNo = cardNoInput.getText()
				.toString()
				.replace(" ", "");
		validDate = validDateView.getText()
				.toString()
				.trim();
		phoneNo = phoneInput.getText()
				.toString()
				.trim();
		cardholderName = nameInput.getText()
				.toString()
				.trim();

		if (TextUtils.isEmpty(cardImage)) {
			MessageUtils.showToast(context, getResources().getString(R.string.take_card_img_hint));
			return false;
		}

		// identityNo is passed from the loaded profile, not from the form.
		boolean complete = WalletUtils.validateAccountForm(context, cardNo, validDate, cardholderName,
				identityNo, phoneNo);
		return complete && WalletUtils.validatePhoneNumber(context, phoneNo);
	}

	private void queryBankCard() {
		try {
			String response = ServerRequests.findCardBankName(
					context, UrlUtils.getBaseUrl(context),
					UserInfoUtils.getUserId(context),
					UserInfoUtils.getLoginKey(context),
					cardNo);
			String ok = "result==" + response;
			HttpClientBean httpClientBean = WalletUtils.gsonInstance()
					.fromJson(response, HttpClientBean.class);
			// Only "00" with parseable BankInfo moves on to submitCreditCard. Every other outcome
			// dismisses the loading dialog and either hands the code to ErrorCodeUtil or shows a
			// toast.
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode()
					.trim())) {
				BankInfo bankInfo = JSON.parseObject(httpClientBean.getMobileData(), BankInfo.class);
				if (bankInfo != null) {
					card.setCardType(bankInfo.getCardType());//卡类型
					// The card's bank code is taken from the openBankName field of the response.
					card.setBankCode(bankInfo.getOpenBankName());//银行编码
					card.setBankName(bankInfo.getBankName());//银行名称
					card.setCreditCard(cardNo);
					runOnUiThread(() -> submitCreditCard());

				} else {
					runOnUiThread(() -> LoadingUtils.dismissLoading());
					runOnUiThread(() -> showCardNotRecognized());
				}
			} else {
				if (ErrorCodeUtil.shouldHandle(httpClientBean.getCode())) {
					runOnUiThread(() -> LoadingUtils.dismissLoading());
					ErrorCodeUtil.handle(context, httpClientBean.getCode()
							.trim());
				} else {
					runOnUiThread(() -> LoadingUtils.dismissLoading());
					runOnUiThread(() -> showCardLookupFailed());
				}
			}
		} catch (Exception e) {
			runOnUiThread(() -> LoadingUtils.dismissLoading());
			e.printStackTrace();
		}
	}

	private void showCardNotRecognized() {
		MessageUtils.showToast(context, "未识别的卡信息");
	}

	private void showCardLookupFailed() {
		MessageUtils.showToast(context, "未识别的卡信息");
	}

	/*
	线程方式（Handler + Thread）
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The no-argument Handler is built while the activity is being constructed on the main
		// thread, so these cases run on the UI thread.
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				CustomerBean customer = (CustomerBean) msg.obj;//关于客户的东西
				// These two values feed validation and the BindCardReq; until this message arrives
				// both are null.
				cardholderName = customer.getLegalPerson();// 姓名
				identityNo = customer.getIdentityNo();// 身份证
				break;

			case 7:
				MessageUtils.showToast(context, getString(R.string.get_infos_error));
				break;

			case 600:
				// Messages 600 and 700 both open BindCreditCardResultActivity with the shown card
				// number and then finish. 600 passes status 0 with the generic binding error text,
				// and 700 passes status 1 with the string carried in msg.obj.
				LoadingUtils.dismissLoading();
				BindCreditCardResultActivity.startResult(context, cardNoInput.getText().toString()
						.trim(), 0, getString(R.string.binding_error));
				setResult(RESULT_OK);
				finish();
				break;

			case 700:
				LoadingUtils.dismissLoading();
				String name = (String) msg.obj;
				BindCreditCardResultActivity.startResult(context, cardNoInput.getText().toString()
						.trim(), 1, name);
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onSmsSent() {
		// Called after the bind SMS request succeeds; the countdown is cancelled in onDestroy.
		smsTimerButton.startCountDown();
	}

	@Override
	public void onSmsFailed(String message) {
		MessageUtils.showToast(this, message);
	}

	@Override
	public void onBindSuccess() {
		// Opens the result screen with state 1 but, unlike the skip path, leaves this activity
		// open.
		Intent intent = new Intent(context, SettleCardSubmitResultActivity.class);
		intent.putExtra("state", 1);
		startActivity(intent);
	}

	@Override
	public void onBindFailed(String message) {
		MessageUtils.showToast(this, message);
	}

	@Override
	public void setPresenter(BindCardPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showHtmlPage(String data) {
		// An empty payload shows a retry toast; otherwise the HTML is opened in the web launcher
		// and this screen finishes.
		if (TextUtils.isEmpty(data)) {
			MessageUtils.showToast(this, "请求失败 请稍后再试");
		} else {
			WebLauncher.open(this, "", data, true);
			finish();
		}
	}

}
