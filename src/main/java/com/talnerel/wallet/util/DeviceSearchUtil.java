/*
 * Finds nearby Bluetooth LE devices whose names match a supported model, and hands each match to a
 * registered listener as a DevInfo holding the address as id plus the name. One shared instance,
 * built on the first getInstance call, holds the adapter. startBleSearch picks the pre-Lollipop
 * adapter scan or the newer BluetoothLeScanner by SDK level, and cancelScan stops the same lazily
 * created callback that was started. Results from the old path go to leScanFindListener and those
 * from the new path go to scanFindListener, so callers must register the listener their SDK level
 * uses before starting. toFilterDevice separately prunes locally stored terminal records against a
 * list of bound ones.
 */
package com.talnerel.wallet.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;

import java.util.List;
import java.util.Timer;

/**
 * 手机设备的搜索类
 */

public class DeviceSearchUtil {
	private static final String TAG = "PosDevice.Search";
	private BluetoothAdapter mBluetoothAdapter;
	private Handler handler;
	private Context context;
	public static final int BLE_SEARCHING_FINISH = 1;
	private Timer timer;
	private static DeviceSearchUtil instance = null;
	private scanFindListener scanFindListener;
	private leScanFindListener leScanFindListener;

	private DeviceSearchUtil() {
	}

	private DeviceSearchUtil(Context context, BluetoothAdapter mBluetoothAdapter, Handler handler) {
		this.context = context;
		this.mBluetoothAdapter = mBluetoothAdapter;
		this.handler = handler;
	}

	/**
	 * Later calls return the first instance and ignore their arguments, so the context, adapter
	 * and handler are fixed by whichever caller comes first.
	 */
	public static DeviceSearchUtil getInstance(Context context, BluetoothAdapter mBluetoothAdapter, Handler handler) {
		if (instance == null) {
			instance = new DeviceSearchUtil(context, mBluetoothAdapter, handler);
		}
		return instance;
	}

	public interface scanFindListener {
		void findDevice(DevInfo device);
	}

	public void setScanCallBack(scanFindListener callback) {
		this.scanFindListener = callback;
	}

	public interface leScanFindListener {
		void leFindDevice(DevInfo device);
	}

	public void setLeScanFindListener(leScanFindListener callback) {
		this.leScanFindListener = callback;
	}

	/**
	 * 启动BLE扫描设备
	 */
	public void startBleSearch() {
		Utils.LogInfo(TAG, "开始BLE扫描");
		// Below API 21 the BluetoothLeScanner API does not exist, so the adapter's own LE scan is
		// used there, and its results reach only leScanFindListener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			startLeScan(mBluetoothAdapter);
		} else {
			startScan(mBluetoothAdapter);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startLeScan(BluetoothAdapter mBluetoothAdapter) {
		mBluetoothAdapter.startLeScan(getLeScanCallback());
	}	
	private BluetoothAdapter.LeScanCallback leScanCallback = null;
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private BluetoothAdapter.LeScanCallback  getLeScanCallback(){
		// The callback is created once and cached because stopLeScan must receive the same object
		// that startLeScan got; cancelScan relies on this to stop the running scan.
		if(leScanCallback == null){
			leScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
					Log.e(TAG, "--------------------------------------------------------低版本本扫描--------------------"+device.getName());
					// Devices that advertise no name are skipped, so isSuppotrDevice is only
					// reached with a non-null name, which its startsWith calls need.
					if (device.getName() != null && device.getAddress() != null) {
						if (DeviceType.isSuppotrDevice(device.getName())) {
							DevInfo dInfo = new DevInfo();
							dInfo.setId(device.getAddress());
							dInfo.setName(device.getName());
							
							// If no listener was set, the call throws, the catch logs it and the
							// result is dropped instead of escaping the scan callback; an
							// exception thrown inside the listener is caught the same way.
							try{
								leScanFindListener.leFindDevice(dInfo);
							}catch(Exception e){
								Utils.LogError(TAG, "leScanFindListener is null");
							}	
						}
					}
				}
			};
		}
		
		return leScanCallback;
	}

	private ScanCallback scanCallback = null;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startScan(BluetoothAdapter mBluetoothAdapter) {
		// The scanner is null while Bluetooth is off; in that case no scan starts and no error is
		// reported to the caller.
		if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
			BluetoothLeScanner bb = mBluetoothAdapter.getBluetoothLeScanner();
			bb.startScan(getScanCallback());
			
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private  ScanCallback  getScanCallback(){
		// Cached for the same reason as the older callback: stopScan matches on the callback
		// object that startScan received.
		if(scanCallback == null){
			scanCallback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, final ScanResult result) {
					Log.e(TAG, "--------------------------------------------------------高版本本扫描--------------------"+result.getDevice().getName());
					if (result.getDevice().getAddress() != null && result.getDevice().getName() != null) {
						if (DeviceType.isSuppotrDevice(result.getDevice().getName())) {
							
							DevInfo dInfo = new DevInfo();
							dInfo.setId(result.getDevice().getAddress());
							dInfo.setName(result.getDevice().getName());
							try{
							scanFindListener.findDevice(dInfo);
							}catch(Exception e){
								Utils.LogError(TAG, "scanFindListener is null");
							}
						}
					}
				}
			};
			
		}
			return scanCallback;
	}

	/**
	 * 取消扫描
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void cancelScan() {
		Utils.LogInfo(TAG, "取消扫描");
		if (mBluetoothAdapter != null) {
			// Classic discovery is cancelled as well as the LE scan, and the SDK branch below
			// mirrors startBleSearch so the matching stop call is made; calling this before any
			// scan first creates the cached callback and then passes it to the stop call.
			mBluetoothAdapter.cancelDiscovery();
			if (Utils.isSupportBle(context)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					mBluetoothAdapter.stopLeScan(getLeScanCallback());
				} else {
					// the scanner is null while Bluetooth is off
					BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
					if (scanner != null) {
						scanner.stopScan(getScanCallback());
					}
				}
			}
		}
	}

	/**
	 * Deletes each locally stored terminal for the current user and merchant whose sn and posCati
	 * pair is absent from list. Example: stored (SN1, A) and (SN2, B) with list holding only SN1/A
	 * deletes SN2. A stored record with a null or empty sn or posCati never matches, so it is
	 * deleted too, by its sn.
	 */
	public static void toFilterDevice(Context context, List<BindPos> list) {
		Pos posObj = new Pos();
		List<Pos> posList = posObj.queryPos(context, SaveInfoUtil.getUserId(context),
				SaveInfoUtil.getMerchantCode(context));
		if (posList != null) {
			for (Pos pos : posList) {
				if (!"".equals(pos) && pos != null) {
					boolean isExist = false;
					String sn = pos.getSn();
					String posCati = pos.getPosCati();
					if (sn != null && !"".equals(sn) && posCati != null && !"".equals(posCati)) {
						for (BindPos posBean : list) {
							if (sn.equals(posBean.getPosSn()) && posCati.equals(posBean.getPosCati())) {
								isExist = true;
							}
						}
					}
					if (!isExist) {
						posObj.deleteBySn(context, SaveInfoUtil.getUserId(context),
								SaveInfoUtil.getMerchantCode(context), sn);
					}
				}
			}
		}
	}

	public interface cancleScanListener {
		public void cancleListener();
	}
}
