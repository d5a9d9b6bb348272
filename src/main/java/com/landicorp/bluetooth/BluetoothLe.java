package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ConditionVariable;

import com.landicorp.logging.AppLogger;

import java.util.List;
import java.util.UUID;

/**
 * Bluetooth Low Energy object for application
 */
public abstract class BluetoothLe {
    /**
     * Wraps BluetoothLeImpl and tracks the adapter state from broadcasts, so registerReceiver must
     * be called for the state and setEnabledAndWait to follow real changes.
     */
    private final static String logTag = "landi_tag_andcomlib_BluetoothLe";
    Context context;
    BluetoothLeImpl base;
    /**
     * Only ON or OFF at construction; the turning states are seen only through the receiver.
     */
    private int adapterState;
    private final static int TIMEOUT_MS = 30000;
    /**
     * Opened only on STATE_ON or STATE_OFF, never on the turning states.
     */
    ConditionVariable stateChanged = new ConditionVariable();
    byte[] lastValue = null;


    public BluetoothLe(Context context) {
        this.context = context;
        base = new BluetoothLeImpl(context);
        updateState();
    }

    /**
     * Gets Bluetooth Adapter state and save to local.
     */
    private void updateState() {
        this.adapterState = isEnabled() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
    }


    /**
     * Connect GATT to remote device
     *
     * @param device
     * @param autoConnect
     * @return
     * @see BluetoothDevice#connectGatt(Context, boolean, android.bluetooth.BluetoothGattCallback)
     */
    public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect) {
        return base.connectGatt(device, autoConnect);
    }

    /**
     * Connect GATT to remote device
     *
     * @param mac
     * @param autoConnect
     * @return
     */
    public BluetoothGatt connectGatt(String mac, boolean autoConnect) {
        return base.connectGatt(mac, autoConnect);

    }

    /**
     * Search characteristic from remote gatt
     *
     * @param gatt
     * @param uuid
     * @return BluetoothGattCharacteristic, null if not found
     */
    public BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        return base.findCharacteristic(gatt, uuid);
    }

    /**
     * Called when data received from remote device
     *
     * @param value received data
     */
    public abstract void onDataReceived(byte[] value);

    /**
     * Is Bluetooth enabled
     *
     * @return
     */
    public boolean isEnabled() {
        return base.isBluetoothEnabled();
    }

    /**
     * Connects to remote device after GATT connected
     *
     * @param gatt
     * @return true if success
     * @see BluetoothGatt
     */
    public boolean connect(BluetoothGatt gatt) {
        return base.connect(gatt);
    }

    /**
     * Enable or disable notification to characteristic. This function does NOT
     * enable the Descriptor associated with characteristic.
     *
     * @param gatt
     * @param notifyCharacter The GATT characteristic
     * @param enabled         true for enable notification
     * @return true if success
     */
    public boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic notifyCharacter, boolean enabled) {
        return base.setNotification(gatt, notifyCharacter, enabled);
    }

    /**
     * Write data to write characteristic
     *
     * @param gatt       GATT instance
     * @param sendBuffer The data to write
     * @return true if success
     */
    public boolean writeData(BluetoothGatt gatt, byte[] sendBuffer) {
        return base.writeData(gatt, sendBuffer);
    }

    /**
     * Writes data and wait for write done, current default time out is 30
     * seconds.
     *
     * @param buffer          Data to write
     * @param waitForResponse true for wait for write done, false for not checking
     * @return true if succeed
     * @see #writeData(BluetoothGatt, byte[])
     */
    public boolean writeDataSync(BluetoothGatt gatt, byte[] buffer, boolean waitForResponse) {
        return base.writeDataSync(gatt, buffer, waitForResponse);
    }

    /**
     * Check if a device is connected.
     *
     * @param macAddress The mac address of the device
     * @return true if connected
     */
    public boolean isConnected(String macAddress) {
        return base.isConnected(macAddress);
    }

    /**
     * Enables blue adapter
     * <p>
     * Caller can use {@link #getAdapterState()} to get request results.
     *
     * @param enabled true for enable, false for disable.
     * @return false if the request failed, otherwise true (also when the adapter is already in the requested state)
     * @see BluetoothAdapter#enable()
     * @see BluetoothAdapter#disable()
     */
    public boolean setEnabled(boolean enabled) {
        return base.setEnabled(enabled);
    }

    /**
     * Enable or disable blue standard adapter
     *
     * @param enable     true for enable, false for disable
     * @param waitFinish true to wait until the adapter reports the requested state
     * @return true when succeeds. return false when the request failed or the requested state was not reached in time.
     */
    public boolean setEnabledAndWait(boolean enable, boolean waitFinish) {
        boolean result = false;
        // Closed before the request so an earlier broadcast cannot satisfy this wait.
        stateChanged.close();
        if (!setEnabled(enable))
            return result;
        result = true;

        // Without waiting, true means only that the request was accepted or was not needed.
        if (!waitFinish)
            return result;

        // From here true requires both a final-state broadcast and the matching state.
        result = false;

        // Already in the requested state: no broadcast will follow.
        int target = enable ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getState() == target) {
            adapterState = target;
            return true;
        }

        // Wakes on any final state, then compares, e.g. enable requested but STATE_OFF received
        // returns false. If the receiver is not registered, stateChanged never opens and the call
        // returns false after 30 s.
        if (stateChanged.block(TIMEOUT_MS)
                && (enable ? adapterState == BluetoothAdapter.STATE_ON
                : adapterState == BluetoothAdapter.STATE_OFF)) {
            result = true;
        }

        // Closed so the next call starts closed.
        stateChanged.close();
        return result;
    }

    /**
     * Connects a Bluetooth
     *
     * @param macAddress
     * @return
     * @see BluetoothLe#connect(BluetoothGatt)
     */
    public BluetoothGatt connectDevice(String macAddress, boolean autoConnect) {
        return base.connectDevice(macAddress, autoConnect);
    }

    /**
     * Close GATT client
     * <p>
     * After using a BLE device, the app must call this function to ensure
     * resources are released properly.
     *
     * @param gatt
     */

    public void close(BluetoothGatt gatt) {
        base.close(gatt);
    }


    /**
     * Start scan,
     *
     * @return true if started.
     */
    public boolean startScan() {
        return base.startScan();
    }

    /**
     * Stop scan.
     */
    public void stopScan() {
        base.stopScan();
    }

    /**
     * Disconnect from remote device
     */
    public void disconnect(BluetoothGatt gatt) {
        base.disconnect(gatt);
    }

    /**
     * Get adapter state
     *
     * @return
     * @see android.bluetooth.BluetoothAdapter#STATE_ON
     * @see android.bluetooth.BluetoothAdapter#STATE_OFF
     * @see android.bluetooth.BluetoothAdapter#STATE_TURNING_ON
     * @see android.bluetooth.BluetoothAdapter#STATE_TURNING_OFF
     */
    public int getAdapterState() {
        // Returns the value from the last broadcast seen, or from construction if none arrived.
        AppLogger.logVerbose(logTag, "getBluetoothAdapterState:" + this.adapterState);
        return this.adapterState;
    }

    /**
     * Disconnect and close GATT
     *
     * @param gatt
     * @return
     */
    public boolean disconnectSync(BluetoothGatt gatt) {
        return base.disconnectSync(gatt);
    }

    /**
     * Register Bluetooth state change receiver
     */
    public void registerReceiver() {
        base.registerReceiver();
    }

    /**
     * Discover services and wait for the result
     */
    public boolean discoverServices(BluetoothGatt gatt) {
        return base.discoverServices(gatt);
    }


    public List<BluetoothGattService> getServices(BluetoothGatt gatt) {
        return base.getServices(gatt);
    }

    /**
     * UnRegister Bluetooth state change receiver
     */
    public void unregisterReceiver() {
        base.unregisterReceiver();
    }

    /**
     * Binds the base class hooks to this object's adapter state and onDataReceived.
     */
    class BluetoothLeImpl extends BluetoothLeBase2 {

        public BluetoothLeImpl(Context context) {
            super(context);
        }


        /**
         * Scan results are only logged by ScanCallback2 and are not passed on from here.
         */
        @Override
        public void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }

        @Override
        public void onNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            byte[] tmp = characteristic.getValue();
            // The value is forwarded before the null check, so onDataReceived may receive null.
            BluetoothLe.this.onDataReceived(tmp);
            if (tmp != null) {
                AppLogger.logVerbose(logTag, "onCharacteristicChanged length:" + tmp.length);
            }
        }

        @Override
        public void onBluetoothTurningOn() {
            // Turning states update adapterState but do not wake setEnabledAndWait.
            BluetoothLe.this.adapterState = BluetoothAdapter.STATE_TURNING_ON;
        }

        @Override
        public void onBluetoothOn() {
            BluetoothLe.this.adapterState = BluetoothAdapter.STATE_ON;
            stateChanged.open();
        }

        @Override
        public void onBluetoothTurningOff() {
            BluetoothLe.this.adapterState = BluetoothAdapter.STATE_TURNING_OFF;
        }

        @Override
        public void onBluetoothOff() {
            BluetoothLe.this.adapterState = BluetoothAdapter.STATE_OFF;
            stateChanged.open();
        }
    }


}
