/*
 * Turns a single BLE GATT link into blocking calls. connect, switchBluetooth, enableNotify, write
 * and disconnect each start an asynchronous operation through the GattCallback manager and, when
 * asked to wait, block on a ConditionVariable that the matching callback opens. Callbacks record
 * the outcome in shared fields (connected, serviceFound, writeSuccess, notifySuccess, the two
 * characteristics, the adapter state) that the waiting method reads once the block returns.
 * Callers connect first, then call enableNotify, because its service discovery is what fills in
 * writeCharacteristic; only after that can write succeed, and notified values reach the subclass
 * through onDataReceived.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ConditionVariable;

import com.landicorp.logging.AppLogger;
import com.landicorp.util.ThreadUtils2;

public abstract class BluetoothLeBase {

    private static final String TAG = "landi_tag_andcomlib_BluetoothLe";

    /**
     * Upper bound, 30 seconds, for every wait on a callback in this class.
     */
    private static final int TIMEOUT_MS = 30000;
    GattCallback manager;
    Context context;
    /**
     * Opened by the final adapter ON or OFF callbacks; switchBluetooth closes it before requesting
     * a change and waits on it.
     */
    ConditionVariable connectedLock = new ConditionVariable();
    /**
     * Written only by onConnectionStateChange, and true only for a successful status combined with
     * STATE_CONNECTED.
     */
    boolean connected;
    BluetoothGatt gatt = null;
    ConditionVariable connectWait = new ConditionVariable();
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    ConditionVariable serviceLock = new ConditionVariable();
    boolean serviceFound;
    ConditionVariable disconnectLock = new ConditionVariable();
    ConditionVariable writeLock = new ConditionVariable();
    boolean writeSuccess;
    ConditionVariable notifyLock = new ConditionVariable();
    boolean notifySuccess = false;
    /**
     * Starts true, becomes false after a successful characteristic write and returns to true on
     * any non-connected state change; while false, enableNotify skips discovery and reports
     * success.
     */
    boolean writable = true;

    /**
     * Translates framework callbacks into updates of the outer fields and openings of the outer
     * locks, which is how the blocking methods learn results.
     */
    class GattCallback extends BluetoothLeCallbackBase {
        public GattCallback(Context context) {
            super(context);
        }

        @Override
        public void onBluetoothTurningOn() {
            // Transitional states only record the state and open nothing, so a waiting
            // switchBluetooth keeps blocking until ON or OFF arrives.
            BluetoothLeBase.this.state = BluetoothAdapter.STATE_TURNING_ON;
        }

        @Override
        public void onBluetoothTurningOff() {
            BluetoothLeBase.this.state = BluetoothAdapter.STATE_TURNING_OFF;
        }

        @Override
        public void onBluetoothOn() {
            BluetoothLeBase.this.state = BluetoothAdapter.STATE_ON;
            // Both final states open the same lock; switchBluetooth then compares state with the
            // requested direction to tell success from the opposite outcome.
            connectedLock.open();
        }

        @Override
        public void onBluetoothOff() {
            BluetoothLeBase.this.state = BluetoothAdapter.STATE_OFF;
            connectedLock.open();
        }

        @Override
        public void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // For example, status GATT_SUCCESS with newState STATE_DISCONNECTED gives false, as
            // does any failure status even with STATE_CONNECTED.
            connected = (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED);
            if (!connected) {
                writable = true;
            } else {
                // Keeps the GATT object handed in by the callback so write and enableNotify work
                // on the live link; a failed change leaves the field as it was.
                BluetoothLeBase.this.gatt = gatt;
            }
            // Both waits are released on any state change, so connect and disconnect wake up
            // whichever way the link went and then inspect connected.
            connectWait.open();
            disconnectLock.open();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                // A missing service leaves both characteristics null, so serviceFound is false and
                // write refuses to send.
                notifyCharacteristic = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                serviceFound = notifyCharacteristic != null && writeCharacteristic != null;
            } else {
                serviceFound = false;
            }
            serviceLock.open();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // The value goes to the subclass as returned, possibly null; only the log line depends
            // on it being non-null.
            BluetoothLeBase.this.onDataReceived(data);
            if (data != null) {
                AppLogger.logVerbose("landi_tag_andcomlib_BluetoothLeBase", "onCharacteristicChanged length:" + data.length);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful write clears writable, which makes later enableNotify calls return true
            // without rediscovering services.
            writeSuccess = (status == BluetoothGatt.GATT_SUCCESS);
            if (writeSuccess) {
                writable = false;
            }
            writeLock.open();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifySuccess = (status == BluetoothGatt.GATT_SUCCESS);
            notifyLock.open();
        }
    }

    /**
     * Adapter state seeded by initState and then updated only by the GattCallback adapter
     * callbacks.
     */
    private int state;

    private void initState() {
        // Only ON or OFF is possible at start; transitional states appear later through callbacks.
        state = isBluetoothEnabled() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
    }

    public BluetoothLeBase(Context context) {
        this.context = context;
        // The callback must exist before initState runs, because isBluetoothEnabled delegates to
        // it.
        manager = new GattCallback(context);
        initState();
    }

    public boolean isBluetoothEnabled() {
        return manager.isBluetoothEnabled();
    }

    public boolean isBluetoothDisabled() {
        return manager.isBluetoothDisabled();
    }

    /**
     * 连接设备
     *
     * @param mac
     * @param auto
     * @param waiteForOpen
     * @return
     */
    public boolean connect(String mac, boolean auto, boolean waiteForOpen) {
        // Returns true only when manager.connect accepts the GATT and, if waiting, a connected
        // state change arrives within TIMEOUT_MS; without waiting, acceptance alone counts. Every
        // false result closes and disconnects the GATT so no half-open link remains.
        boolean result = false;
        AppLogger.logVerbose(TAG, "mac:" + mac);
        // Closed before connecting so that an opening left over from an earlier state change
        // cannot satisfy this wait.
        connectWait.close();
        BluetoothGatt gatt = manager.connectGatt(mac, auto);
        // Adds a fixed 3-second pause between creating the GATT and asking manager.connect, so
        // each call takes at least that long.
        ThreadUtils2.sleep(3000);
        if (manager.connect(gatt)) {
            if (waiteForOpen) {
                if (connectWait.block(TIMEOUT_MS)) {
                    if (connected) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    connectWait.close();
                }
            } else {
                result = true;
            }

        }
        if (!result) {
            manager.closeGatt(gatt);
            manager.disconnectSync(gatt);
        }

        return result;
    }

    public boolean setBluetoothEnabled(boolean b) {
        return manager.enableBluetooth(b);
    }

    /**
     * 蓝牙开关
     *
     * @param enable
     * @param waiteForOpened
     * @return
     */
    public boolean switchBluetooth(boolean enable, boolean waiteForOpened) {
        // When the adapter already matches enable it returns true without acting. Otherwise it
        // requests the change and, when waiting, needs a final ON or OFF callback within
        // TIMEOUT_MS whose state matches: enable true followed by onBluetoothOff yields false, and
        // a timeout yields false too.
        boolean result = false;
        if ((manager.isBluetoothOn()) != enable) {
            // Closed before the request so only a callback triggered after it can release the
            // wait.
            connectedLock.close();
            result = setBluetoothEnabled(enable);
            if (!result) {
                return false;
            }

            if (!waiteForOpened) {
                return true;
            }

            if (!connectedLock.block(TIMEOUT_MS)) {
                result = false;
            } else {
                if (enable ? state == BluetoothAdapter.STATE_ON : state == BluetoothAdapter.STATE_OFF) {
                    result = true;
                } else {
                    result = false;
                }
            }

        } else {
            return true;
        }
        // Closing after the wait leaves the lock ready for the next switch request.
        connectedLock.close();
        return result;
    }

    /**
     * 发送数据
     *
     * @param data
     * @param waitForResult
     * @return
     */
    public boolean write(byte[] data, boolean waitForResult) {
        // Requires a connected link, a GATT object and a write characteristic found by
        // enableNotify. Without waiting, true only means the write was queued; with waiting, true
        // needs onCharacteristicWrite within TIMEOUT_MS and a success status.
        boolean ok = false;
        if (!connected) {
            return false;
        }

        if (gatt == null || writeCharacteristic == null) {
            return false;
        }
        writeCharacteristic.setValue(data);
        // The default type is a write with response, so the remote side acknowledges it and
        // onCharacteristicWrite reports the outcome.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // Closed before issuing the write so a stale opening from a previous write is not taken as
        // this write's result.
        writeLock.close();
        ok = manager.writeCharacteristic(gatt, writeCharacteristic);
        if (ok) {
            if (!waitForResult) {
                return true;
            }
            ok = writeLock.block(TIMEOUT_MS) && writeSuccess;
            writeLock.close();
        }
        return ok;
    }

    /**
     * 断开连接
     *
     * @param waitForClosed
     */
    public void disconnect(boolean waitForClosed) {
        // When the link is already down, only a remaining GATT object is closed and cleared.
        if (!connected) {
            if (gatt != null) {
                manager.closeGatt(gatt);
                gatt = null;
            }
            return;
        }

        if (gatt == null) {
            return;
        }

        // The link is disconnected first. With waitForClosed, this waits up to TIMEOUT_MS for the
        // state change, then closes the GATT object and clears gatt whether or not the wait timed out.
        disconnectLock.close();
        manager.disconnectSync(gatt);
        if (waitForClosed) {
            disconnectLock.block(TIMEOUT_MS);
            disconnectLock.close();
        }

        manager.closeGatt(gatt);
        gatt = null;
        return;
    }

    /**
     * Receives each notified characteristic value from the callback path; the value may be null.
     */
    public abstract void onDataReceived(byte[] data);

    /**
     * 释放
     */
    public void release() {
        manager.release();
    }

    /**
     * Null before a successful connection and after disconnect.
     */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void startScan() {
        manager.startScan();
    }

    public void stopScan() {
        manager.stopScan();
    }

    public boolean enableNotify() {
        // Runs discovery, waits for onServicesDiscovered, enables notification through
        // manager.setNotification, then writes ENABLE_NOTIFICATION_VALUE to the client
        // configuration descriptor and waits for onDescriptorWrite. If the characteristic has no
        // such descriptor, the result is whatever setNotification returned.
        boolean ok;
        if (!connected) {
            return false;
        }

        if (gatt == null) {
            return false;
        }

        if (!writable) {
            return true;
        }

        serviceLock.close();
        if (!manager.discoverServices(gatt)) {
            return false;
        }
        // serviceFound already requires both characteristics, so a timeout or a missing
        // characteristic ends here with false.
        ok = serviceLock.block(TIMEOUT_MS) && serviceFound;
        if (ok && serviceFound) {
            ok = manager.setNotification(gatt, notifyCharacteristic, true);
            if (ok) {
                // The descriptor write is what makes the remote device start sending
                // notifications; the local setting alone does not.
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(BluetoothLeCallbackBase.DESCRIPTOR_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    notifyLock.close();
                    ok = gatt.writeDescriptor(descriptor);
                    if (ok) {
                        ok = notifyLock.block(TIMEOUT_MS) && notifySuccess;
                        notifyLock.close();
                    }
                }
            }
        }
        // Closed again so the next enableNotify waits for its own discovery result.
        serviceLock.close();
        return ok;
    }


}
