/*
 * Runs initialization of a card terminal through a Bluetooth command controller. ExtraInit builds
 * the controller with a listener and opens the device on a worker thread, which reads the terminal
 * serial number. Master key injection runs on its own thread and goes on to sign-in. Sign-in reads
 * the stored batch and trace numbers, or writes a default pair, then increments the trace number,
 * writes it back and starts buildSigninData on another thread. setWorkKey must split the working
 * key string before injectWorkingKeyPin, whose success saves a Pos record and releases the
 * controller. The fields carry state from step to step, and failures are reported through
 * initialInterface.initial(false, ...).
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import java.io.UnsupportedEncodingException;

/**
 * Description: POS机初始化接口实现
 */
public class InitItronService extends BaseInitialService{

    /**
     * Created in ExtraInit; every other method here calls it, so ExtraInit must run before them,
     * toCloseDev included.
     */
    private BLECommandController controller;
    private static final String TAG = "PosDevice.Initial";
    /**
     * Set only by setWorkKey from the working key string; injectWorkingKeyPin and onSuccess read
     * it afterwards.
     */
    private String pinKey;
    private String wkeyChecksum_pin;
    private String macKey;
    private String wkeyChecksum_mac;
    /**
     * Six-character batch and trace strings set by startSignIn or setSysNo, incremented and
     * written in updateSysNoToPOS, and saved in onSuccess.
     */
    private String batchNo; //批次号
    private String systemTrackingNumber; // 流水号
    /**
     * Filled from the terminal reply in getDeviceInfo and later stored in the Pos record.
     */
    private String sn;
    /**
     * Taken from chooseDevice when the device is opened, so onSuccess can store them without
     * reading chooseDevice again.
     */
    private String identifier;
    private String name;

    /**
     * 厂商初始化
     */
    @Override
    public void ExtraInit() {
        // The listener only logs its callbacks, except onError, which is the one place the
        // controller is torn down on an error.
        controller = OApplication.ItronInit(context, new CommunicationListener() {
            @Override
            public void onShowMessage(String s) {

            }

            @Override
            public void onWaitingcard() {
                Utils.isLogInfo(TAG,"onWaitingcard",false);
            }

            @Override
            public void onWaitingPin() {
                Utils.isLogInfo(TAG,"onWaitingPin",false);
            }

            @Override
            public void onWaitingOper() {
                Utils.isLogInfo(TAG,"onWaitingOper",false);
            }

            @Override
            public void onNfcSwipingcard() {
                Utils.isLogInfo(TAG,"onNfcSwipingcard",false);
            }

            @Override
            public void onICWaitingOper() {
                Utils.isLogInfo(TAG,"onICWaitingOper",false);
            }

            @Override
            public void onError(int i, String s) {
                // Code -200 is the only error handled; the code treats it as a disconnect, tells
                // the caller to close the device and releases the controller.
                if (i == -200) {
                    Utils.isLogInfo(TAG, "设备断开", false);
                    initialInterface.closeDev();
                    controller.release();
                }
            }

            @Override
            public void onTimeout() {
                Utils.isLogInfo(TAG,"onTimeout",false);
            }

            @Override
            public void onRemoveCard(int i, String s) {
                Utils.isLogInfo(TAG,"onRemoveCard",false);
            }

            @Override
            public void onQueryIcRecord( int i, String s) {
                Utils.isLogInfo(TAG,"onQueryIcRecord",false);
            }

            @Override
            public void onUploadOfflineTradeRecord(int i, String s) {
                Utils.isLogInfo(TAG,"onUploadOfflineTradeRecord",false);
            }
        });
        // Opening starts right after the controller exists, so there is no separate open call
        // after ExtraInit.
        startOpenDev();
    }

    /**
     * 打开设备
     */
    @Override
    public void startOpenDev() {
        identifier = chooseDevice.getId();
        name = chooseDevice.getName();
        new Thread() {
            @Override
            public void run() {
                controller.setConectStyle(true);
                // openDevice blocks, so it runs on this thread; 0 means connected, and any other
                // value is logged and reported as an initialization failure.
                int result = controller.openDevice(chooseDevice.getId());
                if(result == 0) {
                    Utils.isLogInfo(TAG, "设备连接成功", false);
                    getDeviceInfo();
                }else{
                    Utils.isLogError(TAG, "设备连接失败："+result, false);
                    initialInterface.initial(false,context.getString(R.string.initial_fail));
                }
            }
        }.start();
    }

    /**
     * 获取POS机SN号
     */
    private void getDeviceInfo() {
        // Runs on the open thread, so the terminal query also stays off the caller's thread.
        CommandReturn ret = controller.getTerminalTypeReNew();
         if (ret.Return_Result == 0) {
             // When the result is 0 but terminalNum is null, nothing is reported and the flow
             // stops here.
             if(ret.terminalNum != null) {
                 try {
                     sn = new String(ret.terminalNum, "ASCII");
                     Utils.isLogInfo(TAG, "设备Sn：" + sn, false);
                     updateArgs(sn);
                } catch (UnsupportedEncodingException e) {
                    Utils.isLogError(TAG, "Sn转化异常："+Log.getStackTraceString(e), false);
                    initialInterface.initial(false,context.getString(R.string.initial_fail));
                }
             }
        } else {
             Utils.isLogError(TAG, "获取设备信息失败："+ret.Return_Result, false);
             initialInterface.initial(false,context.getString(R.string.initial_fail));
        }
    }


    /**
     * 注入主密钥
     */
    @Override
    public void injectMasterKey() {
        new Thread() {
            @Override
            public void run() {
                // The master key hex string is turned into bytes, two hex characters per byte.
                byte[] TMKkey = Util.hexStringToByteArray(getMasterKey());
                // On success startSignIn runs on this same worker thread, so the reads and writes
                // that follow are also off the caller's thread.
                CommandReturn result = controller.Get_TMK(TMKkey);
                if (result != null) {
                    if (result.Return_Result == 0) {
                        Utils.isLogInfo(TAG, "主密钥注入成功", false);
                        startSignIn();
                    } else {
                        Utils.isLogError(TAG, "主密钥注入失败：" + result.Return_Result, false);
                        initialInterface.initial(false, "主密钥注入失败");
                    }
                } else {
                    Utils.isLogError(TAG, "主密钥注入失败,result为空", false);
                    initialInterface.initial(false, "主密钥注入失败");
                }
            }
        }.start();
    }

    /**
     * 签到：
     *  读取批次流水号，不符合格式时初始化批次流水号
     */
    @Override
    public void startSignIn() {
        byte[] data = new byte[]{0x00, 0x01, 0x01};
        CommandReturn cmdret = controller.getTerminalParameters(data);
        if(cmdret == null) {
            Utils.isLogError(TAG, "读取批次流水号失败，对象为空", false);
            initialInterface.initial(false, "读取批次流水号失败，返回对象为空");
        } else {
            if (cmdret.Return_Result == 0) {
                // A successful result with null parameters reports nothing and ends the flow.
                if (cmdret.terminalParameters != null) {
                    String result = Util.BinToHex(cmdret.terminalParameters, 0, cmdret.terminalParameters.length);
                    // Bytes 2 and 3 of the reply form a big-endian content length; for example
                    // 0x00, 0x0C gives 0*256+12 = 12.
                    int dataLength = ((cmdret.terminalParameters[2] & 0xFF) * 256) + (cmdret.terminalParameters[3] & 0xFF);
                    // Any length other than 12 writes the default pair: batch 000001 and trace
                    // 000001.
                    if (dataLength != 12) {// 非约定好的格式
                        Utils.isLogInfo(TAG, "非约定好的格式,初始化批次流水号", false);
                        setSysNo(1, "000001000001");
                    } else {
                        byte[] params = new byte[dataLength];
                        // The 12 content bytes start at offset 4, after the four header bytes.
                        System.arraycopy(cmdret.terminalParameters, 4, params, 0, dataLength);
                        try {
                            result = new String(params, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            Utils.isLogError(TAG, "读取批次流水号异常："+Log.getStackTraceString(e), false);
                            initialInterface.initial(false,"读取批次流水号异常");
                        }
                        // The first six characters are the batch and the last six the trace; for
                        // example "000123000045" gives batch "000123" and trace "000045".
                        batchNo = result.substring(0, 6);
                        systemTrackingNumber = result.substring(6, 12);
                        Utils.isLogInfo(TAG, "批次号：" + result.substring(0, 6) + ",流水号：" + result.substring(6, 12), false);
                        updateSysNoToPOS();
                    }
                }
            } else {
                Utils.isLogError(TAG, "读取批次流水号失败：" +cmdret.Return_Result , false);
                initialInterface.initial(false, "读取批次流水号失败");
            }
        }
    }

    /**
     * 初始化批次流水号
     */
    private void setSysNo(int type,String userData) {
        // Builds a frame: a two-byte length of everything after those two bytes, tag 1, the
        // storage type, a two-byte content length, then the content.
        byte[] bytes = null;
        try {
            bytes = userData.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            Utils.isLogError(TAG, "初始化批次流水异常："+Log.getStackTraceString(e), false);
            initialInterface.initial(false,"初始化批次流水异常");
        }
        int dataLen = bytes.length;
        // For the 12-byte default string the frame is 18 bytes, so bytes 0–1 are 0 and 16 and
        // bytes 4–5 are 0 and 12.
        byte[] data = new byte[dataLen + 6];
        // 首先是长度
        data[0] = (byte) ((data.length - 2) / 256);
        data[1] = (byte) ((data.length - 2) % 256);
        // 第二 是tag分类号
        data[2] = 1;
        // 第三 是存贮的类型
        data[3] = (byte) type;
        // 第四 是内容长度
        data[4] = (byte) (dataLen / 256);
        data[5] = (byte) (dataLen % 256);
        // 最后是 存贮的内容;
        System.arraycopy(bytes, 0, data, 6, dataLen);
        CommandReturn cmdret = controller.saveParameters(data);
        if(cmdret == null) {
            Utils.isLogError(TAG, "初始化批次流水失败,数据为空", false);
            initialInterface.initial(false,"初始化批次流水失败,返回数据为空");
        } else {
            if (cmdret.Return_Result == 0) {
                Utils.isLogInfo(TAG, "初始化批次流水成功", false);
                // 然后再去更新本地的批次流水和服务器的批次流水
                systemTrackingNumber = "000001";
                // The fields are set to match what was just written; updateSysNoToPOS then raises
                // the trace to the next number before writing again.
                batchNo = "000001";
                updateSysNoToPOS();
            } else {
                Utils.isLogError(TAG, "初始化批次流水失败", false);
                initialInterface.initial(false, "初始化批次流水失败");
            }
        }
    }

    /**
     * 更新批次流水号到pos机和签到到服务器
     */
    @Override
    public void updateSysNoToPOS() {
        Utils.isLogInfo(TAG, "更新批次流水号", false);
        // The trace is parsed and increased by one before formatting, for example "000045" becomes
        // 46, so each sign-in writes a new trace number to the terminal.
        systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
        // The frame is built the same way as in setSysNo, with type 1 and the batch followed by
        // the new trace.
        String userData = batchNo + systemTrackingNumber;
        int type = 1;
        byte[] bytes = null;
        try {
            bytes = userData.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            Utils.isLogError(TAG, "更新批次流水号异常："+Log.getStackTraceString(e), false);
            initialInterface.initial(false,"更新批次流水号异常");
        }
        int dataLen = bytes.length;
        byte[] data = new byte[dataLen + 6];
        // 首先是长度
        data[0] = (byte) ((data.length - 2) / 256);
        data[1] = (byte) ((data.length - 2) % 256);
        // 第二 是tag分类号
        data[2] = 1;
        // 第三 是存贮的类型
        data[3] = (byte) type;
        // 第四 是内容长度
        data[4] = (byte) (dataLen / 256);
        data[5] = (byte) (dataLen % 256);
        // 最后是 存贮的内容;
        System.arraycopy(bytes, 0, data, 6, dataLen);
        // The server sign-in starts only after the terminal has accepted the new numbers, so the
        // terminal and the sign-in data use the same trace.
        CommandReturn cmdret = controller.saveParameters(data);
        if(cmdret == null) {
            Utils.isLogError(TAG, "更新批次流水号失败,数据为空", false);
            initialInterface.initial(false,"更新批次流水号失败,返回数据为空");
        } else {
            if (cmdret.Return_Result == 0) {
                Utils.isLogInfo(TAG, "更新批次流水号成功", false);
                // 然后再去服务器签到
                new Thread() {
                    // buildSigninData runs on a new thread, separate from the thread that wrote
                    // the parameters.
                    @Override
                    public void run() {
                        buildSigninData(systemTrackingNumber, batchNo);
                    }
                }.start();
            } else {
                Utils.isLogError(TAG, "更新批次流水号失败："+cmdret.Return_Result, false);
                initialInterface.initial(false, "更新批次流水号失败");
            }
        }
    }

    /**
     * 拆分工作密钥
     */
    @Override
    public void setWorkKey(String data) {
        // Expects at least 48 hex characters: 0–15 PIN key, 16–23 PIN check value, 24–39 MAC key,
        // 40–47 MAC check value; shorter input throws StringIndexOutOfBoundsException.
        pinKey = data.substring(0, 16);
        wkeyChecksum_pin = data.substring(16, 24);
        macKey = data.substring(24, 40);
        wkeyChecksum_mac = data.substring(40, 48);
        Utils.isLogDebug(TAG, "****************工作密钥*****************", false);
        // Key values are masked in the log, while the check values are logged in full.
        Utils.isLogDebug(TAG, "pinKey = ****", false);
        Utils.isLogDebug(TAG, "wkeyChecksum_pin = " + wkeyChecksum_pin, false);
        Utils.isLogDebug(TAG, "macKey = ****", false);
        Utils.isLogDebug(TAG, "wkeyChecksum_mac = " + wkeyChecksum_mac, false);
        Utils.isLogDebug(TAG, "****************工作密钥*****************", false);
    }

    /**
     * 注入工作密钥
     */
    @Override
    public void injectWorkingKeyPin() {
        // Each 16-character hex key becomes 8 bytes.
        byte[] PINkey = Util.HexToBin(pinKey);
        byte[] MACkey = Util.HexToBin(macKey);
        // The PIN key is passed as both the first and the third argument.
        CommandReturn cmdret = controller.Get_RenewKey(PINkey, MACkey, PINkey);
        if(cmdret == null) {
            Utils.isLogError(TAG, "工作密钥注入失败,返回数据为空", false);
            initialInterface.initial(false,context.getString(R.string.initial_fail));
        } else {
            if (cmdret.Return_Result == 0) {
                Utils.isLogInfo(TAG, "工作密钥注入成功", false);
                onSuccess();
            } else {
                Utils.isLogError(TAG, "工作密钥注入失败", false);
                initialInterface.initial(false,context.getString(R.string.initial_fail));
            }
        }
    }

    /**
     * 成功，保存设备信息到本地数据库，释放设备
     */
    @Override
    public void onSuccess() {
        // Every Pos for the current user and merchant is first set as not connected, and then the
        // new record is added with isConnect set to 1.
        Pos posObj = new Pos();
        posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context),SaveInfoUtil.getMerchantCode(context));
        Pos mypos = new Pos();
        mypos.setIdentifier(identifier);
        mypos.setUsername(SaveInfoUtil.getUserId(context));
        mypos.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
        mypos.setDeviceType(deviceType);
        mypos.setName(name);
        mypos.setSn(sn);
        mypos.setMasterKey(getMasterKey());
        mypos.setPosCati(getPosCati());
        mypos.setShopNo(getShopNo());
        mypos.setBatchNo(batchNo);
        mypos.setSystemTrackingNumber(systemTrackingNumber);
        mypos.setPinKey(pinKey);
        mypos.setMacKey(macKey);
        mypos.setIsConnect(1);
        mypos.setInitialTime(formatCurrentTime());
        mypos.addToDataBase(context);
        // The caller is told of success before the controller is released.
        initialInterface.initial(true,context.getString(R.string.initial_succ));
        controller.release();
    }

    @Override
    public void toCloseDev(Context context , InitialInterface initialInterface) {
        // The passed context and interface replace the stored ones before the device is closed, so
        // later callbacks use these.
        this.context = context;
        this.initialInterface = initialInterface;
        controller.closeDevice();
    }
}
