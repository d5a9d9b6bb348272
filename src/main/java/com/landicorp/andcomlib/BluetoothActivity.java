/*
 * Drives a BluetoothManager2 from a button screen: it turns the radio on or off, reports its
 * state, scans, pairs or unpairs the address typed in the text field, runs a repeated socket echo
 * test, and starts a test server. Calls that may block run on new worker threads and report
 * through appendLog, which posts to logHandler so the text reaches logView on the main thread.
 * Click handlers that run on the main thread write to logView directly. The address field, the
 * socket field and the server field are shared between the click handlers, their worker threads
 * and onDestroy.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.landicorp.bluetooth.BluetoothManager2;
import com.landicorp.bluetooth.test.BluetoothTestServer;
import com.landicorp.bluetooth.test.BtSignalTest;
import com.landicorp.file.FileUtil;
import com.landicorp.file.PrefsHelper;
import com.landicorp.logging.AppLogger;

/**
 * Bluetooth function test
 */
public class BluetoothActivity extends Activity {
	/**
	 * TAG is also the Bundle key: appendLog stores the text under it and logHandler reads it back.
	 */
	private static final String TAG = "landi_tag_AndComLib_bluetoothActivity";
	EditText logView;
	EditText addressInput;
	Button openButton;
	Button closeButton;
	Button infoButton;
	Button discoverableButton;
	Button pairButton;
	Button unpairButton;
	Button commTestButton;
	Button scanButton;
	Button stopScanButton;
	Button serverButton;
	
	PrefsHelper helper;
	BluetoothManager2 bluetoothManager;
	private String address;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may touch logView.
	 */
	Handler logHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String info = msg.getData().getString(TAG) + "\r\n";
			// Moves the cursor to the end of the current text before the new line is appended.
			logView.setSelection(logView.length());
			AppLogger.logVerbose(TAG, info);
			logView.append(info);
			logView.invalidate();
		}
	};

	private void initViews(){
		logView = (EditText) findViewById(R.id.editText_bt_log);
		addressInput = (EditText) findViewById(R.id.editText_bt_address);
		openButton = (Button) findViewById(R.id.btn_bt_open);
		closeButton = (Button) findViewById(R.id.btn_bt_close);
		infoButton = (Button) findViewById(R.id.btn_bt_info);
		discoverableButton = (Button) findViewById(R.id.btn_bt_discoverable);
		pairButton = (Button) findViewById(R.id.btn_bt_pair);
		commTestButton = (Button) findViewById(R.id.btn_bt_comm_test);
		scanButton = (Button) findViewById(R.id.btn_bt_scan);
		serverButton = (Button) findViewById(R.id.btn_bt_server);
		stopScanButton = (Button) findViewById(R.id.btn_bt_stop_scan);
		unpairButton = (Button) findViewById(R.id.btn_bt_unpair);
		address = "00:15:83:68:DB:C3";
		addressInput.setText(address);
	}
	
	private void setListeners(){
		// At this point address holds the prefilled text; the handlers that need an address
		// re-read the field when clicked.
		address = addressInput.getText().toString();
		openButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs on a worker thread, so results go through appendLog, because Android views
				// may only be changed from the main thread.
				new Thread(){
					public void run() {
						super.run();
						appendLog("蓝牙打开中...");
						boolean result = bluetoothManager.enableBluetooth(true, true);
						appendLog("蓝牙打开:" + result);
					};
				}.start();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						super.run();
						appendLog("蓝牙关闭中...");
						boolean result = bluetoothManager.enableBluetooth(false, true);
						appendLog("蓝牙关闭:" + result);
						// Clearing server lets a later tap on the server button build a new
						// server, because that button only creates one when the field is null.
						server = null;
					};
				}.start();
			}
		});
		infoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the field so that isBonded checks the address currently typed.
				address = addressInput.getText().toString();
				AppLogger.logVerbose(TAG, "蓝牙是否打开:" + bluetoothManager.isBluetoothOn());
				AppLogger.logVerbose(TAG, "蓝牙可被检测到超时时间:" + bluetoothManager.getScanState());
				AppLogger.logVerbose(TAG, "蓝牙正在搜索:" + bluetoothManager.isInitialized());
				AppLogger.logVerbose(TAG, "蓝牙和设备已经配对:" + bluetoothManager.isBonded(address));
				// setText clears the old log before the state lines are written; this runs on the
				// main thread, so it may write to the view directly.
				logView.setText("蓝牙是否打开:" + bluetoothManager.isBluetoothOn() + "\r\n");
				logView.append("蓝牙可被检测到超时时间:" + bluetoothManager.getScanState() + "\r\n");
				logView.append("蓝牙正在搜索:" + bluetoothManager.isInitialized() + "\r\n");
				logView.append("蓝牙和设备已经配对:" + bluetoothManager.isBonded(address) + "\r\n");
				// These lines are queued through the handler, so they appear after the lines
				// written directly above, once this click has returned.
				appendLog("Local Name:" + bluetoothManager.getLocalAddress());
				appendLog("Local Mac:" + bluetoothManager.getLocalName());
			}
		});
		discoverableButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logView.setText("设置蓝牙可被搜索到。。。");
				Intent intent = new Intent();
				// This button opens the BtSignalTest activity and makes no call on the manager.
				intent.setClass(BluetoothActivity.this, BtSignalTest.class);
				startActivity(intent);
			}
		});
		scanButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logView.setText("扫描蓝牙设备。。。\r\n");
				bluetoothManager.startDiscovery();
			}
		});
		stopScanButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logView.setText("关闭蓝牙扫描。。。\r\n");
				bluetoothManager.cancelDiscovery();
				// After discovery is cancelled, lists the paired devices with name and MAC through
				// appendLog.
				for (BluetoothDevice bd : bluetoothManager.getPairedDevices()) {
					appendLog("Name:" + bd.getName() + " ; mac: " + bd.getAddress());
				}
			}
		});
		pairButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address is captured on the main thread before the worker starts; the worker
				// reads the shared field when it runs.
				address = addressInput.getText().toString();
				new Thread(){
					public void run() {
						super.run();
						appendLog("配对中...");
						boolean result = bluetoothManager.bondDevice(address, true);
						appendLog("配对：" + result);
					};
				}.start();

			}
		});
		unpairButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				address = addressInput.getText().toString();
				new Thread(){
					public void run() {
						super.run();
						appendLog("解配对中...");
						boolean result = bluetoothManager.unbondDevice(address, true);
						appendLog("取消蓝牙配对：" + result);
					};
				}.start();

			}
		});
		commTestButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				address = addressInput.getText().toString();
				logView.setText("蓝牙通讯测试...\r\n");
				new Thread(){
					public void run() {
						super.run();
						runConnectTest();
					};
				}.start();

			}
		});
		
		serverButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						super.run();
						appendLog("开启蓝牙服务端");
						// A server is built only while the field is null. setStopped(false) comes
						// before runServer, and onDestroy later sets it back to true and closes
						// the server.
						if (server == null) {
							server = new BluetoothServer(BluetoothActivity.this);
							server.setStopped(false);
							server.runServer();
						}
					};
				}.start();

			}
		});
	}
	
	/**
	 * Runs 50 rounds against address. Each round opens a socket, writes 512 pattern bytes, reads
	 * up to 512 bytes with a timeout of 10000, and counts the round as a success or a failure. For
	 * example, if round 1 reads 512 matching bytes and round 2 cannot connect, the log shows
	 * "success = 1/2".
	 */
	private void runConnectTest(){
		final int loopCount = 50;
		// the receive buffer is shared by all rounds
		byte[] resp = new byte[512];
		int successCount = 0;
		int failCount = 0;
		for(int i = 0; i < loopCount; i++){
			socket = bluetoothManager.getSocketForMac(address);
			if(socket != null){
				appendLog("重新连接蓝牙成功");
				appendLog("发送数据。。。");
				if(bluetoothManager.writeSocket(socket, FileUtil.newPatternBytes(512, 1))){
					appendLog("数据发送成功，接收数据。。。");
					int readLen = bluetoothManager.readSocketWithTimeout(socket, resp, resp.length, 10000);
					// Success needs a full 512-byte read whose buffer matches the sent pattern.
					if(readLen != resp.length || !FileUtil.contentEquals(FileUtil.newPatternBytes(512, 1), resp)){
						// A short read, such as 300 of 512 bytes, counts as a failure even if
						// those bytes match, and so does a full read whose content differs.
						failCount++;
					}else{
						successCount++;
					}
					appendLog("读取数据长度：" + readLen);
				}else{
					// A failed write is counted as a failure without attempting a read.
					failCount++;
				}
				// Every round that got a socket sets it blocking and closes it, whether the write
				// and read worked or not.
				bluetoothManager.setSocketBlocking(socket, true);
				bluetoothManager.closeSocket(socket);
			}else{
				failCount++;
				appendLog("连接蓝牙失败");
			}
			// The denominator equals the rounds run so far, so the last line reads, for example,
			// "success = 47/50".
			appendLog("success = " + successCount + "/" + (failCount+successCount));
		}
		
	}
	
	/**
	 * Closes the socket held in the field and clears the field only if the close returns true. It
	 * then performs one connect, write and read round without tallying, and closes the new socket.
	 */
	private void reconnect(){
		byte[] resp = new byte[512];
		if (socket != null) {
			if (bluetoothManager.closeSocket(socket)== true) {
				socket = null;
				appendLog("断开蓝牙成功");
			} else {
				appendLog("断开蓝牙失败");
			}
		}
		appendLog("重新连接蓝牙");
		socket = bluetoothManager.getSocketForMac(address);
		if(socket != null){
			appendLog("重新连接蓝牙成功");
			appendLog("发送数据。。。");
			if(bluetoothManager.writeSocket(socket, FileUtil.newPatternBytes(512, 1))){
				appendLog("数据发送成功，接收数据。。。");
				int readLen = bluetoothManager.readSocketWithTimeout(socket, resp, resp.length, 10000);
				appendLog("读取数据长度：" + readLen);
			}
			bluetoothManager.closeSocket(socket);
		}else{
			appendLog("连接蓝牙失败");
		}
	}

	/**
	 * Only builds a Message and posts it, so worker threads can call this; the view is updated
	 * later on the main thread by logHandler.
	 */
	public void appendLog(String info){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(TAG, info);
		msg.setData(bundle);
		logHandler.sendMessage(msg);
	}

	BluetoothTestServer server = null;
	/**
	 * Holds the socket most recently opened by runConnectTest or reconnect.
	 */
	BluetoothSocket socket = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, because findViewById searches the view set here.
		setContentView(2130903040);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		bluetoothManager = new BluetoothManager2(this);
		helper = new PrefsHelper(this);
		// Stops any discovery in progress when the screen opens; onDestroy starts discovery again.
		bluetoothManager.cancelDiscovery();
		initViews();
		// Must follow initViews, because the listeners are attached to the button fields and read
		// addressInput.
		setListeners();
	}
	
	@Override
	protected void onDestroy() {
		AppLogger.logVerbose(TAG, "onDestory");
		super.onDestroy();
		// The server exists only if the server button has been used since the last close.
		if (server != null) {
			server.setStopped(true);
			server.closeServer();
		}
		bluetoothManager.startDiscovery();
	}
	
	/**
	 * runServer is called on a worker thread, so server messages are routed to the activity log
	 * through appendLog.
	 */
	class BluetoothServer extends BluetoothTestServer{

		public BluetoothServer(Context context) {
			super(context);
		}

		@Override
		public void showMessage(String msg) {
			BluetoothActivity.this.appendLog(msg);
		}
		
	}
}
