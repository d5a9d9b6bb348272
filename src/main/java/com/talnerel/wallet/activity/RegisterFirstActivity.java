/*
 * Runs a registration screen where the user enters a phone number, a password and an SMS code,
 * ticks an agreement box and taps next. Tapping next needs fine location permission, granted
 * through AndPermission, and then toRegister checks the input. If any location field is missing,
 * it starts the location client; the fix feeds a reverse geocode that sets the city code, and a
 * worker thread then fetches the public IP and posts GET_LOCATION. The handler then calls
 * toRequest, which calls the server on a background thread, and handleResult posts success or
 * failure back to the handler. The fields latitude, longitude, cityCode and ipAddress are written
 * by these callbacks and threads and read by isLocation and toRequest.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述:  注册
 */
public class RegisterFirstActivity extends Activity implements View.OnClickListener, PermissionListener {
	/**
	 * TAG：RegisterFirstActivity
	 */
	private static final String TAG = "RegisterFirstActivity";
	/**
	 * isLog:是否输出log信息
	 */
	private final boolean isLog = true;

	/**
	 * TITLE:标题
	 */
	private TextView tv_title;
	/**
	 * btn_resend:重新发送的按钮
	 */
	private Button btn_resend, btn_next;
	/**
	 * et_mobile_phone/et_pwd/et_verification_code:手机号/登录密码/验证码
	 */
	private EditText et_mobile_phone, et_pwd, et_verification_code;

	/**
	 * iv_back/iv_show_hide_pwd:返回按钮/显示或者隐藏密码的按钮
	 */
	private ImageView iv_back,  iv_select_box, iv_show_hide_pwd;
	/**
	 * tv_agreement:注册协议
	 */
	private TextView tv_agreement;
	/**
	 * mobilePhone/verificationCode/codePhoneNum:手机号/验证码/正在发送验证码的手机号 isClicked:是否选中
	 */
	private String mobilePhone, verificationCode, codePhoneNum;
	/**
	 * Starts true in onCreate; the box click toggles it and the AgreementActivity result sets it.
	 * toRegister refuses to go on while it is false.
	 */
	private boolean isClicked = false;
	/**
	 * 传递给服务器的额外信息：经度，纬度，城市代码，ip
	 */
	private String latitude, longitude, cityCode, ipAddress;

	// 声明LocationClient类  初始化定位SDK
	private LocationClient mLocClient;
	/**
	 * Assigned only in toReLocation, and MyLocationListenner uses it, so a location fix can only
	 * be handled after toReLocation has run.
	 */
	private GeoCoder mSearch = null; // 搜索模块
	public MyLocationListenner myLocationListener = new MyLocationListenner();
	public MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
	/**
	 * Handler message codes. They share values with the permission request codes below, but those
	 * travel through AndPermission and never reach the handler, so they cannot clash.
	 */
	private static final int REGISTER_FAILED = 100;
	private static final int GET_LOCATION = 200;
	private static final int REGISTER_SUCC = 300;
	private static final int IS_AGREE = 1;

	/**
	 * Replaced with a new builder each time showChooseDialog runs.
	 */
	private CustomDialog.Builder builder;

	/**
	 * 权限申请请求值
	 */
	private static final int REQUEST_CODE_PERMISSION_LOCATION = 100;
	/**
	 * 从权限应用设置界面回调的请求值
	 */
	private static final int REQUEST_CODE_SETTING = 300;

	/**
	 * sanxing:三星
	 */
	public static final String SYS_SANXING = "samsung";
	/**
	 * flymeSystem:魅族
	 */
	public static final String SYS_FLYME = "Meizu";

	/**
	 * miuiSystem:小米
	 */
	public static final String SYS_MIUI = "Xiaomi";
	/**
	 * Compared against Build.BRAND, which is case-sensitive. Some checks use equals and need an
	 * exact match; others use contains and accept a substring.
	 */
	public static final String SYS_VIVO = "vivo";
	public static final String SYS_OPPO = "oppo";
	public static final String SYS_EMUI = "HONOR";
	public static final int REQUEST_CODE_ASK_LOCATION_PHONE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		initListener();
		// The agreement box starts ticked, so a user who never touches it can still register.
		iv_select_box.setBackgroundResource(R.drawable.select_box_success);
		isClicked = true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn_next2:
			// Registration needs fine location. Without it, the request goes through
			// AndPermission, and the answer comes back through onRequestPermissionsResult to
			// onSucceed or onFailed.
			if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				Utils.isLogInfo(TAG, "hasPermission", isLog);
				toRegister();
				
			} else {
				Utils.isLogInfo(TAG, "don't hasPermission", isLog);
				Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_LOCATION, rationaleListener,
						Manifest.permission.ACCESS_FINE_LOCATION);
			}

			break;
		case R.id.btn_resend2:
			mobilePhone = et_mobile_phone.getText().toString().trim();
			if (Utils.isMobile(this, mobilePhone)) {
				// Records which number the code was sent to. toRegister rejects the form if the
				// phone field is later changed to another number.
				codePhoneNum = mobilePhone;
				Utils.sendMessage(handler, this, btn_resend, 30, mobilePhone, "", "", 10);
			}
			break;
		case R.id.iv_show_hide_pwd:
			Utils.showOrHidePwd(this, et_pwd, v);
			break;
		case R.id.iv_select_box:
			if (isClicked) {
				iv_select_box.setBackgroundResource(R.drawable.select_box);
				isClicked = false;
			} else {
				iv_select_box.setBackgroundResource(R.drawable.select_box_success);
				isClicked = true;
			}
			break;
		case R.id.tv_agreement:
			Intent intent = new Intent(this, AgreementActivity.class);
			// The reply comes to onActivityResult under IS_AGREE and sets the agreement box.
			startActivityForResult(intent, IS_AGREE);
			break;
		default:
			break;
		}

	}

	/**
	 * initView:初始化view对象
	 */
	private void initView() {
		// Registers the activity in the shared stack; onDestroy removes it.
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.register));
		btn_next = (Button) findViewById(R.id.btn_next2);
		btn_resend = (Button) findViewById(R.id.btn_resend2);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		iv_show_hide_pwd = (ImageView) findViewById(R.id.iv_show_hide_pwd);
		et_mobile_phone = (EditText) findViewById(R.id.et_mobile_phone2);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code2);
		iv_back = (ImageView) findViewById(R.id.title_left);
		iv_select_box = (ImageView) findViewById(R.id.iv_select_box);
		tv_agreement = (TextView)findViewById(R.id.tv_agreement);

	}

	/**
	 * initListener:绑定监听事件
	 */
	private void initListener() {
		btn_next.setOnClickListener(this);
		iv_show_hide_pwd.setOnClickListener(this);
		btn_resend.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_select_box.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}


	/**
	 * 应用信息界面
	 */
	private void getAppDetailSettingIntent(Context context) {

		// The brand string picks which settings screen to open. Any brand that matches none of the
		// checks falls through to the standard application-details screen for this package.
		String system = Build.BRAND ;
		Log.i("", "System  "+system);

		if(system.equals(SYS_EMUI)){//华为
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}else if(system.equals(SYS_MIUI)){//小米
			//应用信息界面
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}else if(system.contains(SYS_VIVO)){ //vivo
			// Launches another installed app by its package name instead of the system settings
			// screen.
			Intent i = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}else if(system.contains(SYS_OPPO)){//oppo
			Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(appIntent);
		}
		else if(system.contains(SYS_FLYME)){//魅族
			Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("packageName",getPackageName());
			startActivity(intent);
		}
		else if(system.contains(SYS_SANXING)){//三星
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
		else{//剩下的都按照原生安卓处理
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
	}




	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REGISTER_FAILED:
				Utils.closebar();
				// Re-enables next, which toRegister disabled, so the user can try again.
				btn_next.setEnabled(true);
				String message = getString(R.string.register_failed);
				//提示信息不为空
				if(msg.obj!=null&&!"".equals(msg.obj)){
					String tipmsg = (String)msg.obj;
					message = tipmsg;
				}
				Utils.showToast(RegisterFirstActivity.this, message);
				break;
			case GET_LOCATION:
				// Final step of the location chain: every location field has been set, so the
				// request can now be sent.
				toRequest();
				break;
			case REGISTER_SUCC:
				btn_next.setEnabled(true);
				Utils.closebar();
				// 注册成功，跳转到成功界面
				Intent intent = new Intent(RegisterFirstActivity.this, SuccessActivity.class);
				intent.putExtra("successType", 6);
				RegisterFirstActivity.this.startActivity(intent);
				// Finishing means back navigation from the success screen does not return to this
				// form.
				RegisterFirstActivity.this.finish();
				break;
			case -999:
				// msg.obj must be a String here; it becomes the body of the choice dialog.
				String messagetip = (String)msg.obj;
				showChooseDialog(messagetip);
				break;
			}
		}
	};

	


	/**
	 * toRequest:向服务器请求注册
	 */

	private void toRequest() {
		// Shows the loading bar before starting the thread. Every result path ends in a handler
		// message that closes it, or in handleResult closing it directly.
		Utils.loadingBar(this, null, 0, 10);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String pwd = et_pwd.getText().toString().trim();
					// 传递给服务器的额外信息
					MyExtra extra = new MyExtra();
					// The location fields collected by the listener chain go to the server
					// alongside the phone number and password.
					extra.setLatitude(latitude);
					extra.setLongitude(longitude);
					extra.setCityCode(cityCode);
					extra.setIp(ipAddress);
					Utils.isLogInfo(TAG, "testLocation:latitude=" + latitude + ", longitude=" + longitude
							+ ", cityCode=" + cityCode + ", ipAddress=" + ipAddress, isLog);
					String resJson = ServerInterface.registerSkip(RegisterFirstActivity.this, Utils.getBaseUrl(RegisterFirstActivity.this), mobilePhone, pwd, extra);
					Log.e("aaaaa", "resJson========" + resJson);
					// Runs on the worker thread, so handleResult must report through the handler
					// rather than touch views.
					handleResult(resJson);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether network or parsing, becomes a REGISTER_FAILED with no
					// text, so the default message is shown.
					Utils.sendMsgToHandler(handler, REGISTER_FAILED);
				}
			}
		}).start();
	}

	/**
	 * handleResult:处理数据
	 * 
	 * @param resJson
	 */
	private void handleResult(String resJson) {
		HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
		// Success needs a parsed bean whose code, after trimming, is exactly "00"; any other code
		// counts as failure, and the bean's message is passed as the toast text.
		if (httpClientBean == null || httpClientBean.getCode() == null || !"00".equals(httpClientBean.getCode().trim())) {
			Utils.sendMsgToHandler(handler, REGISTER_FAILED,httpClientBean.getMsg());
		} else {
			Utils.closebar();
			// Stores the phone number and password in application-wide static fields, so later
			// screens can read them after this activity finishes.
			OApplication.REGISTERACTION = "REGISTER_FIRST";
			OApplication.phoneNum = et_mobile_phone.getText().toString().trim();
			OApplication.passWord = et_pwd.getText().toString().trim();
			Utils.sendMsgToHandler(handler, REGISTER_SUCC,httpClientBean.getMsg());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IS_AGREE:
			// Only RESULT_OK ticks the box; backing out of the agreement screen unticks it.
			if (resultCode == RESULT_OK) {
				isClicked = true;
				iv_select_box.setBackgroundResource(R.drawable.select_box_success);
			} else {
				iv_select_box.setBackgroundResource(R.drawable.select_box);
				isClicked = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * isLocation:是否已经定位到
	 */
	private boolean isLocation() {
		// True only when all four fields are non-null and non-empty and cityCode is not "0". For
		// example, latitude "30.5" with cityCode "0" still returns false, so toRegister locates
		// again.
		return !("").equals(latitude) && latitude != null && !("").equals(longitude) && longitude != null
				&& !("").equals(cityCode) && !("0").equals(cityCode) && cityCode != null && !("").equals(ipAddress)
				&& ipAddress != null;
	}

	/**
	 * toReLocation:重新定位
	 */
	private void toReLocation() {
		Utils.loadingBar(this, null, 0, 10);
		// The client comes from OApplication and is shared, which is why onDestroy must unregister
		// this listener.
		mLocClient = OApplication.getMyLocationClient();
		mLocClient.registerLocationListener(myLocationListener);
		mLocClient.start();
		mSearch = OApplication.getMyGeoCoder();
	}

	/**
	 * MyGetGeoCoderResultListener:根据经纬度获取城市
	 *
	 */
	public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
		/**
		 * Forward geocoding is not used; only reverse results matter.
		 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null result ends the attempt through REGISTER_FAILED, which closes the loading bar
			// and re-enables next.
			if (result == null) {
				Utils.sendMsgToHandler(handler, REGISTER_FAILED);
			} else {
				String proName = null, cityName = null, districtName = null;
				if (result.getAddressDetail() != null) {
					proName = result.getAddressDetail().province;
					cityName = result.getAddressDetail().city;
					districtName = result.getAddressDetail().district;
				}
				// Without a city name the city code cannot be trusted, so the attempt fails
				// instead of sending an empty location.
				if (cityName == null || ("").equals(cityName)) {
					Log.i(TAG, "testLocation，没获取到城市");
					Utils.sendMsgToHandler(handler, REGISTER_FAILED);
				} else {
					cityCode = String.valueOf(result.getCityCode());
					Utils.isLogInfo(TAG, "testLocation:proName=" + proName + ", cityName=" + cityName
							+ ", districtName=" + districtName + ",cityCode = " +cityCode, isLog);
					// The IP lookup is a blocking HTTP call, which Android does not allow on the
					// main thread. GET_LOCATION is posted even when the lookup returns "".
					new Thread(new Runnable() {
						@Override
						public void run() {
							ipAddress = getPhoneIP();
							Utils.sendMsgToHandler(handler, GET_LOCATION);
							Utils.isLogInfo(TAG, "testLocation:ip=" + ipAddress, isLog);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Converts the fix to strings for the request, then starts a reverse geocode to get
			// the city.
			Log.i(TAG, "getLatitudeLongitude");
			if (location == null) {
				Utils.sendMsgToHandler(handler, REGISTER_FAILED);
			} else {
				double latit = location.getLatitude();
				double longit = location.getLongitude();
				Utils.isLogInfo(TAG, "longit=" + longit + ", latit=" + latit, isLog);
				latitude = String.valueOf(latit);
				longitude = String.valueOf(longit);
				LatLng ptCenter = new LatLng(latit, longit);
				// The result listener is set before reverseGeoCode is called, so the answer
				// reaches MyGetGeoCoderResultListener.
				mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		}

		/**
		 * Point-of-interest updates are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * DistricSearchResultListener:根据城市经纬度获取城市代码
	 *
	 */

	public class MyGetDistricSearchResultListener implements OnGetDistricSearchResultListener {
		/**
		 * Sets the city code from a district search result, then follows the same IP lookup and
		 * GET_LOCATION steps as the reverse-geocode listener.
		 */
		@Override
		public void onGetDistrictResult(DistrictResult result) {
			if (result == null) {
				Utils.sendMsgToHandler(handler, REGISTER_FAILED);
			} else {
				int cityCo = result.getCityCode();
				cityCode = String.valueOf(cityCo);
				Log.i(TAG, "cityCode = " + cityCode);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ipAddress = getPhoneIP();
						Utils.sendMsgToHandler(handler, GET_LOCATION);
						Utils.isLogInfo(TAG, "testLocation:ip=" + ipAddress, isLog);
					}
				}).start();
			}
		}
	}

	/**
	 * getPhoneIP:获取本地ip地址
	 */
	public static String getPhoneIP() {
		// Returns "" on a non-200 status or on any exception, including a body without an "ip"
		// key, since getString throws and the catch swallows it. It blocks, so callers run it on a
		// worker thread.
		String IP = "";
		try {
			String address = "http://ip.chinaz.com/getip.aspx";// 国内的
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			if (connection.getResponseCode() == 200) {
				InputStream in = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder retJSON = new StringBuilder();
				String tmpString = "";
				while ((tmpString = reader.readLine()) != null) {
					// Joins the whole response body before parsing it as one JSON object.
					retJSON.append(tmpString + "\n");
				}
				JSONObject jsonObject = new JSONObject(retJSON.toString());
				IP = jsonObject.getString("ip");

				if(!("").equals(IP)&&IP!=null){
					return IP;
				}else{
					return "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IP;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocClient stays null if location was never requested. Otherwise the listener is removed
		// so the shared client stops calling into a destroyed activity.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myLocationListener);
		}
		ActivityStack.removeActivity(this);
	}

	/**
	 * Offers two ways out. The positive button just finishes this screen; the negative one opens
	 * ForgetConfirmActivity and then finishes.
	 */
	protected void showChooseDialog(String str) {
		/**
		 * setPositiveButton 第一个参数指显示的名字 ，第二个参数为点击事件
		 * setNegativeButton 第一个参数指显示的名字 ，第二个参数为点击事件
		 * */
		builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.waring_tip));
		builder.setMessage(str);
		builder.setPositiveButton(getString(R.string.to_login), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses only while the activity is still live, before finishing it.
				if(!isFinishing()){
					dialog.dismiss();
				}
				RegisterFirstActivity.this.finish();
			}
		});

		builder.setNegativeButton(getString(R.string.get_back_password), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(!isFinishing()){
					dialog.dismiss();
				}
				Intent intent = new Intent(RegisterFirstActivity.this, ForgetConfirmActivity.class);
				RegisterFirstActivity.this.startActivity(intent);
				RegisterFirstActivity.this.finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		switch (requestCode) {
		case REQUEST_CODE_PERMISSION_LOCATION: {
			Utils.isLogInfo(TAG, "onSucceed.grantPermissions" + grantPermissions.toString(), isLog);
			final String system = android.os.Build.BRAND;
			// For brands matching SYS_MIUI, SYS_FLYME or SYS_VIVO, Utils.PermissionOnSuccessInMI
			// checks further, and registration continues only through its onElse callback. Every
			// other brand goes straight to toRegister.
			if(system.contains(SYS_MIUI) || system.contains(SYS_FLYME) || system.contains(SYS_VIVO)) {
				Utils.PermissionOnSuccessInMI(this, system, new Utils.MIListener() {
					@Override
					public void onElse() {
						toRegister();
						
					}
				});
			}
			else{
				toRegister();
			}
			
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		switch (requestCode) {
		case REQUEST_CODE_PERMISSION_LOCATION: {
			// Tells the user registration cannot continue without location permission.
			Toast.makeText(this, R.string.message_loaction_permission_failed, Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
		Utils.isLogInfo(TAG, "onFailed", isLog);

		// When the permission is permanently denied, the system will not ask again, so
		// AndPermission's settings dialog is used under REQUEST_CODE_SETTING instead.
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			// 用自定义的提示语。
			SettingService settingService = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
			
			settingService.execute();
			settingService.cancel();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Utils.isLogInfo(TAG, "onRequestPermissionsResult", isLog);
		// Hands the system result to AndPermission, which calls onSucceed or onFailed on this
		// activity. Without this call, a permission request never reaches those callbacks.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * AndPermission calls this when an explanation should be shown before the request. Yes resumes
	 * the pending request; no cancels it.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RegisterFirstActivity.this);
			builder.setTitle(R.string.waring_tip).setMessage(R.string.message_permission_rationale_location);
			
			
			builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					rationale.resume();
				}
			});

			builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					rationale.cancel();

				}
			});
			builder.show();
		}
	};

	private void toRegister() {
		// Checks run in order: phone format, password, code format, agreement, code owner,
		// network, then location. The first failing check stops the rest.
		mobilePhone = et_mobile_phone.getText().toString().trim();
		verificationCode = et_verification_code.getText().toString().trim();
		// 检测手机号，登录密码，验证码
		if (Utils.isMobile(RegisterFirstActivity.this, mobilePhone)
				&& Utils.checkParam(RegisterFirstActivity.this, et_pwd)
				&& Utils.checkVerificationCode(RegisterFirstActivity.this, verificationCode, false)) {
			if (isClicked) {
				// Also rejects when no code was ever sent, because codePhoneNum is then null. For
				// example, a code sent to one number does not register a different number typed
				// afterwards.
				if (!mobilePhone.equals(codePhoneNum)) {
					Utils.showToast(this, getString(R.string.verification_code_is_wrong));
				} else {
					if (Utils.isNetworkConnected(this)) {
						// 判断是否已经获取到经纬度
						if (!isLocation()) {
							// Starts the location chain, which ends in GET_LOCATION and then
							// toRequest.
							toReLocation();
						} else {
							Utils.isLogInfo(TAG, "testa, 已经定位到，latitude=" + latitude
									+ ", longitude=" + longitude + ", cityCode=" + cityCode
									+ ", ip=" + ipAddress, isLog);
							toRequest();
							// Disabled after the request starts, to block repeat taps; the handler
							// re-enables it on success or failure.
							btn_next.setEnabled(false);
						}
					}

				}
			} else {
				Utils.showToast(this, getString(R.string.click_agreement));
			}
		}
	}
}
