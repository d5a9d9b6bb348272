package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	private final static String TAG = "BluetoothCommManager";

	public static final int RESULT_OK = 0;// No error
	public static final int RESULT_ERROR = -1;// Error default

	public static final int ERROR_TIMEOUT2 = -11;

	public static final int CONN_MODE_NONE = -1;
	public static final int CONN_MODE_DOWNLOAD = 2;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	public static final int MAX_RETRY_COUNT = 8;
	/**
	 * Static, so the disconnect signal is shared by every instance.
	 */
	private static ConditionVariable aclDisconnectCondition = new ConditionVariable();
	private static boolean connectReceiverRegistered = false;
	private static Context appContext;
	private static short defaultParamFirst = -1;
	private static short defaultParamSecond = -1;
	private static short defaultParamThird = -1;
	private static boolean closeNoWaitAclDisconnectBroadcast = false;

	private enum RunState {
		NOTSTART, START, FINISHED
	}

	private enum DownloadEvent {// for swith and case
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private static Handler ackHandler = null;
	private SetupConnectionThread connectThread;
	private ExchangeThread connectedThread;
	private Lock openLock = null;
	private Lock dataLock = null;
	private boolean connected2 = false;
	private boolean closing = false;
	private int commMode = -1;
	private static boolean closing2 = false;
	private static BluetoothDevice connectedDevice = null;
	private ConditionVariable closeCondition = null;
	private boolean connected3 = false;
	private boolean userBreak = false;
	private boolean closeRequested = false;
	private Timer ackTimer = null;
	private Timer exchangeTimer = null;
	private Timer scanTimeoutTimer = null;
	private boolean autoConnect;
	private int bondState;
	private BluetoothAdapter defaultAdapter;
	private CalibrateParamCallback calibrateCallback;
	private String calibrateResult;
	private double calibrateProgress;
	private double calibrateOffset;
	private BluetoothCommParam calibrateParam;
	private boolean calibrating;
	private boolean calibrateStopped;

	public interface ResultCallback {
		public void onResult(int retValue);
	}
	/**
	 * Completion codes are 0 for success with the working parameter, -1 for a null address, -2
	 * when already calibrating, -3 when every parameter failed and -4 when stopped.
	 */
	@Override
	public boolean calibrateCommParameter(final String macAddress,
			final CalibrateParamCallback cpcb) {
		CommLog.d(TAG, "calibrateCommParameter begin!!");

		calibrateCallback = cpcb;
		if (macAddress == null) {
			if (cpcb != null) {
				CommLog.d(TAG, "calibrateCommParameter--identifiers==null");
				calibrateResult = "identifiers==null";
				// Callbacks run on their own threads so the caller returns first. Reports sent
				// from different threads have no guaranteed order.
				new Thread() {
					public void run() {
						calibrateCallback.onInformation("identifiers==null");
						calibrateCallback
								.onComplete(-1,null);
					}
				}.start();
			}
			calibrating = false;
			return false;
		} else if (calibrating) {
			if (cpcb != null) {
				CommLog
						.d(TAG,
								"calibrateCommParameter--is Calibrating now, can't calibrate again!");
				calibrateResult = "is Calibrating now, can't calibrate again!";
				new Thread() {
					public void run() {
						calibrateCallback.onInformation("is Calibrating now, can't calibrate again!");
						calibrateCallback
								.onComplete(-2,null);
					}
				}.start();
			}
			return false;
		}
		calibrating = true;
		calibrateStopped = false;
		double tempProgress = 0;
		double tempOffset = 0;
		// tempOffset ends as 78, the denominator of every progress report.
		for (int tempI = 0; tempI <= 12; tempI++) {
			tempOffset += tempI;
		}
		// Index 0 tries the default parameters and 1 to 12 the numbered ones. The first index that
		// opens wins, so up to 13 attempts of at least 3 s each block the calling thread.
		for (int idx = 0; idx <= 12; idx++)// 0:default;1~12:nodefault
		{
			// 检查stopCalibrate()是否被调用了
			if (calibrateStopped) {
				CommLog
						.d(TAG,
								"calibrateCommParameter--exit beacuse stopCalibrate()");

				if (cpcb != null) {
					calibrateResult = "stopCalibrate successful";
					new Thread() {
						public void run() {
							calibrateCallback.onInformation("stopCalibrate successful");
							calibrateCallback
									.onComplete(-4,null);
						}
					}.start();
				}
				calibrating = false;
				return false;
			}
			calibrateParam = new BluetoothCommParam((short) (idx + 0));
			CommLog
					.d(
							TAG,
							"calibrateCommParameter--try use PARAMETER_NUMBER_"
									+ calibrateParam.getBluetoothParamNumber());
			tempProgress = tempProgress + idx;
			if (cpcb != null) {

				if (idx == 0) {
					calibrateResult = "try use PARAMETER_NUMBER_DEFAULT to open";

				} else {
					calibrateResult = ("try use PARAMETER_NUMBER_"
							+ calibrateParam.getBluetoothParamNumber() + " to open");
				}

				final String s = calibrateResult;
				calibrateProgress = tempProgress;
				calibrateOffset = tempOffset;
				new Thread() {
					public void run() {
						calibrateCallback.onInformation(s);
						// Progress is the running sum 0+1+...+idx over the total 0+1+...+12 = 78,
						// so it is about 7.7% at idx 3 and exactly 100% at idx 12.
						calibrateCallback.onProgress((100 * calibrateProgress / calibrateOffset));
					}
				}.start();
			}

			// Each attempt starts from a closed link and, below, an unpaired device, so the
			// previous parameter set cannot carry over.
			closeResource();

			// 取消蓝牙配对.
			String temp_str = "";
			BluetoothDevice btDevice = defaultAdapter
					.getRemoteDevice(macAddress);
			if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				try {
					boolean b1 = BondUtils.removeBond(btDevice.getClass(), btDevice);
					if (b1) {
						temp_str = "cancel pair Success";
					} else {
						temp_str = "cancel pair failed";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					temp_str = "cancel pair Exception";
				}
			} else {
				temp_str = "not paired";
			}
			CommLog.d(TAG, temp_str);

			try {
				// Gives the unpairing time to settle before the next open. This delay dominates
				// the calibration time.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (tryOpenDevice2(macAddress,
					calibrateParam
					) == RESULT_OK) {
				CommLog
						.d(
								TAG,
								"calibrateCommParameter--PARAMETER_NUMBER_"
										+calibrateParam.getBluetoothParamNumber()
										+ " is ok");
				closeResource();

				if (cpcb != null) {
					if (idx == 0) {
						// For the default index, the reported parameter is rebuilt from the three
						// stored defaults in first, third, second order. Keep that order in step
						// with the constructor.
						calibrateParam = new BluetoothCommParam(defaultParamFirst,defaultParamThird,defaultParamSecond);
						calibrateResult = "PARAMETER_NUMBER_DEFAULT is ok";

					} else {
						calibrateResult = "PARAMETER_NUMBER_"
								+calibrateParam.getBluetoothParamNumber()
								+ " is ok";
					}
					final String calibrateDataOK = calibrateResult;
					new Thread() {
						public void run() {
							calibrateCallback.onInformation(calibrateDataOK);
							calibrateCallback.onProgress(100);// 置为100%
							CommParameter p = new CommParameter(calibrateParam,CommParameter.CommParamType.TYPE_BLUETOOTH);
							calibrateCallback.onComplete(0,p
									);
						}
					}.start();
				} else {
					CommLog.d(TAG,
							"calibrateCommParameter--cpcb=null,return directly");
				}
				calibrating = false;
				return true;
			} else {
				CommLog.d(TAG, "calibrateCommParameter--PARAMETER_NUMBER_"
						+ calibrateParam.getBluetoothParamNumber() + " is failed");
				if (cpcb != null) {
					if (idx == 0) {
						calibrateResult = "PARAMETER_NUMBER_DEFAULT is failed";
					} else {
						calibrateResult = "PARAMETER_NUMBER_"
								+ calibrateParam.getBluetoothParamNumber()
								+ " is failed";
					}
					final String t1 = calibrateResult;
					new Thread() {
						public void run() {
							calibrateCallback.onInformation(t1);
						}
					}.start();

				}
			}
		}
		CommLog
				.d(TAG, "calibrateCommParameter--sorry...all para is failed,");
		// all failed
		if (cpcb != null) {

			calibrateResult = "all PARAMETER_NUMBER failed";
			new Thread() {
				public void run() {
					calibrateCallback.onInformation("all PARAMETER_NUMBER failed");
					calibrateCallback
							.onComplete(-3,null);
				}
			}.start();
		}
		calibrating = false;
		return false;
	}

	private int downloadOffset;
	private boolean downloadFlag;
	private boolean awaitingReply;
	private List<Byte> downloadBuffer2;
	private DownloadEvent downloadState;
	private ConditionVariable downloadCondition;
	private boolean downloadStarted;

	@Override
	public void cancelDownload() {
		CommLog.d(TAG, "downloadSuspend,set bDownloadSuspend = true");
		// Only raises a flag, without taking openLock. Nothing is stopped here.
		downloadStarted = true;
	}

	/**
	 * Returns -2 when not open, -4 while downloading, -3 when a cancel is already pending and 0
	 * once the cancel frame is sent.
	 */
	@Override
	public int cancelExchange() {
		int ret = -1;
		openLock.lock();
		if (!connected2) {
			CommLog.e(TAG, "exhangeData Device is not open");
			ret = -2;

		} else if (downloadFlag) {
			CommLog
					.e(TAG,
							"cancelExchange: is downloading state,you cann't do anything ");
			ret = -4;
		} else {
			// Step 5 marks a cancel in progress. It is set below before the frame is sent, so a
			// second call returns -3.
			if (getDownloadStep() == 5) {
				CommLog.e(TAG, "canceling ,can't cancel exchange again");
				ret = -3;
			} else {
				if (bondRequested) {
					bondRequested = false;
				}

				setCurrentState(5);
				closing = true;
				retryCount2 = 0;
				// The cancel waits 1000 ms for an ack before WaitAckTimeoutTask posts the timeout
				// event.
				ackTimeout = 1000;
				if (ackTimer != null) {
					ackTimer.cancel();
					ackTimer = null;
				}
				// A cancelled java.util.Timer cannot schedule again, so a new one is made.
				// Cancelling the old one first keeps a single ack timeout pending.
				ackTimer = new Timer();
				ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
				// send the cancel frame to the device
				exchangeData2(new BluetoothFrame((byte) 67, null));
				ret = RESULT_OK;
			}
		}
		openLock.unlock();
		return ret;
	}

	@Override
	public synchronized void closeDevice() {

		openLock.lock();

		if (!connected2) {
			CommLog.d(TAG, "closeDevice--not open");
			openLock.unlock();
			return;

		}

		CommLog.d(TAG, "closing device");
		closing2 = true;
		closeRequested = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		userBreak = false;
		// Releases anything blocked on closeCondition before the threads they depend on are torn
		// down.
		closeCondition.open();

		if (exchangeTimer != null) {
			exchangeTimer.cancel();
			exchangeTimer = null;

		}

		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;

		}
		if (ackHandler != null) {

			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null) {

			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null) {

			connectThread.cancelSetup();
			Thread thread_temp = connectThread;
			try {
				thread_temp.interrupt();

			} catch (Exception ex3) {
				CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:"
						+ ex3);
			}
			connectThread = null;
		}
		if (connectedThread != null) {

			connectedThread.cancelExchange2();
			connectedThread = null;
		}
		// 等蓝牙连接实际断开,收到广播.
		long tempTime1 = System.currentTimeMillis();
		CommLog.d(TAG, "close--wait ACL disconnect broadcast");
		if (!closeNoWaitAclDisconnectBroadcast) {
			// Waits for the ACL disconnect broadcast to open the condition. If it never arrives,
			// the close continues after 3000 ms, or after 500 ms when the no-wait option is set.
			aclDisconnectCondition.block(3000);
		} else {
			aclDisconnectCondition.block(500);

		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 清空condition
		aclDisconnectCondition.close();
		if (connectBroadcastThread != null) {

			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d(TAG, "broadcastThreadConnect=null");
		}
		CommLog.d(TAG, "closeResource()--ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);

		if (connectReceiverRegistered) {
			String temp = "--unknown Exception catched--55--";
			try {
				// Throws IllegalArgumentException if the receiver is not registered. The flag then
				// stays true, and the message is logged only when unregistering failed.
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException ex2) {
				temp = "Receiver not registered--13--";
			} catch (Exception ex) {

			}
			if (connectReceiverRegistered) {
				CommLog.d(TAG, temp);
			}
		}

		connected3 = false;
		resetConnectState();
		// Reset
		if (downloadFlag) {
			CommLog.e(TAG, "closeDevice:downloadFlag=true,reset it");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			// Wakes any thread waiting on the download with DOWNLOAD_END, so it does not stay
			// blocked after the link is gone.
			downloadCondition.open();
		}

		commMode = -1;
		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null) {
			CommLog.d(TAG, "cancel mScanTimeoutTimer--7");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();

		CommLog.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
				+ ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
		if (!closeNoWaitAclDisconnectBroadcast) {
			// Enforces a minimum close time: if less than 2000 ms passed since the wait began,
			// another 1000 ms is added.
			if ((tempTime2 - tempTime1) < 2000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The no-wait option applies to a single close only.
		closeNoWaitAclDisconnectBroadcast = false;
		dataLock = null;
		openLock.unlock();
		CommLog.d(TAG, "closing device end");

	}

	@Override
	public synchronized void closeResource() {
		openLock.lock();

		if (!connected2) {
			CommLog.d(TAG, "closeResource--not open");
			openLock.unlock();
			return;

		}

		CommLog.d(TAG, "closing Resource");
		closing2 = true;
		closeRequested = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		userBreak = false;
		closeCondition.open();

		if (exchangeTimer != null) {
			exchangeTimer.cancel();
			exchangeTimer = null;

		}

		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;

		}
		if (ackHandler != null) {

			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null) {

			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null) {

			connectThread.cancelSetup();
			Thread thread_temp = connectThread;
			try {
				thread_temp.interrupt();

			} catch (Exception ex3) {
				CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:"
						+ ex3);
			}
			connectThread = null;
		}
		if (connectedThread != null) {

			connectedThread.cancelExchange2();
			connectedThread = null;
		}
		// 等蓝牙连接实际断开,收到广播.
		long tempTime1 = System.currentTimeMillis();
		CommLog.d(TAG, "close--wait ACL disconnect broadcast");
		if (!closeNoWaitAclDisconnectBroadcast) {
			aclDisconnectCondition.block(3000);
		} else {
			aclDisconnectCondition.block(500);

		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 清空condition
		aclDisconnectCondition.close();
		if (connectBroadcastThread != null) {

			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d(TAG, "broadcastThreadConnect=null");
		}
		CommLog.d(TAG, "closeResource()--ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);

		if (connectReceiverRegistered) {
			String temp = "--unknown Exception catched--57--";
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException ex2) {
				temp = "Receiver not registered--13--";
			} catch (Exception ex) {

			}
			if (connectReceiverRegistered) {
				CommLog.d(TAG, temp);
			}
		}

		resetConnectState();

		connected3 = false;
		// Reset
		if (downloadFlag) {
			CommLog.e(TAG, "closeDevice:downloadFlag=true,reset it");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			downloadCondition.open();
		}

		commMode = -1;
		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null) {
			CommLog.d(TAG, "cancel mScanTimeoutTimer--9");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();

		CommLog.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
				+ ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
		if (!closeNoWaitAclDisconnectBroadcast) {
			if ((tempTime2 - tempTime1) < 2000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		closeNoWaitAclDisconnectBroadcast = false;
		dataLock = null;
		openLock.unlock();
		CommLog.d(TAG, "closing Resource end");
	}

	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread = null;
	private HandlerThread connectBroadcastThread = null;
	private Handler commandHandler = null;
	private int retryCount2 = 0;
	private long ackTimeout = 1000;
	private boolean bondRequested = false;
	private boolean bondFailed = false;

	private class WaitAckTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// The lock keeps a close from nulling the handler between the check and the send.
			openLock.lock();
			if (ackHandler != null) {
				CommLog.d(TAG,
						"WaitAckTimeoutTask-send ack timeout error handle event");
				Message msg = ackHandler.obtainMessage();
				// Event code 5 is the ack-timeout event for the handler.
				msg.arg1 = 5;
				msg.obj = null;
				msg.sendToTarget();
			}
			openLock.unlock();
		}
	}


}
