/*
 * Opens a Bluetooth connection to one device address and runs request/response exchanges over it
 * through a DeviceSession. Every constructor stores the address and timeout, fetches the
 * DeviceSession from Container, and then calls registerCodec. Building an instance therefore
 * already connects: openTransport configures a BluetoothLink and a BluetoothTransport and calls
 * connect, and a PackageV2Codec wrapping that transport becomes the session's package handler. The
 * transceive methods run startSession, send, receive and endSession as one unit, and the
 * single-step methods let a caller drive that same order by hand.
 */
package com.quadarix.shengdijiasdk.bluetooth.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quadarix.shengdijiasdk.core.bluetooth.BluetoothTransport;
import com.quadarix.shengdijiasdk.protocol.packagev2.PackageV2Codec;
import com.zallalin.core.error.PadException;
import com.zallalin.device.common.DeviceCallback;
import com.zallalin.device.common.DeviceException;
import com.zallalin.device.common.bluetooth.BluetoothLink;
import com.zallalin.device.session.DeviceSession;
import com.zallalin.sdk.Container;

import java.text.MessageFormat;
import java.util.concurrent.TimeoutException;

public class DeviceChannel {
    /**
     * Obtained from the Container instance, not created here. Every send, receive and session call
     * goes through it rather than through the transport directly.
     */
    private DeviceSession device;
    /**
     * Used as the receive timeout for transceive and receive, and passed on to the transport. The
     * two-argument BluetoothDevice constructor sets 60000 ms.
     */
    private int timeoutMillis;
    private String address;
    private Context context;
    /**
     * Assigned by openTransport during construction, so setCallback and isConnected can use it
     * once any constructor returns.
     */
    BluetoothTransport transport ;
    private BluetoothLink bluetoothLink;
    public DeviceChannel(Context context, BluetoothDevice device) {
        this.context = context;
        this.address = device.getAddress();
        this.timeoutMillis = 60000;
        this.device = Container.getInstance().get(DeviceSession.class);
        registerCodec();
    }

    public DeviceChannel(Context context, BluetoothDevice device, int timeoutMillis) {
        this.context = context;
        this.address = device.getAddress();
        this.timeoutMillis = timeoutMillis;
        this.device = Container.getInstance().get(DeviceSession.class);
        registerCodec();
    }

    /**
     * Takes the device address as a string instead of a BluetoothDevice, and otherwise works like
     * the other constructors.
     */
    public DeviceChannel(Context context, String device, int timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
        this.address = device;
        this.device = Container.getInstance().get(DeviceSession.class);
        registerCodec();
    }
    /**
     * Builds a new link on the default adapter for the stored address and connects before
     * returning, and each call replaces the transport field. Context, address and timeout must
     * already be set, which is why the constructors assign them before calling registerCodec.
     */
    private BluetoothTransport openTransport() {
        transport = new BluetoothTransport();
        bluetoothLink = new BluetoothLink();
        bluetoothLink.setAdapter(BluetoothAdapter.getDefaultAdapter());
        bluetoothLink.setContext(context);
        getClass().getSimpleName();
        MessageFormat.format("", this.address, "");
        bluetoothLink.setAddress(address);
        bluetoothLink.setEnabled(true);
        transport.setBluetoothLink(bluetoothLink);
        transport.setContext(this.context);
        transport.setTimeoutMillis(this.timeoutMillis);
        transport.connect();
        return transport;
    }


    /**
     * Must run after device is assigned, because the new codec is installed as the session's
     * package handler. From then on, session send and receive are framed by PackageV2Codec over
     * this transport.
     */
    private void registerCodec() {
        BluetoothTransport transport = this.openTransport();
        PackageV2Codec codec = new PackageV2Codec(transport);
        this.device.setPackageHandler(codec);
    }

    public void disconnect() {
        if (transport != null) {
            transport.disconnect();
        }
    }

    public void setCallback(DeviceCallback callback) { this.transport.setCallback(callback); }

    /**
     * Runs one exchange inside its own session, and the reply waits up to timeoutMillis. The
     * finally block ends the session even when send or receive throws, so a failed exchange does
     * not leave the session open.
     */
    public byte[] transceive(byte[] data) throws PadException, DeviceException, TimeoutException {
        this.device.startSession();
        try {
            this.device.send(data);
            return this.device.receive(this.timeoutMillis);
        } finally {
            this.device.endSession();
        }
    }

    /**
     * Same as transceive, but uses the given receive timeout for this call instead of
     * timeoutMillis.
     */
    public byte[] transceiveWithTimeout(byte[] data, int timeout) throws PadException, DeviceException, TimeoutException {
        this.device.startSession();
        try {
            this.device.send(data);
            return this.device.receive(timeout);
        } finally {
            this.device.endSession();
        }
    }

    /**
     * Single-step counterpart of transceive. A manual exchange should follow the same order:
     * startSession, send, receive, endSession.
     */
    public void startSession() throws DeviceException { this.device.startSession(); }

    public void send(byte[] data) throws DeviceException { this.device.send(data); }

    public boolean isConnected() { return transport.isConnected(); }

    public void endSession() throws DeviceException { this.device.endSession(); }

    public byte[] receive() throws PadException, DeviceException, TimeoutException { return this.device.receive(this.timeoutMillis); }

    public void clearBuffer() { this.device.clearBuffer(); }

    public void flush() { this.device.flush(); }
}
