/*
 * Collects identity-card data for real-name authentication and submits it. The front and back of
 * the card go through an OCR scan. An IdCardEvent on EventBus brings the name, number and front
 * image path, and onActivityResult brings the dates, issuing authority and back image. The
 * hand-held photo is taken with the camera or picked from the gallery, cropped by
 * ClipPictureActivity and encoded into a string field. Every caller runs submit() to validate the
 * inputs and, if no location is held yet, start a location fix whose callback runs submit() again.
 * submit() then posts everything to AuthApi on a background executor, and the result comes back as
 * handler message codes that update the UI on the main looper.
 */
package com.talnerel.wallet.activity.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.common.utils.DeviceUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.core.iso8583.utils.EncodeUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.common.event.IdCardEvent;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.AuthApi;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.bean.LocationInfo;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.util.AppUtils;
import com.talnerel.wallet.util.LocationListenerAdapter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.talnerel.wallet.camera.ocr.OcrManager;

/**
 * 实名认证---上传身份证图片界面.
 * 
 */
public class AuthIdCardPicActivity extends BaseActivity
		implements View.OnClickListener, PermissionListener {

	private static final String	TAG							= "AuthIdCardPicActivity";
	/**
	 * legalPerson and identityNo are overwritten from the edit boxes on every submit.
	 * backImageBytes holds the OCR image path in the OCR branch and the encoded cropped image in
	 * the crop branch, while submit checks backImageEncoded.
	 */
	private String				legalPerson, identityNo, frontImageEncoded, backImageEncoded,
			backImageBytes;

	/**
	 * Set only from the crop result while pendingSide is HAND, and submit stops with a tip while
	 * it is empty.
	 */
	private String				handImageEncoded;
	/** 上传需要的地址信息 */
	private String				address = "", latitude, longitude, cityCode = "", cityCodeSuffix = "";

	/**
	 * 进入此页面<br />
	 * Intent data: 姓名， 身份证号
	 */
	public static void start(Context context, String name, String idNum) {
		// Starts the first-time flow: after success the user goes on to the settlement-card screen
		// or MainActivity instead of simply closing.
		start(context, name, idNum, false);
	}

	/**
	 * 进入此页面<br />
	 * Intent data: 姓名， 身份证号， 是否重新认证
	 * 
	 */
	public static void start(Context context, String name, String idNum, boolean isReAuth) {
		Intent intent = new Intent(context, AuthIdCardPicActivity.class);
		intent.putExtra("legalPerson", name);
		intent.putExtra("identityNo", idNum);
		// Only "reAuth" is read back, in onCreate; it selects the resubmit endpoint, makes success
		// just finish(), and decides whether onDestroy releases the OCR manager.
		intent.putExtra("reAuth", isReAuth);
		context.startActivity(intent);
	}

	/** 手持身份证、反面、正面的完成状态 */
	private TextView			handStatus, backStatus, frontStatus;
	private LinearLayout		frontLayout, backLayout, handLayout, nameLayout, idCardNoLayout;
	private Button				nextButton;
	private ImageView			titleLeftIcon;
	private TextView			titleView, signDateView, expiryDateView;
	/** 姓名，证件号 */
	private EditText			nameEdit, idCardNoEdit;
	/**
	 * Compared in submit: when both are non-empty, the entered name and number must equal them or
	 * submission stops.
	 */
	private String				identityNo_checked, legalPerson_checked;
	private boolean				reAuth;
	/**
	 * When checked, submit sends an empty expiryDate and skips the expiry check; the box itself
	 * only changes the expiry text color.
	 */
	private CheckBox			longTermCheck;
	private String				signDate, expiryDate;

	/**
	 * Filled from the OCR result, or empty if nothing was recognized, and passed unchanged to
	 * AuthApi.
	 */
	private String				issueAuthority;

	/**
	 * Null until startLocation runs; onDestroy unregisters the listener only when it is set.
	 */
	private LocationClient		locationClient;

	/**
	 * Uri returned by takePhoto for the hand photo, used in REQ_TAKE_PHOTO as a fallback when no
	 * file exists at the expected path.
	 */
	private Uri					photoUri;
	/**
	 * Path from the latest IdCardEvent; onResume marks the front side done only when this, the
	 * name and the number are all non-empty.
	 */
	private String				frontImageSource;

	/** 身份验证成功后，将用户姓名存入本地，并提示提交成功 */
	@SuppressLint("HandlerLeak")
	private Handler				handler						= new Handler() {
																// 控件上的一些数据操作
																@Override
																@SuppressLint("NewApi")
																public void handleMessage(
																		Message msg) {
																	// Codes: 500 is a location fix, 400 is a location
																	// failure or a denied location permission, 600 means
																	// an image side was captured, 700 means the server
																	// accepted the data, and 800 is a failure whose obj
																	// may carry server text. The Handler is built in a
																	// field initializer on the main thread, so these
																	// branches may touch views.
																	switch (msg.what) {
																	case 500:
																		LogUtils.debug(
																				TAG, "testLocation:"
																						+ //$NON-NLS-2$
																						"proName="
																						+ proName
																						+ //$NON-NLS-2$
																						", cityName="
																						+ //$NON-NLS-2$
																						cityName
																						+ //$NON-NLS-2$
																						", districtName="
																						+ //$NON-NLS-2$
																						districtName
																						+ //$NON-NLS-2$
																						", street = "
																						+ //$NON-NLS-2$
																						street
																						+ //$NON-NLS-2$
																						", streetNo = "
																						+ //$NON-NLS-2$
																						streetNo
																						+ //$NON-NLS-2$
																						"");

																		// Parts are joined without separators; for example
																		// "P", "C", "D", "S", "1" give "PCDS1".
																		address = proName +
																				cityName
																				+ districtName + street
																				+ streetNo; // 详细地址=省+市+区县+街道+门牌号
																		// Rechecked because a fix can still lack a city code
																		// or report "0"; on success submit runs from the top
																		// again, so every field is revalidated before
																		// upload.
																		if (hasLocation()) {
																			submit();
																		}
																		else {
																			ToastUtils.show(context,
																					AuthIdCardPicActivity.this.getString(
																							R.string.get_location_faile));
																			LoadingUtils.dismiss();
																		}
																		break;
																	case 400:
																		LoadingUtils.dismiss();
																		ToastUtils.show(context, AuthIdCardPicActivity.this.getString(
																				R.string.get_location_faile));
																		break;
																	case 600:
																		// Skips dismissing the loader when the activity is
																		// already closing.
																		if (!isFinishing()) {
																			LoadingUtils.dismiss();
																		}
																		// Only BACK and HAND statuses change here; the front
																		// status is set in onResume. The OCR branch also
																		// sends 600, and the text it changes depends on
																		// pendingSide.
																		if (pendingSide.equals("BACK")) { //$NON-NLS-1$
																			backStatus.setText(
																					AuthIdCardPicActivity.this.getString(
																							R.string.already_done));
																			backStatus.setTextColor(
																					ContextCompat.c(
																							AuthIdCardPicActivity.this.context,
																							R.color.color_text));
																		}
																		else {
																			if (pendingSide.equals(
																					"HAND")) { //$NON-NLS-1$
																				handStatus.setText(
																						AuthIdCardPicActivity.this.getString(
																								R.string.already_done));
																				handStatus.setTextColor(
																						ContextCompat.c(
																								AuthIdCardPicActivity.this.context,
																								R.color.color_text));
																			}
																		}
																		break;
																	case 700: // 完成实名认证
																		LoadingUtils.dismiss();
																		UserInfoUtils
																				.saveRealName(context,
																						legalPerson);
																		ToastUtils
																				.show(context,
																						AuthIdCardPicActivity.this.getString(
																								R.string.submit_succ));
																		// A re-authentication just closes; the first-time
																		// flow continues to the settlement-card screen when
																		// no card number is stored, otherwise to
																		// MainActivity.
																		if (reAuth) { // 完成实名认证
																			finish();
																		}
																		else {
																			if (TextUtils.isEmpty(
																					UserInfoUtils
																							.getSettleCardNo(context))
																					|| "".equals( //$NON-NLS-1$
																							UserInfoUtils
																									.getSettleCardNo(context))) {
																				AuthSettleCardActivity
																						.start((Context) context);
																				finish();
																			}
																			else {
																				openActivity(MainActivity.class);
																				finish();
																			}
																		}
																		break;
																	case 800:
																		LoadingUtils.dismiss();
																		// obj is null when sendMessage was called without
																		// text, and then the generic failure string is
																		// shown.
																		String msgTmp = (String) msg.obj;
																		if (!TextUtils
																				.isEmpty(msgTmp)) {
																			ToastUtils.show(context,
																					msgTmp);
																		}
																		else {
																			ToastUtils.show(context,
																					AuthIdCardPicActivity.this.getString(
																							R.string.busslic_submit_fail));// 提示失败
																		}
																		break;
																	default:
																		break;
																	}
																}

															};

	/**
	 * Written by the background upload task and read right after by handleResponse on the same
	 * thread.
	 */
	String						responseJson				= "";
	/** 省 */
	private String				proName						= "";
	/** 市 */
	private String				cityName					= "";
	/** 区县 */
	private String				districtName				= "";

	private String				street						= "";

	private String				streetNo					= "";

	/**
	 * Equals the literal 100 that onClick passes to requestPermissions, so camera grants and
	 * denials reach this case in onSucceed and onFailed.
	 */
	private static final int	REQUEST_CODE_PIC_CAMERA		= 100;
	/**
	 * Handled in onSucceed (re-run submit) and onFailed (report no location).
	 */
	private static final int	REQUEST_CODE_PIC_LOCATION	= 300;
	private static final int	REQ_TAKE_PHOTO				= 102;
	private static final int	REQ_PICK_PHOTO				= 101;
	/**
	 * Result code of ClipPictureActivity, used by both the gallery and the camera path.
	 */
	private static final int	REQ_CLIP_HAND_PHOTO			= 103;
	/** OCR识别结果 */
	private static final int	REQ_OCR_RESULT				= 900;
	/** 点击类型：FRONT - 身份证正面 ； BACK - 身份证反面 ，HAND - 手持身份证。 */
	private String				pendingSide					= ""; //$NON-NLS-1$

	/**
	 * Called when the permission library wants an explanation first: "yes" resumes the pending
	 * request and "no" cancels it, which leads to onFailed.
	 */
	private RationaleListener	rationaleListener			= new RationaleListener() {

																@Override
																public void showRequestPermissionRationale(
																		int requestCode,
																		final Rationale rationale) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			AuthIdCardPicActivity.this.context);
																	builder.setTitle(
																			R.string.waring_tip)
																			.setMessage(
																					R.string.message_photo_permission_rationale);

																	builder.setPositiveButton(
																			R.string.btn_dialog_yes_permission,
																			(dialog,
																					clickType) -> {
																				// The dialog is closed before the request resumes,
																				// so the system permission prompt is not shown under
																				// it.
																				dialog.cancel();
																				rationale.resume();
																			});

																	builder.setNegativeButton(
																			R.string.btn_dialog_no_permission,
																			(dialog,
																					clickType) -> {
																				dialog.cancel();
																				rationale.cancel();
																			});
																	builder.show();
																}
															};

	/**
	 * 时间选择器
	 */
	private void showSignDatePicker() {
		// Writes the chosen date as yyyy-MM-dd; submit parses signDateView with that same pattern,
		// so the two must stay in step.
		TimePickerBuilder pvTime = new TimePickerBuilder(
				this,
				(date, view) -> {
					signDateView
							.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
				});
		pvTime.a().c();

	}

	private void showExpiryDatePicker() {
		// Picking an explicit expiry date unchecks long-term, so submit uses the picked date
		// instead of sending an empty one.
		TimePickerBuilder pvTime = new TimePickerBuilder(this, (date, view) -> {
			expiryDateView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
			expiryDateView.setTextColor(ContextCompat.c(AuthIdCardPicActivity.this,
					R.color.black));
			longTermCheck.setChecked(false);
		});
		pvTime.a().c();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: reAuth is read first, views are found before listeners are bound to
		// them, the OCR manager is initialised before any scan, and EventBus registration lets
		// IdCardEvent arrive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_identity_card_pic);
		reAuth = getIntent().getBooleanExtra("reAuth", false);
		initViews();
		bindListeners();
		OcrManager.getInstance().init(context);
		registerEventBus();
	}

	/** 绑定监听器 */
	private void bindListeners() {
		frontLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		handLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		titleLeftIcon.setOnClickListener(this);
	}

	/** 初始化布局 */

	private void initViews() {
		// Registered in the shared activity stack and removed again in onDestroy.
		ActivityStack.add(this);
		signDateView = (TextView) findViewById(R.id.id_idcard_signdate_tv);
		signDateView.setOnClickListener(this);
		expiryDateView = (TextView) findViewById(R.id.id_idcard_expirydate_tv);
		expiryDateView.setOnClickListener(this);
		longTermCheck = (CheckBox) findViewById(R.id.id_idcard_longterm_tv);
		// Only greys or blacks the expiry text; whether the date is sent is decided in submit from
		// isChecked().
		longTermCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				expiryDateView.setTextColor(ContextCompat.c(this, R.color.gray2));
			}
			else {
				expiryDateView.setTextColor(ContextCompat.c(this, R.color.black));
			}
		});
		frontLayout = (LinearLayout) findViewById(R.id.ll_identity_card_pic_front);
		backLayout = (LinearLayout) findViewById(R.id.ll_identity_card_pic_back);
		handLayout = (LinearLayout) findViewById(R.id.ll_identity_card_pic_hand);
		handStatus = (TextView) findViewById(R.id.tv_hand);
		backStatus = (TextView) findViewById(R.id.tv_back);
		frontStatus = (TextView) findViewById(R.id.tv_front);
		nextButton = (Button) findViewById(R.id.btn_next);
		titleLeftIcon = (ImageView) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_mid);
		nameLayout = (LinearLayout) findViewById(R.id.ll_user_name);
		idCardNoLayout = (LinearLayout) findViewById(R.id.ll_idcard_no);
		nameEdit = (EditText) findViewById(R.id.et_user_name);
		idCardNoEdit = (EditText) findViewById(R.id.et_id_card_no);
		titleView.setText(getString(R.string.id_card_info));
	}

	/** 注册eventBus事件 */
	private void registerEventBus() {
		EventBus.a().a(this);
	}

	/** OCR识别身份证正面 */

	private void openFrontCamera() {
		// pendingSide is already FRONT when this runs, whether it is called from onClick or after
		// a permission grant.
		OcrManager.getInstance().startScan("front");
	}

	/** OCR识别身份证反面 */
	private void openBackCamera() {
		OcrManager.getInstance().startScan("back");
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		// Checks run in order: network, name/number format, front, back and hand images, match
		// against the checked values, sign date, expiry; only then comes upload or a location
		// request. Any exception, such as a date that fails to parse, is printed and swallowed.
		try {
			if (!NetworkUtils.isConnected(context)) {
				LoadingUtils.dismiss();
				ToastUtils.show(context, getString(R.string.network_not_connected));
			}
			else {
				// Re-read from the edit boxes so manual corrections override the OCR values.
				legalPerson = nameEdit.getText().toString().trim();
				identityNo = idCardNoEdit.getText().toString().trim();
				if (AppUtils.checkNameAndIdNo(context, legalPerson, identityNo)) {
					if (TextUtils.isEmpty(frontImageEncoded)) {
						showTip(getString(R.string.no_front_id_card));
					}
					else if (TextUtils.isEmpty(backImageEncoded)) {
						showTip(getString(R.string.no_back_id_card));
					}
					else if (TextUtils.isEmpty(handImageEncoded)) {
						showTip(getString(R.string.no_hand_id_card));
					}
					else if (TextUtils.isEmpty(legalPerson_checked) == false &&
							TextUtils.isEmpty(identityNo_checked) == false &&
							(legalPerson_checked.equals(legalPerson) == false
							||
							identityNo_checked.equals(identityNo) == false)) {
						// For example, checked number "A" and entered number "B" stop here even if
						// the names match.
						showTip(getString(R.string.check_idnum_and_name_error));
					}
					else {
						// The text comes from the picker or the OCR branch, both in yyyy-MM-dd,
						// and is reformatted before upload.
						String signDateTmp = signDateView.getText().toString();
						if (TextUtils.isEmpty(signDateTmp)) {
							ToastUtils.show(this, "身份证开始日期不能位空");
						}
						else {
							signDate = (new SimpleDateFormat("", Locale.CHINA))
									.format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
											.parse(signDateTmp));
							if (longTermCheck.isChecked()) {
								expiryDate = "";
							}
							else {
								expiryDate = (new SimpleDateFormat("", Locale.CHINA)).format(
										new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(
												expiryDateView.getText().toString()));
							}
							// An expiry date before the current date blocks submission; long-term
							// cards skip this check.
							if (TextUtils.isEmpty(expiryDate) == false &&
									"".equals(expiryDate) == false
									&&
									AppUtils.isExpired(DateTimeUtil.getCurrentDate(), expiryDate) == true) {
								ToastUtils
										.show(context,
												"您的身份证有效期已过，请更改后再进行实名认证");
							}
							else if (hasLocation()) {
								LogUtils.info(TAG, "testa, 已经定位到，latitude=" + latitude +
										", longitude=" + longitude + ", cityCode=" + cityCode +
										"" + cityCodeSuffix);
								// Any loader left by startLocation is dismissed before a fresh one
								// is shown for the upload.
								LoadingUtils.dismiss();
								LoadingUtils.show(context, null, 0, 60);
								uploadAuth();
							}
							else {
								// Shows a loader and starts a fix; message 500 later calls submit
								// again once hasLocation() holds.
								startLocation();
							}
						}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 提交数据 */
	private void uploadAuth() {
		if (NetworkUtils.isConnected(context) == false) {
			LoadingUtils.dismiss();
			ToastUtils.show(context, getString(R.string.network_not_connected));
		}
		else {
			// The network call runs off the main thread, and every outcome reaches the UI only
			// through handler messages or ErrorCodeUtil.
			AsyncExecutor.execute(() -> {
				try {

					// Both endpoints take the same argument list; only reAuth picks between
					// overwrite and first submission.
					if (reAuth) { // 复写上次认证
						responseJson = AuthApi.resubmitIdCardAuth(context, DeviceUtils.getDeviceId(context),
								UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context), address,
								identityNo, legalPerson, handImageEncoded, frontImageEncoded,
								backImageEncoded, signDate, expiryDate, issueAuthority, latitude,
								longitude, cityCode, cityCodeSuffix);
					}
					else {
						responseJson = AuthApi.submitIdCardAuth(context, DeviceUtils.getDeviceId(context),
								UserInfoUtils.getUserId(context), UserInfoUtils.getToken(context),
								address, identityNo, legalPerson, handImageEncoded,
								frontImageEncoded, backImageEncoded, signDate, expiryDate,
								issueAuthority, latitude, longitude, cityCode, cityCodeSuffix);
					}

				}
				catch (Exception e) {
					// Reports failure and still falls through to handleResponse below with
					// whatever responseJson holds.
					AppUtils.sendMessage(handler, 800);
					LogUtils.error(TAG, Log.getStackTraceString(e));
				}
				handleResponse(responseJson);
			});

		}
	}

	/** 处理返回数据 */
	private void handleResponse(String resJson) {
		LogUtils.info(TAG, "resJson:" + resJson);
		// A null response counts as failure with the generic message.
		if (null == resJson) {
			AppUtils.sendMessage(handler, 800);
		}
		else {
			HttpClientBean httpClientBean;
			try {
				httpClientBean = AppUtils.getGson().fromJson(resJson,
						HttpClientBean.class);
				// Code "00", after trimming, is success: message 700 is queued and the code is
				// saved as the auth code.
				if (null != httpClientBean.getCode() &&
						"00".equals(httpClientBean.getCode().trim())) { //$NON-NLS-1$
					AppUtils.sendMessage(handler, 700);
					UserInfoUtils.saveAuthCode(context, httpClientBean.getCode().trim());
				}
				else {
					// Codes that ErrorCodeUtil recognizes get its own handling; others show the
					// server msg via 800. A null code reaches trim() here, and the exception is
					// caught as a generic 800.
					if (ErrorCodeUtil
							.isHandledCode(httpClientBean.getCode().trim())) {
						LoadingUtils.dismiss();
						ErrorCodeUtil.handleCode(context,
								httpClientBean.getCode().trim());
					}
					else {
						LogUtils.error(TAG, "resJson:" + resJson);
						AppUtils.sendMessage(handler, 800, httpClientBean.getMsg());
					}
				}
			}
			catch (Exception e) {
				AppUtils.sendMessage(handler, 800);
				LogUtils.error(TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 检查地址和坐标信息是否存在
	 */
	private boolean hasLocation() {
		// All five must hold, so a fix with latitude and longitude but cityCode "0" still counts
		// as no location and triggers another fix.
		return !TextUtils.isEmpty(address) && !TextUtils.isEmpty(latitude) &&
				!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(cityCode) &&
				!"0".equals(cityCode);
	}

	/** 开始定位 */
	private void startLocation() {
		// The listener is registered on each call but unregistered only once, in onDestroy.
		LoadingUtils.show(this.context, null, 0, 60);
		locationClient = App.getLocationClient();
		locationClient.setLocOption(App.getLocationOption());
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
	}

	/**
	 * 定位结果回调
	 */
	LocationListenerAdapter locationListener = new LocationListenerAdapter(false) {
		@Override
		public void onLocationSuccess(LocationInfo loc) {
			// Fields are filled before message 500 so that the handler and the later upload see
			// the same values; views are touched only on the handler side.
			latitude = String.valueOf(loc.getLatitude());
			longitude = String.valueOf(loc.getLongitude());
			proName = loc.getProvince();
			cityName = loc.getCityName();
			districtName = loc.getDistrict();
			street = loc.getStreet();
			streetNo = loc.getStreetNo();
			cityCode = loc.getCityCode();
			AppUtils.sendMessage(handler, 500);
			// Stops after the first fix, so each startLocation yields at most one 500 or 400
			// message.
			locationClient.stop();
		}

		@Override
		public void onLocationFailed(String errorMsg) {
			LogUtils.debug(TAG, "" + errorMsg);
			// Message 400 dismisses the loader and shows the location failure toast.
			AppUtils.sendMessage(handler, 400);
			locationClient.stop();
		}
	};

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_idcard_signdate_tv:
			showSignDatePicker();
			break;
		case R.id.id_idcard_expirydate_tv:
			showExpiryDatePicker();
			break;
		case R.id.title_left:
			goBack();
			break;
		case R.id.ll_identity_card_pic_front:
			// pendingSide is set before the permission check because onSucceed reads it after a
			// grant to know which capture to start.
			pendingSide = "FRONT"; //$NON-NLS-1$
			if (AndPermission.hasPermission(context, Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				openFrontCamera();
			}
			else {
				AppUtils
						.requestPermissions(this, 100, rationaleListener,
								Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			break;
		case R.id.ll_identity_card_pic_back:
			pendingSide = "BACK"; //$NON-NLS-1$
			if (AndPermission.hasPermission(context, Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				openBackCamera();
			}
			else {
				AppUtils
						.requestPermissions(this, 100, rationaleListener,
								Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			break;
		case R.id.ll_identity_card_pic_hand:
			pendingSide = "HAND"; //$NON-NLS-1$
			if (AndPermission.hasPermission(context, Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Saves to id_card.jpg under external storage; REQ_TAKE_PHOTO looks for that same
				// path and falls back to photoUri.
				photoUri = AppUtils.takePhoto(context, "id_card.jpg", //$NON-NLS-1$
						Environment.getExternalStorageDirectory());
			}
			else {
				AppUtils
						.requestPermissions(this, 100, rationaleListener,
								Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			break;
		case R.id.btn_next:
			submit();
			break;
		}
	}

	/**
	 * 更新信息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(IdCardEvent event) {
		// Delivered on the main thread, so the edit boxes can be set directly; empty values leave
		// the boxes as they are.
		if (event != null) {
			legalPerson = event.getName();
			nameLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(legalPerson)) {
				nameEdit.setText(legalPerson);
				Log.i(TAG, legalPerson);
			}
			identityNo = event.getIdCardNo();
			idCardNoLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(identityNo)) {
				idCardNoEdit.setText(identityNo);
				Log.i(TAG, identityNo);
			}
			// 获取正面图片
			frontImageSource = event.getImagePath();
			if (!TextUtils.isEmpty(this.frontImageSource)) {

				// The image is loaded with size limits, compressed and encoded into the string
				// that submit requires before it accepts the front side.
				frontImageEncoded = EncodeUtils.encode(AppUtils.compressImage(
						AppUtils.loadImage(this.frontImageSource, 400, 800), 204800));

				Log.i(TAG, this.frontImageSource);
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Runs whenever the activity returns to the foreground, so the front status turns done
		// once the OCR event has supplied all three values.
		if (!TextUtils.isEmpty(legalPerson) && !TextUtils.isEmpty(identityNo) &&
				!TextUtils.isEmpty(frontImageSource)) {
			frontStatus.setText(getString(R.string.already_done));

			frontStatus.setTextColor(ContextCompat.c(context, R.color.color_text));

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The OCR manager is released only in the re-authentication flow.
		if (reAuth) {
			OcrManager.getInstance().release();
		}
		// Null when no location was ever requested.
		if (null != locationClient) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		ActivityStack.remove(this);
		EventBus.a().c(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only cancelled results are skipped; every other result code is processed.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// OCR识别结果
			case REQ_OCR_RESULT: {
				try {
					// The recognized data is read from the OCR singleton, not from the intent;
					// missing date fields become empty strings.
					IDCardResult idCardResult = (IDCardResult) OcrManager.getInstance().getResult();
					if (idCardResult != null) {
						signDate = idCardResult.getSignDate() == null ? "" : idCardResult
								.getSignDate().getWords();
						expiryDate = idCardResult.getExpiryDate() == null ? "" : idCardResult
								.getExpiryDate().getWords();

						findViewById(R.id.id_id_card_date_ly).setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(signDate)) {

							signDateView.setText(signDate);
							// Recognized text is reformatted to yyyy-MM-dd, the pattern submit
							// parses. A ParseException jumps to the catch and skips the back image
							// and the 600 message.
							signDateView
									.setText(new SimpleDateFormat("yyyy-MM-dd")
											.format(new SimpleDateFormat("")
													.parse(signDate)));
						}
						else {
							ToastUtils.show(this, "");
						}
						findViewById(R.id.id_auth_date_end).setVisibility(View.VISIBLE);

						// A recognized expiry unchecks long-term and fills the view in yyyy-MM-dd.
						if (!TextUtils.isEmpty(expiryDate)) {
							if ("".equals(expiryDate)) {
								longTermCheck.setChecked(true);
								expiryDateView.setTextColor(ContextCompat.c(this,
										R.color.gray2));
							}
							else {
								longTermCheck.setChecked(false);
								expiryDateView.setText(new SimpleDateFormat(
										"yyyy-MM-dd", Locale.CHINA)
										.format(new SimpleDateFormat("", Locale.CHINA)
												.parse(expiryDate)));
								expiryDateView.setTextColor(ContextCompat.c(this,
										R.color.black));
							}
						}
						else {
							ToastUtils.show(this, "");
						}
						LogUtils.debug("AuthIdCardPicActivity",
								"signDate = " + signDate +
										",expiryDate = " +
										expiryDate);
						issueAuthority = idCardResult.getIssueAuthority() == null ? "" :
								idCardResult.getIssueAuthority().getWords();
						// 获取反面

						backImageBytes = OcrManager.getInstance().getImagePath();

						// The back image is loaded from the OCR path, compressed and encoded into
						// backImageEncoded; message 600 then marks the side done if pendingSide is
						// BACK.
						backImageEncoded = EncodeUtils.encode(AppUtils.compressImage(
								AppUtils.loadImage(backImageBytes, 400, 800), 204800));

						AppUtils.sendMessage(handler, 600);
					}
				}
				catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
				break;
			// 从相册选择照片
			case REQ_PICK_PHOTO: {
				String photoPath;
				// URIs with an authority are resolved through the MediaStore DATA column; others
				// use their own path.
				Uri uri = data.getData();

				if (!TextUtils.isEmpty(uri.getAuthority())) {

					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (null == cursor) {

						// No cursor, or below no row or no DATA column, ends the handling silently
						// without cropping.
						return;
					}
					try {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (!cursor.moveToFirst() || index < 0) {
							return;
						}
						photoPath = cursor.getString(index);
					} finally {
						cursor.close();
					}
				}
				else {
					photoPath = uri.getPath();
				}

				// The cropped result returns under REQ_CLIP_HAND_PHOTO.
				Intent intent = new Intent(context, ClipPictureActivity.class);

				intent.putExtra("path", photoPath); //$NON-NLS-1$
				startActivityForResult(intent, REQ_CLIP_HAND_PHOTO);
			}
				break;
			// 拍照
			case REQ_TAKE_PHOTO: {

				// 判断存储卡是否可以用，可用进行存储
				if (Environment
						.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {

					// Only HAND and BACK map to a fixed file name; any other side leaves the path
					// unset.
					String photoPath = "";
					if ("HAND".equals(pendingSide)) {
						photoPath =
								Environment
										.getExternalStorageDirectory()
										+ "/id_card.jpg"; //$NON-NLS-1$
					}
					else if ("BACK".equals(pendingSide)) {
						photoPath =
								Environment
										.getExternalStorageDirectory()
										+ "/id_card_back.jpg"; //$NON-NLS-1$
					}

					// When no file is found, the path is taken from photoUri via MediaStore; with
					// no photoUri the user sees a path error and nothing is cropped.
					File tempFile = new File(photoPath);
					if (!tempFile.exists()) {
						if (photoUri == null) {

							ToastUtils
									.show(this, getResources()
											.getString(R.string.pic_path_error));
							return;
						}
						Cursor cursor = getContentResolver()
								.query(photoUri,
										new String[] {
												MediaStore.Images.Media.DATA },
										null,
										null, null);
						if (null != cursor) {
							cursor.moveToFirst();

							photoPath = cursor
									.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
						}
					}
					try {

						// Failures to launch the crop screen are printed and not reported to the
						// user.
						Intent intent = new Intent(context, ClipPictureActivity.class);

						intent.putExtra("path", photoPath); //$NON-NLS-1$
						startActivityForResult(intent, REQ_CLIP_HAND_PHOTO);

					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					ToastUtils.show(context,
							getResources().getString(R.string.externalStorageState_unmounted));
				}

			}

				break;
			// 图片裁剪
			case REQ_CLIP_HAND_PHOTO:
				// The cropped bytes arrive under "bitmap"; HAND fills handImageEncoded and BACK
				// fills backImageBytes, and other sides are ignored.
				byte[] img = data.getByteArrayExtra("bitmap"); //$NON-NLS-1$
				if ("HAND".equals(pendingSide)) {

					handImageEncoded = EncodeUtils.encode(img);
					AppUtils.sendMessage(handler, 600);

				}
				else if ("BACK".equals(pendingSide)) {
					backImageBytes = EncodeUtils.encode(img);

					AppUtils.sendMessage(handler, 600);
				}
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		// The results are passed to AndPermission, which calls onSucceed or onFailed on this
		// activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 把结果交给AndPermission处理。
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults,
				this);
	}

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		// After a camera grant, the capture for the stored pendingSide starts.
		switch (requestCode) {

		case REQUEST_CODE_PIC_CAMERA: {

			if ("HAND".equals(pendingSide)) {
				AppUtils.takePhoto(context, "id_card.jpg", //$NON-NLS-1$
						Environment.getExternalStorageDirectory());
			}
			else if ("BACK".equals(pendingSide)) {
				openBackCamera();
			}
			else if ("FRONT".equals(pendingSide)) {
				openFrontCamera();
			}
		}

			break;

		case REQUEST_CODE_PIC_LOCATION: {

			String phoneModel = Build.BRAND;
			if (phoneModel.contains("")) { //$NON-NLS-1$

				// Shows the permission guide and re-runs submit from its callback.
				AppUtils.showPermissionGuide(context, phoneModel, () -> submit());

			}
			else {
				LogUtils.info(TAG, "onSucceed");

				// Re-runs the full validation, which now can obtain a location.
				submit();
			}

			break;
		}

		default: {
			break;
		}
		}

	}

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		// A camera denial only shows a toast; pendingSide keeps its value for the next tap.
		switch (requestCode) {
		case REQUEST_CODE_PIC_CAMERA: {
			Toast.makeText(context, R.string.message_photo_permission_failed, Toast.LENGTH_LONG)
					.show();
			break;
		}

		case REQUEST_CODE_PIC_LOCATION: {

			Toast.makeText(context, R.string.message_loaction_permission_failed, Toast.LENGTH_LONG)
					.show();
			// 无法定位
			AppUtils.sendMessage(handler, 400);
			break;
		}
		}
		// 一次申请多个权限或单个权限时，如果用户拒绝了A权限，并选择了再也不提示，那么之后在次执行这个方法时就不会在申请了，而是提示用户
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			SettingService settingService = AndPermission.defineSettingDialog(this, 200);
			settingService.execute();
			settingService.cancel();
		}

	}

}
