/*
 * Thin wrapper over one AudioJackManager instance. Each method forwards to the matching manager
 * overload and returns its result unchanged, and the numeric suffixes keep the overloads apart.
 * The byte-array exchange variants convert their input with ResponseUtils.toByteList and then take
 * the List<Byte> path. MpayAudioChannel uses this class as its only route to the audio hardware.
 */
package com.landicorp.test.adapter;

import android.content.Context;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CalibrateParamCallback;
import com.landicorp.emv.comm.api.CommParameter;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.test.util.ResponseUtils;

import java.util.List;

/**
 * 音频接口工具类。用于本包代理类的简单处理。
 */

public class AudioEmvUtils {
    private final static String TAG = "landi_tag_mpaylib_AudioEmvUtils";

    AudioJackManager audioJackManager;
    public AudioEmvUtils(Context context) {
        // The manager comes from AudioJackManager's static getInstance factory, not from a
        // constructor.
        audioJackManager = AudioJackManager.getInstance(context);
    }

    /**
     * Opens by device name only, with no parameters, callback or mode.
     */
    public int openDevice8(String deviceName) {
        String sLog;
        sLog = "openDevice(" + deviceName + ")...";
        int ret = audioJackManager.openDevice(deviceName);
        sLog = "openDevice(" + deviceName + "" + ret;
        return ret;
    }

    /**
     * Opens with communication parameters but without a callback.
     */
    public int openDevice7(String deviceName, CommParameter commParameter) {
        String sLog;
        sLog = "openDevice(" + deviceName + ",commParameter)...";
        int ret = audioJackManager.openDevice(deviceName, commParameter);
        sLog = "openDevice(" + deviceName + ",commParameter) end.ret:" + ret;
        return ret;
    }

    /**
     * Full overload. MpayAudioChannel passes itself as the callback here when opening in duplex
     * mode.
     */
    public int openDevice6(String deviceName, CommParameter commParameter,
                           CommunicationCallBack callBack, CommunicationManagerBase.CommunicationMode commMode) {
        String sLog;
        sLog = "openDevice(" + deviceName + ",param,callback," + commMode + ")...";
        int ret = audioJackManager.openDevice(deviceName, commParameter, callBack,
                commMode);
        sLog = "openDevice(" + deviceName + ",param,callback," + commMode + "" + ret;
        return ret;
    }

    /**
     * Registers the callback at open time; MpayAudioChannel uses this in mode 1.
     */
    public int openDevice5(String deviceName, CommunicationCallBack callBack) {
        String sLog;
        sLog = "openDevice(" + deviceName + ",callback)...";
        int ret = audioJackManager.openDevice(deviceName, callBack);
        sLog = "openDevice(" + deviceName + ",callback) end.ret:" + ret;
        return ret;
    }

    /**
     * Callback plus explicit communication mode, no parameters.
     */
    public int openDevice4(String deviceName, CommunicationCallBack callBack,
                           CommunicationManagerBase.CommunicationMode commMode) {
        String sLog;
        sLog = "openDevice(" + deviceName + ",callback," + commMode + ")...";
        int ret = audioJackManager.openDevice(deviceName, callBack, commMode);
        sLog = "openDevice(" + deviceName + ",callback" + commMode + "" + ret;
        return ret;
    }


    /**
     * The setpin string is handed to the manager as given.
     */
    public int openDeviceWithSetpin3(String deviceName, String setpin,
                                     CommunicationCallBack callBack) {
        String sLog;
        sLog = "openDeviceWithSetpin(" + deviceName + ", " + setpin + ",callback)...";
        int ret = audioJackManager.openDeviceWithSetpin(deviceName, setpin,
                callBack);
        sLog = "openDevice(" + deviceName + ", " + setpin + ",callback) end.ret:" + ret;
        return ret;
    }

    /**
     * As openDeviceWithSetpin3, with an explicit communication mode.
     */
    public int openDeviceWithSetpin2(String deviceName, String setpin,
                                     CommunicationCallBack callBack,
                                     CommunicationManagerBase.CommunicationMode commMode) {
        String sLog;
        sLog = "openDeviceWithSetpin(" + deviceName + ", " + setpin + ",callback," + commMode + ")...";
        int ret = audioJackManager.openDeviceWithSetpin(deviceName, setpin,
                callBack, commMode);
        sLog = "openDevice(" + deviceName + ", " + setpin + ",callback," + commMode + "" + ret;
        return ret;
    }



    /**
     * content.size() is evaluated before the manager call, so a null list throws
     * NullPointerException without reaching the device. No callback is passed with this exchange.
     */
    public int exchangeData9(List<Byte> content, long timeoutInMills) {
        String sLog;
        sLog = "exchangeData(cmd length:" + content.size() + " ," + timeoutInMills + ")...";
        int ret = audioJackManager.exchangeData(content, timeoutInMills);
        sLog = "exchangeData(cmd length:" + content.size() + " ," + timeoutInMills + "" + ret;
        return ret;
    }

    /**
     * Same as exchangeData9, but the callback is attached to this exchange.
     */
    public int exchangeData8(List<Byte> content, long timeoutInMills,
                             CommunicationCallBack callBack) {
        String sLog;
        sLog = "exchangeData(cmd length:" + content.size() + " ," + timeoutInMills + ",callback)...";
        int ret = audioJackManager.exchangeData(content, timeoutInMills, callBack);
        sLog = "exchangeData(cmd length:" + content.size() + " ," + timeoutInMills + ",callback) end.ret:" + ret;
        return ret;
    }

    public int exchangeData7(byte[] content, long timeoutInMills) {
        // The byte array is converted to a List<Byte> so it shares the list path.
        return exchangeData9(ResponseUtils.toByteList(content), timeoutInMills);
    }

    public int exchangeData6(byte[] content, long timeoutInMills, CommunicationCallBack callBack) {
        return exchangeData8(ResponseUtils.toByteList(content), timeoutInMills, callBack);
    }

    public void closeDevice() {
        audioJackManager.closeDevice();
    }


    public boolean calibrateCommParameter(String deviceAddress,
                                          CalibrateParamCallback listener) {
        // Returns the manager's boolean result directly; progress goes to the given listener.
        return  audioJackManager.calibrateCommParameter(deviceAddress, listener);
    }

    public String getLibVersion2() {
        // Static call, so it does not depend on the instance obtained in the constructor.
        String ret = AudioJackManager.getLibVersion();
        String sLog = "getLibVersion() = " + ret;
        return ret;
    }


    public int cancelExchange3(){
        // The manager's return code is passed back unchanged.
        int ret=audioJackManager.cancelExchange();
        String sLog = "cancelExchange() end.ret:" + ret;
        return ret;
    }


    public void closeResource() {
        // Separate from closeDevice; it calls the manager's closeResource instead.
        audioJackManager.closeResource();
    }

    public void stopCalibrate() {
        // Stops a calibration begun through calibrateCommParameter.
        audioJackManager.stopCalibrate();
    }
}
