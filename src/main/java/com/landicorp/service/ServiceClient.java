/*
 * Process-wide singleton that binds to the service resolved by its action and forwards calls
 * through the AndComLibAidl proxy held in AidlConnection. Each forwarding call reads
 * connection.aidl, which stays null until onServiceConnected has run after bindService. Every
 * forwarding call first requires PhoneController.isDeviceReady, and turns a RemoteException into a
 * printed stack trace plus a default result. Boolean methods return false when the device check
 * fails or the remote call throws.
 */
package com.landicorp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.landicorp.device.PhoneController;
import com.landicorp.logging.AppLogger;

/**  
 * 服务客户端类  
 */
public class ServiceClient {
    private static final String TAG = "landi_tag_andcomlib_ServiceDo";

    /**
     * Created on the first getInstance call; later calls return it and ignore their own context.
     */
    private static ServiceClient instance = null;

    // 服务连接类
    AidlConnection connection;
    /* 启动上下文 */
    Context context;
    private static final int BIND_TIMEOUT_MS = 30000;
    /* bindService was called, so unbindService may be */
    private boolean bound;

    private ServiceClient(Context context) {
        this.context = context;
        connection = new AidlConnection(context);
    }

    public static ServiceClient getInstance(Context context) {
        if (instance == null)
            instance = new ServiceClient(context);
        return instance;
    }

    private boolean checkDevice() {
        return PhoneController.isDeviceReady();
    }
    /**
     * Resolves the service by action and binds with an explicit intent. BIND_AUTO_CREATE starts the service if it is not running, and the
     * result arrives asynchronously in AidlConnection.
     */
    public void bindService() {
        AppLogger.logVerbose(TAG, "bindService...");
        Intent intent = new Intent();
        intent.setAction("com.landicorp.aidl.AndComLibAidl");
        // Resolving first lets the intent be made explicit with the found package and class.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            AppLogger.logVerbose(TAG, "bindService: service not found");
            return;
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }
    public void unbindService() {
        if (connection != null && bound) {
            AppLogger.logVerbose(TAG, "unBindService...");
            // Cleared before unbinding so a repeated unbindService call skips the platform call.
            bound = false;
            context.unbindService(connection);
        }
    }
    public void setIntParams(int key,int value){
        try {
        	if(checkDevice())
               connection.aidl.setIntParams(key,value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    	
    }
    public void start() {
        try {
        	if(checkDevice())
        		connection.aidl.start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void stop() {
        try {
        	if(checkDevice())
        		connection.aidl.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setEnabled(boolean enabled) {
        try {
        	if(checkDevice())
        		connection.aidl.setEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setGpsEnabled(boolean enabled) {
        try {
        	if(checkDevice())
        		connection.aidl.setGpsEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * true means only that the remote call was made without a RemoteException; any value it
     * returns is not used.
     */
    public boolean applyFlag(boolean flag) {
        try {
        	if(checkDevice()) {
        		connection.aidl.applyFlag(flag);
        		return true;
        	}
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    public void clearKey(String key){
        try {
        	if(checkDevice())
        		connection.aidl.clearKey(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same convention as applyFlag: true once the remote call completes without throwing.
     */
    public boolean reset(){
        try {
        	if(checkDevice()) {
        		connection.aidl.reset();
        		return true;
        	}
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Unlike applyFlag, this returns the service's own answer.
     */
    public boolean setFlag(boolean flag) {
        try {
        	if(checkDevice())
        		return connection.aidl.setFlag(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    public boolean isFlagSet(boolean flag) {
        try {
        	if(checkDevice())
        		return connection.aidl.isFlagSet(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean storeData(String key, byte[] array) {
        return false;
    }
    public boolean removeKey(String key) {
        try {
        	if(checkDevice())
        		return connection.aidl.removeKey(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean hasKey(String key) {
        try {
        	if(checkDevice()) 
        	    return connection.aidl.hasKey(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


}
