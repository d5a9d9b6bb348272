/*
 * Receives the binding result for the service. On connect it turns the binder into the
 * AndComLibAidl proxy in the public aidl field and marks ServiceConfig connected; on disconnect it
 * clears both, so users of aidl see null until the next connection.
 */
package com.landicorp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.landicorp.aidl.AndComLibAidl;
import com.landicorp.logging.AppLogger;

/**  
 * 服务连接响应类  
 */
public class AidlConnection implements ServiceConnection {
    private static final String TAG = "landi_tag_andcomlib_serviceConnect";
	public AndComLibAidl aidl = null;
	Context context;
	
	public AidlConnection(Context context) {
		this.context = context;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iservice) {
	    AppLogger.logVerbose(TAG, "onServiceConnected");
		//获得服务
		aidl = AndComLibAidl.Stub.asInterface(iservice);
		
		//绑定服务状态
		ServiceConfig.setServerConnected(true);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName componentName) {
	    AppLogger.logVerbose(TAG, "onServiceDisconnected");
		aidl = null;
		ServiceConfig.setServerConnected(false);
	}
	
}
