/*
 * Drives a raw Bluetooth link to a device. It sends data with an optional reply timeout, pushes a
 * file through the open socket, lists bonded devices (turning the adapter on first if it is off),
 * and stops a running device search. The flags opened, isDownloading and closed are checked under
 * a shared ReentrantLock, so a download and an exchange cannot overlap. A download closes the link
 * when it finishes. Timeouts reach the control handler as message 14, posted from a Timer thread.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.landicorp.download.BluetoothDownloader;
import com.landicorp.download.DownloadLog;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager3 extends CommunicationManagerBase {

	private BluetoothSocket socket;
	private Lock lock = new ReentrantLock();
	private boolean opened = false;
	private boolean closed = false;
	/**
	 * Starts at 5000. Each exchangeData call overwrites it with the caller's timeout argument, and
	 * that value is passed unchanged to Timer.schedule as the delay.
	 */
	private long timeoutMillis = 5000; 
	private CommunicationCallBack callback = null;
	private Timer heartbeatTimer = null;
	private static String VERSION = "btRaw_1.1.4.0804";
	private boolean discoveryStarted;
	private boolean isSendDone;
	private BluetoothDownloader downloader;
	private DownloadCallback downloadCallback;
	private boolean isDownloading;
	/**
	 * getBondedDevices reads this after waiting for the adapter to turn on, and returns null when
	 * it is false.
	 */
	private boolean bondSucceeded;

	/**
	 * getBondedDevices blocks on this while the adapter turns on, then closes it so the next wait
	 * starts blocked again.
	 */
	private ConditionVariable enableCondition = new ConditionVariable();

	private static BluetoothCommManager3 instance = null;
	private static Context context;
	private Context searchContext;
	private OpenState searchState;
	private BluetoothAdapter defaultAdapter;
    private DiscoveryHandler discoveryHandler;
	private final BroadcastReceiver discoveryReceiver;
	private final BroadcastReceiver stateReceiver;
	
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	// On timeout, posts message 14 to the control handler.
	private class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Takes receiveLock first and lock second, so the timer thread holds both while it
			// posts.
			synchronized (receiveLock) {
				lock.lock();
				// If the handler has been cleared, a late timer posts nothing.
				if (ctrlHandler != null) {
					Message msg = ctrlHandler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				lock.unlock();
			}
		}
	}

	@Override
	public boolean isConnected() {
		return opened;
	}

	@Override
	public void newDownload(String filePath, DownloadCallback downLoadCallBack)
	{
		
	}
	
	@Override
	public void downLoad(String filePath,DownloadCallback downLoadCallBack,String configFilePath)
	{
		// The callback is stored before the checks so that the error threads below can report
		// through it.
		this.downloadCallback = downLoadCallBack;
		if (!opened)
		{
			CommLog.e("BluetoothCommManager_raw","downLoad-1-: Device is not open");
			// The error is delivered on a new thread, so the callback runs after downLoad has
			// already returned.
			new Thread( ) {
				@Override
				public void run() {
					if(downloadCallback!=null)
						downloadCallback.onDownloadError(-6);
				}
			}.start();
			return;
		}
		
		if(isDownloading)
		{
			CommLog.e("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
			new Thread( ) {
				@Override
				public void run() {
					if(downloadCallback!=null)
						downloadCallback.onDownloadError(-7);
				}
			}.start();
			return;
		}
		// While this is set, exchangeData returns -3 and a second downLoad reports -7.
		this.isDownloading=true;
		
		downloader = new BluetoothDownloader(socket,filePath);
		
		// The download runs on the calling thread. 0 means success; the negative codes are mapped
		// to log text below.
		int result = downloader.downloadFileWithConfig(filePath, downLoadCallBack,configFilePath);
		if (result != 0)
		{
			String logStr = "landi_download.downLoad failed,ret="+result;
			DownloadLog.e("BluetoothCommManager_raw", logStr);
			String err = "";
			switch (result)
			{
			case -8:
				err = "unknown error";
				break;
			case -7:
				err = "it is downloading currently, it can not download now.";
				break;
			case -5:
				err = "file transmit error";
				break;
			case -4:
				err = "Failed to operate the file";
				break;
			case -3:
				err = "file path error";
				break;
			case -2:
				err = "handshark error";
				break;
			case -1:
				err = "unsurpported file error";
				break;
			default:
				err = "unknown error";
				break;
			}	
			CommLog.d("BluetoothCommManager_raw", err);
		}
		else
		{
			String logStr ="tmsSend successful";
			CommLog.d("BluetoothCommManager_raw", logStr);
		}
		
		// Success and failure both reach this teardown: resources are closed, the downloader is
		// ended and isDownloading is cleared, so another download can start later.
		setCloseNoWaitAclDisconnect(true);
		closeResource();
		downloader.endDownload();
		this.isDownloading=false;
		downloader = null;
	}
	
	@Override
	public int exchangeData(List<Byte> givonTisOut, long timeoutInSeconds) {
		// The lock is held for the whole exchange, and every early return unlocks it first. Return
		// codes: -2 not opened, -3 downloading, -1 another exchange in progress, 0 sent.
		lock.lock();
		String tempStr = "exchange timeout:" + timeoutInSeconds;
		
		if(opened==false)
		{
			lock.unlock();
			return -2;
		}
		if (isDownloading) {
			CommLog.e("BluetoothCommManager_raw",
					"exchangeData\uff1a is downloading state,you cann't do anything ");
			lock.unlock();
			return -3;
		}
		if (closed == true) {
			lock.unlock();
			return -1;
		}
		discoveryStarted = true;
		// Marks the exchange as in progress until setState(4) has run, so an overlapping call gets
		// -1.
		closed = true;
		timeoutMillis = timeoutInSeconds;

		// A timeout is armed only when isSendDone is set. Any pending timer is cancelled first, so
		// after two calls in a row only the second call's TimeoutTask remains.
		if (isSendDone) {
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
			heartbeatTimer = new Timer();
			heartbeatTimer.schedule(new TimeoutTask(), timeoutMillis);
		}

		sendBytes(givonTisOut);
		if (callback != null) {
			callback.onSendOK();
		}
		setState(4);
		closed = false;
		lock.unlock();
		return 0;
	}

	/**
	 * Same flow as the two-argument overload, except the given callback replaces the stored one,
	 * so onSendOK goes to this caller.
	 */
	@Override
	public int exchangeData(List<Byte> givonTisOut, long timeoutInSeconds,
			CommunicationCallBack callback) {
		lock.lock();
		String tempStr = "exchange timeout:" + timeoutInSeconds;
		
		if(opened==false)
		{
			lock.unlock();
			return -2;
		}
		if (isDownloading) {
			CommLog.e("BluetoothCommManager_raw",
					"exchangeData\uff1a is downloading state,you cann't do anything ");
			lock.unlock();
			return -3;
		}
		if (closed == true) {
			lock.unlock();
			return -1;
		}
		discoveryStarted = true;
		this.callback = callback;
		closed = true;
		timeoutMillis = timeoutInSeconds;
		if (isSendDone) {
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
			heartbeatTimer = new Timer();
			heartbeatTimer.schedule(new TimeoutTask(), timeoutMillis);
		}
		sendBytes(givonTisOut);
		if(this.callback!=null)
			this.callback.onSendOK();
		
		setState(4);
		closed = false;
		lock.unlock();
		return 0;
	}
	
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices() {
		CommLog.d("BluetoothCommManager_raw",
				"getBondedDevices() begin!");
		if(context==null)
		{
			CommLog.d("BluetoothCommManager_raw","ctx==null");
			return null;
		}
		if(!defaultAdapter.isEnabled())
        {
        	CommLog.e("BluetoothCommManager_raw",
    				"Bluetooth is not open,opening now!");
			// The state receiver is registered on this thread's handler, so broadcasts can be
			// delivered while the calling thread waits in enableCondition.block.
			final HandlerThread ht = new HandlerThread("getBondedDevices-BluetoothOPThread");  
			ht.start();  
			Handler myHandler = new Handler(ht.getLooper());  
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    		 	
			try {
				context.registerReceiver(stateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED),null, myHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager_raw",
						"getBondedDevices-IllegalStateException--4-1-");
				// The helper thread is quit on every exit path so that no looper is left running.
				ht.quit();
				return null;
			} catch (Exception e) {
				CommLog.e("BluetoothCommManager_raw",
						"registerReceiver-unknow Exception catched--1--");
				ht.quit();
				return null;
			}
			
			// If enable() reports failure, the receiver is unregistered and the thread quit before
			// returning null.
			if (!defaultAdapter.enable())
			{
				CommLog.e("BluetoothCommManager_raw",
						"Bluetooth is opening failed !");
				try {
						context.unregisterReceiver(stateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager_raw",
							"IllegalArgumentException");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager_raw",
							"--unknown Exception catched--3--");
				}
				ht.quit();
				return null;
			}
			// Wait up to 10 s for the adapter to report it is on.
			enableCondition.block(10000);
			// This runs whether block returned on a signal or after the 10 s limit.
			enableCondition.close();
			ht.quit();
			
			// Unregister errors are only logged, because the receiver may already be gone.
			try {
				context.unregisterReceiver(stateReceiver);
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager_raw",
						"IllegalArgumentException");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw",
						"--unknown Exception catched--4--");
			}
			if(bondSucceeded==false)
				return null;
			
        }
		// The adapter is known to be enabled here, either already or after the wait above.
		ArrayList<DeviceInfo> pairedDevicesList = new ArrayList<DeviceInfo>();
		
		Set<BluetoothDevice> bondedDeviceSet= defaultAdapter.getBondedDevices();
		if(bondedDeviceSet==null)
		{
				CommLog.d("BluetoothCommManager_raw",
				"system method getBondedDevices() return is null");
				return null;
		}
		for (BluetoothDevice bondedDevice : bondedDeviceSet) {
			CommLog.d("BluetoothCommManager_raw",
					"bondedDevice:name=" + bondedDevice.getName()
					+ ",address=" + bondedDevice.getAddress());
			DeviceInfo bt = new DeviceInfo();
			bt.setName(bondedDevice.getName());
			bt.setIdentifier(bondedDevice.getAddress());
			bt.setBtPairedStatus(true);
			bt.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
			pairedDevicesList.add(bt);
		}
		return pairedDevicesList;
	}

	@Override
	public int getCommunicationMode() {
		// Always 0.
		int result = 0;
		return result;
	}

	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_RAW;
	}
	
	/**
	 * Tracks the device search. stopDiscovery4 cancels the search and unregisters only when the
	 * state is not NOTSTART.
	 */
	private enum OpenState {
		NOTSTART, START, FINISHED
	}
	
	/**
	 * Synchronized with getBondedDevices, so stopping a search does not interleave with the
	 * adapter-enable sequence.
	 */
	public synchronized void stopDiscovery4() {
		CommLog.d("BluetoothCommManager_raw",
				"stopDiscovery()--begin--");
		CommLog.d("BluetoothCommManager_raw", "sSearchState"
				+ "=" + searchState);
		if (searchState != OpenState.NOTSTART) {
			// cancelDiscovery is called only while the adapter reports an active search.
			if (defaultAdapter != null && defaultAdapter.isDiscovering()) {
				CommLog.e("BluetoothCommManager_raw",
						"stopDiscovery()--is discovering, cancelDisCovery");
				defaultAdapter.cancelDiscovery();
			}
			/* 清除掉蓝牙搜设备的状态 */
			searchState = OpenState.NOTSTART;
			if (searchContext == null) {
				CommLog.e("BluetoothCommManager_raw",
						"stopDiscovery()--sSearchDeviceContext==null");
			} else {
				try {
					// A receiver that was never registered throws IllegalArgumentException, which
					// is caught and logged.
					searchContext.unregisterReceiver(discoveryReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager_raw",
							"Receiver not registered--5--");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager_raw",
							"--unknown Exception catched--7--");
				}
			}
		}
		// Message 1 is sent to the discovery handler in every case, even when no search was
		// running.
		discoveryHandler.obtainMessage(1)
				.sendToTarget();
	}
}
