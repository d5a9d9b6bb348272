/*
 * Scans for nearby Bluetooth payment terminals, lists those whose names start with a known model
 * prefix, and lets the user choose or initialize one. onCreate registers discoveryReciever and
 * calls searchDevice, which starts discovery into a fresh dlist and schedules a timer that posts
 * SEARCHING_FINISH to handler five seconds later. searchFinish then tags each found device from
 * the stored Pos records and fills the list. A tap goes through onItemClick either to
 * toChooseDevice, which rewrites the stored connect flags, or to initDevice, which hands the
 * device to one of three vendor init services. Those services answer through MyInitialInterface,
 * which posts to handler, and handler closes the device after each init result.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.DeviceAdapter;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.service.InitialDonglianService;
import com.talnerel.wallet.service.InitialInterface;
import com.talnerel.wallet.service.InitialLandiService;
import com.talnerel.wallet.service.InitialTianyuService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索蓝牙设备 (选择设备及初始化设备)
 */
public class SearchDeviceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleLeft;
	private TextView titleMid;
	private ImageView titleRight;

	private LinearLayout searchingLayout;
	private LinearLayout searchingResultLayout;
	private ImageView searchingImg;
	private TextView searchingFailText;

	private TextView deviceCount;
	ListView deviceListView;
	DeviceAdapter dAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * A new Timer is created on every search; its only task posts SEARCHING_FINISH, so list
	 * updates happen in handler rather than on the timer thread.
	 */
	private Timer timer;

	/**
	 * Message codes handled by handler; they are sent through UIHelper.sendMsgToHandler from the
	 * timer, the choose dialog and the init callbacks.
	 */
	public static final int SEARCHING_FINISH = 100;//搜索完成
	public static final int INITIAL_SUCC = 200;//初始化成功
	public static final int INITIAL_FAIL = 300;//初始化失败
	public static final int CHOOSE_SUCC = 400;//选中设备
	public static final int CLOSE_DEV = 500;//关闭设备

	/**
	 * Used only as an accessor for stored Pos records, each looked up by user id, merchant code
	 * and device identifier.
	 */
	private Pos posObj = new Pos();
	/**
	 * Replaced by a new list on every search; the receiver appends to it, searchFinish and
	 * setDevListConnect change its entries, and the adapter is always refilled from it.
	 */
	private ArrayList<DevInfo> dlist;
	/**
	 * Gates the receiver: broadcasts are ignored unless a search is running, so late ACTION_FOUND
	 * events after searchFinish do not add devices.
	 */
	private boolean startScaning = false;

	//各硬件设备的初始化
	private InitialLandiService initialLandi;
	private InitialDonglianService initialDonglian;
	private InitialTianyuService initialTianyu;

	//当前操作设备、设备名称
	private String curIdentifer;
	/**
	 * Both are set by initDevice before its dialog; curIdentifer tells the init callback which
	 * entry to mark connected, and deviceName tells closeDev which service to call, so
	 * INITIAL_SUCC and INITIAL_FAIL expect initDevice to have run first.
	 */
	private String deviceName;

	//初始化回调
	private InitialInterface initialInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);

		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		titleLeft.setText(R.string.finish);
		titleMid.setText(R.string.search_device);
		titleRight.setImageDrawable(getResources().getDrawable(R.drawable.search));

		initListener();
		initAdapter();

		initialLandi = new InitialLandiService();
        initialDonglian = new InitialDonglianService();
        initialTianyu = new InitialTianyuService();

		//蓝牙
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 注册广播
		registerReceiver(discoveryReciever, filter);
		initData();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = null;
			switch (what) {
			// Sent by the five second timer from searchDevice.
			case SEARCHING_FINISH: // 搜索完成
				searchFinish();
				break;
			// MyInitialInterface has already updated dlist through setDevListConnect, so
			// rebuilding the adapter here shows the new connected device before the connection is
			// closed.
			case INITIAL_SUCC:  //初始化成功
				tip = (String)msg.obj;
				Utils.showToast(SearchDeviceActivity.this, tip);
				dAdapter.clear();
				for (Object o : dlist) {
					dAdapter.addDevize((DevInfo) o);
				}
				deviceListView.setAdapter(dAdapter);
				dAdapter.notifyDataSetChanged();

				//关闭设备连接
				closeDev();
				break;
			case INITIAL_FAIL:  //初始化失败
				tip = (String)msg.obj;
				Utils.showToast(SearchDeviceActivity.this, tip);

				//关闭设备连接
				closeDev();
				break;
			// Same list rebuild as after init, but no device connection was opened, so nothing is
			// closed.
			case CHOOSE_SUCC:
				dAdapter.clear();
				for (Object o : dlist) {
					dAdapter.addDevize((DevInfo) o);
				}
				deviceListView.setAdapter(dAdapter);
				dAdapter.notifyDataSetChanged();
				Utils.showToast(SearchDeviceActivity.this, getString(R.string.choose_device_succ));
				break;
			// Sent by the service through MyInitialInterface.closeDev once the device is closed;
			// it dismisses the loading bar that initDevice opened.
			case CLOSE_DEV:
				Utils.closebar();
				break;
				default:
					break;
				}
		}
	};

	private void initView() {
		// Registered here and removed again in onDestroy.
		ActivityStack.addActivity(this);

		titleLeft = (TextView) findViewById(R.id.titlebar2_title_left);
		titleMid = (TextView) findViewById(R.id.titlebar2_title_mid);
		titleRight = (ImageView) findViewById(R.id.titlebar2_title_right);

		searchingLayout = (LinearLayout) findViewById(R.id.ll_searching);
		searchingResultLayout = (LinearLayout) findViewById(R.id.ll_search_result);
		searchingImg = (ImageView) findViewById(R.id.searching_img);
		searchingFailText = (TextView) findViewById(R.id.searching_fail_text);

		deviceCount = (TextView) findViewById(R.id.device_count);
		deviceListView = (ListView) findViewById(R.id.find_device_list);

		initialInterface = new MyInitialInterface();
	}

	private void initListener() {
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		deviceListView.setOnItemClickListener(this);
	}

	private void initAdapter() {
		dAdapter = new DeviceAdapter(this);
	}

	private void initData() {
		searchDevice();
	}

	@Override
	protected void onDestroy() {
		// Unregister broadcast listeners
		unregisterReceiver(discoveryReciever);
		super.onDestroy();

		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar2_title_left: // 返回
			// Discovery is cancelled on leaving so the radio does not keep scanning after the
			// screen is gone.
			if(mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}

			Utils.closebar();
			finish();
			break;
		case R.id.titlebar2_title_right: // 重新搜索
			searchDevice();
			break;
		default:
			break;
		}
	}

	private void searchDevice() {
		// This loading bar stays up until searchFinish calls Utils.closebar.
		Utils.loadingBar(SearchDeviceActivity.this, null, 0, 10);
	
		if (mBluetoothAdapter != null) {
			// If the radio was off, enabling it later raises ACTION_STATE_CHANGED, and the
			// receiver calls startDiscovery again once the state reaches STATE_ON.
			mBluetoothAdapter.enable();
		}
		startScaning = true;
		searchingResultLayout.setVisibility(View.GONE);
		searchingFailText.setVisibility(View.GONE);
		searchingLayout.setVisibility(View.VISIBLE);
		searchingImg.setVisibility(View.VISIBLE);
		// A fresh list keeps results of a previous search from mixing with the new one.
		dlist = new ArrayList<DevInfo>();

		//重新搜索
		if(mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();

		// After 5 * 1000 ms the task posts SEARCHING_FINISH, which ends the scan whether or not
		// any device was found.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				UIHelper.sendMsgToHandler(handler, SEARCHING_FINISH);
			}

		}, 5 * 1000);
	}

	/**
	 * Each found device gets status 1 if a stored record exists for its address and 0 if not, and
	 * its connect flag is true only when that record has isConnect 1; for example a stored record
	 * with isConnect 0 gives status 1 and connect false, so a tap offers to choose it.
	 */
	private void searchFinish() {
		mBluetoothAdapter.cancelDiscovery();
		startScaning = false;

		/**
		 * 遍历找到的device
		 * 1:该设备在本账号下存在
		 * 2:该设备被被选中
		 */
		for (DevInfo o : dlist) {
			Pos pos = posObj.getPosByIdentifier(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this), o.getId());
			if (!"".equals(pos) && pos != null) {
				o.setStatus(1);
			} else {
				o.setStatus(0);
			}
			if (pos != null && pos.getIsConnect() == 1) {
				o.setConnect(true);
			} else {
				o.setConnect(false);
			}
		}

		// With results the list is shown; with none the searching area stays and the spinner is
		// swapped for the failure text.
		if (dlist != null && dlist.size() > 0) {
			searchingLayout.setVisibility(View.GONE);
			searchingResultLayout.setVisibility(View.VISIBLE);
			initListView();
		} else if (dlist == null || dlist.size() == 0) {
			searchingResultLayout.setVisibility(View.GONE);
			searchingLayout.setVisibility(View.VISIBLE);
			searchingImg.setVisibility(View.GONE);
			searchingFailText.setVisibility(View.VISIBLE);
		}
		Utils.closebar();
	}

	private void initListView() {
		// Duplicates are removed before counting, so the count text matches the rows shown.
		removeDuplicate(dlist);
		deviceCount.setText(getString(
				R.string.find_device_count, dlist.size()));
		dAdapter.clear();
		for (Object o : dlist) {
			dAdapter.addDevize((DevInfo) o);
		}
		deviceListView.setAdapter(dAdapter);
		dAdapter.notifyDataSetChanged();

	}

	/**
	 * 去除重复地址的设备
	 */
	private void removeDuplicate(List<DevInfo> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getId().equals(list.get(i).getId())) {
					list.remove(j);
				}
			}
		}
	}

	/**
	 * Marks only the matching entry as connected with status 1; every other entry loses its
	 * connect flag but keeps its status.
	 */
	private void setDevListConnect(String identifer) {
		for (DevInfo o : dlist) {
			if (o.getId().equals(identifer)) {
				o.setConnect(true);
				o.setStatus(1);
			} else {
				o.setConnect(false);
			}
		}
	}

	private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			String dName = null;
			String dId = null;
			try {
				action = intent.getAction();
				// Broadcasts arriving while no search runs are dropped.
				if (startScaning) {
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						dName = device.getName();
						dId = device.getAddress();

						/****** 过滤设备  *****/
						if(!TextUtils.isEmpty(dName) && (dName.startsWith("M18") || dName
								.startsWith("M35") || dName.startsWith("P27") || dName
								.startsWith("P84") || dName.startsWith("TY711") || dName
								.startsWith("TY633") || dName.startsWith("C-ME15"))) {
							DevInfo bean = new DevInfo();
							bean.setName(dName);
							bean.setId(dId);
							// The same address can be reported more than once; removeDuplicate
							// clears repeats after the scan.
							dlist.add(bean);
						}
					} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
							&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
						mBluetoothAdapter.startDiscovery();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	@SuppressLint("ShowToast")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Connected with status 2 re-initializes; connected otherwise only shows a toast; not
		// connected with status 1 asks to choose; status 2 re-initializes; any other status runs a
		// first initialization.
		DevInfo chooseDevice = dAdapter.getDeviceInfo(position);
		if (chooseDevice.isConnect()) {
			if (chooseDevice.getStatus() == 2) {
				initDevice(chooseDevice, false);
			} else {
				Utils.showToast(this,
						getString(R.string.have_choose_the_device));
			}
		} else {
			if (chooseDevice.getStatus() == 1) {
				toChooseDevice(chooseDevice.getId());
			} else if (chooseDevice.getStatus() == 2) {
				initDevice(chooseDevice, false);
			} else {
				initDevice(chooseDevice, true);
			}
		}
	}

	/**
	 * On yes, all stored connect flags for this user and merchant are cleared, and only if that
	 * returns true is the chosen identifier set to 1; dlist is updated either way before
	 * CHOOSE_SUCC rebuilds the list.
	 */
	private void toChooseDevice(final String identifier) {
		Utils.showDialog(this, getString(R.string.connect_device),
				getString(R.string.sure_to_connect),
				new Utils.OnClickYesListener() {

			@Override
			public void onClickYes() {

				if (posObj.setAllNotConnect(SearchDeviceActivity.this,
						SaveInfoUtil.getUserId(SearchDeviceActivity.this),
						SaveInfoUtil.getMerchantCode(SearchDeviceActivity.this))) {
					//将当前选中设备的可用性置为"1"("0"不可用,"1"可用)
					posObj.setConnectByIdentifier(SearchDeviceActivity.this,
							SaveInfoUtil.getUserId(SearchDeviceActivity.this),
							SaveInfoUtil.getMerchantCode(SearchDeviceActivity.this),
							identifier, 1);
				}
				setDevListConnect(identifier);
				UIHelper.sendMsgToHandler(handler, CHOOSE_SUCC);

			}
		}, new Utils.OnClickNoListener() {

			@Override
			public void onClickNo() {
				//点击"否"，关闭progress dialog；
				Utils.closebar();

			}
		});
	}

	/**
	 * Every supported prefix follows the same steps: record the identifier and name, show a
	 * loading bar, then on yes pass the device and its model string to a service; M18 and M35 go
	 * to initialLandi, P27 and P84 to initialDonglian, TY711 and TY633 to initialTianyu.
	 */
	private void initDevice(final DevInfo chooseDevice, final boolean firstInitial) {
		if (chooseDevice.getName().startsWith("M18")) {
			curIdentifer = chooseDevice.getId();
			deviceName = chooseDevice.getName();
			Utils.loadingBar(SearchDeviceActivity.this, null, 0, 30);
			Utils.showDialog(this, getString(R.string.connect_device),
					getString(R.string.sure_to_connect),
					new Utils.OnClickYesListener() {

						@Override
						public void onClickYes() {

							initialLandi.init(SearchDeviceActivity.this, chooseDevice, "M18", firstInitial, initialInterface);

						}
					}, new Utils.OnClickNoListener() {

						@Override
						public void onClickNo() {
							//点击"否"，关闭progress dialog；
							Utils.closebar();

						}
					});
		} else if (chooseDevice.getName().startsWith("M35")) {
			curIdentifer = chooseDevice.getId();
			deviceName = chooseDevice.getName();
			Utils.loadingBar(SearchDeviceActivity.this, null, 0, 30);
			Utils.showDialog(this, getString(R.string.connect_device),
					getString(R.string.sure_to_connect),
					new Utils.OnClickYesListener() {

						@Override
						public void onClickYes() {

							initialLandi.init(SearchDeviceActivity.this, chooseDevice, "M35", firstInitial, initialInterface);

						}
					}, new Utils.OnClickNoListener() {

						@Override
						public void onClickNo() {
							//点击"否"，关闭progress dialog；
							Utils.closebar();

						}
					});
		} else if (chooseDevice.getName().startsWith("P27")) {
			curIdentifer = chooseDevice.getId();
			deviceName = chooseDevice.getName();
			Utils.loadingBar(SearchDeviceActivity.this, null, 0, 30);
			Utils.showDialog(this, getString(R.string.connect_device),
					getString(R.string.sure_to_connect),
					new Utils.OnClickYesListener() {

						@Override
						public void onClickYes() {

							initialDonglian.init(SearchDeviceActivity.this, chooseDevice, "P27", firstInitial, initialInterface);

						}
					}, new Utils.OnClickNoListener() {

						@Override
						public void onClickNo() {
							//点击"否"，关闭progress dialog；
							Utils.closebar();

						}
					});
		} else if (chooseDevice.getName().startsWith("P84")) {
			curIdentifer = chooseDevice.getId();
			deviceName = chooseDevice.getName();
			Utils.loadingBar(SearchDeviceActivity.this, null, 0, 30);
			Utils.showDialog(this, getString(R.string.connect_device),
					getString(R.string.sure_to_connect),
					new Utils.OnClickYesListener() {

						@Override
						public void onClickYes() {
	
							initialDonglian.init(SearchDeviceActivity.this, chooseDevice, "P84", firstInitial, initialInterface);

						}
					}, new Utils.OnClickNoListener() {

						@Override
						public void onClickNo() {
							//点击"否"，关闭progress dialog；
							Utils.closebar();

						}
					});
		} else if (chooseDevice.getName().startsWith("TY711")) {
			curIdentifer = chooseDevice.getId();
			deviceName = chooseDevice.getName();
			Utils.loadingBar(SearchDeviceActivity.this, null, 0, 30);
			Utils.showDialog(this, getString(R.string.connect_device),
					getString(R.string.sure_to_connect),
					new Utils.OnClickYesListener() {

						@Override
						public void onClickYes() {

							initialTianyu.init(SearchDeviceActivity.this, chooseDevice, "TY711", firstInitial, initialInterface);

						}
					}, new Utils.OnClickNoListener() {

						@Override
						public void onClickNo() {
							//点击"否"，关闭progress dialog；
							Utils.closebar();

						}
					});
		} else if (chooseDevice.getName().startsWith("TY633")) {
			curIdentifer = chooseDevice.getId();
			deviceName = chooseDevice.getName();
			Utils.loadingBar(SearchDeviceActivity.this, null, 0, 30);
			Utils.showDialog(this, getString(R.string.connect_device),
					getString(R.string.sure_to_connect),
					new Utils.OnClickYesListener() {

						@Override
						public void onClickYes() {
		
							initialTianyu.init(SearchDeviceActivity.this, chooseDevice, "TY633", firstInitial, initialInterface);

						}
					}, new Utils.OnClickNoListener() {

						@Override
						public void onClickNo() {
							//点击"否"，关闭progress dialog；
							Utils.closebar();

						}
					});
		} else {
			// Names without a branch show a toast and open no loading bar.
			Utils.showToast(this, getString(R.string.no_support_device));
		}
	}

	/**
	 * Uses the same prefix-to-service mapping as initDevice; a name matching none of the prefixes
	 * closes nothing.
	 */
	private void closeDev() {
		if (deviceName.startsWith("M18")) {
			initialLandi.toCloseDev(SearchDeviceActivity.this, initialInterface);
		} else if (deviceName.startsWith("M35")) {
			initialLandi.toCloseDev(this, initialInterface);
		} else if (deviceName.startsWith("P27")) {
			initialDonglian.toCloseDev(this, initialInterface);
		} else if (deviceName.startsWith("P84")) {
			initialDonglian.toCloseDev(this, initialInterface);
		} else if (deviceName.startsWith("TY711")) {
			initialTianyu.toCloseDev(this, initialInterface);
		} else if (deviceName.startsWith("TY633")) {
			initialTianyu.toCloseDev(this, initialInterface);
		}
	}

	/*********************** 初始化回调 start ***********************/
	class MyInitialInterface implements InitialInterface {

		@Override
		public void initial(boolean result, String msg) {

			if (result) {
				// dlist is updated before the message is posted, so the INITIAL_SUCC rebuild
				// already shows the device as connected.
				setDevListConnect(curIdentifer);
				UIHelper.sendMsgToHandler(handler, INITIAL_SUCC, msg);
			} else {
				UIHelper.sendMsgToHandler(handler, INITIAL_FAIL, msg);
			}
		}

		@Override
		public void closeDev() {
			// Lets handler dismiss the loading bar once the service reports the device closed.
			UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
		}
	}
	/*********************** 初始化回调 end ***********************/
}
