/*
 * Manages one Bluetooth link to a remote device: it tears the link down, calibrates the link
 * parameters, and pushes a file over the open socket. closeDevice and closeResource run the same
 * teardown under lock. The teardown stops timers, loopers and worker threads, waits for an
 * ACL-disconnect signal on a shared static ConditionVariable, unregisters the receiver and clears
 * the connection flags. calibrateCommParameter runs each numbered parameter set from 0 to 12 in
 * turn. Each attempt closes the link, drops any bond, waits, then calls tryOpenDevice6, and the
 * first return of 0 wins. downLoad needs an opened, idle link and always ends with a shortened
 * close. Results of calibration, cancel and download go to the caller's callbacks from newly
 * started threads, so they arrive asynchronously.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.landicorp.download.BluetoothDownloader;
import com.landicorp.download.LandiLog;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

public class BluetoothCommManager extends CommunicationManagerBase{
	
	/**
	 * Same key string as the platform's BluetoothDevice pairing-variant intent extra.
	 */
	public final static String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	public final static int PAIRING_VARIANT_CODE = 1;
	
	private static BluetoothCommManager instance;
	/**
	 * Held for the whole of a close, so closeDevice and closeResource cannot interleave with each
	 * other or with cancelExchange.
	 */
	private Lock lock = null;
	private Lock dataLock = null;
	private boolean opened = false;
	private boolean closed = false;
	private long timeoutMillis = 5000L;
	private static Context context;
	private CommunicationCallBack callback = null;
	private BluetoothSocket socket;
	private SetupThread setupThread;
	private ExchangeThread readThread;
	private static String VERSION = "btRaw_1.1.4.0804";  
	private HandlerThread broadcastThread = null;
	private CtrlThread ctrlThread = null; 
	private CallbackThread unpackThread = null; 
	private Handler callbackHandler = null;
	private ConditionVariable openCondition = null;
	private boolean openStarted = false;
	private enum OpenState {NOTSTART,START,FINISHED}
	private boolean closeRequested = false;
	private Timer heartbeatTimer = null;
	/**
	 * Static, so every instance shares it. A close blocks on it and then closes it again, so the
	 * next close starts out blocked.
	 */
	private static ConditionVariable aclDisconnectCondition = new ConditionVariable();
	private int commMode = -1; 
	private static boolean connectReceiverRegistered = false;
	private static Handler ctrlHandler = null;
	private static boolean busy = false; 
	private static BluetoothDevice lastDevice = null; 
	private boolean deviceFound;
	private boolean deviceConnected;
	private Timer scanTimeoutTimer;
	private boolean userAborted;
	private BluetoothDownloader downloader;
	private DownloadCallback downloadCallback;
	private boolean downloading;
	private BluetoothAdapter defaultAdapter;
	private CalibrateParamCallback calibrateCallback;
	private String calibrateMessage;
	private double calibrateProgress;
	private double calibrateTotal;
	private BluetoothCommParam commParam2;
	private boolean calibrating;
	private boolean calibrateStopped;
	

	/**
	 * Used only when parameter number 0 succeeds during calibration, to build the reported
	 * parameter. Note they are passed in the order 1, 3, 2.
	 */
	private static short defaultParam1 = -1;
	private static short defaultParam2 = -1;
	private static short defaultParam3 = -1;
	

	/**
	 * When true, a close waits only 500 ms for the ACL disconnect and skips the extra 1 s pause.
	 * Every close resets it to false, so one set affects one close.
	 */
	private static boolean closeNoWaitAclDisconnect = false;
	
	private static void setCloseNoWaitAclDisconnect(boolean noWait) {
		closeNoWaitAclDisconnect = noWait;
	}
	
	
	/**
	 * waitTransfer is ignored; this always performs a full closeDevice.
	 */
	public synchronized void shutdown(boolean waitTransfer) {
		closeDevice();
	}
	
	
	@Override
	public void breakOpenProcess() {
		// Only records the abort in userAborted; no thread is interrupted and nothing is closed
		// here.
		CommLog.d("BluetoothCommManager_raw","breakOpenProcess");
		userAborted = true;
	}
	

	@Override
	public boolean calibrateCommParameter(String serialNumber,CalibrateParamCallback calibrateCallback) {
		CommLog.d("BluetoothCommManager_raw","calibrateCommParameter begin!!");
		this.calibrateCallback = calibrateCallback;
		
		if (serialNumber == null) {
			if(calibrateCallback!=null){
				CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--identifiers==null");
				calibrateMessage = "identifiers==null";
				new Thread(){
					public void run(){
						BluetoothCommManager.this.calibrateCallback.onInformation("identifiers==null");
						BluetoothCommManager.this.calibrateCallback.onComplete(-1, null);
					}
				}.start();
			}
			calibrating = false;
			return false;
		}
		// A second call while one is running is rejected without touching the running
		// calibration's state.
		if(this.calibrating) {
			if(calibrateCallback!=null){
				CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--is Calibrating now, can't calibrate again!");
				calibrateMessage = "is Calibrating now, can't calibrate again!";
				new Thread(){
					public void run(){
						BluetoothCommManager.this.calibrateCallback.onInformation("is Calibrating now, can't calibrate again!");
						BluetoothCommManager.this.calibrateCallback.onComplete(-2, null);
					}
				}.start();
			}
			return false;
		}
		this.calibrating = true;
		this.calibrateStopped = false;
		
		// total = 0+1+…+12 = 78. progress adds i each attempt, so attempt i reports
		// 100·i(i+1)/2/78 percent: attempt 0 reports 0 %, attempt 3 reports 6/78 ≈ 7.7 %, attempt
		// 12 reports 100 %.
		int i;
		double progress = 0.0;
		double total = 0.0;
		for(i=0;i<=12;i++){
			total+=i;
		}
		for(i=0;i<=12;i++){
			
			// The stop flag is checked only here, so a stop request takes effect after the current
			// attempt (sleep and open) finishes.
			if(this.calibrateStopped) { //if stopCalibrate() is called
				CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--exit beacuse stopCalibrate()");
				if(calibrateCallback!=null){
					calibrateMessage = "stopCalibrate successful";
					new Thread(){
						public void run(){
							BluetoothCommManager.this.calibrateCallback.onInformation("stopCalibrate successful");
							BluetoothCommManager.this.calibrateCallback.onComplete(-4, null);
						}
						}.start();
				}
				this.calibrating = false;
				return false;
			}
			
			// Number 0 is reported as the default parameter; 1 to 12 are reported by their number.
			commParam2 = new BluetoothCommParam((short)i);
			CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--try use PARAMETER_NUMBER_" + commParam2.getBluetoothParamNumber());
			progress+=i;
			if(calibrateCallback!=null){
				if(i==0){
					calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open";
				}else{
					calibrateMessage = "try use PARAMETER_NUMBER_" + commParam2.getBluetoothParamNumber()+ " to open";
				}
				calibrateProgress = progress;
				calibrateTotal = total;
				// The message is copied into a final local because calibrateMessage is overwritten
				// on the next attempt. The progress fields, however, are read when the thread runs
				// and may already hold a later value.
				final String message = calibrateMessage;
				
				new Thread(){
					public void run(){
						BluetoothCommManager.this.calibrateCallback.onInformation(message);
						BluetoothCommManager.this.calibrateCallback.onProgress(BluetoothCommManager.this.calibrateProgress*100.0/BluetoothCommManager.this.calibrateTotal);
					}
				}.start();
			}
			
			// Returns at once when nothing is open, so the first attempt usually skips the
			// teardown wait.
			closeResource(); //close last bt resource
			// serialNumber is used as a Bluetooth address; the platform throws
			// IllegalArgumentException if it is not a valid one.
			BluetoothDevice device4 = defaultAdapter.getRemoteDevice(serialNumber);
			// Each attempt starts unbonded. A failed or throwing removeBond is only logged, and
			// the attempt goes on.
			if (device4.getBondState() == BluetoothDevice.BOND_BONDED) {
				try {
					boolean result = BondUtils.removeBond(device4.getClass(), device4);
					CommLog.d("BluetoothCommManager_raw",result?"cancel pair Success":"cancel pair failed");
				} catch (Exception e) {
					e.printStackTrace();
					CommLog.d("BluetoothCommManager_raw","cancel pair Exception");
				}
			} else {
				CommLog.d("BluetoothCommManager_raw","not paired");
			}
			try {
				// Fixed 3 s pause after unbonding before the open attempt; an interrupt only cuts
				// the pause short.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Any non-zero result counts as failure and moves on to the next number.
			int ret_try = tryOpenDevice6(serialNumber,commParam2);
			
			if(ret_try==0){
				CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--PARAMETER_NUMBER_"+commParam2.getBluetoothParamNumber()+" is ok");
				closeResource();
				if(calibrateCallback!=null){		
					
					// For number 0, the reported parameter is rebuilt from the static defaults
					// instead of the index-0 object.
					if(i==0){ //if use start parameter
						commParam2 = new BluetoothCommParam(BluetoothCommManager.defaultParam1,BluetoothCommManager.defaultParam3,BluetoothCommManager.defaultParam2);
						calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
					}else{
						calibrateMessage = "PARAMETER_NUMBER_" + commParam2.getBluetoothParamNumber() + " is ok";
					}
					final String message = calibrateMessage;
					
					new Thread(){
						public void run(){
							BluetoothCommManager.this.calibrateCallback.onInformation(message);
							BluetoothCommManager.this.calibrateCallback.onProgress(100.0);
							// commParam2 is read when this thread runs; the method has already
							// returned by then, so no later attempt replaces it.
							CommParameter commParameter = new CommParameter(BluetoothCommManager.this.commParam2,CommParameter.CommParamType.TYPE_BLUETOOTH);
							BluetoothCommManager.this.calibrateCallback.onComplete(0, commParameter);
						}
					}.start();
				}else{
					CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--cpcb=null,return directly");
				}
				this.calibrating = false;
				return true;
			}else{
				CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--PARAMETER_NUMBER_"+commParam2.getBluetoothParamNumber()+" is failed");
				if(calibrateCallback!=null){		
					if(i==0){ //if use start parameter
						calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
					}else{
						calibrateMessage = "PARAMETER_NUMBER_" + commParam2.getBluetoothParamNumber() + " is failed";
					}
					final String message = calibrateMessage;
					new Thread(){
						public void run(){
							BluetoothCommManager.this.calibrateCallback.onInformation(message);
						}
					}.start();
				}
			}
		}
		// Reached only after all 13 numbers have failed without a stop request.
		CommLog.d("BluetoothCommManager_raw","calibrateCommParameter--sorry...all para is failed,");
		if(calibrateCallback!=null){
			calibrateMessage = "all PARAMETER_NUMBER failed";
			new Thread(){
				public void run(){
					BluetoothCommManager.this.calibrateCallback.onInformation("all PARAMETER_NUMBER failed");
					BluetoothCommManager.this.calibrateCallback.onComplete(-3, null);
				}
				}.start();
		}
		this.calibrating = false;
		return false;
	}
	
	@Override
	public void cancelDownload(){
	}
	
	@Override
	public int cancelExchange() {
		lock.lock();
		new Thread(){
			public void run(){
				if(BluetoothCommManager.this.callback!=null){
					BluetoothCommManager.this.callback.onError(13, "Cancel failed.");
				}
			}
		}.start();
		lock.unlock();
		return -5;
	}
	
	@Override
	public synchronized void closeDevice() {
		lock.lock();
		if(!opened){
			CommLog.d("BluetoothCommManager_raw","closeDevice--not open");
			lock.unlock();
			return;
		}
		CommLog.d("BluetoothCommManager_raw","closing device");
		busy = true;
		closeRequested = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(downloading){
			BluetoothDownloader activeDownloader = this.downloader;
			if(activeDownloader!=null){
				activeDownloader.endDownload();
			}
		}
		// Releases any thread blocked on openCondition so it can see closeRequested and give up.
		openCondition.open();
		if(heartbeatTimer!=null){
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if(callbackHandler!=null){
			// Pending messages with what=0 are dropped before the looper quits, so none run after
			// teardown.
			callbackHandler.removeMessages(0);
			callbackHandler.getLooper().quit();
			callbackHandler = null;
			unpackThread = null;
		}
		if(ctrlHandler!=null){
			ctrlHandler.removeMessages(0);
			ctrlHandler.getLooper().quit();
			ctrlHandler = null;
			ctrlThread = null;
		}
		if(setupThread!=null){
			setupThread.cancel();
			// Interrupting wakes the setup thread if it is blocked in a sleep or wait; any failure
			// is only logged.
			Thread threadTemp = setupThread;
			try {
				threadTemp.interrupt();
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw","Exception-1-thread_temp.interrupt Exception:" + e);
			}
			setupThread = null;
		}
		if(readThread!=null){
			readThread.cancel();
			readThread = null;
		}
		long startTime = System.currentTimeMillis();
		CommLog.d("BluetoothCommManager_raw","close--wait ACL disconnect broadcast");
		// wait for the ACL disconnect broadcast, only briefly when that wait is to be skipped
		if(!closeNoWaitAclDisconnect){
			// Returns as soon as the condition is opened elsewhere, or after 3000 ms (500 ms in
			// no-wait mode).
			aclDisconnectCondition.block(3000);
		}else{
			aclDisconnectCondition.block(500);
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Re-arms the condition so the next close blocks until a fresh disconnect signal.
		aclDisconnectCondition.close();
		if(broadcastThread!=null){
			broadcastThread.quit();
			broadcastThread = null;
		}else{
			CommLog.d("BluetoothCommManager_raw","broadcastThreadConnect=null");
		}
		CommLog.d("BluetoothCommManager_raw","closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
		if(connectReceiverRegistered){
			try {
				// The platform throws IllegalArgumentException for an unregistered receiver; in
				// that case the flag stays true.
				context.unregisterReceiver(disconnectReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager_raw","Receiver not registered--13--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw","--unknown Exception catched--55--");
			}
		}
		openStarted = false;
		resetIdle();
		commMode = -1;
		deviceFound = false;
		deviceConnected = false;
		lastDevice = null;
		downloading = false;
		if(scanTimeoutTimer!=null){
			CommLog.d("BluetoothCommManager_raw","cancel mScanTimeoutTimer--7");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long endTime = System.currentTimeMillis();
		long elapsed = endTime - startTime;
		CommLog.d("BluetoothCommManager_raw","tempTime2=" + endTime + ",tempTime1=" + startTime + ",tempTime2-tempTime1=" + elapsed);
		// A short elapsed time means the wait ended early on a signal, so 1 s more is allowed.
		// Example: signal after 400 ms gives elapsed ≈ 500 ms plus the pause, so it sleeps 1000
		// ms. A 3000 ms timeout gives elapsed ≥ 3100 ms, so there is no extra sleep.
		if(!closeNoWaitAclDisconnect && elapsed<2000){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeNoWaitAclDisconnect = false;
		dataLock = null;
		lock.unlock();
		CommLog.d("BluetoothCommManager_raw","closing device end");
	}
	
	@Override
	public synchronized void closeResource() {
		lock.lock();
		if(!opened){
			CommLog.d("BluetoothCommManager_raw","closeResource--not open");
			lock.unlock();
			return;
		}
		CommLog.d("BluetoothCommManager_raw","closing Resource");
		busy = true;
		closeRequested = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(downloading){
			BluetoothDownloader activeDownloader = this.downloader;
			if(activeDownloader!=null){
				activeDownloader.endDownload();
			}
		}
		openCondition.open();
		if(heartbeatTimer!=null){
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if(callbackHandler!=null){
			callbackHandler.removeMessages(0);
			callbackHandler.getLooper().quit();
			callbackHandler = null;
			unpackThread = null;
		}
		if(ctrlHandler!=null){
			ctrlHandler.removeMessages(0);
			ctrlHandler.getLooper().quit();
			ctrlHandler = null;
			ctrlThread = null;
		}
		if(setupThread!=null){
			setupThread.cancel();
			Thread threadTemp = setupThread;
			try {
				threadTemp.interrupt();
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw","Exception-1-thread_temp.interrupt Exception:" + e);
			}
			setupThread = null;
		}
		if(readThread!=null){
			readThread.cancel();
			readThread = null;
		}
		long startTime = System.currentTimeMillis();
		CommLog.d("BluetoothCommManager_raw","close--wait ACL disconnect broadcast");
		// wait for the ACL disconnect broadcast, only briefly when that wait is to be skipped
		if(!closeNoWaitAclDisconnect){
			aclDisconnectCondition.block(3000);
		}else{
			aclDisconnectCondition.block(500);
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		aclDisconnectCondition.close();
		if(broadcastThread!=null){
			broadcastThread.quit();
			broadcastThread = null;
		}else{
			CommLog.d("BluetoothCommManager_raw","broadcastThreadConnect=null");
		}
		CommLog.d("BluetoothCommManager_raw","closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
		if(connectReceiverRegistered){
			try {
				context.unregisterReceiver(disconnectReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager_raw","Receiver not registered--13--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw","--unknown Exception catched--57--");
			}
		}
		// Unlike closeDevice, idle state is reset before openStarted is cleared.
		resetIdle();
		openStarted = false;
		commMode = -1;
		deviceFound = false;
		deviceConnected = false;
		lastDevice = null;
		downloading = false;
		if(scanTimeoutTimer!=null){
			CommLog.d("BluetoothCommManager_raw","cancel mScanTimeoutTimer--9");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long endTime = System.currentTimeMillis();
		long elapsed = endTime - startTime;
		CommLog.d("BluetoothCommManager_raw","tempTime2=" + endTime + ",tempTime1=" + startTime + ",tempTime2-tempTime1=" + elapsed);
		if(!closeNoWaitAclDisconnect && elapsed<2000){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeNoWaitAclDisconnect = false;
		dataLock = null;
		lock.unlock();
		CommLog.d("BluetoothCommManager_raw","closing Resource end");
	}
	
	@Override
	public void downLoad(final String filePath,final DownloadCallback downloadCallback)  
	{
	 this.downloadCallback = downloadCallback;
		if(!opened) { //device not open then return
			CommLog.e("BluetoothCommManager_raw","downLoad-1-: Device is not open");
			new Thread(){
				public void run(){
					if(BluetoothCommManager.this.downloadCallback!=null){
						BluetoothCommManager.this.downloadCallback.onDownloadError(-6);
					}
				}
			}.start();
			return ;
		}
		
		if(downloading) {
			CommLog.e("BluetoothCommManager_raw","downLoad-2-: is downloading state,you cann't download again");
			new Thread(){
				public void run(){
					if(BluetoothCommManager.this.downloadCallback!=null){
						BluetoothCommManager.this.downloadCallback.onDownloadError(-7);
					}
				}
			}.start();
			return ;
		}
		
		downloading = true;

		// The downloader writes over the socket of the current connection; filePath is given both
		// here and to downloadFile.
		downloader = new BluetoothDownloader(socket,filePath);
		int ret = downloader.downloadFile(filePath, downloadCallback);
		
	 // Return codes are only turned into log text here; -6 and any other value without a case land
	 // in the default branch.
	 if(ret != 0){
		 LandiLog.e("BluetoothCommManager_raw","landi_download.downLoad failed,ret="+ret);
		 switch(ret){
		 case -1:
			 CommLog.d("BluetoothCommManager_raw","unsurpported file error");
			 break;
		 case -2:
			 CommLog.d("BluetoothCommManager_raw","handshark error");
			 break;
		 case -3:
			 CommLog.d("BluetoothCommManager_raw","file path error");
			 break;
		 case -4:
			 CommLog.d("BluetoothCommManager_raw","Failed to operate the file");
			 break;
		 case -5:
			 CommLog.d("BluetoothCommManager_raw","file transmit error");
			 break;
		 case -7:
			 CommLog.d("BluetoothCommManager_raw","it is downloading currently, it can not download now.");
			 break;
		 case -8:
			 CommLog.d("BluetoothCommManager_raw","unknown error");
			 break;
		default:
			CommLog.d("BluetoothCommManager_raw","unknown error");
			break;
		 }
	 }else{
		 CommLog.d("BluetoothCommManager_raw","tmsSend successful");
	 }

	 // Set just before closing, so this close waits at most 500 ms for the disconnect and skips
	 // the 1 s pause; closeResource clears the flag again.
	 BluetoothCommManager.setCloseNoWaitAclDisconnect(true);
	 // downloading is still true here, so closeResource itself calls endDownload on this
	 // downloader before the call below.
	 closeResource();
	 
	 downloader.endDownload();
	 downloading = false;
	 downloader = null;

		return ;
	}

}
