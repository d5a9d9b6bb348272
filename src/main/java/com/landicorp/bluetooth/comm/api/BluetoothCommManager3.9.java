/*
 * Opens a raw Bluetooth link to a device given by its MAC address and passes the byte arrays it
 * receives to a caller-supplied callback. openDevice runs inside both the object monitor and a
 * reentrant lock. It resets per-session state, checks the address and turns the adapter on if it
 * is off, then registers pairing and disconnect receivers, each on its own handler thread. It
 * bonds when needed, starts a SetupThread and blocks for up to 60 s on connectCondition. On
 * success it starts the control and callback threads and marks the manager opened, and it releases
 * the lock before every return. CallbackThread runs a Looper whose handler sends data messages to
 * the callback.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager3 extends CommunicationManagerBase {

	/**
	 * Intent extra key that Android attaches to pairing request broadcasts.
	 */
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private enum ProcessState {
		NOTSTART,
		START,
		FINISHED
	}

	private SetupThread setupThread;

	/**
	 * Looper thread started after a successful connect; callbackHandler is only assigned inside
	 * run, so it stays unset until this thread has started, and openDevice waits 50 ms after
	 * starting it before marking the manager opened.
	 */
	private class CallbackThread extends Thread {
		@Override
		public void run() {
			// Looper.prepare must run before the Handler is built, because the no-argument Handler
			// constructor binds to the current thread's Looper, so handleMessage runs on this
			// thread.
			Looper.prepare();
			callbackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String debugStr = "CallbackThread handleMessage msg.what=:"
							+ msg.what;

					// Only messages whose what equals _HandlerWhatUnpackThreadCallbackData (1) are
					// delivered, and their obj is read as the received byte array; any other what
					// is ignored.
					if (msg.what == _HandlerWhatUnpackThreadCallbackData) {
						byte[] buf = (byte[]) msg.obj;
						String debugStr55 = "Callback data len=" + buf.length;
						// callback is whatever openDevice was given, so with a null cb the data is
						// dropped.
						if (callback != null) {
							callback.onReceive(buf);
						}
					}
				}
			};
			// Blocks here, handling messages, until this thread's Looper is quit.
			Looper.loop();
		}
	}

	/**
	 * Returns 0 when already opened or on success, -1 for an invalid MAC, and -3 for an
	 * unsupported mode or when the connection wait used more than 59 s. Every other failure
	 * returns -2.
	 */
	@Override
	public int openDevice(String identifier, CommunicationCallBack cb,
			CommunicationMode mode) {
		// lock is taken on every path and released just before each return, so any new return must
		// unlock it too.
		synchronized (this) {
			long timeLong1 = 0;
			lock.lock();
			// A manager that is already opened returns 0 without resetting anything, so a second
			// call does not reconnect.
			if (opened) {
				lock.unlock();
				return 0;
			}
			CommLog.d("BluetoothCommManager_raw",
					"openDevice(identifiers,cb,mode)");
			CommLog.d("BluetoothCommManager_raw", "mac=" + identifier);
			// commMode becomes 1 for duplex and 0 for master-slave; any other mode, null included,
			// falls to the else branch and returns -3.
			if (mode == CommunicationMode.MODE_DUPLEX) {
				commMode = 1;
				CommLog.d("BluetoothCommManager_raw",
						"opening device--CommunicationMode=MODE_DUPLEX");
			} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
				commMode = 0;
				CommLog.d("BluetoothCommManager_raw",
						"opening device--CommunicationMode=MODE_MASTERSLAVE");
			} else {
				CommLog.d("BluetoothCommManager_raw",
						"opening device--CommunicationMode error");
				lock.unlock();
				return -3;
			}
			opening = true;
			/**
			 * 停止搜索
			 */
			CommunicationManagerBase.stopSearchDevices();
			// Per-session flags are reset here so the abort, pairing and failure flags left by an
			// earlier attempt do not affect this one. pairCondition is rebuilt because it is set
			// to null after each bond wait.
			callback = cb;
			stopRequested = false;

			pairCondition = new ConditionVariable();

			bondAttempts = 0;
			abortRequested = false;
			aborted2 = false;
			pairing = false;
			dataLock = new ReentrantLock();
			busy = false;
			connectFailed = false;
			pairResult = -1;
			scanTimedOut = false;
			// A scan timeout timer left over from an earlier search is cancelled and dropped.
			if (scanTimeoutTimer != null) {
				CommLog.d("BluetoothCommManager_raw",
						"cancel mScanTimeoutTimer--6");
				scanTimeoutTimer.cancel();
				scanTimeoutTimer = null;
			}
			// Both buffers are emptied together under bufferLock.
			synchronized (bufferLock) {
				receiveBuffer.clear();
				pendingBuffer.clear();
			}

			// -------------判断address合法性------begin------
			if (!BluetoothAdapter.checkBluetoothAddress(identifier)) {
				CommLog.e("BluetoothCommManager_raw",
						"bluetooth device is not legal," + identifier);
				lock.unlock();
				return -1;
			}
			// -------------判断address合法性------end------
			adapter = defaultAdapter;
			device = adapter.getRemoteDevice(identifier);
			BluetoothDevice remoteDevice = device;
			lastDevice = remoteDevice;

			// With the adapter off, stateReceiver is registered before enable() is called, so the
			// state-change broadcast cannot be missed.
			if (adapter.isEnabled() == false) {
				CommLog.e("BluetoothCommManager_raw",
						"Bluetooth is not open,opening now!");
				// register receiver first
				HandlerThread broadcastThread = new HandlerThread(
						"BluetoothOPThread");
				broadcastThread.start();
				Handler broadcastHandler = new Handler(
						broadcastThread.getLooper());

				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// If registration fails, the helper thread is quit and -2 is returned.
				try {
					context.registerReceiver(
							stateReceiver,
							new IntentFilter(
									BluetoothAdapter.ACTION_STATE_CHANGED),
							null, broadcastHandler);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager_raw",
							"IllegalStateException--1-5-");
					broadcastThread.quit();
					lock.unlock();
					return -2;
				} catch (Exception e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager_raw",
							"registerReceiver-unknow Exception catched--15--");
					broadcastThread.quit();
					lock.unlock();
					return -2;
				}
				// do not pop dlg here and open BT
				if (adapter.enable() == false) {
					CommLog.e("BluetoothCommManager_raw",
							"Bluetooth is opening failed !");
					try {
						context.unregisterReceiver(stateReceiver);
					} catch (IllegalArgumentException e) {
						CommLog.d("BluetoothCommManager_raw",
								"IllegalArgumentException");
					} catch (Exception e1) {
						CommLog.d("BluetoothCommManager_raw",
								"--unknown Exception catched--41--");
					}
					broadcastThread.quit();
					lock.unlock();
					return -2;
				} else {
					// loop for 10s at most
					enableCondition.block(10000);
					enableCondition.close();
					try {
						context.unregisterReceiver(stateReceiver);
					} catch (IllegalArgumentException e) {
						CommLog.d("BluetoothCommManager_raw",
								"IllegalArgumentException");
					} catch (Exception e1) {
						CommLog.d("BluetoothCommManager_raw",
								"--unknown Exception catched--42--");
					}
					broadcastThread.quit();
					if (bondSucceeded == false) {
						lock.unlock();
						return -2;
					}
				}
			}
			// Any running discovery is cancelled here, and cancelDiscovery is called again just
			// before the connect.
			if (adapter.isDiscovering()) {
				CommLog.e("BluetoothCommManager_raw",
						"is discovering, cancelDisCovery");
				adapter.cancelDiscovery();
			}

			broadcastThread2 = new HandlerThread(
					"landirobertbluetoothmangerbroadcastthread");
			broadcastThread2.start();
			broadcastHandler2 = new Handler(broadcastThread2.getLooper());
			// Pairing requests and bond-state changes are delivered on broadcastThread2; maximum
			// priority puts this receiver ahead of lower-priority receivers for the ordered
			// pairing request broadcast.
			IntentFilter pair = new IntentFilter();
			pair.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			pair.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			pair.setPriority(Integer.MAX_VALUE);
			try {
				context.registerReceiver(bluetoothPairingRequest, pair, null,
						broadcastHandler2);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager_raw",
						"IllegalStateException--2-5-");
				broadcastThread2.quit();
				lock.unlock();
				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager_raw",
						"registerReceiver-unknow Exception catched--16--");
				broadcastThread2.quit();
				lock.unlock();
				return -2;
			}

			closeRequested = false;
			CommLog.d("BluetoothCommManager_raw",
					"opendevice()--ConnectStateReceiverRegistered="
							+ ConnectStateReceiverRegistered);
			// The disconnect receiver is set up only while the static flag is false. The
			// unregister first clears any stale registration, and IllegalArgumentException there
			// just means nothing was registered.
			if (ConnectStateReceiverRegistered == false) {
				try {
					context.unregisterReceiver(bluetoothDisconnected);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager_raw",
							"Receiver not registered--8--");
				} catch (Exception e1) {
					CommLog.d("BluetoothCommManager_raw",
							"--unknown Exception catched--43--");
				}
				broadcastThreadConnect = new HandlerThread(
						"landibluetoothmangerbroadcastthreadconnect");
				broadcastThreadConnect.start();
				broadcastHandlerConnect = new Handler(
						broadcastThreadConnect.getLooper());
				IntentFilter disconnect = new IntentFilter();
				disconnect
						.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
				disconnect.setPriority(Integer.MAX_VALUE);
				try {
					context.registerReceiver(bluetoothDisconnected, disconnect,
							null, broadcastHandlerConnect);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager_raw",
							"IllegalStateException--3-5-");
					broadcastThread2.quit();

					try {
						context.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e1) {
						CommLog.e("BluetoothCommManager_raw",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					} catch (Exception e2) {
						CommLog.d("BluetoothCommManager_raw",
								"--unknown Exception catched--44--");
					}

					broadcastThreadConnect.quit();
					lock.unlock();
					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					CommLog.e("BluetoothCommManager_raw",
							"registerReceiver-unknow Exception catched--17--");
					broadcastThread2.quit();
					try {
						context.unregisterReceiver(bluetoothPairingRequest);
					} catch (IllegalArgumentException e) {
						CommLog.e("BluetoothCommManager_raw",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					} catch (Exception e2) {
						CommLog.d("BluetoothCommManager_raw",
								"--unknown Exception catched--44--");
					}
					broadcastThreadConnect.quit();
					lock.unlock();
					return -2;
				}
				// The flag is set only after registration succeeds, so later cleanup and the next
				// openDevice see the true state.
				ConnectStateReceiverRegistered = true;
			}
			// Read after the 60 s wait to decide between the success and failure paths.
			mSetupConnectionSuccess = false;

			// Built here but started only in the branches below; each path that goes on to connect
			// starts it as a daemon thread.
			setupThread = new SetupThread(remoteDevice);

			CommLog.d("BluetoothCommManager_raw",
					"opendevice()--cancelDiscovery");
			adapter.cancelDiscovery();
			String model = Build.MODEL;
			CommLog.d("BluetoothCommManager_raw", "phone model=" + model);

			// Any nonzero pairMode, including the initial -1, takes the bonding branch.
			if (pairMode == 0) { // never pair, then connect directly.
				CommLog.d("BluetoothCommManager_raw",
						"par file indicate this phone can not pair here.");
				setupThread.setDaemon(true);
				setupThread.start();
			} else {
				// Only BOND_NONE triggers createBond; BOND_BONDED and BOND_BONDING both go to the
				// else branch and connect directly with bondedLastTime set.
				if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) { // 如果蓝牙设备现在没有配对

					bondedLastTime = false;
					boolean createBondRet = true;
					try {
						createBondRet = BondUtils.createBond(
								remoteDevice.getClass(), remoteDevice);

						if (createBondRet) {
							CommLog.d("BluetoothCommManager_raw",
									"opendevice()--wait pair");
							// Waits up to 40 s; ret is true only if pairCondition was opened
							// before the timeout. The condition is then dropped, and the next
							// openDevice makes a new one.
							boolean ret = pairCondition.block(40 * 1000);
							pairCondition.close();
							pairCondition = null;// 配对完后，立即消除
							if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
								// Bonded successfully
								setupThread.setDaemon(true);
								setupThread.start();
							} else {
								CommLog.logPairing("BluetoothCommManager_raw", "pairing="
										+ pairing + ",block ret=" + ret
										+ ",creabBondCount=" + bondAttempts);
								// The open is abandoned if pairing is set, or if the wait was
								// signalled with fewer than 6 bond attempts. Example: ret true
								// with bondAttempts 2 returns -2, while ret false with pairing
								// false, or ret true with bondAttempts 6, sets pairResult 0 and
								// tries to connect anyway.
								if (pairing || (ret && bondAttempts < 6)) {
									broadcastThread2.quit();

									try {
										context.unregisterReceiver(bluetoothPairingRequest);
									} catch (IllegalArgumentException e1) {
										CommLog.e("BluetoothCommManager_raw",
												"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
									} catch (Exception e) {
										CommLog.d("BluetoothCommManager_raw",
												"--unknown Exception catched--45--");
									}
									if (broadcastThreadConnect != null) {
										broadcastThreadConnect.quit();
										broadcastThreadConnect = null;
									} else {
										CommLog.d("BluetoothCommManager_raw",
												"broadcastThreadConnect=null");
									}

									try {
										context.unregisterReceiver(bluetoothDisconnected);
										ConnectStateReceiverRegistered = false;
									} catch (IllegalArgumentException e) {
										CommLog.d("BluetoothCommManager_raw",
												"Receiver not registered--133--");
									} catch (Exception e1) {
										CommLog.d("BluetoothCommManager_raw",
												"--unknown Exception catched--46--");
									}

									// Teardown mirrors the failure path at the end: state 0, then
									// cancel5 and interrupt on the setup thread, which is then
									// dropped.
									setState(0);
									if (setupThread != null) {
										setupThread.cancel5();
										try {
											setupThread.interrupt();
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
											"opendevice--pair timeout or pinCode wrong");
									lock.unlock();
									return -2;
								} else {
									pairResult = 0;
									setupThread.setDaemon(true);
									setupThread.start();
								}
							}
						} else {
							// A refused createBond still starts the setup thread, so connecting is
							// tried without bonding.
							CommLog.e("BluetoothCommManager_raw",
									"ClsUtils.createBond fail.");
							setupThread.setDaemon(true);
							setupThread.start();
						}

					} catch (Exception e) {
						// After an exception from createBond, the connect is still tried whenever
						// setupThread is present.
						e.printStackTrace();
						CommLog.e("BluetoothCommManager_raw",
								"Exception e--ClsUtils.createBond fail.");
						if (setupThread == null) {
							CommLog.e("BluetoothCommManager_raw",
									"mSetupConnectionThread=null--5--");
							broadcastThread2.quit();
							try {
								context.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e2) {
								CommLog.e("BluetoothCommManager_raw",
										"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
							} catch (Exception ee) {
								CommLog.d("BluetoothCommManager_raw",
										"--unknown Exception catched--45--");
							}
							if (broadcastThreadConnect != null) {
								broadcastThreadConnect.quit();
								broadcastThreadConnect = null;
							} else {
								CommLog.d("BluetoothCommManager_raw",
										"broadcastThreadConnect=null");
							}

							try {
								context.unregisterReceiver(bluetoothDisconnected);
								ConnectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e1) {
								CommLog.d("BluetoothCommManager_raw",
										"Receiver not registered--133--");
							} catch (Exception e3) {
								CommLog.d("BluetoothCommManager_raw",
										"--unknown Exception catched--46--");
							}

							setState(0);
							if (setupThread != null) {
								setupThread.cancel5();
								try {
									setupThread.interrupt();
								} catch (Exception e2) {
									CommLog.d("BluetoothCommManager_raw",
											"Exception-1-thread_temp.interrupt Exception:"
													+ e2);
								}
								setupThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException ee) {
								ee.printStackTrace();
							}
							CommLog.e("BluetoothCommManager_raw",
									"opendevice--mSetupConnectionThread=null,return -2");
							lock.unlock();
							return -2;
						}
						setupThread.setDaemon(true);
						setupThread.start();
					}
				} else {
					bondedLastTime = true;
					CommLog.d("BluetoothCommManager_raw",
							"bonded last time, connect directly");
					setupThread.setDaemon(true);
					setupThread.start();
				}
			}

			// State 1 is set only after the setup thread has been started on every branch that
			// reaches here.
			setState(1);

			long t1 = System.currentTimeMillis();

			// Blocks for up to 60 000 ms; timeLong1 records the real wait so the return code can
			// tell a full timeout from an early failure.
			connectCondition.block(60000);
			connectCondition.close();
			long t12 = System.currentTimeMillis();
			timeLong1 = t12 - t1;

			noDelay = false;
			// The pairing receiver is removed after the wait whatever the outcome.
			broadcastThread2.quit();
			try {
				context.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException e1) {
				CommLog.e("BluetoothCommManager_raw",
						"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager_raw",
						"--unknown Exception catched--47--");
			}

			if (mSetupConnectionSuccess == true) {

				// Even after a successful setup, a set abortRequested makes closeInner run and -2
				// be returned.
				if (abortRequested) {
					CommLog.e("BluetoothCommManager_raw",
							"connecting bluetooth failed,beacuse user BreakOpenProcess--5");
					closeInner();
					lock.unlock();
					return -2;
				} else {
					CommLog.e("BluetoothCommManager_raw", "creat CtrlThread");
					// CtrlThread is started before CallbackThread, and opened is set only after
					// both are running.
					ctrlThread = new CtrlThread();
					ctrlThread.start();

					CommLog.e("BluetoothCommManager_raw",
							"creat UnpackDataThread");
					unpackThread = new CallbackThread();
					unpackThread.start();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					opened = true;
					closed = false;

					// State 2 marks the connection as usable.
					setState(2);

					CommLog.e("BluetoothCommManager_raw",
							"connecting bluetooth success");
					lock.unlock();
					return 0;
				}
			} else {
				CommLog.e("BluetoothCommManager_raw",
						"mSetupConnectionSuccess=" + mSetupConnectionSuccess);
				// On failure the disconnect receiver and its thread are removed and connectFailed
				// is set.
				if (broadcastThreadConnect != null) {
					broadcastThreadConnect.quit();
					broadcastThreadConnect = null;
				} else {
					CommLog.d("BluetoothCommManager_raw",
							"broadcastThreadConnect=null");
				}

				try {
					context.unregisterReceiver(bluetoothDisconnected);
					ConnectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager_raw",
							"Receiver not registered--133--");
				} catch (Exception e1) {
					CommLog.d("BluetoothCommManager_raw",
							"--unknown Exception catched--48--");
				}
				connectFailed = true;
				setState(0);
				if (setupThread != null) {
					// cancel5 runs on a separate thread that opens abortCondition when it returns,
					// so this thread waits at most 10 s for it before interrupting the setup
					// thread.
					new Thread() {
						@Override
						public void run() {
							setupThread.cancel5();
							abortCondition.open();
						}
					}.start();
					abortCondition.block(10000);
					abortCondition.close();
					try {
						setupThread.interrupt();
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
						"connecting bluetooth failed");
				lock.unlock();

				// the whole 60 s wait ran out
				if (timeLong1 > 59000) {
					return -3;
				} else {
					return -2;
				}
			}
		}

	}

	/**
	 * Static, so it is shared by all instances.
	 */
	private static BluetoothDevice lastDevice = null;

	private static String VERSION = "btRaw_1.1.4.0804";

	/**
	 * Static context used for every receiver registration; it must be set before openDevice is
	 * called.
	 */
	private static Context context = null;

	/**
	 * Static flag telling whether bluetoothDisconnected is currently registered, shared across
	 * instances.
	 */
	private static boolean ConnectStateReceiverRegistered = false;

	private static boolean aborted2 = false;

	private static boolean busy = false;

	private static boolean noDelay = false;

	/**
	 * Lock held for the whole of openDevice.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Replaced with a new lock on each openDevice.
	 */
	private Lock dataLock = null;

	private boolean opened = false;
	private boolean closed = false;
	private boolean mSetupConnectionSuccess = false;

	/**
	 * Reused across opens; openDevice closes it after each wait so the next wait blocks again.
	 */
	private ConditionVariable connectCondition = new ConditionVariable();
	/**
	 * Non-null only from the start of openDevice until the 40 s bond wait ends.
	 */
	private ConditionVariable pairCondition = null;

	private CommunicationCallBack callback = null;

	/**
	 * Handler thread and handler that run the pairing receiver; quit after the connection wait.
	 */
	private HandlerThread broadcastThread2 = null;
	private Handler broadcastHandler2 = null;
	/**
	 * Handler thread and handler that run the disconnect receiver.
	 */
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;

	/**
	 * 单例模式
	 */
	private static BluetoothCommManager3 instance;

	/**
	 * Message what value that CallbackThread forwards to the callback.
	 */
	public final static int _HandlerWhatUnpackThreadCallbackData = 1;

	/**
	 * 蓝牙适配器
	 */

	private BluetoothAdapter adapter;

	private boolean connectFailed = false;

	private boolean bondedLastTime = false;

	private boolean opening = false;

	/**
	 * 0 means connect without bonding; it starts at -1.
	 */
	private short pairMode = -1;
	/**
	 * Reset to -1 on each open and set to 0 when connecting goes ahead after an unsignalled
	 * pairing wait.
	 */
	private short pairResult = -1;

	private CtrlThread ctrlThread = null;

	private CallbackThread unpackThread = null;

	/**
	 * Opened by the helper thread once cancel5 returns during failure cleanup.
	 */
	private ConditionVariable abortCondition = new ConditionVariable();
	private boolean closeRequested = false;

	/**
	 * 1 for duplex and 0 for master-slave once openDevice accepts the mode; -1 before that.
	 */
	private int commMode = -1;

	private boolean stopRequested;
	private BluetoothDevice device;
	private int bondAttempts;
	private boolean scanTimedOut;
	private Timer scanTimeoutTimer;
	/**
	 * Received and pending bytes, cleared together under bufferLock when a device is opened.
	 */
	private ArrayList<Byte> receiveBuffer = new ArrayList<Byte>();
	private ArrayList<Byte> pendingBuffer = new ArrayList<Byte>();
	private Object bufferLock = new Object();
	private boolean abortRequested;
	private boolean pairing;
	private boolean bondSucceeded;
	/**
	 * Waited on for up to 10 s while the adapter is being enabled.
	 */
	private ConditionVariable enableCondition;
	private BluetoothAdapter defaultAdapter;
	/**
	 * Receiver for adapter state changes, registered only while openDevice waits for the adapter
	 * to turn on.
	 */
	private final BroadcastReceiver stateReceiver;
	private BroadcastReceiver bluetoothPairingRequest;

}
