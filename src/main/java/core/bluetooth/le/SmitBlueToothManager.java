/*
 * Routes Bluetooth scanning, connecting, writing and disconnecting to a classic serial-port helper
 * or to a BLE manager, choosing between them by the configured bluetooth type and the device's
 * reported type. One shared instance comes from getInstance, and init must get a non-null context
 * before connect, stop, isEnable or write are used, because those dereference both managers. Each
 * backend reports through its own inner listener, and both listeners forward to one
 * BluetoothCallback. Connect, data and disconnect events pass on only when connectType names that
 * backend. The connected and connectType fields are shared: connect and the listeners set them,
 * and write, disconnect, isEnable and getFlag dispatch on them.
 */
package core.bluetooth.le;

import bluetooth.classic.spp.ClassicBluetoothAdapter;
import bluetooth.classic.spp.ClassicBluetoothHelper;
import bluetooth.classic.spp.ClassicBluetoothHelper.ClassicBluetoothListener;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import smit.sdk.util.AddressUtil;
import smit.sdk.util.ByteUtil;

public class SmitBlueToothManager {

	/**
	 * Log tag passed to LogUtil2 when a BLE write response arrives.
	 */
	private  final String tag = "SmitBlueToothManager";
	private ClassicBluetoothHelper classicManager;
	private BleManager bleManager;
	private Context context;
	private BluetoothCallback callback;
	/**
	 * Copied from the active backend's lost flag on disconnect, then that flag is cleared; connect
	 * resets it to false.
	 */
	public  boolean isLost = false;
	private static SmitBlueToothManager instance;
	/**
	 * 要使用的蓝牙类型
	 */
	private int useBlueToothType = AUTO;
	public static final int AUTO = 0;
	public static final int SSP = 1;
	public static final int BLE = 2;
	/**
	 * Starts as SSP, so isEnable and disconnect go to the classic helper until connect first picks
	 * BLE.
	 */
	private int connectType = 1;
	/**
	 * Cleared at the start of every scan.
	 */
	private List<BluetoothDevice> devices = new ArrayList<>();
	private Handler handler = new Handler();
	/**
	 * Scan results, signal and socket errors are forwarded whatever connectType is; connect, data
	 * and disconnect events pass only while connectType is SSP.
	 */
	private ClassicBluetoothListener classicListener=new ClassicBluetoothListener() {
		@Override
		public void onScanResult(int i, boolean b, boolean b1, List<BluetoothDevice> list) {
			if (callback != null) {
				callback.onScanResult(i,b, b1, list);
			}
		}

		@Override
		public void onConnected(BluetoothDevice device) {
			if (connectType == SSP) {
				// A null device means the socket did not open, so connected stays false and error
				// -1 is reported instead.
				connected = device != null;
				if (device != null) {
					if (callback != null) {
						callback.onConnected(device);
					}
				} else {
					if (callback != null) {
						callback.onError(-1, "socket exception");
					}
				}
			}
		}

		@Override
		public void onSignal(BluetoothDevice device, short rssi) {
			if (callback != null) {
				callback.onSignal(device, rssi);
			}
		}

		@Override
		public void onDevices(List<BluetoothDevice> devices) {
			callback.onDevices(devices);
		}

		@Override
		public void onDeviceData(List<BluetoothDevice> devices, BluetoothDevice device, int rssi, byte[] scanRecord) {
			callback.onDeviceData(devices, device, rssi, scanRecord);
		}

		@Override
		public void onData(byte[] buffer, BluetoothDevice device) {
			if (connectType == SSP) {
				callback.onData(buffer, device);
			}
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			if (connectType == SSP) {
				connected = false;
				// The static flag is cleared after copying so that a later disconnect does not
				// inherit it.
				isLost = ClassicBluetoothAdapter.lost;
				ClassicBluetoothAdapter.lost = false;
				if (callback != null) {
					callback.onDisconnected(device);
				}
			}
		}

		@Override
		public void onSocketError() {
			if (callback != null) {
				callback.onError(-1, "socket exception");
			}
		}


	};
	private SmitBlueToothManager() {
	}

	/**
	 * While true, connect returns at once; while false, write drops its data.
	 */
	private boolean connected = false;
	public int getConnectType() {
		return connectType;
	}

	/**
	 * Exposes the classic adapter's static flag only for SSP connections; BLE always yields 0.
	 */
	public int getFlag() {
		if (connectType == SSP) {
			return ClassicBluetoothAdapter.flag;
		}
		return 0;
	}
	private BleCallback bleListener=new BleCallback() {
		@Override
		public void onDevices(List<BluetoothDevice> devices) {
			if (callback != null) {
				callback.onDevices(devices);
			}
		}

		@Override
		public void onDeviceData(List<BluetoothDevice> devices, BluetoothDevice device, int rssi) {
			if (callback != null) {
				// BLE results carry no scan record, so null is passed, and each result is also
				// reported as a signal with the RSSI narrowed to short.
				callback.onDeviceData(devices, device, rssi, null);
				callback.onSignal(device, (short) rssi);
			}
		}

		@Override
		public void onConnected(BluetoothDevice device) {
			if (connectType == BLE) {
				if (device != null) {
					connected = true;
					if (callback != null) {
						callback.onConnected(device);
					}
				} else {
					connected = false;
					if (callback != null) {
						callback.onError(-1, "连接失败");
					}
				}
			}
		}

		@Override
		public void onWriteRespond(String s) {
			LogUtil2.info(tag, "onWriteRespond: " + s);
			// An empty response string is the only case reported as a write failure, with code -2.
			if (s.equals("")) {
				if (callback != null) {
					callback.onError(-2, "写入失败");
				}
			}
		}

		@Override
		public void onStateChanged(boolean b) {

		}

		@Override
		public void onData(String s, BluetoothDevice device) {
			if (connectType == BLE) {
				if (callback != null) {
					// BLE delivers data as a string, which ByteUtil.toBytes turns into bytes
					// before it is forwarded.
					callback.onData(ByteUtil.toBytes(s), device);
				}
			}
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			if (connectType == BLE) {
				connected = false;
				isLost = bleManager.lost;
				bleManager.lost = false;
				if (callback != null) {
					callback.onDisconnected(device);
				}
			}
		}

		@Override
		public void onSignal(BluetoothDevice device, int rssi) {
			if (callback != null) {
				callback.onSignal(device, (short) rssi);
			}
		}
	};

	private boolean isBleSupported() {
		return  context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Created on first call; every later call returns that same object.
	 */
	public static SmitBlueToothManager getInstance() {
		if (instance == null) {
			instance = new SmitBlueToothManager();
		}
		return instance;
	}

	public void cancelScan() {
		if (classicManager != null) {
			classicManager.cancelScan();
		}
		if (bleManager != null) {
			bleManager.cancelScan();
		}
	}

	/**
	 * Turns on the adapter if needed, and does nothing while already connected; otherwise it stops
	 * both scans and clears all lost flags before it picks a backend.
	 */
	public void connect(BluetoothDevice device, boolean autoConnect) {
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			BluetoothAdapter.getDefaultAdapter().enable();
		}
		if (connected) {
			return;
		}
		cancelScan();
		ClassicBluetoothAdapter.lost = false;
		this.bleManager.lost = false;
		isLost = false;
		switch (useBlueToothType) {
			case AUTO: {
				// For example, CLASSIC goes to the classic helper, and so do UNKNOWN or DUAL when
				// AddressUtil allows the address; if the address is refused, the break falls
				// through to a BLE connect. LE uses BLE only when the feature exists.
				int deviceType = device.getType();
				if (deviceType == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
					if (AddressUtil.isAddressAllowed(device.getAddress())) {
						classicManager.connect(device);
						this.connectType = SSP;
						return;
					}
				} else if (deviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
					classicManager.connect(device);
					this.connectType = SSP;
					return;
				} else if (deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
					if (!isBleSupported()) {
						return;
					}
				} else if (deviceType == BluetoothDevice.DEVICE_TYPE_DUAL) {
					if (AddressUtil.isAddressAllowed(device.getAddress())) {
						classicManager.connect(device);
						connectType = SSP;
						return;
					}
				} else {
					return;
				}
				break;
			}
			case SSP: {
				// Rejects LE-only devices; every other type goes to the classic helper.
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
					return;
				}
				classicManager.connect(device);
				this.connectType = SSP;
				return;
			}
			case BLE: {
				if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
					if (!isBleSupported()) {
						return;
					}
				} else {
					return;
				}
				break;
			}
			default:
				return;
		}
		// Reached only by a break from the AUTO or BLE cases.
		bleManager.connect(device, autoConnect);
		this.connectType = BLE;
	}

	/**
	 * The address is used only by the classic helper; BLE disconnects its single link.
	 */
	public void disconnect(String address) {
		switch (connectType) {
			case SSP:
				classicManager.disconnect(address);
				break;
			case BLE:
				bleManager.disconnect();
				break;
			default:
				break;
		}
	}


	/**
	 * A null callback keeps the previous one; a null context skips creating the managers, which
	 * leaves them null.
	 */
	public void init(Context context, BluetoothCallback callback) {
		if (callback != null) {
			this.callback = callback;
		}
		if (context != null) {
			this.context = context;
			classicManager=new ClassicBluetoothAdapter(context);
			classicManager.setListener(classicListener);
			classicManager.init(null, null, null, null);

			bleManager = BleManager.getInstance();
			bleManager.init(context, bleListener);
		}
	}

	public boolean isEnable() {
		if (connectType ==  SSP) {
			return classicManager.isEnabled();
		} else {
			return  bleManager.isEnabled();
		}
	}

	/**
	 * In AUTO mode with BLE support and SDK above 18, BLE scans and stopClassicScanTask runs 2000
	 * ms later; otherwise the classic helper scans for scanDuration.
	 */
	public void scan() {
		int roll = Build.VERSION.SDK_INT;
		devices.clear();
		switch (useBlueToothType) {
			case AUTO:
				if (isBleSupported() && roll > 18) {
					if (bleManager != null && bleManager.isEnabled()) {
						bleManager.scan();
					}
					handler.postDelayed(stopClassicScanTask, 2000);
				} else {
					if (classicManager != null && classicManager.isEnabled()) {
						classicManager.scan(scanDuration);
					}
				}
				break;
			case SSP:
				if (classicManager != null && classicManager.isEnabled()) {
					classicManager.scan(scanDuration);
				}
				break;
			case BLE:
				if (isBleSupported() && roll > 18) {
					if (bleManager != null && bleManager.isEnabled()) {
						bleManager.scan();
					}
				} else {
					return;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Defaults to 10000; scan(long) overwrites it, and both scan() and restartClassicScanTask then
	 * reuse it.
	 */
	private long scanDuration = 10000;

	/**
	 * In AUTO mode with BLE, a classic scan of the same duration starts 2000 ms after the BLE
	 * scan, so both scans run together.
	 */
	public void scan(long duration) {
		int roll = Build.VERSION.SDK_INT;
		devices.clear();
		scanDuration = duration;
		switch (useBlueToothType) {
			case AUTO:
				if (isBleSupported() && roll > 18) {
					if (bleManager != null && bleManager.isEnabled()) {
						bleManager.scan(duration);
					}
					handler.postDelayed(restartClassicScanTask, 2000);
				} else {
					if (classicManager != null && classicManager.isEnabled()) {
						classicManager.scan(duration);
					} else {
						return;
					}
				}
				break;
			case SSP:
				if (classicManager != null && classicManager.isEnabled()) {
					classicManager.scan(duration);
				}
				break;
			case BLE:
				if (isBleSupported() && roll > 18) {
					if (bleManager != null && bleManager.isEnabled()) {
						bleManager.scan(duration);
					}
				} else {
					return;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Expects AUTO, SSP or BLE; with any other value, connect returns without connecting and scan
	 * does nothing.
	 */
	public void setUseBlueToothType(int type) {
		this.useBlueToothType = type;
	}

	public void stop() {
		classicManager.stop();
		bleManager.stop();
	}

	/**
	 * Cases 1 and 2 are SSP and BLE; only the classic path uses the address.
	 */
	public void write(byte[] buffer, String address) {
		if (!connected) {
			return;
		}
		switch (connectType) {
			case 1:
				classicManager.write(buffer, address);
				break;
			case 2:
				bleManager.write(buffer);
				break;
			default:
				break;
		}
	}

	/**
	 * Posted by scan() in AUTO mode; it stops a classic scan only when the classic adapter is
	 * enabled.
	 */
	private Runnable stopClassicScanTask=new Runnable() {
		@Override
		public void run() {
			if (classicManager != null && classicManager.isEnabled()) {
				classicManager.stopScan();
			}
		}
	};
	/**
	 * Posted by scan(long) in AUTO mode; it reads scanDuration when it runs, not when it is
	 * posted.
	 */
	private Runnable restartClassicScanTask=new Runnable() {
		@Override
		public void run() {
			if (classicManager != null && classicManager.isEnabled()) {
				classicManager.scan(scanDuration);
			}
		}
	};
}
