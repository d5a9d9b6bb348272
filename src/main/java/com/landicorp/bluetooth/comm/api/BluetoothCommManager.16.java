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

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙通讯类
 */
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

	/**
	 * Open result codes are 0 for success, -1 for an illegal address, -2 for other failures and -3
	 * for a connect timeout.
	 */
	public static final int RESULT_FAILED = -2;
	/**
	 * 蓝牙配对方式
	 */
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static Context appContext;
	public static final int RESULT_OK = 0;
	public static final int STATE_CONNECTED = 2;
	public static final int RESULT_ERROR = -1;
	private static boolean connectReceiverRegistered = false;
	private static boolean connectAborted = false;
	private static boolean closing2 = false;
	private static BluetoothDevice connectedDevice = null;
	private static boolean noDelay = false;
	private SetupConnectionThread connectThread;
	private BluetoothAdapter bluetoothAdapter;
	private Lock openLock = null;
	private Lock dataLock = null;
	private boolean connected2 = false;
	private boolean closing = false;
	private boolean setupSucceeded = false;
	private ConditionVariable connectCondition = null;
	private ConditionVariable pairCondition = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	private boolean connectFailed = false;
	private boolean bondedLastTime = false;
	private boolean aborted = false;
	private boolean openInProgress = false;
	private boolean breakRequested = false;
	private short pairingDisabled = -1;
	private short pairResult = -1;
	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread = null;
	private ConditionVariable timeoutCondition = null;
	private int retryCount = 0;
	private String macAddress = null;
	private boolean userBreak = false;
	private int connectAttempts = 0;
	private boolean closeRequested = false;
	private int commMode = -1;
	private boolean bondFailed = false;
	private BluetoothDevice remoteDevice = null;
	private int bondAttempts = 0;
	private int bondState2 = 0;
	private boolean resetFlag = false;
	private Timer scanTimeoutTimer = null;
	private FrameField frameState;
	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> sendBuffer;
	private FrameBuffer frameParser2;
	private byte checksum;
	private Object bufferLock;
	private boolean breakOpen; // break process of open device.
	private boolean pairing;
	private int bondState;
	private boolean bondSucceeded;
	private ConditionVariable enableCondition;
	private BluetoothAdapter defaultAdapter;
	private final BroadcastReceiver adapterStateReceiver;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver;
	private boolean ackReceived;

	private enum ProcessState {
		NOTSTART, START, FINISHED
	}

	private enum DownloadEvent {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	/**
	 * The parse order of one frame is STX, type, 2-byte number, 2-byte length, data, LRC, ETX.
	 */
	private enum FrameField {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	public interface ResultCallback {
		public void onResult(int result);
	}

	@Override
	public void newDownload(String identifier, DownloadCallback callback) {
		CommLog.d("BluetoothCommManager", "newDownload,set bDownloadClear = true");
		// ackReceived is true only for the length of this downLoad call and is left true if
		// downLoad throws.
		ackReceived = true;
		downLoad(identifier, callback);
		ackReceived = false;
	}

	/**
	 *
	 * Reserve parameter open Bluetooth
	 *
	 * @param identifier
	 *            Mac address of bluetooth device of server
	 *
	 * @return Communication result code
	 *         <p>
	 *         0: success
	 *         </p>
	 *         <p>
	 *         -1: failed, parameter is illegal
	 *         <p>
	 *         -2: failed, for other reason
	 *         </p>
	 *         <p>
	 *         -3: failed, connecting timed out
	 *         </p>
	 */
	@Override
	public synchronized int openDevice(String identifier) {
		// openLock is held for the whole open, and every return path unlocks it first, so any new
		// early return must do the same. If already connected, this returns 0 at once and does not
		// reset any state.
		openLock.lock();
		if (connected2) {
			openLock.unlock();
			return 0;
		}
		CommLog.d("BluetoothCommManager", "openDevice(String identifiers)");
		CommLog.d("BluetoothCommManager", "mac=" + identifier);
		CommLog.d("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		openInProgress = true;
		CommunicationManagerBase.stopSearchDevices();
		// need to reset some fields;
		macAddress = identifier;
		userBreak = false;
		retryCount = 0;
		connectAttempts = 0;

		commMode = 0;
		bondState = -1;
		bondFailed = false;
		// A new pairing condition is made on every open because the one used for waiting is set to
		// null after pairing.
		pairCondition = new ConditionVariable();

		bondAttempts = 0;

		breakOpen = false;
		// connectAborted is static and is cleared here so a new connection can be made after an
		// aborted one.
		connectAborted = false;// can reconnect.

		this.pairing = false;
		dataLock = new ReentrantLock();
		closing2 = false;
		connectFailed = false;
		aborted = false;
		breakRequested = false;
		bondState2 = 0;
		pairResult = -1;
		resetFlag = false;
		if (scanTimeoutTimer != null) {
			CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		// The parser state and both buffers are reset together under bufferLock, so frame parsing
		// of the new link starts at STX with a zero checksum.
		synchronized (bufferLock) {
			frameState = FrameField.STX;
			receiveBuffer.clear();
			sendBuffer.clear();

			frameParser2 = new FrameBuffer();
			checksum = 0;

		}
		// The address is checked only after all fields and buffers are reset, so an invalid
		// address still clears the previous state before -1 is returned.
		if (!BluetoothAdapter.checkBluetoothAddress(identifier)) {
			CommLog.e("BluetoothCommManager", "bluetooth device is not legal,"+identifier);
			openLock.unlock();
			return RESULT_ERROR;
		}

		bluetoothAdapter = this.defaultAdapter;

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifier);
		remoteDevice = device;
		connectedDevice = device;

		if (!bluetoothAdapter.isEnabled()) {
			CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");

			HandlerThread broadcastThreadBluetoothOP = new HandlerThread(
					"BluetoothOPThread");
			broadcastThreadBluetoothOP.start();
			Handler broadcastHandlerBluetoothOP = new Handler(
					broadcastThreadBluetoothOP.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				// The state receiver is registered before enable() is called, so the
				// ACTION_STATE_CHANGED broadcast sent by enabling cannot arrive before anyone is
				// listening.
				appContext.registerReceiver(adapterStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, broadcastHandlerBluetoothOP);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--1-1-");
				broadcastThreadBluetoothOP.quit();
				openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager",
						"registerReceiver-unknow Exception catched--3--");
				broadcastThreadBluetoothOP.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}
			if (!bluetoothAdapter.enable()) {
				CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e2) {
					CommLog.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e2) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--9--");
				}
				broadcastThreadBluetoothOP.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}
			// block returns after 10 s even if nothing opened the condition. close() re-arms it so
			// the next open waits again. The result is judged only by bondSucceeded below.
			enableCondition.block(10000);
			enableCondition.close();
			try {
				appContext.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException e2) {
				CommLog.d("BluetoothCommManager", "IllegalArgumentException");
			} catch (Exception e2) {
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--10--");
			}
			broadcastThreadBluetoothOP.quit();
			// If bondSucceeded is still false after the wait, open fails with RESULT_FAILED, even
			// though enable() was accepted.
			if (!bondSucceeded) {
				openLock.unlock();
				return RESULT_FAILED;
			}
		}

		if (bluetoothAdapter.isDiscovering()) {
			CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery(); // cease make progress when
			// blocked.

		}

		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();

		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter filterPairing = new IntentFilter();
		filterPairing.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filterPairing.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// The highest priority lets this receiver see the ordered pairing broadcasts before
		// receivers of lower priority.
		filterPairing.setPriority(Integer.MAX_VALUE);
		try {
			appContext.registerReceiver(this.pairingReceiver, filterPairing,
					null, broadcastHandler);
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			CommLog.e("BluetoothCommManager", "IllegalStateException--2-1-");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;
		} catch (Exception e2) {
			e2.printStackTrace();
			CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;
		}

		this.closeRequested = false;
		CommLog.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);
		// connectReceiverRegistered is static, so the ACL receiver is registered once for all
		// instances. It is unregistered first in case it is still bound, and
		// IllegalArgumentException just means it was not registered.
		if (!connectReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager", "Receiver not registered--7--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--11--");
			}
			this.connectBroadcastThread = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			this.connectBroadcastThread.start();

			this.connectBroadcastHandler = new Handler(connectBroadcastThread
					.getLooper());
			IntentFilter filterConnect = new IntentFilter();
			filterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filterConnect.setPriority(Integer.MAX_VALUE);
			try {
				appContext.registerReceiver(aclReceiver, filterConnect, null,
						connectBroadcastHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--3-1-");
				// Undoes only what was set up above, the pairing thread and its receiver, before
				// returning.
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e) {
					CommLog
					.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--12--");
				}
				this.connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager",
						"registerReceiver-unknow Exception catched--5--");
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e) {
					CommLog
					.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--12--");
				}
				this.connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}
			connectReceiverRegistered = true;
		}

		this.setupSucceeded = false;

		this.connectThread = new SetupConnectionThread(device);

		CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();
		CommLog.d("BluetoothCommManager", "phone model=" + Build.MODEL);
		// Only the value 0 skips bonding. The initial value -1 takes the bonding path below.
		if (this.pairingDisabled == 0) { // pairing,bond disabled.
			CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");

			this.connectThread.setDaemon(true);
			this.connectThread.start();
			setCurrentState(1);
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			this.bondedLastTime = false;
			try {
				if (!BondUtils.createBond(device.getClass(), device)) {
					CommLog.e("BluetoothCommManager",
							"ClsUtils.createBond fail.");

					this.connectThread.setDaemon(true);
					this.connectThread.start();
				} else {
					CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
					// Waits up to 40 s for the pairing result. ret is false when the wait timed
					// out without the condition being opened.
					boolean ret = this.pairCondition.block(40000);
					this.pairCondition.close();
					// The condition is dropped after this wait, which is why every open creates a
					// fresh one.
					this.pairCondition = null;
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						this.connectThread.setDaemon(true);
						this.connectThread.start();
					} else {
						CommLog.b("BluetoothCommManager", "pairing=" + this.pairing
								+ ",block ret=" + ret + ",creabBondCount="
								+ bondAttempts);
						// With pairing false, ret true and bondAttempts 3, open fails. With
						// bondAttempts 6, or with ret false, it sets pairResult to 0 and tries to
						// connect anyway. With pairing true it always fails.
						if ((this.pairing || ret) && (this.pairing || this.bondAttempts < 6)) {
							broadcastThread.quit();
							try {
								appContext
										.unregisterReceiver(pairingReceiver);
							} catch (IllegalArgumentException e) {
								CommLog.e("BluetoothCommManager",
										"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e) {
								CommLog.d("BluetoothCommManager",
										"--unknown Exception catched--13--");
							}
							if (this.connectBroadcastThread != null) {
								this.connectBroadcastThread.quit();
								this.connectBroadcastThread = null;
							} else {
								CommLog.d("BluetoothCommManager",
										"broadcastThreadConnect=null");
							}
							try {
								appContext.unregisterReceiver(aclReceiver);
								connectReceiverRegistered = false;
							} catch (IllegalArgumentException e) {
								CommLog.d("BluetoothCommManager",
										"Receiver not registered--133--");
							} catch (Exception e) {
								CommLog.d("BluetoothCommManager",
										"--unknown Exception catched--14--");
							}
							setCurrentState(0);

							if (this.connectThread != null) {
								connectThread.cancelSetup();

								// A local copy is kept because the field is cleared right after
								// the interrupt.
								Thread thread_temp = this.connectThread;
								try {
									thread_temp.interrupt();
								} catch (Exception err_e) {
									CommLog.d("BluetoothCommManager",
											"Exception-1-thread_temp.interrupt Exception:"
													+ err_e);
								}
								this.connectThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CommLog.e("BluetoothCommManager",
									"opendevice--pair timeout or pinCode wrong");
							openLock.unlock();
							return RESULT_FAILED;

						} else {
							this.pairResult = 0;
							this.connectThread.setDaemon(true);
							this.connectThread.start();
						}
					}
				}
				// Reached only on the paths that started the connect thread, because the failure
				// branch above returns first.
				setCurrentState(1);
			} catch (Exception e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
				if (this.connectThread != null) {
					this.connectThread.setDaemon(true);
					this.connectThread.start();
				} else {
					CommLog
					.e("BluetoothCommManager",
							"mSetupConnectionThread=null--1--");
					broadcastThread.quit();
					try {
						appContext.unregisterReceiver(pairingReceiver);
					} catch (IllegalArgumentException e) {
						CommLog.e("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
					} catch (Exception e) {
						CommLog.d("BluetoothCommManager",
								"--unknown Exception catched--13--");
					}
					if (this.connectBroadcastThread != null) {
						this.connectBroadcastThread.quit();
						this.connectBroadcastThread = null;
					} else {
						CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
					}
					try {
						appContext.unregisterReceiver(aclReceiver);
						connectReceiverRegistered = false;
					} catch (IllegalArgumentException e) {
						CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
					} catch (Exception e) {
						CommLog.d("BluetoothCommManager", "--unknown Exception catched--14--");
					}
					setCurrentState(0);

					if (this.connectThread != null) {
						connectThread.cancelSetup();

						Thread thread_temp = this.connectThread;
						try {
							thread_temp.interrupt();
						} catch (Exception err_e) {
							CommLog.d("BluetoothCommManager",
									"Exception-1-thread_temp.interrupt Exception:"
											+ err_e);
						}
						this.connectThread = null;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CommLog
					.e("BluetoothCommManager",
							"opendevice--mSetupConnectionThread=null,return -2");
					openLock.unlock();
					return RESULT_FAILED;
				}
				setCurrentState(1);
			}
		} else {
			this.bondedLastTime = true;
			CommLog.d("BluetoothCommManager", "bonded last time, connect directly");

			this.connectThread.setDaemon(true);
			this.connectThread.start();
			setCurrentState(1);
		}

		long startTime = System.currentTimeMillis();
		// Waits up to 60 s for the connect thread. The time taken tells a timeout apart from an
		// early failure. For example, a return after 60000 ms gives subTime above 59000 and a
		// result of -3, while a failure signalled after 5 s gives -2.
		this.connectCondition.block(60000);
		this.connectCondition.close();
		long subTime = System.currentTimeMillis() - startTime;

		// noDelay is static, so clearing it here affects every instance.
		noDelay = false;
		broadcastThread.quit();

		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e) {
			CommLog.e("BluetoothCommManager",
					"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e) {
			CommLog.d("BluetoothCommManager", "--unknown Exception catched--15--");
		}

		if (this.setupSucceeded) {
			// If the open was broken off while connecting, the new connection is torn down and -2
			// is returned even though setup succeeded.
			if (this.breakOpen) {// stop after connect success.
				CommLog.e("BluetoothCommManager",
						"connecting bluetooth failed,beacuse user BreakOpenProcess--1");

				this.closeResourceInner();
				openLock.unlock();
				return -2;
			}
			CommLog.e("BluetoothCommManager", "creat CtrlThread");
			this.ctrlThread = new CtrlThread();
			this.ctrlThread.start();

			CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
			this.unpackThread = new UnpackDataThread();
			this.unpackThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// connected2 is set only after both worker threads are started, so an early return of
			// 0 from a later open always finds them running.
			this.connected2 = true;
			this.closing = false;
			setCurrentState(2);

			CommLog.e("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
			return 0;
		} else {
			CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupSucceeded);
			if (this.connectBroadcastThread != null) {
				this.connectBroadcastThread.quit();
				this.connectBroadcastThread = null;
			} else {
				CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
			}
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--16--");
			}
			this.connectFailed = true;
			setCurrentState(0);

			if (this.connectThread != null) {
				// cancelSetup runs on its own thread and opens timeoutCondition when done, so this
				// method waits at most 10 s for it before interrupting the connect thread anyway.
				new Thread() {
					@Override
					public void run() {
						connectThread.cancelSetup();
						timeoutCondition.open();
					};
				}.start();

				this.timeoutCondition.block(10000);
				this.timeoutCondition.close();
				Thread thread_temp = this.connectThread;
				try {
					thread_temp.interrupt();
				} catch (Exception err_e) {
					CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt " +
							"Exception:" + err_e);
				}
				this.connectThread = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// The 59000 ms threshold leaves 1 s of slack below the 60 s wait, so a wait that ran
			// its full length still counts as a timeout.
			if (subTime > 59000) {
				return -3;
			} else
				return RESULT_FAILED;
		}
	}

	/**
	 *
	 * @param identifier
	 *            bluetooth address of the server.
	 * @param param
	 *            parameters for opening Bluetooth
	 * @return result of open Bluetooth
	 */
	@Override
	public int openDevice(String identifier, CommParameter param) {
		CommLog.d("BluetoothCommManager", "openDevice(identifier, param) begin!");
		// param must not be null, because its Bluetooth parameters are read before anything else
		// happens.
		return tryOpenDevice2(identifier, param.getBluetoothCommParam());
	}

	/**
	 * open bluetooth asynchronously
	 *
	 * @param identifier
	 *            Bluetooth address of the server.
	 * @param param
	 *            open Bluetooth's parameter.
	 * @param callback
	 *            {@link CommunicationCallBack}
	 * @param mode
	 *            Communication mode
	 * @return result of open Bluetooth
	 */
	@Override
	public int openDevice(String identifier, CommParameter param,
						  CommunicationCallBack callback,
						  CommunicationManagerBase.CommunicationMode mode) {
		CommLog.d("BluetoothCommManager", "openDevice(identifier,param, cb, mode) begin!");
		return openDevice3(identifier, param.getBluetoothCommParam(), callback, mode);
	}

}
