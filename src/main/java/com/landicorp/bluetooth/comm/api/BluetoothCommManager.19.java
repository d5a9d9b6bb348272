package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 配对、连接、收发数据
 *
 */
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_FAILED = -2;
	public static final int RESULT_PENDING = 2;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private enum OpenState {
		NOTSTART, START, FINISHED
	}

	private ConditionVariable enableCondition;


	private enum DownloadEvent {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	/**
	 * Receive states listed in frame-field order. The frame number and frame length are two bytes
	 * each, high byte first.
	 */
	private enum FrameState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	public interface ResultCallback {
		void onResult(int result);
	}

	@Override
	public synchronized int openDeviceWithSetpin(String bluetoothMacAddress, String pinCode, CommunicationCallBack cb) {
		// openLock is held for the whole open and there is no try/finally, so every return path
		// below unlocks it by hand; any new early return must do the same.
		openLock.lock();
		if (connected2) {
			openLock.unlock();
			return RESULT_OK;
		}
		CommLog.d(TAG, "openDeviceWithSetpin(identifiers,pinCode,cb)");
		CommLog.d(TAG, "mac=" + bluetoothMacAddress);
		CommLog.d(TAG, "commMode = MODE_DUPLEX");
		// Per-open flags and counters are reset here, so nothing from an earlier attempt affects
		// this one.
		openInProgress = true;
		stopSearchDevices();

		connected3 = true;
		this.pinCode = pinCode;
		this.macAddress = bluetoothMacAddress;
		this.callback = cb;
		userBreak = false;
		retryCount = 0;
		connectAttempts = 0;
		commMode = 1;
		bondState = -1;
		bondFailed = false;
		pairCondition = new ConditionVariable();
		bondAttempts = 0;
		breakOpen = false;
		connectAborted = false;
		pairing = false;
		dataLock = new ReentrantLock();
		closing2 = false;
		connectFailed = false;
		aborted = false;
		breakRequested = false;
		bondState2 = 0;
		pairResult = -1;
		resetFlag = false;

		if (scanTimeoutTimer != null) {
			CommLog.d(TAG, "cancel mScanTimeoutTimer--4");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		// Parser state and both byte buffers are reset together under bufferLock, so no frame left
		// over from an earlier connection carries into this one.
		synchronized (bufferLock) {
			frameState = FrameState.STX;
			receiveBuffer.clear();
			sendBuffer.clear();

			frameParser2 = new FrameBuffer();
			checksum = 0;
		}
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so the address
		// is checked first.
		if (!BluetoothAdapter.checkBluetoothAddress(bluetoothMacAddress)) {
			CommLog.e(TAG, "bluetooth device is not legal," + bluetoothMacAddress);
			openLock.unlock();
			return RESULT_ERROR;
		}
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothMacAddress);
		remoteDevice = device;

		connectedDevice = device;
		if (!bluetoothAdapter.isEnabled()) {
			CommLog.e(TAG, "Bluetooth is not open,opening now!");

			HandlerThread broadcastThreadForCheckState = new HandlerThread(
					"BluetoothOPThread");
			broadcastThreadForCheckState.start();

			Handler broadcastReceiverForCheckState = new Handler(
					broadcastThreadForCheckState.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}

			try {
				// The state receiver is registered before enable() so that the adapter's state
				// change cannot arrive unobserved.
				appContext.registerReceiver(adapterStateReceiver, filter, null, broadcastReceiverForCheckState);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG, "IllegalStateException--1-3-");
				broadcastThreadForCheckState.quit();
				openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e5) {
				e5.printStackTrace();
				CommLog.e(TAG, "registerReceiver-unknow Exception catched--9--");
				broadcastThreadForCheckState.quit();
				openLock.unlock();
				return RESULT_FAILED;

			}

			boolean enableSuccess = bluetoothAdapter.enable();
			if (!enableSuccess) {
				CommLog.e(TAG, "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.d(TAG, "IllegalArgumentException");
				} catch (Exception e5) {
					CommLog.d(TAG, "--unknown Exception catched--25--");
				}
				broadcastThreadForCheckState.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}

			// Returns after at most 10000 ms even if the condition is never opened. close()
			// re-arms it for the next wait.
			enableCondition.block(10000);
			enableCondition.close();


			try {
				appContext.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException e1) {
				CommLog.d(TAG, "IllegalArgumentException");
			} catch (Exception e5) {
				CommLog.d(TAG, "--unknown Exception catched--26--");
			}
			broadcastThreadForCheckState.quit();

			if (!bondSucceeded) {
				openLock.unlock();
				return RESULT_FAILED;
			}
		}
		// An active discovery is cancelled before connecting, because discovery competes with the
		// connection for the radio.
		if (bluetoothAdapter.isDiscovering()) {
			CommLog.e(TAG, "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intentfilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// The highest priority, equal to Integer.MAX_VALUE, puts this receiver first among
		// ordered-broadcast receivers for the pairing request.
		intentfilter.setPriority(0x7fffffff);
		try {
			// Pairing and bond broadcasts are delivered on broadcastThread's looper. They can
			// therefore run while this method blocks on its condition variables, even when the
			// caller is the main thread.
			appContext.registerReceiver(pairingReceiver, intentfilter, null,
					broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLog.e(TAG, "IllegalStateException--2-3-");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;

		} catch (Exception e5) {
			e5.printStackTrace();
			CommLog.e(TAG,
					"registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;

		}
		closeRequested = false;
		CommLog.d(TAG, "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
		// Any earlier ACL receiver registration is dropped before a new one is made. The
		// IllegalArgumentException raised when none exists is only logged.
		if (!connectReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d(TAG, "Receiver not registered--9--");
			} catch (Exception e5) {
				CommLog.d(TAG, "--unknown Exception catched--27--");
			}

			connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			connectBroadcastThread.start();
			connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());

			IntentFilter intentfilter3 = new IntentFilter();
			intentfilter3.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

			intentfilter3.setPriority(0x7fffffff);

			try {
				appContext.registerReceiver(aclReceiver, intentfilter3, null, connectBroadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG, "IllegalStateException--3-3-");
				broadcastThread.quit();

				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e3) {
					CommLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				} catch (Exception e5) {
					CommLog.d(TAG, "--unknown Exception catched--28--");
				}

				connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;

			} catch (Exception e5) {
				e5.printStackTrace();
				CommLog.e(TAG, "registerReceiver-unknow Exception catched--11--");
				broadcastThread.quit();

				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e3) {
					CommLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				} catch (Exception e5a) {
					CommLog.d(TAG, "--unknown Exception catched--28--");
				}

				connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;

			}
			connectReceiverRegistered = true;
		}

		setupSucceeded = false;
		// The connection thread is built once here and started by whichever branch below applies.
		connectThread = new SetupConnectionThread(device);

		CommLog.d(TAG, "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();

		CommLog.d(TAG, "phone model="+Build.MODEL);
		{
			// When pairingDisabled is 0 no bond is created, and the connection thread is started
			// straight away.
			if(pairingDisabled == 0)
			{
				CommLog.d(TAG,"par file indicate this phone can not pair here.");

				connectThread.setDaemon(true);
				connectThread.start();
				setCurrentState(1);

			}
			else
			{
				// Only an unbonded device gets createBond. A device that is bonded or still
				// bonding goes to the direct-connect branch below.
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					try {
						bondedLastTime = false;
						boolean ret = BondUtils.createBond(device.getClass(), device);

						// A failed createBond call does not end the open; the connection is still
						// attempted.
						if (!ret) {
							CommLog.e(TAG, "ClsUtils.createBond fail.");

							connectThread.setDaemon(true);
							connectThread.start();
						} else {
							CommLog.d(TAG, "opendevice()--wait pair");
							// block returns false if 40000 ms pass without the condition being
							// opened. pairCondition is then nulled, which is why each open creates
							// a new one.
							boolean result = pairCondition.block(40000);
							pairCondition.close();
							pairCondition = null;
							if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
								connectThread.setDaemon(true);
								connectThread.start();
							} else {
							CommLog.log(TAG,
									"pairing=" + pairing + ",block ret=" + result
											+ ",creabBondCount=" + bondAttempts);
							// A timed-out pair wait with no pairing in progress still goes on to
							// connect. A pairing still in progress, or fewer than 6 bond attempts,
							// aborts the open. Otherwise the connect goes ahead.
							if (!pairing && !result) {
								pairResult = RESULT_OK;
								connectThread.setDaemon(true);
								connectThread.start();
							} else if (pairing || bondAttempts < 6) {
								// The abort path releases both receivers, their threads and the
								// connection thread before it returns, so a later open starts
								// without stale registrations.
								broadcastThread.quit();
								try {
									appContext.unregisterReceiver(pairingReceiver);
								} catch (IllegalArgumentException e3) {
									CommLog.e(TAG,
											"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
								} catch (Exception e5) {
									CommLog.d(TAG, "--unknown Exception catched--29--");
								}

								if (connectBroadcastThread != null) {
									connectBroadcastThread.quit();
									connectBroadcastThread = null;
								} else {
									CommLog.d(TAG, "broadcastThreadConnect=null");
								}

								try {
									appContext.unregisterReceiver(aclReceiver);
									connectReceiverRegistered = false;
								} catch (IllegalArgumentException e2) {
									CommLog.d(TAG, "Receiver not registered--133--");
								} catch (Exception e5) {
									CommLog.d(TAG, "--unknown Exception catched--30--");
								}

								// State 1 is set once the connection thread starts, 2 after a
								// successful open and 0 on every failure path.
								setCurrentState(0);
								if (connectThread != null) {
									connectThread.cancelSetup();
									Thread thread_temp = connectThread;
									try {
										thread_temp.interrupt();
									} catch (Exception e5) {
										CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:" + e5);
									}
									connectThread = null;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								CommLog.e(TAG, "opendevice--pair timeout or pinCode wrong");
								openLock.unlock();
								return RESULT_FAILED;
							} else {
								pairResult = RESULT_OK;
								connectThread.setDaemon(true);
								connectThread.start();
							}
						}
					}
					setCurrentState(1);
				}
				catch (Exception e) {
					e.printStackTrace();
					CommLog.e(TAG, "Exception e--ClsUtils.createBond fail.");
					if (connectThread == null) {
						CommLog.e(TAG,"mSetupConnectionThread=null--3--");
						broadcastThread.quit();
						try {
							appContext.unregisterReceiver(pairingReceiver);
						} catch (IllegalArgumentException e3) {
							CommLog.e(TAG,"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
						} catch (Exception e5) {
							CommLog.d(TAG,"--unknown Exception catched--29--");
						}

						if (connectBroadcastThread != null) {
							connectBroadcastThread.quit();
							connectBroadcastThread = null;
						} else {
							CommLog.d(TAG, "broadcastThreadConnect=null");
						}

						try {
							appContext.unregisterReceiver(aclReceiver);
							connectReceiverRegistered = false;
						} catch (IllegalArgumentException e2) {
							CommLog.d(TAG, "Receiver not registered--133--");
						} catch (Exception e5) {
							CommLog.d(TAG, "--unknown Exception catched--30--");
						}

						setCurrentState(0);
						if (connectThread != null) {
							connectThread.cancelSetup();
							Thread thread_temp = connectThread;
							try {
								thread_temp.interrupt();
							} catch (Exception e5) {
								CommLog.d(TAG,"Exception-1-thread_temp.interrupt Exception:"+ e5);
							}
							connectThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						CommLog.e(TAG,
								"opendevice--mSetupConnectionThread=null,return -2");
						openLock.unlock();
						return RESULT_FAILED;
					}
					connectThread.setDaemon(true);
					connectThread.start();
					setCurrentState(1);
				}

			} else {
				bondedLastTime = true;
				CommLog.d(TAG, "bonded last time, connect directly");
				connectThread.setDaemon(true);
				connectThread.start();
				setCurrentState(1);
			}
		}
		}
		long openBegin = System.currentTimeMillis();
		connectCondition.block(60000);
		connectCondition.close();
		long openEnd = System.currentTimeMillis();
		long openUseTime = openEnd - openBegin;

		noDelay = false;

		// The pairing receiver and its thread are released whatever the outcome. The
		// ACL-disconnect receiver stays registered on success and is removed only on the failure
		// path below.
		broadcastThread.quit();
		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e3) {
			CommLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		} catch (Exception e5) {
			CommLog.d(TAG, "--unknown Exception catched--31--");
		}

		if (setupSucceeded) {
			// A break request that arrives during setup is honoured even when setup succeeded. The
			// resources are then closed and RESULT_FAILED is returned.
			if (breakOpen) {
				CommLog.e(TAG, "connecting bluetooth failed,beacuse user BreakOpenProcess--3");
				closeResourceInner();
				openLock.unlock();
				return RESULT_FAILED;
			}
			CommLog.e(TAG, "creat CtrlThread");
			ctrlThread = new CtrlThread();
			ctrlThread.start();
			CommLog.e(TAG, "creat UnpackDataThread");
			unpackThread = new UnpackDataThread();
			unpackThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// connected2 is set only after the control and unpack threads are running, so the
			// early return at the top reports success only once they exist.
			connected2 = true;
			closing = false;
			setCurrentState(2);
			CommLog.e(TAG, "connecting bluetooth success");
			openLock.unlock();
			return RESULT_OK;
		}
		CommLog.e(TAG, "mSetupConnectionSuccess=" + setupSucceeded);
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d(TAG, "broadcastThreadConnect=null");
		}

		try {
			appContext.unregisterReceiver(aclReceiver);
			connectReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			CommLog.d(TAG, "Receiver not registered--133--");
		} catch (Exception e5) {
			CommLog.d(TAG, "--unknown Exception catched--32--");
		}

		connectFailed = true;
		setCurrentState(0);
		if (connectThread != null)
		{
			// cancelSetup runs on its own thread so that a cancel that blocks can hold up this
			// failure path for at most the 10000 ms wait below.
			new Thread() {
				@Override
				public void run() {
					connectThread.cancelSetup();
					timeoutCondition.open();
				}
			}.start();
			timeoutCondition.block(10000);//wait for thread stop
			timeoutCondition.close();
			Thread thread_temp = connectThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e5) {
				CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:"+ e5);
			}
			connectThread = null;
		}
		try {
			Thread.sleep(100);//wait for the thread to release its resources
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		CommLog.e(TAG, "connecting bluetooth failed");
		openLock.unlock();
		// The connect wait is capped at 60000 ms, so a failure after more than 59000 ms is
		// reported as -3 rather than RESULT_FAILED. For example, a wait of 59500 ms returns -3 and
		// one of 3000 ms returns -2.
		if (openUseTime > 59000)//close to the 60000 ms wait, treated as a timeout
		{
			return -3;
		}
		return RESULT_FAILED;
	}

	private String TAG = "BluetoothCommManager";

	/**
	 * appContext and several flags are static, so they are shared by every instance.
	 */
	private static Context appContext = null;


	private BluetoothAdapter bluetoothAdapter;
	private BluetoothAdapter defaultAdapter;
	private Lock dataLock = null;
	private boolean closing;
	private boolean connected2;//open succeed if this is true
	private SetupConnectionThread connectThread ;
	private Lock openLock = null;
	private static boolean closing2 = false;
	private CommunicationCallBack callback = null;
	private static BluetoothDevice connectedDevice = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private static boolean noDelay = false;

	private HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	private boolean connectFailed = false;
	private boolean bondedLastTime = false;
	private boolean bondSucceeded;
	private boolean breakOpen;
	private boolean setupSucceeded = false;
	private ConditionVariable connectCondition = null;
	private ConditionVariable pairCondition = null;
	private static boolean connectAborted = false;
	private static boolean connectReceiverRegistered = false;

	private int bondState;

	private boolean aborted = false;
	private boolean breakRequested = false;
	private short pairingDisabled = -1;
	private short pairResult = -1;
	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread=null;


	private int bondState2 = 0;
	private ConditionVariable timeoutCondition = null;
	private int retryCount = 0;
	private boolean resetFlag = false;
	private boolean openInProgress = false;
	private String pinCode = "0000";
	private boolean connected3 = false;
	private String macAddress = null;
	private boolean userBreak = false;

	private int connectAttempts = 0;
	private boolean closeRequested = false;

	private int commMode = -1;
	private boolean bondFailed = false;
	private BluetoothDevice remoteDevice = null;
	private boolean pairing;
	private int bondAttempts = 0;

	private final BroadcastReceiver adapterStateReceiver;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver;

	private Timer scanTimeoutTimer = null;

	private FrameState frameState;
	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> sendBuffer;
	private FrameBuffer frameParser2;
	private byte checksum;
	private Object bufferLock;


}
