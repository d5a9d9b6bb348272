/*
 * Tests AppFtpClient from a list: each tapped item runs one client call (connect, login, list
 * files, make directories, disconnect) on a new background thread. Every tap uses the same client
 * instance. Results of connect and login go to the verbose log. appendLog feeds a log view through
 * LogHandler, which runs on the main looper.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.landicorp.fileload.AppFtpClient;
import com.landicorp.logging.AppLogger;
import com.landicorp.logging.TestLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FtpUtilsTestActivity extends Activity {
	private static final String TAG = "landi_tag_andcomlib_BluetoothLeActivity";

	ListView menuList;
	EditText logView;
	Handler logHandler;
	int logCount = 0;
	String deviceAddress = "02:00:00:00:00:01";
	/**
	 * Every tap calls this same instance, so each item acts on whatever state earlier taps left in
	 * it.
	 */
	AppFtpClient ftpClient = new AppFtpClient(true);

	private static final int MSG_LOG = 1;

	class LogHandler extends Handler{

		public LogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Clearing on every 100th message caps the view at 100 lines.
			logCount++;
			if(logCount%100 == 0){
				logCount = 0;
				logView.setText("");
			}
			super.handleMessage(msg);
			String logContent = msg.getData().getString(TAG) + "\r\n";
			logView.append(logContent);
			logView.invalidate();
		}
	}

	private void initViews() {
		menuList = (ListView)findViewById(R.id.listview_ble_operation);
		menuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, buildMenuItems()));
		logView = (EditText)findViewById(R.id.editText_ble_log);
	}

	private void bindListeners() {
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new Thread(){

					@Override
					public void run() {
						super.run();
						// position is the index in buildMenuItems. Only indexes 0 to 4 have cases,
						// so taps on later items start a thread that does nothing.
						switch (position) {
							case 0:
								com.landicorp.file.PrefsHelper settings = new com.landicorp.file.PrefsHelper(FtpUtilsTestActivity.this);
								// Reads the FTP_IP and FTP_PORT keys that FtpTestActivity saves,
								// and uses the given defaults when nothing is saved.
								int connected = ftpClient.connectToServer(settings.getString("FTP_IP", "192.168.1.100"), settings.getInt("FTP_PORT", 8989), 3000);
								AppLogger.logVerbose(TAG, "__ftpConnect:"+connected);
								break;
							case 1:
								boolean loggedIn = ftpClient.loginWithCredentials("test", "test");
								AppLogger.logVerbose(TAG, "__ftpConnect:"+loggedIn);
								break;
							case 2:{
								ftpClient.listRemoteFiles("/app");
								break;
							}
							case 3:
								ftpClient.ensureRemoteDirectory("/test/adb/debug/dddd/asd/vb/");
								break;
							case 4:
								// An IOException from disconnect is printed and not rethrown, so
								// the thread ends normally.
								try {
									ftpClient.disconnect();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}
				}.start();
			}
		});
	}

	/**
	 * The order of this list must match the switch cases, because the clicked position selects the
	 * action.
	 */
	private List<String> buildMenuItems(){
		List<String> itemContent = new ArrayList<String>();

		itemContent.add("connect");//0
		itemContent.add("login");//1

		itemContent.add("fileList");//2
		itemContent.add("makeDirs");//3
		itemContent.add("disconnect");//4
		itemContent.add("connect");//5
		itemContent.add("disconnect");//6
		itemContent.add("closeGatt");//7
		itemContent.add("disCoverService");//8
		itemContent.add("getServices");//9
		itemContent.add("write");//10
		itemContent.add("connect");//11
		itemContent.add("disconnect");//12

		return itemContent;
	}

	/**
	 * With forceToFile set, the line also goes to TestLogger. It always goes to the verbose log
	 * and is posted for display. This method needs logHandler, which is assigned only at the end
	 * of onCreate.
	 */
	public void appendLog(String log, boolean forceToFile){
		if(forceToFile){
			TestLogger.log(TAG, log);
		}
		AppLogger.logVerbose(TAG, log);
		Message logMessage = new Message();
		logMessage.what = MSG_LOG;
		Bundle data = new Bundle();
		data.putString(TAG, log);
		data.putBoolean("isWriteFile", forceToFile);
		logMessage.setData(data);
		logHandler.sendMessage(logMessage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_le);
		initViews();
		bindListeners();

		// onCreate runs on the main thread, so the handler updates the view on the UI thread.
		Looper logLooper = Looper.myLooper();
		logHandler = new LogHandler(logLooper);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
