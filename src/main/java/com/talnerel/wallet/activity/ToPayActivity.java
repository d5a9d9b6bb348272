/*
 * Runs one bank-card payment on an external POS card reader and hands the result on to the next
 * screen. onCreate reads the order from the launching Intent, shows the amount and masked
 * settlement card, and starts location and geocoding lookups. On the first window-focus change,
 * toPay looks up the Pos record and picks a vendor service and one of two callback objects by
 * device-name prefix. The callbacks post messages to handler, which prompts for the PIN, opens
 * ElecSignActivity on success, or closes the reader through tradeCancel and then opens
 * PayFinishActivity. The location listeners fill latitude, longitude, cityCode and ipAddress,
 * which are packed into MyExtra for the services and the next screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talnerel.wallet.R;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.service.ToPayDonglianService;
import com.talnerel.wallet.service.ToPayGuoWeiServiceNew;
import com.talnerel.wallet.service.ToPayInterface;
import com.talnerel.wallet.service.ToPayJinHongLinServiceNew;
import com.talnerel.wallet.service.ToPayLandiService;
import com.talnerel.wallet.service.ToPayMoFangService;
import com.talnerel.wallet.service.ToPayNewlandServiceNew;
import com.talnerel.wallet.service.ToPayTianyuService;
import com.talnerel.wallet.service.ToPayZhongCiService;
import com.talnerel.wallet.service.TopayItronService;
import com.talnerel.wallet.service.TopayWellPayService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.EditTextListener;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 银行卡交易
 */
public class ToPayActivity extends Activity implements View.OnClickListener {
	/**
	 * Copies the order fields out of the Intent before anything uses them, and starts location
	 * last. Until the location callbacks fire, latitude, longitude, cityCode and ipAddress stay
	 * null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_pay);
		initView();
		titleMid.setText(R.string.collect_money_title);
		initListener();
		buyCount = getIntent().getStringExtra("buyCount");
		Log.i("", "aa, topayactivity, buycount=" + buyCount);
		bankCustomerNo = getIntent().getStringExtra("bankCustomerNo");
		recommendCusNo = getIntent().getStringExtra("recommendCusNo");
		customerNo = getIntent().getStringExtra("customerNo");
		// vipFlag arrives as an int with default 0 and is turned into one of two fixed codes. A
		// missing extra gives 0, then "0", then the first code; any other value, such as 1, gives
		// the second code.
		vipFlag = String.valueOf(getIntent().getIntExtra("vipFlag", 0));
		if("0".equals(vipFlag)) {
			vipFlag = "DF010130";
		} else {
			vipFlag = "DF010131";
		}
		amount = getIntent().getStringExtra("amount");
		identifier = getIntent().getStringExtra("identifier");
		// A missing vouchersNos becomes "", so the value later put into the ElecSignActivity
		// Intent is never null.
		if(getIntent().getStringExtra("vouchersNos") != null) {
			vouchersNos = getIntent().getStringExtra("vouchersNos");
		} else {
			vouchersNos = "";
		}
		// 显示应收金额
		amountTV.setText(getString(R.string.amount, amount));
		// 点击back键标志
		ty_back = false;

		// 显示入账账户
		settleAccountTV.setText(Utils.hideCardNo(SaveInfoUtil.getCardNo(ToPayActivity.this)));
		initLocation();
	}

	/**
	 * toLoad makes toPay run once, on the first focus change, whether focus is gained or lost.
	 * toLoad is cleared only after toPay returns normally. If it throws, TRADE_FAIL is posted and
	 * toLoad stays true, so the next focus change calls toPay again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (toLoad) {
			try {
				toPay();
				toLoad = false;
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.sendMsgToHandler(handler, TRADE_FAIL);
			}

		}
	}

	/**
	 * Registers this screen in ActivityStack; onDestroy removes it again. It also creates one
	 * instance of every vendor service, so each is ready whichever device prefix toPay matches.
	 */
	private void initView() {
		ActivityStack.addActivity(this);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleMid = (TextView) findViewById(R.id.title_mid);
		amountTV = (TextView) findViewById(R.id.amount);
		settleAccountTV = (TextView) findViewById(R.id.settle_account);
		swipCardTextShow = (TextView) findViewById(R.id.swip_card_text_show);
		swipCardImgShow = (ImageView) findViewById(R.id.swip_card_img_show);
		toPayLandi = new ToPayLandiService();
		toPayDonglian = new ToPayDonglianService();
		toPayNewland = new ToPayNewlandServiceNew();
		toPayTianyu = new ToPayTianyuService();
		toPayGuoWei = new ToPayGuoWeiServiceNew();
		toPayJinHongLin = new ToPayJinHongLinServiceNew();
		toPayZhongCi = new ToPayZhongCiService();
		toPayMoFang = new ToPayMoFangService();
		topayItron = new TopayItronService();
		topayWellPayService = new TopayWellPayService();
	}

	/**
	 * Both callback objects must exist before toPay or tradeCancel runs, because those methods
	 * pass them to the services.
	 */
	private void initListener() {
		titleLeft.setOnClickListener(this);
		titleMid.setOnClickListener(this);
		withPwdKeyboardToPayInterface = new WithPwdKeyboardToPayInterface();
		noPwdKeyboardToPayInterface = new NoPwdKeyboardToPayInterface();
	}

	/** 初始化定位对象 */
	private void initLocation() {
		// 构造定位客户端
		mLocClient = new LocationClient(getApplicationContext());
		// 注册监听
		mLocClient.registerLocationListener(myLocationListener);
		// 开始定位
		mLocClient.start();

		// The map SDK is initialized before the geocoder and the district search are created, and
		// each search gets its result listener attached right away.
		SDKInitializer.initialize(getApplicationContext());
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);

		mDistrictSearch = DistrictSearch.newInstance();
		mDistrictSearch.setOnDistrictSearchListener(myGetDistricSearchResultListener);

	}

	/**
	 * Prefixes are tested in order and the first match wins. For example, a device named "ME30…"
	 * goes to the Newland service with the with-PIN callbacks, and "P84…" goes to the Donglian
	 * service with the no-PIN callbacks. A name with no known prefix only shows a toast: no
	 * transaction starts and the screen stays open. A null Pos from the lookup would throw here,
	 * and onWindowFocusChanged reports that as TRADE_FAIL.
	 */
	private void toPay() {
		// 获取设备
		Pos mypos = posObj.queryLandiPosByIdentifier(ToPayActivity.this, SaveInfoUtil.getUserId(ToPayActivity.this), SaveInfoUtil.getMerchantCode(ToPayActivity.this),
				identifier);
		// deviceName and deviceId are kept for later: toPayWithPwd and tradeCancel branch on
		// deviceName, and the success Intent carries both.
		deviceName = mypos.getName();
		deviceId = mypos.getIdentifier();
		if (deviceName.startsWith("M18")) { // 无密键盘
			toPayLandi.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("M35")) { // 有密键盘
			toPayLandi.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("P27")) { // 无密键盘
			toPayDonglian.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("P84")) {
			toPayDonglian.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("WM31")) { // 无密键盘
			toPayDonglian.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("ME30")) {
			toPayNewland.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("TY711")) {
			toPayTianyu.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("TY633")) {
			toPayTianyu.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("SM10")) {
			toPayGuoWei.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("SM30")) {
			toPayGuoWei.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("A80")) { // 无密键盘
			toPayJinHongLin.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("M60-A")) {
			toPayJinHongLin.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("ZCS01")) { // 无密键盘
			toPayZhongCi.toPay(ToPayActivity.this, mypos, amount, noPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("MP60")) { // 有密键盘
			toPayMoFang.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("M7")) {
			topayItron.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else if (deviceName.startsWith("HM30")) {
			topayWellPayService.toPay(ToPayActivity.this, mypos, amount, withPwdKeyboardToPayInterface, buyCount, customerNo, recommendCusNo, bankCustomerNo, vipFlag);
		} else {
			Utils.showToast(ToPayActivity.this, getString(R.string.no_support_device));
		}
	}

	/**
	 * Runs only from the INPUT_PWD_TIP_WITH_KEYBOARD message, which the no-PIN callbacks post. For
	 * most models it shows the on-screen keyboard anchored at swipCardTextShow and passes the
	 * typed text to the matching service's toPayInPwd, tagged with the model. Cancelling shows a
	 * toast and closes the reader. Models not listed here, such as M35 or TY711, get no action.
	 */
	private void toPayWithPwd() {
		if (deviceName.startsWith("P27")) { // P27 请输入密码
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayDonglian.toPayInPwd("P27", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("P84")) { // P84 密码
			// P84 and WM31 get no keyboard; toPayInPwd is called at once with an empty PIN string.
			toPayDonglian.toPayInPwd("P84", "");
		} else if (deviceName.startsWith("WM31")) { // WM31 密码
			toPayDonglian.toPayInPwd("WM31", "");
		} else if (deviceName.startsWith("ME30")) {
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayNewland.toPayInPwd("ME30", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("TY633")) { // 天喻633
														// 密码
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					// The Tianyu service takes only the typed text, with no model tag.
					toPayTianyu.toPayInPwd(tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("M18")) { // 联迪M18
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayLandi.toPayInPwd("M18", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("SM10")) { // 国伟SM10
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayGuoWei.toPayInPwd("SM10", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("SM30")) { // 国伟SM30
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayGuoWei.toPayInPwd("SM30", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("A80")) { // 金宏邻A80
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayJinHongLin.toPayInPwd("A80", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("M60-A")) { // 金宏邻M60
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayJinHongLin.toPayInPwd("M60-A", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		} else if (deviceName.startsWith("ZCS01")) { // 众赐S01
			Utils.displayKeyBoard(ToPayActivity.this, swipCardTextShow, 0, 0, new EditTextListener() {
				@Override
				public void onFinish(String tv) {
					toPayZhongCi.toPayInPwd("ZCS01", tv);
				}

				@Override
				public void onCancelPay() {
					Utils.showToast(ToPayActivity.this, getString(R.string.cancle_trade));
					tradeCancel();
				}
			});
		}
	}

	/** 取消交易 关闭设备 */
	private void tradeCancel() {
		// Closes the reader through the service that matches the prefix. Both callback classes
		// answer closeDev with the same CLOSE_DEV message, so either object passed here ends on
		// PayFinishActivity. If deviceName matches no branch, nothing is closed and no CLOSE_DEV
		// follows.
		if (deviceName.startsWith("M18")) { // 联迪M18
			toPayLandi.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("M35")) { // 联迪M35
			toPayLandi.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("P27")) { // 新大陆P27
			toPayDonglian.toCloseDev(ToPayActivity.this, noPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("P84")) { // 新大陆P84
			toPayDonglian.toCloseDev(ToPayActivity.this, noPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("WM31")) { // 新大陆WM31
			toPayDonglian.toCloseDev(ToPayActivity.this, noPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("ME30")) {
			toPayNewland.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("TY711")) { // 天喻
														// 711
			toPayTianyu.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface, ty_back);
		} else if (deviceName.startsWith("TY633")) { // 天喻
														// 633
			toPayTianyu.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface, ty_back);
		} else if (deviceName.startsWith("SM10")) { // 国伟SM10
			// GuoWei readers are closed with deviceId as well as the callback.
			toPayGuoWei.toCloseDev(ToPayActivity.this, noPwdKeyboardToPayInterface, deviceId);
		} else if (deviceName.startsWith("SM30")) { // 国伟SM30
			toPayGuoWei.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface, deviceId);
		} else if (deviceName.startsWith("A80")) { // 金宏邻A80
			toPayJinHongLin.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("M60-A")) { // 金宏邻M60
			toPayJinHongLin.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("ZCS01")) { // 众赐S01
			toPayZhongCi.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("MP60")) { // 魔方MP60
			toPayMoFang.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("M7")) {
			topayItron.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		} else if (deviceName.startsWith("HM30")) {
			topayWellPayService.toCloseDev(ToPayActivity.this, withPwdKeyboardToPayInterface);
		}
	}

	/**
	 * Handles the messages the service callbacks post, so the screen is updated on the thread that
	 * owns this Handler.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With-PIN readers take the PIN on the device itself, so only the prompt image and
			// text change here.
			case INPUT_PWD_TIP:
				// 显示输入密码提示
				swipCardImgShow.setImageResource(R.drawable.input_pwd);
				swipCardTextShow.setText(R.string.please_input_pwd);
				break;
			// arg1 carries the attempt count: 2 and 3 each show their own error toast, and any
			// other count shows none. Then toPayWithPwd opens the phone keyboard for readers
			// without a PIN pad.
			case INPUT_PWD_TIP_WITH_KEYBOARD:
				Utils.closebar();
				// 显示输入密码提示
				swipCardImgShow.setImageResource(R.drawable.input_pwd);
				swipCardTextShow.setText(R.string.please_input_pwd);
				int inputPwdCount = msg.arg1;
				if (inputPwdCount == 2) {
					Utils.showToast(ToPayActivity.this, getString(R.string.input_pwd_error_2));
				} else if (inputPwdCount == 3) {
					Utils.showToast(ToPayActivity.this, getString(R.string.input_pwd_error_3));
				}
				toPayWithPwd();
				break;
			// The callback sets pan, extendPayBean and PosCati before posting this message.
			// Location fields that have not arrived yet are passed as null. buyCount is sent on as
			// "0", not the received value. finish() keeps back from returning to this screen.
			case TRADE_SUCC:
				Utils.closebar();
				Utils.showToast(ToPayActivity.this, getString(R.string.read_card_succ));
				myExtra = new MyExtra();
				myExtra.setLatitude(latitude);
				myExtra.setLongitude(longitude);
				myExtra.setCityCode(cityCode);
				myExtra.setIp(ipAddress);
				myExtra.setPosCati(PosCati);
				Intent intent = new Intent(ToPayActivity.this, ElecSignActivity.class);
				intent.putExtra("pan", pan);
				intent.putExtra("amount", amount);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceName", deviceName);
				intent.putExtra("extendPayBean", extendPayBean);
				intent.putExtra("myExtra", myExtra);
				intent.putExtra("buyCount", "0");
				intent.putExtra("bankCustomerNo", bankCustomerNo);
				intent.putExtra("customerNo", customerNo);
				intent.putExtra("recommendCusNo", recommendCusNo);
				intent.putExtra("vouchersNos", vouchersNos);
				startActivity(intent);
				finish();
				break;
			// The message object, or a default text when it is null, is saved in failResult. It is
			// only shown later, when CLOSE_DEV builds the finish screen after tradeCancel has
			// closed the reader.
			case TRADE_FAIL:
				Object obj = msg.obj;
				if (obj == null) {
					failResult = getString(R.string.to_pay_fail);
				} else {
					failResult = obj.toString();
				}
				tradeCancel();
				break;
			// SUCCESS is always "1" here. RESULT is added only when failResult is non-empty, so a
			// cancel with no failure text sends no RESULT.
			case CLOSE_DEV:
				Utils.closebar();
				Intent intent1 = new Intent(ToPayActivity.this, PayFinishActivity.class);
				intent1.putExtra("SUCCESS", "1");
				if (!"".equals(failResult)) {
					intent1.putExtra("RESULT", failResult);
				}
				startActivity(intent1);
				finish();
				break;
			// Comes from a no-PIN callback with code "02". It goes straight to the finish screen
			// without calling tradeCancel.
			case DEV_SHUTDOWN:
				Utils.closebar();
				Intent debshot = new Intent(ToPayActivity.this, PayFinishActivity.class);
				debshot.putExtra("RESULT", getString(R.string.dev_shutdown));
				debshot.putExtra("SUCCESS", "1");
				startActivity(debshot);
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * Only the left title icon acts. The title text also has this listener but falls to the
	 * default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			toShowDialogBack(ToPayActivity.this);
			break;
		default:
			break;
		}
	}

	// 交易取消提示框
	private void toShowDialogBack(Context ctx) {
		// The dialog is skipped while the activity is finishing. Confirming shows a loading bar,
		// sets ty_back and closes the reader; dismissing leaves the transaction running.
		if (!((Activity) ctx).isFinishing()) {
			// Activity 未结束时才显示
			builder = new MessageDialog.Builder(ctx);
			builder.setMessage(getString(R.string.sure_to_cancel_trade));
			builder.setTitle(getString(R.string.waring_tip));
			builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Utils.loadingBar(ToPayActivity.this, null, 0, 10);
					// ty_back is static, so it is shared by every instance. It is reset to false
					// in each onCreate and set here before tradeCancel reads it.
					ty_back = true;
					tradeCancel();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Back is always consumed (returns true), so the activity never finishes directly. The user
	 * must confirm the cancel, and the reader's close path then ends the screen.
	 */
	@SuppressWarnings("static-access")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按后退键提示是否要取消交易
		if (event.KEYCODE_BACK == keyCode) {
			toShowDialogBack(ToPayActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hides the keyboard and progress bar, then stops location and frees both search objects. The
	 * null checks cover a destroy before initLocation has created them.
	 */
	@Override
	protected void onDestroy() {
		// 隐藏密码键盘
		Utils.closeKeyBoard();
		// 关闭设等待进度条
		Utils.closebar();
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mDistrictSearch != null) {
			mDistrictSearch.destroy();
		}
		// Pairs with the addActivity in initView.
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 获取手机IP
	 */
	public static String getPhoneIP() {

		// 定义一个静态方法来获取IP ,每调用一次方法则获取一次IP,所以要从网络中获取

		String IP = "";

		// A blocking HTTP request, so it is called only from the background threads started by the
		// geocode listeners. It returns "" on a non-200 response or on any exception, such as no
		// network, text that is not JSON, or a missing "ip" key (getString throws and the catch
		// block handles it).
		try {

			String address = "http://ip.chinaz.com/getip.aspx"; // 国内的一个网站,获取IP

			URL url = new URL(address);

			// 获取连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			// 设置连接性质
			connection.setUseCaches(false);

			// 判断是否连通
			if (connection.getResponseCode() == 200) {

				// 获取输入流
				InputStream in = connection.getInputStream();

				// 定义读取输入流的内容
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				StringBuilder retJSON = new StringBuilder();

				String tmpString = "";

				// 循环读取每一行知道结束
				while ((tmpString = reader.readLine()) != null) {

					// The lines are joined with newlines; the JSON parser ignores that whitespace.
					retJSON.append(tmpString + "\n");

				}

				// 转换为JSONObject对象,最后可以获取我们想要的IP值
				JSONObject jsonObj = new JSONObject(retJSON.toString());
				IP = jsonObj.getString("ip");
				if ("".equals(IP) || IP == null) {
					IP = "";
				}
			} else {

				IP = "";
			}

		} catch (Exception e) {

			e.printStackTrace();
			IP = "";

		}

		return IP;

	}

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each location fix stores latitude and longitude as strings and starts a reverse geocode.
		 * Its result then sets cityCode and starts an IP fetch, so every fix repeats that chain.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 非空判断
			if (location != null) {
				// 根据经纬度，逆地理编码检索地址
				double latit = location.getLatitude();
				double longit = location.getLongitude();
				latitude = String.valueOf(latit);
				longitude = String.valueOf(longit);
				LatLng ptCenter = new LatLng(latit, longit);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		}

		/**
		 * Not used for anything; the body is empty.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		/**
		 * Only the result's city code is kept. The IP fetch starts only when the result has
		 * address details.
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				if (result.getAddressDetail() != null) {
					String city = result.getAddressDetail().city;
					String province = result.getAddressDetail().province;
					String district = result.getAddressDetail().district;
					cityCode = String.valueOf(result.getCityCode());

					// getPhoneIP runs on a new thread because it blocks. ipAddress stays null
					// until the first fetch finishes and is overwritten by each later one.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ipAddress = getPhoneIP();
						}
					}).start();
				}
			}
		}

	}

	// 获取城市合法编码
	public class MyGetDistricSearchResultListener implements OnGetDistricSearchResultListener {

		/**
		 * A district result also overwrites cityCode with its own city code and starts another IP
		 * fetch.
		 */
		@Override
		public void onGetDistrictResult(DistrictResult result) {
			if (result != null) {
				int cityCo = result.getCityCode();
				cityCode = String.valueOf(cityCo);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ipAddress = getPhoneIP();
					}
				}).start();

			}
		}
	}

	/**
	 * Callbacks for readers with a PIN pad. The attempt count goes to INPUT_PWD_TIP, which only
	 * updates the prompt. On success the bean, card number and terminal id are stored before
	 * TRADE_SUCC is posted, because the handler reads those fields. Any failure posts TRADE_FAIL
	 * with msg, whatever the code.
	 */
	class WithPwdKeyboardToPayInterface implements ToPayInterface {
		@SuppressLint("NewApi")
		public void toPayInputPwdTip(final int inputPwdCount) {
			UIHelper.sendMsgToHandler(handler, INPUT_PWD_TIP, inputPwdCount);
		}

		@SuppressLint("NewApi")
		@Override
		public void toPay(final boolean result, final String code, final String msg, final ExtendPayBean ePayBean, final String cardNo) {
			if (result) {
				extendPayBean = ePayBean;
				pan = cardNo;
				// On success ePayBean and its UnionPayBean are dereferenced, so a null bean throws
				// inside the callback.
				PosCati = ePayBean.getUnionPayBean().getCardAcceptorTerminalId();
				UIHelper.sendMsgToHandler(handler, TRADE_SUCC);
			} else {
				UIHelper.sendMsgToHandler(handler, TRADE_FAIL, msg);
			}
		}

		@Override
		public void closeDev() {
			UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
		}

		@Override
		public void check(boolean result, String msg) {
		}

		/**
		 * Builds a new MyExtra from the current location fields and replaces the myExtra field.
		 * PosCati is not set here; only the success path in handler adds it.
		 */
		@Override
		public MyExtra getMyExtra() {
			myExtra = new MyExtra();
			myExtra.setLatitude(latitude);
			myExtra.setLongitude(longitude);
			myExtra.setCityCode(cityCode);
			myExtra.setIp(ipAddress);
			return myExtra;
		}
	}

	/**
	 * Callbacks for readers without a PIN pad. The PIN prompt goes through
	 * INPUT_PWD_TIP_WITH_KEYBOARD to the phone keyboard.
	 */
	class NoPwdKeyboardToPayInterface implements ToPayInterface {
		@SuppressLint("NewApi")
		public void toPayInputPwdTip(final int inputPwdCount) {
			UIHelper.sendMsgToHandler(handler, INPUT_PWD_TIP_WITH_KEYBOARD, inputPwdCount);
		}

		@SuppressLint("NewApi")
		@Override
		public void toPay(final boolean result, final String code, final String msg, final ExtendPayBean ePayBean, final String cardNo) {
			if (result) {
				extendPayBean = ePayBean;
				pan = cardNo;
				PosCati = ePayBean.getUnionPayBean().getCardAcceptorTerminalId();
				UIHelper.sendMsgToHandler(handler, TRADE_SUCC);
			} else {
				// Failure code "01" goes to TRADE_FAIL and "02" to DEV_SHUTDOWN. Any other code
				// posts nothing, and the screen keeps waiting.
				if ("01".equals(code)) { // 用户操作
					UIHelper.sendMsgToHandler(handler, TRADE_FAIL, msg);
				} else if ("02".equals(code)) { // 服务器出错，自动关闭设备
					UIHelper.sendMsgToHandler(handler, DEV_SHUTDOWN);
				}
			}
		}

		@Override
		public void closeDev() {
			UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
		}

		@Override
		public void check(boolean result, String msg) {
		}

		@Override
		public MyExtra getMyExtra() {
			myExtra = new MyExtra();
			myExtra.setLatitude(latitude);
			myExtra.setLongitude(longitude);
			myExtra.setCityCode(cityCode);
			myExtra.setIp(ipAddress);
			return myExtra;
		}
	}

	// 界面UI控件
	private ImageView titleLeft;
	private TextView titleMid;
	private TextView amountTV;
	private TextView settleAccountTV;
	private TextView swipCardTextShow;
	private ImageView swipCardImgShow;

	// Handler 消息类型
	public static final int INPUT_PWD_TIP = 100;
	public static final int INPUT_PWD_TIP_WITH_KEYBOARD = 200;
	public static final int TRADE_SUCC = 300;
	public static final int TRADE_FAIL = 400;
	public static final int CLOSE_DEV = 500;
	public static final int DEV_SHUTDOWN = 600;
	// 天喻pos back标志
	public static boolean ty_back = false;

	/**
	 * Used only to look up the Pos record for identifier, user id and merchant code.
	 */
	private Pos posObj = new Pos();
	private String buyCount;
	private String bankCustomerNo;
	private String recommendCusNo;
	private String customerNo;
	private String amount;
	private String vouchersNos;
	private String vipFlag;
	private String identifier;

	// 物理设备信息
	private String deviceId;
	private String deviceName;

	// POS 参数信息
	private String pan;
	private ExtendPayBean extendPayBean;
	private MyExtra myExtra;
	private String PosCati;
	private MessageDialog.Builder builder;

	// 是否要开启交易
	private boolean toLoad = true;

	/**
	 * An empty string means no failure text, and CLOSE_DEV then omits RESULT.
	 */
	private String failResult = "";

	// 有密输入密码接口初始化 ToPayInterface
	private WithPwdKeyboardToPayInterface withPwdKeyboardToPayInterface;
	private NoPwdKeyboardToPayInterface noPwdKeyboardToPayInterface;

	// 联迪POS
	private ToPayLandiService toPayLandi;

	// 新大陆POS
	private ToPayDonglianService toPayDonglian;

	// 新国都POS
	private ToPayNewlandServiceNew toPayNewland;

	// 天喻
	private ToPayTianyuService toPayTianyu;

	// 国伟
	private ToPayGuoWeiServiceNew toPayGuoWei;

	// 金宏邻
	private ToPayJinHongLinServiceNew toPayJinHongLin;

	// 中磁
	private ToPayZhongCiService toPayZhongCi;

	// 魔方
	private ToPayMoFangService toPayMoFang;
	
	private TopayItronService topayItron;
	
	private TopayWellPayService topayWellPayService;

	/* --定位相关--- */
	private String cityCode;

	private GeoCoder mSearch = null;

	/**
	 * Created with the fields, so they exist when initLocation registers them.
	 */
	public MyLocationListenner myLocationListener = new MyLocationListenner();
	public MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
	public MyGetDistricSearchResultListener myGetDistricSearchResultListener = new MyGetDistricSearchResultListener();

	private DistrictSearch mDistrictSearch;

	private LocationClient mLocClient;
	/**
	 * Stored as strings and null until the first location fix.
	 */
	private String latitude;
	private String longitude;

	/* 定位结束 */

	// 手机IP地址
	private String ipAddress;

}
