/*
 * Runs the screen where a merchant types an amount and collects it through a Bluetooth card
 * reader. A custom keypad builds the amount string str1, but keys only respond while conn is true,
 * and conn is set once isBlueidExist finds a stored device marked as chosen. A collect tap checks
 * network, Bluetooth and location permission, validates the amount, loads the chosen device and
 * fetches coupons on a worker thread; the handler then opens the reader through a service picked
 * by device-name prefix. On OPEN_SUCC it starts ToPayActivity, or, for a device missing from local
 * storage, initialises it and uploads its Android Bluetooth id instead. Devices are picked from
 * server-bound entries that already carry an Android id, or from a five-second discovery scan, and
 * curIdentifer/curDeviceName carry the active device between these steps.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.DeviceAdapter;
import com.talnerel.wallet.adapter.CouponAdapter;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.CouponedBean;
import com.talnerel.wallet.bean.CustomerStatusBean;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.service.CheckInterface;
import com.talnerel.wallet.service.InitItronService;
import com.talnerel.wallet.service.InitialDonglianService;
import com.talnerel.wallet.service.InitialGuoWeiServiceNew;
import com.talnerel.wallet.service.InitialInterface;
import com.talnerel.wallet.service.InitialJinHongLinServiceNew;
import com.talnerel.wallet.service.InitialLandiService;
import com.talnerel.wallet.service.InitialMoFangService;
import com.talnerel.wallet.service.InitialNewlandServiceNew;
import com.talnerel.wallet.service.InitialTianyuService;
import com.talnerel.wallet.service.InitialZhongCiService;
import com.talnerel.wallet.service.ToCheckNewlandService;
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
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.DeviceListPopupWindowListener;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款金额solution
 */
public class CollectMoneyPopupWindowActivity extends Activity implements
		View.OnClickListener,PermissionListener{
	private static final String TAG = "CollectMoneyPopupWindowActivity";
	private ImageView titleLeft;
	private TextView titleMid;
	private LinearLayout rl_status_bar, ll_input_area;
	private LinearLayout rl_not_choose_status_bar, ll_not_choose_input_area;
	/**
	 * Eleven keypad buttons: indices 0 to 9 hold the digit keys and index 10 holds the "00" key.
	 * All are looked up in initKeyBoard and must be non-null before initListener loops over them.
	 */
	private Button[] number = new Button[11];
	private EditText et;
	private int c = 0;
	private ImageButton btndel;
	private Button btnclr, btnpoint;
	private TextView collectMoney;
	private LinearLayout chooseADevice, noChooseDevice;
	private TextView statusText;
	private double amountd;
	private View vi;

	/**
	 * str1 is the amount as typed, without the money_flag prefix that every handler puts in front
	 * of it on screen; strold gets the previous str1 when a digit key finds flag set to 1.
	 */
	private String str1 = "";
	private String str2 = "";
	private String strold = "";
	private String st = "";
	/**
	 * The display text minus its first character, set by collectMoneyAction and passed unchanged
	 * as the "amount" extra to ToPayActivity.
	 */
	private String amount = null;
	private double b = 0,g=0 ,f= 0;
	/**
	 * When 1, the next digit key saves str1 into strold, starts a fresh value and resets this back
	 * to 0.
	 */
	private int flag = 0;
	private char act = ' ';
	/**
	 * Helper used for every local device query in this class: the chosen device (getChkItem),
	 * lookup by Bluetooth id, and the connect flags.
	 */
	private Pos posObj = new Pos();
	/**
	 * Gates every keypad and collect tap in onClick; deviceChoosed sets it true and
	 * notDeviceChoosed sets it false.
	 */
	private boolean conn = false;
	private boolean isSelect = false;
	private static ListView couponListView;
	private static CouponAdapter couponAdapter;
	/**
	 * Static, so it is shared by every instance; handleResult replaces its contents on the coupon
	 * worker thread before posting GET_COUPON_SUCC, and the main thread reads it afterwards.
	 */
	private static List<CouponedBean> couponCustomerList = new ArrayList<>();
	/**
	 * Brand strings matched with contains() against Build.BRAND in onSucceed to pick the
	 * brand-specific permission follow-up.
	 */
	public static final String SYS_MIUI = "Xiaomi";
	public static final String SYS_FLYME = "Meizu";
	public static final String SYS_VIVO = "vivo";
	/**
	 * Coupon identifiers sent to ToPayActivity on OPEN_SUCC; set from a coupon row or the first
	 * coupon, and set to null by GET_COUPON_FAIL.
	 */
	private String bankCustomerNo;
	private String recommendCusNo;
	private String customerNo;

	private  static Button cancelBtn;
	private  static   Button  Btn_cancel;
	private  static   Button  Btn_notUse;
	/**
	 * popupWindow holds the device chooser and popWindow the coupon chooser; the closing methods
	 * null them after dismissing so a later close does nothing.
	 */
	private static PopupWindow popupWindow;
	private static PopupWindow popWindow;
	public static final int ADD_COMPLETION_BLUTHID = 1000;

	private ArrayList<DevInfo> autoDeviceList;
	/**
	 * Message codes for handler. Some share numeric values with the permission request codes
	 * below, which travel through AndPermission, not the handler, so they never meet.
	 */
	public static final int SEARCHING_FINISH = 100;
	public static final int AUTO_SEARCHING_FINISH = 200;
	public static final int AUTO_SEARCHING_FINISH_LATER = 300;
	public static final int OPEN_SUCC = 400;
	public static final int OPEN_SUCC_TO_CLOSE = 500;
	public static final int INITIAL_SUCC = 600;
	public static final int INITIAL_FAIL = 700;
	public static final int CHOOSE_SUCC = 800;
	public static final int CLOSE_DEV = 900;
	private static final int CHOOSE_FAIL = 206 ;
	private static final int TO_SUCC = 205 ;

	public static final int GET_COUPON_SUCC = 1100;
	public static final int GET_COUPON_FAIL = 1200;
	private static final int GET_CUSTOMER_STATUS_SUCCESS = 1300;
	private static final int GET_CUSTOMER_STATUS_FAIL = 1400;
	public static final int CONNECT_SERVER_FAIL = 1500;
	public static final int OPEN_FAIL = 1600;
	public static final int INVALID_COUPON = 1700;

	private TopayItronService topayItron;

	/**
	 * autoSearchStop is set by a manual search and keeps autoDeviceSearch from running and the
	 * receiver from sharing its list; startScaning makes the receiver act only during a scan.
	 */
	private boolean autoSearchStop = false;
	private boolean startScaning = false;
	/**
	 * Set in onCreate and cleared after the first focus with no chosen device, so the chooser
	 * opens by itself only once per instance.
	 */
	private boolean firstTime = false;
	/**
	 * Created fresh by each scan before discovery starts and filled by discoveryReciever; may hold
	 * duplicates until searchFinish removes them.
	 */
	private ArrayList<DevInfo> deviceList;
	private AlertDialog.Builder dialog;
	private Timer timer;
	private BluetoothAdapter mBluetoothAdapter;
	private static DeviceAdapter devAdapter;
	private static ListView devListView;
	boolean isVIP = false;
	/**
	 * Holds "CHOOSE_TO_INIT" once an initialisation has started from a device choice;
	 * ADD_COMPLETION_BLUTHID and INITIAL_FAIL read it to choose between a result dialog and the
	 * payment screen or a toast.
	 */
	private String ACTION;
	private String idInfoStatus;//认证状态
	private String idCardStatus;//银行卡认证状态
	private String settleAccountStatus;//是否绑定结算账户

	private BindPos bindPos;
	private boolean bindDevAllExistBluthId;
	/**
	 * Cached list of server-bound devices, refreshed by isBindDevAllExistBluthId and reused by
	 * judge and toAddCompletionBluthId.
	 */
	private List<BindPos> posList = new ArrayList<>();
	private ToCheckNewlandService toCheckNewlandService;
	private CheckInterface checkInterface;
	/**
	 * The active device's Bluetooth id and name, set by each device-choice path and read by
	 * toCheckIsOpen, closeDev and the handler cases.
	 */
	private String curIdentifer;
	private String curDeviceName;
	private InitialLandiService initialLandi;
	private InitialDonglianService initialDonglian;
	private InitialNewlandServiceNew initialNewland;
	private InitialTianyuService initialTianyu;
	private InitialGuoWeiServiceNew initialGuoWei;
	private InitialJinHongLinServiceNew initialJinHongLin;
	private InitialZhongCiService initialZhongCi;
	private InitialMoFangService initialMoFang;
	private InitItronService  initItron;
	private InitialInterface initialInterface;
	private ToPayLandiService toPayLandi;
	private ToPayDonglianService toPayDonglian;
	private ToPayNewlandServiceNew toPayNewlandServiceNew;
	private ToPayTianyuService toPayTianyu;
	private ToPayGuoWeiServiceNew toPayGuoWei;
	private ToPayJinHongLinServiceNew toPayJinHongLin;
	private ToPayZhongCiService toPayZhongCi;
	private ToPayMoFangService toPayMoFang;
	/**
	 * The most recent MessageDialog builder, dismissed in onDestroy so no dialog outlives the
	 * activity.
	 */
	private MessageDialog.Builder builder;
	private ToPayInterface toPayInterface;
	/**
	 * Request codes handed to AndPermission; onSucceed and onFailed branch on them to resume the
	 * action that asked for location.
	 */
	private static final int REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE = 100;
	private static final int REQUEST_CODE_PERMISSION_LOCATION_TO_PAY = 200;
	private static final int REQUEST_CODE_SETTING = 300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_money_popupwindow);
		firstTime = true;
		initView();
		initKeyBoard();
		titleMid.setText(R.string.collect_money_title);
		initListener();
	}

	/**
	 * 网络请求获取优惠卷的数据
	 */
	private void getCouponData() {
		// The collect button stays disabled while coupons load; a later handler case such as
		// OPEN_SUCC, OPEN_FAIL, INVALID_COUPON or CONNECT_SERVER_FAIL turns it back on.
		collectMoney.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				try {
					// handleResult runs inside this try, so any runtime exception while parsing,
					// such as a null response, lands in the catch and posts CONNECT_SERVER_FAIL.
					String resJsonStr = ServerInterface.getCoupons(
							CollectMoneyPopupWindowActivity.this,
							Utils.getBaseUrl(CollectMoneyPopupWindowActivity.this),
							SaveInfoUtil
									.getUserId(CollectMoneyPopupWindowActivity.this),
							SaveInfoUtil
									.getLoginKey(CollectMoneyPopupWindowActivity.this));
					handleResult(resJsonStr);
					Log.i("", "已经购买的优惠卷:" + resJsonStr);
				} catch (Exception e) {
					UIHelper.sendMsgToHandler(handler, CONNECT_SERVER_FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 解析优惠劵数据
	 * @param resJsonStr
	 */
	private void handleResult(String resJsonStr) {
		try {
			// Entries go into a local list first, so the shared list is replaced only after every
			// entry has parsed; a JSONException part way through leaves it as it was and posts no
			// message.
			List<CouponedBean> coupList = new ArrayList<>();
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
			String code = httpClientBean.getCode();
			// Runs on the coupon worker thread. "00" replaces the shared static coupon list and
			// posts GET_COUPON_SUCC. "01" posts GET_COUPON_FAIL, which still opens the device.
			// "55" posts INVALID_COUPON with the server message. When "00" arrives with empty
			// mobileData, GET_COUPON_FAIL is posted, as for "01".
			if("00".equals(code)){
			String mobiledata = httpClientBean.getMobileData();
				if (mobiledata!=null&&!"".equals(mobiledata)){
					JSONArray jsonArray = new JSONArray(mobiledata);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject coupJson = jsonArray.getJSONObject(i);
						CouponedBean couponedBean = Utils.getGson().fromJson(coupJson.toString(), CouponedBean.class);
						coupList.add(couponedBean);
					}
					couponCustomerList.clear();
					couponCustomerList.addAll(coupList);
					UIHelper.sendMsgToHandler(handler,GET_COUPON_SUCC);
				} else {
					UIHelper.sendMsgToHandler(handler,GET_COUPON_FAIL);
				}
			}
			else if("01".equals(code)){

				UIHelper.sendMsgToHandler(handler,GET_COUPON_FAIL);

			}
			else if ("55".equals(code)) {
				UIHelper.sendMsgToHandler(handler,INVALID_COUPON,httpClientBean.getMsg());
			}else {
				// Any other code: codes that Utils.isForceQuit accepts show the forced-offline
				// dialog, called here on the worker thread; the rest post INVALID_COUPON with the
				// server message for a toast.
				if(Utils.isForceQuit(httpClientBean.getCode().trim())){
					Utils.showForceOfflineDialog(this,httpClientBean.getCode().trim());
				}else{
					UIHelper.sendMsgToHandler(handler,INVALID_COUPON,httpClientBean.getMsg());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Besides finding views, creates one service object per supported reader family plus the three
	 * callback adapters they report through, reads the isVIP extra, and registers
	 * discoveryReciever, which onDestroy unregisters.
	 */
	private void initView() {
		ActivityStack.addActivity(this);
		titleLeft = (ImageView) findViewById(R.id.titlebar1_title_left);
		titleMid = (TextView) findViewById(R.id.titlebar1_title_mid);
		// 初始化状态栏
		rl_status_bar = (LinearLayout) findViewById(R.id.rl_status_bar);
		// 初始化输入区域
		ll_input_area = (LinearLayout) findViewById(R.id.ll_input_area);

		// 初始化状态栏
		rl_not_choose_status_bar = (LinearLayout) findViewById(R.id.rl_not_choose_status_bar);
		// 初始化输入区域
		ll_not_choose_input_area = (LinearLayout) findViewById(R.id.ll_not_choose_input_area);

		chooseADevice = (LinearLayout) findViewById(R.id.choose_a_device);
		noChooseDevice = (LinearLayout) findViewById(R.id.no_choose_device);
		statusText = (TextView) findViewById(R.id.status_text);
		toPayLandi=new ToPayLandiService();
		toPayDonglian=new ToPayDonglianService();
		toPayTianyu=new ToPayTianyuService();
		toPayNewlandServiceNew=new ToPayNewlandServiceNew();
		toPayGuoWei=new ToPayGuoWeiServiceNew();
		toPayJinHongLin=new ToPayJinHongLinServiceNew();
		toPayZhongCi=new ToPayZhongCiService();
		toPayMoFang=new ToPayMoFangService();
		toPayInterface=new MyToPayInterface();
		topayItron = new TopayItronService();
		toCheckNewlandService=new ToCheckNewlandService();
		checkInterface=new MyCheckInterface();
		initialLandi=new InitialLandiService();
		initialDonglian=new InitialDonglianService();
		initialNewland=new InitialNewlandServiceNew();
		initialTianyu=new InitialTianyuService();
		initialInterface=new MyInitialInterface();
		initialGuoWei=new InitialGuoWeiServiceNew();
		initialJinHongLin=new InitialJinHongLinServiceNew();
		initialZhongCi=new InitialZhongCiService();
		initialMoFang=new InitialMoFangService();
		initItron = new InitItronService();
		// isVIP stays false when the extra or the whole bundle is absent; initKeyBoard then keeps
		// the normal collect label.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("isVIP")) {
				isVIP = bundle.getBoolean("isVIP");
			}
		}
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// One receiver handles both discovery results and adapter state changes, so a scan started
		// while Bluetooth is still switching on can resume once the adapter reports STATE_ON.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(discoveryReciever, filter);
		bindPos = new BindPos();

	}

	/**
	 * Binds the keypad and the collect button; VIP users get a different label and colour. The
	 * display text set here is replaced by onResume before the screen is first shown.
	 */
	private void initKeyBoard() {
		btndel = (ImageButton) findViewById(R.id.btndel);
		btnclr = (Button) findViewById(R.id.btnclr);
		btnpoint = (Button) findViewById(R.id.btnpoint);
		collectMoney = (TextView) findViewById(R.id.collect_money);
		if (isVIP) {
			collectMoney
					.setText(R.string.btn_vip_collect_money);
			collectMoney.setTextColor(getResources().getColor(
					R.color.yellow));
		}
		collectMoney.setEnabled(true);
		number[0] = (Button) findViewById(R.id.button0);
		number[1] = (Button) findViewById(R.id.button1);
		number[2] = (Button) findViewById(R.id.button2);
		number[3] = (Button) findViewById(R.id.button3);
		number[4] = (Button) findViewById(R.id.button4);
		number[5] = (Button) findViewById(R.id.button5);
		number[6] = (Button) findViewById(R.id.button6);
		number[7] = (Button) findViewById(R.id.button7);
		number[8] = (Button) findViewById(R.id.button8);
		number[9] = (Button) findViewById(R.id.button9);
		number[10] = (Button) findViewById(R.id.button00);

		et = (EditText) findViewById(R.id.input_amount);
		et.setText(strold + str1 + act);
	}

	/**
	 * One click listener serves every control, and onClick dispatches on the view id.
	 */
	private void initListener() {
		titleLeft.setOnClickListener(this);
		titleMid.setOnClickListener(this);
		rl_status_bar.setOnClickListener(this);
		rl_not_choose_status_bar.setOnClickListener(this);
		ll_input_area.setOnClickListener(this);
		ll_not_choose_input_area.setOnClickListener(this);
		btndel.setOnClickListener(this);
		btnclr.setOnClickListener(this);
		btnpoint.setOnClickListener(this);
		collectMoney.setOnClickListener(this);
		
		for (int i = 0; i < number.length; i++) {
			number[i].setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(discoveryReciever);
		if(builder != null){
			builder.dismiss();
			builder = null;
		}
		closeChooseDevKeyBoard();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		str1 = "0";
		et.setText(getString(R.string.money_flag) + str1);
		collectMoney.setEnabled(true);
		idInfoStatus = SaveInfoUtil.getAuthIdInfoStatus(CollectMoneyPopupWindowActivity.this);
		idCardStatus = SaveInfoUtil.getAuthIdCardStatus(CollectMoneyPopupWindowActivity.this);
		settleAccountStatus = SaveInfoUtil.getSettleAccountStatus(CollectMoneyPopupWindowActivity.this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			isBlueidExist();
		}
	}

	private void isBlueidExist() {
		// getChkItem returns the stored device marked as chosen for this user and merchant, or
		// null. A null disables input and, on the very first focus only, opens the chooser through
		// judge.
		Pos chkPos = posObj.getChkItem(CollectMoneyPopupWindowActivity.this,
				SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
				SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this)
		);
		if (chkPos == null) {
			Log.i("", "chooseDev, 未选中");
			notDeviceChoosed();
			if (firstTime) {
				judge();
				firstTime = false;
			}
		} else {
			Log.i("", "chooseDev, 选中");
			deviceChoosed(chkPos.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_status_bar:
			judge();
			break;
		case R.id.rl_not_choose_status_bar:
			judge();
			break;
		case R.id.ll_not_choose_input_area:
			judge();
			break;
		case R.id.button7:
			if (conn) {
				click7(v);
			}
			break;
		case R.id.button8:
			if (conn) {
				click8(v);
			}
			break;
		case R.id.button9:
			if (conn) {
				click9(v);
			}
			break;
		case R.id.btndel:
			if (conn) {
				clickdel();
			}
			break;
		case R.id.button4:
			if (conn) {
				click4(v);
			}
			break;
		case R.id.button5:
			if (conn) {
				click5(v);
			}
			break;
		case R.id.button6:
			if (conn) {
				click6(v);
			}
			break;
		case R.id.btnclr:
			if (conn) {
				clickclr();
			}
			break;
		case R.id.button1:
			if (conn) {
				click1(v);
			}
			break;
		case R.id.button2:
			if (conn) {
				click2(v);
			}
			break;
		case R.id.button3:
			if (conn) {
				click3(v);
			}
			break;
		case R.id.button0:
			if (conn) {
				click0(v);
			}
			break;
		case R.id.btnpoint:
			if (conn) {
				clickpoint();
			}
			break;
		case R.id.button00:
			if (conn) {
				click00(v);
			}
			break;
		case R.id.collect_money:
			if (conn) {
				// With no network the tap is ignored and no message is shown.
				if (Utils.isNetworkConnected(CollectMoneyPopupWindowActivity.this)) {
					//判断手机蓝牙是否打开，没打开提示：请打开手机蓝牙

					if(isBuleToothOpen()){
						// With location already granted the payment flow runs at once; otherwise
						// AndPermission asks, and onSucceed or onFailed resume it using
						// REQUEST_CODE_PERMISSION_LOCATION_TO_PAY.
						if (AndPermission.hasPermission(this,
								Manifest.permission.ACCESS_FINE_LOCATION)) {
							//直接执行
							collectMoneyAction();
						} else {
							//提示用户申请权限
							Utils.AndPermissionRequestPermission(this,
									REQUEST_CODE_PERMISSION_LOCATION_TO_PAY,
									rationaleListener,
									Manifest.permission.ACCESS_FINE_LOCATION);
						}

					}else{
						Utils.showToast(CollectMoneyPopupWindowActivity.this, "请打开手机蓝牙");
						collectMoney.setEnabled(true);
					}

				}
			}

			break;
		// The back arrow closes the soft keyboard and any loading bar before finishing.
		case R.id.titlebar1_title_left:
			Utils.closeKeyBoard();
			Utils.closebar();
			finish();
			break;
			default:
				break;
		}
	}

	private boolean isBuleToothOpen() {
		// Reads the default adapter on every call instead of the cached mBluetoothAdapter.
		BluetoothAdapter blueadapter=BluetoothAdapter.getDefaultAdapter();
		
		return blueadapter.isEnabled();
	}

	/**
	 * Shows the coupon list over a dimmed window at alpha 0.5; every button path sets alpha back
	 * to 1. The size is display width minus 100 by height minus 600 pixels, so a 1080x1920 screen
	 * gets 980x1320.
	 */
	private   void showChooseCouponDialog(){
		//添加弹出后 背景变暗
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		View couponView = LayoutInflater.from(this).inflate(
				R.layout.coupon_select_popupwindow, null);
		couponListView = (ListView) couponView.findViewById(R.id.coupon_list);
		Btn_cancel= (Button) couponView.findViewById(R.id.cancel);
		Btn_notUse= (Button) couponView.findViewById(R.id.notUse);

		couponAdapter = new CouponAdapter(this, couponCustomerList);
		couponListView.setAdapter(couponAdapter);
		couponAdapter.notifyDataSetChanged();
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A coupon row stores that coupon's three ids, then opens the current device; the
				// ids reach ToPayActivity once OPEN_SUCC arrives.
				isSelect = true;
				bankCustomerNo = couponCustomerList.get(position).getBankCustomerNo();
				recommendCusNo = couponCustomerList.get(position).getRecommendCusNo();
				customerNo = couponCustomerList.get(position).getCustomerNo();
				Log.e("....请求购买的bankCustomerNo",bankCustomerNo);
				Log.e("....请求购买的recommendCusNo",recommendCusNo);
				Log.i("", "aaa, 444");
				DevInfo d = new  DevInfo();
				d.setId(curIdentifer);
				d.setName(curDeviceName);
				toCheckIsOpen(d);
				closeKeyBoard();
				//背景不变暗
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		Btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyBoard();
				//背景不变暗
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		// Not using a coupon opens the device the same way, leaving the three coupon id fields as
		// they are.
		Btn_notUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelect = false;
				DevInfo d = new  DevInfo();
				d.setId(curIdentifer);
				d.setName(curDeviceName);
				toCheckIsOpen(d);
				Log.i("", "aaa, 111");

				closeKeyBoard();
				//背景不变暗
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		Display display = this.getWindowManager().getDefaultDisplay();
		// Built non-focusable, then made focusable, so the popup takes the back key and touches
		// while shown; outside touches do not dismiss it.
		popWindow = new PopupWindow(couponView,display.getWidth()-100,display.getHeight()-600,false);
		couponView.setFocusableInTouchMode(true);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		popWindow.showAtLocation(et, Gravity.CENTER,0,0);
		popWindow.update();

	}
	/**
	 * Dismisses the coupon popup and clears its field; does nothing when it is absent or already
	 * hidden.
	 */
	protected void closeKeyBoard() {
		Log.i("", "i go to close popWindow1");
		if(popWindow != null && popWindow.isShowing()){
			popWindow.dismiss();
			popWindow = null;
		}
	}

	// 点击0
	private void click0(View v) {
		// Pattern shared by every digit key: exceedscope rejects the key at the length limits; a
		// lone "0" is replaced by the digit; otherwise the digit is appended. For example, str1
		// "0" plus 5 gives "5", and "12" plus 3 gives "123".
		if (exceedscope(str1, "0") == false) {
			// exceedscope2 has already rewritten the display when str1 is "0", so only str1 has to
			// follow here.
			boolean iszero = exceedscope2(str1, "0", et);
			if (iszero) {
				str1 = "0";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "0";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					char[] ch1 = str1.toCharArray();
					// Keeps a single "0" from growing into "00", so the integer part never has
					// more than one leading zero.
					if (!(ch1.length == 1 && ch1[0] == '0')) {
						str1 = str1 + "0";
						et.setText(getString(R.string.money_flag) + str1);
					}
				}
				vi = v;
			}
		}
	}

	// 点击1
	private void click1(View v) {
		// Same flow as click0 without the leading-zero guard; for example "1.2" plus 1 becomes
		// "1.21", and "1.21" plus 1 is rejected by exceedscope.
		if (exceedscope(str1, "1") == false) {
			boolean iszero = exceedscope2(str1, "1", et);
			if (iszero) {
				str1 = "1";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "1";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "1";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击2
	private void click2(View v) {
		if (exceedscope(str1, "2") == false) {
			boolean iszero = exceedscope2(str1, "2", et);
			if (iszero) {
				str1 = "2";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "2";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "2";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击3
	private void click3(View v) {
		if (exceedscope(str1, "3") == false) {
			boolean iszero = exceedscope2(str1, "3", et);
			if (iszero) {
				str1 = "3";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "3";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "3";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击4
	private void click4(View v) {
		if (exceedscope(str1, "4") == false) {
			boolean iszero = exceedscope2(str1, "4", et);
			if (iszero) {
				str1 = "4";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "4";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "4";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击5
	private void click5(View v) {
		if (exceedscope(str1, "5") == false) {
			boolean iszero = exceedscope2(str1, "5", et);
			if (iszero) {
				str1 = "5";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "5";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "5";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击6
	private void click6(View v) {
		if (exceedscope(str1, "6") == false) {
			boolean iszero = exceedscope2(str1, "6", et);
			if (iszero) {
				str1 = "6";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "6";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "6";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击7
	private void click7(View v) {
		// Unlike the other digit keys, this branch does not copy str1 into strold before starting
		// a fresh value.
		if (exceedscope(str1, "7") == false) {
			boolean iszero = exceedscope2(str1, "7", et);
			if (iszero) {
				str1 = "7";
			} else {
				if (flag == 1) {
					str1 = "";
					str1 = str1 + "7";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "7";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击8
	private void click8(View v) {
		if (exceedscope(str1, "8") == false) {
			boolean iszero = exceedscope2(str1, "8", et);
			if (iszero) {
				str1 = "8";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "8";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "8";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击9
	private void click9(View v) {
		if (exceedscope(str1, "9") == false) {
			boolean iszero = exceedscope2(str1, "9", et);
			if (iszero) {
				str1 = "9";
			} else {
				if (flag == 1) {
					strold = str1;
					str1 = "";
					str1 = str1 + "9";
					et.setText(getString(R.string.money_flag) + str1);
					flag = 0;
				} else {
					str1 = str1 + "9";
					et.setText(getString(R.string.money_flag) + str1);
				}
				vi = v;
			}
		}
	}

	// 点击00
	private void click00(View v) {
		// Also refused when two decimals are already typed, or when str1 is empty or a lone "0".
		// Example: "12" gives "1200", "12." gives "12.00", and "1234567" is rejected because 7+2
		// reaches 9 integer digits.
		if (exceedscope(str1, "00") == false) {
			if (str1.contains(".")) {
				String pointamount = str1.substring(str1.indexOf(".") + 1,
						str1.length());
				if (pointamount.length() >= 2) {
					return;
				}
			}
			if (flag == 1) {
				strold = str1;
				str1 = "";
				str1 = str1 + "00";
				et.setText(getString(R.string.money_flag) + str1);
				flag = 0;
			} else {
				char[] ch1 = str1.toCharArray();
				if (!(ch1.length == 1 && ch1[0] == '0') && ch1.length != 0) {
					str1 = str1 + "00";
					et.setText(getString(R.string.money_flag) + str1);
				}
			}
			vi = v;
		}
	}

	private void clickdel() {
		// Removes the last character; deleting the only character leaves str1 empty, so the
		// display shows only money_flag and collectMoneyAction then asks for an amount.
		if (str1 != "") {
			int length = str1.length();
			if (length > 1) {
				str1 = str1.substring(0, length - 1);
			} else {
				str1 = "";
			}
			et.setText(getString(R.string.money_flag) + str1);
		}
	}

	/**
	 * Resets the amount to "0"; the other fields reset here are not read anywhere in the shown
	 * code.
	 */
	private void clickclr() {
		b = 0;
		c = 0;
		g = 0;
		str1 = "0";
		et.setText(getString(R.string.money_flag) + str1);
	}

	private void clickpoint() {
		// An empty value becomes "0."; otherwise a point is appended only when none is present, so
		// "12" becomes "12." and "12.5" stays as it is.
		if (exceedscope(str1, ".") == false) {
			if (str1 == "") {
				str1 = str1 + "0.";
				et.setText(getString(R.string.money_flag) + str1);
			} else {
				int x = 0;
				char[] ch1 = str1.toCharArray();
				for (int i = 0; i < ch1.length; i++) {
					if (ch1[i] == '.') {
						x++;
					}
				}
				if (x == 0) {
					str1 = str1 + ".";
					et.setText(getString(R.string.money_flag) + str1);
				}
			}

		}
	}

	// 控制整数不超过8位；小数个数不超过2位
	private boolean exceedscope(String str, String input) {
		boolean exceed = false;
		String pointamount;
		int inputlength = input.length();
		if (str.length() == 0) {
			exceed = false;

		} else {
			if (str.length() >= 11) {
				exceed = true;
			}
			if (str.contains(".")) {
				pointamount = str.substring(str.indexOf(".") + 1, str.length());
				if (pointamount.length() + inputlength >= 3) {
					exceed = true;
				}
			} else {
				if ((str.length() + inputlength) >= 9) {
					if (!(".".equals(input))) {
						exceed = true;
					}
				}
			}
		}
		return exceed;
	}

	// 当前为0时，直接用输入内容替换显示
	private boolean exceedscope2(String strP, String inputP, EditText etP) {
		boolean iszero = false;
		if ("0".equals(strP)) {
			etP.setText(getString(R.string.money_flag) + inputP);
			iszero = true;
		}
		return iszero;
	}
	
	/**
	 * Shows the "no device" panel in red and blanks the display, so any amount typed earlier is
	 * dropped until a device is chosen again.
	 */
	private void notDeviceChoosed(){
		
		chooseADevice.setVisibility(View.INVISIBLE);
		noChooseDevice.setVisibility(View.VISIBLE);
		statusText.setText(getString(R.string.device_unconnect));
		statusText.setTextColor(getResources().getColor(R.color.red1));
		ll_not_choose_input_area.setBackgroundResource(R.color.gray);
		conn = false;
		et.setText("");
	}
	/**
	 * Shows the chosen device name through an HTML string resource. The "0" placeholder comes back
	 * only when the display was blanked by notDeviceChoosed; an amount already shown is kept.
	 */
	private void deviceChoosed(String snshow){
		
		noChooseDevice.setVisibility(View.INVISIBLE);
		chooseADevice.setVisibility(View.VISIBLE);
		statusText.setTextColor(getResources().getColor(
				R.color.color_text));
		statusText.setText(Html
				.fromHtml(getString(R.string.device_connect, snshow)));
		ll_input_area.setBackgroundResource(R.color.white);
		String getAmount = et.getText().toString().trim();
		if ("".equals(getAmount)) {
			et.setHint(getString(R.string.please_input_amount));
			et.setText(getString(R.string.money_flag) + "0");
		}
		conn = true;
	}
	
	/**
	 * 判断是否都绑定了蓝牙地址。
	 * @return
	 */
	private boolean isBindDevAllExistBluthId() {
		boolean allExist = true;
		posList = bindPos.queryBindPosList(CollectMoneyPopupWindowActivity.this, SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this), SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this));
		for (BindPos o : posList) {
			String posBluetooth = o.getPosBluetooth();
			if (posBluetooth == null || "".equals(posBluetooth) || (posBluetooth!=null && !"".equals(posBluetooth) && !posBluetooth.contains("android:"))) {
				allExist = false;
				break;
			} 
		}
		 return allExist;
	}

	//校验输入金额，通过后开始收款流程
	private void collectMoneyAction() {
		// Reached only after a conn-gated collect tap, directly or through the permission
		// callbacks. The first character is dropped because every keypad handler places money_flag
		// there.
		amount = et.getText().toString().trim();
		if ("".equals(amount)) {
			Utils.showToast(CollectMoneyPopupWindowActivity.this,
					getString(R.string.input_amount));
		} else {
			amount = amount.substring(1);
			if ("".equals(amount)) {
				Utils.showToast(CollectMoneyPopupWindowActivity.this,
						getString(R.string.input_amount));
			} else if (".".equals(amount)) {
				Utils.showToast(CollectMoneyPopupWindowActivity.this,
						getString(R.string.input_amount));
			} else {
				// The keypad only emits digits and a single point, so parsing succeeds; "12."
				// parses as 12.0 and "0." as 0.0, which gets the input_amount toast. An amount
				// such as 9.5 is under 10 and is refused with the minimum-amount toast.
				amountd = Double.parseDouble(amount);
				if (amountd == 0.0) {
					Utils.showToast(CollectMoneyPopupWindowActivity.this,
							getString(R.string.input_amount));
				} else if (amountd<10) {
					Utils.showToast(CollectMoneyPopupWindowActivity.this,
							getString(R.string.input_amount_bigger_10));
				} else {
					// checkValidateIn7Day loads the chosen device into curIdentifer and
					// curDeviceName and starts the coupon request.
					checkValidateIn7Day();
				}
			}
		}
	}

	/**
	 * Linear search of the last automatic scan's results by Bluetooth id; a null or empty list
	 * returns false.
	 */
	private boolean isDeviceOn(String identifier) {
		if (autoDeviceList != null) {
			Log.i("", "自动搜索设备isDeviceOn，identifier=" + identifier
					+ ",autoDeviceList=" + autoDeviceList.size());
		} else {
			Log.i("", "自动搜索设备isDeviceOn，identifier=" + identifier
					+ ",autoDeviceList=null");
		}
		if (autoDeviceList != null && autoDeviceList.size() > 0) {
			Iterator iterator = autoDeviceList.iterator();
			DevInfo d;
			do {
				if (!iterator.hasNext()){
					return false;
				}
				d = (DevInfo) iterator.next();
			} while (!identifier.equals(d.getId().toString()));
			return true;
		}
		return false;
	}
	/**
	 * Parsed by handleCustomerStatusResult on a worker thread and read by toJudgeCustomerAmount on
	 * the main thread after GET_CUSTOMER_STATUS_SUCCESS.
	 */
	private CustomerStatusBean bean;
	/**
	 * Shows a loading bar and requests the customer status on a worker thread; without a network
	 * nothing happens. Exceptions, including parse errors in handleCustomerStatusResult, post
	 * GET_CUSTOMER_STATUS_FAIL.
	 */
	private void toGetCustomerStatus() {
		if(Utils.isNetworkConnected(CollectMoneyPopupWindowActivity.this)){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this, null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getCustomerStatus(CollectMoneyPopupWindowActivity.this,
								Utils.getBaseUrl(CollectMoneyPopupWindowActivity.this),
								SaveInfoUtil
										.getUserId(CollectMoneyPopupWindowActivity.this),
								SaveInfoUtil
								.getLoginKey(CollectMoneyPopupWindowActivity.this));

						handleCustomerStatusResult(resJson);
					} catch (Exception e) {
						Utils.sendMsgToHandler(handler, GET_CUSTOMER_STATUS_FAIL);
					}
				}
			}).start();
			
			
		}
	}
	/**
	 * On "00", parses mobileData into bean and saves its picture status, settle card and customer
	 * level before posting success; force-quit codes show the offline dialog from this worker
	 * thread; any other code or a null response posts failure.
	 */
	private void  handleCustomerStatusResult(String resJson){
		if(resJson!=null){
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
					HttpClientBean.class);
			if (httpClientBean.getCode() != null
					&& "00".equals(httpClientBean.getCode().trim())) {
				bean = Utils.getGson().fromJson(httpClientBean.getMobileData(), CustomerStatusBean.class);
				SaveInfoUtil
    			.savePicStatus(CollectMoneyPopupWindowActivity.this, bean.getPicStatus());
    			SaveInfoUtil
    			.saveSettleCard4ys(CollectMoneyPopupWindowActivity.this, bean.getSettleCard4ys());
    			SaveInfoUtil
    			.saveCustomerLevel(CollectMoneyPopupWindowActivity.this, bean.getCustomerTypeLevel());
		    	
		        
				Utils.sendMsgToHandler(handler, GET_CUSTOMER_STATUS_SUCCESS);
			} else {
				if(Utils.isForceQuit(httpClientBean.getCode().trim())){
					Utils.showForceOfflineDialog(CollectMoneyPopupWindowActivity.this,httpClientBean.getCode().trim());
				}else{
					Utils.sendMsgToHandler(handler, GET_CUSTOMER_STATUS_FAIL);
				}
			}
			
		}else{
			Utils.sendMsgToHandler(handler, GET_CUSTOMER_STATUS_FAIL);
		}
		
	}
	/**
	 * Level "11" always shows its limit warning; "22" and "33" and any other level compare amountd
	 * with a limit read from a string resource. The warning does not stop the flow:
	 * checkValidateIn7Day runs after every level. An empty level posts GET_CUSTOMER_STATUS_FAIL.
	 */
	private void toJudgeCustomerAmount() {
		if(bean.getCustomerTypeLevel()!=null&&!"".equals(bean.getCustomerTypeLevel())){
			String customerTypeLevel = bean.getCustomerTypeLevel();
			if("11".equals(customerTypeLevel)){
				toShowLimitDialog(getString(R.string.outNumberOfinitCustomerAmount));
			}else if("22".equals(customerTypeLevel)){
				if(amountd>Double.parseDouble(getString(R.string.baseCustomerAmount))){
					toShowLimitDialog(getString(R.string.outNumberOfbaseCustomerAmount));
				}
			}else if("33".equals(customerTypeLevel)){
				if(amountd>Double.parseDouble(getString(R.string.authenticationCustomerAmount))){
					toShowLimitDialog(getString(R.string.outNumberOfauthenticationCustomerAmount));
				}
			}else{
				if(amountd>Double.parseDouble(getString(R.string.highLevelCustomerAmount))){
					toShowLimitDialog(getString(R.string.outNumberOfhighLevelCustomerAmount));
				}
			}
			checkValidateIn7Day();
		}else{
			Utils.sendMsgToHandler(handler, GET_CUSTOMER_STATUS_FAIL);
		}
	}
	
    /**
     * Combines two saved statuses into one code: "01" when the bank-card auth status is not "00",
     * "02" when it is "00" but the saved card status is not, and "03" when both are "00".
     */
    private String currentStatus() {
        String result;
        if("00".equals(idCardStatus)){
            if("00".equals(SaveInfoUtil.getCardStatus(CollectMoneyPopupWindowActivity.this))){
                result="03";
            }else{
                result="02";
            }
        }else{
            result="01";
        }
        return result;
    }
	/**
	 * Shows msg with a single OK button that only dismisses it.
	 */
	private void toShowLimitDialog(String msg){
		builder = new MessageDialog.Builder(this);				
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.ensure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	private void checkValidateIn7Day() {
		Pos chkPos = posObj.getChkItem(CollectMoneyPopupWindowActivity.this,
				SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
				SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this)
		);
		// chkPos is non-null here because conn, which gates the collect tap, is set only after
		// getChkItem returned a device.
		curIdentifer = chkPos.getIdentifier();
		curDeviceName = chkPos.getName();

		getCouponData();
	}

	private void getCouponListToPay() {

		// The loop reads index 0 on each pass, so the ids always come from the first coupon in the
		// list; with no coupons the device is opened with the ids left as they were.
		if(couponCustomerList.size()>0){
			for (int i = 0; i < couponCustomerList.size(); i++) {
				bankCustomerNo = couponCustomerList.get(0).getBankCustomerNo();
				recommendCusNo = couponCustomerList.get(0).getRecommendCusNo();
				customerNo = couponCustomerList.get(0).getCustomerNo();
			}
			DevInfo d = new  DevInfo();
			d.setId(curIdentifer);
			d.setName(curDeviceName);
			toCheckIsOpen(d);
		}else{
			//自动弹设备密码键盘等一系列判断
			DevInfo d = new  DevInfo();
			d.setId(curIdentifer);
			d.setName(curDeviceName);
			toCheckIsOpen(d);
		}


	}

	/**
	 * Dispatches on the device-name prefix. ME30 goes through the check service and
	 * checkInterface; every other family goes through its pay service and toPayInterface. Both end
	 * as OPEN_SUCC or OPEN_FAIL in the handler. An unknown prefix shows the unsupported-device
	 * toast, and collect stays disabled until onResume.
	 */
	private void toCheckIsOpen(final DevInfo d) {
		Log.i("", "已经购买的优惠卷结算，开始打开设备");
		if(curDeviceName.startsWith("M18")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 15);
			toPayLandi.check(CollectMoneyPopupWindowActivity.this,d, toPayInterface);
		}else if(curDeviceName.startsWith("M35")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 15);
			toPayLandi.check(CollectMoneyPopupWindowActivity.this,d, toPayInterface);
		}else if(curDeviceName.startsWith("P27")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 15);
			toPayDonglian.check(CollectMoneyPopupWindowActivity.this,d, toPayInterface);
		}else if(curDeviceName.startsWith("P84")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 15);
			toPayDonglian.check(CollectMoneyPopupWindowActivity.this,d, toPayInterface);
		}else if(curDeviceName.startsWith("ME30")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 15);
			toCheckNewlandService.check(CollectMoneyPopupWindowActivity.this, d, checkInterface);
		}else if(curDeviceName.startsWith("TY711")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayTianyu.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else if(curDeviceName.startsWith("TY633")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayTianyu.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else if(curDeviceName.startsWith("SM10")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayGuoWei.check(CollectMoneyPopupWindowActivity.this,d, toPayInterface);
		}else if(curDeviceName.startsWith("SM30")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayGuoWei.check(CollectMoneyPopupWindowActivity.this,d, toPayInterface);
		}else if(curDeviceName.startsWith("A80")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayJinHongLin.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else if(curDeviceName.startsWith("M60-A")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayJinHongLin.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else if(curDeviceName.startsWith("ZCS01")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayZhongCi.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else if(curDeviceName.startsWith("MP60")){
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			toPayMoFang.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else if(curDeviceName.startsWith("M7")) {
			Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
			topayItron.check(CollectMoneyPopupWindowActivity.this, d, toPayInterface);
		}else{
			Utils.showToast(CollectMoneyPopupWindowActivity.this, getString(R.string.no_support_device));
		}
	}


	/**
	 * Adapter the pay services report into; only check() drives this screen by turning its result
	 * into OPEN_SUCC or OPEN_FAIL, while toPay() just re-enables collect.
	 */
	class MyToPayInterface  implements ToPayInterface {

		@Override
		public void toPayInputPwdTip(int onlyForTipOk) {
		}

		@Override
		public MyExtra getMyExtra() {
			return null;
		}

		@Override
		public void toPay(boolean result, String respcode, String respMsg,
				ExtendPayBean extendPayBean, String signData) {
			collectMoney.setEnabled(true);
		}

		@Override
		public void check(boolean result, String msg) {
			if(result){
				UIHelper.sendMsgToHandler(handler, OPEN_SUCC,msg);
			}else{
				UIHelper.sendMsgToHandler(handler, OPEN_FAIL,msg);
			}
		}
		

		@Override
		public void closeDev() {
		}
	}
	/**
	 * Adapter for the check service used for ME30: the check result becomes OPEN_SUCC or
	 * OPEN_FAIL, and a device close becomes CLOSE_DEV.
	 */
	class MyCheckInterface  implements CheckInterface{

		@Override
		public void check(boolean result, String msg) {
			if(result){
				UIHelper.sendMsgToHandler(handler, OPEN_SUCC,msg);
			}else{
				UIHelper.sendMsgToHandler(handler, OPEN_FAIL,msg);
			}
			
			
		}

		@Override
		public void closeDev() {
			UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
		}
		
	}
	
	/**
	 * Adapter for the initialisation services: the result becomes INITIAL_SUCC or INITIAL_FAIL
	 * carrying the service message, and a close becomes CLOSE_DEV.
	 */
	class MyInitialInterface implements InitialInterface{

		@Override
		public void initial(boolean result,String msg) {
			if(result){
				UIHelper.sendMsgToHandler(handler, INITIAL_SUCC, msg);
			}else{
				UIHelper.sendMsgToHandler(handler, INITIAL_FAIL, msg);
			}
			
		}

		@Override
		public void closeDev() {
			UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
		}
		
	}
	
	/**
	 * Created while the activity is constructed, so messages run on the main thread; this is where
	 * worker threads, Timers and reader callbacks hand their results back to the UI.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
			case GET_COUPON_SUCC:
				getCouponListToPay();
				break;
			// Without usable coupons the coupon ids are cleared and the device is opened anyway,
			// so payment goes on with no coupon.
			case GET_COUPON_FAIL:
				bankCustomerNo = null;
				recommendCusNo = null;
				customerNo = null;
				DevInfo d = new  DevInfo();
				d.setId(curIdentifer);
				d.setName(curDeviceName);
				toCheckIsOpen(d);
				break;
				case SEARCHING_FINISH:
				searchFinish();
				break;
			case AUTO_SEARCHING_FINISH:
				autoSearchFinish();
				break;
			// Posted after the device's Android id is recorded. After a choose-driven
			// initialisation it shows the success dialog; otherwise it opens ToPayActivity without
			// coupon extras.
			case ADD_COMPLETION_BLUTHID:
				collectMoney.setEnabled(true);
				if ("CHOOSE_TO_INIT".equals(ACTION)) {
					Log.i("", "获取缓存，设置3,蓝牙id："+curIdentifer+",蓝牙name:"+curDeviceName);
					toShowDialogBindDeviceResult(
							CollectMoneyPopupWindowActivity.this, true,
							getString(R.string.initial_succ));
				} else {
					Log.i("", "aaa, 333");
					Intent intent = new Intent(CollectMoneyPopupWindowActivity.this,
							ToPayActivity.class);
					intent.putExtra("vipFlag", isVIP ? 1 : 0);
					intent.putExtra("amount", amount);
					intent.putExtra("identifier", curIdentifer);
					startActivity(intent);
				}	
				break;
			// The reader opened. A device missing from local storage is initialised first, with
			// firstInitial true, and the payment screen is not opened; otherwise ToPayActivity
			// gets the amount, VIP flag, device id and the coupon ids, which may be null.
			case OPEN_SUCC:
				collectMoney.setEnabled(true);
				Utils.closebar();
				Pos p = posObj.getPosByIdentifier(
						CollectMoneyPopupWindowActivity.this,
						SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
						SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this),
						curIdentifer
				);
				if (p == null) {
					final DevInfo dInfo = new  DevInfo();
					dInfo.setId(curIdentifer);
					dInfo.setName(curDeviceName);
					ACTION = "CHOOSE_TO_INIT";
					toInitDev(dInfo, true);
				} else {		
						Log.i("", "aaa, 222");
						Intent intent = new Intent(CollectMoneyPopupWindowActivity.this,
								ToPayActivity.class);
						intent.putExtra("amount", amount);
						intent.putExtra("vipFlag", isVIP ? 1 : 0);
						intent.putExtra("identifier", curIdentifer);
						intent.putExtra("buyCount", "0");
						intent.putExtra("bankCustomerNo",bankCustomerNo);
						intent.putExtra("customerNo",customerNo);
						intent.putExtra("recommendCusNo",recommendCusNo);
						startActivity(intent);
				
				}
				break;
			case OPEN_SUCC_TO_CLOSE:
				collectMoney.setEnabled(true);
				closeDev();
				break;
			// Closes the reader before recording its Android Bluetooth id; closeDev picks the
			// service by curDeviceName, so that field must still name this device.
			case INITIAL_SUCC:
				collectMoney.setEnabled(true);
				String astr=(String)msg.obj;
    			closeDev();
    			Utils.closebar();
    			toAddCompletionBluthId();
				break;
			// Choose-driven initialisations report the service message in a dialog; any other
			// failure shows the generic open-failed toast.
			case INITIAL_FAIL:
				collectMoney.setEnabled(true);
				String bstr=(String)msg.obj;
				closeDev();
				Utils.closebar();
				if ("CHOOSE_TO_INIT".equals(ACTION)) {
					toShowDialogBindDeviceResult(
							CollectMoneyPopupWindowActivity.this, false,
							bstr);
				} else {
					Utils.showToast(CollectMoneyPopupWindowActivity.this,
							getString(R.string.open_fail_check));
				}	
				break;
			// Posted by toChooseDevice after marking the device; restores full window brightness.
			case CHOOSE_SUCC:
                WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				 getWindow().setAttributes(params);
				break;
			case TO_SUCC:
				break;
			case CLOSE_DEV:
				collectMoney.setEnabled(true);
				Utils.closebar();
				break;
			case CHOOSE_FAIL:
				Utils.showToast(CollectMoneyPopupWindowActivity.this, getString(R.string.pls_choose_coupon));
				break;
			case AUTO_SEARCHING_FINISH_LATER:
				break;
			// Hands off to the amount check against the customer's level limits.
			case GET_CUSTOMER_STATUS_SUCCESS:
				Utils.closebar();
				toJudgeCustomerAmount();
				break;
			case GET_CUSTOMER_STATUS_FAIL:
				Utils.closebar();
				Utils.showToast(CollectMoneyPopupWindowActivity.this, getString(R.string.get_customer_status_faile));
				break;

			case CONNECT_SERVER_FAIL:
				collectMoney.setEnabled(true);
				Utils.showToast(CollectMoneyPopupWindowActivity.this, "连接服务器失败");
				break;
			case OPEN_FAIL:
				collectMoney.setEnabled(true);
				Utils.closebar();
				Utils.showToast(CollectMoneyPopupWindowActivity.this,
						getString(R.string.open_fail_check));
				break;
			case INVALID_COUPON:
				collectMoney.setEnabled(true);
				Utils.closebar();
				Utils.showToast(CollectMoneyPopupWindowActivity.this,(String)msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Starts an automatic scan unless a manual search has already set autoSearchStop.
	 */
	Runnable autoSearchThread = new Runnable() {
        public void run() {
        	Log.i("", "自动搜索设备开始，autoSearchStop="+autoSearchStop);
        	if(!autoSearchStop){
        		autoSearchDevice();
        	}
            
        }

    };
	
	/**
	 * Collects devices during a scan. A found device is kept only if its name starts with one of
	 * the supported prefixes, which must match those in toCheckIsOpen, toInitDev and closeDev;
	 * adding a reader family means editing all four lists.
	 */
	private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Bluetooth was off when the search started: discovery starts once it is on.
            if (startScaning && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                mBluetoothAdapter.startDiscovery();
            }
            // When discovery finds a device
            if(startScaning&&BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String identifier = device.getAddress();
                DevInfo d = new DevInfo();
				d.setId(identifier);
				d.setName(device.getName());
				Log.i("", "search mydevice:identifier=" + device.getAddress());
				Log.i("", "search mydevice:name=" + device.getName());
				
				// getName() can return null for unnamed devices; the isEmpty check runs first, so
				// the startsWith calls never see null.
				if(!TextUtils.isEmpty(d.getName()) && (device.getName().startsWith("M18")
						|| device.getName().startsWith("M35") || device.getName().startsWith("P27")
						|| device.getName().startsWith("P84") || device.getName().startsWith("TY711")
						|| device.getName().startsWith("TY633") || device.getName().startsWith("ME30")
						|| device.getName().startsWith("SM10") || device.getName().startsWith("SM30")
						|| device.getName().startsWith("A80") || device.getName().startsWith("M60-A")
						|| device.getName().startsWith("ZCS01") || device.getName().startsWith("MP60")
						|| device.getName().startsWith("M7"))){
                    // deviceList is non-null here because startScaning becomes true only after a
                    // search method has created it.
                    deviceList.add(d);
                    if(!autoSearchStop){
                    	// Outside a manual search, autoDeviceList points at the same list object,
                    	// so later additions show in both.
                    	autoDeviceList = deviceList;
                    }
				}	
            }
        }
    };
    
  //回调的接口
    private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(CollectMoneyPopupWindowActivity.this);
			builder.setTitle(R.string.waring_tip)
					.setMessage(R.string.message_permission_rationale_location);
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
					rationale.cancel();
				}
			});
			builder.show();
		}
	};
	
	
	/**
	 * When every bound device already has an Android Bluetooth id, a chooser is built from those
	 * stored entries with no scan; otherwise location permission is needed and a Bluetooth
	 * discovery scan runs instead.
	 */
	private void judge() {
		

		bindDevAllExistBluthId = isBindDevAllExistBluthId();
		if (bindDevAllExistBluthId) {
			ArrayList<DevInfo> dlist = new ArrayList<DevInfo>();
			for (BindPos o : posList) {
				DevInfo d = new DevInfo();
				String posBluetooth = o.getPosBluetooth();
				Log.i("", "服务端的设备蓝牙信息，" + posBluetooth);
				if (posBluetooth != null && !"".equals(posBluetooth) ) {
					String[] posBluetooths = posBluetooth.split("&");
					// Each stored entry has the form "name&ids", where ids may hold several
					// platform-tagged parts joined by "++". For example,
					// "M18X&iOS:abc++android:11:22" gives the name "M18X" and the id "11:22". An
					// entry without '&' has no ids and is skipped.
					String bluetoothids = posBluetooths.length > 1 ? posBluetooths[1] : null;
					// Values without an "android:" part add nothing to the chooser.
					if(bluetoothids != null && !"".equals(bluetoothids) && bluetoothids.contains("android:")){
						if(bluetoothids.contains("++")){
							// The regex "\\++" matches one or more '+' characters, so
							// "iOS:abc++android:11:22" splits into "iOS:abc" and "android:11:22";
							// the loop stops at the first Android part.
							String[] bluetoothidarray = bluetoothids.split("\\++");
							for(int k=0;k<bluetoothidarray.length;k++) {
								String androidbluetoothid = bluetoothidarray[k];
								if(androidbluetoothid != null && !"".equals(androidbluetoothid) && androidbluetoothid.contains("android:")){
									androidbluetoothid = androidbluetoothid.replace("android:", "");
									d.setId(androidbluetoothid);
									d.setName(posBluetooths[0]);
									dlist.add(d);
									break;
								}
							}
						}else{
							String androidbluetoothid = bluetoothids.replace("android:", "");
							d.setId(androidbluetoothid);
							d.setName(posBluetooths[0]);
							dlist.add(d);
						}
					}
				}
			}

			if (dlist != null && dlist.size() >= 1) {
				showChooseDevDialog(dlist);
			}
		}else{
			if (AndPermission.hasPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				//直接执行
				toShowDialogSearchDevice();
			} else {
				//提示用户申请权限
				Utils.AndPermissionRequestPermission(this,
						REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE,
						rationaleListener,
						Manifest.permission.ACCESS_FINE_LOCATION);
			}

		}

	}
	
	/**
	 * Rebuilds the static device adapter from dlist and shows it over a window dimmed to 0.5; the
	 * dismiss listener restores brightness whatever closed the popup.
	 */
	private void showChooseDevDialog(ArrayList<DevInfo> dlist) {
    	
        //添加弹出后 背景变暗
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        View devView = LayoutInflater.from(this).inflate(
                R.layout.dev_popupwindow, null);
        devListView = (ListView) devView.findViewById(R.id.dev_list);
        cancelBtn = (Button) devView.findViewById(R.id.cancel);
        if (devAdapter != null) {
        	devAdapter.clear();
        	devAdapter = null;
        }
        devAdapter = new DeviceAdapter(this);
        for (DevInfo o : dlist) {
        	devAdapter.addDevize(o);
        }
        
        devListView.setAdapter(devAdapter);
        devAdapter.notifyDataSetChanged();
        devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	DevInfo chooseDev = devAdapter.getDeviceInfo(position);
            	update(chooseDev);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeChooseDevKeyBoard();
			}
		});
        Display display = this.getWindowManager().getDefaultDisplay();
            // Height is the screen height minus 600, but never under 600: 1920 gives 1320, while
            // 1000 would give 400 and is raised to 600.
            popupWindow = new PopupWindow(devView,display.getWidth()-100,display.getHeight() - 600>600?display.getHeight() - 600:600,false);
        devListView.setFocusableInTouchMode(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                //消失后恢复背景亮度
                WindowManager.LayoutParams params = getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.showAtLocation(ll_input_area, Gravity.CENTER,0,0);
    }

	/**
	 * Makes the picked device current. A device missing from local storage is initialised as a
	 * first-time choice; a known one becomes the only device flagged connected, and the focus
	 * change after the popup closes refreshes the status bar through isBlueidExist.
	 */
	private void update(DevInfo chooseDev) {
		curIdentifer = chooseDev.getId();
		curDeviceName = chooseDev.getName();
		Log.i("", "获取缓存，设置2,蓝牙id："+chooseDev.getId()+",蓝牙name:"+chooseDev.getName());
		closeChooseDevKeyBoard();
		Pos pos = posObj.getPosByIdentifier(CollectMoneyPopupWindowActivity.this,
				SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
				SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this),
				curIdentifer);
		if (pos == null) {
			final DevInfo d = new  DevInfo();
			d.setId(curIdentifer);
			d.setName(curDeviceName);
			ACTION = "CHOOSE_TO_INIT";
			toInitDev(d, true);
		} else {
			if (posObj.setAllNotConnect(CollectMoneyPopupWindowActivity.this,
					SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
					SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this)
			)) {
				posObj.setConnectByIdentifier(CollectMoneyPopupWindowActivity.this,
						SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
						SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this),
						curIdentifer,
						1
				);
				
			}
		}
	}
	/**
	 * Restores brightness even when no popup is showing, then dismisses the device chooser if it
	 * is open.
	 */
	public void closeChooseDevKeyBoard() {
        Log.i("", "i go to close popupwindow1");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
		if(popupWindow != null && popupWindow.isShowing()){
			Log.i("", "i go to close popupwindow2");
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	
	/**
	 * Both entry points run the same manual search.
	 */
	private void toShowDialogSearchDevice(){
		searchDevice();
	}
	private void getDevList(){
		searchDevice();
	}
	/**
	 * Manual scan: blocks automatic scans, asks Bluetooth to turn on and restarts discovery. A
	 * Timer posts SEARCHING_FINISH after 5000 ms; because the Timer thread cannot touch views, the
	 * result goes through handler.
	 */
	private void searchDevice(){
		autoSearchStop = true;
		Utils.loadingBar(CollectMoneyPopupWindowActivity.this, null, 0, 10);
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
		startScaning = true;
       
        deviceList = new ArrayList<DevInfo>();
        // A running discovery is cancelled first so the new one starts clean. If the adapter is
        // still turning on, startDiscovery fails here and the receiver starts discovery once
        // STATE_ON arrives.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
        timer = new Timer();
        timer.schedule(new TimerTask(){ 
            public void run() { 
            	UIHelper.sendMsgToHandler(handler, SEARCHING_FINISH);
            } 
         }, 5000);
		
	}
	/**
	 * Automatic variant of searchDevice: it clears the previous automatic results and finishes
	 * after 3000 ms with AUTO_SEARCHING_FINISH.
	 */
	private void autoSearchDevice(){
		Log.i("", "自动搜索设备开始");
		
		if (!autoSearchStop) {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.enable();
			}
			startScaning = true;
				        
	        deviceList = new ArrayList<DevInfo>();
	        if (mBluetoothAdapter.isDiscovering()) {
	            mBluetoothAdapter.cancelDiscovery();
	        }
	        
			deviceList = new ArrayList<DevInfo>();
			if(autoDeviceList != null) {
				autoDeviceList.clear();
			}
			mBluetoothAdapter.startDiscovery();
			timer = new Timer();
			timer.schedule(new TimerTask(){ 
				public void run() { 
					UIHelper.sendMsgToHandler(handler, AUTO_SEARCHING_FINISH);
				} 
			}, 3000);
		}
	}
	
	/**
	 * Keeps the first device for each id. The inner loop runs from the end so a removal never
	 * shifts an index still to be visited: [A,B,A,C,B] loses index 2, giving [A,B,C,B], then index
	 * 3, giving [A,B,C].
	 */
	private void removeDuplicate(List<DevInfo> list) {     
	     for ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ ) {     
	        for ( int  j  =  list.size()  -   1 ; j  >  i; j -- ) {   
	           if  (list.get(j).getId().equals(list.get(i).getId())) {     
	              list.remove(j);     
	           }     
	        }     
	     }     
	}
	
	/**
	 * Ends a manual scan, removes duplicates and tags each device: status 1 when it is already
	 * stored locally, else 0, and connected when the stored flag is 1. An empty result shows a
	 * toast but the list popup still opens.
	 */
	private void searchFinish() {
		mBluetoothAdapter.cancelDiscovery();
		startScaning = false;
        removeDuplicate(deviceList);
        for (DevInfo o : deviceList) {
        	Pos pos = posObj.getPosByIdentifier(CollectMoneyPopupWindowActivity.this,
    				SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
    				SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this),
        			o.getId());
        	// pos is a Pos object, so the string comparison never matches and only the null test
        	// decides the status.
        	if ("".equals(pos) || pos == null) {
        		o.setStatus(0);
        	}else{
        		o.setStatus(1);
        	}
        	if (pos != null) {
            	if (pos.getIsConnect() == 1) {
                	o.setConnect(true);
            	} else {
                	o.setConnect(false);
            	}       		
        	} else {
            	o.setConnect(false);
        	}
        }
        Log.i("", "发现设备，完成");
        Utils.closebar();
        if (deviceList == null || (deviceList != null && deviceList.size() == 0)) {
        	Utils.showToast(CollectMoneyPopupWindowActivity.this,getString(R.string.find_device_fail_check));
        }
      //添加弹出后 背景变暗
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
		Utils.showDeviceListPopupWindow(
				CollectMoneyPopupWindowActivity.this,
				rl_status_bar,
				0,
				0,
				"20000",
				getString(R.string.choose),
                deviceList,
				new DeviceListPopupWindowListener() {

					@Override
					public void getDeviceList() {
						Utils.closeKeyBoard();
						getDevList();
					}

					@Override
					public void onCancel() {
						Utils.closeKeyBoard();
						//背景不变暗
				        WindowManager.LayoutParams params = getWindow()
				                .getAttributes();
				        params.alpha = 1f;
				        getWindow().setAttributes(params);
					}

					// A connected device shows "already chosen" unless its status is 2. An
					// unconnected stored device (status 1) only needs confirming; status 2 is
					// confirmed without a first-time init, and anything else is confirmed as a
					// first-time initialisation.
					@Override
					public void showDiag(Context context,
							DevInfo chooseDevice) {
						Utils.closeKeyBoard();
						if (chooseDevice.isConnect()) {
							if(chooseDevice.getStatus() == 2){
								toShowDialogChooseDevice(
										CollectMoneyPopupWindowActivity.this,
										chooseDevice, false);
							}else{
								Utils.showToast(
										CollectMoneyPopupWindowActivity.this,
										getString(R.string.have_choose_the_device));
							}

						}else{
							if (chooseDevice.getStatus() == 1) {
								toChooseDevice(
										CollectMoneyPopupWindowActivity.this,
										chooseDevice);
							} else{
								if (chooseDevice.getStatus() == 2) {
									toShowDialogChooseDevice(
											CollectMoneyPopupWindowActivity.this,
											chooseDevice, false);
								} else {
									toShowDialogChooseDevice(
											CollectMoneyPopupWindowActivity.this,
											chooseDevice, true);
								}
							}
						}
						
					}
		});
	}
	private void autoSearchFinish() {
		mBluetoothAdapter.cancelDiscovery();
        startScaning = false;

        
    	UIHelper.sendMsgToHandler(handler, AUTO_SEARCHING_FINISH_LATER);

        Log.i("", "自动搜索设备完成，搜索设备列表如下");

        if(autoDeviceList != null && autoDeviceList.size() > 0){
        	for(int i=0;i<autoDeviceList.size();i++) {
    			DevInfo dd = autoDeviceList.get(i);
    			Log.i("", "自动搜索设备，id="+dd.getId()+", name="+dd.getName());
    		}
        }

	}
	
	
	/**
	 * Does nothing if the activity is finishing. Confirming starts initialisation of the device
	 * with firstInitial; cancelling reopens the same device list popup with the same choice logic.
	 */
	private void toShowDialogChooseDevice(final Context context,
			final DevInfo chooseDevice, final boolean firstInitial) {
		if (!((Activity) context).isFinishing()) {
			curIdentifer = chooseDevice.getId();
			curDeviceName = chooseDevice.getName();
			
			builder = new MessageDialog.Builder(context);				
			builder.setMessage(getString(R.string.sure_to_choose_tip,
					chooseDevice.getName()));
			builder.setTitle(getString(R.string.waring_tip));
			builder.setPositiveButton(getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							ACTION = "CHOOSE_TO_INIT";
							toInitDev(chooseDevice, firstInitial);
						}
					});
			
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//添加弹出后 背景变暗
					        WindowManager.LayoutParams params = getWindow()
					                .getAttributes();
					        params.alpha = 0.5f;
					        getWindow().setAttributes(params);
							Utils.showDeviceListPopupWindow(
									CollectMoneyPopupWindowActivity.this,
									rl_status_bar,
									0,
									0,
									"20000",
									getString(R.string.choose),
                                    deviceList,
									new DeviceListPopupWindowListener() {

										@Override
										public void getDeviceList() {
											Utils.closeKeyBoard();
											getDevList();
										}

										@Override
										public void onCancel() {
											Utils.closeKeyBoard();
											//背景不变暗
									        WindowManager.LayoutParams params = getWindow()
									                .getAttributes();
									        params.alpha = 1f;
									        getWindow().setAttributes(params);
										}

										@Override
										public void showDiag(Context context,
												DevInfo chooseDevice) {
											Utils.closeKeyBoard();
											if (chooseDevice.isConnect()) {
												if(chooseDevice.getStatus() == 2){
													toShowDialogChooseDevice(
															CollectMoneyPopupWindowActivity.this,
															chooseDevice, false);
												}else{
													Utils.showToast(
															CollectMoneyPopupWindowActivity.this,
															getString(R.string.have_choose_the_device));
												}

											}else{
												if (chooseDevice.getStatus() == 1) {
													toChooseDevice(
															CollectMoneyPopupWindowActivity.this,
															chooseDevice);
												} else{
													if (chooseDevice.getStatus() == 2) {
														toShowDialogChooseDevice(
																CollectMoneyPopupWindowActivity.this,
																chooseDevice, false);
													} else {
														toShowDialogChooseDevice(
																CollectMoneyPopupWindowActivity.this,
																chooseDevice, true);
													}
												}
											}
											
										}
							});
						}
					});
			
			builder.create().show();
		}

	}
	
	/**
	 * Shows a loading bar and runs the init service for the name prefix, passing the short model
	 * tag; the result comes back through initialInterface. A name with no matching prefix makes no
	 * init call.
	 */
	private void toInitDev(DevInfo chooseDevice, boolean firstInitial) {
		Utils.loadingBar(CollectMoneyPopupWindowActivity.this,null,0, 30);
		if(chooseDevice.getName().startsWith("M18")){
			initialLandi.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "M18",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("M35")){
			initialLandi.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "M35",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("P27")){
			initialDonglian.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "P27",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("P84")){
			initialDonglian.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "P84",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("ME30")){
			initialNewland.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "ME30",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("TY711")){
			initialTianyu.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "TY711",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("TY633")){
			initialTianyu.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "TY633",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("SM10")){
			initialGuoWei.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "SM10",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("SM30")){
			initialGuoWei.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "SM30",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("A80")){
			initialJinHongLin.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "A80",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("M60-A")){
			initialJinHongLin.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "M60-A",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("ZCS01")){
			initialZhongCi.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "ZCS01",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("MP60")){
			initialMoFang.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "MP60",firstInitial, initialInterface);
		}else if(chooseDevice.getName().startsWith("M7")){
			initItron.init(CollectMoneyPopupWindowActivity.this, chooseDevice, "M7",firstInitial, initialInterface);
		}
	}
	
	/**
	 * Closes the reader through the same prefix dispatch as toInitDev; the services report back
	 * through initialInterface, and that callback becomes CLOSE_DEV.
	 */
	private void closeDev() {
		if(curDeviceName.startsWith("M18")){
			initialLandi.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("M35")){
			initialLandi.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("P27")){
			initialDonglian.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("P84")){
			initialDonglian.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("ME30")){
			initialNewland.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("TY711")){
			initialTianyu.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("TY633")){
			initialTianyu.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("SM10")){
			initialGuoWei.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("SM30")){
			initialGuoWei.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("A80")){
			initialJinHongLin.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("M60-A")){
			initialJinHongLin.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("ZCS01")){
			initialZhongCi.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("MP60")){
			initialMoFang.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}else if(curDeviceName.startsWith("M7")){
			initItron.toCloseDev(CollectMoneyPopupWindowActivity.this,initialInterface);
		}
	}
	/**
	 * Shows msg in a dialog whose OK restores window brightness; it is used for both the success
	 * and the failure outcome.
	 */
	private void toShowDialogBindDeviceResult(final Context context, final boolean result, String msg){
		if (!((Activity) context).isFinishing()) {
			builder = new MessageDialog.Builder(context);				
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.waring_tip));
			builder.setPositiveButton(getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//背景不变暗
					        WindowManager.LayoutParams params = getWindow()
					                .getAttributes();
					        params.alpha = 1f;
					        getWindow().setAttributes(params);
						}
					});
			builder.create().show();	
		}
	}
	/**
	 * For a device already stored locally: OK makes it the only device flagged connected and posts
	 * CHOOSE_SUCC to restore brightness; Cancel reopens the device list.
	 */
	private void toChooseDevice(final Context context, final DevInfo chooseDevice) {
		if (!((Activity) context).isFinishing()) {
			curIdentifer = chooseDevice.getId();
			curDeviceName = chooseDevice.getName();
			
			builder = new MessageDialog.Builder(context);				
			builder.setMessage(getString(R.string.sure_to_choose_tip,
					chooseDevice.getName()));
			builder.setTitle(getString(R.string.waring_tip));
			builder.setPositiveButton(getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (posObj.setAllNotConnect(CollectMoneyPopupWindowActivity.this,
									SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
									SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this)
							)) {
								posObj.setConnectByIdentifier(CollectMoneyPopupWindowActivity.this,
										SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
										SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this),
										curIdentifer,
										1
								);
								
							}
							
							dialog.dismiss();
                            UIHelper.sendMsgToHandler(handler, CHOOSE_SUCC);								
						}
					});
			
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Utils.showDeviceListPopupWindow(
									CollectMoneyPopupWindowActivity.this,
									rl_status_bar,
									0,
									0,
									"20000",
									getString(R.string.choose),
                                    deviceList,
									new DeviceListPopupWindowListener() {

										@Override
										public void getDeviceList() {
											Utils.closeKeyBoard();
											getDevList();
										}

										@Override
										public void onCancel() {
											Utils.closeKeyBoard();
											//背景不变暗
									        WindowManager.LayoutParams params = getWindow()
									                .getAttributes();
									        params.alpha = 1f;
									        getWindow().setAttributes(params);
										}

										@Override
										public void showDiag(Context context,
												DevInfo chooseDevice) {
											Utils.closeKeyBoard();
											if (chooseDevice.isConnect()) {
												if(chooseDevice.getStatus() == 2){
													toShowDialogChooseDevice(
															CollectMoneyPopupWindowActivity.this,
															chooseDevice, false);
												}else{
													Utils.showToast(
															CollectMoneyPopupWindowActivity.this,
															getString(R.string.have_choose_the_device));
												}

											}else{
												if (chooseDevice.getStatus() == 1) {
													toChooseDevice(
															CollectMoneyPopupWindowActivity.this,
															chooseDevice);
												} else{
													if (chooseDevice.getStatus() == 2) {
														toShowDialogChooseDevice(
																CollectMoneyPopupWindowActivity.this,
																chooseDevice, false);
													} else {
														toShowDialogChooseDevice(
																CollectMoneyPopupWindowActivity.this,
																chooseDevice, true);
													}
												}
											}
											
										}
							});
						}
					});
			
			builder.create().show();
		}
	}
	/**
	 * Makes sure the server-bound entry for this device's SN carries its Android Bluetooth id. If
	 * it already has one, or no entry matches the SN, it goes straight to ADD_COMPLETION_BLUTHID;
	 * otherwise it builds the new id value and uploads it.
	 */
	private void toAddCompletionBluthId() {
		String hasexistbluetoothid="";
		boolean exist = false;
		Log.i("", "abc,我来去补全");
		Pos pos = posObj.getPosByIdentifier(CollectMoneyPopupWindowActivity.this,
				SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
				SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this),
				curIdentifer);
		// pos comes from local storage by Bluetooth id and is present here because the device has
		// just finished initialising.
		String sn = pos.getSn();
		String posBluetooth = "";
		boolean noBluetooth = true;
		if(posList==null||posList.size()==0){
			posList = bindPos.queryBindPosList(CollectMoneyPopupWindowActivity.this,
					SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
					SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this));
		}
		for (BindPos o : posList) {
			if(sn.equals(o.getPosSn())) {
				noBluetooth = false;
				posBluetooth = o.getPosBluetooth();
				Log.i("", "服务端的蓝牙信息，" + posBluetooth);
				if (posBluetooth != null && !"".equals(posBluetooth) && posBluetooth.contains("android:")) {
					exist = true;
				}
				break;
			}
		}
		if(!exist){
			if (posBluetooth != null && !"".equals(posBluetooth)) {
				if(posBluetooth!=null&&!"".equals(posBluetooth) && posBluetooth.contains("iOS:")){
					// A value carrying an iOS id keeps its id part: "M18X&iOS:abc" with device id
					// "11:22" becomes "iOS:abc++android:11:22". Values without "iOS:" are replaced
					// by "android:11:22" alone.
					hasexistbluetoothid = posBluetooth.split("&")[1];
				}
				if("".equals(hasexistbluetoothid)){
					hasexistbluetoothid = "android:"+curIdentifer;
				}else{
					hasexistbluetoothid = hasexistbluetoothid+"++"+"android:"+curIdentifer;
				}
				addCompletionBluthId(sn, pos.getPosCati(), pos.getDeviceType(), curDeviceName, hasexistbluetoothid);
			}else{
				if(noBluetooth){
					Message msg = new Message();
					msg.what = ADD_COMPLETION_BLUTHID;
					handler.sendMessage(msg);
				}else{
					hasexistbluetoothid = "android:"+curIdentifer;
					addCompletionBluthId(sn, pos.getPosCati(), pos.getDeviceType(), curDeviceName, hasexistbluetoothid);
				}
			}
		}else{
			Message msg = new Message();
			msg.what = ADD_COMPLETION_BLUTHID;
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * Uploads the device name and combined id value on a worker thread. On "00" the local BindPos
	 * is updated to "name&ids", so the next isBindDevAllExistBluthId sees the Android id, and
	 * ADD_COMPLETION_BLUTHID follows. Other codes toast from this thread, and exceptions are only
	 * printed.
	 */
	private void addCompletionBluthId(final String sn,final String posCati,final String deviceType,final String bluetoothName,final String bluetoothAdress) {
		if (Utils.isNetworkConnected(CollectMoneyPopupWindowActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String resJson = ServerInterface
								.addCompletionBluthId(
										CollectMoneyPopupWindowActivity.this,
										Utils.getBaseUrl(CollectMoneyPopupWindowActivity.this),
										SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this),
										SaveInfoUtil.getLoginKey(CollectMoneyPopupWindowActivity.this),
										sn,
										bluetoothName,
										bluetoothAdress
								);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
								HttpClientBean.class);
						if (httpClientBean.getCode() != null
								&& "00".equals(httpClientBean.getCode().trim())) {
							BindPos posInfoBean = new BindPos();
							posInfoBean.setUsername(SaveInfoUtil.getUserId(CollectMoneyPopupWindowActivity.this));
							posInfoBean.setMerchantCode(SaveInfoUtil.getMerchantCode(CollectMoneyPopupWindowActivity.this));
							posInfoBean.setPosSn(sn);
							posInfoBean.setPosCati(posCati);
							posInfoBean.setTypeNo(deviceType);
							Log.i("", "获取缓存，设置2,蓝牙id："+bluetoothAdress+",蓝牙name:"+bluetoothName);
							posInfoBean.setPosBluetooth(bluetoothName+"&"+bluetoothAdress);
							posInfoBean.updatePos(CollectMoneyPopupWindowActivity.this);
							Message msg = new Message();
							msg.what = ADD_COMPLETION_BLUTHID;
							handler.sendMessage(msg);							
						} else {
							if(Utils.isForceQuit(httpClientBean.getCode().trim())){
								Utils.showForceOfflineDialog(CollectMoneyPopupWindowActivity.this,httpClientBean.getCode().trim());
							}else{
								Utils.showToast(CollectMoneyPopupWindowActivity.this, httpClientBean
										.getMsg());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}


	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		String system=Build.BRAND;
		switch (requestCode){
			case REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE:
			{
				if(system.contains(SYS_MIUI)||system.contains(SYS_FLYME)){
					Utils.PermissionOnSuccessInMI(CollectMoneyPopupWindowActivity.this, system, new Utils.MIListener() {
						@Override
						public void onElse() {
								//执行相关操作
								toShowDialogSearchDevice();
						}
					});
				}else {
					//直接执行相关操作
					toShowDialogSearchDevice();

				}
				break;
			}
			case REQUEST_CODE_PERMISSION_LOCATION_TO_PAY:{

				if(system.contains(SYS_MIUI)||system.contains(SYS_FLYME)){
					Utils.PermissionOnSuccessInMI(CollectMoneyPopupWindowActivity.this, system, new Utils.MIListener() {
						@Override
						public void onElse() {
							//执行相关操作
							collectMoneyAction();
						}
					});
				}else {
					//直接执行相关操作
					collectMoneyAction();

				}
				break;
			}
		}

	}

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		switch (requestCode)
		{
			case REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE:
			{
				Toast.makeText(this, R.string.message_loaction_permission_failed, Toast.LENGTH_LONG).show();
				if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
					// 用自定义的提示语。
					SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
					settingHandle.execute();
					settingHandle.cancel();// 如果用户不给权限，用这个方法关闭对话框。
				}
				break;
			}
			case REQUEST_CODE_PERMISSION_LOCATION_TO_PAY:{
				collectMoneyAction();
				break;
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// AndPermission turns the raw result into onSucceed or onFailed on this activity, which
		// implements PermissionListener.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, CollectMoneyPopupWindowActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs; this is also where the settings screen opened with REQUEST_CODE_SETTING
		// returns.
		Log.i("", "返回 ： requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
	}
}
