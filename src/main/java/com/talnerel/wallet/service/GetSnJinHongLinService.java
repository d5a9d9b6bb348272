/*
 * Fetches a card reader's serial number over Bluetooth by driving BluetoothCommmanager and
 * reacting to its BlueStateListenerCallback events. getsn stores the context, device and result
 * listener and connects by device id; a successful connection triggers a device-info request, and
 * the SN is picked out of the map that arrives in onDeviceInfo. Every outcome, success or failure,
 * goes to GetSnInterface.getsn as a flag, a message, the device id, the name and the SN.
 * toCloseDev disconnects and tells the listener, and the disconnect event then releases the
 * manager's resources. The card, key and PIN callbacks are left empty, since this class only reads
 * the SN.
 */
package com.talnerel.wallet.service;

import android.content.Context;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*=========================获取sn相关==========================*/
public class GetSnJinHongLinService implements BlueStateListenerCallback {
    private static final String TAG = "JinHongLin.GetSn";
    private final boolean isLog = true;
    private Context context;
    private DevInfo chooseDevice;
    private BluetoothCommmanager bluetoothComm = null;
    private String sn;
    private GetSnInterface getSnInterface;

    public GetSnJinHongLinService() {
    }

    public void getsn(Context context, DevInfo chooseDevice, GetSnInterface getSnInterface) {
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.getSnInterface = getSnInterface;
        // The manager is obtained with this object as its callback, so all connection and device
        // events below land on this instance.
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        startOpenDev();
    }

    private void startOpenDev() {
        // No result is returned here: the outcome arrives later as onBluetoothConected or
        // onBluetoothConectedFail.
        bluetoothComm.connect(chooseDevice.getId());
    }

    @Override
    public void onBluetoothIng() {
        Utils.isLogInfo(TAG, "正在连接", isLog);

    }

    @Override
    public void onBluetoothConected() {
        // Second step of the chain: once connected, request the device info, whose map is
        // delivered to onDeviceInfo.
        bluetoothComm.getSN();
    }

    @Override
    public void onBluetoothConectedFail() {
        Utils.isLogError(TAG, "onBluetoothConectedFail", isLog);
        // Failures pass empty strings for message, id, name and SN, so a listener must check the
        // flag before using the other values.
        getSnInterface.getsn(false, "", "", "", "");
    }

    @Override
    public void onBluetoothPowerOff() {

    }

    @Override
    public void onBluetoothPowerOn() {

    }

    @Override
    public void onScanTimeout() {

    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> result) {

    }

    public void toCloseDev(Context context, GetSnInterface getSnInterface) {
        this.context = context;
        this.getSnInterface = getSnInterface;
        closeDev();
    }

    private void closeDev() {
        // If getsn was never called there is no device or manager, so nothing is disconnected and
        // the listener is not told.
        if (chooseDevice != null) {
            bluetoothComm.disconnect();
            getSnInterface.closeDev();
        }
    }

    @Override
    public void onBluetoothDisconnected() {
        // Resources are released here, after the disconnect event, not in closeDev itself.
        bluetoothComm.closeResource();
    }


    /**
     * 错误信息
     *
     * @param nReuslt
     * @param MsgData
     */
    @Override
    public void onError(int nReuslt, String MsgData) {
        Utils.isLogError(TAG, "GetSnJinHongLinService -> 错误:" + nReuslt + ":" + MsgData, isLog);
        // Unlike a connection failure, the SDK's message text is passed on to the listener; the
        // numeric code is only logged.
        getSnInterface.getsn(false, MsgData, "", "", "");
    }

    @Override
    public void getGetSucess(boolean arg0, String arg1, String arg2) {

    }

    @Override
    public void getMacSucess(String arg0) {

    }

    /**
     * 将磁道分离回调数据
     */
    @Override
    public void swipCardSucess(String arg0) {

    }

    /**
     * pin值回调
     */
    @Override
    public void swipPinSucess(String arg0) {

    }

    @Override
    public void onSetSucc(Boolean arg0) {

    }

    @Override
    public void onTimeout() {

    }

    /**
     * 得到设备信息，获取到sn
     *
     * @param arg0
     */
    @Override
    public void onDeviceInfo(Map<String, String> arg0) {
        // Linear scan for the exact, case-sensitive key "SN"; the first match wins and ends the
        // loop, e.g. {"KSN"->"X", "SN"->"A1"} yields "A1".
        Iterator iter = arg0.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iter.next();
            if ("SN".equals(entry.getKey())) {
                sn = entry.getValue();
                break;
            }
        }
        Utils.isLogInfo(TAG, "sn获取成功:" + sn, isLog);
        // Both null and empty count as failure; on success the chosen device's id and name are
        // returned together with the SN.
        if (sn != null && !sn.isEmpty()) {
            getSnInterface.getsn(true, "", chooseDevice.getId(), chooseDevice.getName(), sn);

        } else {
            Utils.isLogError(TAG, "sn获取失败:" + sn, isLog);
            getSnInterface.getsn(false, "", "", "", "");
        }
    }

    @Override
    public void onLoadMasterKeySucc(Boolean arg0) {

    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onReadCardData(Map arg0) {

    }

    @Override
    public void onLoadWorkKeySucc(Boolean arg0) {

    }

    @Override
    public void onDetectIC() {

    }

    @Override
    public void onWaitingForCardSwipe() {

    }

}
