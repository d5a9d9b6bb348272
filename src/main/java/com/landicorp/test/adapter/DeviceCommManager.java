package com.landicorp.test.adapter;

import android.content.Context;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.bluetooth.comm.api.BluetoothCommManager;
import com.landicorp.test.model.ResultInfo;

import java.util.List;

/**
 * 类名: DeviceCommManager
 * 描述: 设备管理类
 */
public abstract class DeviceCommManager {
    static private int currentType;
    private static DeviceCommManager instance;

    /**
     * 常量: 音频口设备
     */
    public final static int TYPE_ONE = 1;
    /**
     * 常量: 蓝牙口设备
     */
    public final static int TYPE_TWO = 2;
    /**
     * 常量: 音频口设备( Robert )
     */
    public final static int TYPE_THREE = 3;
    /**
     * 常量: 蓝牙口设备( Robert )
     */
    public final static int TYPE_FOUR = 4;
    /**
     * 常量: 音频口设备 （RP150x库）
     */
    public final static int TYPE_FIVE = 5;

    /**
     * 常量: 标准模式（标准EMV库）
     */
    public final static int LEVEL_ONE = 1;
    /**
     * 常量: 复杂模式（在标准EMV库的基础上，添加的更多接口）
     */
    public final static int LEVEL_TWO = 2;

    /**
     * 初始化对应设备
     *
     * @param deviceType 取值为 TYPE_ONE、TYPE_TWO、TYPE_THREE、TYPE_FOUR、TYPE_FIVE
     * @param level 取值为 LEVLE_ONE、LEVEL_TWO
     * @return 返回设备管理类
     */
    public static DeviceCommManager createCommManager(Context context, int deviceType, int level) {
        if (deviceType == TYPE_ONE) {
            instance = MpayAudioChannel.getInstance(context, level);
        }
        if (deviceType == TYPE_TWO) {
            instance = BluetoothEmvChannel.getInstance(context, level);
        }
        if (deviceType == TYPE_THREE) {
            instance = AudioNativeComm.getInstance(context, level);
        }
        if (deviceType == TYPE_FOUR) {
            instance = BluetoothNativeChannel.getInstance(context, level);
        }
        if (deviceType == TYPE_FIVE) {
            instance = AudioRp150Comm.getInstance(context, level);
        }
        currentType = deviceType;
        return instance;
    }

    /**
     * 选择测试模式
     *
     * @param level 见 createCommManager
     */
    public static void selectMode(int level) {
        if (currentType == TYPE_ONE) {
            MpayAudioChannel.setMode(level);
        }
        if (currentType == TYPE_TWO) {
            BluetoothEmvChannel.setMode(level);
        }
        if (currentType == TYPE_THREE) {
            AudioNativeComm.setDeviceMode(level);
        }
        if (currentType == TYPE_FOUR) {
            BluetoothNativeChannel.setMode(level);
        }
        if (currentType == TYPE_FIVE) {
            AudioRp150Comm.setDeviceMode(level);
        }
    }

    /**
     * @return 获取各库版本号
     */
    public static String getAllLibVersions() {
        if (isRp150Available()) {
            return "CommunicationManagerBase:" + CommunicationManagerBase.getLibVersion() + "\t"
                    + "BluetoothManager:" + BluetoothManager.getLibVersion() + "\t"
                    + "AudioJackManager:" + AudioJackManager.getLibVersion() + "\t"
                    + "RP150AudioJackManager:" + com.landicorp.rp150x.comm.api.AudioJackManager.getLibVersion();
        } else {
            return "CommunicationManagerBase:" + com.landicorp.robert.comm.api.CommunicationManagerBase.getLibVersion() + "\t"
                    + "BluetoothManager:" + BluetoothCommManager.getVersion() + "\t"
                    + "AudioJackManager:" + com.landicorp.robert.comm.api.AudioJackManager.getLibVersion();
        }
    }

    /**
     * @return rp150设备库是否可用
     */
    public static boolean isRp150Available() {
        boolean result;
        try {
            Class.forName("com.landicorp.rp150x.comm.api.AudioJackManager");
            result = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 获取连接状态
     *
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int getDeviceStatus();

    /**
     * 获取耳机状态
     *
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int getAudioJackStatus();

    /**
     * 设置等待交易返回的超时时间，以毫秒为单位
     *
     * @param timeout
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int setTimeout(long timeout);

    /**
     * 打开设备
     * Open device.
     * @param device_info device information
     * @return corresponding state code of device opening
     */
    public abstract int openDevice(String device_info);

    /**
     * 打开设备
     *
     * @param deviceInfo
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int openDeviceWithOptions(String deviceInfo, Object setPin);

    /**
     * 打开设备
     *
     * @param deviceInfo
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int openDeviceWithAll(String deviceInfo, Object setPin, Object psamDetect, Object userPin);

    /**
     * 打开设备
     *
     * @param deviceInfo
     * @param isUserPin
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int openDeviceWithSetPin(String deviceInfo, String isUserPin);

    /**
     * @param cmdData 发送数据
     * @param timeout 超时时间
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int exchangeData(List<Byte> cmdData, long timeout);

    /**
     * 发送指令并获取返回数据
     *
     * @param data    指令
     * @param timeout 超时时间
     * @return 结果码
     */
    public abstract int exchangeData(byte[] data, long timeout);

    /**
     * @return 库版本
     */
    public abstract ResultInfo getLibInfo();

    /**
     * @param context       当前上下文
     * @param timeoutmillis 超时时间
     * @param macAddress    目标设备 mac 地址
     * @return 是否找到目标设备
     */
    public abstract boolean searchBluetooth(Context context, long timeoutmillis, String macAddress);

    /**
     * @param mac               目标设备 mac 地址
     * @param isUseLastLinkKey  是否使用上一次配对密钥
     * @return 是否连接成功
     */
    public abstract boolean connectBluetooth(String mac, boolean isUseLastLinkKey);

    /**
     * @param enable
     * @param isUseLastLinkKey  是否使用上一次配对密钥
     * @return 是否成功
     */
    public abstract boolean setBluetoothEnabled(boolean enable, boolean isUseLastLinkKey);

    /**
     * @param cmdData 发送数据
     * @param timeout 示超时
     * @return 0 - 成功;  其他 - 失败
     */
    public abstract int sendData(List<Byte> cmdData, long timeout);

    /**
     * 解配对
     *
     * @param mac
     * @return 是否解配对成功
     */
    public abstract boolean unpairBluetooth(String mac);

    /**
     * Set option
     *
     * @param method (unique)
     * @param param   (unique,if no need,pass in null)
     * @return 是否成功
     */
    public abstract boolean setDeviceOption(String method, Object param);

    /**
     * @param mac 目标设备 mac 地址
     * @param bt
     * @return 是否断开成功
     */
    public abstract boolean disconnectBluetooth(String mac, boolean bt);

    /**
     * 上一次交易的返回数据
     *
     * @return
     */
    public abstract byte[] getLastResponse();

    /**
     * 取消交易
     *
     * @return 取消成功返回SDKERROR_OK，如果执行取消动作时没有交易正在进行返回SDKERROR_ERROR
     */
    public abstract int cancelExchange();

    /**
     * 重置设备状态,以便于下次交易
     */
    public abstract void reset();

    /**
     * 关闭设备连接
     */
    public abstract void closeDevice();

    /**
     * 关闭资源
     */
    public abstract void closeResource();

    /**
     * 获取蓝牙设备启动状态
     *
     * @return
     */
    public abstract boolean isBluetoothEnabled();

    /**
     * 获取RF通信方式(Robert)
     *
     * @return 方法码
     */
    public abstract int getRfCommMethodNum();

}
