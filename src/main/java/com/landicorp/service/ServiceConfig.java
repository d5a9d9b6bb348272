/*
 * Static holder linking the app to the service. bind stores the ServiceClient singleton and binds
 * only on supported devices, unbind releases it under the same device check, and AidlConnection
 * reports link changes through setServerConnected. The connected flag starts false and follows
 * those callbacks only, not whether bind was called.
 */
package com.landicorp.service;

import android.content.Context;

import com.landicorp.logging.AppLogger;
import com.landicorp.system.AppInstaller;

/**  
 * 服务配置帮助类  
 */
public class ServiceConfig {
    private static final String TAG = "landi_tag_andcomlib_ServiceConfig";
	/**
	 * 应用接口
	 */
	private static ServiceClient service;

	/* 服务连接状态  */
	private static boolean connected = false;
	
	public static void unbind() {
		if(AppInstaller.isSupportedDevice()) {
			service.unbindService();
		}
	}

	public static void bind(Context context) {
		service = ServiceClient.getInstance(context);
		if(AppInstaller.isSupportedDevice()) {
			service.bindService();
		}else {
		    AppLogger.logVerbose(TAG, "is not landi device,doesn't do bind service");
		}
	}

	public static void setServerConnected(boolean state) {
        AppLogger.logVerbose(TAG, "setServerConnectState("+state+")");
		// Written only from AidlConnection's connect and disconnect callbacks.
		connected = state;
	}

	public static ServiceClient getServiceClient() {
		return service;
	}
    public static boolean isServerConnected() {
        AppLogger.logVerbose(TAG, "isServerConnect:"+connected);
        return connected;
    }

}
