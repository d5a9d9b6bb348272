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
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private enum OpenState {
		NOTSTART, START, FINISHED
	};

	public static final int RESULT_OK = 0;
	private static final String TAG = "BluetoothCommManager";
	private static final int MIN_SCANNING_TIMETOUT = 2000;
	private static final int CONTEXT_IS_NULL_RESULT = -4;
	private Context context; // 用来搜索设备的上下文
	private boolean openInProgress = false;
	private boolean bondSucceeded;

	private OpenState searchState;
	private ConditionVariable enableCondition;

	/**
	 * 搜索设备超时定时器
	 */
	private Timer scanTimeoutTimer = null; // 搜索超时定时器

	private CommunicationManagerBase.DeviceSearchListener searchListener;

	private BluetoothAdapter defaultAdapter;

	private Set<BluetoothDevice> bondedDevices = null;

	/**
	 * 设备搜索超时
	 */
	private class ScanTimeoutTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread once the scan timeout has elapsed.
		 */
		@Override
		public void run() {
			CommLog.e(TAG, "ScanTimeoutTask--run()");
			stopDiscovery2();
		}
	}

	private Map<String, String> extraParams;

	private final BroadcastReceiver deviceFoundReceiver;

	// 蓝牙开关状态变化的接收器
	private final BroadcastReceiver stateChangedReceiver;

	/**
	 * 启动搜索设备,这里会立即返回，而搜索将在后台进行。
	 * 
	 * @param listener
	 *            设备搜索监听器
	 * @param timeoutMs
	 *            设备搜索超时时间，单位毫秒，调用startDeviceSearch至停止搜索的时间，
	 *            在超时后将会自动停止搜索
	 * @param context
	 *            提供有效的上下文以进行设备搜索
	 * @return 搜索状态
	 */
	public synchronized int startDeviceSearch(
			CommunicationManagerBase.DeviceSearchListener listener,
			long timeoutMs, Context context) {
		String beginMessage = com.landicorp.util.TraceUtil.getCallerInfo() + "begin";
		// Returns -4 for a missing context or listener, -1 without an adapter, -2 if Bluetooth
		// could not be enabled, -3 if a receiver could not be registered or discovery did not
		// start, and RESULT_OK otherwise.
		if (context == null || listener == null) {
			return CONTEXT_IS_NULL_RESULT;
		}

		// A previous search left deviceFoundReceiver registered on the old context, so it is
		// unregistered here before this.context is replaced below.
		if (searchState != OpenState.NOTSTART) {
			searchState = OpenState.NOTSTART;
			if (this.context == null) {
				CommLog.e(TAG,
						"startDiscovery()-1-sSearchDeviceContext==null");

			} else {
				try {
					this.context.unregisterReceiver(deviceFoundReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"Receiver not registered--2--");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--2--");
				}
			}
		}

		this.context = context;
		this.searchListener = listener;
		extraParams = new HashMap<String, String>();
		this.openInProgress = false;
		if (this.defaultAdapter == null) {
			return -1;
		}

		if (!this.defaultAdapter.isEnabled()) {// 如果蓝牙当前没有打开，先打开蓝牙
			CommLog.e(TAG, "Bluetooth is not open,opening now!");

			HandlerThread stateChangedHandlerThread = new HandlerThread(
					"BluetoothOPThread");
			stateChangedHandlerThread.start();

			// The handler's own thread receives the state-change broadcast, because the calling
			// thread is blocked in enableCondition.block below and could not deliver it itself.
			Handler stateChangeHandler = new Handler(
					stateChangedHandlerThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				this.context.registerReceiver(
						stateChangedReceiver,
						new IntentFilter(
								BluetoothAdapter.ACTION_STATE_CHANGED), null,
						stateChangeHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG,
						"startDiscovery-IllegalStateException--4-1-");
				// Every early return after start() quits the handler thread so it does not keep
				// running.
				stateChangedHandlerThread.quit();
				return -3;

			} catch (Exception e) {
				CommLog.e(TAG,
						"registerReceiver-unknow Exception catched--1--");
				stateChangedHandlerThread.quit();
				return -3;
			}

			if (this.defaultAdapter.enable()) {
				// Waits at most 10000 ms. close() resets the condition so the next enable attempt
				// blocks again instead of passing straight through.
				this.enableCondition.block(10000);
				this.enableCondition.close();

				stateChangedHandlerThread.quit();

				try {
					this.context.unregisterReceiver(stateChangedReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"IllegalArgumentException");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--4--");
				}
				// The wait also ends on timeout, so bondSucceeded, not the wait, decides whether
				// enabling counts as done; false returns -2.
				if (!this.bondSucceeded) {
					return -2;
				}
			} else {// 如果蓝牙打开失败，则直接返回异常信息
				CommLog.e(TAG, "Bluetooth is opening failed !");
				try {
					this.context.unregisterReceiver(stateChangedReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"IllegalArgumentException");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--3--");
				}
				stateChangedHandlerThread.quit();
				return -2;
			}
		}

		this.bondedDevices = this.defaultAdapter.getBondedDevices();
		for (BluetoothDevice bt : this.bondedDevices) {
			CommLog.d(
					TAG,
					"bondedDevice:name=" + bt.getName() + ",address="
							+ bt.getAddress());
		}

		if (this.defaultAdapter.isDiscovering()) {
			CommLog.e(TAG,
					"startDiscovery()--is discovering, cancelDisCovery");
			this.defaultAdapter.cancelDiscovery();
		}
		// Unregistering first keeps a repeated call from adding a second registration. The
		// exception when nothing is registered is expected and only logged.
		try {
			this.context.unregisterReceiver(deviceFoundReceiver);
		} catch (IllegalArgumentException e) {
			CommLog.d(TAG,
					"Receiver not registered--3--");
		} catch (Exception e2) {
			CommLog.d(TAG, "--unknown Exception catched--5--");
		}
		try {
			// One receiver is registered with three filters, so a single unregisterReceiver call
			// removes all of them.
			this.context.registerReceiver(deviceFoundReceiver,
					new IntentFilter("android.bluetooth.device.action.FOUND"));
			this.context.registerReceiver(deviceFoundReceiver,
					new IntentFilter(
							"android.bluetooth.adapter.action.DISCOVERY_STARTED"));
			this.context.registerReceiver(
					deviceFoundReceiver,
					new IntentFilter(
							"android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLog.e(
					TAG,
					"startDiscovery-IllegalStateException--4-2-");
			return -3;
		} catch (Exception e) {
			CommLog.e(
					TAG,
					"registerReceiver-unknow Exception catched--2--");
			return -3;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		CommLog.d(TAG, "Scanning timeout=" + timeoutMs);
		long timeoutInMS = timeoutMs;
		// Short and negative timeouts are raised to the minimum, so 500 becomes 2000 ms.
		if (timeoutInMS < MIN_SCANNING_TIMETOUT) {
			timeoutInMS = MIN_SCANNING_TIMETOUT;
		}

		// Only one timeout task may be pending, otherwise an older timer could stop this new
		// search early.
		if (scanTimeoutTimer != null) {
			CommLog.d(TAG,
					"cancel mScanTimeoutTimer--1");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		scanTimeoutTimer = new Timer();
		scanTimeoutTimer.schedule(new ScanTimeoutTask(), timeoutInMS);
		if (!this.defaultAdapter.startDiscovery()) {

			CommLog.e(TAG,
					"mBluetoothAdapter.startDiscovery() failed");
			if (this.context == null) {
				CommLog.e(TAG,
						"startDiscovery()-2-sSearchDeviceContext==null");
			} else {
				try {
					this.context.unregisterReceiver(deviceFoundReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"Receiver not registered--4--");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--6--");

				}
			}

			return -3;
		}
		return RESULT_OK;
	}

}
