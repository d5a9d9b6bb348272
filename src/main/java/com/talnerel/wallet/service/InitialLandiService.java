/*
 * Drives a Bluetooth mPOS reader through a complete setup run and reports the result to an
 * InitialInterface. init opens the device. From then on, each step starts the next one from its
 * success listener: read the serial number, fetch the terminal parameters and master key from the
 * server, load the master key, read and advance the batch and trace numbers kept on the reader,
 * send an ISO 8583 sign-in, then load the returned MAC and PIN keys. A first-time run also
 * rebuilds the reader's AID and public key lists before the terminal record is written to the
 * database. Values gathered along the way live in instance fields shared by all steps, and a
 * failure at any step stops the chain with initial(false, message).
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.UpdateArgsBean;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 联迪POS终端初始化服务类
 */
public class InitialLandiService {
    private static final String TAG = "Landi.Initial";

    /**
     * Reader handle from LandiMPos.getInstance; both init and toCloseDev fetch it again.
     */
    private LandiMPos landiMPOS; // 联迪初始化对象
    /**
     * Cursor shared by the AID loop and then the public key loop; each loop sets it to 0 before it
     * starts and again when it finishes.
     */
    private int index = 0;
    /**
     * When true, injectPinKey goes on to the AID and public key reload; when false, it goes
     * straight to onSuccess.
     */
    private boolean firstInitial = false;//第一次初始化为true，不是为false

    /**
     * Supplies the Bluetooth id and name used to build the connection target in startOpenDev, so
     * init must set it before the device is opened.
     */
    private DevInfo chooseDevice;
    private String sn;// 终端sn号
    private String batchNo;// 批次号
    /**
     * Kept as a string, but updateSysNoToPOS parses it as an int and replaces it with the
     * formatted next value.
     */
    private String systemTrackingNumber;// 流水号
    private String posCati;// 终端号
    private String shopNo;// 商户号
    /**
     * After handlerResult this holds the padded 40-character form, and that padded form is what
     * onSuccess saves.
     */
    private String masterKey;// 主密钥
    /**
     * Both work keys are kept in the padded 40-character form built in decoding8583.
     */
    private String pinKey;// 工作密钥-PINKEY
    private String macKey;// 工作密钥-MACKEY

    /**
     * Reused for the parameter response and then the sign-in response; the second parse replaces
     * the first.
     */
    private HttpClientBean httpClientBean; // 请求返回的对象实体

    private String deviceType;// 当前连接到的终端类型
    /**
     * Copied from the opened device in openSucc and saved with the terminal record.
     */
    private String name;
    private String identifier;

    /**
     * Passed to the Utils logging helpers as their enable flag.
     */
    private static final boolean isLog = true;

    private InitialInterface initialInterface;// 初始化接口
    private Context context; // 上下文
    private ExtendPayBean extendPayBean;// 终端请求类实体
    /**
     * Used here only as a parser for the parameter JSON; handlerResult reads its values from the
     * bean that parser returns.
     */
    private UpdateArgsBean updateArgsObj;

    /**
     * 初始化POS设备参数
     *
     * @param context        上下文
     * @param chooseDevice   要初始化的POS设备
     * @param deviceTypeStr  终端类型
     * @param firstInitial   联迪中分为首次初始化和非首次初始化
     * @param landiInterface 接口回调
     */
    public void init(Context context, DevInfo chooseDevice, String deviceTypeStr, boolean firstInitial, InitialInterface landiInterface) {
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.deviceType = deviceTypeStr;
        this.firstInitial = firstInitial;
        this.initialInterface = landiInterface;

        landiMPOS = LandiMPos.getInstance(this.context);
        updateArgsObj = new UpdateArgsBean();
        // init returns as soon as the open thread has started; the result arrives later through
        // landiInterface.
        startOpenDev();
    }

    /**
     * Separate entry point for disconnecting. It needs only a context and a callback, and it
     * reports through closeDev() on the interface rather than initial.
     */
    public void toCloseDev(Context context, InitialInterface landiInterface) {
        this.context = context;
        landiMPOS = LandiMPos.getInstance(this.context);
        this.initialInterface = landiInterface;
        closeDev();
    }

    /**
     * 打开设备
     */
    public void startOpenDev() {
        // The target is built from chooseDevice, so init must have run first.
        DeviceInfo device = new DeviceInfo();
        device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        device.setIdentifier(chooseDevice.getId());
        device.setName(chooseDevice.getName());

        new Thread() {
            @Override
            public void run() {

                try {

                    // The 500 ms wait happens on the new thread, so the caller of startOpenDev is
                    // not held up by it.
                    Thread.sleep(500);

                    landiMPOS.openDevice(
                            CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE,
                            device,
                            new BasicReaderListeners.OpenDeviceListener() {
                                @Override
                                public void openSucc() {
                                    // identifier and name are recorded only once the link is open,
                                    // so the saved record describes the device that actually
                                    // connected.
                                    identifier = device.getIdentifier();
                                    name = device.getName();
                                    getSn();
                                }

                                @Override
                                public void openFail() {
                                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                                }
                            }
                    );

                } catch (Exception e) {
                    // Covers an interrupted sleep or an exception thrown by openDevice itself, and
                    // reports it the same way as openFail.
                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                }
            }
        }.start();
    }

    /**
     * 获取设备信息
     */
    private void getSn() {

        // 获取设备信息
        landiMPOS.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo dinfo) {
                sn = dinfo.deviceSN;
                // A null or empty serial stops the run, because the server lookup is keyed by it.
                if (sn != null && !"".equals(sn)) {
                    // The server call blocks, so it runs on its own thread instead of inside the
                    // reader callback.
                    new Thread(){
                        @Override
                        public void run() {
                            // 获取设备参数
                            updateArgs(sn);
                        }
                    }.start();
                } else {
                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                }
            }
        });
    }

    /**
     * 通过终端序列号请求后台 更新设备参数信息
     *
     * @param sn 终端序列号
     */
    private void updateArgs(String sn) {
        try {
            String resJsonStr = ServerInterface.updateArgs(
                    context,
                    Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context),
                    sn,
                    SaveInfoUtil.getLoginKey(context));

            Log.i(TAG, "更新参数，sn=" + sn);
            // Any exception raised while parsing or applying the response is caught below and
            // reported as the generic failure. That includes a master key too short to slice.
            handlerResult(resJsonStr);

        } catch (Exception e) {
            Utils.isLogError(TAG, "updateArgs.error:" + Log.getStackTraceString(e), isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }

    }

    /**
     * 请求后台获取设备参数后处理返回的结果
     *
     * @param resJsonStr 请求返回的json字符串
     * @throws Exception 处理数据异常时抛出异常，跟新UI（显示初始化失败）
     */
    private void handlerResult(String resJsonStr) throws Exception {
        Log.i(TAG, "更新参数返回");
        if (resJsonStr != null) {

            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);

            // Code "00" means the request was handled. The payload may still contain an
            // errorMessage field, and its text is passed on to the caller as-is.
            if ("00".equals(httpClientBean.getCode().trim())) {

                if (httpClientBean.getMobileData().contains("errorMessage")) {
                    String errorMsg = new JSONObject(httpClientBean.getMobileData()).getString("errorMessage");
                    initialInterface.initial(false, errorMsg);
                } else {
                    UpdateArgsBean ua = updateArgsObj.getUpdateArgsBean(httpClientBean.getMobileData());
                    posCati = ua.getPosCati();
                    shopNo = ua.getShopNo();
                    masterKey = ua.getmKey();
                    // Builds a 40-character key from three parts: the first 16 characters, then 16
                    // '0' characters, then characters 16 to 24. For example, 16 A's followed by 8
                    // B's becomes 16 A's, 16 zeros and 8 B's. A key shorter than 24 characters
                    // throws here.
                    masterKey = masterKey.substring(0, 16) + "0000000000000000" + masterKey.substring(16, 24);

                    injectMasterKey();
                }

            } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                // On force-quit codes the offline dialog is shown and initial is not called, so
                // the callback gets no result on this path.
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            } else if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg())) {
                // Otherwise the server's own non-empty message is preferred over the generic
                // failure text.
                initialInterface.initial(false, httpClientBean.getMsg());
            } else {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

        } else {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * 导入主密钥
     */
    private void injectMasterKey() {
        Log.i(TAG, "--- inject master key");

        // The master key is converted with keyProcess, while the two work keys later use
        // hexString2ByteArray.
        byte[] mk = Utils.keyProcess(masterKey);

        landiMPOS.loadMasterKey((byte) 0, mk, new BasicReaderListeners.LoadMasterKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onLoadMasterKeySucc() {
                startSignIn();
            }
        });
    }

    /**
     * 执行签到
     */
    private void startSignIn() {

        // Reads user data area 0 from the reader. The string is split below into the batch number
        // followed by the trace number.
        landiMPOS.getUserData(0, new BasicReaderListeners.GetUserDataListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onGetUserDataSucc(String batchNoSystemNo) {

                // A reader with nothing stored starts from batch "000001" and trace "000001".
                if (TextUtils.isEmpty(batchNoSystemNo)) {
                    batchNoSystemNo = "000001000001";
                }

                // Splits at the midpoint. "000001000001" gives middleIndex 6, batch "000001" and
                // trace "000001". With an odd length such as 13, the middle index is 6 and the
                // trace part gets 7 characters.
                int middleIndex = batchNoSystemNo.length() / 2;

                batchNo = batchNoSystemNo.substring(0, middleIndex);
                systemTrackingNumber = batchNoSystemNo.substring(middleIndex, batchNoSystemNo.length());

                updateSysNoToPOS();
            }
        }, 6000);
    }

    /**
     * 流水号加一后写回设备
     */
    private void updateSysNoToPOS() {
        Log.i(TAG, "trade updateSysNoToPOS");
        try {
            // Advances the trace number before sign-in, so the request uses the next number;
            // "000001" is parsed as 1 and formatted from 2. A non-numeric string throws
            // NumberFormatException, which is caught below.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);

            // Writes the new trace number to user data area 1. Only after the reader accepts it
            // does sign-in start, on a new thread because it makes a blocking server call.
            landiMPOS.setUserData(1, systemTrackingNumber, new BasicReaderListeners.SetUserDataListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                }

                @Override
                public void onSetUserDataSucc() {
                    new Thread() {
                        @Override
                        public void run() {
                            buildSigninData();
                        }
                    }.start();
                }
            }, 6000);

        } catch (Exception e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * 构建签到请求的8583数据
     */
    private void buildSigninData() {
        try {
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();

            // Every field set here comes from earlier steps, so posCati, shopNo, batchNo and
            // systemTrackingNumber must all be filled in by this point.
            extendPayBean.setTransType(TransType.SIGN_IN);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);//终端流水号
            unionPayBean.setCardAcceptorTerminalId(posCati);//终端号
            unionPayBean.setCardAcceptorId(shopNo);//商户号
            unionPayBean.setMsgTypeCode("00");
            unionPayBean.setBatchNo(batchNo);//批次号
            unionPayBean.setNetMngInfoCode("001");//网络管理信息码
            unionPayBean.setOperator("01 ");
            extendPayBean.setUnionPayBean(unionPayBean);

            // Encodes the message to ISO 8583 bytes and sends it to the server as a hex string.
            String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(extendPayBean, null));
            // Terminal number, batch and trace joined in that order, so the id changes with every
            // trace number.
            String ranmomId = posCati + batchNo + systemTrackingNumber;

            String resJsonStr = ServerInterface.signin(
                    context,
                    Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context),
                    SaveInfoUtil.getLoginKey(context),
                    reqDataStr,
                    ranmomId);

            decoding8583(resJsonStr);

        } catch (Exception e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * 解析8583签到请求返回的数据
     */
    private void decoding8583(String resJsonStr) {

        try {
            Log.i(TAG, "签到返回");
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);

            // Unlike handlerResult, this path goes on to decode the payload after showing the
            // dialog.
            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            }

            String mobileData = httpClientBean.getMobileData();
            // mobileData carries the reply message as hex; decoding it yields the response code
            // and the key data.
            UnionPayBean unionPayBean = PosMessageDecoder.decoding(ISO8583Utile.hexStringToByte(mobileData), null);

            Utils.isLogInfo(TAG, "签到返回码：" + unionPayBean.responseCode, isLog);
            if ("00".equals(unionPayBean.responseCode)) {
                // The switching data must hold at least 48 characters. Characters 0 to 24 make the
                // PIN key and 24 to 48 the MAC key, and each is padded like the master key: a
                // 24-character slice becomes its first 16, then 16 zeros, then its last 8.
                String pinmackey = unionPayBean.getSwitchingData();
                Log.i(TAG, "工作密钥已返回");
                pinKey = pinmackey.substring(0, 16) + "0000000000000000"
                        + pinmackey.substring(16, 24);
                macKey = pinmackey.substring(24, 40) + "0000000000000000"
                        + pinmackey.substring(40, 48);
                // The MAC key is loaded first, and its success listener then loads the PIN key.
                injectMacKey(macKey);
            } else if ("97".equals(unionPayBean.responseCode)) {
                // Response "97" gets its own message string; any other code that is not "00" gets
                // the generic failure.
                initialInterface.initial(false, context.getString(R.string.initial_fail_97));
            } else {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, "签到异常：" + Log.getStackTraceString(e), isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }

    }

    /**
     * 获取到签到返回的密钥key后，要将mackey和pinkey导入到设备中
     *
     * @param macKeyStr 返回到mackey数据
     */
    private void injectMacKey(final String macKeyStr) {
        Log.i(TAG, "--- inject mac key");
        // Converted straight from hex, not through keyProcess as the master key was.
        byte[] mk = Utils.hexString2ByteArray(macKeyStr);
        landiMPOS.loadMacKey((byte) 0, mk, new BasicReaderListeners.LoadMacKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onLoadMacKeySucc() {
                // Reads the pinKey field filled in by decoding8583.
                injectPinKey(pinKey);
            }
        });
    }

    /**
     * 将PINKey导入设备
     *
     * @param pinKeyStr 返回到pinkey数据
     */
    private void injectPinKey(final String pinKeyStr) {

        Log.i(TAG, "--- inject pin key");

        byte[] mk = Utils.hexString2ByteArray(pinKeyStr);
        landiMPOS.loadPinKey((byte) 0, mk, new BasicReaderListeners.LoadPinKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onLoadPinKeySucc() {
                // Only a first-time run rebuilds the AID and public key lists; later runs finish
                // right after the work keys are loaded.
                if (firstInitial) {
                    clearAids();
                } else {
                    onSuccess();
                }
            }
        });
    }

    /**
     * Empties the reader's AID list, then resets index and starts addAid, so the list is rebuilt
     * from AppConfig.LANDI_AID alone.
     */
    private void clearAids() {
        landiMPOS.clearAids(new BasicReaderListeners.ClearAidsListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onClearAidsSucc() {
                index = 0;
                addAid();
            }
        });

    }

    /**
     * Adds AppConfig.LANDI_AID[index], then calls itself again from the success listener until
     * every entry is in. With three entries it adds entries 0, 1 and 2 in order, resets index and
     * moves on to clearPubKey. The array needs at least one entry for the first lookup to succeed.
     */
    private void addAid() {
        byte[] mk = Utils.hexString2ByteArray(AppConfig.LANDI_AID[index]);
        landiMPOS.AddAid(mk, new BasicReaderListeners.AddAidListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onAddAidSucc() {
                index++;
                if (index >= AppConfig.LANDI_AID.length) {
                    index = 0;
                    clearPubKey();
                } else {
                    addAid();
                }
            }
        });
    }

    /**
     * Same clear-then-reload pattern as clearAids, applied to the public key list.
     */
    private void clearPubKey() {
        landiMPOS.clearPubKey(new BasicReaderListeners.ClearPubKeysListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onClearPubKeysSucc() {
                index = 0;
                addPubKey();
            }
        });
    }

    /**
     * Adds one entry of AppConfig.LANDI_PUBLIC_KEY per success callback, so keys go in strictly in
     * array order. After the last one it finishes through onSuccess.
     */
    private void addPubKey() {

        byte[] mk = Utils.hexString2ByteArray(AppConfig.LANDI_PUBLIC_KEY[index]);
        landiMPOS.addPubKey(mk, new BasicReaderListeners.AddPubKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }

            @Override
            public void onAddPubKeySucc() {
                index++;

                if (index >= AppConfig.LANDI_PUBLIC_KEY.length) {
                    index = 0;
                    onSuccess();
                } else {
                    addPubKey();
                }
            }
        });
    }

    /**
     * 关闭设备
     */
    private void closeDev() {
        // Closes on a background thread. Only closeSucc is handled, and it reports through
        // closeDev on the interface.
        new Thread() {
            @Override
            public void run() {
                landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
                    @Override
                    public void closeSucc() {
                        initialInterface.closeDev();
                    }
                });
            }
        }.start();
    }

    /**
     * 初始化成功
     */
    private void onSuccess() {
        // 设置所有设备状态为未连接
        Pos posObj = new Pos();
        posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));

        // Collects every value gathered during the run. The three keys are in their padded
        // 40-character form, and systemTrackingNumber is the incremented value already written
        // back to the reader.
        Pos mypos = new Pos();
        mypos.setIdentifier(identifier);
        mypos.setUsername(SaveInfoUtil.getUserId(context));
        mypos.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
        mypos.setDeviceType(deviceType);
        mypos.setName(name);
        mypos.setSn(sn);
        mypos.setMasterKey(masterKey);
        mypos.setPosCati(posCati);
        mypos.setShopNo(shopNo);
        mypos.setBatchNo(batchNo);
        mypos.setSystemTrackingNumber(systemTrackingNumber);
        mypos.setPinKey(pinKey);
        mypos.setMacKey(macKey);
        mypos.setIsConnect(1);
        mypos.setInitialTime(formatCurrentTime());//设置初始化（签到）成功的时间

        //插入数据库
        mypos.addToDataBase(context);
        // Success is reported only after the record has been added to the database.
        initialInterface.initial(true, context.getString(R.string.initial_succ));

    }

    /**
     * 获取当前时间
     *
     * @return 返回当前时间值：yyyy-MM-dd HH:mm:ss
     */
    public String formatCurrentTime() {
        // Builds a new SimpleDateFormat on each call, using the device's default time zone and a
        // 24-hour clock, so 2:05:09 pm appears as 14:05:09.
        Date nowTime = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return time.format(nowTime);
    }
}
