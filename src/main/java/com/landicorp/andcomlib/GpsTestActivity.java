/*
 * Tests GPS with buttons that turn GPS on and off and start or stop a thread that polls for a
 * position. The shared polling flag links the buttons to the threads: start sets it true and
 * launches a GpsPollThread, while close, stop and onDestroy set it false. Each thread posts
 * latitude and longitude once a second through displayHandler, so the worker never touches the
 * view, and it exits at its next loop check once the flag is false.
 */
package com.landicorp.andcomlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landicorp.gps.GpsManager;
import com.landicorp.logging.AppLogger;
import com.landicorp.testframe.AndComLibBaseActivity;
import com.landicorp.xmlconfig.RefreshTimer;

public class GpsTestActivity extends AndComLibBaseActivity {

	private static final String TAG = "landi_tag_gpsTestActivity";
	TextView gpsStatusView;
	Button openGpsButton;
	Button closeGpsButton;
	Button startPollButton;
	Button stopPollButton;

	GpsManager gpsManager;

	/**
	 * Every running poll thread reads this on each pass, so setting it false stops all of them.
	 */
	private boolean polling = false;

	/**
	 * Bound to the main looper at construction. setText replaces the text, so only the latest
	 * reading is shown.
	 */
	Handler displayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String logContent = msg.getData().getString(TAG) + "\r\n";
			gpsStatusView.setText(logContent);
			gpsStatusView.invalidate();
		}
	};

	private void showPassedObject(){
		// Expects a Serializable RefreshTimer under the "Object" extra. With no extras getExtras
		// returns null and this throws, and another type throws ClassCastException.
		RefreshTimer robj = (RefreshTimer) this.getIntent().getExtras().getSerializable("Object");
		AppLogger.logVerbose(TAG, "name:"+robj.getName());
		AppLogger.logVerbose(TAG, "age:"+robj.getAge());
	}

	private void initViews(){
		gpsStatusView = (TextView)findViewById(R.id.textView_gps_status);
		openGpsButton = (Button)findViewById(R.id.btn_gps_open);
		closeGpsButton = (Button)findViewById(R.id.btn_gps_close);
		startPollButton = (Button)findViewById(R.id.btn_gps_start);
		stopPollButton = (Button)findViewById(R.id.btn_gps_stop);
	}

	private void bindListeners(){
		openGpsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// GPS is enabled only when it is off, but the label is set in either case.
				if(!gpsManager.isGpsEnabled()){
					gpsManager.setGpsEnabled(true);
				}
				gpsStatusView.setText("打开GPS");
			}
		});

		closeGpsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Polling stops before GPS is disabled, so threads exit without reading from
				// disabled GPS after their current pass.
				if(gpsManager.isGpsEnabled()){
					polling = false;
					gpsManager.setGpsEnabled(false);
				}
				gpsStatusView.setText("关闭GPS");

			}
		});

		startPollButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press while GPS is enabled starts another thread; two presses leave two
				// threads, each posting once a second.
				if(gpsManager.isGpsEnabled()){
					gpsManager.startGps();
					polling = true;
					GpsPollThread pollThread = new GpsPollThread();
					pollThread.start();
				}else{
					gpsStatusView.setText("GPS未打开");
				}
			}
		});

		stopPollButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(gpsManager.isGpsEnabled()){
					polling = false;
					gpsManager.stopGps();
				}else{
					gpsStatusView.setText("GPS未打开");
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_test);
		gpsManager = new GpsManager(this);
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any poll thread stops after at most one more one-second sleep and one more posted
		// reading. Updates are removed even when the close button already ended polling.
		gpsManager.stopGps();
		this.polling = false;
	}

	class GpsPollThread extends Thread{
		@Override
		public void run() {
			while(polling){

				try {
					// The sleep comes before each reading, so the first position shows about one
					// second after start. An interruption is printed and the loop goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message logMessage = new Message();

				Bundle data = new Bundle();
				// The reading is taken after the sleep, so one more reading can be posted after
				// polling turns false during that sleep.
				data.putString(TAG, "纬度：" + gpsManager.getLatitude() + "; 经度：" + gpsManager.getLongitude());
				logMessage.setData(data);
				displayHandler.sendMessage(logMessage);
			}
		}
	}

}
