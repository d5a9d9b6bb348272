package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.logging.AppLogger;
import com.landicorp.util.ThreadUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Classic Bluetooth over the default adapter: switch, discovery, bonding and RFCOMM (SPP) sockets.
 * Adapter, bond and discovery broadcasts are passed to the abstract hooks; BluetoothManager2 turns
 * them into its blocking calls.
 */
public abstract class BluetoothBase {
    private static final String TAG = "landi_tag_andcomlib_BluetoothBase";
    /** Serial port profile: the service record both the test server and the client use. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String SERVER_NAME = "AndComLibTestServer";
    /** Index into BluetoothManager2.ConnectType: a secure socket to the SPP service record. */
    public static final int DEFAULT_CONNECT_TYPE = 2;
    private static final int POLL_MS = 10;

    public enum BondState {
        BOND_NONE, BOND_BONDING, BOND_BONDED
    }

    Context context;
    BluetoothAdapter adapter;
    BluetoothServerSocket serverSocket;
    BluetoothSocket clientSocket;
    BluetoothManager2.ConnectType connectType = BluetoothManager2.ConnectType.values()[DEFAULT_CONNECT_TYPE];
    boolean powerSaving;
    /** Sockets opened here and not yet closed; closeAll closes them. */
    final List<BluetoothSocket> openSockets = Collections.synchronizedList(new ArrayList<BluetoothSocket>());
    /** Sockets switched to non-blocking reads by setSocketBlocking. */
    final List<BluetoothSocket> nonBlocking = Collections.synchronizedList(new ArrayList<BluetoothSocket>());
    /** Devices found by discovery, by address: name, address and signal strength. */
    final Map<String, Map<String, String>> foundDevices = new LinkedHashMap<>();

    public abstract void onBluetoothOn();

    public abstract void onBluetoothOff();

    public abstract void onTurningOn();

    public abstract void onTurningOff();

    public abstract void onBondStateChanged(BondState state);

    public abstract void onDeviceFound(BluetoothDevice device);

    public abstract void onEnabled();

    public abstract void onDisabled();

    public BluetoothBase(Context context) {
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        this.context.registerReceiver(new StateReceiver(), filter);
    }

    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                        onBluetoothOn();
                        onEnabled();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothOff();
                        onDisabled();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        onTurningOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        onTurningOff();
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
                    case BluetoothDevice.BOND_BONDED:
                        onBondStateChanged(BondState.BOND_BONDED);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        onBondStateChanged(BondState.BOND_BONDING);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        onBondStateChanged(BondState.BOND_NONE);
                        break;
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                Map<String, String> found = new HashMap<>();
                found.put(BluetoothManager2.EXTRA_NAME, String.valueOf(device.getName()));
                found.put(BluetoothManager2.EXTRA_MAC, device.getAddress());
                found.put(BluetoothManager2.EXTRA_RSSI, String.valueOf(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
                synchronized (foundDevices) {
                    foundDevices.put(device.getAddress(), found);
                }
                onDeviceFound(device);
            }
        }
    }

    public boolean isBluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }

    /** The adapter is on and usable. */
    public boolean isInitialized() {
        return isBluetoothOn();
    }

    public boolean isReady() {
        return isBluetoothOn() && !adapter.isDiscovering();
    }

    public int getAdapterState() {
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    /** The adapter's scan mode (connectable, discoverable or none). */
    public int getScanState() {
        return adapter.getScanMode();
    }

    /** Asks the adapter to turn on or off; true when the request was accepted. */
    public boolean setBluetoothEnabled(boolean enable) {
        return enable ? adapter.enable() : adapter.disable();
    }

    public boolean disableBluetooth() {
        return adapter.disable();
    }

    public void startDiscovery() {
        synchronized (foundDevices) {
            foundDevices.clear();
        }
        adapter.startDiscovery();
    }

    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    /** Power saving stops any discovery and keeps it off until switched back. */
    public void setPowerSaving(boolean enabled) {
        powerSaving = enabled;
        if (enabled) {
            cancelDiscovery();
        }
    }

    public ArrayList<Map<String, String>> getDeviceMaps() {
        synchronized (foundDevices) {
            return new ArrayList<>(foundDevices.values());
        }
    }

    public List<BluetoothDevice> getPairedDevices() {
        return new ArrayList<>(adapter.getBondedDevices());
    }

    public BluetoothDevice getDeviceByMac(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    public int getBondState(BluetoothDevice device) {
        return device.getBondState();
    }

    public boolean isBonded(String mac) {
        return getDeviceByMac(mac).getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean startBond(String mac) {
        return getDeviceByMac(mac).createBond();
    }

    /** Removes the bond through the hidden BluetoothDevice.removeBond. */
    public boolean startUnbond(String mac) {
        try {
            Method removeBond = BluetoothDevice.class.getMethod("removeBond");
            return (Boolean) removeBond.invoke(getDeviceByMac(mac));
        } catch (Exception e) {
            AppLogger.logVerbose(TAG, "removeBond:" + e);
            return false;
        }
    }

    public String getDeviceName(BluetoothDevice device) {
        return device.getName();
    }

    public String getDeviceAlias(BluetoothDevice device) {
        return device.getAlias();
    }

    public int getDeviceType(BluetoothDevice device) {
        return device.getType();
    }

    public int getDeviceClass(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass == null ? 0 : bluetoothClass.getDeviceClass();
    }

    /** The remote device's name, waiting up to waitMs for it to become known. */
    public String getDeviceNameByMac(String mac, int waitMs) {
        BluetoothDevice device = getDeviceByMac(mac);
        String name = device.getName();
        for (int waited = 0; name == null && waited < waitMs; waited += POLL_MS) {
            ThreadUtils2.sleep(POLL_MS);
            name = device.getName();
        }
        return name;
    }

    public String getLocalName() {
        return adapter.getName();
    }

    public String getLocalAddress() {
        return adapter.getAddress();
    }

    public void setName(String name) {
        adapter.setName(name);
    }

    /**
     * Creates a socket of connect type index connectType (see BluetoothManager2.ConnectType). The
     * two channel types use port; the service-record types use the SPP record.
     */
    public BluetoothSocket createSocketWithType(BluetoothDevice device, int connectType, int port) {
        BluetoothManager2.ConnectType type = BluetoothManager2.ConnectType.values()[connectType];
        try {
            BluetoothSocket socket;
            switch (type) {
                case CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD:
                    socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    break;
                case CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET:
                    socket = (BluetoothSocket) BluetoothDevice.class.getMethod("createInsecureRfcommSocket", int.class).invoke(device, port);
                    break;
                case CONNECT_TYPE_CREATE_RF_COMM_SOCKET:
                    socket = (BluetoothSocket) BluetoothDevice.class.getMethod("createRfcommSocket", int.class).invoke(device, port);
                    break;
                default:
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    break;
            }
            this.connectType = type;
            return socket;
        } catch (Exception e) {
            AppLogger.logVerbose(TAG, "createSocket " + type + ":" + e);
            return null;
        }
    }

    /** Secure sockets only: the insecure types are taken as their secure counterparts. */
    public BluetoothSocket createSecureSocketWithType(BluetoothDevice device, int connectType, int port) {
        BluetoothManager2.ConnectType type = BluetoothManager2.ConnectType.values()[connectType];
        if (type == BluetoothManager2.ConnectType.CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET) {
            connectType = BluetoothManager2.ConnectType.CONNECT_TYPE_CREATE_RF_COMM_SOCKET.ordinal();
        } else if (type == BluetoothManager2.ConnectType.CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD) {
            connectType = BluetoothManager2.ConnectType.CONNECT_TYPE_CREATE_RF_COMM_SOCKET_TO_SERVICE_RECORD.ordinal();
        }
        return createSocketWithType(device, connectType, port);
    }

    public BluetoothManager2.ConnectType getConnectType() {
        return connectType;
    }

    /**
     * Connects a new socket of the current connect type to mac; null when the connect fails.
     * Discovery is cancelled first, because it slows connecting down.
     */
    public BluetoothSocket getSocketForMac(String mac) {
        BluetoothSocket socket = createSocketWithType(getDeviceByMac(mac), connectType.ordinal(), 1);
        if (socket == null) {
            return null;
        }
        adapter.cancelDiscovery();
        try {
            socket.connect();
        } catch (IOException e) {
            AppLogger.logVerbose(TAG, "connect " + mac + ":" + e.getMessage());
            closeSocket(socket);
            return null;
        }
        openSockets.add(socket);
        clientSocket = socket;
        return socket;
    }

    public boolean isConnected() {
        return clientSocket != null && clientSocket.isConnected();
    }

    /** The listening SPP server socket, opened on first use; null when it cannot be opened. */
    public synchronized BluetoothServerSocket getServerSocket() {
        if (serverSocket == null) {
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVER_NAME, SPP_UUID);
            } catch (IOException e) {
                AppLogger.logVerbose(TAG, "listen:" + e.getMessage());
            }
        }
        return serverSocket;
    }

    public boolean isServerRunning() {
        return serverSocket != null;
    }

    /** Waits for a client; null when the server socket is closed or fails. */
    public BluetoothSocket acceptSocket(BluetoothServerSocket bss) {
        try {
            BluetoothSocket socket = bss.accept();
            openSockets.add(socket);
            return socket;
        } catch (IOException e) {
            AppLogger.logVerbose(TAG, "accept:" + e.getMessage());
            return null;
        }
    }

    public synchronized boolean closeServerSocket(BluetoothServerSocket bss) {
        try {
            bss.close();
            if (bss == serverSocket) {
                serverSocket = null;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean closeSocket(BluetoothSocket bs) {
        openSockets.remove(bs);
        nonBlocking.remove(bs);
        if (bs == clientSocket) {
            clientSocket = null;
        }
        try {
            bs.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the server socket and every socket still open. */
    public void closeAll() {
        BluetoothServerSocket server = serverSocket;
        if (server != null) {
            closeServerSocket(server);
        }
        for (BluetoothSocket socket : new ArrayList<>(openSockets)) {
            closeSocket(socket);
        }
    }

    /**
     * Blocking sockets make readSocket wait for data up to its timeout; non-blocking ones return
     * what has arrived at once. False for a socket that is not connected.
     */
    public boolean setSocketBlocking(BluetoothSocket bs, boolean blocking) {
        if (bs == null || !bs.isConnected()) {
            return false;
        }
        nonBlocking.remove(bs);
        if (!blocking) {
            nonBlocking.add(bs);
        }
        return true;
    }

    public boolean writeSocket(BluetoothSocket bs, byte[] data) {
        return writeSocketBytes(bs, data) == data.length;
    }

    /** Bytes written, or -1 when the write fails. */
    public int writeSocketBytes(BluetoothSocket bs, byte[] data) {
        try {
            bs.getOutputStream().write(data);
            bs.getOutputStream().flush();
            return data.length;
        } catch (IOException e) {
            AppLogger.logVerbose(TAG, "write:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Reads what arrives into data, waiting up to timeoutMs for the first bytes (no wait on a
     * non-blocking socket). Returns the count, 0 when nothing came, -1 when the link is down.
     */
    public int readSocket(BluetoothSocket bs, byte[] data, int timeoutMs) {
        try {
            InputStream in = bs.getInputStream();
            int wait = nonBlocking.contains(bs) ? 0 : timeoutMs;
            for (int waited = 0; in.available() == 0 && waited < wait; waited += POLL_MS) {
                ThreadUtils2.sleep(POLL_MS);
            }
            int available = in.available();
            return available == 0 ? 0 : in.read(data, 0, Math.min(available, data.length));
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Reads until len bytes are in data or timeout ms have passed. Returns the count read, -1 when
     * the link is down before any byte came.
     */
    public int readSocketWithTimeout(BluetoothSocket bs, byte[] data, int len, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        int total = 0;
        try {
            InputStream in = bs.getInputStream();
            while (total < len && System.currentTimeMillis() < end) {
                if (in.available() > 0) {
                    int n = in.read(data, total, Math.min(in.available(), len - total));
                    if (n < 0) {
                        break;
                    }
                    total += n;
                } else {
                    ThreadUtils2.sleep(POLL_MS);
                }
            }
        } catch (IOException e) {
            return total == 0 ? -1 : total;
        }
        return total;
    }
}
