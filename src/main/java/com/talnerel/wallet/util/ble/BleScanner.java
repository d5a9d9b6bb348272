/*
 * Wraps Bluetooth LE scanning behind one shared instance. startScan2 uses startLeScan with a
 * LeScanCallback below API 21 and the BluetoothLeScanner with a ScanCallback otherwise. Each
 * callback keeps only devices that have a name, an address and a name accepted by
 * DeviceConnector.isDeviceNameValid, converts them to DevInfo and hands them to its listener.
 * Callbacks are created once and cached, so cancelScan stops the same objects that started
 * scanning.
 */
package com.talnerel.wallet.util.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.wallet.util.WalletUtils;

public class BleScanner {
    private static BleScanner instance = null;
    private Context context;
    private BluetoothAdapter adapter;
    private LegacyScanListener legacyListener;
    private ScanResultListener resultListener;

    private BluetoothAdapter.LeScanCallback legacyCallback = null;

    private ScanCallback scanCallback = null;

    private BleScanner(Context c, BluetoothAdapter a, Handler hd) {
        this.context = c;
        this.adapter = a;
    }

    /**
     * The arguments matter only on the first call; later calls return the existing instance with
     * its first context and adapter.
     */
    public static BleScanner getInstance(Context context, BluetoothAdapter adapter, Handler handler) {
        if (instance == null) {
            instance = new BleScanner(context, adapter, handler);
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private BluetoothAdapter.LeScanCallback getLegacyCallback() {
        // Cached because stopLeScan must receive the same callback object that was passed to
        // startLeScan.
        if (legacyCallback == null)
            legacyCallback = (BluetoothDevice device, int rssi, byte[] scanRecord) -> onLegacyScan(device, rssi, scanRecord);//自动回调
        return legacyCallback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        if (scanCallback == null)
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Logs every result before filtering, including devices with no name.
                    LogUtils.warn("PosDevice.Search", "--------------------------------------------------------高版本本扫描--------------------" + result.getDevice().getName());
                    try {
                        if (result.getDevice().getAddress() != null && result.getDevice().getName() != null
                                && DeviceConnector.isDeviceNameValid(result.getDevice().getName())) {
                            DevInfo d = new DevInfo();
                            d.setId(result.getDevice().getAddress());
                            d.setName(result.getDevice().getName());
                            // If no result listener is set, the exception is caught below and only
                            // a verbose log remains.
                            resultListener.onDeviceFound(d);
                        }
                    } catch (Exception e) {
                        LogUtils.verbose("PosDevice.Search", "scanFindListener is null");
                    }
                }
            };
        return scanCallback;
    }

    private void onLegacyScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        LogUtils.warn("PosDevice.Search", "--------------------------------------------------------低版本本扫描--------------------" + device.getName());
        try {
            //实时回调扫描到的设备
            if (device.getName() != null && device.getAddress() != null
                    && DeviceConnector.isDeviceNameValid(device.getName())) {
                DevInfo d = new DevInfo();
                d.setId(device.getAddress());
                d.setName(device.getName());
                // As on the modern path, a missing legacy listener ends in the verbose log below.
                legacyListener.onDeviceFound(d);
            }

        } catch (Exception e) {
            LogUtils.verbose("PosDevice.Search", "leScanFindListener is null");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startLegacyScan(BluetoothAdapter adapter) {
        adapter.startLeScan(getLegacyCallback());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startModernScan(BluetoothAdapter adapter) {
        // When no LE scanner is available, for example with Bluetooth off, the scan is skipped
        // without notice.
        if (adapter.getBluetoothLeScanner() != null)
            adapter.getBluetoothLeScanner().startScan(getScanCallback());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelScan() {
        LogUtils.debug("PosDevice.Search", "取消扫描");
        if (adapter != null) {
            // Also stops classic discovery, so this ends the discovery BleDeviceManager started as
            // well.
            adapter.cancelDiscovery();
            // LE scans are stopped only when WalletUtils.hasBluetoothLe reports support, and the
            // stop follows the same API 21 split as startScan2.
            if (WalletUtils.hasBluetoothLe(context)) {
                if (Build.VERSION.SDK_INT < 21)
                    adapter.stopLeScan(getLegacyCallback());
                else if (adapter.getBluetoothLeScanner() != null) {
                    adapter.getBluetoothLeScanner().stopScan(getScanCallback());
                }
            }
        }
    }

    public void setLegacyListener(LegacyScanListener listener) {
        this.legacyListener = listener;
    }

    public void setResultListener(ScanResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Set the listeners before calling this, since results go straight to them.
     */
    public void startScan2() {
        LogUtils.debug("PosDevice.Search", "开始BLE扫描");
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            startLegacyScan(adapter);
        else
            startModernScan(adapter);
    }

    /**
     * One listener type per scan path; both receive DevInfo that has already been filtered.
     */
    public interface LegacyScanListener {
        void onDeviceFound(DevInfo dev);
    }

    public interface ScanResultListener {
        void onDeviceFound(DevInfo dev);
    }
}
