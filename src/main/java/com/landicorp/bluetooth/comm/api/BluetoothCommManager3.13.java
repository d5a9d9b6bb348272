/*
 * Opens an RFCOMM Bluetooth connection on a background SetupThread and reports the outcome through
 * setupSucceeded and connectCondition. The thread first connects with the socket that its
 * constructor built from commParam. If that fails, it falls back through creation methods 1, 3 and
 * 2, with fixed sleeps between attempts. On success it publishes the socket, starts an
 * ExchangeThread and saves the working method, sleep time and pair mode through saveParam for the
 * next open. Between attempts the thread reads the abort flags (userAborted, calibrating,
 * scanTimedOut, pairing, aborted, connectFailed), so they can stop the attempt midway.
 * AdapterHandler and DiscoveryHandler answer looper messages under their own locks, and
 * TimeoutTask posts a timeout message to the static handler.
 */
package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

/**
 * Most state is held in plain fields that SetupThread reads and writes from its own thread, with
 * no synchronization on them. The outer class sets the flags and reads setupSucceeded once
 * connectCondition opens.
 */
public class BluetoothCommManager3 extends CommunicationManagerBase
{
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	public static final int PAIRING_VARIANT_CODE = 1;

	private static String VERSION = "btRaw_1.1.4.0804";

	/**
	 * Used to create method 1 sockets (BondUtils.createSocketByUuid) and method 3 sockets
	 * (createRfcommSocketToServiceRecord).
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BluetoothCommManager3 instance;
	private Lock lock = null;
	/**
	 * Target of TimeoutTask's message; while it is null the task posts nothing.
	 */
	private static Handler handler = null; 
	// 保存当前正在使用的通信参数
	private static short defaultParam1 = -1;
	/**
	 * When true, SetupThread skips its pre-connect sleeps. Combined with one specific Build.MODEL
	 * value, it also stops the method 1, 3 and 2 fallback stages.
	 */
	private static boolean noDelay = false;
	/**
	 * Incremented each time SetupThread returns early because connectFailed was set.
	 */
	private static int delayMs = 0;
	/**
	 * Static so SetupThread can pass it to saveParam when storing the parameters that worked.
	 */
	private static Context context;

	private BluetoothAdapter adapter;
	private BluetoothSocket socket;
	/**
	 * Cleared by the thread itself when it finishes or gives up, but not on the connectFailed
	 * early returns.
	 */
	private SetupThread setupThread;
	private ExchangeThread readThread;
	/**
	 * Meaningful only after connectCondition opens: true means socket and readThread now hold a
	 * live connection.
	 */
	private boolean setupSucceeded = false;

	/**
	 * Opened by SetupThread on success and on each give-up path, so a thread blocked on it is
	 * released. It is not opened when SetupThread returns because connectFailed is set.
	 */
	private ConditionVariable connectCondition = null;
	/**
	 * When set, SetupThread checks it between stages and returns without touching setupSucceeded
	 * or connectCondition.
	 */
	private boolean connectFailed = false;
	/**
	 * Read only when sleepTime is 1000 and pairMode is 1. False gives a 3 s wait before the first
	 * connect, true gives 1 s.
	 */
	private boolean bondedLastTime = false;

	/**
	 * Guards DiscoveryHandler, so discoverComplete fires at most once until something resets this
	 * to false.
	 */
	private boolean opening = false;
	/**
	 * 1 means a UUID socket through BondUtils, 2 means a fixed channel through BondUtils, 3 means
	 * createRfcommSocketToServiceRecord. Any other value is treated like 1 in the same-method
	 * retry.
	 */
	private short rfCommMethod = -1;
	/**
	 * 1000 selects the first-connect branch that may retry the same method after a 3 s wait. Any
	 * other value takes the single 3 s attempt. Successful connects overwrite it before saving.
	 */
	private short sleepTime = -1;
	private short pairMode = -1;
	/**
	 * When it equals 0 at a successful connect, it overwrites pairMode before the parameters are
	 * saved.
	 */
	private short pairResult = -1;

	/**
	 * Read by the SetupThread constructor for the creation method, and by the fallback stages for
	 * the sleep time, so it must be assigned before a SetupThread is built.
	 */
	private BluetoothCommParam commParam = null;
	/**
	 * When true, SetupThread skips all three fallback stages (methods 1, 3 and 2) and goes
	 * straight to reporting failure.
	 */
	private boolean aborted;
	/**
	 * Logged under the label isOpenWithPara; when true it stops the retry and fallback stages like
	 * the other abort flags.
	 */
	private boolean scanTimedOut;
	/**
	 * Monitor taken by TimeoutTask around posting its message.
	 */
	private Object receiveLock;
	private boolean userAborted;
	private boolean pairing;
	private DeviceSearchListener searchListener;
	private BluetoothAdapter defaultAdapter;
	/**
	 * Monitor on which AdapterHandler notifies after storing defaultAdapter.
	 */
	private Object adapterLock;
	private Object discoverLock;
	private boolean calibrating;

	private enum OpenState
	{
		NOTSTART, START, FINISHED
	}

	/**
	 * Each attempt connects one RFCOMM socket to device. The three methodNUsed flags remember
	 * which creation methods were already tried, so later fallback stages skip them. The
	 * constructor sets the flag for its method before creating the socket, so even a failed
	 * creation marks that method as tried.
	 */
	private class SetupThread extends Thread
	{
		private BluetoothSocket socket;
		private final BluetoothDevice device;
		// set to 1 once the matching RFCOMM socket creation method has been tried
		private int method1Used = 0;
		private int method2Used = 0;
		private int method3Used = 0;

		/**
		 * Runs up to four stages: the constructor's socket (with a possible same-method retry),
		 * then method 1, then method 3, then method 2. Every stage after the first sleeps 1 s and
		 * rechecks the abort flags. For example, with commParam method 3 whose first connect fails
		 * and sleepTime 3000, the stages run method 1, skip method 3, then try method 2.
		 */
		@Override
		@SuppressLint("NewApi")
		public void run()
		{
			CommLog.d("BluetoothCommManager_raw", "BEGIN ConnectThread ");
			// Checked before any socket work. An abort here reports failure at once and tries no
			// connect.
			if (BluetoothCommManager3.this.userAborted)
			{
				CommLog.e("BluetoothCommManager_raw", "user BreakOpenProcess--1");
				if (BluetoothCommManager3.this.setupThread != null)
					BluetoothCommManager3.this.setupThread = null;
				BluetoothCommManager3.this.setupSucceeded = false;
				BluetoothCommManager3.this.connectCondition.open();
				return;
			}
			boolean connected = false;
			Class deviceClass;
			BluetoothDevice btDevice;
			UUID uuid;

			// Null when the constructor built no socket (method not 1 to 3, SDK_INT below 15, or a
			// creation exception); the run then goes straight to the fallback stages.
			if (this.socket != null)
			{
				// This branch allows a second try with the same creation method after a longer
				// wait. The other branch makes one attempt only.
				if (sleepTime == 1000)
				{
					try
					{
						CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
						if (noDelay)
							CommLog.d("BluetoothCommManager_raw", "user set no delay,so no delay--1");
						else if (pairMode == 1) {
							// Longer wait when pairing is configured but the device was not bonded
							// on the previous open.
							if (!bondedLastTime) {
								CommLog.d("BluetoothCommManager_raw", "par file indicate need pair,not bonded Last Time,so sleep 3s");
								Thread.sleep(3000L);
							}
							else
							{
								CommLog.d("BluetoothCommManager_raw", "par file indicate need pair,bonded Last Time,so sleep 1s");
								Thread.sleep(1000L);
							}
						}
						else {
							CommLog.d("BluetoothCommManager_raw", "par file indicate need not pair,so sleep 1s");
							Thread.sleep(1000L);
						}
						CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()");
						// Blocks until the RFCOMM link is up or an exception is thrown.
						this.socket.connect();
						// The flags are checked in order 1, 2, 3 and only the constructor's flag
						// is set at this point, so defaultParam1 records the method that produced
						// this socket.
						if (this.method1Used == 1)
						{
							BluetoothCommManager3.defaultParam1 = 1;
						} else if (this.method2Used == 1){
							BluetoothCommManager3.defaultParam1 = 2;
						} else if (this.method3Used == 1)
						{
							BluetoothCommManager3.defaultParam1 = 3;
						}
						// Saving sleepTime 1000 keeps the next open on this same branch. A failed
						// save is only logged and does not undo the connection.
						sleepTime = 1000;
						if (pairResult == 0)
							pairMode = pairResult;
						BluetoothCommParam param = new BluetoothCommParam(rfCommMethod, sleepTime, pairMode);
						if (!BluetoothCommManager3.this.saveParam(BluetoothCommManager3.context, param)) {
							CommLog.e("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
						}
						connected = true;
					}
					catch (IOException e) {
						CommLog.e("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread.cancel5();
						// "Host is down" ends the whole attempt with failure, skipping every
						// remaining retry and fallback.
						if (e.getMessage().contains("Host is down"))
						{
							BluetoothCommManager3.this.setupThread = null;
							BluetoothCommManager3.this.setupSucceeded = false;
							BluetoothCommManager3.this.connectCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						CommLog.e("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread.cancel5();
					} catch (NullPointerException e) {
						e.printStackTrace();
						CommLog.e("BluetoothCommManager_raw", "connect failed--1--NullPointerException");
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread.cancel5();
					}

					// Returns without opening connectCondition or clearing setupThread, leaving
					// connectFailed's owner to handle the outcome.
					if (connectFailed)
					{
						CommLog.e("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--1");
						delayMs++;
						return;
					}

					// The same-method retry: cancel5 has already closed the previous socket, so a
					// fresh socket is created with the configured method and connected after 3 s.
					if (!connected) {
						if (noDelay) {
							CommLog.d("BluetoothCommManager_raw", "user set no delay,so no try delay 3s--1");
						} else {
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Rechecked after the 1 s pause so that an abort raised during the
							// failed connect stops further attempts.
							if (BluetoothCommManager3.this.userAborted ||
									BluetoothCommManager3.this.calibrating ||
									BluetoothCommManager3.this.scanTimedOut ||
									BluetoothCommManager3.this.pairing) {
								CommLog.e("BluetoothCommManager_raw", "user BreakOpenProcess--2");
								CommLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + BluetoothCommManager3.this.userAborted +
										",isCalibrating=" + BluetoothCommManager3.this.calibrating +
										",isOpenWithPara=" + BluetoothCommManager3.this.scanTimedOut +
										",pairing=" + BluetoothCommManager3.this.pairing);
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread = null;
								BluetoothCommManager3.this.setupSucceeded = false;
								BluetoothCommManager3.this.connectCondition.open();
								return;
							}

							try {
								// Creating the socket sets that method's flag, so the matching
								// fallback stage later is skipped. A default or unknown
								// rfCommMethod marks method 1.
								if (BluetoothCommManager3.this.rfCommMethod == 1)
								{
									CommLog.d("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=1");
									this.method1Used = 1;
									deviceClass = this.device.getClass();
									btDevice = this.device;
									uuid = SPP_UUID;
									this.socket = BondUtils.createSocketByUuid(deviceClass, btDevice, uuid);
								} else if (BluetoothCommManager3.this.rfCommMethod == 2) {
									CommLog.d("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=2");
									this.method2Used = 1;
									this.socket = BondUtils.createSocketByChannel(this.device.getClass(), this.device, 6);
								} else if (BluetoothCommManager3.this.rfCommMethod == 3) {
									CommLog.d("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=3");
									this.method3Used = 1;
									this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
								} else {
									CommLog.d("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod is default");
									this.method1Used = 1;
									deviceClass = this.device.getClass();
									btDevice = this.device;
									uuid = SPP_UUID;
									this.socket = BondUtils.createSocketByUuid(deviceClass, btDevice, uuid);
								}
								if (this.socket == null) {
									CommLog.e("BluetoothCommManager_raw", "mmSocket == null--1--");
								} else {
									Thread.sleep(3000L);
									CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
									this.socket.connect();
									if (this.method1Used == 1)
									{
										BluetoothCommManager3.defaultParam1 = 1;
									} else if (this.method2Used == 1){
										BluetoothCommManager3.defaultParam1 = 2;
									} else if (this.method3Used == 1)
									{
										BluetoothCommManager3.defaultParam1 = 3;
									}

									// Saving 3000 sends the next open down the single-attempt
									// branch with a 3 s wait.
									sleepTime = 3000;
									if (pairResult == 0)
										pairMode = pairResult;
									BluetoothCommParam param = new BluetoothCommParam(rfCommMethod, sleepTime, pairMode);
									if (!BluetoothCommManager3.this.saveParam(BluetoothCommManager3.context, param)) {
										CommLog.e("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
									}
									connected = true;
								}
							} catch (IOException e) {
								CommLog.e("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread.cancel5();
								if (e.getMessage().contains("Host is down"))
								{
									BluetoothCommManager3.this.setupThread = null;
									BluetoothCommManager3.this.setupSucceeded = false;
									BluetoothCommManager3.this.connectCondition.open();
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								CommLog.e("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread.cancel5();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
								CommLog.e("BluetoothCommManager_raw", "connect failed--2--NullPointerException");
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread.cancel5();
							}
						}
					}
				} else {
					// sleepTime other than 1000, including -1 from an unset parameter: one attempt
					// after a 3 s wait, then the fallback stages.
					try {
						if (noDelay)
							CommLog.d("BluetoothCommManager_raw", "user set no delay,so no delay--2");
						else {
							Thread.sleep(3000L);
						}
						CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
						this.socket.connect();
						if (this.method1Used == 1)
						{
							BluetoothCommManager3.defaultParam1 = 1;
						} else if (this.method2Used == 1){
							BluetoothCommManager3.defaultParam1 = 2;
						} else if (this.method3Used == 1)
						{
							BluetoothCommManager3.defaultParam1 = 3;
						}
						sleepTime = 3000;
						if (pairResult == 0)
							pairMode = pairResult;
						BluetoothCommParam param = new BluetoothCommParam(rfCommMethod, sleepTime, pairMode);
						if (!BluetoothCommManager3.this.saveParam(BluetoothCommManager3.context, param)) {
							CommLog.e("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
						}
						connected = true;
					}
					catch (IOException e) {
						CommLog.e("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread.cancel5();
						if (e.getMessage().contains("Host is down"))
						{
							BluetoothCommManager3.this.setupThread = null;
							BluetoothCommManager3.this.setupSucceeded = false;
							BluetoothCommManager3.this.connectCondition.open();
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						CommLog.e("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread.cancel5();
					} catch (NullPointerException e) {
						e.printStackTrace();
						CommLog.e("BluetoothCommManager_raw", "connect failed--3--NullPointerException");
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread.cancel5();
					}
				}
			} else {
				CommLog.d("BluetoothCommManager_raw", "mmSocket=null--0--");
			}

			// Same early return as above; also catches a connectFailed set while the first stage
			// ran.
			if (connectFailed)
			{
				CommLog.e("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--2");
				delayMs++;
				return;
			}

			CommLog.d("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
			// Fallback to method 1. Runs only if nothing has connected, aborted is false and
			// SDK_INT is at least 10.
			if (!connected && !BluetoothCommManager3.this.aborted) {
				if (Build.VERSION.SDK_INT >= 10)
				{
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Besides the user flags, noDelay on one specific device model also stops the
					// fallbacks here.
					if (BluetoothCommManager3.this.userAborted ||
							BluetoothCommManager3.this.calibrating ||
							BluetoothCommManager3.this.scanTimedOut ||
							BluetoothCommManager3.this.pairing ||
							(Build.MODEL.equals("MX4") && noDelay)) {
						CommLog.e("BluetoothCommManager_raw", "user BreakOpenProcess--4");
						CommLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + BluetoothCommManager3.this.userAborted +
								",isCalibrating=" + BluetoothCommManager3.this.calibrating +
								",isOpenWithPara=" + BluetoothCommManager3.this.scanTimedOut +
								",pairing=" + BluetoothCommManager3.this.pairing);
						if (BluetoothCommManager3.this.setupThread != null)
							BluetoothCommManager3.this.setupThread = null;
						BluetoothCommManager3.this.setupSucceeded = false;
						BluetoothCommManager3.this.connectCondition.open();
						return;
					}

					// Skipped when method 1 was already tried by the constructor or by the
					// same-method retry.
					if (this.method1Used == 0)
					{
						CommLog.d("BluetoothCommManager_raw", "try connect--RfCommMethod=1--sleep 3s ");
						try {
							deviceClass = this.device.getClass();
							this.socket = BondUtils.createSocketByUuid(deviceClass, this.device, SPP_UUID);
							// Set only after creation returns. If creation throws, the flag stays
							// 0, but this stage is not repeated anyway.
							this.method1Used = 1;
							try {
								if (this.socket == null) {
									CommLog.e("BluetoothCommManager_raw", "mmSocket == null--2--");
								} else {
									if (noDelay)
										CommLog.d("BluetoothCommManager_raw", "user set no delay,so no delay--3");
									else {
										Thread.sleep(3000L);
									}

									CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---1 ");
									this.socket.connect();
									if (this.method1Used == 1)
									{
										BluetoothCommManager3.defaultParam1 = 1;
									}
									rfCommMethod = 1;
									// The saved sleep time follows commParam rather than the wait
									// just used. A stored 3000 stays 3000, and any other value,
									// for example -1, is saved as 1000.
									if (BluetoothCommManager3.this.commParam.XCP_getSleepTime() == 3000) {
										CommLog.d("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
										sleepTime = 3000;
									} else {
										sleepTime = 1000;
									}
									if (pairResult == 0)
										pairMode = pairResult;
									BluetoothCommParam param = new BluetoothCommParam(rfCommMethod, sleepTime, pairMode);
									if (!BluetoothCommManager3.this.saveParam(BluetoothCommManager3.context, param)) {
										CommLog.e("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
									}
									connected = true;
								}
							} catch (IOException e) {
								CommLog.e("BluetoothCommManager_raw", "connect failed--2--IOException--message=" + e.getMessage());
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread.cancel5();
								if (e.getMessage().contains("Host is down"))
								{
									BluetoothCommManager3.this.setupThread = null;
									BluetoothCommManager3.this.setupSucceeded = false;
									BluetoothCommManager3.this.connectCondition.open();
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								CommLog.e("BluetoothCommManager_raw", "connect failed--2--InterruptedException");
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread.cancel5();
							} catch (NullPointerException e) {
								e.printStackTrace();
								CommLog.e("BluetoothCommManager_raw", "connect failed--4--NullPointerException");
								if (BluetoothCommManager3.this.setupThread != null)
									BluetoothCommManager3.this.setupThread.cancel5();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							CommLog.logException("BluetoothCommManager_raw", "IllegalArgumentException-", e);
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							CommLog.logException("BluetoothCommManager_raw", "NoSuchMethodException-", e);
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							CommLog.logException("BluetoothCommManager_raw", "IllegalAccessException-", e);
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							CommLog.logException("BluetoothCommManager_raw", "InvocationTargetException-", e);
							e.printStackTrace();
						}
					}
				}
			}

			if (connectFailed)
			{
				CommLog.e("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--3");
				delayMs++;
				return;
			}

			// Fallback to method 3, with no SDK_INT condition. Reached only if method 1 did not
			// connect.
			if ((!connected) && (!BluetoothCommManager3.this.aborted)) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (BluetoothCommManager3.this.userAborted ||
						BluetoothCommManager3.this.calibrating ||
						BluetoothCommManager3.this.scanTimedOut ||
						BluetoothCommManager3.this.pairing ||
						(Build.MODEL.equals("MX4") && noDelay)) {
					CommLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + BluetoothCommManager3.this.userAborted +
							",isCalibrating=" + BluetoothCommManager3.this.calibrating +
							",isOpenWithPara=" + BluetoothCommManager3.this.scanTimedOut +
							",pairing=" + BluetoothCommManager3.this.pairing);
					CommLog.e("BluetoothCommManager_raw", "user BreakOpenProcess--5");
					if (BluetoothCommManager3.this.setupThread != null)
						BluetoothCommManager3.this.setupThread = null;
					BluetoothCommManager3.this.setupSucceeded = false;
					BluetoothCommManager3.this.connectCondition.open();
					return;
				}

				// Skipped when the constructor or the same-method retry already used method 3.
				if (this.method3Used == 0)
				{
					CommLog.d("BluetoothCommManager_raw", "try connect--RfCommMethod=3--sleep 3s ");
					try {
						CommLog.d("BluetoothCommManager_raw", "RfCommMethod=3 ");
						this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
						this.method3Used = 1;
						try {
							if (this.socket == null) {
								CommLog.e("BluetoothCommManager_raw", "mmSocket == null--3--");
							} else {
								if (noDelay)
									CommLog.d("BluetoothCommManager_raw", "user set no delay,so no delay--4");
								else {
									Thread.sleep(3000L);
								}

								CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---3 ");
								this.socket.connect();
								if (this.method3Used == 1)
								{
									BluetoothCommManager3.defaultParam1 = 3;
								}
								rfCommMethod = 3;
								if (BluetoothCommManager3.this.commParam.XCP_getSleepTime() == 3000) {
									CommLog.d("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								if (pairResult == 0)
									pairMode = pairResult;
								BluetoothCommParam param = new BluetoothCommParam(rfCommMethod, sleepTime, pairMode);
								if (!BluetoothCommManager3.this.saveParam(BluetoothCommManager3.context, param)) {
									CommLog.e("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
								}
								connected = true;
							}
						} catch (IOException e) {
							CommLog.e("BluetoothCommManager_raw", "connect failed--4--IOException--message=" + e.getMessage());
							if (BluetoothCommManager3.this.setupThread != null)
								BluetoothCommManager3.this.setupThread.cancel5();
							if (e.getMessage().contains("Host is down"))
							{
								BluetoothCommManager3.this.setupThread = null;
								BluetoothCommManager3.this.setupSucceeded = false;
								BluetoothCommManager3.this.connectCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							CommLog.e("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
							if (BluetoothCommManager3.this.setupThread != null)
								BluetoothCommManager3.this.setupThread.cancel5();
						} catch (NullPointerException e) {
							e.printStackTrace();
							CommLog.e("BluetoothCommManager_raw", "connect failed--6--NullPointerException");
							if (BluetoothCommManager3.this.setupThread != null)
								BluetoothCommManager3.this.setupThread.cancel5();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						CommLog.logException("BluetoothCommManager_raw", "IllegalArgumentException-", e);
						e.printStackTrace();
					}
				}
			}

			if (connectFailed)
			{
				CommLog.e("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--4");
				delayMs++;
				return;
			}

			// Last fallback, method 2 (fixed channel 6 through BondUtils).
			if ((!connected) && (!BluetoothCommManager3.this.aborted)) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (BluetoothCommManager3.this.userAborted ||
						BluetoothCommManager3.this.calibrating ||
						BluetoothCommManager3.this.scanTimedOut ||
						BluetoothCommManager3.this.pairing ||
						(Build.MODEL.equals("MX4") && noDelay)) {
					CommLog.e("BluetoothCommManager_raw", "user BreakOpenProcess--6");
					CommLog.e("BluetoothCommManager_raw", "isBreakOpenProcess=" + BluetoothCommManager3.this.userAborted +
							",isCalibrating=" + BluetoothCommManager3.this.calibrating +
							",isOpenWithPara=" + BluetoothCommManager3.this.scanTimedOut +
							",pairing=" + BluetoothCommManager3.this.pairing);
					if (BluetoothCommManager3.this.setupThread != null)
						BluetoothCommManager3.this.setupThread = null;
					BluetoothCommManager3.this.setupSucceeded = false;
					BluetoothCommManager3.this.connectCondition.open();
					return;
				}

				if (this.method2Used == 0)
				{
					CommLog.d("BluetoothCommManager_raw", "try connect--RfCommMethod=2--sleep 3s ");
					try {
						deviceClass = this.device.getClass();
						CommLog.d("BluetoothCommManager_raw", "RfCommMethod=2 ");
						this.socket = BondUtils.createSocketByChannel( deviceClass, this.device, 6);
						this.method2Used = 1;
						try {
							if (this.socket == null) {
								CommLog.e("BluetoothCommManager_raw", "mmSocket == null--4--");
							} else {
								if (noDelay)
									CommLog.d("BluetoothCommManager_raw", "user set no delay,so no delay--5");
								else {
									Thread.sleep(3000L);
								}

								CommLog.d("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---2 ");
								this.socket.connect();
								if (this.method2Used == 1)
								{
									BluetoothCommManager3.defaultParam1 = 2;
								}
								// Unlike the other stages, this one saves rfCommMethod, sleepTime
								// and pairMode only when pairResult is 0. Otherwise the connection
								// still succeeds but no parameters are stored.
								if (pairResult == 0)
								{
									pairMode = pairResult;
									rfCommMethod = 2;
									if (BluetoothCommManager3.this.commParam.XCP_getSleepTime() == 3000) {
										CommLog.d("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
										sleepTime = 3000;
									} else {
										sleepTime = 1000;
									}
									BluetoothCommParam param = new BluetoothCommParam(rfCommMethod, sleepTime, pairMode);
									if (!BluetoothCommManager3.this.saveParam(BluetoothCommManager3.context, param)) {
										CommLog.e("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
									}
								}
								connected = true;
							}
						} catch (IOException e) {
							CommLog.e("BluetoothCommManager_raw", "connect failed--3--IOException--message=" + e.getMessage());
							if (BluetoothCommManager3.this.setupThread != null)
								BluetoothCommManager3.this.setupThread.cancel5();
							if (e.getMessage().contains("Host is down"))
							{
								BluetoothCommManager3.this.setupThread = null;
								BluetoothCommManager3.this.setupSucceeded = false;
								BluetoothCommManager3.this.connectCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							CommLog.e("BluetoothCommManager_raw", "connect failed--3--InterruptedException");
							if (BluetoothCommManager3.this.setupThread != null)
								BluetoothCommManager3.this.setupThread.cancel5();
						} catch (NullPointerException e) {
							e.printStackTrace();
							CommLog.e("BluetoothCommManager_raw", "connect failed--7--NullPointerException");
							if (BluetoothCommManager3.this.setupThread != null)
								BluetoothCommManager3.this.setupThread.cancel5();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
			// On success the thread's socket becomes the manager's socket. Any previous readThread
			// is stopped with cancel4 and replaced by a new ExchangeThread on this socket, and
			// setupThread is cleared.
			if (connected) {
				CommLog.d("BluetoothCommManager_raw", "connect ok");
				BluetoothCommManager3.this.socket = this.socket;
				BluetoothCommManager3.this.setupThread = null;

				if (BluetoothCommManager3.this.readThread != null) {
					BluetoothCommManager3.this.readThread.cancel4();
					BluetoothCommManager3.this.readThread = null;
				}

				BluetoothCommManager3.this.readThread = new ExchangeThread(this.socket);
				BluetoothCommManager3.this.readThread.start();

				// Waits 50 ms after starting the reader before setting setupSucceeded and opening
				// connectCondition, so the waiter is released only after that delay.
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				BluetoothCommManager3.this.setupSucceeded = true;
				BluetoothCommManager3.this.connectCondition.open();
			} else {
				// Every stage failed without an abort or an early return, so the result is
				// reported as a failure.
				CommLog.e("BluetoothCommManager_raw", "connect failed");
				BluetoothCommManager3.this.setupThread = null;
				BluetoothCommManager3.this.setupSucceeded = false;
				BluetoothCommManager3.this.connectCondition.open();
			}
		}

		/**
		 * Builds the first socket only when commParam's method is 1, 2 or 3 and SDK_INT is at
		 * least 15; otherwise socket stays null. A reflection exception returns early with socket
		 * null, but the method flag was already set, so run skips that method later.
		 */
		@SuppressLint("NewApi")
		public SetupThread(BluetoothDevice device) {
			BluetoothSocket tempSocket = null;
			CommLog.d("BluetoothCommManager_raw", "BEGIN SetupThread");
			this.device = device;
			Class deviceClass;

			if ((BluetoothCommManager3.this.commParam.XCP_getRfCommMethod() == 1) ||
					(BluetoothCommManager3.this.commParam.XCP_getRfCommMethod() == 2) ||
					(BluetoothCommManager3.this.commParam.XCP_getRfCommMethod() == 3)) {

				if (Build.VERSION.SDK_INT >= 15) {

					if (BluetoothCommManager3.this.commParam.XCP_getRfCommMethod() == 1) {
						try {
							deviceClass = device.getClass();
							this.method1Used = 1;
							BluetoothDevice btDevice1 = device;
							UUID uuid1 = SPP_UUID;
							tempSocket = BondUtils.createSocketByUuid(deviceClass, btDevice1, uuid1);
							CommLog.d("BluetoothCommManager_raw", "RfCommMethod=1 ");
						} catch (NoSuchMethodException e) {
							CommLog.logException("BluetoothCommManager_raw", "NoSuchMethodException-", e);
							e.printStackTrace();
							return;
						} catch (IllegalArgumentException e) {
							CommLog.logException("BluetoothCommManager_raw", "IllegalArgumentException-", e);
							e.printStackTrace();
							return;
						} catch (IllegalAccessException e) {
							CommLog.logException("BluetoothCommManager_raw", "IllegalAccessException-", e);
							e.printStackTrace();
							return;
						} catch (InvocationTargetException e) {
							CommLog.logException("BluetoothCommManager_raw", "InvocationTargetException-", e);
							e.printStackTrace();
							return;
						}

						if (tempSocket == null) {
							CommLog.e("BluetoothCommManager_raw", "mmSocket == null");
						} else {
							CommLog.d("BluetoothCommManager_raw", "mmSocket != null");
						}
					} else if (BluetoothCommManager3.this.commParam.XCP_getRfCommMethod() == 2){
						try {
							deviceClass = device.getClass();
							this.method2Used = 1;
							CommLog.d("BluetoothCommManager_raw", "RfCommMethod=2 ");
							tempSocket = BondUtils.createSocketByChannel(deviceClass, device, 6);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
							return;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							return;
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							return;
						} catch (InvocationTargetException e) {
							e.printStackTrace();
							return;
						}
					} else if (BluetoothCommManager3.this.commParam.XCP_getRfCommMethod() == 3)
					{
						try {
							CommLog.d("BluetoothCommManager_raw", "RfCommMethod=3/0 ");
							this.method3Used = 1;
							tempSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			this.socket = tempSocket;
			if (this.socket == null) {
				CommLog.d("BluetoothCommManager_raw", "socket is null!!!");
				return;
			}
			CommLog.d("BluetoothCommManager_raw", "socket != null");
		}

		/**
		 * Closes this thread's current socket so that a blocked or failed connect is released. run
		 * reaches it through the outer setupThread field, so nothing is closed once that field has
		 * been cleared. An IOException on close is only printed.
		 */
		private void cancel5() {
			try {
				if (this.socket != null)
					this.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the given Looper. Message what 1 fetches the default adapter there, stores it in
	 * defaultAdapter and wakes one thread waiting on adapterLock. Other values are ignored.
	 */
	private class AdapterHandler
			extends Handler
	{
		public AdapterHandler(
				Looper paramLooper) {
			super(paramLooper);
		}

		@Override
		public void handleMessage(Message message) {
			synchronized (BluetoothCommManager3.this.adapterLock) {
				switch (message.what) {
					case 1:
						BluetoothCommManager3.this.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
						BluetoothCommManager3.this.adapterLock.notify();
						return;
				}
				return;
			}
		}
	}

	/**
	 * Message what 1 ends a search: with a listener present and opening still false,
	 * discoverComplete runs once and opening becomes true. Other values, a null listener or a
	 * repeated message do nothing.
	 */
	private class DiscoveryHandler
			extends Handler
	{
		@SuppressLint({"HandlerLeak"})
		public DiscoveryHandler(
				Looper paramLooper) {
			super(paramLooper);
		}

		@Override
		public void handleMessage(Message message) {
			synchronized (BluetoothCommManager3.this.discoverLock) {
				switch (message.what) {
					case 1:
						if (BluetoothCommManager3.this.searchListener != null)
						{
							CommLog.d("BluetoothCommManager_raw", "complete search because stopDiscovery or timeout");
							if (!BluetoothCommManager3.this.opening) {
                                BluetoothCommManager3.this.searchListener.discoverComplete();
								BluetoothCommManager3.this.opening = true;
							}
						}
						return;
				}
				return;
			}
		}
	}

	/**
	 * Takes receiveLock, then lock, and posts a message with arg1 14 and no obj to the static
	 * handler when one is set. lock must already be assigned when the task runs.
	 */
	private class TimeoutTask
			extends TimerTask
	{
		@Override
		public void run() {

			synchronized (BluetoothCommManager3.this.receiveLock) {
				BluetoothCommManager3.this.lock.lock();
				if (BluetoothCommManager3.handler != null) {
					Message msg = BluetoothCommManager3.handler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				BluetoothCommManager3.this.lock.unlock();
			}
		}
	}
}
