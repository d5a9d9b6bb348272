/*
 * Collects the identity-card material for account verification: an OCR-read front side (name,
 * number and image path arrive through onNewIntent), an OCR-read back side, a hand-held camera
 * photo that is cropped, and a reverse-geocoded address. Click handlers set ACTION and check
 * camera or location permission through AndPermission. They then either start the capture directly
 * or let onSucceed resume the same capture after a grant. Camera, crop and OCR results come back
 * through onActivityResult, which fills the hex image fields and posts to the main-thread handler
 * to update labels. next() validates every piece and submits on a worker thread, and handleResult
 * turns the server reply into handler messages that pick the next screen.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.camera.OCRClient;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.MyLocationListenner;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;

/**
 * 身份证照片上传
 */

public class AuthenticatioIdentityCardPicActivity extends BaseActivity implements View.OnClickListener, PermissionListener {
	private static final String TAG = "AuthenticatioIdentityCardPicActivity";
	private static final boolean isLog = true;
	/**
	 * BACK and HAND are compared against ACTION; the front tile stores the literal "FRONT"
	 * instead, so its checks use that string.
	 */
	private static final String BACK = "BACK";
	private static final String HAND = "HAND";
	/**
	 * Records which tile was tapped last; onSucceed, onActivityResult and the handler all branch
	 * on it, so it must be set before any permission request or capture starts.
	 */
	private String ACTION = "";
	/**
	 * Written by the submit worker thread and then passed to handleResult on that same thread.
	 */
	String resJson = "";

	/**
	 * 100, 200 and 300 tag AndPermission requests and are matched in onSucceed and onFailed; 400
	 * through 800 are Message.what values for the handler.
	 */
	private static final int REQUEST_CODE_PERMISSION_CAMERA = 100;
	private static final int REQUEST_CODE_SETTING = 200;
	private static final int REQUEST_CODE_PERMISSION_LOCATION = 300;
	private static final int GET_LOCATION_FAIL = 400;
	private static final int GET_LOCATION_SUCCESS = 500;
	private static final int GET_IMAGE_SUCCESS = 600;
	private static final int SUBMIT_SUCCESS = 700;
	private static final int SUBMIT_FAILED = 800;
	private String name;
	private String idNumber;
	/**
	 * Hex of the cropped hand-held photo; next() requires it to be non-empty.
	 */
	private String image;
	/**
	 * Path of the front image delivered by onNewIntent; onResume uses it to mark the front as
	 * done.
	 */
	private String image_front;
	/**
	 * Holds either a hex string from the crop result or the OCR back image path, depending on
	 * which result arrived last.
	 */
	private String image_back;
	private LinearLayout ll_identity_card_pic_front;
	private LinearLayout ll_identity_card_pic_back;
	private LinearLayout ll_identity_card_pic_hand;
	private TextView detail_address;
	private TextView tv_hand;
	private TextView tv_back;
	private TextView tv_front;
	private Button btn_next;
	private ImageView title_left;
	private TextView title_mid;
	/**
	 * Uri returned by Utils.takePhone for the hand-held shot; request 102 falls back to querying
	 * it when the expected file is missing.
	 */
	private Uri handUri;
	private LocationClient mLocClient;
	private String proName = "";
	private String cityName = "";
	private String districtName = "";
	/**
	 * Read from the address label in next() just before the worker thread starts, so the thread
	 * sends the text shown at that moment.
	 */
	private String allAddress;
	private String street = "";//街道
	private String streetNo = "";//门牌号
	/**
	 * Hex of the compressed front and back images; these, not image_front or image_back, are what
	 * next() checks and submits.
	 */
	private String str_front;
	private String str_back;
	/**
	 * Filled from the OCR back-side result, with "" when the SDK returned no such field.
	 */
	private String signDate;
	private String expiryDate;
	private String issueAuthority;
	//从认证失败页跳转，传递两个字段进来，用来终审跟进度查询页面的资料做对比
	//审核时用
	private String legalPerson;
	private String identityNo;
	//补充认证的时候true  认证流程进来为false
	private boolean reAuth;
	/**
	 * Request code matched in onActivityResult for the OCR back-side capture result.
	 */
	public static final int BAIDU_IMAGE_BACK_REQUEST_CODE = 900;

	/**
	 * Compared with Build.BRAND in onSucceed; a brand containing it takes the
	 * Utils.PermissionOnSuccessInMI path before relocating.
	 */
	public static final String SYS_MIUI = "Xiaomi";//MI系统

	/**
	 * setdata must run after initView, since it writes title_mid and may start location, whose
	 * handler messages write detail_address.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_identity_card_pic_old);
		initView();
		initListener();
		initAccessTokenWithAkSk();
		setdata();
	}

	private void initView() {
		// Paired with removeActivity in onDestroy.
		ActivityStack.addActivity(this);
		ll_identity_card_pic_front = this.findViewById(R.id.ll_identity_card_pic_front);
		ll_identity_card_pic_back = this.findViewById(R.id.ll_identity_card_pic_back);
		ll_identity_card_pic_hand = this.findViewById(R.id.ll_identity_card_pic_hand);
		detail_address = this.findViewById(R.id.detail_address);
		tv_hand = this.findViewById(R.id.tv_hand);
		tv_back = this.findViewById(R.id.tv_back);
		tv_front = this.findViewById(R.id.tv_front);
		btn_next = this.findViewById(R.id.btn_next);
		title_left = this.findViewById(R.id.title_left);
		title_mid = this.findViewById(R.id.title_mid);
	}

	private void initListener() {
		ll_identity_card_pic_front.setOnClickListener(this);
		ll_identity_card_pic_back.setOnClickListener(this);
		ll_identity_card_pic_hand.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		detail_address.setOnClickListener(this);
		title_left.setOnClickListener(this);
	}

	/**
	 * Blank or missing legalPerson and identityNo extras leave those fields null, which turns off
	 * the name and number match check in next(); reAuth stays false unless the extra is present.
	 */
	private void setdata() {
		//从认证失败页跳转，传递两个字段进来，用来终审跟进度查询页面的资料做对比
		//审核时用
		if (getIntent() != null) {
			if (getIntent().getStringExtra("legalPerson") != null && !"".equals(getIntent().getStringExtra("legalPerson"))) {
				legalPerson = getIntent().getStringExtra("legalPerson");
			}
			if (getIntent().getStringExtra("identityNo") != null && !"".equals(getIntent().getStringExtra("identityNo"))) {
				identityNo = getIntent().getStringExtra("identityNo");
			}
			if (getIntent().hasExtra("reAuth")) {
				reAuth = getIntent().getBooleanExtra("reAuth", false);
			}
		}

		title_mid.setText(getString(R.string.id_card_info));
		//定位功能
		mLocClient = OApplication.getMyLocationClient();
		mLocClient.registerLocationListener(myLocationListenner);
		if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			//有权限
			toReLocation();
		} else {
			//没有权限
			Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_LOCATION, rationaleListener,
					Manifest.permission.ACCESS_COARSE_LOCATION);
		}
	}


	/**
	 * Only the front label is refreshed here, because front data arrives through onNewIntent; the
	 * back and hand labels change through GET_IMAGE_SUCCESS.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (name != null && !"".equals(name) && idNumber != null && !"".equals(idNumber)) {
			if (image_front != null && !"".equals(image_front)) {
				tv_front.setText(getString(R.string.already_done));
				tv_front.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.green));
			}
		}
	}

	/**
	 * setIntent replaces the stored intent so getIntent returns the new extras. Each extra is
	 * taken only if non-empty, so a later intent missing a field keeps the earlier value. The
	 * front image is scaled by Utils.convertToBitmap with 400 and 800, compressed toward 200 *
	 * 1024 = 204800 bytes and hex-encoded into str_front.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (getIntent() != null) {
			if (getIntent().getStringExtra("name") != null && !"".equals(getIntent().getStringExtra("name"))) {
				name = getIntent().getStringExtra("name");
				Log.i(TAG, name);
			}
			if (getIntent().getStringExtra("idNumber") != null && !"".equals(getIntent().getStringExtra("idNumber"))) {
				idNumber = getIntent().getStringExtra("idNumber");
				Log.i(TAG, idNumber);
			}
			if (getIntent().getStringExtra("filePath") != null && !"".equals(getIntent().getStringExtra("filePath"))) {
				image_front = getIntent().getStringExtra("filePath");
				byte[] imagebytes = Utils.compressBitmap2Byte(Utils.convertToBitmap(image_front, 400, 800), 200 * 1024);
				str_front = ISO8583Utile.bytesToHexString(imagebytes);
				Log.i(TAG, image_front);
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages sent from
	 * the submit thread and location callbacks are handled on the main thread, where views may be
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Shows the get_no_address text, which next() rejects, so submission is blocked
				// until a later location attempt succeeds.
				case GET_LOCATION_FAIL:
					Utils.closebar();
					Utils.showToast(getThisActivity(), getString(R.string.get_location_faile));
					detail_address.setText(getString(R.string.get_no_address));
					detail_address.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.red1));
					break;
				case GET_LOCATION_SUCCESS:
					Utils.isLogInfo(TAG, "testLocation:proName=" + proName + ", cityName=" + cityName + ", districtName=" + districtName
							+ ", street = " + street + ", streetNo = " + streetNo, isLog);
					Utils.closebar();
					// Province, city, district, street and number are joined with no separator
					// into one line; next() later submits this text as allAddress.
					detail_address.setText(proName + cityName + districtName + street + streetNo);
					detail_address.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.color_text));
					break;
				case GET_IMAGE_SUCCESS:
					// The loading bar is closed only while the activity is still running.
					if (!isFinishing()) {
						Utils.closebar();
					}
					// Front has no branch here; its label is set in onResume.
					if (ACTION.equals(BACK)) {
						tv_back.setText(getString(R.string.already_done));
						tv_back.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.green));
					} else if (ACTION.equals(HAND)) {
						tv_hand.setText(getString(R.string.already_done));
						tv_hand.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.green));
					}
					break;
				case SUBMIT_SUCCESS:
					Utils.closebar();
					// Re-enables the button that next() disabled before submitting.
					btn_next.setEnabled(true);
					SaveInfoUtil.setCustomerName(getThisActivity(), name);
					Utils.showToast(getThisActivity(), getString(R.string.submit_succ));
					// Supplementary verification just returns to the caller; the first-time flow
					// picks the next step below.
					if (reAuth) {
						finish();
					} else {
						// A settle card value of null, empty or "U" sends the user to settle-card
						// setup first.
						if (SaveInfoUtil.getSettleCard4ys(AuthenticatioIdentityCardPicActivity.this) == null || ""
								.equals(SaveInfoUtil.getSettleCard4ys(AuthenticatioIdentityCardPicActivity.this)) || "U"
								.equals(SaveInfoUtil.getSettleCard4ys(AuthenticatioIdentityCardPicActivity.this))) {
							AuthenticationSettleCardActivity.toAuthenticationSettleCardActivityByNext(getThisActivity());
							finish();
						} else {
							// Looks up POS devices bound to this user and merchant. With none
							// bound the user goes to step 4; otherwise a card status other than
							// "00" goes to credit-card binding and "00" goes to the main screen.
							// Every branch finishes this activity.
							BindPos basePosDB = new BindPos();
							List<BindPos> posList = basePosDB.queryBindPosList(getThisActivity(), SaveInfoUtil.getUserId(getThisActivity()),
									SaveInfoUtil.getMerchantCode(getThisActivity()));
							//是否已经绑定了pos机
							if (posList == null || posList.size() <= 0) {
								//没有绑定pos机 进入升级绑定posUI
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("flag", "canPass");
								toActivity(getThisActivity(), AuthenticationProcessStep4Activity.class, hm);
								finish();
							} else {
								if (SaveInfoUtil.getCardStatus(getThisActivity()) == null || !"00".equals(SaveInfoUtil.getCardStatus(getThisActivity()))) {
									HashMap<String, String> hm = new HashMap<>();
									hm.put("flag", "canPass");
									toActivity(getThisActivity(), BindCreditCardActivity.class, hm);
									finish();
								} else {
									toActivity(getThisActivity(), MainActivity.class);
									finish();
								}
							}
						}
					}
					break;
				case SUBMIT_FAILED:
					Utils.closebar();
					btn_next.setEnabled(true);
					String errorMsg = (String) msg.obj;
					// An empty message object falls back to the generic submit failure text.
					if (errorMsg == null || "".equals(errorMsg)) {
						Utils.showToast(getThisActivity(), getString(R.string.busslic_submit_fail));
					} else {
						Utils.showToast(getThisActivity(), errorMsg);
					}
					break;

				default:

					break;
			}
		}
	};

	/**
	 * Shared by the camera and location requests and shows the same photo-permission message for
	 * both; Yes resumes the pending request, No cancels it.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getThisActivity());
			builder.setTitle(R.string.waring_tip).setMessage(R.string.message_photo_permission_rationale);
			builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					rationale.resume();
				}
			});
			builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// 用户否决权限申请
					rationale.cancel();
				}
			});
			builder.show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放内存资源
		OCRClient.getInstance(this).release();
		// mLocClient is null only if setdata never ran; the listener sits on the shared client, so
		// it is removed here to stop callbacks into a destroyed activity.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myLocationListenner);
		}
		ActivityStack.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Each photo tile stores ACTION before the permission check so that onSucceed can resume
		// the same capture once permission is granted.
		switch (v.getId()) {
			case R.id.btn_next:

				next();

				break;
			case R.id.ll_identity_card_pic_front:
				ACTION = "FRONT";
				if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					//有权限
					toBaiduTakePhotoFront();
				} else {
					//没有权限
					Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_CAMERA, rationaleListener, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				break;
			case R.id.ll_identity_card_pic_back:
				ACTION = "BACK";
				if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					//有权限
					toBaiduTakePhotoBack();
				} else {
					//没有权限
					Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_CAMERA, rationaleListener, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				break;
			case R.id.ll_identity_card_pic_hand:
				// The hand-held photo uses the plain camera through Utils.takePhone with the file
				// name id_card.jpg, which is the name request 102 looks for.
				ACTION = "HAND";
				if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					//有权限
					handUri = Utils.takePhone(getThisActivity(), "id_card.jpg", Environment.getExternalStorageDirectory());
				} else {
					//没有权限
					Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_CAMERA, rationaleListener, Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}

				break;
			case R.id.detail_address:

				// Tapping the address retries location, for example after a failure left the
				// get_no_address text.
				if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					//有权限
					toReLocation();
				} else {
					//没有权限
					Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_LOCATION, rationaleListener,
							Manifest.permission.ACCESS_COARSE_LOCATION);
				}

				break;
			case R.id.title_left:
				onBack();
				break;
		}
	}

	private Context getThisActivity() {
		return this;
	}

	/**
	 * Front and back are captured through OCRClient; the back result is picked up under
	 * BAIDU_IMAGE_BACK_REQUEST_CODE.
	 */
	private void toBaiduTakePhotoFront() {
		OCRClient.getInstance(this).captureForIDCard("front");

	}

	private void toBaiduTakePhotoBack() {
		OCRClient.getInstance(this).captureForIDCard("back");
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with its own toast: OCR name and
	 * number, front, back, hand-held photo, address, then the match against legalPerson and
	 * identityNo when both were passed in.
	 */
	private void next() {

		//字段合法校验
		if (!Utils.checkCustomerInfo(getThisActivity(), name, idNumber, "")) {
			Utils.showToast(getThisActivity(), getString(R.string.distinguish_error));
			return;
		}
		//按键校验
		if (str_front == null || str_front.equals("")) {
			showToast(getString(R.string.no_front_id_card));
			return;
		}

		if (str_back == null || str_back.equals("")) {
			showToast(getString(R.string.no_back_id_card));
			return;
		}
		if (image == null || image.equals("")) {
			showToast(getString(R.string.no_hand_id_card));
			return;
		}

		allAddress = detail_address.getText().toString().trim();
		if (allAddress.equals("") || allAddress.equals(getString(R.string.get_no_address))) {
			showToast(getString(R.string.no_location_info));
			return;
		}
		//审核时候 信息校验
		if (legalPerson != null && !"".equals(legalPerson) && identityNo != null && !"".equals(identityNo)) {
			if (!legalPerson.equals(name) || !identityNo.equals(idNumber)) {
				showToast(getString(R.string.check_idnum_and_name_error));
				return;
			}
		}

		// The button stays disabled until the handler gets SUBMIT_SUCCESS or SUBMIT_FAILED, which
		// blocks a second submission meanwhile.
		btn_next.setEnabled(false);
		Utils.loadingBar(this, null, 0, 60);
		// Without a network no thread starts, and SUBMIT_FAILED restores the button.
		if (Utils.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// reAuth chooses the endpoint; both calls take the same arguments.
						if (reAuth) {
							resJson = ServerInterface.reAuthIdCardPic(getThisActivity(), Utils.getBaseUrl(getThisActivity()),
									SaveInfoUtil.getLoginKey(getThisActivity()), SaveInfoUtil.getUserId(getThisActivity()),
									allAddress, idNumber, name, image, str_front, str_back, signDate, expiryDate, issueAuthority);
						} else {
							resJson = ServerInterface.authenticateIdCardPic(getThisActivity(), Utils.getBaseUrl(getThisActivity()),
									SaveInfoUtil.getLoginKey(getThisActivity()), SaveInfoUtil.getUserId(getThisActivity()),
									allAddress, idNumber, name, image, str_front, str_back, signDate, expiryDate, issueAuthority);
						}
					} catch (Exception e) {
						Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
						Utils.isLogError(TAG, Log.getStackTraceString(e), true);
					}
					// handleResult runs on this worker thread; UI updates happen when its messages
					// reach the handler.
					handleResult(resJson);
				}
			}).start();
		} else {
			Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
		}
	}

	/**
	 * Each failure callback and the success callback post a message and stop the client.
	 */
	MyLocationListenner myLocationListenner = new MyLocationListenner(false) {

		@Override
		public void onReceiveLocationFail() {
			Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
			mLocClient.stop();
		}

		@Override
		public void onGetReverseGeoCodeFail() {
			Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
			mLocClient.stop();
		}

		@Override
		public void getCityNameFail() {
			Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
			mLocClient.stop();
		}

		@Override
		public void setLatitAndLongit(double _latit, double _longit) {
		}

		// Stores the address parts that the GET_LOCATION_SUCCESS handler concatenates; they must
		// be set before that message is handled.
		@Override
		public void setCityInfo(String _proName, String _cityName, String _districtName, String _cityCode, String _street, String _streetNo) {
			proName = _proName;
			cityName = _cityName;
			districtName = _districtName;
			street = _street;
			streetNo = _streetNo;
		}

		@Override
		public void setIpAddress(String _ipAddress) {
		}

		@Override
		public void getLoactionSuccess() {
			Utils.sendMsgToHandler(handler, GET_LOCATION_SUCCESS);
			mLocClient.stop();
		}

	};


	/**
	 * A reply code of "00" after trim means success and is also saved as the picture status. Any
	 * other code goes to Utils.isForceQuit, which picks between a forced-offline dialog and
	 * SUBMIT_FAILED carrying the server message. A null code reaches the else branch, where trim
	 * throws, and the catch reports SUBMIT_FAILED without a message, as it does for any parse
	 * error.
	 */
	private void handleResult(String resJson) {
		Utils.isLogInfo(TAG, "resJson:" + resJson, isLog);
		if (resJson == null) {
			Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
		} else {
			try {
				HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
				if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
					Utils.sendMsgToHandler(handler, SUBMIT_SUCCESS);
					SaveInfoUtil.savePicStatus(getThisActivity(), httpClientBean.getCode().trim());
				} else {
					if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
						Utils.closebar();
						Utils.showForceOfflineDialog(getThisActivity(), httpClientBean.getCode().trim());
					} else {
						Utils.isLogError(TAG, "resJson:" + resJson, isLog);
						Utils.sendMsgToHandler(handler, SUBMIT_FAILED, httpClientBean.getMsg());
					}
				}
			} catch (Exception e) {
				Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
				Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
			}
		}
	}

	/**
	 * Called by AndPermission after a grant; for the camera it restarts whatever capture ACTION
	 * names.
	 */
	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		// 当接收权权成功后调用这个方法。
		// requestCode就是刚才申请传的int数读，grantPermissions是授权成功的权限。
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION_CAMERA:
				//相机权限已授予
				if (HAND.equals(ACTION)) {
					handUri = Utils.takePhone(getThisActivity(), "id_card.jpg", Environment.getExternalStorageDirectory());
				} else if (BACK.equals(ACTION)) {
					toBaiduTakePhotoBack();
				} else if ("FRONT".equals(ACTION)) {
					toBaiduTakePhotoFront();
				}
				break;
			case REQUEST_CODE_PERMISSION_LOCATION:
				// On brands containing SYS_MIUI the grant goes through
				// Utils.PermissionOnSuccessInMI first, and relocation happens only in its onElse
				// callback.
				String system = Build.BRAND;
				if (system.contains(SYS_MIUI)) {
					Utils.PermissionOnSuccessInMI(this, system, new Utils.MIListener() {

						@Override
						public void onElse() {
							toReLocation();
						}
					});
				} else {
					Utils.isLogInfo(TAG, "onSucceed", isLog);
					toReLocation();
				}
				break;
		}
	}

	/**
	 * A location denial also posts GET_LOCATION_FAIL, so the address label shows the placeholder
	 * that blocks next().
	 */
	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		// 当接收权权授权失败后调用这个方法。
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION_CAMERA:
				Toast.makeText(this, R.string.message_photo_permission_failed, Toast.LENGTH_LONG).show();
				break;
			case REQUEST_CODE_PERMISSION_LOCATION:
				Toast.makeText(this, R.string.message_loaction_permission_failed, Toast.LENGTH_LONG).show();
				Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
				break;
		}
		// Applies to both request codes, and only when AndPermission reports a permission as
		// always denied; the dialog is tied to REQUEST_CODE_SETTING.
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
			settingHandle.execute();
			settingHandle.cancel();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is RESULT_CANCELED, so each branch proceeds only when the user did not
		// cancel.
		switch (requestCode) {
			// Gallery pick: a content uri is resolved through the MediaStore DATA column, and a
			// uri without authority is used as a file path. A break inside try still runs the
			// finally, so the cursor is closed and no crop starts.
			case 101:// 获取图库的Uri
			{
				if (resultCode != 0) {
					Uri uri = data.getData();
					String path;

					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

						if (null == cursor) {
							break;
						}
						try {
							int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (!cursor.moveToFirst() || index < 0) {
								break;
							}
							path = cursor.getString(index);
						} finally {
							cursor.close();
						}
					} else {
						path = uri.getPath();
					}
					Intent bintent = new Intent(getThisActivity(), ClipPictureActivity.class);
					bintent.putExtra("path", path);
					startActivityForResult(bintent, 103);
				}
				break;
			}

			// Camera shot: the expected file path depends on ACTION, and id_card.jpg matches the
			// name passed to Utils.takePhone.
			case 102: {// 获取拍照的图片地址
				if (resultCode != 0) {
					String url = "";
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						if (HAND.equals(ACTION)) {
							url = Environment.getExternalStorageDirectory() + "/id_card.jpg";
						} else if (BACK.equals(ACTION)) {
							url = Environment.getExternalStorageDirectory() + "/id_card_back.jpg";
						}
						File local = new File(url);
						// When that file is absent, the path is read from handUri through
						// MediaStore; if handUri is null the user sees a path error and no crop
						// starts.
						if (!local.exists()) {
							if (handUri != null) {
								Cursor cursor = getContentResolver().query(handUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

								if (null != cursor) {
									int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
									if (cursor.moveToFirst() && index >= 0) {
										url = cursor.getString(index);
									}
									cursor.close();
								}
							} else {
								Utils.showToast(this, getResources().getString(R.string.pic_path_error));
								break;
							}
						}
						try {
							Intent bintent = new Intent(getThisActivity(), ClipPictureActivity.class);
							bintent.putExtra("path", url);
							startActivityForResult(bintent, 103);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Utils.showToast(getThisActivity(), getResources().getString(R.string.externalStorageState_unmounted));
					}
				}
				break;

			}
			// Crop result: the returned bytes become hex in image for the hand photo or in
			// image_back for the back; the front is not handled here.
			case 103: {// 裁剪后的图片数据
				if (resultCode != 0) {
					byte[] bis = data.getByteArrayExtra("bitmap");
					if (HAND.equals(ACTION)) {
						image = ISO8583Utile.bytesToHexString(bis);
						Utils.sendMsgToHandler(handler, GET_IMAGE_SUCCESS);
					} else if (BACK.equals(ACTION)) {
						image_back = ISO8583Utile.bytesToHexString(bis);
						Utils.sendMsgToHandler(handler, GET_IMAGE_SUCCESS);
					}
				}
				break;
			}
			// OCR back side: card fields come from the latest IDCardResult, and the card image is
			// scaled with 400 and 800, compressed toward 204800 bytes and hex-encoded into
			// str_back, the value next() checks. A null result leaves everything unchanged and
			// posts nothing.
			case BAIDU_IMAGE_BACK_REQUEST_CODE: {
				if (resultCode != 0) {
					IDCardResult mCurIDCardResult = OCRClient.getInstance(this).getIdCardResult();
					if (mCurIDCardResult != null) {
						signDate = mCurIDCardResult.getSignDate() == null ? "" : mCurIDCardResult.getSignDate().getWords();
						expiryDate = mCurIDCardResult.getExpiryDate() == null ? "" : mCurIDCardResult.getExpiryDate().getWords();
						issueAuthority = mCurIDCardResult.getIssueAuthority() == null ? "" : mCurIDCardResult.getIssueAuthority().getWords();
						image_back = OCRClient.getInstance(this).getCardPicPath();
						byte[] imagebytes = Utils.compressBitmap2Byte(Utils.convertToBitmap(image_back, 400, 800), 200 * 1024);
						str_back = ISO8583Utile.bytesToHexString(imagebytes);
						Utils.sendMsgToHandler(handler, GET_IMAGE_SUCCESS);
					}
				}
				break;
			}
		}
	}

	/**
	 * Opens a loading bar that the location handler closes on success or failure, then starts the
	 * client; myLocationListenner stops it after a result.
	 */
	private void toReLocation() {
		Utils.loadingBar(this, null, 0, 10);
		mLocClient.start();
	}

	/**
	 * Starts the OCR SDK's asynchronous token fetch with the application context; the returned
	 * token is not kept here and errors are only printed.
	 */
	private void initAccessTokenWithAkSk() {
		OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
			@Override
			public void onResult(AccessToken result) {
				result.getAccessToken();
			}

			@Override
			public void onError(OCRError error) {
				error.printStackTrace();
			}
		}, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
	}

	/**
	 * Puts the extras that setdata reads; legalPerson and identityNo trigger the match check in
	 * next() only if both are non-empty.
	 */
	public static void toAuthenticatioIdentityCardPicActivityWihtInfo(Context context, String legalPerson, String identityNo, boolean reAuth) {
		Intent it = new Intent(context, AuthenticatioIdentityCardPicActivity.class);
		it.putExtra("legalPerson", legalPerson);
		it.putExtra("identityNo", identityNo);
		it.putExtra("reAuth", reAuth);
		context.startActivity(it);
	}

	/**
	 * Defaults reAuth to false, the first-time verification flow.
	 */
	public static void toAuthenticatioIdentityCardPicActivityWihtInfo(Context context, String legalPerson, String identityNo) {
		toAuthenticatioIdentityCardPicActivityWihtInfo(context, legalPerson, identityNo, false);
	}

}
