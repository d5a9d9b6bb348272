/*
 * Wraps an Android GATT client so that callers can make blocking calls on top of the asynchronous
 * BluetoothGattCallback events. Each blocking call closes its own ConditionVariable, sends a
 * request and waits up to TIMEOUT_MS. The matching GattCallback method stores a status or flag and
 * opens that ConditionVariable, and the waiting thread then reads the stored value. The usual
 * order is connectDevice, then discoverServices, which fills the write and notify characteristics
 * that writeData and notification setup need. Notifications on the notify UUID reach the abstract
 * onNotifyData hook. After registerReceiver, adapter on/off broadcasts reach the four abstract
 * state hooks.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;

import com.landicorp.logging.AppLogger;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.typeconvert.TypeConverter;

import java.util.List;
import java.util.UUID;

/**
 * Bluetooth Base2
 */
public abstract class BluetoothLeBase2 {

    private final static String logTag = "landi_tag_andcomlib_BluetoothLeBase";
    /**
     * Wait limit in milliseconds for every blocking step here: write completion, connection,
     * disconnection, service discovery and descriptor write.
     */
    private final static int TIMEOUT_MS = 30000;
    /**
     * Together with UUID_SUFFIX this turns a 16-bit ID into the Bluetooth base UUID, e.g. "2902"
     * becomes "00002902-0000-1000-8000-00805f9b34fb".
     */
    private final static String UUID_PREFIX = "0000";
    private final static String UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";
    /**
     * Besides locating the write characteristic, this UUID decides which write completions open
     * writeDone in onCharacteristicWrite.
     */
    public static final UUID writeUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID serviceUuid = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID notifyUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /**
     * The standard Client Characteristic Configuration descriptor, which must be written on the
     * remote device before it sends notifications.
     */
    private static final UUID descriptorUuid = shortUuid("2902");

    Context context;
    BluetoothManager bluetoothManager = null;
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Overwritten by the connection-state and discovery callbacks with the GATT instance that
     * raised them; enableNotificationDescriptor uses this field rather than a parameter.
     */
    BluetoothGatt gatt = null;
    GattCallback gattCallback;
    ScanCallback2 scanCallback;
    /**
     * Each blocking request has its own ConditionVariable, so a callback for one kind of request
     * cannot release a wait for another.
     */
    private ConditionVariable writeDone = new ConditionVariable();
    private ConditionVariable spareLock = new ConditionVariable();
    private ConditionVariable discoverLock = new ConditionVariable();
    private ConditionVariable connectLock = new ConditionVariable();
    private ConditionVariable disconnectLock = new ConditionVariable();
    private ConditionVariable descriptorWriteLock = new ConditionVariable();
    /**
     * These fields are written on the callback thread and read by the waiting thread only after
     * its block call returns.
     */
    private int writeStatus;
    private boolean writePending;
    private int stateCode;
    private int discoverStatus;
    private boolean connected;
    private StateReceiver stateReceiver = null;
    /**
     * Both stay null until a successful discovery finds serviceUuid; until then writeData returns
     * false and notifications cannot be enabled.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;


    /**
     * Looks up the manager and adapter once; the single GattCallback and ScanCallback2 instances
     * are reused for every connection and scan.
     */
    public BluetoothLeBase2(Context context) {
        this.context = context;

        bluetoothManager = getBluetoothManager();
        bluetoothAdapter = getBluetoothAdapter();
        gattCallback = new GattCallback();
        scanCallback = new ScanCallback2();
    }

    /**
     * Connect GATT to remote device
     *
     * @param device
     * @return the GATT instance
     */
    private BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback gattCallback) {
        AppLogger.logVerbose(logTag, "BluetoothGatt:connectGatt");
        return device.connectGatt(context, autoConnect, gattCallback);
    }

    private BluetoothGatt connectGatt(String mac, boolean autoConnect, BluetoothGattCallback gattCallback) {
        final BluetoothDevice device = deviceFromMac(mac);
        return connectGatt(device, autoConnect, gattCallback);
    }

    private boolean awaitWriteDone(int timeout) {
        return writeDone.block(timeout);
    }

    private boolean startScan(BluetoothAdapter.LeScanCallback callback) {
        return getBluetoothAdapter().startLeScan(callback);
    }

    /**
     * String.matches tests the whole string, so only exactly four characters pass; "180D" is
     * accepted, while "2902a" or "29" return null.
     */
    private static UUID shortUuid(String uuidString) {
        if (!uuidString.matches(".{4}")) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(UUID_PREFIX).append(uuidString).append(UUID_SUFFIX);
        return UUID.fromString(builder.toString());
    }

    private void stopScan(BluetoothAdapter.LeScanCallback callback) {
        getBluetoothAdapter().stopLeScan(callback);
    }

    private BluetoothDevice deviceFromMac(String mac) {
        return bluetoothAdapter.getRemoteDevice(mac);
    }

    /**
     * targetGatt is not consulted; the result is whatever the last successful discovery stored,
     * whichever connection it came from.
     */
    private BluetoothGattCharacteristic getWriteCharacteristic(BluetoothGatt targetGatt) {
        return writeCharacteristic;
    }

    private BluetoothGattCharacteristic getNotifyCharacteristic(BluetoothGatt targetGatt) {
        return notifyCharacteristic;
    }

    /**
     * Gets Bluetooth manager service ,used to get remote device or
     * Bluetooth adapter
     *
     * @return
     */
    private BluetoothManager getBluetoothManager() {
        return (BluetoothManager) (context.getSystemService(Context.BLUETOOTH_SERVICE));
    }

    /**
     * Gets Bluetooth Adapter. Caller is responsible to ensure Bluetooth LE is
     * supported by the device.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        return getBluetoothManager().getAdapter();
    }


    private void signalWriteDone() {
        writeDone.open();
    }

    private void resetWriteDone() {
        writeDone.close();
    }


    /**
     * Enables notifications in two stages: the local setCharacteristicNotification, then a CCCD
     * write to the remote device, waiting for onDescriptorWrite. Because that callback opens the
     * lock whatever its status, true means the callback arrived within the timeout, not that the
     * remote write succeeded.
     */
    private boolean enableNotificationDescriptor() {
        BluetoothGattCharacteristic steChar = notifyCharacteristic;
        if (steChar == null) {
            return false;
        }

        if (!setNotification(gatt, steChar, true))
            return false;

        BluetoothGattDescriptor descriptor = notifyCharacteristic
                .getDescriptor(descriptorUuid);

        if (descriptor == null) {
            return false;
        }
        // Closed before the write so that an open left over from an earlier descriptor write
        // cannot release this wait at once.
        descriptorWriteLock.close();
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean result = gatt.writeDescriptor(descriptor);
        AppLogger.logVerbose(logTag, "writeDescriptor = " + result);
        if (result) {
            // block returns false on timeout, which becomes the method's result.
            result = descriptorWriteLock.block(TIMEOUT_MS);
            if (result) {
                descriptorWriteLock.close();
            }
        }

        return result;
    }

    public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect) {
        return connectGatt(device, autoConnect, gattCallback);
    }

    public BluetoothGatt connectGatt(String mac, boolean autoConnect) {
        final BluetoothDevice device = deviceFromMac(mac);
        return connectGatt(device, autoConnect);
    }

    /**
     * Linear search across every discovered service, returning the first match; before discovery
     * getServices has nothing to search, so the result is null.
     */
    public BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service
                    .getCharacteristics()) {
                if (characteristic.getUuid().equals(uuid)) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /**
     * New device scanned.
     *
     * @param device
     * @param rssi
     * @param scanRecord
     */

    public abstract void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Is Bluetooth enabled
     *
     * @return
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Connects to remote device after GATT connected
     *
     * @param gatt The GATT instance
     * @return true if success
     */
    public boolean connect(BluetoothGatt gatt) {
        AppLogger.logVerbose(logTag, "BluetoothGatt:connect");
        return gatt.connect();
    }

    /**
     * Request write characteristic to remote device
     *
     * @param gatt           The GATT instance
     * @param characteristic The characteristic to write
     * @return true if success
     */

    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Enable or disable notification to characteristic. This function does NOT
     * enable the Descriptor associated with characteristic.
     *
     * @param gatt           The GATT instance
     * @param characteristic GATT characteristic
     * @param enabled        true for enable notification
     * @return true if success
     */
    public boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        return gatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Write data to write characteristic
     *
     * @param gatt The GATT instance
     * @param data The data to write
     * @return true if success
     */

    public boolean writeData(BluetoothGatt gatt, byte[] data) {


        // A null GATT means there is no connection to write to, so the call fails before touching
        // the characteristic.
        if (gatt == null) {
            AppLogger.logDebug(logTag, "lost connection");
            return false;
        }

        BluetoothGattCharacteristic characterisitc = writeCharacteristic;
        if (characterisitc != null) {
            characterisitc.setValue(data);
            // WRITE_TYPE_DEFAULT asks for a write with response, which produces the
            // onCharacteristicWrite callback that writeDataSync waits on.
            characterisitc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            return writeCharacteristic(gatt, characterisitc);
        }
        return false;
    }



    /**
     * Writes data and wait for write done, current default time out is 30
     * seconds.
     *
     * @param data      Data to write
     * @param checkDone true for wait for write done, false for not checking
     * @return true if succeed
     * @see #writeData(BluetoothGatt, byte[])
     */
    public boolean writeDataSync(BluetoothGatt gatt, byte[] data, boolean checkDone) {
        // The reset must come before the write: the callback may fire before awaitWriteDone is
        // reached, and the open it leaves must be the one this call sees, not one from an earlier
        // write.
        resetWriteDone();
        boolean result = false;
        if (!writeData(gatt, data)) {
            return result;
        }

        if (!checkDone) {
            return true;
        }

        result = awaitWriteDone(TIMEOUT_MS);
        // A status of 0 is GATT_SUCCESS, so both a timeout and a completion with a nonzero status
        // make the call fail.
        result = (writeStatus == 0 && result);


        resetWriteDone();
        return result;
    }

    /**
     * Check if a device is connected.
     *
     * @param address The address of the device
     * @return true if connected
     */
    public boolean isConnected(String address) {
        // Asks the system BluetoothManager for the GATT connection state instead of reading the
        // connected field that the callbacks maintain.
        BluetoothDevice bluetoothDevice = deviceFromMac(address);

        return bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Enables blue adapter
     * 打开/关闭蓝牙
     *
     * @param enabled true for enable, false for disable.
     * @return true when succeeds.
     */
    public boolean setEnabled(boolean enabled) {

        // No request is sent when the adapter is already in the requested state. enable() and
        // disable() only start the change, whose completion arrives later through StateReceiver.
        if (enabled != isBluetoothEnabled()) {
            if (enabled)
                return bluetoothAdapter.enable();
            else
                return bluetoothAdapter.disable();
        }

        return true;
    }

    /**
     * 连接指定蓝牙
     *
     * @param bluetoothAddress The address of the device
     * @return 返回BluetoothGatt,不为null，表示连接成功.
     */
    public BluetoothGatt connectDevice(String bluetoothAddress, boolean autoConnect) {


        // Starts the connection with connectGatt, sleeps 3 seconds, calls connect and waits for
        // onConnectionStateChange, so the worst case is about 33 seconds. A GATT is returned only
        // when the callback reported success and STATE_CONNECTED; otherwise it is disconnected,
        // closed and null is returned.
        AppLogger.logVerbose(logTag, "mac:" + bluetoothAddress);
        // Closed before connectGatt because the state callback may fire during the sleep; its open
        // then stays set and the later block returns immediately.
        connectLock.close();
        BluetoothGatt bluetoothGatt = null;
        bluetoothGatt = connectGatt(bluetoothAddress, autoConnect);

        //过一点时间再去执行connect
        ThreadUtils2.sleep(3000);
        if (connect(bluetoothGatt)
                && connectLock.block(TIMEOUT_MS) && connected) {
            return bluetoothGatt;
        }
        disconnect(bluetoothGatt);
        close(bluetoothGatt);
        return null;
    }


    /**
     * Close GATT client
     * <p>
     * After using a BLE device, the app must call this function to ensure
     * resources are released properly.
     *
     * @param gatt The GATT instance
     */
    public void close(BluetoothGatt gatt) {
        gatt.close();
        AppLogger.logVerbose(logTag, "BluetoothGatt:close");
    }

    /**
     * Called when notification received
     *
     * @param gatt
     * @param gattCharacteristic
     */

    public abstract void onNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic);


    /**
     * Start scannin,
     *
     * @return true if started.
     */

    public boolean startScan() {
        return startScan(scanCallback);
    }

    /**
     * Stop scanning.
     */
    public void stopScan() {
        stopScan(scanCallback);
    }


    /**
     * Disconnect from remote device
     *
     * @param gatt
     */

    public void disconnect(BluetoothGatt gatt) {
        gatt.disconnect();
        AppLogger.logVerbose(logTag, "BluetoothGatt:disconnect");
    }

    /**
     * Registers at most once; further calls do nothing while a receiver is held, and
     * unregisterReceiver clears it so that registering works again.
     */
    public void registerReceiver() {
        if (stateReceiver == null) {
            AppLogger.logVerbose(logTag, "registerBluetoothLeReceiver...");
            stateReceiver = new StateReceiver();
            IntentFilter intent = new IntentFilter();
            intent.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(stateReceiver, intent);

        }
    }

    /**
     * Disconnect and close GATT
     *
     * @param gatt gatt The GATT instance
     * @return true if success
     */

    public boolean disconnectSync(BluetoothGatt gatt) {
        // A null GATT is treated as already disconnected.
        if (gatt == null) {
            return true;
        }
        boolean success = false;
        // onConnectionStateChange opens this lock on any state change, so the wait ends at the
        // first callback after disconnect is requested.
        disconnectLock.close();
        disconnect(gatt);
        if (disconnectLock.block(TIMEOUT_MS)) {
            success = true;
        }
        disconnectLock.close();
        // Close runs whether or not the wait succeeded, so the client is released even after a
        // timeout.
        close(gatt);
        // A callback arriving is not enough; it must also have left connected false.
        if (success) {
            success = !connected;
        }
        return success;
    }

    public void unregisterReceiver() {
        if (stateReceiver != null) {
            AppLogger.logVerbose(logTag, "unregisteredBluetoothLeReceiver...");
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }


    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Serializes onReceive calls on this receiver instance.
            synchronized (this) {
                String s = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(s)) {
                    // A missing EXTRA_STATE yields -1 and falls into default, where it is ignored.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                        case BluetoothAdapter.STATE_OFF:
                            AppLogger.logVerbose(logTag, "BluetoothAdapter.STATE_OFF");
                            onBluetoothOff();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            AppLogger.logVerbose(logTag, "BluetoothAdapter.STATE_TURNING_OFF");
                            onBluetoothTurningOff();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            AppLogger.logVerbose(logTag, "BluetoothAdapter.STATE_TURNING_ON");
                            onBluetoothTurningOn();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            AppLogger.logVerbose(logTag, "BluetoothAdapter.STATE_ON");
                            onBluetoothOn();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    class GattCallback extends BluetoothGattCallback {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
            super.onCharacteristicChanged(gatt, gattCharacteristic);
            UUID uuid = gattCharacteristic.getUuid();
            // Only changes on the notify UUID are forwarded; changes on any other characteristic
            // are dropped.
            if (uuid.equals(notifyUuid)) {
                onNotifyData(gatt, gattCharacteristic);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            AppLogger.logVerbose(logTag, "onCharacteristicRead characteristic:" + TypeConverter.bytesToHex(characteristic.getValue()) + " ; status:" + status);
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            AppLogger.logVerbose(logTag, "onCharacteristicWrite  ; status:" + status);
            // The status is stored for every characteristic, but only a write on writeUuid opens
            // writeDone.
            writeStatus = status;
            if (characteristic.getUuid().equals(BluetoothLeBase2.writeUuid)) {
                signalWriteDone();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BluetoothLeBase2.this.gatt = gatt;
            AppLogger.logVerbose(logTag, "onConnectionStateChange status:" + status + " ; newState:" + newState);
            // A connected newState with a non-success status still counts as not connected.
            connected = (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED);
            // Both locks are opened because this one callback ends connect waits and disconnect
            // waits alike.
            connectLock.open();
            disconnectLock.open();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            AppLogger.logVerbose(logTag, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            AppLogger.logVerbose(logTag, "onDescriptorWrite");
            // Opened whatever the status, so the waiter learns only that the write finished.
            descriptorWriteLock.open();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            AppLogger.logVerbose(logTag, "onReadRemoteRssi");
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            AppLogger.logVerbose(logTag, "onReliableWriteCompleted status:" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothLeBase2.this.gatt = gatt;
            // Stored before discoverLock opens so that discoverServices reads this call's status.
            discoverStatus = status;
            AppLogger.logVerbose(logTag, "onServicesDiscovered status:" + status);
            // The characteristics change only on success with serviceUuid present; otherwise the
            // values from an earlier discovery remain.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final BluetoothGattService gattService = gatt.getService(serviceUuid);
                if (gattService != null) {
                    notifyCharacteristic = gattService.getCharacteristic(notifyUuid);
                    writeCharacteristic = gattService.getCharacteristic(writeUuid);
                }
            }
            // Opened in every case so that the waiter always wakes; discoverStatus tells it the
            // outcome.
            discoverLock.open();
        }

    }

    class ScanCallback2 implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            AppLogger.logVerbose(logTag, "device name:" + device.getName() + "#mac:" + device.getAddress() + "#rssi:" + rssi + "#scanRecord:" + TypeConverter.bytesToHex(scanRecord));
            onDeviceScanned(device, rssi, scanRecord);
        }
    }

    /**
     * Closes the lock, starts discovery, and waits for onServicesDiscovered; true requires both
     * the callback within the timeout and a GATT_SUCCESS status. The lock is closed again on both
     * paths so that the next discovery starts clean.
     */
    public boolean discoverServices(BluetoothGatt gatt) {
        discoverLock.close();
        if (!gatt.discoverServices()) {
            return false;
        }
        if (discoverLock.block(TIMEOUT_MS) && discoverStatus == BluetoothGatt.GATT_SUCCESS) {
            discoverLock.close();
            return true;
        }
        discoverLock.close();
        return false;

    }

    public List<BluetoothGattService> getServices(BluetoothGatt gatt) {
        return gatt.getServices();
    }



    public abstract void onBluetoothTurningOn();

    public abstract void onBluetoothOn();


    /**
     * Does the same two steps as enableNotificationDescriptor but does not wait for
     * onDescriptorWrite and ignores the setNotification result; true means only that the
     * descriptor write request was accepted for sending.
     */
    public boolean enableCharacteristicNotify(BluetoothGatt gatt) {
        boolean result = false;
        final BluetoothGattCharacteristic notifyCharacteristic = getNotifyCharacteristic(gatt);
        if (notifyCharacteristic != null) {
            setNotification(gatt, notifyCharacteristic, true);
            final BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(descriptorUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                result = gatt.writeDescriptor(descriptor);
            }
        }
        AppLogger.logVerbose(logTag, "readCharacteristicNotification:" + result);
        return result;
    }


    public abstract void onBluetoothTurningOff();

    public abstract void onBluetoothOff();


}
