/*
 * Wraps a Bluetooth communication manager and a Bluetooth pairing manager for the test adapter,
 * passing open, exchange, cancel and close calls through and returning their codes unchanged. The
 * byte-array overloads of exchangeData convert their input to a List<Byte> with ResponseUtils and
 * then call the list overloads. searchBluetooth works with the inner listener through the shared
 * fields targetAddress, deviceFound and discoverCondition. The listener opens the condition when
 * the target MAC appears, or when discovery ends without it, and the calling thread blocks until
 * then or until a timeout. The pairing and power methods cancel discovery before changing the bond
 * or radio state and restart it afterwards.
 */
package com.landicorp.test.adapter;

import android.content.Context;
import android.os.ConditionVariable;

import com.landicorp.bluetooth.BluetoothManager2;
import com.landicorp.bluetooth.comm.api.BluetoothCommManager;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.test.util.ResponseUtils;

import java.util.List;

public class BluetoothNativeUtils {
    private static final String TAG = "landi_tag_mpaylib_BluetoothNativeUtils";

    Context context;
    BluetoothManager2 bluetoothManager;
    BluetoothCommManager commManager;

    /**
     * Every open call overwrites these, so they hold the start and end times of the most recent
     * open only.
     */
    long startTimeMillis;
    long endTimeMillis;
    /**
     * Opened by the listener and blocked on by searchBluetooth; searchBluetooth closes it again
     * after waiting so the next search blocks afresh.
     */
    ConditionVariable discoverCondition = new ConditionVariable();
    /**
     * Reset to false at the start of each search and set to true only by the listener on a MAC
     * match; read after the wait ends.
     */
    boolean deviceFound = false;
    /**
     * Compared with equals against each discovered identifier, so the match is exact and
     * case-sensitive: "AA:BB" does not match "aa:bb".
     */
    String targetAddress = "";

    /**
     * Each instance creates its own BluetoothManager2, while the communication manager comes from
     * the static getInstance3 factory.
     */
    public BluetoothNativeUtils(Context context) {
        this.context = context;
        commManager = BluetoothCommManager.getInstance3(context);
        bluetoothManager = new BluetoothManager2(context);
    }

    private int getLibStatus() {
        int status = BluetoothCommManager.getLastStatusCode();
        return status;    }

    /**
     * Searches with both the classic and BLE flags set to true; the overload below lets the caller
     * choose each flag.
     */
    public int searchDevices(CommunicationManagerBase.DeviceSearchListener l, long timeout,Context context){
        return CommunicationManagerBase.searchDevices(l, true, true, timeout,context);
    }

    public int searchDevices(CommunicationManagerBase.DeviceSearchListener l, boolean searchBtClassic,
                             boolean searchBle, long timeout,Context context) {
        return CommunicationManagerBase.searchDevices(l, searchBtClassic, searchBle, timeout, context);
    }

    /**
     * Times the open call into the shared timestamp fields; the return code is passed back
     * unchanged.
     */
    public int openDevice(String device) {
        String log = "openDevice(" + device + ")...";
        startTimeMillis = System.currentTimeMillis();
        int r = commManager.openDevice(device);
        endTimeMillis = System.currentTimeMillis();
        log = "openDevice(" + device + "" + r
                + " ; coast time:" + (endTimeMillis - startTimeMillis);
        return r;
    }

    public int openDevice(String device, CommunicationCallBack callBack) {
        String log = "openDevice(" + device + ",callback)...";
        startTimeMillis = System.currentTimeMillis();
        int r = commManager.openDevice(device, callBack);
        endTimeMillis = System.currentTimeMillis();
        log = "openDevice(" + device + ",callback) end.ret:" + r
                + " ; coast time:" + (endTimeMillis - startTimeMillis);
        return r;
    }

    /**
     * Passes the PIN through to the library's openDeviceWithSetpin with the callback.
     */
    public int openDeviceWithSetPin(String deviceInfo, String pin, CommunicationCallBack callBack) {
        String log = "openDeviceWithSetpin(" + deviceInfo + "," + pin + ",callback)...";
        startTimeMillis = System.currentTimeMillis();
        int r = commManager.openDeviceWithSetpin(deviceInfo, pin, callBack);
        endTimeMillis = System.currentTimeMillis();
        log = "openDeviceWithSetpin(" + deviceInfo + "," + pin + ",callback) end.ret:" + r
                + " ; coast time:" + (endTimeMillis - startTimeMillis);
        return r;
    }

    /**
     * cmd must be non-null, because cmd.size() is read before the call is delegated.
     */
    public int exchangeData(List<Byte> cmd, long timeout) {
        String log = "exchangeData(cmd length:" + cmd.size() + " ," + timeout + ")...";
        int r = commManager.exchangeData(cmd, timeout);
        log = "exchangeData(cmd length:" + cmd.size() + " ," + timeout + ""
                + r;
        return r;
    }

    public int exchangeData(List<Byte> cmd, long timeout,
                              CommunicationCallBack callBack) {
        String log = "exchangeData(cmd length:" + cmd.size() + " ," + timeout + ",callback)...";

        int r = commManager.exchangeData(cmd, timeout, callBack);
        log = "exchangeData(cmd length:" + cmd.size() + " ," + timeout + ",callback) end.ret:" + r;
        return r;
    }

    /**
     * Boxes the array into a list first; for example, {0x01, 0x02} becomes a two-element
     * List<Byte>. A null array throws inside toByteList.
     */
    public int exchangeData(byte[] cmd, long timeout) {

        return exchangeData(ResponseUtils.toByteList(cmd), timeout);
    }

    public int exchangeData(byte[] cmd, long timeout, CommunicationCallBack callBack) {
        return exchangeData(ResponseUtils.toByteList(cmd), timeout, callBack);
    }

    public String getLibVersion() {
        String ver = BluetoothCommManager.getVersion();
        String log = "getLibVersion() = " + ver;

        return ver;
    }

    /**
     * When the search starts (r == 0), the thread waits for the listener or for 3000 ms more than
     * the timeout; a timeout of 10000 waits at most 13000 ms. When the search does not start,
     * there is no wait and the result is the freshly reset flag.
     */
    public boolean searchBluetooth(Context context, long timeout, String macAddress) {
        this.targetAddress = macAddress;
        deviceFound = false;
        int r = searchDevices(new BluetoothSearchListener(), timeout, context);
        if (r == 0) {
            discoverCondition.block(3000 + timeout);
            // Closing resets the condition; if it stayed open, the next search's block would
            // return at once.
            discoverCondition.close();
        }

        String log = "searchBluetooth(" + timeout + " , " + macAddress + " ) = " + deviceFound;

        return deviceFound;
    }

    /**
     * Discovery is restarted whatever bondDevice returns, and that boolean is returned as is.
     */
    public boolean connectBluetooth(String mac, boolean isUseLastLinkKey) {
        bluetoothManager.cancelDiscovery();

        boolean isSuccess = bluetoothManager.bondDevice(mac, isUseLastLinkKey);

        bluetoothManager.startDiscovery();
        return isSuccess;
    }

    public boolean setBluetoothEnabled(boolean enable, boolean isUseLastLinkKey) {
        bluetoothManager.cancelDiscovery();

        boolean isSuccess = bluetoothManager.enableBluetooth(enable, isUseLastLinkKey);

        bluetoothManager.startDiscovery();
        return isSuccess;
    }

    public int cancelExchange() {
        int r = commManager.cancelExchange();

        String log = "cancelExchange() end.ret:" + r;

        return r;
    }

    /**
     * Always passes true as the second unbondDevice argument and, unlike disconnectBluetooth,
     * leaves discovery alone.
     */
    public boolean unpairBluetooth(String mac) {
        return bluetoothManager.unbondDevice(mac, true);
    }

    /**
     * Calls the same unbondDevice as unpairBluetooth, but with the caller's flag and with
     * discovery paused around it.
     */
    public boolean disconnectBluetooth(String mac, boolean isUseLastLinkKey) {
        bluetoothManager.cancelDiscovery();

        boolean isSuccess = bluetoothManager.unbondDevice(mac, isUseLastLinkKey);

        bluetoothManager.startDiscovery();
        return isSuccess;
    }

    public void closeResource() {
        commManager.closeResource();
    }

    public void closeDevice() {
        commManager.closeDevice();
    }

    /**
     * Returns the library's static last error code, widened from short to int with sign extension,
     * so -1 stays -1.
     */
    public int getRfCommMethodNum() {
        short r = BluetoothCommManager.getLastErrorCode();
        String log = "getRfCommMethodNum() end.ret:" + r;

        return r;
    }

    public boolean isBluetoothEnabled() {
        boolean ret = bluetoothManager.isBluetoothOn();

        String log = "isBluetoothEnable:" + ret;

        return ret;
    }

    /**
     * Non-static inner class, so its callbacks write the outer instance's search fields directly.
     */
    class BluetoothSearchListener implements CommunicationManagerBase.DeviceSearchListener {

        @Override
        public void discoverOneDevice(DeviceInfo deviceInfo) {
            String log = "discoverOneDevice name:" + deviceInfo.getName() + " mac:" + deviceInfo.getIdentifier();

            if (deviceInfo.getIdentifier().equals(targetAddress)) {
                deviceFound = true;

                // Opening the condition wakes the blocked search thread at once, before discovery
                // completes.
                discoverCondition.open();
            }
        }

        @Override
        public void discoverComplete() {
            // Opens the condition only when no match was seen, since a match has already opened
            // it.
            if (!deviceFound) {
                discoverCondition.open();
            }
        }
    }
}
