/*
 * Declares a callback that takes the sending ReliableBurstData and the characteristic it used.
 */
package com.teltalor.het.flowcontrol;

import android.bluetooth.BluetoothGattCharacteristic;

public interface ReliableBurstDataDelegate {

	public abstract void didSendDataForReliableBurstData(ReliableBurstData data,BluetoothGattCharacteristic characteristic);

}
