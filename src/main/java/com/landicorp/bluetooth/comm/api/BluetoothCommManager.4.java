package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// This file shows part of the class BluetoothCommManager. This part handles reopening a device by its
// address, exchanging data with ack and exchange timeouts, and the timeout tasks. Members used here
// but declared in other parts:
//   private static Handler ackHandler
//   private static BroadcastReceiver aclReceiver
//   private Object receiveLock
//   private int exchangeData2(BluetoothFrame frame)
//   private void setCurrentState(int state)
//   private class CtrlThread extends Thread
//   private class SetupConnectionThread extends Thread
//   private class UnpackDataThread extends Thread
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static Context appContext;

	public final static int STATE_CONNECTED = 2;
	public final static int RESULT_ERROR = -1;
	public static final int ERROR_TIMEOUT2 = -11;
	public static final int ERROR_EXCHANGE_TIMEOUT = -12;

	private static boolean connectReceiverRegistered = false;
	private static boolean connectAborted = false;
	private static boolean closing2 = false;

	private static BluetoothDevice connectedDevice = null;

	private SetupConnectionThread connectThread;
	private BluetoothAdapter bluetoothAdapter;
	// 连接打开锁
	private Lock openLock = null;
	private Lock dataLock = null;
	
	private boolean connected2 = false;
	private boolean closing = false;
	private boolean mSetupConnectionSuccess = false;

	private ConditionVariable connectCondition = null;
	private long ackTimeout = 1000;
	private long exchangeTimeout = 5000;// 真正的通讯过期时间
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	private boolean connectFailed = false;
	private boolean aborted = false;
	
	private short pairResult = -1;
	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread = null;
	private ConditionVariable timeoutCondition = null;
	private ConditionVariable closeCondition = null;
	private BluetoothFrame frameParser = null;
	private boolean closeRequested = false;

	// 等待已使用帧应答超时
	private Timer ackTimer = null;
	// 通讯过期计时器
	private Timer exchangeTimer = null;
	private long lastActiveTime = 0;
	private boolean bondFailed = false;
	private int bondState2 = 0;
	private boolean resetFlag = false;
	private FrameField frameState;
	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> sendBuffer;
	private FrameBuffer frameParser2;
	private byte checksum;
	private Object bufferLock;
	private boolean autoConnect;
	private int bondState;
	private boolean bondSucceeded;
	private ConditionVariable enableCondition;
	private BluetoothAdapter defaultAdapter;
	private final BroadcastReceiver adapterStateReceiver;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver;

	private enum ProgressState {
		NOTSTART,
		START,
		FINISHED
	}

	private enum DownloadEvent {
		DOWNLOAD_START,
		DOWNLOAD_END,
		DOWNLOAD_SEND_OK,
		DOWNLOAD_RECEIVE,
		DOWNLOAD_TIMEOUT,
		DOWNLOAD_ERROR
	}

	/**
	 * Fields of a frame in receive order. Parsing restarts at STX whenever the device is reopened.
	 */
	private enum FrameField {
		STX,
		FRAMETYPE,
		FRAMENUMBER_HI,
		FRAMENUMBER_LO,
		FRAMELENGTH_HI,
		FRAMELENGTH_LO,
		FRAMEDATA,
		FRAMELRC,
		FRAMEETX
	}

	private class WaitAckTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// The null check and the send of event 5 are done under openLock, so ackHandler cannot
			// change between them.
			openLock.lock();
			if (ackHandler != null) {
				CommLog.d("BluetoothCommManager", "WaitAckTimeoutTask-send ack timeout error handle event");
				Message msg = ackHandler.obtainMessage();
				msg.arg1 = 5;
				msg.obj = null;
				msg.sendToTarget();
			}
			openLock.unlock();
		}
	};

	private class ExchangeTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Locks are taken in the order receiveLock, then openLock. Code taking both must keep
			// this order to avoid deadlock.
			synchronized (receiveLock) {
				openLock.lock();
				if (ackHandler != null) {
					Message msg = ackHandler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				openLock.unlock();
				return;
			}
		}
	}

	/**
	 * 重新连接到设备
	 * 
	 * @param identifiers
	 *            MAC地址
	 * @return 成功返回0
	 */
	private synchronized int openDeviceForReconnect2(String identifiers) {
		// Every return path below must release openLock. The method is also synchronized, so
		// reconnects never overlap.
		openLock.lock();
		// An already open connection is left as is and reported as success.
		if (connected2) {
			openLock.unlock();
			return 0;
		}
		CommLog.d("BluetoothCommManager", "openDeviceForReconnect(String identifiers)");
		CommLog.d("BluetoothCommManager", "mac="+identifiers);
		// 清空分帧缓存
		synchronized (bufferLock) {
			frameState = FrameField.STX;// 把帧状态机复原
			receiveBuffer.clear();
			sendBuffer.clear();
			frameParser2 = new FrameBuffer();
			checksum = 0;// 清0校验和
		}
		bondState = -1;
		bondFailed = true;
		connectAborted = false;
		dataLock = new ReentrantLock();
		closing2 = false;

		connectFailed = false;
		aborted = false;
		bondState2 = 0;
		pairResult = -1;
		resetFlag = false;
		// An invalid MAC string is rejected before getRemoteDevice is called with it.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			// Device Not Found error
			CommLog.e("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
			openLock.unlock();
			return RESULT_ERROR;
		}
		bluetoothAdapter = defaultAdapter;

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifiers);
		connectedDevice = device;

		if (!bluetoothAdapter.isEnabled()) {
			CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
			final HandlerThread broadCastThreadTemp = new HandlerThread(
					"BluetoothOPThread");
			broadCastThreadTemp.start();
			Handler broadcastHandlerTemp = new Handler(
					broadCastThreadTemp.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The state receiver is registered before enable() so the adapter's state change
			// cannot be missed.
			try {
				appContext
						.registerReceiver(
								adapterStateReceiver,
								new IntentFilter(
										BluetoothAdapter.ACTION_STATE_CHANGED),
								null, broadcastHandlerTemp);// 监听蓝牙开启状态
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--1-6-");
				broadCastThreadTemp.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--18--");
				broadCastThreadTemp.quit();
				openLock.unlock();
				return -2;
			}
			if (!bluetoothAdapter.enable()) {
				CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					CommLog
							.d("BluetoothCommManager",
									"--unknown Exception catched--49--");
				}
				broadCastThreadTemp.quit();
				openLock.unlock();
				return -2;

			} else {
				// Waits up to 10 s for the adapter to come on. The method continues only if
				// bondSucceeded is true after the wait.
				enableCondition.block(10000);
				enableCondition.close();
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					CommLog
							.d("BluetoothCommManager",
									"--unknown Exception catched--50--");
				}
				broadCastThreadTemp.quit();
				if (!bondSucceeded) {
					openLock.unlock();
					return -2;
				}
			}
		}
		
		// Discovery is cancelled because an ongoing scan slows down or disturbs a new connection.
		if (bluetoothAdapter.isDiscovering()) {
			CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intent.setPriority(Integer.MAX_VALUE);
		
		try {
			appContext.registerReceiver(pairingReceiver, intent, null,
					broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLog.e("BluetoothCommManager", "IllegalStateException--2-6-");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--19--");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		}

		closeRequested = false;
		CommLog.d("BluetoothCommManager", "opendeviceForReconnect()--ConnectStateReceiverRegistered"+
				"=" + connectReceiverRegistered);
		// connectReceiverRegistered is static, so the disconnect receiver is shared by all
		// instances and registered at most once until it is cleared.
		if (!connectReceiverRegistered) {

			// Any earlier registration is dropped first. Unregistering an unknown receiver throws
			// IllegalArgumentException, which is only logged here.
			try {
				appContext.unregisterReceiver(aclReceiver);// Called when Receiver is
														// already not
														// registered
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager",
						"Receiver not registered--10--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager",
						"--unknown Exception catched--51--");
			}
			broadcastThreadConnect = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(
					broadcastThreadConnect.getLooper());
			IntentFilter intentConnect = new IntentFilter();
			intentConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			// registering this Receiver
			intentConnect.setPriority(Integer.MAX_VALUE);
			try {
				appContext.registerReceiver(aclReceiver, intentConnect, null,
						broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--3-6-");
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					CommLog
							.d("BluetoothCommManager",
									"--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--20--");
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					CommLog.d("BluetoothCommManager",
							"--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				openLock.unlock();
				return -2;
			}
			connectReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;
		connectThread = new SetupConnectionThread(device);
		connectThread.setDaemon(true);
		connectThread.start();
		setCurrentState(1);
		long timein = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread. Success is read only from mSetupConnectionSuccess
		// afterwards, not from the return of block().
		connectCondition.block(60000);
		connectCondition.close();
		long timeout = System.currentTimeMillis() - timein;
		broadcastThread.quit();
		// The pairing receiver is removed after the connect wait on both the success and the
		// failure path.
		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e) {
			CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
		} catch (Exception e) {
			CommLog.d("BluetoothCommManager",
					"--unknown Exception catched--53--");
		}
		if (mSetupConnectionSuccess) {
			CommLog.e("BluetoothCommManager", "creat CtrlThread");
			ctrlThread = new CtrlThread();
			ctrlThread.start();
			CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
			unpackThread = new UnpackDataThread();
			unpackThread.start();
			// A short delay lets the control and unpack threads start before the connection is
			// marked open.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connected2 = true;
			closing = false;

			CommLog.e("BluetoothCommManager", "connecting bluetooth success");
			setCurrentState(BluetoothCommManager.STATE_CONNECTED);
			openLock.unlock();
			return 0;
		} else {
			CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
			}
			try {
				appContext.unregisterReceiver(aclReceiver);// Preventing
															// Receiver is
															// already not
															// registered
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager",
						"Receiver not registered--133--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager",
						"--unknown Exception catched--54--");
			}
			connectFailed = true;
			setCurrentState(0);
			if (connectThread != null) {
				// cancelSetup runs on its own thread, so a blocking cancel delays this method by
				// at most the 10 s wait below. The thread is then interrupted.
				new Thread() {
					public void run() {
						connectThread.cancelSetup();
						timeoutCondition.open();
					}
				}.start();

				timeoutCondition.block(10000);
				timeoutCondition.close();

				try {
					connectThread.interrupt();
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:"+ e);
				}

				connectThread = null;
			}
			CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			
			// The connect wait is capped at 60000 ms. An elapsed time over 59000 ms is treated as
			// that wait expiring (-3), and an earlier failure returns -2.
			if (timeout > 59000) {
				return -3;
			} else {
				return -2;
			}
		}
	}
	
	/**
	 * 数据交互方法
	 * 
	 * @param sendData
	 *            发送出去的数据
	 * @return 成功返回0
	 */
	private int exchangeData3(List<Byte> sendData, long timeout) {
		openLock.lock();
		CommLog.e("BluetoothCommManager", "exchange timeout:" + timeout);
		if (!connected2) {
			CommLog.e("BluetoothCommManager", "exhangeData Device is not open");
			openLock.unlock();
			return -2;
		} else {
			if (closing) {
				CommLog.e("BluetoothCommManager",
						"exchanging data,can't enter exchanging data");
				openLock.unlock();
				return RESULT_ERROR;
			}
			lastActiveTime = System.currentTimeMillis();
			CommLog.d("BluetoothCommManager", "Enter Sending!");
			// closing marks an exchange in progress. A second caller gets RESULT_ERROR until it is
			// cleared again.
			closing = true;
			setCurrentState(3);
			byte[] data = new byte[sendData.size()];
			for (int i = 0; i < sendData.size(); i++) {
				data[i] = (byte) sendData.get(i);
			}
			// 按发送数据量计算应答超时
			ackTimeout = sendData.size() / 3072 * 1000 + 2000;
			CommLog.d("BluetoothCommManager", "mAckTimeout = " + ackTimeout);
			// Any pending ack timer is cancelled first, so a timeout from an earlier exchange
			// cannot fire during this one.
			if (ackTimer != null) {
				ackTimer.cancel();
				ackTimer = null;
			}
			ackTimer = new Timer();
			ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
			// The exchange timeout is the larger of the caller's timeout and the ack timeout. With
			// timeout 3000 and ackTimeout 4000 it becomes 4000.
			if(timeout > ackTimeout){
				exchangeTimeout = timeout;
			}else{
				exchangeTimeout = ackTimeout;
			}

			// The exchange timer runs only when autoConnect is set. Otherwise only the ack timeout
			// applies.
			if (autoConnect) {
				if (exchangeTimer != null) {
					exchangeTimer.cancel();
					exchangeTimer = null;
				}
				exchangeTimer = new Timer();
				exchangeTimer.schedule(new ExchangeTimeoutTask(),
						exchangeTimeout);
			}
			BluetoothFrame frame = new BluetoothFrame((byte) 68, sendData);// 创建报文

			frameParser = frame;
			exchangeData2(frame);
			// The condition is closed while openLock is still held, so an open() from another
			// thread cannot slip in before this caller starts waiting.
			closeCondition.close();// 把同步使能功能关闭
			openLock.unlock();
			CommLog.d("BluetoothCommManager",
					"mSendFrameBlockConditione block");
			// The wait has no time limit and happens after openLock is released, so other threads
			// can take the lock. It returns only once closeCondition is opened elsewhere, and 0 is
			// returned whatever the exchange outcome.
			closeCondition.block();
			CommLog.e("BluetoothCommManager",
					"mSendFrameBlockConditione block and close...");
			return 0;
		}
	}
	
}
