/*
 * Shows a list of operation labels and runs the BluetoothLeBase call that matches the tapped
 * position. Results go through log(), which posts a message to LogHandler on the main looper so
 * that text is appended to logView. onCreate sets up the views and listeners, then the handler,
 * then the LE manager, and starts a scan. onDestroy disconnects and stops the scan. The switch in
 * setListeners is keyed on list position, so it depends on the order of buildOperationList.
 */
package com.landicorp.andcomlib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.landicorp.bluetooth.BluetoothLeBase;
import com.landicorp.file.FileUtil;
import com.landicorp.logging.AppLogger;
import com.landicorp.logging.TestLogger;
import com.landicorp.testframe.AndComLibBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLeActivity extends AndComLibBaseActivity {
	private static final String TAG = "landi_tag_andcomlib_BluetoothLeActivity";
	/**
	 * log sets this on every message it posts; LogHandler does not check it.
	 */
	private static final int WHAT_LOG = 1;
	ListView operationList;
	EditText logView;
	Handler logHandler;
	/**
	 * Counts the messages handled; LogHandler keeps it wrapped below 100.
	 */
	int lineCount = 0;
	BluetoothLeBase leManager;

	List<BluetoothGattService> services;
	BluetoothGatt gatt = null;
	
	/**
	 * The device that item 11 connects to.
	 */
	String deviceAddress = "8C:DE:52:3C:6D:8B";

	private void initViews(){
		operationList = (ListView)findViewById(R.id.listview_ble_operation);
		// The index of each label in this list is the position that the click switch matches
		// against.
		operationList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, buildOperationList()));
		logView = (EditText)findViewById(R.id.editText_ble_log);
	}

	private void setListeners(){
		operationList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes buildOperationList. For example, position 11 is the second
				// "connect" label, and it connects to deviceAddress.
				switch (position) {
				case 0:
					new Thread(){
						public void run() {
							super.run();
							log("打开蓝牙：" + leManager.switchBluetooth(true, true) , false);
						};
					}.start();
					break;
				case 1:
					new Thread(){
						public void run() {
							super.run();
							log("关闭蓝牙：" + leManager.switchBluetooth(false, true) , false);
						};
					}.start();
					break;
				case 2:
					// Logs the result of isBluetoothDisabled. The scan itself is started in
					// onCreate.
					log("扫描：" + leManager.isBluetoothDisabled(), false);
					break;
				case 3:
					// Calls release on the manager and logs the cancel label.
					leManager.release();
					log("取消扫描", false);
					break;
				case 4:
					log("connectGatt", false);
					break;
				case 5:
					
					break;
				case 6:
					log("disConnect", false);
					break;
				case 7:
					log("closeGatt", false);
					break;
				case 8:
					
					break;
				case 9:
					// Cases 9 and 10 run on the main thread and log only through AppLogger, so
					// nothing appears in logView.
					AppLogger.logVerbose(TAG, "enable:" + leManager.enableNotify());
					break;
				case 10:
					// Writes 20 pattern bytes; the second argument is passed as true.
					AppLogger.logVerbose(TAG,"write:" + leManager.write(FileUtil.newPatternBytes(20, 1), true));
					break;
				case 11:
					new Thread(){
						public void run() {
							super.run();
							// Runs on a worker thread; the log line carries the success or the
							// failure text depending on the boolean result.
							log("连接" + (leManager.connect(deviceAddress, true, true)?"成功":"失败"), false);
						};
					}.start();
					break;
				case 12:
					new Thread(){
						public void run() {
							super.run();
							leManager.disconnect(true);
							log("disConnectDevice:", false);
						};
					}.start();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * When writeFile is true, the text also goes to TestLogger. The text is always logged
	 * verbosely and posted to logHandler, which is assigned in onCreate, so log must not run
	 * before that.
	 */
	public void log(String log, boolean writeFile){
		if (writeFile) {
			TestLogger.log(TAG, log);
		}
		AppLogger.logVerbose(TAG, log);
		Message msg = new Message();
		msg.what = WHAT_LOG;
		Bundle bundle = new Bundle();
		bundle.putString(TAG, log);
		bundle.putBoolean("isWriteFile", writeFile);
		msg.setData(bundle);
		logHandler.sendMessage(msg);
	}

	/**
	 * The order here fixes which case each label triggers; "connect" and "disconnect" each appear
	 * twice, at different positions.
	 */
	private List<String> buildOperationList(){
		List<String> operations = new ArrayList<String>();
		operations.add("蓝牙打开");
		operations.add("蓝牙关闭");
		operations.add("蓝牙扫描");
		operations.add("取消扫描");
		operations.add("connectGatt");
		operations.add("connect");
		operations.add("disconnect");
		operations.add("closeGatt");
		operations.add("disCoverService");
		operations.add("getServices");
		operations.add("write");
		operations.add("connect");
		operations.add("disconnect");
		return operations;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903041);
		initViews();
		setListeners();
		// onCreate runs on the main thread, so this is the main looper and LogHandler may update
		// logView.
		Looper looper = Looper.myLooper();
		logHandler = new LogHandler(looper);
		// The anonymous subclass has an empty onDataReceived, so received data is discarded.
		leManager = new BluetoothLeBase(this) {
			
			@Override
			public void onDataReceived(byte[] data) {
			}
		};
		leManager.startScan();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		leManager.disconnect(true);
		leManager.stopScan();
	}
	
	class LogHandler extends Handler{
		public LogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Worked example: at lineCount 99 the increment gives 100, and 100 % 100 is 0, so the
			// view is cleared and this message becomes its first line.
			lineCount++;
			// clear the log view every 100 lines
			if ((lineCount %= 100) == 0) {
				logView.setText("");
			}
			super.handleMessage(msg);
			String logMsg = msg.getData().getString(TAG) + "\r\n";
			logView.append(logMsg);
			logView.invalidate();
		}
	}
}
