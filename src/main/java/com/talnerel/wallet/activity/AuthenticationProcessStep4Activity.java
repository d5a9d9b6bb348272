/*
 * Runs the device-binding step of the sign-up flow. It scans for card-reader terminals over
 * classic Bluetooth and, when the phone brand calls for it, over Bluetooth LE, then lets the user
 * pick one. It reads the terminal's serial number through a service chosen by the device-name
 * prefix and registers the terminal with the server, along with the phone's coordinates, city code
 * and public IP. Timers, worker threads and SDK callbacks hand control back to the UI only by
 * posting to the one Handler, keyed by the constants below and by the bare numbers 1, 98, 99, 100
 * and 200. The picked device, the serial-number result and the four location strings are shared
 * fields written by callbacks and read later in the chain, so a bind needs a device chosen and its
 * serial read first. A successful bind is stored locally as a BindPos row, and a server code "03"
 * leads instead to a create-new-merchant popup.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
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
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.wallet.bean.NewCustomerSN;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.service.GetSnDonglianService;
import com.talnerel.wallet.service.GetSnGuoWeiServiceNew;
import com.talnerel.wallet.service.GetSnInterface;
import com.talnerel.wallet.service.GetSnItronService;
import com.talnerel.wallet.service.GetSnJinHongLinService;
import com.talnerel.wallet.service.GetSnLandiService;
import com.talnerel.wallet.service.GetSnMoFangService;
import com.talnerel.wallet.service.GetSnNewlandServiceNew;
import com.talnerel.wallet.service.GetSnTianyuService;
import com.talnerel.wallet.service.GetSnZhongCiService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.BrandUtil;
import com.talnerel.wallet.util.DeviceListPopupWindowListener;
import com.talnerel.wallet.util.DeviceSearchUtil;
import com.talnerel.wallet.util.DeviceType;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;

/**
 * 认证第四步-绑定设备
 */
public class AuthenticationProcessStep4Activity extends Activity implements View.OnClickListener,PermissionListener{

	//Handler消息类型
	public static final int SEARCHING_FINISH = 100;
	/**
	 * The handler's cases and the timer and dialog senders use the literals 100 and 200 rather
	 * than SEARCHING_FINISH and TO_GET_SN, so the values must stay equal to those literals or the
	 * dispatch silently stops matching.
	 */
	public static final int TO_GET_SN = 200;
	public static final int GET_SN_SUCC = 300;
	public static final int GET_SN_FAIL = 400;
	public static final int BIND_DEVICE_SUCC = 500;
	public static final int BIND_DEVICE_FAIL = 600;
	public static final int CLOSE_DEV = 700;
	public static final int GET_LOCATION_SUCC = 800;
	/**
	 * Posted by toBindDevice when the server answers code "03"; the handler then offers to create
	 * a new merchant for the terminal.
	 */
	public static final int AGENT_DIFF = 900;

	private ImageView back;
	private TextView title;
	private TextView bind_device_required;
	private Button btn_next;
	private Button btn_pass;
	private LinearLayout ll_tip;

	/**
	 * One builder field is reused by every dialog in this class, so only the most recent dialog is
	 * reachable here, and onDestroy dismisses that one.
	 */
	MessageDialog.Builder builder;
	private Pos posObj = new Pos();
	/**
	 * Gates the discovery receiver: searchDevice sets it before discovery starts and searchFinish
	 * clears it, so broadcasts that arrive outside a scan window are ignored.
	 */
	private boolean startScaning = false ;
	/**
	 * Built by MyGetSnInterface on a successful serial read. isAgentDiff, toNewCustomerAction,
	 * handleBindAndNewResult and the location listeners all read its serial, so it must be set
	 * before any of them runs.
	 */
	private Pos chkPos = null;
	/**
	 * Set when the user taps a device in the list popup; its name picks the serial-number service
	 * and terminal type, and its id is sent to the server with an "android:" prefix.
	 */
	private DevInfo chkDevice = null;

	private GetSnLandiService getSnLandiService;//行掌POS
	private GetSnDonglianService getSnDonglianService;//盒子
	private GetSnNewlandServiceNew getSnNewlandService;//新大陆
	private GetSnTianyuService getSnTianyuService;//天喻
	private GetSnGuoWeiServiceNew getSnGuoWeiService;//国微
	private GetSnJinHongLinService getSnJinHongLinService;//金鸿林
	private GetSnZhongCiService getSnZhongCiService;//中磁
	private GetSnMoFangService getSnMoFangService;//魔方
	private GetSnItronService getSnItronService;//Itron
	/**
	 * A single callback instance is handed to every serial-number service, so each of them reports
	 * through the same handler messages.
	 */
	private MyGetSnInterface myGetSnInterface;//回调接口
	private String customerName;
	
	//系统类型
    public static final String SYS_MIUI = "Xiaomi"; //小米
    public static final String SYS_FLYME = "Meizu"; //魅族
    public static final String SYS_VIVO = "vivo"; //vivo
	
	private BluetoothAdapter mBluetoothAdapter;
	
	private TextView legal_name;
	private TextView id_card;
	private EditText customer_name;
	/**
	 * Static, so these popup references are shared across instances of the activity;
	 * closeBindAndNewKeyBoard nulls popupWindow after dismissing it.
	 */
	private static Button cancelBtn;
	private static Button okBtn;
	private static PopupWindow popupWindow;
	/**
	 * Holds whichever scan deadline is pending, the 5 s classic one or the 2 s LE one;
	 * searchDevice cancels an older timer before scheduling, and onDestroy cancels the current
	 * one.
	 */
	private Timer timer;

	/**
	 * Computed at the start of each scan. When true, scan hits whose name matches an already bound
	 * terminal are left out of the list; when false, every supported device is listed.
	 */
	private boolean bindDevAllExistBluthId;//绑过的机具是否都含有蓝牙id
	private BindPos basePosDB;
	private LocationClient mLocClient;

	/**
	 * All four location strings start empty in initView and are filled by the location and
	 * geocoder callbacks; isLocation treats an empty value as not yet located.
	 */
	private String latitude;//纬度
	private String longitude;//经度
	private String cityCode;//cityCode
	private String ipAddress;//ipAddress
	/**
	 * When true, the location callbacks report to the handler (GET_LOCATION_SUCC or
	 * BIND_DEVICE_FAIL) so a waiting bind can resume. When false they only fill the fields quietly
	 * in the background.
	 */
	private boolean toReLocation = false;//重新定位

	private GeoCoder mSearch = null; // 搜索模块
	public MyLocationListenner myLocationListener = new MyLocationListenner();
    public MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
    private BluetoothManager bluetoothManager = null;
    /**
     * Set from BrandUtil when message 98 or 99 arrives; after the classic scan it decides whether
     * an LE scan follows.
     */
    private boolean openBLE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_process_step4);
		// initView runs first because initListener and setData use the views it looks up (setData
		// may show btn_pass).
		initView();
		initListener();
		setData();
		initBluetoothAdapter();
	}

	private String flag = "";
	private void setData() {
		if(getIntent()!=null&&getIntent().getStringExtra("flag")!=null){
			flag = getIntent().getStringExtra("flag");
			// "canPass" shows the skip button; the card page after a bind always gets "canPass".
			if("canPass".equals(flag)){
				btn_pass.setVisibility(View.VISIBLE);
			}
		}
		// Each supported vendor family gets one service instance, created once here and reused for
		// both reading the serial and closing the connection.
		myGetSnInterface = new MyGetSnInterface();
		getSnLandiService = new GetSnLandiService();
		getSnDonglianService = new GetSnDonglianService();
		getSnNewlandService = new GetSnNewlandServiceNew();
		getSnTianyuService = new GetSnTianyuService();
		getSnGuoWeiService = new GetSnGuoWeiServiceNew();
		getSnJinHongLinService = new GetSnJinHongLinService();
		getSnZhongCiService = new GetSnZhongCiService();
		getSnMoFangService = new GetSnMoFangService();
		getSnItronService = new GetSnItronService();
		// 注册receiver获得BluetoothDevice
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered for the whole life of the activity; onDestroy unregisters it, so the two
		// calls must stay paired.
		registerReceiver(discoveryReciever, filter);
		toReLocation = false;
	}
    //初始化系统本地蓝牙设备
    private void initBluetoothAdapter() {
        // 版本API 为18及以下，使用原来方法获得蓝牙设备
        if (Build.VERSION.SDK_INT <= 18) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}else {
			// On newer APIs the adapter comes from the system BluetoothManager; if that service is
			// absent, mBluetoothAdapter stays null.
			bluetoothManager=(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	        if(bluetoothManager != null){
				mBluetoothAdapter= bluetoothManager.getAdapter();
			}
		}
    }
	@Override
	protected void onDestroy() {
		// Undoes the registration done in setData, then stops the scan timer and drops pending
		// end-of-scan messages (100 for classic, 1 for LE) so that no scan result is handled after
		// the activity is gone.
		unregisterReceiver(discoveryReciever);
		if(timer!=null){
			timer.cancel();
		}
		handler.removeMessages(SEARCHING_FINISH);
		handler.removeMessages(1);
		if(builder!=null){
			builder.dismiss();
		}
		// Dismisses the create-merchant popup if it is still showing, so its window does not
		// outlive the activity.
		closeBindAndNewKeyBoard();
		if(mLocClient!=null){
			// Detaches this activity's listener from the location client shared through
			// OApplication, which otherwise would keep calling into a destroyed activity.
			mLocClient.unRegisterLocationListener(myLocationListener);
		}
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView() {
		// Pushed onto the app's activity stack here and removed in onDestroy.
		ActivityStack.addActivity(this);
		back = (ImageView) this.findViewById(R.id.title_left);
		title = (TextView) this.findViewById(R.id.title_mid);
		title.setText(getString(R.string.bind_device));
		bind_device_required = (TextView) this.findViewById(R.id.bind_device_required);
		bind_device_required.setText(Html.fromHtml(getString(R.string.bind_device_required)));
		
		ll_tip = (LinearLayout) this.findViewById(R.id.ll_tip);
		btn_next = (Button) this.findViewById(R.id.btn_next);
		btn_pass = (Button) this.findViewById(R.id.btn_pass);
		// Empty means not yet located; isLocation relies on this starting state.
		latitude = "";//纬度
		longitude = "";//经度
		cityCode = "";//cityCode
		ipAddress = "";//ipAddress
	}
	private void initListener() {
		back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
	}
	
	//初始化定位设置
	private void initLocation() {
		// The loading bar is shown only on the relocation path, where a bind is waiting for the
		// location to arrive.
		if(toReLocation){
			Utils.loadingBar(AuthenticationProcessStep4Activity.this, null, 0, 10);
		}
		// Both the location client and the geocoder are shared instances owned by the application.
		// The fix goes to MyLocationListenner, which starts a reverse geocode whose answer reaches
		// MyGetGeoCoderResultListener.
		mLocClient = OApplication.getMyLocationClient();   
		mLocClient.registerLocationListener(myLocationListener);    //注册监听函数
		mLocClient.start();
		mSearch = OApplication.getMyGeoCoder(); //初始化GeoCoder
		// 2、对GeoCoder注册事件监听
		mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);
	}
    private void toReLocationAction(){
    	initLocation();
    }
	//判断有没查询到位置
	private boolean isLocation() {
		// True only when latitude, longitude and IP are non-empty and the city code is non-empty
		// and not "0". For example, a city code of "0" from a failed geocode makes this false, so
		// toBind starts a relocation.
		return !("".equals(latitude)||latitude==null||"".equals(longitude)||longitude==null||"".equals(cityCode)||"0".equals(cityCode)||cityCode==null||"".equals(ipAddress)||ipAddress==null);
	}
	//获取ipAddress
	public static String getPhoneIP() {
		try {
			String IP = "";
			String address = "http://ip.chinaz.com/getip.aspx";  //从这个网站获取ip
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			if (connection.getResponseCode() == 200) {
				InputStream in = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder retJSON = new StringBuilder();
				String tmpString = "";
				while ((tmpString = reader.readLine()) != null) {
					// The whole body is collected before parsing, because the JSON may span
					// several lines.
					retJSON.append(tmpString + "\n");  //返回ip的json对象
				}
				JSONObject jsonObject = new JSONObject(retJSON.toString());
				IP = jsonObject.getString("ip");  //正式取出ip
				if("".equals(IP)||IP==null){
					return "";
				}else{
					return IP;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	@Override
	public void onClick(View v) {
		// btn_next starts permission check, location and scan; btn_pass skips to card binding;
		// title_left closes this step.
		switch (v.getId()) {
		case R.id.btn_next:
			toShowDialogSearchDevice();
			break;
		case R.id.btn_pass:
			gotoNextFinalPage();
			break;
		case R.id.title_left:
			Utils.closeKeyBoard();
			// Restores full window opacity in case a popup had dimmed it to 0.5 before leaving.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
			gotoFinalPage();
			break;
		default:
			break;
		}
	}
	//判断绑设备是否都含有蓝牙id
	private  boolean isBindDevAllExistBluthId() {
		boolean allExist = true;
		basePosDB = new BindPos();
		posList = basePosDB.queryBindPosList(AuthenticationProcessStep4Activity.this,SaveInfoUtil.getUserId(AuthenticationProcessStep4Activity.this), SaveInfoUtil.getMerchantCode(AuthenticationProcessStep4Activity.this));
		String posBluetooth;
		for (BindPos o : posList) {
			posBluetooth = o.getPosBluetooth();
			// The long condition amounts to: null, empty, or not containing "android:".
			if (posBluetooth == null || "".equals(posBluetooth) || (posBluetooth != null && !("".equals(posBluetooth)) && !(posBluetooth.contains("android:")))) {
				allExist = false;
				break ;
			}
		}
		return allExist;
	}
	//先判断用户有无定位权限，然后再定位
	private void toShowDialogSearchDevice() {
		// With the fine-location permission, location and scanning start at once. Otherwise the
		// request goes out, and its outcome comes back through onRequestPermissionsResult to
		// onSucceed or onFailed.
		boolean hasLocationpermission = AndPermission.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if(hasLocationpermission){
			toReLocation = false;
			toReLocationAction();//定位
			getBLESupportList();//找机具
		}else{
			Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE, rationaleListener, Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}
	private void getDevList() {
		searchDevice();
	}
	// 匹配到一个蓝牙设备时得到的回调实现
	private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Device-found broadcasts are acted on only while startScaning is set.
			if (startScaning && BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 找到设备
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String identifier = device.getAddress();
				DevInfo dInfo = new DevInfo();
				dInfo.setId(identifier);
				dInfo.setName(device.getName());
				// Unnamed devices are skipped, and so are names DeviceType does not accept, since
				// the name is what later picks the serial-number service.
				if(!(TextUtils.isEmpty(dInfo.getName())) && DeviceType.isSuppotrDevice(device.getName())){
					// Already bound names are filtered out only when every stored bind carries a
					// bluetooth id; otherwise filtering by name could not be relied on, so all
					// supported devices are listed.
					if(bindDevAllExistBluthId){
						if(!isBindAction(device.getName())){
							deviceList.add(dInfo);
						}
					}else {
						deviceList.add(dInfo);
					}
				}
			} else if (startScaning && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
					&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
				mBluetoothAdapter.startDiscovery();
			}
		}
	};
	//开始经典蓝牙搜索
	private void searchDevice() {
		// Refreshes posList and the filter flag before any results arrive, because the receiver
		// and LE callbacks read both.
		bindDevAllExistBluthId = isBindDevAllExistBluthId();//初始化判断绑过得机具是否都含有蓝牙id
		if(mBluetoothAdapter !=null){
			mBluetoothAdapter.enable();
		}
		startScaning = true;
		// A fresh list is created for each scan, which drops results from an earlier scan.
		deviceList = new ArrayList<DevInfo>();
		// Any discovery already in progress is cancelled so the scan restarts from the beginning.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
		// 定时开始搜索蓝牙设备，5秒后结束，停止搜索
		if(timer!=null){
			timer.cancel();
		}
		// After 5 s message 100 ends the classic phase; the handler then either starts the LE
		// phase or finishes the search.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				UIHelper.sendMsgToHandler(handler, 100);
			}
		}, 5000);
	}

	/**
	 * Keeps the first device for each id, comparing each position with later ones from the end
	 * backward so that a removal never shifts an unvisited index. Example: ids A,B,A,C,B become
	 * A,B,C,B after i=0 and A,B,C after i=1.
	 */
	private void removeDuplicate(List<DevInfo> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getId().equals((list.get(i).getId()))) {
					list.remove(j);
				}
			}
		}
	}
	/**
	 * Closes the scan window before deduplicating so late broadcasts cannot add to the list. The
	 * popup opens even when the list is empty, so the user can rescan from it after the toast.
	 */
	private void searchFinish() {
		startScaning = false;
		removeDuplicate(deviceList);
		Log.i("", "发现设备，完成");
		Utils.closebar();
		if(deviceList==null||(deviceList!=null&&deviceList.size()==0)){
			Utils.showToast(this, getString(R.string.find_device_fail_check));
		}
		// The window is dimmed to 0.5 behind the popup; every way out of the popup sets alpha back
		// to 1.0.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// The popup's listener rescans through getDeviceList. showDiag records the tapped device
		// in chkDevice before asking for confirmation, because toGetSn reads that field.
		Utils.showDeviceListPopupWindow(this, ll_tip, 0,0,"10000",getString(R.string.bind),deviceList, new DeviceListPopupWindowListener() {
			@Override
			public void getDeviceList() {
				Utils.closeKeyBoard();
				getDevList();
			}
			@Override
			public void onCancel() {
				Utils.closeKeyBoard();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
			@Override
			public void showDiag(Context context, DevInfo chooseDevice) {
				closeKeyBoard();
				chkDevice = chooseDevice;
				toShowDialogBindDevice(context);
			}
		});
	}
	// 关闭小键盘并取消蒙板
	private void closeKeyBoard() {
		Utils.closeKeyBoard();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}
	/**
	 * Filled by isBindDevAllExistBluthId; an empty list means no name is treated as bound.
	 */
	private List<BindPos> posList = new ArrayList<BindPos>();
	/**
	 * Compares the scanned name with the part before the first "&" in each stored bluetooth
	 * string, the format written by bindDeviceSucc. For example, a stored "POS1&android:11:22"
	 * marks "POS1" as bound; a null or empty name always gives false.
	 */
	private  boolean isBindAction(String bluetoothName) {
		boolean isBind = false;
		if (bluetoothName != null && !"".equals(bluetoothName)) {
			if(posList.size()==0){
				
			}else{
				String posBluetooth;
				for (BindPos o : posList) {
					posBluetooth = o.getPosBluetooth();
					if(posBluetooth!=null&&!"".equals(posBluetooth)){
						String[] devBlueToothAllInfo = posBluetooth.split("&");
						String devBlueToothName = devBlueToothAllInfo[0];
						if(bluetoothName.equals(devBlueToothName)){
							isBind = true;
						}
					}
				}
			}
		}
		return isBind;
	}
	/**
	 * Returns without a dialog when the activity is finishing, since showing a dialog on a
	 * finishing activity's window can fail.
	 */
	private void toShowDialogBindDevice(final Context context) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		builder = new MessageDialog.Builder(context);
		builder.setMessage(getString(R.string.sure_to_bind_tip,chkDevice.getName()));
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.ensure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The worker thread only posts message 200, so toGetSn and the vendor
						// service call still start on the handler's thread.
						Utils.loadingBar(AuthenticationProcessStep4Activity.this, null, 0, 20);
						new Thread() {
							@Override
							public void run() {
								try {
									UIHelper.sendMsgToHandler(handler, 200);
								} catch (Exception e) {
									Utils.closebar();
								}
							}
						}.start();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling reopens the same device list without rescanning, dimmed
						// again, with a listener that behaves like the one in searchFinish.
						dialog.dismiss();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 0.5f;
						getWindow().setAttributes(lp);
						
						Utils.showDeviceListPopupWindow(AuthenticationProcessStep4Activity.this, ll_tip, 0,0,"10000",getString(R.string.bind),deviceList, new DeviceListPopupWindowListener() {
							@Override
							public void getDeviceList() {
								Utils.closeKeyBoard();
								getDevList();
							}
							@Override
							public void onCancel() {
								Utils.closeKeyBoard();
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.alpha = 1.0f;
								getWindow().setAttributes(lp);
							}
							@Override
							public void showDiag(Context context, DevInfo chooseDevice) {
								closeKeyBoard();
								chkDevice = chooseDevice;
								toShowDialogBindDevice(context);
							}
						});
						
					}
				});
		builder.create().show();
	}

	private DeviceSearchUtil deviceSearch;

	/**
	 * Null until the first searchDevice call creates it.
	 */
	private ArrayList<DevInfo> deviceList ;
	/**
	 * Written on the bind worker thread just before it posts AGENT_DIFF or BIND_DEVICE_FAIL, and
	 * read in those handler cases; it is cleared at the start of each bind attempt.
	 */
	private String bindDevErrorMsg;
	/**
	 * Created on the main thread, so every case runs there; worker threads, timers and SDK
	 * callbacks reach the UI only through this handler.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 99 means the brand list is cached or was just fetched, and 98 means fetching it
			// failed. Both go on to the classic scan, with BrandUtil deciding from the phone brand
			// whether an LE phase follows.
			case 99:
				//已有支持设备列表
				openBLE = BrandUtil.isNeedBLE(AuthenticationProcessStep4Activity.this, Build.BRAND);
				searchDevice();
				break;
			case 98:
				//得到支持设备列表失败
				openBLE = BrandUtil.isNeedBLE(AuthenticationProcessStep4Activity.this, Build.BRAND);
				searchDevice();
				break;
			// Message 1 comes from the 2 s LE timer: stop the LE scan, then show the merged
			// results.
			case 1:
				// 停止搜索设备
				cancelScan();
				searchFinish();
				break;
			case 100:
				// 开始停止搜索
				if(Utils.isSupportBle(AuthenticationProcessStep4Activity.this)&&openBLE){
					startBleSearch();
				}else{
					searchFinish();
				}
				break;
			case 200:
				// 去获取SN
				toGetSn();
				break;
			// The terminal connection is closed as soon as the serial is known; binding then goes
			// on with the serial held in chkPos.
			case GET_SN_SUCC:
				Pos pos = (Pos) msg.obj;
				if(pos !=null ){
					toCloseDev(pos);
				}
				toBind(pos);
				break;
			// The serial read failed: lift the dim, tell the user to switch the device on, and
			// close the loading bar.
			case GET_SN_FAIL:
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				Utils.showToast(AuthenticationProcessStep4Activity.this, getString(R.string.open_to_getsn));
				Utils.closebar();
				break;
			// The success dialog is shown first, and then bindDeviceSucc closes the connection and
			// stores the local bind record.
			case BIND_DEVICE_SUCC:
				Pos pos1 = (Pos) msg.obj;
				String message = getString(R.string.bind_device_succ);
				toShowDialogBindDeviceResult(AuthenticationProcessStep4Activity.this, true,message );
				bindDeviceSucc(pos1);
				break;
			case BIND_DEVICE_FAIL:
				String message1 ;
				// The server's message is shown when toBindDevice stored one; otherwise a generic
				// failure text.
				if(TextUtils.isEmpty(bindDevErrorMsg)){
					message1 = getString(R.string.bind_device_fail);
				}else{
					message1 = bindDevErrorMsg;
				}
				toShowDialogBindDeviceResult(AuthenticationProcessStep4Activity.this, false,message1 );
				Pos pos2 = (Pos) msg.obj;
				if(pos2 !=null ){
					toCloseDev(pos2);
				}
				break;
			case CLOSE_DEV:
				Utils.closebar();
				break;
			// Only the relocation path waits on this message; with a serial read it goes on to the
			// bind check, and without one it reports failure.
			case GET_LOCATION_SUCC:
				//获取地理位置成功,调后台成功 才会 显示绑定状态
				if(toReLocation){
					if(chkPos!=null){
						isAgentDiff(chkPos);
					}else{
						Utils.closebar();
						String message3 = getString(R.string.bind_device_fail);
						// Shown with result true, so its single button leads on to the
						// card-binding page.
						toShowDialogBindDeviceResult(AuthenticationProcessStep4Activity.this, true,message3 );
					}
				}
				break;
			// Offers the create-merchant option and closes the terminal connection.
			case AGENT_DIFF:
				Utils.closebar();
				toShowDialogBindDeviceResult2(AuthenticationProcessStep4Activity.this, true,bindDevErrorMsg );
				Pos pos2222 = (Pos) msg.obj;
				if(pos2222 !=null ){
					toCloseDev(pos2222);
				}
				break;
			// The raw JSON reply of the bind-and-create request, parsed by handleBindAndNewResult.
			case BIND_AND_NEW_RESULT://绑定并新增
				Utils.closebar();
				String resJson = (String) msg.obj;
				handleBindAndNewResult(resJson);
				break;
			default:
				break;
			}
		}
	};
	private final static int REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE =1100;
	private final static int REQUEST_CODE_SETTING = 1200;

	@Override
	public void onFailed(int requestCode, List<String> strings) {
		switch (requestCode){
			case REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE:{//索引设备定位权限申请失败
				Toast.makeText(this, R.string.message_loaction_permission_failed, Toast.LENGTH_SHORT).show();
				break;
			}
			default:break;
		}
		if(AndPermission.hasAlwaysDeniedPermission(this, strings)){

			SettingService settingService = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
			settingService.execute();
			settingService.cancel();
		}
	}

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		switch (requestCode){
			case REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE: {//申请地址权限成功
				String system = Build.BRAND;
				if (system.contains(SYS_MIUI) || system.contains(SYS_FLYME) || system.contains(SYS_VIVO)) {
					Utils.PermissionOnSuccessInMI(this, system, new Utils.MIListener() {
						@Override
						public void onElse() {
							toReLocation = false;
							toReLocationAction();//定位
							getBLESupportList();//找机具
						}
					});
				} else {
					toReLocation = false;
					toReLocationAction();//定位
					getBLESupportList();//找机具
				}
				break;
			}
		}
	}


	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result to AndPermission, which calls onSucceed or onFailed on this
		// activity.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

	}

	/**
	 * Shown when a rationale is due: the positive button resumes the pending request and the
	 * negative button cancels it.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AlertDialog.Builder dialog =  new AlertDialog.Builder(AuthenticationProcessStep4Activity.this);
			dialog.setTitle(R.string.waring_tip).setMessage(R.string.message_permission_rationale_location);
			dialog.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					rationale.resume();
				}
			});
			dialog.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					rationale.cancel();
				}
			});
			dialog.show();
		}
	};


	//开启蓝牙搜索
	private void startBleSearch() {
		deviceSearch = DeviceSearchUtil.getInstance(this,mBluetoothAdapter, handler);//单例模式
		deviceSearch.setLeScanFindListener(new DeviceSearchUtil.leScanFindListener(){	
			
			@Override
			public void leFindDevice(DevInfo dInfo) {
				if(bindDevAllExistBluthId){
					if(!isBindAction(dInfo.getName())){
						deviceList.add(dInfo);
					}
				}else {
					deviceList.add(dInfo);
				}
			}
			
		});
		
	    deviceSearch.setScanCallBack(new DeviceSearchUtil.scanFindListener() {
			@Override
			public void findDevice(DevInfo dInfo) {
				if(bindDevAllExistBluthId){
					if(!isBindAction(dInfo.getName())){
						deviceList.add(dInfo);
					}
				}else {
					deviceList.add(dInfo);
				}
			}
		 });
		 deviceSearch.startBleSearch();
		// 搜索2秒
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				UIHelper.sendMsgToHandler(handler, 1);
			}
			}, 2000);
	}

	/**
	 * Gets the same shared instance that startBleSearch used, so this stops that scan.
	 */
	private void cancelScan(){
		deviceSearch = DeviceSearchUtil.getInstance(this,mBluetoothAdapter, handler);//单例模式
		deviceSearch.cancelScan();
	}
		
	/**
	 * Picks the vendor service by name prefix, and the first match wins; the same prefix table is
	 * repeated in bindDeviceSucc and toCloseDev, so a new model has to be added to all three. The
	 * serial arrives asynchronously in MyGetSnInterface. An unmatched name only shows a toast.
	 */
	private void toGetSn() {
		String deviceName = chkDevice.getName();
		if (deviceName.startsWith("M18")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnLandiService.getsn(this, chkDevice,myGetSnInterface);
		} else if (deviceName.startsWith("M35")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnLandiService.getsn(this, chkDevice,myGetSnInterface);
		} else if (deviceName.startsWith("P27")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnDonglianService.getsn(this, chkDevice,myGetSnInterface);
		} else if (deviceName.startsWith("P84")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnDonglianService.getsn(this, chkDevice,myGetSnInterface);
		} else if (deviceName.startsWith("WM31")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnDonglianService.getsn(this, chkDevice,myGetSnInterface);
		} else if (deviceName.startsWith("ME30")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnNewlandService.getsn(this, chkDevice,myGetSnInterface);
		} else if (deviceName.startsWith("TY711")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnTianyuService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("TY633")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnTianyuService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("SM10")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnGuoWeiService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("SM30")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnGuoWeiService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("A80")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnJinHongLinService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("M60-A")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnJinHongLinService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("ZCS01")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnZhongCiService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("MP60")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnMoFangService.getsn(this, chkDevice,myGetSnInterface);
		}else if (deviceName.startsWith("M7")) {
			Utils.loadingBar(this, null, 0, 20);
			getSnItronService.getsn(this, chkDevice,myGetSnInterface);
		}else {
			Utils.showToast(this, getString(R.string.no_support_device));
		}
	}
	
	/**
	 * Shared callback for all vendor services; it posts everything to the handler, so it may be
	 * called from any thread. On success it replaces chkPos with a new Pos carrying the
	 * identifier, name and serial.
	 */
	class MyGetSnInterface implements GetSnInterface{
		@Override
		public void getsn(boolean result, String msg,String identifier,
				String name, String sn) {
			if(result){
				chkPos = new Pos();
				chkPos.setIdentifier(identifier);
				chkPos.setName(name);
				chkPos.setSn(sn);
				UIHelper.sendMsgToHandler(handler, GET_SN_SUCC,chkPos);
			}else{
				// The failure case posts the sn argument as the message object, but the
				// GET_SN_FAIL case does not read it.
				UIHelper.sendMsgToHandler(handler, GET_SN_FAIL,sn);
			}
		}
		@Override
		public void closeDev() {
			//关闭设备后关闭加载框
			UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
		}
	}
	/**
	 * Does nothing when no network is reported. With a complete location it moves on to the bind
	 * check. Otherwise it sets toReLocation and relocates, and the bind resumes from
	 * GET_LOCATION_SUCC using chkPos.
	 */
	private void toBind(Pos pos) {
		if(Utils.isNetworkConnected(AuthenticationProcessStep4Activity.this)){
			//判断是否获取到地理位置再往上走
			if(isLocation()){
				isAgentDiff(pos);
			}else{
				//去定位
				toReLocation = true;
				toReLocationAction();
			}
		}
	}
	//到底是不是代理商交易
	private void isAgentDiff(Pos pos) {
		NewCustomerSN newCustomerSNObj = new NewCustomerSN();
		boolean isNewCustomerSNAction = newCustomerSNObj.isNewCustomerSNAction(this,SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this), chkPos.getSn());
		if(isNewCustomerSNAction){
			toShowDialogBindDeviceResult3(this, false,getString(R.string.bind_device_succ));
		}else{
			toBindDevice(pos);
		}
	}
	
	/**
	 * Runs the server bind on a worker thread. The device id is sent as "android:" plus the
	 * Bluetooth address, which is the marker isBindDevAllExistBluthId later looks for in stored
	 * records.
	 */
	private void toBindDevice(final Pos pos) {	
		new Thread() {
			public void run() {
				bindDevErrorMsg = "";
				try {
					 MyExtra myExtra = new MyExtra();
					 myExtra.setLatitude(latitude);
					 myExtra.setLongitude(longitude);
					 myExtra.setCityCode(cityCode);
					 myExtra.setIp(ipAddress);
					 String resJson = ServerInterface.bindDevice(AuthenticationProcessStep4Activity.this, Utils.getBaseUrl(AuthenticationProcessStep4Activity.this),
							SaveInfoUtil.getUserId(AuthenticationProcessStep4Activity.this), SaveInfoUtil.getLoginKey(AuthenticationProcessStep4Activity.this),pos.getSn(),chkDevice.getName(),"android:" + chkDevice.getId(),myExtra);
					HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
					// Code "00" is success; when mobileData mentions posPartnerNo, that field is
					// saved as the platform code.
					if (httpClientBean.getCode()!=null && "00".equals(httpClientBean.getCode().trim())) {
						UIHelper.sendMsgToHandler(handler, BIND_DEVICE_SUCC,pos);
						if(httpClientBean.getMobileData()!=null&&httpClientBean.getMobileData().contains("posPartnerNo")){
							JSONObject jsonObject = new JSONObject(httpClientBean.getMobileData());
							 SaveInfoUtil.setPlatFormCode(AuthenticationProcessStep4Activity.this, jsonObject.getString("posPartnerNo"));
						}
					}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
						Utils.showForceOfflineDialog(AuthenticationProcessStep4Activity.this, httpClientBean.getCode().trim());
					}else if(httpClientBean.getCode()!=null && "03".equals(httpClientBean.getCode().trim())){
						//如果判断是代理商交易 弹框方案有变化
						bindDevErrorMsg = httpClientBean.getMsg();
						UIHelper.sendMsgToHandler(handler, AGENT_DIFF,pos);
					}else{
						// When the server message contains the bind_fail text, a
						// location-permission hint is appended to it.
						if(httpClientBean.getMsg()!=null&&!"".equals(httpClientBean.getMsg())&&httpClientBean.getMsg().contains(getResources().getString(R.string.bind_fail))){
							bindDevErrorMsg = httpClientBean.getMsg()+","+getResources().getString(R.string.location_permission);
						}else {
							bindDevErrorMsg = httpClientBean.getMsg();
						}
						UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL,pos);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL,pos);
				}
			};
		}.start();
	}
	/**
	 * With result true there is one button that goes on to card binding. With false, "continue
	 * binding" runs the whole search again and "finish" only closes the dialog.
	 */
	private void toShowDialogBindDeviceResult(final Context context, boolean result,String msg) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		builder = new MessageDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.waring_tip));
		if(result){
			builder.setPositiveButton(getString(R.string.ensure),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							gotoNextFinalPage();//去绑定卡
						}
					});
		}else{
			builder.setPositiveButton(getString(R.string.goon_bind),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toShowDialogSearchDevice();
					}
				});
			builder.setNegativeButton(getString(R.string.finish_bind),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		builder.create().show();
	}
	/**
	 * Maps the name prefix to the stored terminal type and closes the connection; a name matching
	 * no prefix gets an empty type. The stored bluetooth string is name, "&", "android:" and id,
	 * built from chkDevice; for example, name POS1 with id 11:22 gives "POS1&android:11:22", the
	 * format isBindAction splits.
	 */
	private void bindDeviceSucc(Pos pos) {
		String terminalType = "";
		if (pos.getName().startsWith("M18")) {
			terminalType = "M18";
			getSnLandiService.toCloseDev(this,myGetSnInterface);
		} else if (pos.getName().startsWith("M35")) {
			terminalType = "M35";
			getSnLandiService.toCloseDev(this,myGetSnInterface);
		} else if (pos.getName().startsWith("P27")) {
			terminalType = "P27";
			getSnDonglianService.toCloseDev(this,myGetSnInterface);
		} else if (pos.getName().startsWith("P84")) {
			terminalType = "P84";
			getSnDonglianService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("WM31")) {
			terminalType = "WM31";
			getSnDonglianService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("ME30")) {
			terminalType = "ME30";
			getSnNewlandService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("TY711")) {
			terminalType = "TY711";
			getSnTianyuService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("TY633")) {
			terminalType = "TY633";
			getSnTianyuService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("SM10")) {
			terminalType = "SM10";
			getSnGuoWeiService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("SM30")) {
			terminalType = "SM30";
			getSnGuoWeiService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("A80")) {
			terminalType = "A80";
			getSnJinHongLinService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("M60-A")) {
			terminalType = "M60-A";
			getSnJinHongLinService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("ZCS01")) {
			terminalType = "ZCS01";
			getSnZhongCiService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("MP60")) {
			terminalType = "MP60";
			getSnMoFangService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("M7")) {
			terminalType = "M7";
			getSnItronService.toCloseDev(this,myGetSnInterface);
		}
		
		String bluetooth = chkDevice.getName()+"&"+"android:"+chkDevice.getId();
		BindPos bindPos = new BindPos();
		bindPos.setUsername(SaveInfoUtil.getUserId(this));
		bindPos.setMerchantCode(SaveInfoUtil.getMerchantCode(this));
		bindPos.setPosSn(pos.getSn());
		bindPos.setPosCati(pos.getPosCati());
		bindPos.setTypeNo(terminalType);
		bindPos.setPosBluetooth(bluetooth);
		bindPos.savePosInfo(this);
	}

	/**
	 * Same prefix table as toGetSn, used only to close the connection; an unmatched name closes
	 * nothing.
	 */
	private void toCloseDev(Pos pos) {
		if (pos.getName().startsWith("M18")) {
			getSnLandiService.toCloseDev(this,myGetSnInterface);
		} else if (pos.getName().startsWith("M35")) {
			getSnLandiService.toCloseDev(this,myGetSnInterface);
		} else if (pos.getName().startsWith("P27")) {
			getSnDonglianService.toCloseDev(this,myGetSnInterface);
		} else if (pos.getName().startsWith("P84")) {
			getSnDonglianService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("WM31")) {
			getSnDonglianService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("ME30")) {
			getSnNewlandService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("TY711")) {
			getSnTianyuService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("TY633")) {
			getSnTianyuService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("SM10")) {
			getSnGuoWeiService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("SM30")) {
			getSnGuoWeiService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("A80")) {
			getSnJinHongLinService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("M60-A")) {
			getSnJinHongLinService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("ZCS01")) {
			getSnZhongCiService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("MP60")) {
			getSnMoFangService.toCloseDev(this,myGetSnInterface);
		}else if (pos.getName().startsWith("M7")) {
			getSnItronService.toCloseDev(this,myGetSnInterface);
		}
	}

	private void gotoFinalPage() {
		finish();
	}
	
	/**
	 * Opens card binding with the "canPass" flag and finishes this step, so Back does not return
	 * here.
	 */
	private void gotoNextFinalPage() {
		Intent intent = new Intent(this, BindCreditCardActivity.class);
		intent.putExtra("flag", "canPass");
		startActivity(intent);
		finish();
	}


	/**
	 * Two choices: cancel lifts the dim, and the new-merchant button opens the name-entry popup.
	 */
	private void toShowDialogBindDeviceResult2(final Context context, boolean result,String msg) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		builder = new MessageDialog.Builder(context);
		builder.setMessage(getString(R.string.agent_diff_to_create_tip));
		builder.setTitle(getString(R.string.waring_tip));
		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});
		builder.setPositiveButton(getString(R.string.new_customer),//新增商户
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the name-entry popup; its OK button passes the name.
						showBindAndNewDialog();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Dims the window and fills the legal name, ID number and any saved merchant name from stored
	 * user data. The popup is the display size less 100 px wide and 600 px tall, for example 980
	 * by 1320 on a 1080 by 1920 screen, and it is centred over the page.
	 */
	private void showBindAndNewDialog() {
		//蒙板
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		
		View customerView = LayoutInflater.from(this).inflate(
				R.layout.bind_and_new_popupwindow, null);
		cancelBtn = (Button) customerView.findViewById(R.id.cancel);
		okBtn = (Button) customerView.findViewById(R.id.ok);
		customer_name = (EditText) customerView.findViewById(R.id.customer_name);
		legal_name = (TextView) customerView.findViewById(R.id.legal_name);
		id_card= (TextView) customerView.findViewById(R.id.id_card);
		legal_name.setText(SaveInfoUtil.getPerosonalName(this));
		String cName = SaveInfoUtil.getCustomerName(this);
		if(cName!=null&&!"".equals(cName)){
			customer_name.setText(cName);
		}
		id_card.setText(SaveInfoUtil.getIdentityNo(this));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBindAndNewKeyBoard();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//创建商户
				try {
					// Only a trimmed, non-empty name closes the popup and starts the request; an
					// empty one keeps the popup open with a toast.
					customerName = customer_name.getText().toString().trim();
					if(customerName!=null&&!"".equals(customerName)){
						closeBindAndNewKeyBoard();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
						toNewCustomerAction(customerName);
					}else{
						Utils.showToast(AuthenticationProcessStep4Activity.this, getString(R.string.customer_name_is_null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		Display display = this.getWindowManager().getDefaultDisplay();
		popupWindow = new PopupWindow(customerView, display.getWidth()-100, display.getHeight()-600,false);
		customerView.setFocusableInTouchMode(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		DisplayMetrics dm = new DisplayMetrics();;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow.showAtLocation(bind_device_required, Gravity.CENTER, 0, 0);
	}
	//新绑定并新增
	private static final int BIND_AND_NEW_RESULT = 1000;//绑定并新增
	/**
	 * Sends the chosen name, the serial from chkPos and the four location strings on a worker
	 * thread; the JSON reply is posted to the handler, while an exception is only printed.
	 */
	private void toNewCustomerAction(final String cName) {
		Utils.loadingBar(AuthenticationProcessStep4Activity.this, null, 0, 10);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					String resJson = ServerInterface.bindDeviceAndNewCustomer(AuthenticationProcessStep4Activity.this, 
							Utils.getBaseUrl(AuthenticationProcessStep4Activity.this), 
							SaveInfoUtil.getUserId(AuthenticationProcessStep4Activity.this), 
							SaveInfoUtil.getLoginKey(AuthenticationProcessStep4Activity.this), 
							cName, chkPos.getSn(),longitude, latitude, cityCode, ipAddress);
					Message msg = new Message();
					msg.what = BIND_AND_NEW_RESULT;
					msg.obj = resJson;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		}).start();
	}
	
	/**
	 * On code "00" the serial is recorded in NewCustomerSN, so the next bind attempt for it stops
	 * at isAgentDiff without a server call. Force-quit codes show the offline dialog, and any
	 * other code shows the failure dialog with a continue option.
	 */
	private void handleBindAndNewResult(String resJson) {
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (!TextUtils.isEmpty(resJson) && httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				//保存新代理商的交易机器SN
				NewCustomerSN nSn = new NewCustomerSN();
				nSn.setUsername(SaveInfoUtil.getUserId(this));
				nSn.setCustomerNo(SaveInfoUtil.getMerchantCode(this));
				nSn.setSn(chkPos.getSn());
				nSn.addToDataBase(this);
				toShowDialogBindDeviceResult3(this, true,getString(R.string.bind_device_succ));
			}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
				Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
			}else{
				toShowDialogBindDeviceResult(this, false, getString(R.string.new_customer_fail));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * result picks between the just-succeeded tip and the already-created tip. Switching merchant
	 * opens LoginActivity and finishes this step.
	 */
	private void toShowDialogBindDeviceResult3(final Context context, boolean result, String msg) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		String bind_tip ;
		if(result){
			bind_tip = getString(R.string.agent_diff_bind_and_new_succ_tip);
		}else{
			bind_tip = getString(R.string.agent_diff_bind_and_new_has_succ_tip);
		}
		builder = new MessageDialog.Builder(context);
		builder.setMessage(bind_tip);
		builder.setTitle(getString(R.string.waring_tip));
		builder.setNegativeButton(getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});
		builder.setPositiveButton(getString(R.string.switch_customer),//切换商户
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(AuthenticationProcessStep4Activity.this, LoginActivity.class);
						AuthenticationProcessStep4Activity.this.startActivity(intent);
						finish();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Nulling the field after dismissal makes repeated calls do nothing, since onDestroy and both
	 * popup buttons may each call this.
	 */
	private void closeBindAndNewKeyBoard() {
		Log.i("", "i go to close popupwindow1");
		if (popupWindow!=null&&popupWindow.isShowing()) {
			Log.i("", "i go to close popupwindow2");
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * Works like the reverse-geocode listener: a null result fails a waiting bind; otherwise it
	 * stores the city code and fetches the IP on a worker thread.
	 */
	public class MyGetDistricSearchResultListener implements OnGetDistricSearchResultListener{
		@Override
		public void onGetDistrictResult(DistrictResult result) {
			if (result == null) {
				if(toReLocation){
					Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL,chkPos);
				}
			} else {
				int cityCo = result.getCityCode();
				cityCode = String.valueOf(cityCo);
				Log.i("", "testLocation:" + "cityCode=" + cityCode);
				// The IP lookup blocks, so it runs on its own thread, and GET_LOCATION_SUCC is
				// posted only after ipAddress has been assigned.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ipAddress = getPhoneIP();
						if(toReLocation){
							Utils.sendMsgToHandler(handler, GET_LOCATION_SUCC);
						}
						Log.i("", "testLocation:" + "ip=" + ipAddress);
					}
				}).start();
			}
		}
	}
	
	
	 /**
     * 实现定位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * A null fix fails a waiting bind. Otherwise the coordinates are stored as strings and a
         * reverse geocode starts, whose answer fills the city code and IP.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
        	Log.i("", "getLatitudeLongitude");
            if (location == null) {
            	if(toReLocation){
            		Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL,chkPos);
            	}
            	return;
            } else {
            	double latit = location.getLatitude();
            	double longit = location.getLongitude();
            	latitude = String.valueOf(latit);
            	longitude =  String.valueOf(longit);
            	Log.i("", "testLocation:" + "latitude=" + latitude + ", longitude=" + longitude);
        		LatLng ptCenter = new LatLng(latit, longit); // 地图中心点
        		// 3、发起反地理编码请求
        		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
		}
    }
    
    /**
     * 反地理编码回调
     */
    public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener{

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null result fails a bind only on the relocation path; outside it the fields just
			// stay as they were.
			if (result == null) {
				if(toReLocation){
					Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL,chkPos);
				}
			} else {
				
				String proName = null;
				String cityName = null;
				String districtName = null;
				if (result.getAddressDetail()!=null) {
					proName = result.getAddressDetail().province;
					cityName = result.getAddressDetail().city;
					districtName = result.getAddressDetail().district;
				}
			     
				// With no city name the city code is left unchanged, and a waiting bind is failed.
				if(cityName==null||"".equals(cityName)){
					if(toReLocation){
						Log.i("", "testLocation，没获取到城市");
						Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL,chkPos);
					}
				}else{
					cityCode = String.valueOf(result.getCityCode());
					// GET_LOCATION_SUCC is posted even if the lookup returned an empty string;
					// that handler case goes straight to isAgentDiff without calling isLocation.
					new Thread(new Runnable() {
						@Override
						public void run() {
							ipAddress = getPhoneIP();
							if(toReLocation){
								Utils.sendMsgToHandler(handler, GET_LOCATION_SUCC);
							}
							Log.i("", "testLocation:" + "ip=" + ipAddress);
						}
					}).start();
				}
				Log.i("", "testLocation:" + "proName=" + proName + ", cityName=" + cityName + ", districtName=" + districtName + ",cityCode = " + cityCode);
			}
		}
    }

	/**
	 * 是否获取到BLE品牌列表
	 */
	private void getBLESupportList() {
		boolean available = BrandUtil.isBrandListAvailable(this);
		if(available){
			UIHelper.sendMsgToHandler(handler, 99);
		}else{
			Utils.loadingBar(AuthenticationProcessStep4Activity.this, null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String bleDeviceList = ServerInterface.getBLEDeviceList(AuthenticationProcessStep4Activity.this);
						Log.i("BLE", "BLE======"+bleDeviceList);
						HttpClientBean httpClientBean = Utils.getGson().fromJson(bleDeviceList, HttpClientBean.class);
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							String mobileData = httpClientBean.getMobileData();
							// mobileData carries a JSON array that is parsed into MobileBrandBean
							// items before saving.
							List<MobileBrandBean> mobileBrandList = JSONArray.parseArray(mobileData, MobileBrandBean.class);
							//得到手机品牌列表成功,保存
							BrandUtil.saveBrandList(AuthenticationProcessStep4Activity.this,mobileBrandList);
							UIHelper.sendMsgToHandler(handler, 99);
						}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
							Utils.closebar();
							Utils.showForceOfflineDialog(AuthenticationProcessStep4Activity.this, httpClientBean.getCode().trim());
						}else{
							//得到手机品牌列表失败,不保存
							UIHelper.sendMsgToHandler(handler, 98);
						}
					} catch (Exception e) {
						UIHelper.sendMsgToHandler(handler, 98);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
