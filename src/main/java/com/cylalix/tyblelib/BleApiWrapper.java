/*
 * Thin front end over one DeviceBLEApi instance, which is created in the constructor and replaced
 * by init2. It forwards sends, connection control and scanning to that instance. Each forwarding
 * method first checks that the instance exists; if it does not, it returns a fixed failure value
 * (-15, false or null) instead of calling through. The type parameters are not used by any member.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BleApiWrapper<T, V, D> {

    /**
     * Returned by sendCommand only when no DeviceBLEApi instance exists; it differs from every
     * negative code DeviceBLEApi returns.
     */
    private static int errorCode = -15;
    private DeviceBLEApi api = null;

    public BleApiWrapper(){
        api = new DeviceBLEApi();
    }

    /*
     *发送指令
     */
    public int sendCommand(byte[] toDev, int length, byte[] form, long timeOut) {
        if(api != null){
            return api.transCommand(toDev, length, form, timeOut);
        }else{
            return errorCode;
        }
    }

    /**
     * Any existing instance is disconnected and dropped before the arguments are checked. A
     * rejected call (args[0] not exactly "BleDevice") therefore leaves no instance, and later
     * calls fail until init2 succeeds. The context is not forwarded; init receives null.
     */
    public Boolean init2(Context context, Object... args){
        if(api != null){
            api.disConnect();
            api = null;
        }

        //只支持蓝牙读卡器设备
        if(args == null ||
                args.length == 0 ||
                !"BleDevice".equals(args[0])){
            return false;
        }

        api  = new DeviceBLEApi();
        return (Boolean) api.init(null);
    }

    /*
     *关闭设备
     * @return 返回关闭设备的结果 关闭成功返回true 关闭失败返回false
     */
    public boolean disconnect() {
        if(api != null){
            return api.disConnect();
        }

        return false;
    }

    /*
     *打开设备
     * @param args	打开设备所需参数
     * @return		true,链接设备成功	false,连接设备失败
     */
    public boolean connect(Object... args) {

        if(api != null){

            if(args == null){
                return false;
            }

           // With empty args, a null target reaches DeviceBLEApi.connect, which rejects anything
           // that is not a String. A non-String args[0] throws ClassCastException here instead.
           return api.connect(args.length >= 1 ? (String) args[0] : null);
        }
        return false;
    }

    /*
     *搜索设备
     * @param timeout 设备搜索超时时间 单位毫秒
     */
    public BluetoothDevice[] scan(int timeout) {
        if(api != null){
            return api.scan(timeout);
        }
        return null;
    }

    /*
     *获取sdk版本信息
     */
    public String getVersion() {
        return "V1.00.00.R3948";
    }

    /*
     *关闭设备
     */
    public void close() {
        if(api != null){
            api.disConnect();
        }
    }

    public boolean isConnected(){
        if(api == null){
            return false;
        }
        return api.isConnected();
    }
}
