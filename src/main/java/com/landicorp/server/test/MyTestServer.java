/*
 * Runs as a started Android service that logs each lifecycle callback and shows it as a toast.
 * Every start command also launches a background thread that logs an incrementing counter once a
 * second until onDestroy sets the shared stopped flag. It then sends a broadcast with the action
 * "debug" and asks the system to restart the service if it is killed.
 */
package com.landicorp.server.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.landicorp.logging.AppLogger;

public class MyTestServer extends Service {
	private static final String TAG = "landi_tag_andcomlib_MyTestServer";

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.logWarn(TAG, "onBind");
		// Returning null gives binding clients no interface, so the service is only useful when
		// started.
		return null;
	}

	@Override
	public void onCreate() {
		AppLogger.logWarn(TAG, "onCreate");
		Toast.makeText(this, "onCreate", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		AppLogger.logWarn(TAG, "onDestroy");
		stopped = true;
		Toast.makeText(this, "onDestroy", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shared between onDestroy and every counting thread started by onStartCommand; each loop
	 * checks it once per pass, after its one-second sleep.
	 */
	boolean stopped = false;

	@Override
	public void onStart(Intent intent, int startId) {
		AppLogger.logWarn(TAG, "onStart");
		Toast.makeText(this, "onStart", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLogger.logWarn(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	// 返回START_STICKY：服务被异常kill掉后，系统会自动重启该服务。
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.logWarn(TAG, "onStartCommand");
		Toast.makeText(this, "onStartCommand", Toast.LENGTH_SHORT).show();
		new Thread() {

			public void run() {

				super.run();
				stopped = false;
				// The counter starts at 0 and is incremented before logging, so the first line
				// shows 1 after about one second.
				int abc = 0;
				while (!stopped) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					abc++;
					AppLogger.logVerbose(TAG, "########" + abc + "#########");

				}
			};
		}.start();

		Intent intent2 = new Intent("debug");
		this.sendBroadcast(intent2);
		return START_STICKY;
	}
}
