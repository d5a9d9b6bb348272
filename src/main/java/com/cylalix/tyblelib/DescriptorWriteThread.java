/*
 * Writes the notification descriptor from a background thread and retries until the link is marked
 * ready. It coordinates with GattCallbackHandler through shared DeviceBLEApi flags:
 * descriptorPending is raised before each write and cleared by onDescriptorWrite. A successful
 * write sets isDiscoverService, which ends the retry loop.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.SystemClock;

class DescriptorWriteThread extends Thread {
    final BluetoothGattDescriptor descriptor;
    final GattCallbackHandler handler;

    DescriptorWriteThread(GattCallbackHandler handler, BluetoothGattDescriptor descriptor) {
        super();
        this.handler = handler;
        this.descriptor = descriptor;

    }

    @Override
    public void run() {
        // At most three writes. A failed callback clears descriptorPending without setting
        // isDiscoverService, so the next attempt starts.
        int retries = 3;
        handler.api.descriptorPending = false;
        while (!handler.api.isDiscoverService && retries > 0) {
            handler.api.descriptorPending = true;
            if (handler.api.isConnect && handler.api.gatt != null) {

                handler.api.gatt.writeDescriptor(descriptor);
                long startDesTime = SystemClock.elapsedRealtime();
                // Busy-waits without sleeping for the callback. One attempt ends after 4000 ms, or
                // as soon as the connection drops or gatt is cleared.
                while (handler.api.descriptorPending) {
                    long descTime = SystemClock.elapsedRealtime();
                    descTime = descTime - startDesTime;
                    if (descTime > 4000) {
                        break;
                    } else {
                        if (!handler.api.isConnect || handler.api.gatt == null) {
                            break;
                        }
                    }
                }
                retries--;
            } else {
                break;
            }
        }
    }
}
