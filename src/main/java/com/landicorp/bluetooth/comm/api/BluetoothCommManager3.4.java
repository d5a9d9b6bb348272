/*
 * Opens a Bluetooth link to a remote device given by its address and reports the outcome as a
 * status code. The adapter is switched on first if it is off. Receivers for pairing and bond-state
 * changes and for ACL disconnects are then registered, each on its own handler thread, and the
 * device is bonded if needed. A setup thread is started and the caller blocks on connectCondition
 * until it is signalled or times out. On success, setupSucceeded leads to starting the control and
 * callback threads and marking the manager opened; on any failure, receivers and helper threads
 * are removed before returning.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager3 extends CommunicationManagerBase {
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static String VERSION = "btRaw_1.1.4.0804";
	private static BluetoothCommManager3 instance;
	private static Context context;

	/**
	 * Static, so it is shared by every instance; it is set true only after the disconnect receiver
	 * registers, and cleared only when an unregister call succeeds.
	 */
	private static boolean connectReceiverRegistered = false;
	private static boolean openCancelled = false;
	private static boolean busy = false;
	private static BluetoothDevice lastDevice = null;

	private SetupThread setupThread;
	private BluetoothAdapter adapter;
	private Lock lock = new ReentrantLock();
	private Lock dataLock = null;
	private boolean opened = false;
	private boolean closed = false;

	private boolean setupSucceeded = false;

	/**
	 * tryOpenDevice waits up to 60 s on this condition and closes it after each wait, so the next
	 * attempt blocks again instead of passing straight through.
	 */
	private ConditionVariable connectCondition = new ConditionVariable();
	/**
	 * Created fresh for each open attempt, waited on for up to 40 s while bonding, then set to
	 * null once the wait ends.
	 */
	private ConditionVariable pairCondition = null;

	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;

	private HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	private boolean connectFailed = false;
	private boolean bondedLastTime = false;
	private boolean opening = false;

	/**
	 * Starts at -1; only the value 0 makes tryOpenDevice skip bonding and start the setup thread
	 * directly.
	 */
	private short pairMode = -1;
	private short pairResult = -1;
	private CtrlThread ctrlThread = null;
	private CallbackThread unpackThread = null;
	private ConditionVariable abortCondition = null;
	private boolean closeRequested = false;
	private int commMode = -1;
	private boolean aborted;
	private BluetoothDevice device;
	private int bondAttempts;
	private boolean scanTimedOut;
	private Timer scanTimeoutTimer;
	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> pendingBuffer;
	private Object bufferLock;
	private boolean userAborted;
	private boolean pairing;
	private boolean bondSucceeded;
	/**
	 * Opened by stateReceiver when the adapter reports STATE_ON, which ends the enable wait in
	 * tryOpenDevice early.
	 */
	private ConditionVariable enableCondition;
	private BluetoothAdapter defaultAdapter;
	/**
	 * Reacts only to STATE_ON and ignores other states such as turning-on or off. The enable wait
	 * therefore ends either on that event or at its 10 s timeout.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON) {
				enableCondition.open();
			}
		}
	};
	private BroadcastReceiver pairingReceiver;

	private enum ProcessState {
		NOTSTART,
		START,
		FINISHED
	}

	/**
	 * Runs its own Looper and assigns callbackHandler on that thread, so received data is handed
	 * to the callback on this thread rather than on the sender's thread.
	 */
	private class CallbackThread extends Thread {
		public void run() {
			Looper.prepare();
			callbackHandler = new Handler() {
				public void handleMessage(Message msg) {
					String whatInfo = "CallbackThread handleMessage msg.what=:"
							+ msg.what;
					// Only messages with what equal to 1 carry data, as a byte array in obj; any
					// other what value is ignored.
					if (msg.what == 1) {

						byte[] outdata = (byte[]) msg.obj;
						String lengthInfo = "Callback data len=" + outdata.length;
						// With no callback set, the received bytes are dropped.
						if (callback != null) {
							callback.onReceive(outdata);
						}
					}
				}

			};
			// Blocks here, handling messages, until this thread's looper is quit.
			Looper.loop();
		}

	}

	/**
	 * Returns 0 when already opened or once the link is set up, -1 for an address that fails
	 * validation, and -2 for failures to enable, register, bond or connect. It returns -3 when the
	 * connect wait ran past 59 s. Both the object monitor and lock are held throughout, and every
	 * return path unlocks lock first.
	 */
	public synchronized int tryOpenDevice(String identifiers, BluetoothCommParam param) {
		lock.lock();
		if (opened) {
			lock.unlock();
			return 0;
		}
		CommLog.d("BluetoothCommManager_raw",
				"tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");

		CommLog.d("BluetoothCommManager_raw", "mac=" + identifiers);

		CommLog.d("BluetoothCommManager_raw", "commMode = MODE_MASTERSLAVE");
		opening = true;
		CommunicationManagerBase.stopSearchDevices();// stop searching before pairing
		commMode = 0;

		// Per-attempt flags and the pairing condition are reset so state left by an earlier
		// attempt does not affect this one.
		aborted = false;
		pairCondition = new ConditionVariable();
		bondAttempts = 0;
		userAborted = false;
		openCancelled = false;
		pairing = false;
		dataLock = new ReentrantLock();
		busy = false;
		connectFailed = false;

		pairResult = -1;
		scanTimedOut = true;

		// Any pending scan timeout is cancelled so it cannot fire during this open.
		if (scanTimeoutTimer != null) {
			CommLog.d("BluetoothCommManager_raw", "tryOpenDevice--cancel mScanTimeoutTimer--2");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}

		// Both buffers are emptied under bufferLock so bytes from a previous session are not
		// delivered on the new link.
		synchronized (bufferLock) {
			receiveBuffer.clear();
			pendingBuffer.clear();
		}

		// checkBluetoothAddress accepts only upper-case colon-separated hex, so
		// "00:11:22:AA:BB:CC" passes while "00:11:22:aa:bb:cc" is rejected here with -1.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--bluetooth device is not legal,"
					+ identifiers);
			lock.unlock();
			return -1;
		}
		adapter = defaultAdapter;
		BluetoothDevice remoteDevice = adapter.getRemoteDevice(identifiers);
		device = remoteDevice;
		lastDevice = remoteDevice;

		if (!adapter.isEnabled()) {

			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is not open,opening now!");
			// The state receiver is dispatched on this thread's looper so it can open
			// enableCondition while the calling thread is blocked below.
			HandlerThread thread = new HandlerThread("BluetoothOPThread");
			thread.start();
			Handler BluetoothOPThreadhandler = new Handler(thread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {

				context.registerReceiver(stateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, BluetoothOPThreadhandler);

			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--1-1-");
				thread.quit();

				lock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager_raw",
						"tryOpenDevice--registerReceiver-unknow Exception catched--3--");
				thread.quit();
				lock.unlock();
				return -2;
			}
			// If enable() refuses the request, the state receiver is removed and its thread quit
			// before returning -2.
			if (!adapter.enable()) {
				CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is opening failed !");

				try {
					context.unregisterReceiver(stateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");

				} catch (Exception e) {
					CommLog.d("BluetoothCommManager_raw",
							"tryOpenDevice----unknown Exception catched--9--");
				}

				thread.quit();
				lock.unlock();
				return -2;

			}

			enableCondition.block(10000); // block 10 s for opening
			// Closing re-arms the condition so a later enable attempt waits again.
			enableCondition.close();
			try {
				context.unregisterReceiver(stateReceiver);
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");

			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--10--");
			}
			thread.quit();

			// The wait above may have timed out, so the adapter state is checked again. For
			// example, with no STATE_ON event within 10000 ms, isEnabled() is still false and the
			// call returns -2.
			bondSucceeded = adapter.isEnabled();
			if (!bondSucceeded) {
				lock.unlock();
				return -2;
			}
		}
		// Discovery is cancelled before bonding or connecting, and cancelled again just before the
		// setup thread is created.
		if (adapter.isDiscovering()) {
			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--is discovering, cancelDisCovery");
			adapter.cancelDiscovery();

		}

		// Pairing and bond-state broadcasts are handled on this thread, so they are not queued
		// behind the caller, which later blocks on pairCondition and connectCondition.
		this.broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		this.broadcastThread.start();

		this.broadcastHandler = new Handler(this.broadcastThread.getLooper());

		IntentFilter bluetoothPairingRequest = new IntentFilter();
		bluetoothPairingRequest
				.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		bluetoothPairingRequest
				.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// Maximum priority puts this receiver first in line for ordered broadcasts such as pairing
		// requests.
		bluetoothPairingRequest.setPriority(Integer.MAX_VALUE);

		try {
			context.registerReceiver(this.pairingReceiver, bluetoothPairingRequest,
					null, this.broadcastHandler);

		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--2-1-");
			this.broadcastThread.quit();
			lock.unlock();
			return -2;
		} catch (Exception e1) {
			e1.printStackTrace();
			CommLog.e("BluetoothCommManager_raw",
					"tryOpenDevice--registerReceiver-unknow Exception catched--4--");
			this.broadcastThread.quit();
			lock.unlock();
			return -2;
		}
		closeRequested = false;
		CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);
		// Registration happens only when the static flag says it is absent. An unregister attempt
		// first removes any leftover registration of the same receiver; if none exists, the
		// IllegalArgumentException is only logged.
		if (!connectReceiverRegistered) {
			try {
				context.unregisterReceiver(disconnectReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--7--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--11--");
			}

			this.connectBroadcastThread = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");

			this.connectBroadcastThread.start();

			this.connectBroadcastHandler = new Handler(this.connectBroadcastThread
					.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			filter.setPriority(Integer.MAX_VALUE);
			try {
				context.registerReceiver(this.disconnectReceiver, filter, null,
						this.connectBroadcastHandler);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--3-1-");
				this.broadcastThread.quit();

				try {
					context.unregisterReceiver(this.pairingReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.e("BluetoothCommManager_raw",
							"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager_raw",
							"tryOpenDevice----unknown Exception catched--12--");
				}
				this.connectBroadcastThread.quit();
				lock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager_raw",
						"tryOpenDevice--registerReceiver-unknow Exception catched--5--");
				this.broadcastThread.quit();

				try {
					context.unregisterReceiver(this.pairingReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.e("BluetoothCommManager_raw",
							"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager_raw",
							"tryOpenDevice----unknown Exception catched--12--");
				}
				this.connectBroadcastThread.quit();
				lock.unlock();
				return -2;
			}
			connectReceiverRegistered = true;
		}

		setTestBluetoothParameter(true, param.bluetoothParamNumber);

		// Cleared before the setup thread is created so a true value from an earlier attempt
		// cannot count as success here.
		this.setupSucceeded = false;
		this.setupThread = new SetupThread(remoteDevice);

		CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----cancelDiscovery");
		adapter.cancelDiscovery();

		String phoneModel = Build.MODEL;

		CommLog.d("BluetoothCommManager_raw", "phone model=" + phoneModel);

		// pairMode 0 skips bonding entirely; the setup thread is started at once.
		if (pairMode == 0) {
			CommLog.d("BluetoothCommManager_raw",
					"tryOpenDevice--par file indicate this phone can not pair here.");

			setupThread.setDaemon(true);
			setupThread.start();
			setState(1);
		} else {
			// Only an unbonded device goes through createBond; a device already bonded or bonding
			// goes to the direct-connect branch below.
			if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {

				bondedLastTime = false;
				try {

					// If the bond request is not accepted, the setup thread is still started
					// without waiting for pairing.
					if (!BondUtils.createBond(remoteDevice.getClass(), remoteDevice)) {
						CommLog.e("BluetoothCommManager_raw",
								"tryOpenDevice--ClsUtils.createBond fail.");
						setupThread.setDaemon(true);
						setupThread.start();
					} else {
						// woken up once pairing has finished
						CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----wait pair");
						// Waits at most 40 s; after the wait, the bond state decides whether to
						// connect or give up.
						pairCondition.block(40000);

						pairCondition.close();
						pairCondition = null;
						if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {

							setupThread.setDaemon(true);
							setupThread.start();
						} else {
							// Not bonded after the wait, for example on a timeout or wrong PIN.
							// Every receiver and thread set up so far is released, and -2 is
							// returned without entering the connect wait.
							broadcastThread.quit();
							try {
								context.unregisterReceiver(this.pairingReceiver);
							} catch (IllegalArgumentException e) {
								CommLog.e("BluetoothCommManager_raw",
										"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e) {
								CommLog.d("BluetoothCommManager_raw",
										"tryOpenDevice----unknown Exception catched--13--");
							}
							if (connectBroadcastThread != null) {
								connectBroadcastThread.quit();
								connectBroadcastThread = null;
							} else {
								CommLog.d("BluetoothCommManager_raw",
										"tryOpenDevice--broadcastThreadConnect=null");
							}
							try {
								context.unregisterReceiver(this.disconnectReceiver);
								connectReceiverRegistered = false;
							} catch (IllegalArgumentException e) {
								CommLog.d("BluetoothCommManager_raw",
										"tryOpenDevice--Receiver not registered--133--");
							} catch (Exception e) {
								CommLog.d("BluetoothCommManager_raw",
										"tryOpenDevice----unknown Exception catched--14--");
							}
							setState(0);

							if (setupThread != null) {

								setupThread.cancel();

								Thread thread_temp = setupThread;
								try {
									thread_temp.interrupt();

								} catch (Exception e) {
									CommLog.d("BluetoothCommManager_raw",
											"Exception-1-thread_temp.interrupt Exception:"
													+ e);
								}
								setupThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
							CommLog.e("BluetoothCommManager_raw",
									"tryOpenDevice----pair timeout or pinCode wrong");
							lock.unlock();
							return -2;
						}

					}
					// Reached after the setup thread was started in either createBond branch.
					setState(1);
				} catch (Exception e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager_raw",
							"tryOpenDevice--Exception e--ClsUtils.createBond fail.");
					if (setupThread != null) {
						setupThread.setDaemon(true);
						setupThread.start();
						setState(1);
					} else {
						CommLog.e("BluetoothCommManager_raw",
								"tryOpenDevice--mSetupConnectionThread=null--1--");
						broadcastThread.quit();
						try {
							context.unregisterReceiver(this.pairingReceiver);
						} catch (IllegalArgumentException e2) {
							CommLog.e("BluetoothCommManager_raw",
									"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
						} catch (Exception e2) {
							CommLog.d("BluetoothCommManager_raw",
									"tryOpenDevice----unknown Exception catched--13--");
						}
						if (connectBroadcastThread != null) {
							connectBroadcastThread.quit();
							connectBroadcastThread = null;
						} else {
							CommLog.d("BluetoothCommManager_raw",
									"tryOpenDevice--broadcastThreadConnect=null");
						}
						try {
							context.unregisterReceiver(this.disconnectReceiver);
							connectReceiverRegistered = false;
						} catch (IllegalArgumentException e2) {
							CommLog.d("BluetoothCommManager_raw",
									"tryOpenDevice--Receiver not registered--133--");
						} catch (Exception e2) {
							CommLog.d("BluetoothCommManager_raw",
									"tryOpenDevice----unknown Exception catched--14--");
						}
						setState(0);

						if (setupThread != null) {

							setupThread.cancel();

							Thread thread_temp = setupThread;
							try {
								thread_temp.interrupt();

							} catch (Exception e3) {
								CommLog.d("BluetoothCommManager_raw",
										"Exception-1-thread_temp.interrupt Exception:"
												+ e3);
							}
							setupThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e2) {

							e2.printStackTrace();
						}
						CommLog.e("BluetoothCommManager_raw",
								"tryOpenDevice----mSetupConnectionThread=null,return -2");
						lock.unlock();
						return -2;
					}
				}

			} else {
				CommLog.d("BluetoothCommManager_raw",
						"tryOpenDevice--bonded last time, connect directly");
				bondedLastTime = true;
				setupThread.setDaemon(true);
				setupThread.start();
				setState(1);
			}
		}

		// Start time of the connect wait, used at the end to tell a timeout (-3) from other
		// failures (-2).
		long beforeTime = System.currentTimeMillis();

		connectCondition.block(60000);
		connectCondition.close();
		long afterTime = System.currentTimeMillis();
		long seconds = afterTime - beforeTime;

		// The pairing receiver and its thread are removed after the connect wait, on both the
		// success and failure paths.
		broadcastThread.quit();
		try {
			context.unregisterReceiver(this.pairingReceiver);
		} catch (IllegalArgumentException e1) {
			CommLog.e("BluetoothCommManager_raw",
					"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e1) {
			CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--15--");
		}
		if (this.setupSucceeded) {
			// <SUCCESS>
			if (userAborted) {
				CommLog.e("BluetoothCommManager_raw",
						"tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
				closeInner();
				lock.unlock();
				return -2;
			}
			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--creat CtrlThread");
			ctrlThread = new CtrlThread();
			ctrlThread.start();
			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--creat UnpackDataThread");

			unpackThread = new CallbackThread();
			unpackThread.start();

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			// Setting opened makes later calls return 0 at the top without reconnecting.
			opened = true;
			closed = false;
			setState(2);
			CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth success");
			lock.unlock();
			return 0;
		}

		// Connection failed, so return to the idle state
		CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionSuccess="
				+ this.setupSucceeded);

		// Failure path: the disconnect receiver and its thread are released, and the static flag
		// is cleared if unregistering succeeds.
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
		}
		try {
			context.unregisterReceiver(this.disconnectReceiver);
			connectReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			CommLog.d("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
		} catch (Exception e) {
			CommLog.d("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--16--");
		}

		connectFailed = true;
		setState(0);

		if (setupThread != null) {

			// cancel runs on a separate thread while this thread waits at most 10 s on
			// abortCondition, so a cancel that blocks cannot hold tryOpenDevice beyond that.
			Thread abortThread = new Thread() {
				public void run() {
					setupThread.cancel();
					abortCondition.open();
				}
			};
			abortThread.start();
			abortCondition.block(10000);
			abortCondition.close();

			Thread thread_temp = setupThread;
			try {
				thread_temp.interrupt();

			} catch (Exception e3) {
				CommLog.d("BluetoothCommManager_raw",
						"Exception-1-thread_temp.interrupt Exception:" + e3);
			}
			setupThread = null;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e2) {

			e2.printStackTrace();
		}
		CommLog.e("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed");
		lock.unlock();

		// The connect wait is capped at 60000 ms, so more than 59000 ms means no signal arrived.
		// For example, a failure signalled after 12000 ms returns -2, while a full timeout of
		// about 60000 ms returns -3.
		if (seconds > 59000)
			return -3;
		else
			return -2;
	}

}
