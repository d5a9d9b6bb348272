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
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.util.OperateConstant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

/**
 * Bluetooth link with the device. Only one exchange runs at a time, and no exchange runs while a
 * download holds downloadFlag.
 */
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	private static final String	TAG						= "BluetoothCommManager";

	private enum OpenState {
		NOTSTART, START, FINISHED
	}

	public static final int		RESULT_OK				= 0;
	public static final int		RESULT_ERROR			= -1;
	public static final int		ERR_DOWNLOAD			= -4;
	public static final int		ERROR_TIMEOUT2			= -11;
	public static final int		ERROR_EXCHANGE_TIMEOUT	= -12;
	public static final int		STATE_CONNECTED			= 2;
	public static final int		MODE_TWO				= 2;
	public static final String	EXTRA_PAIRING_VARIANT	= "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static Context	appContext				= null;

	private boolean		abroadVersion	= false;
	private Lock		openLock		= null;
	private boolean		connected2		= false;
	private boolean		stateFlag		= false;

	private Timer		ackTimer		= null;
	private Timer		exchangeTimer	= null;
	private boolean		bondSucceeded;

	private int			commMode	= -1;
	private boolean		bondRequested	= false;

	private ConditionVariable		enableCondition;
	private final BroadcastReceiver	deviceFoundReceiver;
	private final BroadcastReceiver	adapterStateReceiver;
	private Context					context;
	private OpenState searchState;
	private BluetoothAdapter		defaultAdapter;
	private DiscoverCompleteHandler	discoverHandler;
	private List<Byte>		downloadBuffer2	= null;

	private ConditionVariable		downloadCondition;
	private byte[]				downloadBuffer3;
	private int			downloadOffset;
	private boolean		downloadFlag;
	private boolean autoConnect;
	private boolean awaitingReply;
	private DownloadCallback	downloadCallback;
	private boolean downloadStarted;

	private DownloadCallback	pendingCallback;

	private enum DownloadEvent {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private DownloadEvent downloadState;

	@Override
	public void downLoad(String filePath, DownloadCallback dlCB) {
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "downLoad(path, dlCB) begin");
		pendingCallback = dlCB;
		downloadStarted = false;
		if (!connected2) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "Device is not open");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			// The error is delivered on a new thread, so downLoad returns before the callback
			// runs. Error codes are -6 when not open, -7 when already downloading, and -3 for
			// handshake failures.
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-6);
					}
				}
			}.start();
			return;
		}
		// A repeat call reports -7 and leaves the running download's state untouched.
		if (downloadFlag) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "is downloading state,you cann't download again");
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-7);
					}
				}
			}.start();
			return;
		}
		downloadCondition = new ConditionVariable();
		downloadCallback = dlCB;
		downloadFlag = true;
		downloadState = DownloadEvent.DOWNLOAD_START;
		autoConnect = false;
		awaitingReply = false;
		downloadOffset = 0;
		// Clears any earlier reply so the handshake check below reads only bytes from this
		// download.
		for (int i = 0; i < downloadBuffer3.length; i++) {
			downloadBuffer3[i] = 0;
		}
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "filePath=" + filePath);
		if (!abroadVersion) {
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "bAbroadVersion=false,old protocal");
			downloadFile2(filePath, dlCB);
		} else {
			downloadBuffer2.clear();
			// The handshake frame is one byte, -128, which is 0x80. The reply is expected in
			// downloadBuffer3, cleared just before.
			downloadBuffer2.add((byte) -128);
			awaitingReply = false;
			autoConnect = true;
			downloadOffset = 0;
			for (int i = 0; i < downloadBuffer3.length; i++) {
				downloadBuffer3[i] = 0;
			}
			// Failure here means the handshake frame could not be sent. All download state is
			// reset before reporting -3.
			int ret = this.exchangeData3(downloadBuffer2, 2000L);
			if (ret < 0) {
				CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "downloadSendData failed");
				downloadBuffer2.clear();
				downloadFlag = false;
				awaitingReply = false;
				downloadOffset = 0;
				autoConnect = true;
				downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (downloadCallback != null) {
							downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "mDownLoadCondition block");
			// Waits at most 10 s for the handshake reply. Closing the condition afterwards resets
			// it for the next download.
			downloadCondition.block(10000L);
			downloadCondition.close();
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "mDownLoadCondition close");
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "mDownloadState=" + downloadState);
			if (downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
				// Both bytes are needed for the check below, so a reply shorter than two bytes is
				// reported as error -3.
				if (downloadOffset < 2) {
					CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "downloadRcvLen==0");
					downloadBuffer2.clear();
					downloadFlag = false;
					awaitingReply = false;
					downloadOffset = 0;
					autoConnect = true;
					downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						public void run() {
							if (downloadCallback != null) {
								downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
					return;
				}
				int tmprcv1 = downloadBuffer3[0] & 0xFF;
				int tmprcv2 = downloadBuffer3[1];
				// The reply is accepted if its first byte, read unsigned, is 0x80 or its second
				// byte is 1. Either match is enough.
				if (tmprcv1 == 128 || tmprcv2 == 1) {
					downloadFile(filePath, dlCB);
				} else {
					CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
					downloadBuffer2.clear();
					downloadFlag = false;
					awaitingReply = false;
					downloadOffset = 0;
					autoConnect = true;
					downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
                        public void run() {
                            if (downloadCallback != null) {
								downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
				}
			} else {
				// Mapped value 5 falls back to the old protocol, and 6 or any other value ends the
				// download with -3.
				switch (getDownloadStateOrdinals()[downloadState.ordinal()]) {
					case 5: {
						CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "old protocal");
						downloadFile2(filePath, dlCB);
						break;
					}
					case 6: {
						CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							public void run() {
                                if (downloadCallback != null) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
					}
					default: {
						CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "default--DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (downloadCallback != null) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
					}
				}
			}
		}
	}

	@Override
	public void downLoad(String filePath, DownloadCallback dlCB, String hardcfg) {
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "downLoad(path, dlCB, hardcfg) begin");
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "filePath=" + filePath + ",hardcfg=" + hardcfg);
		pendingCallback = dlCB;
		downloadStarted = false;
		if (!connected2) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "Device is not open");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-6);
					}
				}
			}.start();
			return;
		}
		if (downloadFlag) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "is downloading state,you cann't download again");
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-7);
					}
				}
			}.start();
			return;
		}
		downloadCondition = new ConditionVariable();
		downloadCallback = dlCB;
		downloadFlag = true;
		// Only the old protocol is handled here. In the other case the call only logs and no
		// callback is made.
		if (!abroadVersion) {
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "bAbroadVersion=false,old protocal");
			downloadFile(filePath, dlCB, hardcfg);
		} else {
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "no support");
		}
	}


	private CommunicationCallBack	callback		= null;
	private boolean		closing			= false;

	private ConditionVariable		closeCondition	= null;
	private BluetoothFrame	frameParser		= null;
	private long ackTimeout		= 1000L;
	private long exchangeTimeout		= 5000L;
	private long	lastActiveTime	= 0L;

	/**
	 * Posts an ack timeout event when no ack has arrived in time.
	 */
	private class WaitAckTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Waits for openLock, so a timeout that fires while an exchange is being set up is
			// posted only after setup has released the lock.
			openLock.lock();
			if (ackHandler != null) {
				CommLog.d(TAG, "WaitAckTimeoutTask-send ack timeout error handle event");
				Message msg = ackHandler.obtainMessage();
				msg.arg1 = 5;
				msg.obj = null;
				msg.sendToTarget();
			}
			openLock.unlock();
		}
	}

	/**
	 * Posts an exchange timeout event when the whole exchange has not finished in time.
	 */
	private class ExchangeTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Takes receiveLock before openLock, so any code that holds both must take them in
			// this order.
			synchronized (receiveLock) {
				openLock.lock();
				if (ackHandler != null) {
					Message msg = ackHandler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				openLock.unlock();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#exchangeData(java.util.List, long)
	 */
	@Override
	public int exchangeData(List<Byte> sendData, long timeout) {
		openLock.lock();
		CommLog.e(TAG, "exchange timeout:" + timeout);
		if (!connected2) {
			CommLog.e(TAG, "exhangeData Device is not open");
			openLock.unlock();
			return -2;
		}
		// Exchanges are refused with -3 for as long as a download holds downloadFlag.
		if (downloadFlag) {
			CommLog.e(TAG, "exchangeData\uff1a is downloading state,you cann't do anything ");
			openLock.unlock();
			return -3;
		}
		if (closing) {
			CommLog.e(TAG, "exchanging data,can't enter exchanging data");
			openLock.unlock();
			return RESULT_ERROR;
		}
		bondRequested = true;
		lastActiveTime = System.currentTimeMillis();
		CommLog.d(TAG, "Enter Sending!");
		// Marks an exchange in progress, so a second call returns RESULT_ERROR until this flag is
		// cleared.
		closing = true;
		setCurrentState(3);
		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}


		// Integer division adds one second only per full 3072 bytes: 3071 bytes give 1500 ms, 3072
		// give 2500 ms, 7000 give 3500 ms.
		ackTimeout = 1500 + sendData.size() / 3072 * 1000;
		CommLog.d(TAG, "mAckTimeout = " + ackTimeout);
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		ackTimer = new Timer();
		ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

		// the exchange timeout is never shorter than the ack timeout
		if (timeout > ackTimeout) {
			exchangeTimeout = timeout;
		} else {
			exchangeTimeout = ackTimeout;
		}
		// The overall exchange timer is armed only when autoConnect is set, while the ack timer
		// above is always armed.
		if (autoConnect) {
			if (exchangeTimer != null) {
				exchangeTimer.cancel();
				exchangeTimer = null;
			}

			exchangeTimer = new Timer();
			exchangeTimer.schedule(new ExchangeTimeoutTask(), exchangeTimeout);
		}
		this.frameParser = new BluetoothFrame((byte) 68, sendData);
		exchangeData2(frameParser);
		// The condition is closed while openLock is still held, and the lock is released before
		// blocking so the timeout tasks, which need openLock, can post their events.
		closeCondition.close();
		openLock.unlock();
		CommLog.d(TAG, "mSendFrameBlockConditione block");
		// Blocks with no time limit until the condition is opened again, and the result is always
		// RESULT_OK, so a failed or timed-out exchange must be reported some other way.
		closeCondition.block();
		CommLog.e(TAG, "mSendFrameBlockConditione block and close...");
		return RESULT_OK;
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#exchangeData(java.util.List, long,
	 * com.landicorp.robert.comm.api.CommunicationCallBack)
	 */
	@Override
	public int exchangeData(List<Byte> sendData, long timeout, CommunicationCallBack callBack) {
		openLock.lock();
		CommLog.e(TAG, "exchange timeout:" + timeout);
		if (!connected2) {
			CommLog.e(TAG, "exhangeData Device is not open");
			openLock.unlock();
			return -2;
		}
		if (downloadFlag) {
			CommLog.e(TAG, "exchangeData\uff1a is downloading state,you cann't do anything ");
			openLock.unlock();
			return -3;
		}
		if (closing) {
			CommLog.e(TAG, "exchanging data,can't enter exchanging data");
			openLock.unlock();
			return RESULT_ERROR;
		}
		bondRequested = true;
		lastActiveTime = System.currentTimeMillis();
		callback = callBack;
		CommLog.d(TAG, "Enter Sending!");
		closing = true;
		setCurrentState(3);
		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}
		ackTimeout = 1500 + sendData.size() / 3072 * 1000;
		CommLog.d(TAG, "mAckTimeout = " + ackTimeout);
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		ackTimer = new Timer();
		ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

		// the exchange timeout is never shorter than the ack timeout
		if (timeout > ackTimeout) {
			exchangeTimeout = timeout;
		} else {
			exchangeTimeout = ackTimeout;
		}
		if (autoConnect) {
			if (exchangeTimer != null) {
				exchangeTimer.cancel();
				exchangeTimer = null;
			}
			exchangeTimer = new Timer();
			exchangeTimer.schedule(new ExchangeTimeoutTask(), exchangeTimeout);
		}
		this.frameParser = new BluetoothFrame((byte) 68, sendData);
		exchangeData2(this.frameParser);
		closeCondition.close();
		openLock.unlock();
		CommLog.d(TAG, "mSendFrameBlockConditione block");
		closeCondition.block();
		CommLog.e(TAG, "mSendFrameBlockConditione block and close...");
		return RESULT_OK;
	}
	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#getBondedDevices()
	 */
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices() {
		CommLog.d(TAG, "getBondedDevices() begin!");

		// Returns null when there is no application context, registration fails, enabling fails,
		// or the system returns no bonded set. An empty bonded set gives an empty list.
		if (appContext == null) {
			CommLog.d(TAG, "ctx==null");
			return null;
		}
		// Turn on bluetooth
		if (!defaultAdapter.isEnabled()) {
			CommLog.e(TAG, "Bluetooth is not open,opening now!");
			// the adapter state receiver runs on this thread
			HandlerThread BluetoothOPThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
			BluetoothOPThread.start();
			Handler BluetoothOPHandler = new Handler(BluetoothOPThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				appContext.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, BluetoothOPHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG, "getBondedDevices-IllegalStateException--4-1-");
				BluetoothOPThread.quit();
				return null;
			} catch (Exception e) {
				CommLog.e(TAG, "registerReceiver-unknow Exception catched--1--");
				BluetoothOPThread.quit();
				return null;
			}
			// open bluetooth
			if (!defaultAdapter.enable()) {
				CommLog.e(TAG, "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(TAG, "IllegalArgumentException");
				} catch (Exception e) {
					CommLog.d(TAG, "--unknown Exception catched--3--");
				}
				BluetoothOPThread.quit();
				return null;
			}
			// wait
			enableCondition.block(10000);
			enableCondition.close();
			BluetoothOPThread.quit();
			// The receiver is unregistered whether or not the state change arrived. Unregister
			// errors are only logged.
			try {
				appContext.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException e) {
				CommLog.d(TAG, "IllegalArgumentException");
			} catch (Exception e) {
				CommLog.d(TAG, "--unknown Exception catched--4--");
			}
			// bluetooth enable
			if (!bondSucceeded) {
				// Returns null when the adapter did not report success within the wait.
				return null;
			}
		}
		// get bondedDevices Set
		ArrayList<DeviceInfo> lstBondedDevice = new ArrayList<DeviceInfo>();
		Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
		if (bondedDevices == null) {
			CommLog.d(TAG, "system method getBondedDevices() return is null");
			return null;
		} else {
			// init set contents
			Iterator<BluetoothDevice> it = bondedDevices.iterator();
			BluetoothDevice device = null;
			while (it.hasNext()) {
				device = it.next();
				CommLog.d(TAG, "bondedDevice:name=" + device.getName() + ",address=" + device.getAddress());
				DeviceInfo di = new DeviceInfo();
				di.setName(device.getName());
				di.setIdentifier(device.getAddress());
				// Every entry comes from the bonded set, so each one is marked paired and given
				// the Bluetooth channel.
				di.setBtPairedStatus(true);
				di.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
				lstBondedDevice.add(di);
			}
		}
		return lstBondedDevice;
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#getCommunicationMode()
	 */
	@Override
	public int getCommunicationMode(){
		CommLog.d(TAG, "getCommunicationMode--commMode=" + commMode);
		return commMode;
	}

	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.BLUETOOTH;
	}

	/*
	 * stop discovery device!
	 */
	public synchronized void stopDiscovery2() {
		CommLog.d(TAG, "stopDiscovery()--begin--");
		CommLog.d(TAG, "sSearchState=" + searchState);
		// When no search was started, discovery and the receiver are left alone.
		if (searchState != OpenState.NOTSTART) {
			if (defaultAdapter != null && defaultAdapter.isDiscovering()) {
				CommLog.e(TAG, "stopDiscovery()--is discovering, cancelDisCovery");
				defaultAdapter.cancelDiscovery();
			}
			searchState = OpenState.NOTSTART;
			if (context == null) {
				CommLog.e(TAG, "stopDiscovery()--sSearchDeviceContext==null");
			} else {
				try {
					// The receiver may never have been registered, so unregister errors are only
					// logged.
					context.unregisterReceiver(deviceFoundReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.d(TAG, "Receiver not registered--5--");
				} catch (Exception e2) {
					CommLog.d(TAG, "--unknown Exception catched--7--");
				}
			}
		}
		// Posted every time, even when no search was running.
		discoverHandler.obtainMessage(1).sendToTarget();
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return connected2;
	}

}
