/*
 * Drives a Bluetooth card reader through PosDevice from one shared instance. Construction
 * registers a receiver for Bluetooth events. Search runs adapter discovery with a delayed timeout
 * task, and opening a device replaces the shared DeviceChannel. Most operations build a command,
 * send its bytes over that channel, read one reply and parse it into a response. They then call
 * the listener's success method when the reply code is "00", and its error method otherwise.
 * Without a channel, or when its c() is false, they report error 6. Card reads clear the per-read
 * card fields, refill them from the reply and return them as BackCardData.
 */
package com.quadarix.shengdijiasdk.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.quadarix.shengdijiasdk.device.PosDevice;
import com.quadarix.shengdijiasdk.bluetooth.channel.DeviceChannel;
import com.quadarix.shengdijiasdk.protocol.BaseResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.AidCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.AidResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.CalcMacCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.CalcMacResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.CancelCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.CancelResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.CardDataResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.DeviceInfoResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.EmvVersionCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.EmvVersionResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.GetDateTimeCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.GetUserDataCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.LoadKeyCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.LoadKeyResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.PinEntryCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.PinEntryResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.PubKeyCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.PubKeyResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.QueryCardCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.SessionEndCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.SessionEndResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.SetUserDataCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.SetUserDataResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.UserDataResponse;
import com.quadarix.shengdijiasdk.protocol.packet.command.WaitCardCommand;
import com.quadarix.shengdijiasdk.protocol.packet.command.WaitCardResponse;
import com.quadarix.shengdijiasdk.protocol.common.CommandType;
import com.quadarix.shengdijiasdk.protocol.common.ErrorMapper;
import com.quadarix.shengdijiasdk.protocol.common.MacAlgorithm;
import com.quadarix.shengdijiasdk.util.HexUtil;
import com.quadarix.shengdijiasdk.util.NumberUtil;
import com.quadarix.shengdijiasdk.entity.BatchSerialData;
import com.quadarix.shengdijiasdk.entity.DevChannel;
import com.quadarix.shengdijiasdk.entity.DeviceInfo;
import com.quadarix.shengdijiasdk.entity.EMVProgress;
import com.quadarix.shengdijiasdk.entity.InputPinParameter;
import com.quadarix.shengdijiasdk.entity.MPosDeviceInfo;
import com.quadarix.shengdijiasdk.entity.TrackDataInfo;
import com.quadarix.shengdijiasdk.entity.WaitCardType;
import com.quadarix.shengdijiasdk.listener.AddAidListener;
import com.quadarix.shengdijiasdk.listener.AddPubKeyListener;
import com.quadarix.shengdijiasdk.listener.CalcMacListener;
import com.quadarix.shengdijiasdk.listener.ClearAidsListener;
import com.quadarix.shengdijiasdk.listener.ClearPubKeysListener;
import com.quadarix.shengdijiasdk.listener.CloseDeviceListener;
import com.quadarix.shengdijiasdk.listener.DeviceSearchListener;
import com.quadarix.shengdijiasdk.listener.GetDateTimeListener;
import com.quadarix.shengdijiasdk.listener.GetDeviceInfoListener;
import com.quadarix.shengdijiasdk.listener.GetUserDataListener;
import com.quadarix.shengdijiasdk.listener.InputPinListener;
import com.quadarix.shengdijiasdk.listener.Listener;
import com.quadarix.shengdijiasdk.listener.LoadMacKeyListener;
import com.quadarix.shengdijiasdk.listener.LoadMasterKeyListener;
import com.quadarix.shengdijiasdk.listener.LoadPinKeyListener;
import com.quadarix.shengdijiasdk.listener.OpenDeviceListener;
import com.quadarix.shengdijiasdk.listener.SetUserDataListener;
import com.quadarix.shengdijiasdk.listener.SwiperListener;
import com.quadarix.shengdijiasdk.listener.WaitingCardListener;
import com.zallalin.comm.exception.PadException;
import com.zallalin.device.exception.DeviceException;
import com.zallalin.sdk.Converter;
import com.zallalin.telephone.protocol.exception.ProtocolParseException;
import com.zallalin.telephone.protocol.entity.CardSupportType;
import com.zallalin.telephone.protocol.entity.NewReadCardType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Keeps the connection, the search state and the fields of the last card read in one object. Every
 * listener-based operation therefore works on whatever channel the last accepted open call left in
 * bluetoothClientPos.
 */
public class SwiperController implements PosDevice {

    /**
     * Set once by getInstance and never reset anywhere in this class.
     */
    private static SwiperController swiperController;

    /**
     * Static and public, and holds the context given to the first getInstance call. It is used to
     * register and unregister the Bluetooth receiver and is passed to each new DeviceChannel.
     */
    public static Context mCtx;

    /**
     * Starts as a Listener created in the constructor. Because the field is public, callers can
     * replace it at any time.
     */
    public SwiperListener mListener;

    // 磁道数据信息
    private String amount, cardHolderName, track1Data, maskedTrackData, serviceCode, track2Data, pan,
            panSequenceNo, track3Data, cardExpiry, flashMarker = "Exflash", ksn;

    // IC 数据
    private String emvTlv;

    //可用的蓝牙设备
    public List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    //蓝牙适配器
    public BluetoothAdapter bluetoothAdapter;

    private static final int timeoutSeconds = 900;
    private byte[] buffer;
    /**
     * Null until the first accepted open call. The open method closes and replaces it, while the
     * close method only calls d() and keeps the reference, so the later guards rely on c() rather
     * than on null alone.
     */
    public DeviceChannel bluetoothClientPos; //蓝牙
    private static final String productModel = "WP30";
    private static final String cacheName = "TERMINAL_CACHE"; //缓存
    private static final String cacheConfigName = "CACHE_CONFIG"; //缓存
    /**
     * Created in initBluetooth with new Handler(), which binds to the Looper of the thread running
     * the constructor, so the search timeout task runs on that thread. The search method creates
     * it again only if it is null.
     */
    private Handler mainHandler;
    /**
     * Package-private, like searchTimeoutTask and deviceSearchListener, so other classes in this
     * package can reach it. Each search start sets it back to false.
     */
    boolean searchCancelled = false;
    /**
     * One Runnable is reused for every search, so removeCallbacks with this same reference drops a
     * timeout still pending from an earlier search.
     */
    Runnable searchTimeoutTask = new SearchTimeoutTask(this);
    private String receivedCardData;
    /**
     * Replaced on every search start. clearBondedDevices reports devices to it only when it is not
     * null.
     */
    DeviceSearchListener deviceSearchListener;
    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * initBluetooth registers it.
     */
    private BroadcastReceiver bluetoothEventReceiver = new BluetoothStateReceiver(this);

    private String reservedL, reservedM, lastStatus;

    /**
     * mCtx must be assigned before initBluetooth runs, because the receiver is registered through
     * it. The default listener is installed last.
     */
    private SwiperController(Context context) {
        mCtx = context;
        initBluetooth();
        this.mListener = new Listener();
    }

    //单例模式
    public static SwiperController getInstance(Context context) {
        // Only the first call constructs the instance. Later calls return it and ignore their
        // context argument, so the receiver stays registered on the first context.
        if (swiperController == null) {
            swiperController = new SwiperController(context);
        }
        return swiperController;
    }

    /**
     * Sends one AID with the AddOneAid type. The byte array passes through HexUtil.a before it is
     * set on the command, and the reply read right after the send is parsed as an AidResponse.
     */
    @Override
    public void MposWP30addAid(byte[] aid, AddAidListener addAidListener) {
        // No channel, or a channel whose c() is false, ends here before any command is built. The
        // listener gets code 6, with ErrorMapper.a(-1, 6) as the second argument.
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            addAidListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                AidCommand setAidCommand = new AidCommand();
                setAidCommand.a(CommandType.AddOneAid);
                setAidCommand.a(HexUtil.a(aid));
                byte[] postData = setAidCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                AidResponse aidResposne = new AidResponse();
                aidResposne.a(rawData);
                String error_code = aidResposne.a();
                // Only the exact string "00" counts as success, and a null code takes the else
                // branch. There the code string goes through ErrorMapper.a to an int, and that int
                // together with 4 goes through another ErrorMapper.a overload for the second
                // argument. The same mapping repeats in every reply handler below.
                if (error_code != null && ("00").equals(error_code)) {
                    addAidListener.onAddAidSucc();
                } else {
                    addAidListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                addAidListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                addAidListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Same exchange as adding an AID, except that the key bytes go into a PubKeyCommand and the
     * reply is parsed as a PubKeyResponse.
     */
    @Override
    public void MposWP30addPubKey(byte[] pubKey, AddPubKeyListener addPubKeyListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            addPubKeyListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                PubKeyCommand setPubKeyCommand = new PubKeyCommand();
                setPubKeyCommand.a(CommandType.AddOneAid);
                setPubKeyCommand.a(HexUtil.a(pubKey));
                byte[] postData = setPubKeyCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                PubKeyResponse pubKeyRequest = new PubKeyResponse();
                pubKeyRequest.a(rawData);
                String error_code = pubKeyRequest.a();
                if (error_code != null && ("00").equals(error_code)) {
                    addPubKeyListener.onAddPubKeySucc();
                } else {
                    addPubKeyListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                addPubKeyListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                addPubKeyListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * The data passes through NumberUtil.c before it is set on the command. On "00" the listener
     * gets the result of HexUtil.a applied to the reply's f(), never the raw reply.
     */
    @Override
    public void MposWP30calculateMac(byte[] macData, final CalcMacListener calcMacListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            calcMacListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                CalcMacCommand calcMacCommand = new CalcMacCommand(false);
                calcMacCommand.a(NumberUtil.c(macData));
                // The cast selects the overload of a that takes a MacAlgorithm, so the null goes
                // to that setter and not to the other a overload used just above.
                calcMacCommand.a((MacAlgorithm) null);
                byte[] rawData = calcMacCommand.c();
                bluetoothClientPos.b(rawData);
                byte[] by = bluetoothClientPos.e();
                CalcMacResponse calcMacResponse = new CalcMacResponse();
                calcMacResponse.a(by);
                String error_code = calcMacResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    String mac = HexUtil.a(calcMacResponse.f());
                    calcMacListener.onCalcMacSucc(mac);
                } else {
                    calcMacListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                calcMacListener.onError(5, e.getMessage());
            } catch (TimeoutException e) {
                e.printStackTrace();
                calcMacListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Reports nothing to any caller. With no usable channel it returns at once, and every failure
     * is only printed. The reply is parsed, but its code is never checked.
     */
    @Override
    public void MposWP30cancelTrade() {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            return;
        }
        try {
            CancelCommand cancelCommand = new CancelCommand();
            byte[] rawData = cancelCommand.c();
            // f() is called before the write and g() after it, in the same order resetReader uses.
            // The reply read afterwards is the one that gets parsed.
            bluetoothClientPos.f();
            bluetoothClientPos.b(rawData);
            bluetoothClientPos.g();
            byte[] receivedData = bluetoothClientPos.e();
            CancelResponse cancelResponse = new CancelResponse();
            cancelResponse.a(receivedData);
        } catch (ProtocolParseException | DeviceException | PadException e) {
            e.printStackTrace();
        } catch (java.util.concurrent.TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the ClearTerminalAid type and no AID bytes before encoding, so the command carries no
     * payload of its own.
     */
    @Override
    public void MposWP30clearAids(ClearAidsListener clearAidsListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            clearAidsListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                AidCommand aidCommand = new AidCommand();
                aidCommand.a(CommandType.ClearTerminalAid);

                byte[] postData = aidCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                AidResponse aidResposne = new AidResponse();
                aidResposne.a(rawData);
                String error_code = aidResposne.a();
                if (error_code != null && ("00").equals(error_code)) {
                    clearAidsListener.onClearAidsSucc();
                } else {
                    clearAidsListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                clearAidsListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                clearAidsListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Same exchange as clearing AIDs, but through PubKeyCommand and PubKeyResponse with the
     * ClearTerminalAid type.
     */
    @Override
    public void MposWP30clearPubKey(ClearPubKeysListener clearPubKeysListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            clearPubKeysListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                PubKeyCommand pubKeyCommand = new PubKeyCommand();
                pubKeyCommand.a(CommandType.ClearTerminalAid);

                byte[] postData = pubKeyCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                PubKeyResponse pubKeyRequest = new PubKeyResponse();
                pubKeyRequest.a(rawData);
                String error_code = pubKeyRequest.a();
                if (error_code != null && ("00").equals(error_code)) {
                    clearPubKeysListener.onClearPubKeySucc();
                } else {
                    clearPubKeysListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                clearPubKeysListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                clearPubKeysListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * closeSucc is called in every case: when no channel was open, and also when d() throws, whose
     * exception is only printed. The field is kept, so the connection check afterwards depends on
     * c().
     */
    @Override
    public void MposWP30closeDevice(CloseDeviceListener closeDeviceListener) {
        if (bluetoothClientPos != null && bluetoothClientPos.c()) {
            try {
                bluetoothClientPos.d();
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
        closeDeviceListener.closeSucc();
    }

    /**
     * Reaches the adapter through BluetoothAdapter.getDefaultAdapter() rather than the cached
     * field. It closes the channel only if c() is true, and stops any running discovery before
     * unregistering the receiver.
     */
    @Override
    public void MposWP30destroy() {
        if (bluetoothClientPos != null && bluetoothClientPos.c()) {
            try {
                bluetoothClientPos.d();
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which a repeated call meets and which is ignored here. Registration happens
        // only in the constructor, and getInstance keeps returning this same instance after destroy.
        try {
            mCtx.unregisterReceiver(bluetoothEventReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply to the date-time command is parsed as a DeviceInfoResponse. On "00" the string
     * from its p() is passed to the listener unchanged.
     */
    @Override
    public void MposWP30getDateTime(GetDateTimeListener getDateTimeListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            getDateTimeListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                GetDateTimeCommand getDateTimeCommand = new GetDateTimeCommand();
                byte[] rawData = getDateTimeCommand.c();
                bluetoothClientPos.b(rawData);
                byte[] by = bluetoothClientPos.e();
                DeviceInfoResponse deviceInfoResponse = new DeviceInfoResponse();
                deviceInfoResponse.a(by);
                String error_code = deviceInfoResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    String dateTime = deviceInfoResponse.p();
                    getDateTimeListener.onGetDateTimeSucc(dateTime);
                } else {
                    getDateTimeListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                getDateTimeListener.onError(5, e.getMessage());
            } catch (TimeoutException e) {
                e.printStackTrace();
                getDateTimeListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Chains two exchanges: queryDeviceStatus first and, on "00", getEmvAidAndPubkeyVersion. The
     * second one swallows its own failures, so success is still reported when the version fields
     * stay unset.
     */
    @Override
    public void MposWP30getDeviceInfo(GetDeviceInfoListener getDeviceInfoListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            getDeviceInfoListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            // queryDeviceStatus never throws. On any failure it returns an unparsed
            // DeviceInfoResponse, and which branch runs then depends on what a() gives for that
            // object.
            DeviceInfoResponse deviceInfoResponse = queryDeviceStatus();
            String errorCode = deviceInfoResponse.a();
            if (errorCode != null && ("00").equals(errorCode)) {
                MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
                // The model is a fixed literal and is not read from the device. The user software
                // version, hardware serial and client serial come from k(), e() and l() of the
                // reply.
                deviceInfo.setProductModel("STAR WP-30");
                deviceInfo.setUserSoftVer(deviceInfoResponse.k());
                deviceInfo.setHardwareSN(deviceInfoResponse.e());
                deviceInfo.setClientSN(deviceInfoResponse.l());
                getEmvAidAndPubkeyVersion(deviceInfo);
                getDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
            } else {
                getDeviceInfoListener.onError(ErrorMapper.a(errorCode),
                        ErrorMapper.a(ErrorMapper.a(errorCode), 4));
            }
        }
    }

    /**
     * The batch and serial numbers are copied into BatchSerialData before the reply code is
     * checked, but that object reaches the listener only on "00".
     */
    @Override
    public void MposWP30getUserData(GetUserDataListener getUserDataListener,
                                    int timeout) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            getUserDataListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                GetUserDataCommand getSerialNumberCommand = new GetUserDataCommand();
                byte[] postData = getSerialNumberCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                UserDataResponse userDataResponse = new UserDataResponse();
                userDataResponse.a(rawData);
                BatchSerialData batchSerialData = new BatchSerialData();
                batchSerialData.setBatchNo(userDataResponse.e());
                batchSerialData.setSerialNo(userDataResponse.f());

                String error_code2 = userDataResponse.a();
                if (error_code2 != null && ("00").equals(error_code2)) {
                    getUserDataListener.onGetUserDataSucc(batchSerialData);
                } else {
                    getUserDataListener.onError(ErrorMapper.a(error_code2),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code2), 4));
                }

            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                getUserDataListener.onError(5, e.getMessage());
            } catch (TimeoutException e) {
                // A TimeoutException reaches the listener as code 5 with the exception message.
                getUserDataListener.onError(5,
                        e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends only the card number taken from the parameter. On "00" the PIN session is ended before
     * the listener is called. endPinSession swallows its own failures, so the PIN result is
     * delivered even if that second exchange fails.
     */
    @Override
    public void MposWP30inputPin(InputPinParameter inputPinParameter, InputPinListener inputPinListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            inputPinListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                PinEntryCommand pinInputCommand = new PinEntryCommand();
                pinInputCommand.a(inputPinParameter.getCardNO());
                byte[] postData = pinInputCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                PinEntryResponse pinInputResponse = new PinEntryResponse();
                pinInputResponse.a(rawData);
                String error_code = pinInputResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    endPinSession();
                    // A null or empty pin block in the reply is replaced by what HexUtil.a returns
                    // for the all-F string, and that value goes to the listener instead.
                    if (pinInputResponse.e() == null || pinInputResponse.e().length == 0) {
                        byte[] pinData = HexUtil.a("FFFFFFFFFFFFFFFF");
                        inputPinListener.onInputPinSucc(pinData);
                    } else {
                        byte[] pinData = pinInputResponse.e();
                        inputPinListener.onInputPinSucc(pinData);
                    }
                } else {
                    inputPinListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                inputPinListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                inputPinListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Reflects only the channel's c(), and is false when there is no channel. A closed channel
     * that is still referenced also answers through c().
     */
    @Override
    public boolean MposWP30isConnected() {
        if (bluetoothClientPos != null) {
            return bluetoothClientPos.c();
        } else {
            return false;
        }
    }

    /**
     * The three key loaders share LoadKeyCommand and LoadKeyResponse. They differ only in the
     * setter that takes the key: c for the MAC key, b for the master key and f for the PIN key.
     * The slot index always goes through e.
     */
    @Override
    public void MposWP30loadMacKey(byte keyIndex, byte[] macKey,
                               LoadMacKeyListener loadMacKeyListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            loadMacKeyListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                LoadKeyCommand masterKeyStorageCommand = new LoadKeyCommand();
                masterKeyStorageCommand.e(keyIndex);
                masterKeyStorageCommand.c(HexUtil.a(macKey));

                byte[] postData = masterKeyStorageCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                LoadKeyResponse aIDLoadResponse = new LoadKeyResponse();
                aIDLoadResponse.a(rawData);
                String error_code = aIDLoadResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    loadMacKeyListener.onLoadMacKeySucc();
                } else {
                    loadMacKeyListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }

            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                loadMacKeyListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                loadMacKeyListener.onError(5, e.getMessage());
            }
        }
    }

    @Override
    public void MposWP30loadMasterKey(byte keyIndex, byte[] masterKey,
                                  LoadMasterKeyListener masterKeyStorageListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            masterKeyStorageListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                LoadKeyCommand masterKeyStorageCommand = new LoadKeyCommand();
                masterKeyStorageCommand.e(keyIndex);
                masterKeyStorageCommand.b(HexUtil.a(masterKey));

                byte[] postData = masterKeyStorageCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                LoadKeyResponse aIDLoadResponse = new LoadKeyResponse();
                aIDLoadResponse.a(rawData);
                String error_code = aIDLoadResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    masterKeyStorageListener.onLoadMasterKeySucc();
                } else {
                    masterKeyStorageListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }

            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                masterKeyStorageListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                masterKeyStorageListener.onError(5, e.getMessage());
            }
        }
    }

    @Override
    public void MposWP30loadPinKey(byte keyIndex, byte[] pinKey,
                               LoadPinKeyListener pinKeyStorageListener) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            pinKeyStorageListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                LoadKeyCommand masterKeyStorageCommand = new LoadKeyCommand();
                masterKeyStorageCommand.e(keyIndex);
                masterKeyStorageCommand.f(HexUtil.a(pinKey));

                byte[] postData = masterKeyStorageCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                LoadKeyResponse aIDLoadResponse = new LoadKeyResponse();
                aIDLoadResponse.a(rawData);
                String error_code = aIDLoadResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    pinKeyStorageListener.onLoadPinKeySucc();
                } else {
                    pinKeyStorageListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper.a(
                                    ErrorMapper.a(error_code), 4));
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                pinKeyStorageListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                pinKeyStorageListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Returns without calling the listener when there is no adapter. Otherwise discovery is
     * cancelled first. A null DeviceInfo then gives code 2, and an identifier outside the two
     * accepted prefixes gives code 3.
     */
    @Override
    public void MposWP30openDevice(DeviceInfo deviceInfo, OpenDeviceListener openDeviceListener) {
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (deviceInfo == null) {
            int errorCode = 2;
            openDeviceListener.onError(errorCode, ErrorMapper.a(-1, errorCode));
        } else {
            // The same two prefixes select which bonded devices clearBondedDevices unbinds.
            if (deviceInfo.getIdentifier().startsWith("8C:DE:52") || deviceInfo.getIdentifier().startsWith("53:54:33")) {
                try {
                    // An open channel is closed and nulled before its replacement is built. A
                    // channel whose c() is already false is simply overwritten.
                    if (bluetoothClientPos != null && bluetoothClientPos.c()) {
                        bluetoothClientPos.d();
                        bluetoothClientPos = null;
                    }
                    // The identifier and 60000 go to the DeviceChannel constructor, and b() is
                    // called before a() registers an OpenDeviceCallback holding this controller
                    // and the listener. This method calls the listener directly only on its
                    // failure paths.
                    bluetoothClientPos = new DeviceChannel(mCtx, deviceInfo.getIdentifier(),
                            60000);
                    bluetoothClientPos.b();
                    bluetoothClientPos.a(new OpenDeviceCallback(this,openDeviceListener));
                } catch (DeviceException e) {
                    e.printStackTrace();
                    // A DeviceException gives code 5. If the constructor threw, the field keeps
                    // what it held before, which is null when an open channel was just closed. If
                    // b() or a() threw, the new channel is already in the field.
                    openDeviceListener.onError(5, e.getMessage());
                }
            } else {
                int errorCode = 3;
                openDeviceListener.onError(errorCode, ErrorMapper.a(-1, errorCode));
            }
        }
    }

    /**
     * The batch number goes to b and the serial number to c on the command before it is encoded.
     */
    @Override
    public void MposWP30setUserData(BatchSerialData batchSerialData,
                                    SetUserDataListener setUserDataListener, int timeout) {
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            setUserDataListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            try {
                SetUserDataCommand setSerialNumberCommand = new SetUserDataCommand();
                setSerialNumberCommand.b(batchSerialData.getBatchNo());
                setSerialNumberCommand.c(batchSerialData.getSerialNo());
                byte[] postData = setSerialNumberCommand.c();
                bluetoothClientPos.b(postData);
                byte[] rawData = bluetoothClientPos.e();
                SetUserDataResponse setSerialNumberResponse = new SetUserDataResponse();
                setSerialNumberResponse.a(rawData);

                String error_code = setSerialNumberResponse.a();
                if (error_code != null && ("00").equals(error_code)) {
                    setUserDataListener.onSetUserDataSucc();
                } else {
                    setUserDataListener.onError(ErrorMapper.a(error_code),
                            ErrorMapper
                                    .a(ErrorMapper.a(
                                            error_code), 4));
                }

            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
                setUserDataListener.onError(5, e.getMessage());
            } catch (java.util.concurrent.TimeoutException e) {
                e.printStackTrace();
                setUserDataListener.onError(5, e.getMessage());
            }
        }
    }

    /**
     * Without an adapter the listener gets discoverComplete immediately and nothing else happens.
     * Otherwise the adapter is enabled if it is off, the device list is emptied, the timeout is
     * scheduled and discovery starts.
     */
    @Override
    public void MposWP30startSearchDev(DeviceSearchListener deviceSearchListener, boolean is_en,
                                   boolean rdm,
                                   long timeout) {
        this.deviceSearchListener = deviceSearchListener;
        searchCancelled = false;
        if ((bluetoothAdapter == null)) {
            this.deviceSearchListener.discoverComplete();
            return;
        }
        if (bluetoothAdapter.isEnabled() == false) {
            bluetoothAdapter.enable();
        }
        if (mainHandler == null) {
            mainHandler = new Handler();
        } else {
            // Removing the pending timeout first keeps at most one searchTimeoutTask queued when a
            // search is restarted.
            mainHandler.removeCallbacks(searchTimeoutTask);
        }
        mDevices.clear();
        // timeout is in seconds, so 12 gives a delay of 12 * 1000 = 12000 ms before
        // searchTimeoutTask runs. The product is computed as a long, so large values do not wrap
        // as an int would.
        mainHandler.postDelayed(searchTimeoutTask, timeout * 1000);
        BluetoothAdapter.getDefaultAdapter().startDiscovery(); //查询设备
    }

    /**
     * Stops discovery and the pending timeout, but calls no listener method. mainHandler is not
     * null here because initBluetooth always creates it.
     */
    @Override
    public void MposWP30stopSearchDev() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        mainHandler.removeCallbacks(searchTimeoutTask);
    }

    @Override
    public void MposWP30waitingCard(WaitCardType waitCardType, java.lang.String amount,
                                java.lang.String fallbackString,
                                int timeout, WaitingCardListener waitingCardListener) {
        // The amount is converted through NumberUtil.d and Double.valueOf before the connection
        // guard. Whatever that conversion throws leaves this method without any listener call.
        double atnTmp = Double.valueOf(NumberUtil.d(amount));
        if (bluetoothClientPos == null || !bluetoothClientPos.c()) {
            waitingCardListener.onError(6,
                    ErrorMapper.a(-1, 6));
        } else {
            // Runs only after the guard passes, so a rejected call leaves the previous read's
            // fields in place.
            clearData();
            try {
                // BigDecimal.valueOf uses the double's canonical string form, so an amount of 12.5
                // becomes 12.5 with scale 1. The original string is kept in this.amount.
                BigDecimal cardDataWithAmount = BigDecimal.valueOf(atnTmp); // 拼上金额
                this.amount = amount;
                startWaitingCard(cardDataWithAmount, waitCardType, fallbackString,
                        waitingCardListener, timeout);
            } catch (Exception e) {
                e.printStackTrace();
                resetReader();
            }
        }
    }

    //清空配对通道
    public void clearBondedDevices() {
        // Unbinds each bonded device whose address starts with one of the two prefixes the open
        // method accepts. Devices whose unbinding returns false are passed to the last search
        // listener through discoverOneDevice, not reported as errors.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                if (device.getAddress().startsWith("8C:DE:52") || device.getAddress().startsWith("53:54:33")) {
                    boolean result = removeBond(device);
                    if (!result && deviceSearchListener != null) {
                        DeviceInfo deviceInfo = new DeviceInfo(DevChannel.BLUETOOTH, device.getAddress(), device.getName());
                        deviceSearchListener.discoverOneDevice(deviceInfo);
                    }
                }
            }
        }
    }

    /**
     * 清空本地数据
     */
    public void clearData() {
        // track3Data and reservedL/M are not reset here.
        // startWaitingCard overwrites the other fields only when the new reply carries a value, so
        // they start from null for each read.
        this.cardExpiry = null;
        this.panSequenceNo = null;
        this.emvTlv = null;
        this.cardHolderName = null;
        this.serviceCode = null;
        this.track1Data = null;
        this.track2Data = null;
        this.maskedTrackData = null;
        this.ksn = null;
        this.amount = null;
        this.pan = null;
    }

    /**
     * Uses the channel without a guard of its own, so the caller must already have checked it.
     * Only on "00" are the parameter and key versions set, from e() and f() after HexUtil.a. Every
     * failure is printed and dropped.
     */
    public void getEmvAidAndPubkeyVersion(MPosDeviceInfo deviceInfo) {
        try {
            EmvVersionCommand emvVersionCommand = new EmvVersionCommand();
            byte[] rawData = emvVersionCommand.c();
            bluetoothClientPos.b(rawData);
            byte[] by = bluetoothClientPos.e();
            EmvVersionResponse emvVersionResponse = new EmvVersionResponse();
            emvVersionResponse.a(by);
            if (emvVersionResponse.a() != null && ("00").equals(emvVersionResponse.a())) {
                deviceInfo.setEmvParamVersion(HexUtil.a(emvVersionResponse.e()));
                deviceInfo.setPublicKeyVersion(HexUtil.a(emvVersionResponse.f()));
            }
        } catch (ProtocolParseException | DeviceException | PadException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    // 查询终端信息
    private DeviceInfoResponse queryDeviceStatus() {
        // Sends the date-time command and parses the reply as a DeviceInfoResponse. Unlike the
        // date-time listener method, it returns the parsed response to its caller instead of
        // calling a listener.
        try {
            GetDateTimeCommand command = new GetDateTimeCommand();
            byte[] rawData = command.c();
            bluetoothClientPos.b(rawData);
            byte[] by = bluetoothClientPos.e();
            DeviceInfoResponse deviceInfoResponse = new DeviceInfoResponse();
            deviceInfoResponse.a(by);
            return deviceInfoResponse;
        } catch (ProtocolParseException | DeviceException | PadException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // Every failure path falls through to a fresh response, so the caller always gets an
        // object to test.
        return new DeviceInfoResponse();
    }

    /**
     * The wait-card type selects the supported card kinds. MAGNETIC_IC_CARD and ALL_CARD both map
     * to AllCardSupport, and a type matching none of the five leaves the command's support type
     * unset.
     */
    private void startWaitingCard(BigDecimal cardDataWithAmount,
                                  WaitCardType type, String fallbackString,
                                  WaitingCardListener waitingCardListener, int timeout) {

        try {

            WaitCardCommand readCardCommand = new WaitCardCommand(false);
            if (type == WaitCardType.MAGNETIC_CARD) {
                CardSupportType cardSupportType = CardSupportType.ReadMagneticStripeCard;
                readCardCommand.a(cardSupportType);
            } else if (type == WaitCardType.IC_CARD) {
                CardSupportType cardSupportType = CardSupportType.ReadIcCard;
                readCardCommand.a(cardSupportType);
            } else if (type == WaitCardType.RF_CARD) {
                CardSupportType cardSupportType = CardSupportType.RFCard;
                readCardCommand.a(cardSupportType);
            } else if (type == WaitCardType.MAGNETIC_IC_CARD) {
                CardSupportType cardSupportType = CardSupportType.AllCardSupport;
                readCardCommand.a(cardSupportType);
            } else if (type == WaitCardType.ALL_CARD) {
                CardSupportType cardSupportType = CardSupportType.AllCardSupport;
                readCardCommand.a(cardSupportType);
            }

            // timeout goes to b, the byte 1 to c and the amount to a. The fallback string is set
            // only when it is neither null nor empty.
            readCardCommand.b(timeout);
            readCardCommand.c((byte) 1);
            readCardCommand.a(cardDataWithAmount);
            if (fallbackString != null && !fallbackString.equals("")) {
                readCardCommand.d(fallbackString);
            }
            byte[] writeData = readCardCommand.c();
            bluetoothClientPos.b(writeData);
            byte[] readData = bluetoothClientPos.e();
            WaitCardResponse res = new WaitCardResponse();
            res.a(readData);

            String errorCode = res.a();
            if (errorCode != null && ("00").equals(errorCode)) {
                // pan is assigned even when the reply has none, while the other fields change only
                // for non-null values, so after clearData anything missing stays null. Values from
                // e(), t() and u() pass through HexUtil.a and new String; the rest are stored as
                // returned.
                pan = res.l();
                if (res.e() != null) {
                    cardHolderName = new String(HexUtil.a(res.e()));
                }
                if (res.t() != null) {
                    track1Data = new String(HexUtil.a(res.t()));
                }
                if (res.u() != null) {
                    maskedTrackData = new String(HexUtil.a(res.u()));
                }
                // 二磁道服务码
                if (res.f() != null) {
                    serviceCode = res.f();
                }
                if (res.m() != null) {
                    track2Data = res.m();
                }
                // ksn
                if (res.n() != null) {
                    ksn = res.n();
                }
                if (res.k() != null) {
                    cardExpiry = res.k();
                }
                // 只保留最后两位
                if (res.v() != null) {
                    panSequenceNo = res.v();
                    // A longer value is cut to its last two characters: "0001" has length 4, so
                    // substring(2) gives "01". A value of two characters or fewer is kept as it
                    // is, so "1" stays "1".
                    if (panSequenceNo.length() > 2) {
                        panSequenceNo = panSequenceNo.substring(panSequenceNo.length()
                                - 2);
                    }
                }

                if (res.w() != null) {
                    emvTlv = res.w();
                }
                // The card type in the reply picks the payload. Magnetic stripe, and an IC card
                // read as magnetic stripe, get a TrackDataInfo holding only track 2 and the PAN.
                // RF and IC cards get an EMVProgress with expiry, PAN sequence number, track 2,
                // TLV and PAN. The other half is set to null.
                com.quadarix.shengdijiasdk.entity.BackCardData data = new com.quadarix.shengdijiasdk.entity.BackCardData();
                NewReadCardType cardType = res.q();
                if (NewReadCardType.ReadMagneticStripeCard == cardType
                        || NewReadCardType.IcCardConvertMagneticStripeCardRead == cardType) {
                    data.setCardType(cardType);
                    data.setEmvProgressData(null);
                    TrackDataInfo trackDataInfo = new TrackDataInfo();
                    trackDataInfo.setSecondTrack(track2Data);
                    trackDataInfo.setPan(pan);
                    data.setTrackDataInfo(trackDataInfo);
                } else if (NewReadCardType.RFCard == cardType) {
                    data.setCardType(cardType);
                    EMVProgress emvProgress = new EMVProgress();
                    emvProgress.setCardExpired(cardExpiry);
                    emvProgress.setPanSerialNO(panSequenceNo);
                    emvProgress.setTrack2data(track2Data);
                    emvProgress.setTlv(emvTlv);
                    emvProgress.setPan(pan);
                    data.setEmvProgressData(emvProgress);
                    data.setTrackDataInfo(null);
                } else if (NewReadCardType.ReadIcCard == cardType) {
                    data.setCardType(cardType);
                    EMVProgress emvProgress = new EMVProgress();
                    emvProgress.setCardExpired(cardExpiry);
                    emvProgress.setPanSerialNO(panSequenceNo);
                    emvProgress.setTrack2data(track2Data);
                    emvProgress.setTlv(emvTlv);
                    emvProgress.setPan(pan);
                    data.setEmvProgressData(emvProgress);
                    data.setTrackDataInfo(null);
                } else {
                    // Any other card type reports error 4 to the listener for this read.
                    waitingCardListener.onError(4, "返回读卡数据失败");
                    return;
                }
                waitingCardListener.onWaitingCardSucc(data);
            } else {
                waitingCardListener.onError(ErrorMapper.a(errorCode),
                        ErrorMapper.a(
                                ErrorMapper.a(errorCode), 4));
            }
        } catch (Exception e) {
            e.printStackTrace();
            waitingCardListener.onError(5, e.getMessage());
        }
    }

    /**
     * 重置读卡器
     */
    private void resetReader() {
        // Repeats the cancel exchange of the cancel-trade method. It runs after failures in the
        // waiting-card method and in handleRfOrIcReadResult, and its own exceptions are only
        // printed, so it never reaches a listener.
        if (bluetoothClientPos != null && bluetoothClientPos.c()) {
            try {
                CancelCommand cancelCommand = new CancelCommand();
                byte[] rawData = cancelCommand.c();
                bluetoothClientPos.f();
                bluetoothClientPos.b(rawData);
                bluetoothClientPos.g();
                byte[] receivedData = bluetoothClientPos.e();
                CancelResponse cancelResponse = new CancelResponse();
                cancelResponse.a(receivedData);
                if (cancelResponse.a() != null) {
                    if (("00").equals(cancelResponse.a())) {

                    } else {

                    }
                }
            } catch (ProtocolParseException | DeviceException | PadException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * b(true) is set on the session-end command before it is encoded, and the reply is parsed and
     * then dropped. There is no channel guard here; the only caller runs it right after a PIN
     * exchange on the same channel.
     */
    private void endPinSession() {
        try {
            SessionEndCommand sessionEndCommand = new SessionEndCommand();
            sessionEndCommand.b(true);
            byte[] rawData = sessionEndCommand.c();
            bluetoothClientPos.b(rawData);
            byte[] receivedData = bluetoothClientPos.e();
            SessionEndResponse sessionEndResponse = new SessionEndResponse();
            sessionEndResponse.a(receivedData);
        } catch (ProtocolParseException | DeviceException | PadException e) {
            e.printStackTrace();
        } catch (java.util.concurrent.TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up removeBond by reflection on the device's runtime class and returns the Boolean that
     * call gives. Lookup, access, argument and invocation failures are printed and become false.
     */
    public boolean removeBond(BluetoothDevice btDevice) {
        boolean flag;
        try {
            Method m = btDevice.getClass().getDeclaredMethod("removeBond");
            if (m != null) {
                // invoke wraps anything thrown by removeBond in an InvocationTargetException, and
                // the last catch turns that into false.
                Boolean returnValue = (Boolean) m.invoke(btDevice);
                flag = returnValue;
            } else {
                flag = false;
            }
            return flag;
        } catch (NoSuchMethodException e) {
            flag = false;
            e.printStackTrace();
            return flag;
        } catch (IllegalAccessException e1) {
            flag = false;
            e1.printStackTrace();
            return flag;
        } catch (IllegalArgumentException e2) {
            flag = false;
            e2.printStackTrace();
            return flag;
        } catch (InvocationTargetException e3) {
            flag = false;
            e3.printStackTrace();
            return flag;
        }
    }


    private void initBluetooth() {
        // The default adapter is null on hardware without Bluetooth, which is why the search and
        // open methods test this field before using it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mainHandler = new Handler();
        IntentFilter itFilter = new IntentFilter();
        // The seven strings are the values of the standard BluetoothDevice and BluetoothAdapter
        // action constants. They cover found devices, bond and scan-mode changes, adapter state,
        // the end of discovery, and ACL connect and disconnect.
        itFilter.addAction("android.bluetooth.device.action.FOUND");  // 用BroadcastReceiver来取得搜索结果
        itFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        itFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        itFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        itFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        itFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        itFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        // The receiver is bound to mCtx, the first context passed to getInstance, for as long as
        // it stays registered.
        mCtx.registerReceiver(bluetoothEventReceiver, itFilter);
    }


    /**
     * Sends a QueryCardCommand with the timeout and a(false), then reads replies until one is not
     * of command type 0xF0, and parses that one as card data. The payload is built from the
     * cardType argument rather than from the reply, and data's card type is not set here.
     */
    private void handleRfOrIcReadResult(NewReadCardType cardType, long timeouts,
                                        String fallbackString,
                                        WaitingCardListener waitingCardListener,
                                        com.quadarix.shengdijiasdk.entity.BackCardData data) {
        try {
            QueryCardCommand queryCardCommand = new QueryCardCommand(false);
            queryCardCommand.a(timeouts);
            queryCardCommand.a(false);
            byte[] writeData = queryCardCommand.c();
            bluetoothClientPos.b(writeData);

            // The flag becomes false only after a reply that was not skipped, so continue keeps
            // reading. Exactly one such reply is parsed, whatever its code.
            boolean isFallback = true;
            byte[] readFallbackData;
            // 跳过命令类型为 0xF0 的数据包
            while (isFallback) {
                readFallbackData = bluetoothClientPos.e();
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.a(readFallbackData);
                byte[] byCommandType = {baseResponse.b()};
                // -16 is the signed Java byte for 0xF0, so comparing these one-element arrays is
                // the same as comparing b() with that value.
                if (Arrays.equals(byCommandType, new byte[]{-16})) {
                    continue;
                }
                String receivedCardData = "" + Converter.bytesToHexString(readFallbackData);
                CardDataResponse res = new CardDataResponse();
                res.a(readFallbackData);

                String error_code2 = res.a();
                // Only "00" updates the fields; any other code still ends the loop, and the
                // payload below uses the values already held. Unlike startWaitingCard,
                // panSequenceNo is stored without trimming to two characters, and track1Data is
                // stored as returned.
                if (error_code2 != null && ("00").equals(error_code2)) {
                    pan = res.k();

                    if (res.j() != null) {
                        emvTlv = res.j();
                    }
                    if (res.n() != null) {
                        panSequenceNo = res.n();
                    }
                    if (res.g() != null) {
                        cardExpiry = res.g();
                    }
                    if (res.m() != null) {
                        track1Data = res.m();
                    }
                }
                isFallback = false;
            }

            // Uses the same three branches as startWaitingCard, but fills only the EMV or track
            // part of the data passed in by the caller.
            if (NewReadCardType.ReadMagneticStripeCard == cardType
                    || NewReadCardType.IcCardConvertMagneticStripeCardRead == cardType) {
                data.setEmvProgressData(null);
                TrackDataInfo trackDataInfo = new TrackDataInfo();
                trackDataInfo.setSecondTrack(track2Data);
                trackDataInfo.setPan(pan);
                data.setTrackDataInfo(trackDataInfo);
            } else if (NewReadCardType.RFCard == cardType) {
                EMVProgress emvProgress = new EMVProgress();
                emvProgress.setCardExpired(cardExpiry);
                emvProgress.setPanSerialNO(panSequenceNo);
                emvProgress.setTrack2data(track2Data);
                emvProgress.setTlv(emvTlv);
                emvProgress.setPan(pan);
                data.setEmvProgressData(emvProgress);
                data.setTrackDataInfo(null);
            } else if (NewReadCardType.ReadIcCard == cardType) {
                EMVProgress emvProgress = new EMVProgress();
                emvProgress.setCardExpired(cardExpiry);
                emvProgress.setPanSerialNO(panSequenceNo);
                emvProgress.setTrack2data(track2Data);
                emvProgress.setTlv(emvTlv);
                emvProgress.setPan(pan);
                data.setEmvProgressData(emvProgress);
                data.setTrackDataInfo(null);
            } else {
                // Card types outside the three branches report error 4 here. startWaitingCard
                // does the same.
                waitingCardListener.onError(4, "返回读卡数据失败");
                return;
            }
            waitingCardListener.onWaitingCardSucc(data);
        } catch (PadException e) {
            e.printStackTrace();
            waitingCardListener.onError(5, e.getMessage());
        } catch (TimeoutException e) {
            e.printStackTrace();
            resetReader();
            waitingCardListener.onError(5, e.getMessage());
        } catch (final ProtocolParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            resetReader();
            waitingCardListener.onError(5, e.getMessage());
        }
    }
}
