/*
 * Wraps the default adapter's BLE operations and passes three asynchronous sources to abstract
 * hooks: adapter state broadcasts, LE scan results and GATT client callbacks. Every GATT client
 * from connectGatt shares one gattCallback, so the hooks tell links apart by the gatt they
 * receive. startScan and stopScan share one scanCallback. The constructor registers the state
 * receiver, and release unregisters it and stops scanning. The hooks support this GATT flow:
 * connect, call discoverServices after the connection hook, then enable notification and write on
 * the characteristics found.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.logging.AppLogger;

import java.util.UUID;

/**
 * BLE calls over the default adapter. Adapter state broadcasts, scan results and GATT callbacks
 * are passed to the abstract hooks, which BluetoothLeBase implements.
 */
public abstract class BluetoothLeCallbackBase {
    private static final String TAG = "landi_tag_andcomlib_BluetoothLeCallbackBase";
    /** The reader's serial-over-BLE service, its write and notify characteristics. */
    public static final UUID SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID WRITE_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID NOTIFY_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /** Client characteristic configuration descriptor, written to turn notifications on. */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The application context is held so the receiver and GATT clients outlive no activity, and
     * the receiver is unregistered on this same context.
     */
    Context context;
    /**
     * The adapter is null on a device without Bluetooth. Only isBluetoothOn and
     * isBluetoothDisabled check for this; the other methods assume it is non-null.
     */
    BluetoothAdapter adapter;
    /**
     * Kept so release can unregister it, and set to null afterwards so a second release skips
     * unregistering, which would throw IllegalArgumentException.
     */
    StateReceiver stateReceiver;

    public abstract void onBluetoothTurningOn();

    public abstract void onBluetoothTurningOff();

    public abstract void onBluetoothOn();

    public abstract void onBluetoothOff();

    public abstract void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord);

    public abstract void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    public abstract void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * Every hook gets the gatt that reported, because one instance serves every client that
     * connectGatt creates.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothLeCallbackBase.this.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothLeCallbackBase.this.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothLeCallbackBase.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothLeCallbackBase.this.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothLeCallbackBase.this.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    /**
     * stopLeScan only stops the scan started with the same callback object, so both calls use this
     * one field.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceScanned(device, rssi, scanRecord);
        }
    };

    public BluetoothLeCallbackBase(Context context) {
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        stateReceiver = new StateReceiver();
        // The filter holds only the state-change action, which is why onReceive reads the state
        // without checking the action.
        this.context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // An intent without a state falls back to ERROR, matches no case and is ignored.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    onBluetoothTurningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    onBluetoothOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    onBluetoothTurningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    onBluetoothOff();
                    break;
            }
        }
    }

    public boolean isBluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isBluetoothEnabled() {
        return isBluetoothOn();
    }

    public boolean isBluetoothDisabled() {
        // A missing adapter counts as disabled. The states TURNING_ON and TURNING_OFF make this
        // false while isBluetoothOn is also false.
        return adapter == null || adapter.getState() == BluetoothAdapter.STATE_OFF;
    }

    /** Asks the adapter to turn on or off; true when the request was accepted. */
    public boolean enableBluetooth(boolean enable) {
        // Acceptance only means the change has started; onBluetoothOn or onBluetoothOff reports
        // when it finishes.
        return enable ? adapter.enable() : adapter.disable();
    }

    public void startScan() {
        adapter.startLeScan(scanCallback);
    }

    public void stopScan() {
        adapter.stopLeScan(scanCallback);
    }

    /** Creates the GATT client of the device at mac; connect starts the link. */
    public BluetoothGatt connectGatt(String mac, boolean autoConnect) {
        AppLogger.logVerbose(TAG, "connectGatt " + mac);
        // getRemoteDevice throws IllegalArgumentException for a malformed address. Connection
        // progress for the returned gatt arrives through onConnectionStateChange.
        return adapter.getRemoteDevice(mac).connectGatt(context, autoConnect, gattCallback);
    }

    public boolean connect(BluetoothGatt gatt) {
        // A null gatt gives false instead of throwing an exception.
        return gatt != null && gatt.connect();
    }

    /** Starts the disconnect; onConnectionStateChange reports its end. */
    public boolean disconnectSync(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        // The true result only means the request was made; the link stays up until the state hook
        // reports that it is disconnected.
        gatt.disconnect();
        return true;
    }

    public void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            // After close the gatt cannot be reused, and a new link needs connectGatt again.
            gatt.close();
        }
    }

    public boolean discoverServices(BluetoothGatt gatt) {
        // Results arrive in onServicesDiscovered; until then the gatt lists no services, so
        // characteristics cannot be looked up.
        return gatt.discoverServices();
    }

    public boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        // This only enables delivery on the local side. The remote device sends notifications only
        // after the DESCRIPTOR_UUID descriptor is written, and onDescriptorWrite reports that
        // write.
        return gatt.setCharacteristicNotification(characteristic, enabled);
    }

    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The value must be set on the characteristic beforehand. Android runs one GATT operation
        // at a time, so a write started before onCharacteristicWrite or onDescriptorWrite has
        // answered can return false.
        return gatt.writeCharacteristic(characteristic);
    }

    /** Stops scanning and adapter state reports. */
    public void release() {
        // Stopping the scan first means no scan hook fires after release.
        stopScan();
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }
}
