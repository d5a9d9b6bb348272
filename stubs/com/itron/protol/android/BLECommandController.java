// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.BLECommandController:
// written from the calls in OApplication.ItronInit and BlePaymentManager. Its commands block and
// answer from standin.reader.VirtualReader.
package com.itron.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import standin.reader.VirtualReader;

public class BLECommandController {
    private static BLECommandController instance;

    private final Context context;
    private CommunicationListener listener;
    private final VirtualReader reader = VirtualReader.get();
    private boolean ble = true;
    private boolean open;

    private BLECommandController(Context context, CommunicationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static synchronized BLECommandController GetInstance(Context context, CommunicationListener listener) {
        if (instance == null) {
            instance = new BLECommandController(context, listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    /** true: Bluetooth LE, false: classic Bluetooth. */
    public void setConectStyle(boolean ble) {
        this.ble = ble;
    }

    /** Opens the link to the reader at this address: 0 on success, -1 when it cannot be reached. */
    public int openDevice(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address) || !reader.connect(address, null)) {
            return -1;
        }
        open = true;
        return 0;
    }

    public void closeDevice() {
        if (open) {
            open = false;
            reader.disconnect();
        }
    }

    public boolean isConnected() {
        return open && reader.isConnected();
    }

    public synchronized void release() {
        closeDevice();
        instance = null;
    }
}
