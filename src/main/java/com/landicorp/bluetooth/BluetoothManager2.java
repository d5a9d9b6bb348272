/*
 * Wraps a classic Bluetooth helper (a StateCallback subclass of BluetoothBase) and adds blocking
 * versions of adapter on/off, bond and unbond. Each of these closes a ConditionVariable, starts
 * the operation and, if asked, waits up to TIMEOUT_MS for a StateCallback override to open it. The
 * callback also maintains a cached adapter state and enabled/disabled flags, seeded by initState
 * in the constructor. Most other public methods pass straight to the helper for sockets,
 * discovery, device lookup and local adapter settings, while sendAndVerify combines socket lookup,
 * write and a timed read into an echo check.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ConditionVariable;

import com.landicorp.file.FileUtil;
import com.landicorp.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙类
 * <p>
 * 功能：
 * 1.传统设备蓝牙扫描，蓝牙数控，蓝牙配对，获取配对信息等操作
 * 2.传统设备蓝牙发送数据
 * <p/>
 */
public class BluetoothManager2 {

    /**
     * The StateCallback built in the constructor; every delegated call and every lock-opening
     * callback goes through this one object.
     */
    BluetoothBase bluetooth;
    /* 上下文对象 */
    Context context;

    /* 部分状态异步回调类 */
    class StateCallback extends BluetoothBase {
        public StateCallback(Context context) {
            super(context);
        }

        /**
         * Final ON and OFF both open enableLock; enableBluetooth decides success by comparing
         * adapterState with the requested state.
         */
        @Override
        public void onBluetoothOn() {
            BluetoothManager2.this.adapterState = BluetoothAdapter.STATE_ON;
            BluetoothManager2.this.enableLock.open();
        }

        @Override
        public void onBluetoothOff() {
            BluetoothManager2.this.adapterState = BluetoothAdapter.STATE_OFF;
            BluetoothManager2.this.enableLock.open();
        }

        @Override
        public void onTurningOn() {
            BluetoothManager2.this.adapterState = BluetoothAdapter.STATE_TURNING_ON;
        }

        @Override
        public void onTurningOff() {
            BluetoothManager2.this.adapterState = BluetoothAdapter.STATE_TURNING_OFF;
        }

        @Override
        public void onBondStateChanged(BluetoothBase.BondState state) {
            // BONDED releases bondDevice and NONE releases unbondDevice; any other bond state
            // opens neither, so those waits continue.
            if (state == BluetoothBase.BondState.BOND_BONDED) {
                BluetoothManager2.this.bondedLock.open();
            }
            if (state == BluetoothBase.BondState.BOND_NONE) {
                BluetoothManager2.this.unbondedLock.open();
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
        }

        @Override
        public void onEnabled() {
            // Enabling sets both cache flags, while onDisabled below sets only disabled and leaves
            // enabled untouched.
            BluetoothManager2.this.enabled = true;
            BluetoothManager2.this.disabled = false;
        }

        @Override
        public void onDisabled() {
            BluetoothManager2.this.disabled = true;
        }
    }

    public enum ConnectType {
        /**
         * Names four ways a socket to the remote device can be created; getConnectType reports
         * which one the helper uses.
         */
        CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET_TO_SERVICE_RECORD, CONNECT_TYPE_CREATE_INSECURE_RF_COMM_SOCKET, CONNECT_TYPE_CREATE_RF_COMM_SOCKET_TO_SERVICE_RECORD, CONNECT_TYPE_CREATE_RF_COMM_SOCKET,
    }

    private static final String TAG = "landi_tag_andcomlib_bluetooth";
    /* 最外层开启后的初始状态为OFF */
    private int adapterState = BluetoothAdapter.STATE_OFF;
    /* 是否初始化的状态缓存 */
    private boolean enabled;
    /**
     * Paired with enabled; initState sets the two as opposites from isInitialized.
     */
    private boolean disabled;

    /* 开启或者关闭的阻塞锁 */
    ConditionVariable enableLock = new ConditionVariable();
    /* 配对的阻塞锁 */
    ConditionVariable bondedLock = new ConditionVariable();
    /* 取消配对的阻塞锁 */
    ConditionVariable unbondedLock = new ConditionVariable();

    /**
     * Upper bound, 30 seconds, for the enable, bond and unbond waits.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * 使用组合方式实现功能需将上下文传入构造方法
     *
     * @param context context
     */
    public BluetoothManager2(Context context) {
        this.context = context;
        // The helper must exist before initState, which queries it for adapter and initialization
        // state.
        bluetooth = new StateCallback(context);
        initState();
    }

    /*获取蓝牙本地地址是否合法 */
    public static boolean isValidAddress(String address) {
        // Uses the platform check, which accepts only the colon-separated form with uppercase hex
        // digits, so lowercase letters fail.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /* 初始化是否启动 */
    private boolean isEnabledCached() {
        return enabled;
    }

    /* 获取状态时是否启动 */
    private boolean isDisabledCached() {
        return disabled;
    }

    private void initState() {
        adapterState = isBluetoothOn() ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        // An initialized helper gives enabled true and disabled false; otherwise the reverse.
        if (isInitialized()) {
            disabled = false;
            enabled = true;
        } else {
            disabled = true;
            enabled = false;
        }
    }

    public int getBondState(BluetoothDevice dev) {
        // Returns -1 when the helper throws, so callers must treat -1 as unknown rather than a
        // bond state.
        int state = -1;
        try {
            state = bluetooth.getBondState(dev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /* 传统设备蓝牙接收数据 */
    public int readSocket(BluetoothSocket bs, byte[] data, int timeoutMs) {
        return bluetooth.readSocket(bs, data, timeoutMs);
    }

    /* 传统设备蓝牙接收数据带超时 */
    public int readSocketWithTimeout(BluetoothSocket bs, byte[] data, int len, int timeOut) {
        return bluetooth.readSocketWithTimeout(bs, data, len, timeOut);
    }

    /**
     * 传统设备蓝牙使用连接方式传送数据
     *
     * @param mac  mac
     * @param port port
     * @return
     */
    public BluetoothSocket createSocket(String mac, int port) {
        BluetoothDevice bd = bluetooth.getDeviceByMac(mac);
        // Same as createSocketWithType but fixed to the helper's default connect type.
        return bluetooth.createSocketWithType(bd, BluetoothBase.DEFAULT_CONNECT_TYPE, port);
    }

    /* 创建传统设备蓝牙发送接收数据方式 */
    public BluetoothSocket createSocketWithType(String mac, int connectType, int port) {
        BluetoothDevice bd = bluetooth.getDeviceByMac(mac);
        return bluetooth.createSocketWithType(bd, connectType, port);
    }

    /* 取消传统设备蓝牙扫描 */
    public void cancelDiscovery() {
        bluetooth.cancelDiscovery();
    }

    /* 设置传统设备蓝牙省电模式 */
    public void setPowerSaving(boolean arg0) {
        bluetooth.setPowerSaving(arg0);
    }

    /* 传统设备蓝牙关闭SeverSocket */
    public boolean closeServerSocket(BluetoothServerSocket bss) {
        return bluetooth.closeServerSocket(bss);
    }

    /* 传统设备蓝牙关闭socket */
    public boolean closeSocket(BluetoothSocket bs) {
        return bluetooth.closeSocket(bs);
    }

    /* 传统设备蓝牙阻塞式设置socket */
    public boolean setSocketBlocking(BluetoothSocket bs, boolean blocking) {
        return bluetooth.setSocketBlocking(bs, blocking);
    }

    /* 传统设备蓝牙发送数据 */
    public boolean writeSocket(BluetoothSocket bs, byte[] data) {
        return bluetooth.writeSocket(bs, data);
    }

    /**
     * 配对方法
     *
     * @param mac            mac
     * @param waiteForOpened waiteForOpened
     * @return 是否成功
     */
    public boolean bondDevice(String mac, boolean waiteForOpened) {
        // An already bonded device returns true at once. Without waiting, the result is
        // startBond's return value; with waiting, that value is replaced by whether BOND_BONDED
        // arrived within TIMEOUT_MS, so a rejected startBond can still report true if bonding
        // completes anyway.
        boolean result = false;
        if (!isBonded(mac)) {
            bondedLock.close();
            result = bluetooth.startBond(mac);
            if (waiteForOpened) {
                result = bondedLock.block(TIMEOUT_MS);
                bondedLock.close();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 发送数据并读回校验
     *
     * @param mac  mac
     * @param data 数据
     * @return 是否成功
     */
    public boolean sendAndVerify(String mac, byte[] data) {
        // Echo check: gets a socket for the MAC, writes data, then reads back exactly data.length
        // bytes within 10 seconds and compares them. For 16 bytes sent, a read of 12 bytes or any
        // differing byte gives false.
        boolean result = false;
        BluetoothSocket socket = null;
        byte[] cmpBuf = new byte[data.length];
        long t = System.currentTimeMillis();
        socket = getSocketForMac(mac);
        // t ends up as the milliseconds spent obtaining the socket, which is only logged.
        t = System.currentTimeMillis() - t;
        if (socket != null) {
            AppLogger.logVerbose(TAG, "connect Time = " + t);
            result = writeSocket(socket, data);
            if (result) {
                int read = readSocketWithTimeout(socket, cmpBuf, cmpBuf.length, 10000);
                result = read == cmpBuf.length && FileUtil.contentEquals(data, cmpBuf);
                if (result) {
                    AppLogger.logVerbose(TAG, "cmpBuf success");
                }
                closeSocket(socket);
            }
        }
        return result;
    }

    /**
     * 蓝牙开关
     *
     * @param enable
     * @param waitForOpened
     * @return
     */
    public boolean enableBluetooth(boolean enable, boolean waitForOpened) {
        // Mirrors the LE switch: a matching adapter returns true at once. The wait happens only
        // when the request was accepted and waiting was asked for; then a timeout or a final state
        // opposite to enable gives false.
        boolean result = false;
        if (isBluetoothOn() != enable) {
            // Closed before the request so only a callback after it releases the wait.
            enableLock.close();
            result = bluetooth.setBluetoothEnabled(enable);
            if (waitForOpened && result) {
                if (enableLock.block(TIMEOUT_MS)) {
                    if (enable ? adapterState == BluetoothAdapter.STATE_ON : adapterState == BluetoothAdapter.STATE_OFF) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                // Closed after the wait so the next call starts from a closed lock.
                enableLock.close();
            }

        } else {
            result = true;
        }
        AppLogger.logVerbose(TAG, "bluetoothEnable(" + enable + ","
                + waitForOpened + ")  = " + result);
        return result;
    }

    /* 发送字节流通信 */
    public int writeSocketBytes(BluetoothSocket bs, byte[] b) {
        return bluetooth.writeSocketBytes(bs, b);
    }

    /* 接收SeverSocket */
    public BluetoothSocket acceptSocket(BluetoothServerSocket bss) {
        return bluetooth.acceptSocket(bss);
    }

    /* 通信及安全连接 */
    public BluetoothSocket createSecureSocket(String mac, int port) {
        BluetoothDevice bd = bluetooth.getDeviceByMac(mac);
        return bluetooth.createSecureSocketWithType(bd,
                BluetoothBase.DEFAULT_CONNECT_TYPE, port);
    }

    /* 获取设备名称 */
    public String getDeviceName(BluetoothDevice bd) {
        return bluetooth.getDeviceName(bd);
    }

    /* 开始蓝牙扫描 */
    public void startDiscovery() {
        bluetooth.startDiscovery();
    }

    /**
     * 是否已经配对
     *
     * @param mac mac
     * @return
     */
    public boolean isBonded(String mac) {
        return bluetooth.isBonded(mac);
    }

    /**
     * 是否取消配对
     *
     * @param mac            mac
     * @param waiteForClosed waiteForClosed
     * @return
     */
    public boolean unbondDevice(String mac, boolean waiteForClosed) {
        // Mirror of bondDevice: an unbonded device returns true at once, and with waiting the
        // result becomes whether BOND_NONE arrived within TIMEOUT_MS.
        boolean result = false;
        if (bluetooth.isBonded(mac)) {
            unbondedLock.close();
            result = bluetooth.startUnbond(mac);
            if (waiteForClosed) {
                result = unbondedLock.block(TIMEOUT_MS);
                unbondedLock.close();
            }
        } else {
            result = true;
        }
        return result;
    }

    /* 获取蓝牙状态 */
    public int getAdapterState() {
        // Returns the value cached from callbacks, whereas getState asks the helper directly.
        AppLogger.logVerbose(TAG, "getBluetoothAdapterState:" + adapterState);
        return adapterState;
    }

    /**
     * 获取蓝牙rssi(暂无此方法)
     *
     * @param mac mac
     * @return
     */
    public int getDeviceRssi(String mac) {
        BluetoothDevice bd = bluetooth.getDeviceByMac(mac);
        return getDeviceClass(bd);
    }

    /* 获取代表设备的别名 */
    public String getDeviceAlias(BluetoothDevice arg0) {
        return bluetooth.getDeviceAlias(arg0);
    }

    /* 获取代表设备的型号 */
    public int getDeviceType(BluetoothDevice arg0) {
        return bluetooth.getDeviceType(arg0);
    }

    /* 获取mac 代表的设备 */
    public BluetoothDevice getDeviceByMac(String mac) {
        return bluetooth.getDeviceByMac(mac);
    }

    /* 蓝牙开启状态 */
    public boolean isBluetoothOn() {
        return bluetooth.isBluetoothOn();
    }

    /* 获取代表设备class */
    public int getDeviceClass(BluetoothDevice arg0) {
        return bluetooth.getDeviceClass(arg0);
    }

    /* 获取mac代表的socket */
    public BluetoothSocket getSocketForMac(String mac) {
        return bluetooth.getSocketForMac(mac);
    }

    /**
     * 获取本地名称
     *
     * @return 本地名称
     */
    public String getLocalName() {
        return bluetooth.getLocalName();
    }

    /**
     * 获取本地地址
     *
     * @return 本地地址
     */
    public String getLocalAddress() {
        return bluetooth.getLocalAddress();
    }

    /**
     * 设置蓝牙名称
     *
     * @param name 名称
     */
    public void setName(String name) {
        bluetooth.setName(name);
    }

    /**
     * 获取ble名称
     *
     * @param mac 地址
     * @return 设备名称
     */
    public String getDeviceNameByMac(String mac) {
        return bluetooth.getDeviceNameByMac(mac, 0);
    }


    public boolean disableBluetooth() {
        // Clears only the enabled cache before delegating; disabled keeps its previous value.
        enabled = false;
        return bluetooth.disableBluetooth();
    }

    public boolean isServerRunning() {
        return bluetooth.isServerRunning();
    }

    public boolean isInitialized() {
        return bluetooth.isInitialized();
    }

    public ArrayList<Map<String, String>> getDeviceMaps() {
        return bluetooth.getDeviceMaps();
    }

    /**
     * 获取配对的设备列表
     *
     * @return
     */
    public List<BluetoothDevice> getPairedDevices() {
        return bluetooth.getPairedDevices();
    }

    public int getScanState() {
        return bluetooth.getScanState();
    }

    public void closeAll() {
        bluetooth.closeAll();
    }


    public final static String EXTRA_NAME = "extra_name";
    public final static String EXTRA_MAC = "extra_mac";
    public final static String EXTRA_RSSI = "extra_rssi";


    /**
     * Live adapter state from the helper, not the cached adapterState.
     */
    public int getState() {
        return bluetooth.getAdapterState();
    }

    public BluetoothServerSocket getServerSocket() {
        return bluetooth.getServerSocket();
    }

    public boolean isConnected() {
        return bluetooth.isConnected();
    }

    /**
     * 获取连接方式
     *
     * @return
     */
    public ConnectType getConnectType() {
        return bluetooth.getConnectType();

    }

    /**
     * 获取设备是否可用
     *
     * @return
     */
    public boolean isReady() {
        return bluetooth.isReady();
    }

}
