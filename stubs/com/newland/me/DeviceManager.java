// Stand-in for the Newland mPOS SDK class com.newland.me.DeviceManager (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

import standin.reader.VirtualReader;

/** Opens and closes the link to the reader; the driver name picks ME11 or ME3x behaviour. */
public class DeviceManager {
    public enum DeviceConnState {
        DEVICE_CONNECTED,
        DEVICE_DISCONNECTED,
        CONNECTED,
        DISCONNECTED
    }

    private String driverName;
    private DeviceConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> listener;
    private StandInDevice device;

    DeviceManager() {
    }

    public synchronized void init(Context context, String driverName, DeviceConnParams params,
                                  DeviceEventListener<ConnectionCloseEvent> listener) {
        this.driverName = driverName;
        this.params = params;
        this.listener = listener;
    }

    public synchronized void connect() {
        if (params == null) {
            throw new DeviceRTException(1001, "init first");
        }
        boolean me11 = driverName != null && driverName.endsWith("ME11Driver");
        if (!VirtualReader.get().connect(params.getAddress(), null)) {
            throw new DeviceRTException(1001, "connect failed: " + params.getAddress());
        }
        device = new StandInDevice(me11);
    }

    public void disconnect() {
        StandInDevice d;
        DeviceEventListener<ConnectionCloseEvent> l;
        synchronized (this) {
            d = device;
            l = listener;
            device = null;
            VirtualReader.get().disconnect();
        }
        if (d != null && l != null) {
            l.onEvent(new ConnectionCloseEvent(d, null), l.getUIHandler());
        }
    }

    public void destroy() {
        disconnect();
        synchronized (this) {
            params = null;
        }
    }

    public synchronized Device getDevice() {
        return device;
    }

    public synchronized DeviceConnState getDeviceConnState() {
        return device != null && VirtualReader.get().isConnected() ? DeviceConnState.CONNECTED : DeviceConnState.DISCONNECTED;
    }

    public synchronized void setDeviceEventListener(DeviceEventListener<ConnectionCloseEvent> listener) {
        this.listener = listener;
    }

    public int getDriverMajorVersion() {
        return 1;
    }

    public int getDriverMinorVersion() {
        return 0;
    }
}
