/*
 * Checks in the background whether the server offers a newer app version and broadcasts the
 * server's UpdataInfo when it does. Each start command spawns a thread that requires the app to be
 * in the foreground, reads the installed versionName, fetches and parses the server version file,
 * and compares the two as numbers. The service can also be bound, and MyBinder hands the caller
 * the running instance. isForeground reads activityManager and packageName, which onStartCommand
 * sets before the thread starts, so calling it through the binder before any start throws a
 * NullPointerException.
 */
package com.talnerel.wallet.versionup;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.ServiceHttpConnect;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class BackgroundUpdateService extends Service {
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * Holds the last UpdataInfo parsed by getServiceVersion, overwritten by each check.
	 */
	private UpdataInfo info;
	private static final String TAG = "BackgroundUpdateService";
	
	private MyBinder myBinder = new MyBinder();
	
	public class MyBinder extends Binder {
		
		public BackgroundUpdateService getService() {
			return BackgroundUpdateService.this;
		}

	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	
	
	/**
	 * Each start runs the check on a new thread. If the app is in the foreground and the server
	 * version is higher, it broadcasts "com.talnerel.moblie.ayes.broadcast" with the UpdataInfo under
	 * "longVersion". Nothing is sent otherwise.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();

			new Thread() {
				public void run() {
					try {
						if (isForeground()) {
							float local=0;
							float lv=0;
							String localVersion = getVersionName();
							UpdataInfo longVersion = getServiceVersion();

							if (localVersion != null && longVersion != null
									&& longVersion.getVersion() != null
									&& !"".equals(longVersion.getVersion())) {

								
							
									// Dots are removed and the digits read as one number. For
									// example, local "1.2.3" becomes 123 and server "1.3.0"
									// becomes 130, so 130 − 123 > 0 and the broadcast goes out. A
									// version that is not a number once the dots are gone throws
									// NumberFormatException, and the catch below ends the check.
									local = Float.parseFloat(localVersion
											.replace(".", ""));
									lv = Float.parseFloat(longVersion
											.getVersion().replace(".", ""));

									if (lv - local > 0) {
										
										Intent intent = new Intent(
												"com.talnerel.moblie.ayes.broadcast");
										Bundle bundle = new Bundle();
										bundle.putSerializable("longVersion",
												longVersion);
										intent.putExtras(bundle);
										sendBroadcast(intent);

									} else {
									}
								} 
						}

					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}

			}.start();
			
			return super.onStartCommand(intent, flags, startId);
	
	}
	
	/**
	 * Returns the installed versionName, or null when the lookup fails, which makes the caller
	 * skip the comparison.
	 */
	private String getVersionName() {

		String version = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String curVersionName = packInfo.versionName;
			version = curVersionName;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return version;
	}
	private UpdataInfo getServiceVersion() {

		String path =null;
		InputStream is = null;
		String curTime = formatCurrentTime();

		// The space in the timestamp is written as "%20" so the query stays valid; the value
		// changes every second.
		curTime = "?curTime=" + curTime.replace(" ", "%20");

			
			path = UrlUtils.getAppServerUrl()+getResources().getString(R.string.apk_download_path_suf)+getResources().getString(R.string.apk_download_path_version)+curTime;
				
		
		URL url = null;
		HttpURLConnection conn =null;
		try {
			url = new URL(path);
			
			// For https, the process-wide TLS factory is set first so that the connection opened
			// next uses it.
			if(url.getProtocol().toLowerCase().equals("https")){
				ServiceHttpConnect.trustAllHosts();  
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();  
				https.setHostnameVerifier(ServiceHttpConnect.DO_NOT_VERIFY);
				conn = https;  
			}else{
				conn = (HttpURLConnection) url.openConnection();
			}
			// Only the connect timeout is set, at 5000 ms. On any status other than 200, the
			// parser is given a null stream.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				is = conn.getInputStream();
			}
			info = UpdataInfoParser.getUpdataInfo(is);
		
			return info;
		} catch (Exception e) {
		
			// Failures, including a malformed URL or network error, are printed and the method
			// returns null, so the caller sends nothing.
			e.printStackTrace();
			
			
		} 

		return null;
	}
	
	/**
	 * Looks for a running process named like this package at foreground importance; a null list
	 * counts as not in the foreground.
	 */
	public boolean isForeground() {
		boolean is = false;
		List<ActivityManager.RunningAppProcessInfo> list = activityManager
				.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo r : list) {
				if (r.processName.equals(packageName)
						&& r.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					is = true;
					break;
				}
			}
		}
		return is;
	}
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}



	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	
	
	/**
	 * Formats the current local time as "yyyy-MM-dd HH:mm:ss", with a new formatter on each call.
	 */
	public String formatCurrentTime() {

		String remindTime = null;
		Date nowTime = new Date();
		SimpleDateFormat time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		remindTime = time2.format(nowTime);
		

		return remindTime;

	}
}
