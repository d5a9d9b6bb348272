/*
 * Thin wrapper over the AudioJackManager from com.landicorp.rp150x.comm.api, with parameter and
 * callback types from com.landicorp.emv.comm.api. The manager is looked up once from the given
 * context, and each method forwards to one library call and returns its result unchanged.
 * Byte-array exchanges are converted to a List<Byte> with ResponseUtils.toByteList and routed
 * through the list methods. Only the manager reference is kept, so any required order of open,
 * exchange, cancel and close comes from the library itself.
 */
package com.landicorp.test.adapter;

import android.content.Context;

import com.landicorp.emv.comm.api.CalibrateParamCallback;
import com.landicorp.emv.comm.api.CommParameter;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.rp150x.comm.api.AudioJackManager;
import com.landicorp.test.util.ResponseUtils;

import java.util.List;

public class AudioRp150Utils {
    private static final String logTag = "landi_tag_mpaylib_AudioRp150Utils";
    /**
     * Every method below calls through this reference.
     */
    AudioJackManager jackManager;

    public AudioRp150Utils(Context context) {
        jackManager = AudioJackManager.getInstance(context);
    }

    public int openDevice(String str) {
        String beforeMessage = "openDevice(" + str + ")...";
        // Opens with the device string alone; no callback is registered here.
        int openDevice = jackManager.openDevice(str);
        String afterMessage = "openDevice(" + str + "" + openDevice;
        return openDevice;
    }

    public int openDeviceWithParam(String str, CommParameter commParameter) {
        String beforeMessage = "openDevice(" + str + ",commParameter)...";
        // Passes parameters without a callback. AudioRp150Comm.dispatchOpen uses this outside mode
        // 1, where the callback comes with each exchange.
        int openDevice = jackManager.openDevice(str, commParameter);
        String afterMessage = "openDevice(" + str + ",commParameter) end.ret:" + openDevice;
        return openDevice;
    }

    public int openDeviceFull(String str, CommParameter commParameter, CommunicationCallBack communicationCallBack, CommunicationManagerBase.CommunicationMode communicationMode) {
        String beforeMessage = "openDevice(" + str + ",param,callback," + communicationMode + ")...";
        // Parameters, callback and communication mode go to the library in one call.
        // AudioRp150Comm passes itself with MODE_DUPLEX, or forwards its caller's objects.
        int openDevice = jackManager.openDevice(str, commParameter, communicationCallBack, communicationMode);
        String afterMessage = "openDevice(" + str + ",param,callback," + communicationMode + "" + openDevice;
        return openDevice;
    }

    public int openDeviceWithCallback(String str, CommunicationCallBack communicationCallBack) {
        String beforeMessage = "openDevice(" + str + ",callback)...";
        // AudioRp150Comm.openDevice uses this in mode 1 to register itself.
        int openDevice = jackManager.openDevice(str, communicationCallBack);
        String afterMessage = "openDevice(" + str + ",callback) end.ret:" + openDevice;
        return openDevice;
    }

    public int openDeviceWithCallbackMode(String str, CommunicationCallBack communicationCallBack, CommunicationManagerBase.CommunicationMode communicationMode) {
        String beforeMessage = "openDevice(" + str + ",callback," + communicationMode + ")...";
        int openDevice = jackManager.openDevice(str, communicationCallBack, communicationMode);
        String afterMessage = "openDevice(" + str + ",callback" + communicationMode + "" + openDevice;
        return openDevice;
    }

    public int openDeviceWithPin(String str, String str2, CommunicationCallBack communicationCallBack) {
        String beforeMessage = "openDeviceWithSetpin(" + str + ", " + str2 + ",callback)...";
        // Forwards a second string to the library's openDeviceWithSetpin.
        // AudioRp150Comm.openDeviceWithSetPin returns 0 without calling this.
        int openDeviceWithSetpin = jackManager.openDeviceWithSetpin(str, str2, communicationCallBack);
        String afterMessage = "openDevice(" + str + ", " + str2 + ",callback) end.ret:" + openDeviceWithSetpin;
        return openDeviceWithSetpin;
    }

    public int openDeviceWithPinMode(String str, String str2, CommunicationCallBack communicationCallBack, CommunicationManagerBase.CommunicationMode communicationMode) {
        String beforeMessage = "openDeviceWithSetpin(" + str + ", " + str2 + ",callback," + communicationMode + ")...";
        int openDeviceWithSetpin = jackManager.openDeviceWithSetpin(str, str2, communicationCallBack, communicationMode);
        String afterMessage = "openDevice(" + str + ", " + str2 + ",callback," + communicationMode + "" + openDeviceWithSetpin;
        return openDeviceWithSetpin;
    }

    public int exchangeData(List<Byte> list, long j) {
        // list.size() is evaluated first, so a null list throws NullPointerException before the
        // library is reached.
        String beforeMessage = "exchangeData(cmd length:" + list.size() + " ," + j + ")...";
        int exchangeData = jackManager.exchangeData(list, j);
        String afterMessage = "exchangeData(cmd length:" + list.size() + " ," + j + "" + exchangeData;
        return exchangeData;
    }

    public int exchangeDataWithCallback(List<Byte> list, long j, CommunicationCallBack communicationCallBack) {
        String beforeMessage = "exchangeData(cmd length:" + list.size() + " ," + j + ",callback)...";
        // Supplies a callback with the exchange, unlike exchangeData.
        int exchangeData = jackManager.exchangeData(list, j, communicationCallBack);
        String afterMessage = "exchangeData(cmd length:" + list.size() + " ," + j + ",callback) end.ret:" + exchangeData;
        return exchangeData;
    }

    public int exchangeBytes(byte[] bArr, long j) {
        // Converts the array, then goes through exchangeData without a callback.
        return exchangeData(ResponseUtils.toByteList(bArr), j);
    }

    public int exchangeBytesWithCallback(byte[] bArr, long j, CommunicationCallBack communicationCallBack) {
        return exchangeDataWithCallback(ResponseUtils.toByteList(bArr), j, communicationCallBack);
    }

    public void closeDevice() {
        jackManager.closeDevice();
    }

    public boolean calibrateCommParameter(String str, CalibrateParamCallback calibrateParamCallback) {
        return jackManager.calibrateCommParameter(str, calibrateParamCallback);
    }

    public String getLibVersion() {
        // Static call on the library class rather than on jackManager.
        String libVersion = AudioJackManager.getLibVersion();
        String message = "getLibVersion() = " + libVersion;
        return libVersion;
    }

    public int cancelExchange() {
        // The library's code is returned unchanged to AudioRp150Comm.cancelExchange.
        int cancelExchange = jackManager.cancelExchange();
        String message = "cancelExchange() end.ret:" + cancelExchange;
        return cancelExchange;
    }

    public void closeResource() {
        // Reached from both closeResource and releaseResource in AudioRp150Comm.
        jackManager.closeResource();
    }

    public void stopCalibrate() {
        // Called by AudioRp150Comm.reset.
        jackManager.stopCalibrate();
    }
}
