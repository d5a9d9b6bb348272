/*
 * Runs Bluetooth device searches and reports what they find. initAdapter must run first, and
 * registerReceiver must be called for classic discovery broadcasts to arrive. startClassicSearch
 * stores the callback, creates a fresh devices list, sets searching and starts discovery. The
 * receiver and the BleScanner listeners set by startBleSearch append to that list, and timers pass
 * it to the callback after 5 or 3 seconds. finishSearch clears searching, removes duplicates by
 * id, marks each device from stored Pos records and reports to a DeviceSearchListener2.
 */
package com.talnerel.wallet.util.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.payment.core.manager.DeviceConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("MissingPermission")
public class BleDeviceManager {

    private static String TAG = "BluetoothHelper";
    /**
     * Shared result list, replaced by each startClassicSearch; the receiver and both scan
     * listeners append to it, and the timers hand it out by reference.
     */
    private ArrayList<DevInfo> devices;
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothManager bluetoothManager;
    /**
     * Gates foundReceiver: it is true from startClassicSearch until finishSearch, and broadcasts
     * outside that window are ignored.
     */
    private boolean searching = false;//是否搜索
    private DeviceSearchCallback searchCallback;
    private Timer timer;
    private Pos pos;
    private BleScanner bleScanner;

    public BleDeviceManager(Context c) {
        this.context = c;
        new ArrayList<>();
        pos = new Pos();
    }

    /**
     * 去重
     *
     * @param devices
     */
    private void removeDuplicates(List<DevInfo> devices) {
        // Keeps the first occurrence of each id, and j walks down from the end so a removal never
        // shifts an unvisited index. For ids A,B,A,C,B, the list becomes A,B,C,B after i=0 and
        // A,B,C after i=1.
        for (int i = 0; i < devices.size() - 1; i++) {        //将list中的重复元素去除
            for (int j = devices.size() - 1; j > i; j--) {
                if (devices.get(j).getId().equals(devices.get(i).getId())) {
                    devices.remove(j);
                }
            }
        }
    }

    /**
     * 取消搜索
     */
    public void cancelSearch() {
        LogUtils.debug(TAG, "取消搜索");
        try {
            // BleScanner keeps a single instance, so this reaches the same scanner that
            // startBleSearch started.
            bleScanner = BleScanner.getInstance(context, adapter, null);
            bleScanner.cancelScan();
            // Cancelling the timer keeps a pending result callback from firing.
            if (timer != null)
                timer.cancel();
        } catch (Exception e) {
            LogUtils.warn(BleDeviceManager.class.getName(), e.getLocalizedMessage());
        }
    }

    public boolean isBluetoothEnabled() {
        // Depends on initAdapter having set adapter.
        return adapter.isEnabled();
    }

    /**
     * 初始化蓝牙适配器
     */
    public void initAdapter() {
        LogUtils.debug(TAG, "蓝牙初始化");
        try {
            // API 18 and below use the default adapter; newer versions go through the
            // BLUETOOTH_SERVICE manager, and a missing manager leaves adapter unchanged.
            if (Build.VERSION.SDK_INT <= 18) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null)
                    return;
                adapter = bluetoothManager.getAdapter();
            }
        } catch (Exception e) {
            LogUtils.verbose(BleDeviceManager.class.getName(), e.getLocalizedMessage());
        }
    }

    public void startBleSearch() {
        LogUtils.debug(TAG, "BLE搜索");
        try {
            // Both listeners append to the same list, and startScan2 picks which path fires by SDK
            // version. This method neither creates the list nor sets searchCallback, so
            // startClassicSearch must run first.
            bleScanner = BleScanner.getInstance(context, adapter, null);
            bleScanner.setLegacyListener(new BleScanner.LegacyScanListener() {
                @Override
                public void onDeviceFound(DevInfo device) {
                    devices.add(device);
                }
            });
            bleScanner.setResultListener(new BleScanner.ScanResultListener() {
                @Override
                public void onDeviceFound(DevInfo device) {
                    devices.add(device);
                }
            });
            bleScanner.startScan2();
            // Overwrites the timer field, so cancelSearch cancels only the most recently scheduled
            // timer.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread after 3 seconds and passes the live
                    // list, not a copy.
                    searchCallback.onBleResults(devices);
                }
            }, 3000);
        } catch (Exception e) {
            LogUtils.warn(BleDeviceManager.class.getName(), e.getLocalizedMessage());
        }
    }

    /**
     * 经典蓝牙搜索
     *
     * @param callback
     */
    public void startClassicSearch(DeviceSearchCallback callback) {
        LogUtils.debug(TAG, "经典搜索");
        try {
            this.searchCallback = callback;

            if (adapter != null) {
                // Requests Bluetooth on if it is off; if the adapter is still turning on, the
                // STATE_ON branch of foundReceiver starts discovery.
                adapter.enable();
            }
            searching = true;
            // A new list drops any earlier results, and a running discovery is cancelled so this
            // one starts afresh.
            devices = new ArrayList<DevInfo>();

            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            adapter.startDiscovery();

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Fires on the timer thread after 5 seconds; searching stays true, so the list
                    // can keep growing until finishSearch.
                    searchCallback.onClassicResults(devices);
                }
            }, 5000);
        } catch (Exception e) {
            LogUtils.warn(BleDeviceManager.class.getName(), e.getLocalizedMessage());
        }
    }

    /**
     * 返回搜索的设备
     *
     * @param listener
     */
    public void finishSearch(DeviceSearchListener2 listener) {
        LogUtils.debug(TAG, "搜索完成");
        try {
            searching = false;

            // Duplicates are removed only here, so the lists passed to the timer callbacks can
            // still hold repeats.
            removeDuplicates(devices);

            for (DevInfo dev : devices) {

                // Status 1 means a Pos record exists for this user, merchant and device id, and 0
                // means none; the device counts as connected only when that record's isConnect
                // equals 1.
                Pos p = pos.getPosByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), dev.getId());

                if (("").equals(p) || p == null) {
                    dev.setStatus(0);
                } else {
                    dev.setStatus(1);
                }

                if (p != null && p.getIsConnect() == 1) {
                    dev.setConnect(true);
                } else {
                    dev.setConnect(false);
                }
            }

            // A non-empty list goes to onDevicesFound and an empty one to onNoDevices; if anything
            // above throws, only a warning is logged and the listener hears nothing.
            if (devices != null && (devices == null || devices.size() != 0)) {
                LogUtils.debug(TAG, "搜索结束：" + devices.toString());
                listener.onDevicesFound(devices);
            } else {
                LogUtils.debug(TAG, "搜索结束,无设备");
                listener.onNoDevices();
            }
        } catch (Exception e) {
            LogUtils.warn(BleDeviceManager.class.getName(), e.getLocalizedMessage());
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Covers found devices and adapter state changes; pair it with unregisterReceiver.
        context.registerReceiver(foundReceiver, filter);
    }

    public void unregisterReceiver() {
        try {
            if (foundReceiver != null) {
                context.unregisterReceiver(foundReceiver);
                // Clearing the field makes repeat calls do nothing.
                foundReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!searching) {
                return;
            }
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // The device address becomes the id that removeDuplicates and the Pos lookup
                    // key on.
                    String identifier = device.getAddress();

                    DevInfo d = new DevInfo();
                    d.setId(identifier);
                    d.setName(device.getName());

                    LogUtils.debug("", "search mydevice:identifier=" + device.getAddress());
                    LogUtils.debug("", "search mydevice:name=" + device.getName());

                    // Keeps only named devices that DeviceConnector.isDeviceNameValid accepts.
                    if (!TextUtils.isEmpty(d.getName()) && DeviceConnector.isDeviceNameValid(device.getName())) {
                        devices.add(d);
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // The adapter finished turning on during a search; discovery can start now.
                    adapter.startDiscovery();
                }
            } catch (Exception e) {
                LogUtils.warn(getClass().getName(), e.getLocalizedMessage());
            }
        }
    };

}
