package com.zaldalia.p27.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.model.BlueManager;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;
import com.zaldalia.p27.lib.util.DcConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 刷卡器的手机端SDK为用户提供方便的二次开发接口<br>
 * 本SDK为用户提供查找、连接、断开刷卡设备操作；<br>
 * 读取刷卡设备信息、序列号、批次号、电池电量状态；<br>
 * AID、公钥管理；<br>
 * 刷卡设备导入主密钥/工作密钥；<br>
 * 刷卡设备读取卡号；<br>
 * 刷卡设备进行磁条卡、IC卡交易操作；<br>
 * Mac计算；<br>
 * PinBlock计算；<br>
 *
 */
public class CDCSwiperController {
    // --------sdk日志打印TAG--------
    private static final String TAG = "CDCSwiperController";

    // --------结果常量--------
    /** 成功 */
    public static final int DCSWIPER_ERROR_OK = 0;

    // --------一般错误结果常量--------
    /** 失败*/
    public static final int DCSWIPER_ERROR_FAILED = 1001;
    /** 失败，读取卡号时若返回此错误，可以判定卡号无法获取，无法完成交易*/
    public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 1002;
    /** 失败，读取第1磁道信息失败*/
    public static final int DCSWIPER_ERROR_READ_TRACK1 = 1003;
    /** 失败，读取第2磁道信息失败*/
    public static final int DCSWIPER_ERROR_READ_TRACK2 = 1004;
    /** 失败，读取第3磁道信息失败*/
    public static final int DCSWIPER_ERROR_READ_TRACK3 = 1005;
    /** 失败，磁条卡或者ICC中的任何一种，无法识别卡，请检查或者更换卡重试*/
    public static final int DCSWIPER_ERROR_SWIPER_IC = 1006;
    /** 刷卡器正在通信，请待通信完毕后再发送新的通信命令，通信结束时通信状态会有相应返回*/
    public static final int DCSWIPER_ERROR_TRANSMITING = 1007;
    /** 失败，通常是PBOC交易失败，需要更换卡重新操作*/
    public static final int DCSWIPER_ERROR_OPERATE_CARD = 1008;
    /** 失败，需要传递的参数有问题，请检查*/
    public static final int DCSWIPER_ERROR_PARAM = 1009;
    /** 有必要的参数未设置好，如调用getPinBlock()之前没有刷卡*/
    public static final int DCSWIPER_ERROR_NEED_SWIPER = 1010;

    // --------拒绝交易错误结果常量--------
    /** 读取交易数据标签【DF75】中有02,拒绝交易*/
    public static final int DCSWIPER_ERROR_TRANS_REFUSE = 2000;
    /** 读取交易数据标签【DF75】中有05,发卡行拒绝此交易，接受简单电子现金业务*/
    public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 2001;
    /** 读取交易数据标签【DF75】为其他值,交易异常*/
    public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 2002;

    // --------蓝牙连接类错误常量--------
    /** 蓝牙服务不可用，未开启与打开蓝牙*/
    public static final int DCSWIPER_ERROR_BLT_SERVICE_DONT_USE = 2003;
    /** 数据已经存在,无法连续导入*/
    public static final int DCSWIPER_ERROR_BLT_DATA_EXITES = 2004;

    // --------信息读取方法返回Map的Key--------
    /** 序列号 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    /** KSN */
    public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
    /** 卡号 */
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";
    /** 有效期 */
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    /** 第1磁道长度 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";
    /** 第2磁道长度 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";
    /** 第3磁道长度 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";
    /** 第1磁道 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1 = "TRACK1";
    /** 第2磁道 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    /** 第3磁道 */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    /** IC卡数据 */
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";
    /** 电池电量 */
    public static final String DCSWIPER_RETURN_MAP_KEY_BATTERY = "BATTERY";
    /** 磁条/IC卡 标志 */
    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    /** 卡序列号 */
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    /** 是否需要PIN */
    public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    /** 随机数 */
    public static final String DCSWIPER_RETURN_MAP_KEY_RANDOM = "RANDOM";

    /** 电量正常 */
    private final int BATTERYNORMAL = 1;
    /** 电量低 */
    private final int BATTERYLOW = 0;
    /** 电量过低 */
    private final int BATTERYVLOW = -1;

    /** 上下文 */
    private Context m_ctx = null;
    /** 刷卡器控制器回调接口接口 */
    private DCSwiperControllerListener m_swiperControllerListener = null;
    /** 操作管理对象 */
    private BlueManager m_blueManager = null;
    /** 适配器 */
    private BluetoothAdapter m_bluetoothAdapter = null;

    /** 蓝牙设备列表 **/
    private List<DcBleDevice> list = new ArrayList<DcBleDevice>();

    /** 通信结果 */
    private Map<String, String> resMap = null;
    /** 刷卡后返回的卡信息的装载map */
    private Map<String, String> cardInfos = null;
    /** 是否在通信中 **/
    private boolean isTransfering = false;

    /** 交易类型 */
    private int m_transType = 0;
    /** 交易金额 */
    private String m_amount = "";
    /** 当前刷卡类型 */
    private char m_cardType = '\u0003'; // INS_IC_CARD = 1; INS_MAG_EMV_CARD = 2; INS_MAG_CARD = 3;
    /** 卡号 */
    private String m_cardNumber = "";

    /**
     * 构造函数
     */
    public CDCSwiperController(Context m_ctx, DCSwiperControllerListener m_swiperControllerListener) {
        this.m_ctx = m_ctx;
        this.m_swiperControllerListener = m_swiperControllerListener;
        // 蓝牙管理对象的创建
        m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
        // 获取适配器
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    private void changeList() {
        list.clear();
        List<DcBleDevice> deviceList = m_blueManager.getDeviceList();
        for (DcBleDevice dcBleDevice : deviceList) {
            DCCharUtils.showLogE(TAG, "address::" + dcBleDevice.getAddress());
            list.add(dcBleDevice);
        }
    }
    /**
     * 蓝牙设备扫描与连接状态回调接口
     */
    private BlueStateListener listener = new BlueStateListener() {
        /**
         * 扫描设备
         */
        @Override
        public void scanDeviceState(int state, DcBleDevice device) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            if (state == 0) {
                // 搜索结束
                changeList();
                if (mHandler != null) {
                    // 搜索到设备
                    mHandler.sendEmptyMessage(1063);
                    // 搜索结束
                    mHandler.sendEmptyMessage(1064);
                }
            }
        }

        /**
         * 连接设备
         */
        @Override
        public void conDeviceState(int state, DcBleDevice device) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            if (state == 0) {
                // 连接失败
                if (mHandler == null) {
                    return;
                }
                mHandler.sendEmptyMessage(1002);
            } else if (state == 1) {
                // 连接成功
                if (mHandler == null) {
                    return;
                }
                mHandler.sendEmptyMessage(1001);
            } else {
                // 连接断开
                if (mHandler == null) {
                    return;
                }
                mHandler.sendEmptyMessage(1004);
            }
        }

        /**
         * 设备未连接
         */
        @Override
        public void deviceNoConnect() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1003);
            }
        }
    };

    /**
     * 多线程交互处理器
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1063:
                    // 搜索到设备
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_SUCCESS");
                    m_swiperControllerListener.onDeviceListRefresh(list);
                    break;
                case 1064:
                    // 搜索结束
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_OVER");
                    m_swiperControllerListener.onDeviceScanStopped();
                    break;
                case 1001:
                    // 连接成功
                    m_swiperControllerListener.onDeviceConnected();
                    break;
                case 1002:
                    // 连接失败
                    isTransfering = false;
                    m_swiperControllerListener.onDeviceConnectedFailed();
                    break;
                case 1003:
                    // 设备未连接
                    isTransfering = false;
                    m_swiperControllerListener.onWaitingForDevice();
                    break;
                case 1004:
                    // 连接断开
                    isTransfering = false;
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_DISCONNECTED");
                    m_swiperControllerListener.onDeviceDisconnected();
                    break;
                case 1022:
                    // 获取卡信息后的操作
                    isTransfering = false;
                    cardInfos = getTrackInfoTLV(resMap);
                    if (cardInfos == null) {
                        return;
                    }
                    m_cardType = 1;
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "00");
                    m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    break;
                case 1032:
                    // PinBlock加密完成的操作
                    isTransfering = false;
                    dealPinBlockForListener(resMap);
                    break;
                case 1014:
                    // 刷卡结束
                    isTransfering = false;
                    dealOpenDevice(resMap);
                    break;
                case 1026:
                    // 得到交易结果
                    isTransfering = false;
                    cardInfos = dealPBOCTransTLV(resMap);
                    if (cardInfos == null) {
                        return;
                    }
                    m_cardType = 2;
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "01");
                    m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    break;
                case 1067:
                    // 得到交易结果
                    isTransfering = false;
                    cardInfos = dealPBOCTransTLV(resMap);
                    if (cardInfos == null) {
                        return;
                    }
                    m_cardType = 3;
                    cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "02");
                    m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    break;
                case 1066:
                    isTransfering = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = m_blueManager.getPBOCRFIDTrans(m_transType, m_amount);
                            mHandler.sendEmptyMessage(1067);
                        }
                    }).start();
                    break;
                case 1025:
                    isTransfering = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DCCharUtils.showLogD(TAG, "dealPBOCStandTrans before..." + m_transType);
                            resMap = m_blueManager.dealPBOCStandTrans(m_transType, m_amount);
                            mHandler.sendEmptyMessage(1026);
                        }
                    }).start();
                    break;
                case 1021:
                    isTransfering = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = m_blueManager.getCardNumber();
                            mHandler.sendEmptyMessage(1022);
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 得到磁道信息
     */
    private Map<String, String> getTrackInfoTLV(Map<String, String> resultMap) {
        Map<String, String> info = new HashMap<String, String>();
        DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        if (resultMap == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }
        String errorCode = resultMap.get("0000");
        if ("0001".equals(errorCode)) {
            // 错误
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorCode)) {
            // 超时
            m_swiperControllerListener.onTimeout();
            return null;
        } else if ("0003".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        } else if ("0005".equals(errorCode)) {
            // 需要插入IC卡
            m_swiperControllerListener.onNeedInsertICCard();
            return null;
        }

        String track1Status = resultMap.get("01");
        if (track1Status != null && !"00".equals(track1Status)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
            return null;
        }

        // 随机数
        String randomString = resultMap.get("04");
        if (randomString != null) {
            if (m_cardNumber == null) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            }
            info.put(DCSWIPER_RETURN_MAP_KEY_RANDOM, randomString);
        }

        // 卡号
        String cardNumber = resultMap.get("05");
        if(cardNumber != null) {
            // F需要去除
            cardNumber = cardNumber.replaceAll("F", "");
            m_cardNumber = cardNumber;
            if (m_cardNumber == null) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            }
            info.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
        }


        // 卡效期 YYMM
        String cardExpire = resultMap.get("06");
        if (cardExpire != null) {
            info.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, cardExpire);
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
            return null;
        }

        // 第二磁道状态
        String track2Status = resultMap.get("08");
        if (track2Status != null) {
            if (track2Status == null || "00".equals(track2Status) || "FF".equals(track2Status)) {
                // 无第二磁道信息
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                return null;
            }
        }

        // 第三磁道状态
        String track3Status = resultMap.get("09");
        if (track3Status != null) {
            if (track3Status == null || "00".equals(track3Status) || "FF".equals(track3Status)) {
                // 无第三磁道信息，不要管
            }
        }

        // 第二磁道数据
        String track2String = resultMap.get("0A");
        if (track2String != null) {
            if (track2String.length() > 0) {
                info.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, track2String);
                info.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(track2String.length()));
            }
        }

        // 第三磁道数据
        String track3String = resultMap.get("0B");
        if (track3String != null) {
            if (track3String.length() > 0) {
                info.put(DCSWIPER_RETURN_MAP_KEY_TRACK3, track3String);
                info.put(DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH, String.valueOf(track3String.length()));
            }
        }

        info.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
        info.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "00");

        return info;
    }

    /**
     * 处理刷卡结果
     */
    private void dealOpenDevice(Map<String, String> map) {
        DCCharUtils.showLogD(TAG, "dealOpenDevice...");
        if (resMap == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
            return;
        }
        String message = map.get("01");
        if(message != null) {
            /* 返回的刷卡类型
                * INS_IC_CARD = 1;
                * INS_MAG_EMV_CARD = 2;
                * INS_MAG_CARD = 3;
                * INS_CANCEL_OP = 4;
                */
            if (message.charAt(0) == 2) {
                if (!isTransfering) {
                    mHandler.sendEmptyMessage(1025);
                }
            } else if (message.charAt(0) == 1) {
                if (!isTransfering) {
                    mHandler.sendEmptyMessage(1021);
                }
            } else if(message.charAt(0) == 3) {
                if (!isTransfering) {
                    mHandler.sendEmptyMessage(1066);
                }
            } else if(message.charAt(0) == 4) {
                if (!isTransfering) {
                    isTransfering = false;
                    m_swiperControllerListener.onPressCancleKey();
                    return;
                }
            }
            m_swiperControllerListener.onDetectedCard();
        }

        String mackey = map.get("02");
        if(mackey != null) {
            // 保存MAC密钥
            DcConstant.MACKey = mackey;
        }

    }


    /**
     * 加密PinBlock
     */
    private String dealPinBlock(Map<String, String> mapData) {
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        if (mapData == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }
        String errorCode = mapData.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
            return null;
        }
        String pinBlockString = mapData.get("01"); // PinBlock结果标识
        return pinBlockString;
    }
    /**
     * 加密PinBlock
     */
    private void dealPinBlockForListener(Map<String, String> mapData) {
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        if (mapData == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }
        String errorCode = mapData.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
            return;
        }

        String PinBlockResultDesc = mapData.get("01"); // PinBlock结果标识
        if (PinBlockResultDesc == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }
        if (PinBlockResultDesc.equals("00")) {
            // 取消交易
            m_swiperControllerListener.onPressCancleKey();
            return;
        }

        String pinBlock = mapData.get("02"); // PinBlock

        if (pinBlock == null) {
            pinBlock = "";
        }

        m_swiperControllerListener.onReturnPinBlock(pinBlock);
    }


    /**
     * 处理交易结果
     */
    private Map<String, String> dealPBOCTransTLV(Map<String, String> map) {
        DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        if (map == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }
        // 参数数据
        Map<String, String> params = new HashMap<String, String>();
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            // 请检查设备,操作错误
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
            return null;
        } else if ("0003".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }

        String track2 = map.get("57"); // 第二磁道
        if (track2 != null) {
            params.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(track2.length()));
            params.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, track2);
            String cardNumber = map.get("5A");
            if (cardNumber != null) {
                // F需要去除
                cardNumber = cardNumber.replaceAll("F", "");
                m_cardNumber = cardNumber;
                if (m_cardNumber == null || "".equals(m_cardNumber)) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                }
                params.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
            }

            // 卡序列号
            String crdsqn = map.get("5F34");
            if (crdsqn != null && !"".equals(crdsqn)) {
                params.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, crdsqn);
            } else {
                params.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, "00");
            }

            // 卡效期 YYMM
            String cardExpire = map.get("5F24");
            if (cardExpire != null && !"".equals(cardExpire)) {
                params.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, cardExpire);
            } else {
                params.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, "00");
            }

            // 交易结果标识
            String transData = map.get("DF75");
            if (transData != null) {
                if ("09".equals(transData)) {
                    // 终端请求输密,正常应答
                    String region_55_Str = map.get("55");
                    DCCharUtils.showLogD(TAG, "region_55_Str::" + region_55_Str);
                    // IC卡数据
                    params.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                    // 需要PIN
                    params.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");
                } else if ("03".equals(transData)) {
                    // 终端无法请求输密,正常应答
                    String region_55_Str = map.get("55");
                    DCCharUtils.showLogD(TAG, "region_55_Str::" + region_55_Str);
                    // 将IC卡数据由十六进制字符串转为字符串
                    region_55_Str = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(region_55_Str)));
                    // IC卡数据
                    params.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str);
                    // 不需要PIN
                    params.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "00");
                } else if ("02".equals(transData)) {
                    // 拒绝交易
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                    return null;
                } else if ("05".equals(transData)) {
                    // 发卡行拒绝此交易接受简单电子现金
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW);
                    return null;
                } else {
                    // 交易异常
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_EXCEPTION);
                    return null;
                }
            }
        } else {
            // 未读到第二磁道
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
            return null;
        }

        return params;
    }

    /**
     * 处理mac
     */
    private String dealMacTLV(Map<String, String> mapData) {
        DCCharUtils.showLogD(TAG, "dealMacTLV...");
        if (mapData == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }
        String errorCode = mapData.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
            return null;
        }

        String Mackey = mapData.get("01"); // mac结果
        return Mackey;
    }

    /**
     * 从设备中读取批次号与流水号
     **/
    private String readBatchAndSer(String value) {
        DCCharUtils.showLogD(TAG, "enter importBatchAndSer ......");
        if (!checkBTStatus()) {
            return "";
        }

        isTransfering = true;
        Map<String, String> map = m_blueManager.getBatchAndSer(value);
        isTransfering = false;
        if (map == null) {
            DCCharUtils.showLogD(TAG, "getBatchAndSer...map is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return "";
        }
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
        } else {
            return map.get("01");
        }

        return "";
    }

    /**
     * 检测蓝牙连接状态
     */
    private boolean checkBTStatus() {
        boolean result = true;
        if (m_blueManager != null && m_blueManager.isConnected()) {
            if (isTransfering) {
                result = false;
                m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            }
        } else {
            result = false;
            m_swiperControllerListener.onWaitingForDevice();
        }
        return result;
    }

    /**
     * 添加AID
     */
    public boolean addAid(String aid) {
        DCCharUtils.showLogD(TAG, "enter addAid ......");
        if (!checkBTStatus()) {
            return false;
        }
        isTransfering = true;
        Map<String, String> map = m_blueManager.addOrClearAID(2, aid);
        isTransfering = false;
        if (map == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return false;
        }
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
        } else if ("0006".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_DATA_EXITES);
            return false;
        } else if ("0000".equals(errorCode)) {
            return true;
        }
        return false;
    }

    /**
     * 添加公钥
     */
    public boolean addPublicKey(String publicKey) {
        DCCharUtils.showLogD(TAG, "enter addPublicKey ......");
        if (!checkBTStatus()) {
            return false;
        }
        isTransfering = true;
        Map<String, String> map = m_blueManager.addAndClearPublicKey(2, publicKey);
        isTransfering = false;
        if (map == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return false;
        }
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
        } else if ("0006".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_DATA_EXITES);
            return false;
        } else if ("0000".equals(errorCode)) {
            return true;
        }
        return false;
    }

    /**
     * 计算MAC，数据为偶数长度的十六进制字符串
     */
    public String calcMac(String data) {
        DCCharUtils.showLogD(TAG, "enter calcMac ......");
        if (!checkBTStatus()) {
            return null;
        }
        if (data != null && data.length() != 0 && data.length() % 2 == 0) {
            isTransfering = true;
            Map<String, String> map = m_blueManager.calcMac(1, DCCharUtils.hexString2ByteArray(data), true);
            isTransfering = false;
            return dealMacTLV(map);
        }
        m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        return null;
    }

    /**
     * 取消交易
     */
    public void cancleTrans() {
        if (m_blueManager != null) {
            m_blueManager.cancleTrans();
        }
    }

    /**
     * 清除AID
     */
    public boolean clearAid() {
        DCCharUtils.showLogD(TAG, "enter clearAID ......");
        if (!checkBTStatus()) {
            return false;
        }
        isTransfering = true;
        Map<String, String> map = m_blueManager.addOrClearAID(1, "");
        isTransfering = false;
        if (map == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return false;
        }
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
        } else if ("0000".equals(errorCode)) {
            return true;
        }
        return false;
    }

    /**
     * 清除公钥
     */
    public boolean clearPublicKey() {
        DCCharUtils.showLogD(TAG, "enter addPublicKey ......");
        if (!checkBTStatus()) {
            return false;
        }
        isTransfering = true;
        Map<String, String> map = m_blueManager.addAndClearPublicKey(1, "");
        isTransfering = false;
        if (map == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return false;
        }
        String errorCode = map.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
        } else if ("0006".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_DATA_EXITES);
            return false;
        } else if ("0000".equals(errorCode)) {
            return true;
        }
        return false;
    }

    /**
     * 连接设备，超时时间单位为秒
     */
    public void connectDevice(String address, long timeout) {
        DCCharUtils.showLogD(TAG, "enter connectDevice ......");
        if (!m_bluetoothAdapter.isEnabled()) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
            return;
        }
        m_blueManager.startConnect(address, timeout * 1000L);
    }

    /**
     * 断开设备
     */
    public void disconnectDevice() {
        DCCharUtils.showLogD(TAG, "enter disconnectDevice ......");
        if (m_blueManager != null) {
            m_blueManager.disconnectDevice();
        }
    }

    /**
     * 加密密码，返回PinBlock
     */
    public String encryptPin(String pin) {
        DCCharUtils.showLogD(TAG, "enter encryptPin ......");
        if (!checkBTStatus()) {
            return null;
        }
        int type;
        if (m_cardType == '\u0001') {
            type = 1;
        } else if (m_cardType == '\u0002' || m_cardType == '\u0003') {
            type = 0;
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }
        String pinBlockNoPan = DCPackageOrder.getPinBlockNoPan(pin);
        isTransfering = true;
        Map<String, String> map = m_blueManager.getPinBlock(DCCharUtils.hexString2ByteArray(pinBlockNoPan), type);
        isTransfering = false;
        return dealPinBlock(map);
    }

    /**
     * 读取批次号
     */
    public String getBatch() {
        return readBatchAndSer("01");
    }

    /**
     * 读取批次号与流水号
     */
    public String getBatchAndSer() {
        return readBatchAndSer("03");
    }

    /**
     * 读取电池电量状态
     */
    public int getBatteryStatus() {
        int result = BATTERYLOW;
        try {
            DCCharUtils.showLogD(TAG, "enter getBatteryStatus ......");
            if (!m_blueManager.isConnected()) {
                m_swiperControllerListener.onWaitingForDevice();
                return DCSWIPER_ERROR_FAILED;
            }
            if (isTransfering) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
                return DCSWIPER_ERROR_TRANSMITING;
            }
            isTransfering = true;
            Map<String, String> map = m_blueManager.getBatteryStatus();
            isTransfering = false;
            if (map == null) {
                DCCharUtils.showLogD(TAG, "getBatteryStatus...resMap is null");
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                return DCSWIPER_ERROR_FAILED;
            }
            String errorCode = map.get("0000");
            if ("0001".equals(errorCode)) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                result = DCSWIPER_ERROR_FAILED;
            } else if ("0002".equals(errorCode)) {
                m_swiperControllerListener.onTimeout();
                result = 3037;
            } else {
                new HashMap<String, String>().put(DCSWIPER_RETURN_MAP_KEY_BATTERY, map.get("01"));
                // 跳过前两位，其余为十六进制电量值
                int level = Integer.parseInt(map.get("01").substring(2, map.get("01").length()), 16);
                if (level >= 2) {
                    result = BATTERYNORMAL;
                } else if (level < 1) {
                    result = BATTERYVLOW;
                }
            }
            return result;
        } catch (Exception e) {
            isTransfering = false;
            DCCharUtils.showLogE(TAG, e.getMessage());
            return DCSWIPER_ERROR_FAILED;
        }
    }

    /**
     * 读取设备信息
     */
    public void getDeviceInfo() {
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        if (!checkBTStatus()) {
            return;
        }
        isTransfering = true;
        Map<String, String> deviceInfo = m_blueManager.getDeviceInfo();
        isTransfering = false;
        if (deviceInfo == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }
        String errorCode = deviceInfo.get("0000");
        if ("0001".equals(errorCode)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(errorCode)) {
            m_swiperControllerListener.onTimeout();
        } else {
            Map<String, String> info = new HashMap<String, String>();
            info.put(DCSWIPER_RETURN_MAP_KEY_TERMINALSN, deviceInfo.get("01"));
            info.put(DCSWIPER_RETURN_MAP_KEY_KSN, deviceInfo.get("06"));
            m_swiperControllerListener.onReturnDeviceInfo(info);
        }
    }

    /**
     * 在设备上输入密码，结果通过回调返回
     */
    public void getPinBlock(final int timeout) {
        DCCharUtils.showLogD(TAG, "enter getPinBlock ......");
        if (!m_blueManager.isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }
        if (isTransfering) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }
        if (m_cardType != '\u0001' && m_cardType != '\u0002' && m_cardType != '\u0003') {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }
        if (m_transType != 2 && m_transType != 4) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }
        if (m_amount == null || m_amount.length() == 0) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }
        isTransfering = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_blueManager != null) {
                    resMap = m_blueManager.getPinBlock(timeout, m_cardType, m_transType, m_amount);
                    mHandler.sendEmptyMessage(1032);
                } else {
                    DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                }
            }
        }).start();
    }

    /**
     * 读取流水号
     */
    public String getSerial() {
        return readBatchAndSer("02");
    }

    /**
     * 导入批次号与流水号
     */
    public boolean importBatchAndSer(String batch, String serial) {
        DCCharUtils.showLogD(TAG, "enter importBatchAndSer ......");
        if (!checkBTStatus()) {
            return false;
        }
        isTransfering = true;
        boolean result = m_blueManager.loadBatchAndSer(batch, serial);
        isTransfering = false;
        return result;
    }

    /**
     * 导入主密钥
     */
    public boolean importMainKey(String mainKey) {
        DCCharUtils.showLogD(TAG, "enter importMainKey ......");
        if (!checkBTStatus()) {
            return false;
        }
        int length = 0;
        byte[] keyBytes = null;
        if (mainKey != null) {
            length = mainKey.length() / 2;
            keyBytes = DCCharUtils.hexString2ByteArray(mainKey);
        }
        if (length == 0) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_PARAM);
            return false;
        }
        isTransfering = true;
        boolean result = m_blueManager.loadMainKey(1, keyBytes, null);
        isTransfering = false;
        return result;
    }

    /**
     * 导入工作密钥，三段密钥按顺序拼接后下发
     */
    public boolean importWorkingKey(String pinKey, String macKey, String trackKey) {
        DCCharUtils.showLogD(TAG, "enter importWorkingKey ......");
        if (!checkBTStatus()) {
            return false;
        }
        int pinKeyLength = 0;
        byte[] pinKeyBytes = null;
        if (pinKey != null) {
            pinKeyLength = pinKey.length() / 2;
            pinKeyBytes = DCCharUtils.hexString2ByteArray(pinKey);
        }
        int macKeyLength = 0;
        byte[] macKeyBytes = null;
        if (macKey != null) {
            macKeyLength = macKey.length() / 2;
            macKeyBytes = DCCharUtils.hexString2ByteArray(macKey);
        }
        int trackKeyLength = 0;
        byte[] trackKeyBytes = null;
        if (trackKey != null) {
            trackKeyLength = trackKey.length() / 2;
            trackKeyBytes = DCCharUtils.hexString2ByteArray(trackKey);
        }
        if (trackKeyLength == 0 && pinKeyLength == 0 && macKeyLength == 0) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_PARAM);
            return false;
        }
        int trackKeyOffset = pinKeyLength + macKeyLength;
        byte[] keys = new byte[trackKeyOffset + trackKeyLength];
        if (pinKeyLength != 0) {
            System.arraycopy(pinKeyBytes, 0, keys, 0, pinKeyLength);
        }
        if (macKeyLength != 0) {
            System.arraycopy(macKeyBytes, 0, keys, pinKeyLength, macKeyLength);
        }
        if (trackKeyLength != 0) {
            System.arraycopy(trackKeyBytes, 0, keys, trackKeyOffset, trackKeyLength);
        }
        isTransfering = true;
        boolean result = m_blueManager.loadWorkKey(1, keys, null);
        isTransfering = false;
        return result;
    }

    /**
     * 是否已连接设备
     */
    public boolean isConnected() {
        return m_blueManager != null ? m_blueManager.isConnected() : false;
    }

    /**
     * 重置控制器并释放资源
     */
    public void resetSwiperController() {
        isTransfering = false;
        list.clear();
        resMap = null;
        cardInfos = null;
        m_transType = 0;
        m_amount = "";
        m_cardType = '\u0003';
        m_cardNumber = "";
        m_blueManager.onDestroy();
        m_blueManager = null;
        m_bluetoothAdapter = null;
        m_ctx = null;
    }

    /**
     * 设置参数，类型1为交易类型
     */
    public void setSwiperParameters(int type, Object param) {
        DCCharUtils.showLogD(TAG, "enter setSwiperParameters ......");
        if (type == 1) {
            m_transType = Integer.parseInt(String.valueOf(param));
        }
    }

    /**
     * 扫描设备，超时时间单位为秒
     */
    public void startScan(String[] names, long timeout) {
        DCCharUtils.showLogD(TAG, "enter startScan ......");
        if (m_bluetoothAdapter == null) {
            return;
        }
        if (!m_bluetoothAdapter.isEnabled()) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
            return;
        }
        List<String> nameFilter = null;
        if (names != null && names.length != 0) {
            nameFilter = new ArrayList<String>();
            for (String name : names) {
                nameFilter.add(name);
            }
        }
        m_swiperControllerListener.onDeviceScanning();
        m_blueManager.setNameFilter(nameFilter);
        m_blueManager.startDiscovery(timeout * 1000L);
    }

    /**
     * 开始刷卡
     */
    public void startSwiper(final String amount, final long timeout) {
        DCCharUtils.showLogD(TAG, "enter startSwiper ......");
        if (!checkBTStatus()) {
            return;
        }
        if (amount != null && !"".equals(amount)) {
            m_amount = amount;
        } else {
            m_amount = "0.01";
        }
        isTransfering = true;
        m_swiperControllerListener.onWaitingForCardSwipe();
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_cardType = '\u0003';
                if (m_blueManager != null) {
                    resMap = m_blueManager.startCSwiper(m_amount, m_cardType, (int) timeout);
                    DCCharUtils.showLogD(TAG, "startCSwiper end......");
                    mHandler.sendEmptyMessage(1014);
                } else {
                    DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
                }
            }
        }).start();
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        DCCharUtils.showLogD(TAG, "enter stopScan ......");
        if (m_blueManager != null) {
            m_blueManager.stopDiscovery();
        }
    }


}
