/*
 * Connects to a card terminal through the static Controler, either by Bluetooth address or over
 * the audio path in BLE mode, and hands the caller an MposDevicemf for that link. Each connect
 * call reinitialises Controler in the matching mode and stores the caller's listener. On success
 * it destroys any earlier device before replacing it. A global plug-out callback installed by the
 * constructor forwards disconnection to whichever listener connected last. The static test method
 * shows how a caller wires a listener and shapes parameter reads and writes.
 */
package com.mf.mpos.yeepay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.DeviceParamter;
import com.yeepay.mpos.support.MposCardInfo;
import com.yeepay.mpos.support.MposCardListener;
import com.yeepay.mpos.support.MposDevice;
import com.yeepay.mpos.support.MposDeviceEventListener;
import com.yeepay.mpos.support.MposDriver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 驱动程序
 */

public class MposDrivermf implements MposDriver {
    private static String TAG = "MposDrivermf";

    /**
     * Last device handed to a listener; null until a connection succeeds, and replaced by each
     * later success.
     */
    MposDevice current = null;

    /**
     * Context passed to Controler.Init on every connection attempt.
     */
    Context cxt;

    public MposDrivermf(Context context) {
        cxt = context;
        initDriver();

        // Controler.listener is static, so constructing a second driver replaces the first
        // driver's callback.
        Controler.listener = new Controler.IControlerListener() {

            @Override
            public void device_Plugin(String autoaddress) {

            }

            // Fired when the terminal goes away; the notice reaches the listener of the most
            // recent connection attempt, even one that failed.
            @Override
            public void device_Plugout(String strDevice) {
                //设备拔出，通知当前监听器
                currentlistener.closed();
            }
        };
    }

    Handler mHandler = null;

    /**
     * Needs no setup; the constructor calls it and ignores the result.
     */
    @Override
    public boolean initDriver() {
        return true;
    }

    /**
     * Set at the start of each connection attempt, before the outcome is known, so plug-out
     * notices follow the newest caller.
     */
    MposDeviceEventListener currentlistener;


    @Override
    public void connectionDevice(String bluetoothAddress, MposDeviceEventListener listener) {
        // Init runs on each attempt, switching Controler to Bluetooth mode whatever mode a prior
        // connection used.
        Controler.Init(cxt, CommEnum.CONNECTMODE.BLUETOOTH, 0);
        currentlistener = listener;
        // Only a connected result creates a device; otherwise the listener gets fail and current
        // keeps its previous value.
        if (Controler.connectPos(bluetoothAddress).bConnected) {
            // The previous device is destroyed only after the new link is up.
            if (current != null)
                current.destory();
            // The name is looked up from the default Bluetooth adapter; MposDevicemf checks its
            // "MP" prefix to report a keyboard and LCD.
            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothAddress);
            current = new MposDevicemf(bluetoothDevice.getName());
            listener.success(current);
        } else {
            listener.fail("连接失败");
        }
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void connectionDeviceByAudio(final MposDeviceEventListener listener) {
        // The audio path uses BLE mode and an empty address, and in this mode hasPinKeyboard and
        // hasLCD return false.
        Controler.Init(cxt, CommEnum.CONNECTMODE.BLE, 0);
        currentlistener = listener;
        if (Controler.connectPos("").bConnected) {
            if (current != null)
                current.destory();

            // An empty name is enough here because MposDevicemf checks the BLE mode before the
            // name.
            current = new MposDevicemf("");
            listener.success(current);
        } else {
            listener.fail("连接失败");
        }

    }

    /**
     * Returns null before the first successful connection.
     */
    @Override
    public MposDevice getCurrentDevice() {
        return current;
    }

    /**
     * Sample wiring against a fixed address; the listener's callbacks are empty, and its helper
     * methods show how parameters are written and read.
     */
    public static void test(Context cxt) {
        new MposDrivermf(cxt).connectionDevice("00:11:22:33:44:55", new MposDeviceEventListener() {
            @Override
            public void success(MposDevice device) {

            }

            // Fills the map with one value per parameter key and writes them all in a single
            // addParameters call.
            void writeall(MposDevice device, Map<DeviceParamter, String> paramterMap) {

                paramterMap.put(DeviceParamter.DeviceParamTrmnlNo, "12345678");
                // The merchant number mixes non-ASCII characters with digits.
                paramterMap.put(DeviceParamter.DeviceParamMerchNo, "12345中文678");
                paramterMap.put(DeviceParamter.DeviceParamBatchNo, "654321");
                // A seven-digit flow number; getIncreaseFlowNo would count up from it without
                // wrapping, since it resets only on reaching exactly 999999.
                paramterMap.put(DeviceParamter.DeviceParamFlowNo, "1234567");
                paramterMap.put(DeviceParamter.DeviceParamSignFlag, "1");
                paramterMap.put(DeviceParamter.DeviceParamSettleFlag, "2");
                paramterMap.put(DeviceParamter.DeviceParamParamterVersion, "ParamterVersion");
                paramterMap.put(DeviceParamter.DeviceParamParamterTaskId, "6666");
                paramterMap.put(DeviceParamter.DeviceParamSoftVersion, "111");
                paramterMap.put(DeviceParamter.DeviceParamSoftTaskId, "2222");
                paramterMap.put(DeviceParamter.DeviceParamMerchNm, "60的方式的发送到发送到发送到分手费");
                paramterMap.put(DeviceParamter.DeviceParamDebitTotalAmount, "11111");
                paramterMap.put(DeviceParamter.DeviceParamDebitTotalCount, "22222");
                paramterMap.put(DeviceParamter.DeviceParamCreditTotalAmount, "33333");
                paramterMap.put(DeviceParamter.DeviceParamCreditTotalCount, "44444");
                // Date-valued parameters use the same fourteen-digit year-to-second layout as the
                // device clock.
                paramterMap.put(DeviceParamter.DeviceParamSignedDate, "20150302012014");
                paramterMap.put(DeviceParamter.DeviceParamLastOrderPrintStatus, "3");
                paramterMap.put(DeviceParamter.DeviceParamMerchCode, "01234567890");
                paramterMap.put(DeviceParamter.DeviceParamUpadteUrl, "DeviceParamUpadteUrl");
                paramterMap.put(DeviceParamter.DeviceParamUnconfirmRecord, "55555");
                paramterMap.put(DeviceParamter.DeviceParamTmsFlag, "4");
                paramterMap.put(DeviceParamter.DeviceParamPosYear, "2015");
                paramterMap.put(DeviceParamter.DeviceParamPosDate, "20151126093121");
                paramterMap.put(DeviceParamter.DeviceParamPosSN, "DeviceParamPosSN");


                device.addParameters(paramterMap);

            }

            // Requests the same keys that writeall sets, in the same order, with one getParameters
            // call, and returns the resulting map.
            Map<DeviceParamter, String> readall(MposDevice device) {

                List<DeviceParamter> readParams = new ArrayList<DeviceParamter>();
                readParams.add(DeviceParamter.DeviceParamTrmnlNo);//终端号
                readParams.add(DeviceParamter.DeviceParamMerchNo);//商户号
                readParams.add(DeviceParamter.DeviceParamBatchNo);//批次号
                readParams.add(DeviceParamter.DeviceParamFlowNo);//流水号
                readParams.add(DeviceParamter.DeviceParamSignFlag);//签到标志
                readParams.add(DeviceParamter.DeviceParamSettleFlag);//结算标志
                readParams.add(DeviceParamter.DeviceParamParamterVersion);//参数版本号
                readParams.add(DeviceParamter.DeviceParamParamterTaskId);//参数计划号
                readParams.add(DeviceParamter.DeviceParamSoftVersion);//客户端软件版本号
                readParams.add(DeviceParamter.DeviceParamSoftTaskId);//客户端软件计划号
                readParams.add(DeviceParamter.DeviceParamMerchNm);//商户名称
                readParams.add(DeviceParamter.DeviceParamDebitTotalAmount);//借记笔数总金额
                readParams.add(DeviceParamter.DeviceParamDebitTotalCount);//借记笔数总数
                readParams.add(DeviceParamter.DeviceParamCreditTotalAmount);//贷记笔数总金额
                readParams.add(DeviceParamter.DeviceParamCreditTotalCount);//贷记笔数总数
                readParams.add(DeviceParamter.DeviceParamSignedDate);//签到时间
                readParams.add(DeviceParamter.DeviceParamLastOrderPrintStatus);//打印成功状态
                readParams.add(DeviceParamter.DeviceParamMerchCode);//商户代码
                readParams.add(DeviceParamter.DeviceParamUpadteUrl);//参数更新地址
                readParams.add(DeviceParamter.DeviceParamUnconfirmRecord);//未确认记录
                readParams.add(DeviceParamter.DeviceParamTmsFlag);//TMS管理标志
                readParams.add(DeviceParamter.DeviceParamPosYear);//Pos年
                readParams.add(DeviceParamter.DeviceParamPosDate);//Pos时间
                readParams.add(DeviceParamter.DeviceParamPosSN);//Pos 序列号

                Map<DeviceParamter, String> allParams = device.getParameters(readParams);
                // The raw Iterator and Map.Entry types make the casts to DeviceParamter and String
                // below necessary.
                Iterator iter = allParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = ((DeviceParamter) entry.getKey()).name();
                    String val = (String) entry.getValue();
                    String msg = key + " : " + val;
                }

                return allParams;
            }

            @Override
            public void fail(String errorMessage) {

            }

            @Override
            public void closed() {
            }

            // Card listener held by the sample listener; all of its callbacks are empty except
            // readCardSuccess.
            MposCardListener carlistener = new MposCardListener() {
                @Override
                public void notifyPinInput() {
                }

                @Override
                public void cancelPinInput() {
                }

                @Override
                public void inputPinSuccess(MposCardInfo cardinfo) {
                }

                @Override
                public void emvSecondIssuanceSuccess(MposCardInfo cardinfo) {
                }

                // Builds one line per card field: byte-array fields such as tag 55, AID, ATC, TVR,
                // TSI and TC go through Misc.hex2asc, track data goes through Misc.BytesToStr, and
                // text fields are appended directly.
                @Override
                public void readCardSuccess(MposCardInfo cardinfo) {
                    String msg;
                    msg = "isICCard:" + cardinfo.isICCard();
                    msg = "getAccount:" + cardinfo.getAccount();
                    msg = "getIcTag55Data:" + Misc.hex2asc(cardinfo.getIcTag55Data());
                    msg = "getTrack1Data:" + Misc.BytesToStr(cardinfo.getTrack1Data());
                    msg = "getTrack2Data:" + Misc.BytesToStr(cardinfo.getTrack2Data());
                    msg = "getTrack3Data:" + Misc.BytesToStr(cardinfo.getTrack3Data());
                    msg = "getIcAID:" + Misc.hex2asc(cardinfo.getIcAID());
                    msg = "getIcAPPNM:" + cardinfo.getIcAPPNM();

                    msg = "getAccount:" + cardinfo.getAccount();
                    msg = "getIcAID:" + Misc.hex2asc(cardinfo.getIcAID());
                    msg = "getIcAPPLAB:" + cardinfo.getIcAPPLAB();

                    msg = "getIcAPPNM:" + cardinfo.getIcAPPNM();
                    msg = "getIcATC:" + Misc.hex2asc(cardinfo.getIcATC());
                    msg = "getIcCardExpDate:" + cardinfo.getIcCardExpDate();
                    msg = "getIcCardSeqNumber:" + cardinfo.getIcCardSeqNumber();
                    msg = "getIcTVR:" + Misc.hex2asc(cardinfo.getIcTVR());
                    msg = "getIcTSI:" + Misc.hex2asc(cardinfo.getIcTSI());
                    msg = "getIcTC:" + Misc.hex2asc(cardinfo.getIcTC());
                }

                @Override
                public void failReadCard() {
                }

                @Override
                public void cancelReadCard() {
                }

                @Override
                public void notifyReadCard() {
                }
            };


        });


    }

}
