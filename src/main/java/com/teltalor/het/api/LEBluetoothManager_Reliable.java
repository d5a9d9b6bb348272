/*
 * Sends byte buffers to a BLE device as one GATT reliable-write transaction split into 20-byte
 * blocks, and keeps one process-wide instance of itself. WriteData takes mBTReliableWriteLock and
 * then the inherited mBTWriteLock, starts the transaction, and for each block writes the
 * characteristic and waits until ReliableGattCallback.onCharacteristicWrite sets mBTWriteFlag and
 * notifies that lock. Connections opened by ConnectToRemoteDevice route their GATT events to that
 * callback, and WriteData returns -2 until the inherited GATT handle and write characteristic are
 * non-null.
 */
package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.teltalor.het.comm.api.CommunicationManagerBase;

@SuppressLint("NewApi")
public class LEBluetoothManager_Reliable extends LEBluetoothManager {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "LEBluetoothManager_Reliable";
	
    /**
     * Held for a whole WriteData call, so blocks of two messages from different threads never
     * interleave in one transaction; waiting on mBTWriteLock does not release it.
     */
    protected final Object mBTReliableWriteLock = new Object();
    protected final BluetoothGattCallback mGattCallback;

    private static LEBluetoothManager_Reliable mManagerInstance_Reliable;
    
    /**
     * These static methods hide the parent's getInstance overloads; this one never creates a
     * manager and returns null until getOrCreateInstance has succeeded.
     */
    public static LEBluetoothManager getInstance() {
    	return getExistingInstance();
    }
    
    public static LEBluetoothManager getInstance(Context context) {
    	return getOrCreateInstance(context);
    }
    
    public static synchronized LEBluetoothManager_Reliable getExistingInstance() {
        if (mManagerInstance_Reliable != null)
            return mManagerInstance_Reliable;

        return null;
    }

    public static synchronized LEBluetoothManager_Reliable getOrCreateInstance(Context context) {
        if (mManagerInstance_Reliable != null)
            return mManagerInstance_Reliable;

        if (context != null)
        	mManagerInstance_Reliable = new LEBluetoothManager_Reliable(context);

        return mManagerInstance_Reliable;
    }
    
    protected LEBluetoothManager_Reliable(Context context) {
    	super(context);
    	this.mGattCallback = new ReliableGattCallback();
	}

	protected boolean ConnectToRemoteDevice(String macAddress) {
        try {
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
	}

    /**
     * Returns 0 on success, otherwise -1 for a null buffer, -2 without handle or characteristic,
     * -6 if beginReliableWrite is refused, -3 if a block write is refused, -4 if the wait is
     * interrupted, -5 without a successful callback within 3 seconds, -7 if executeReliableWrite
     * is refused; -3, -4 and -5 abort the transaction first.
     */
    protected int WriteData(byte[] dataBuf) {
        if (dataBuf == null)
            return -1;

        // calculate how many blocks need to be send
        int dataLen = dataBuf.length;
        int startIndex = 0;
        int blockIndex = 1;
        // Ceiling division: 45 bytes gives (20 + 44) / 20 = 3 blocks of 20, 20 and 5 bytes; an
        // empty buffer gives 0 blocks, so the loop is skipped and an empty transaction is
        // executed.
        int blockAmount = (20 + dataLen - 1) / 20;

        BluetoothGatt bluetoothGatt = this.mBluetoothGatt;
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.mBluetoothGattWriteCharacteristic;
        if (bluetoothGatt != null && bluetoothGattCharacteristic != null) {
        	
        	/////////////// take this lock first ///////////////
            // to keep writing blocks in order !!!
            // lock at an LESDKMgr dimension !!!
            synchronized (mBTReliableWriteLock) {
            	
            if (!bluetoothGatt.beginReliableWrite()) {
                return -6;
            }

            /////////////// take this lock last ///////////////
            // lock at a Thread dimension !!!
            synchronized (mBTWriteLock) {
                while(startIndex < dataLen) {
                    int reamin = blockIndex == blockAmount ? dataLen - startIndex : 20;
                    mCurrentWriteBlock = new byte[reamin];
                    System.arraycopy(dataBuf, startIndex, mCurrentWriteBlock, 0, reamin);
                    bluetoothGattCharacteristic.setValue(mCurrentWriteBlock);
                    // The flag is cleared and the write issued while mBTWriteLock is held, so the
                    // callback, which needs the same lock, cannot set the flag or notify before
                    // the wait below starts.
                    mBTWriteFlag = false;

                    if (!bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic)) {
                        bluetoothGatt.abortReliableWrite(mBluetoothDevice);
                        return -3;
                    }

                    String log_info;
                    try {
                        // wait releases mBTWriteLock so the callback can run; coming back after
                        // the 3-second timeout leaves the flag false and yields -5.
                        mBTWriteLock.wait(3000);
                    }
                    catch (Exception e) {
                        log_info = "mBTWriteLock wait interrupt : " + e.toString();
                        e.printStackTrace();

                        bluetoothGatt.abortReliableWrite(mBluetoothDevice);
                        return -4;
                    }

                    if (!mBTWriteFlag) {
                        bluetoothGatt.abortReliableWrite(mBluetoothDevice);
                        return -5;
                    }

                    startIndex += 20;
                    blockIndex += 1;
                }

                if(!bluetoothGatt.executeReliableWrite()) {
                	return -7;
                }
            }}}
        else
            return -2;

        return 0;
    }
    
    @Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RELIABLE;
	}

    protected class ReliableGattCallback extends BluetoothGattCallback_0 {

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        	// register for write completed has no use here..
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (mBTWriteLock) {
                // Byte array equals compares identity, so success needs a successful status and
                // the very array set as mCurrentWriteBlock; notify then wakes the writer waiting
                // in WriteData.
                if(status == BluetoothGatt.GATT_SUCCESS
                		&& characteristic.getValue().equals(mCurrentWriteBlock)) {
                    mBTWriteFlag = true;
                }
                else {
                    mBTWriteFlag = false;
                }

                mBTWriteLock.notify();
            }
        }
    }
}
