/*
 * Wraps a Smit card-reader session in one shared instance, with listener-based calls for
 * connecting, loading keys and parameters, reading a card, PIN entry, MAC calculation and online
 * write-back. Each public call records its operation in proveOpera, stores its listener and posts
 * a message to a main-looper Handler. The Handler passes the request code and a JSON string to
 * smit.exec. Replies arrive in onSmitListener.onResponse under the same code, and their JSON
 * status picks the success or error callback. Card data from waitingCard is cached in readCardJson
 * for getPANPlain, getTrackDataCipher and startPBOC. init must run first, because smit is built
 * only when its message is handled.
 */
package smit.manager;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;
import smit.app.lib.TypeConvert;
import smit.manager.common.ErrCode;
import smit.manager.common.InputPinParameter;
import smit.manager.common.MPosDeviceInfo;
import smit.manager.common.MPosEMVProcessResult;
import smit.manager.common.OnlineDataProcessOption;
import smit.manager.common.OnlineDataProcessResult;
import smit.manager.common.PBOCOnlineData;
import smit.manager.common.StartPBOCParam;
import smit.manager.common.StartPBOCResult;
import smit.manager.impl.AddAidListener;
import smit.manager.impl.AddPubKeyListener;
import smit.manager.impl.CalcMacListener;
import smit.manager.impl.DeviceSearchListener;
import smit.manager.impl.EMVProcessListener;
import smit.manager.impl.GetDeviceInfoListener;
import smit.manager.impl.GetPANListener;
import smit.manager.impl.GetTrackDataCipherListener;
import smit.manager.impl.InputPinListener;
import smit.manager.impl.LoadMacKeyListener;
import smit.manager.impl.LoadMainKeyListener;
import smit.manager.impl.LoadPinKeyListener;
import smit.manager.impl.LoadTrackKeyListener;
import smit.manager.impl.OpenDeviceListener;
import smit.manager.impl.PBOCOnlineDataProcessListener;
import smit.manager.impl.PBOCStartListener;
import smit.manager.impl.PBOCStopListener;
import smit.manager.impl.WaitingCardListener;

public class SmitManager {
    /**
     * Created lazily by getInstance. init sets it back to null when the package check fails, so
     * the next getInstance builds a fresh object.
     */
    private static SmitManager smitManager;
    private final String TAG = "SmitManager";
    /**
     * Application context handed to the Smit constructor when the INIT message is handled. Only
     * init sets it, and only after the package-name check passes.
     */
    private Context context;
    /**
     * Held only between checkPermission and the handling of its message. The handler casts it to
     * Activity there and then clears it, so the reference is not kept.
     */
    private Context checkContext = null;

    /**
     * Created on the main looper when INIT is handled. Every handler case that forwards a request
     * dereferences it, so the INIT message has to be handled before any request is sent.
     */
    private Smit smit = null;

    // listener
    private AddAidListener addAidListener = null;
    /**
     * Each listener is kept until it is replaced. Passing null to a public method keeps the
     * previous one, so a reply can reach a listener supplied by an earlier call.
     */
    private AddPubKeyListener addPubKeyListener = null;
    private CalcMacListener calcMacListener = null;
    private DeviceSearchListener deviceSearchListener = null;
    private EMVProcessListener emvProcessListener = null;
    private GetDeviceInfoListener getDeviceInfoListener = null;
    private GetPANListener getPANListener = null;
    private GetTrackDataCipherListener getTrackDataCipherListener = null;
    private InputPinListener inputPinListener = null;
    private LoadMainKeyListener loadMainKeyListener = null;
    private LoadMacKeyListener loadMacKeyListener = null;
    private LoadPinKeyListener loadPinKeyListener = null;
    private LoadTrackKeyListener loadTrackKeyListener = null;
    private OpenDeviceListener openDeviceListener = null;
    private PBOCOnlineDataProcessListener pbocOnlineDataProcessListener = null;
    private PBOCStartListener pbocStartListener = null;
    private PBOCStopListener pbocStopListener = null;
    private WaitingCardListener waitingCardListener = null;

    /**
     * Key type of the last load call: 0x11 for track, 0x12 for PIN, 0x13 for MAC, as those methods
     * set it. The single 8760 reply is routed by this value, so overlapping key loads report to
     * the listener of whichever call ran last.
     */
    private int keyType = 0;

    /**
     * Holds one of the positive operation codes below for the request in progress. writeError and
     * the 8786 reply use it to pick which listener gets a generic error. getDeviceInfo,
     * openDevice, cancelTrade and the search calls leave it unchanged.
     */
    private int proveOpera = 0;

    /**
     * Last JSON reply to the 8803 card-wait request, stored whatever its status. It starts empty,
     * so a reader that calls getString("status") before any card reply throws JSONException, which
     * is only printed.
     */
    private JSONObject readCardJson = new JSONObject();
    private boolean isPBOC = false;
    /**
     * Set by PBOCStop. If the balance and timeout flags have not consumed the next 8786 reply
     * first, that reply is reported as onPBOCStopSuccess instead of as an error.
     */
    private boolean isPBOCStop = false;

    /**
     * Local operation codes stored in proveOpera. They are compared inside this class and never
     * sent to the device.
     */
    private final int LOADPINKEY = 2;
    private final int LOADMACKEY = 3;
    private final int LOADTRACKKEY = 4;

    private final int ADDAID = 5;
    private final int ADDPUBKEY = 6;
    private final int WAITINGCARD = 7;
    private final int GETPANPLAIN = 8;
    private final int GETTRACKDATA = 9;
    private final int STARTPBOC = 10;
    private final int INPUTPIN = 11;
    private final int CALCMAC = 12;
    private final int ONLINEDATA = 13;
    private final int STOPPBOC = 14;

    /**
     * Negative codes are handler-only actions, kept apart from the positive request codes that the
     * handler passes straight to smit.exec.
     */
    private final int INIT = -100;
    private final int CHECK_PERMISSION = -101;
    private final int PAN_PLAIN = -103;
    private final int TRACK_DATA_CIPHER = -104;
    private final int CONNECT_ADDRESS = -105;
    private final int DISCONNECT = -106;
    private final int SCAN = -107;
    private final int CANCEL_SCAN = -108;

    /**
     * Online data bytes from the last accepted onlineDataProcess call, returned as result_auth in
     * the 8776 success result.
     */
    private byte[] result_auth = null;
    /**
     * Set when an 8803 reply has status 58 with card_tag 1. The cancel reply that follows then
     * reports code 0 and a message to the waiting-card listener instead of -1.
     */
    private boolean isDegra = false;
    /**
     * True between the first and the second 20499 reply of getTrackDataCipher. The first encrypted
     * block is taken as track 2, a later one as track 3.
     */
    private boolean isTrack2 = false;
    /**
     * Set when a reply carries status 92, just before cancelTrade is sent. The resulting 8786
     * reply is then swallowed instead of being reported as a second error.
     */
    private boolean isTimeOut = false;

    /**
     * Set to 1 by closeDevice and 3 by breakOpenProcess, and forced to 2 when smit reports the
     * link as lost. onDeviceDisconnect picks its callback from this value, and reSet returns it to
     * 0.
     */
    private int DISCONNECT_TYPE = 0;
    /**
     * Address from the last openDevice call, reused by the connection retries in onError.
     */
    private String checkAddress = "";
    /**
     * Time of the last openDevice call in milliseconds. onError compares against it to decide
     * whether a failed connect is retried; while it is 0, every failure is outside the window and
     * is not retried.
     */
    private long startTime = 0;

    /**
     * Cipher text of track 2 from the first 20499 reply of getTrackDataCipher. It is kept so it
     * can be delivered together with track 3 after the second reply.
     */
    private String encryptTrack2 = "";
    private String encryptTrack3 = "";

    /**
     * Field data from the card reply, saved when the PIN step of startPBOC succeeds.
     * onlineDataProcess refuses online data whose hex form equals it.
     */
    private String ic55filed = "";

    /**
     * Set by waitingCard for a zero amount. After the PIN step succeeds, a cancel is sent directly
     * and its reply is swallowed while this flag is still true. cancelTrade clears it, so cancels
     * sent through cancelTrade are never swallowed by it.
     */
    private boolean isBalance = false;


    /**
     * Stored parameter template in tag-length-value hex, used for inputs containing the first
     * marker that addAid checks. addAid edits it in place; the edits persist in the singleton,
     * since reSet does not restore it.
     */
    private String aid1 = "9F0607A00000000310109F01060000000000019F090200209F150200019F160811223344556677889F4E12D2F8C1AAC9CCCEF1C9EEDBDAB7D6B9ABCBBEDF1105CC00000000DF13050000000000DF1205CC00000000DF14039f3704DF150400009C40DF160132DF170114DF1801019F1B04000186A09F1C0811223344556677885F2A0201565F3601029F3C0201569F3D01029F1D0101DF010100DF1906000999999999DF2006000999999999DF21060009999999999F7B06000999999999";

    /**
     * Same role as aid1, for inputs containing the second marker.
     */
    private String aid2 = "9F0607A00000033301019F01060000000000019F090200209F150200019F160811223344556677889F4E12D2F8C1AAC9CCCEF1C9EEDBDAB7D6B9ABCBBEDF1105CC00000000DF13050000000000DF1205CC00000000DF14039f3704DF150400009C40DF160132DF170114DF1801019F1B04000186A09F1C0811223344556677885F2A0201565F3601029F3C0201569F3D01029F1D0101DF010100DF1906000999999999DF2006000999999999DF21060009999999999F7B06000999999999";

    /**
     * Window in milliseconds, 30 s, after openDevice during which a connect failure triggers
     * another connect to the same address.
     */
    private final long timeOut = 30 * 1000;

    /**
     * Builds the configuration string for the Smit constructor: communication mode 0 and customer
     * id 10. A JSONException is only printed, and whatever was put before it is still returned.
     */
    private String getInit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("communication_mode", 0);
            jsonObject.put("customer_id", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SmitManager() {

    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards, until
     * init clears it.
     */
    public static SmitManager getInstance() {
        if (smitManager == null) {
            smitManager = new SmitManager();
        }
        return smitManager;
    }

    /**
     * @description 停止智能卡流程
     */
    public void PBOCStop(PBOCStopListener pbocStopListener) {
        // Marks a stop as pending and cancels through cancelTrade; success arrives only when the
        // 8786 reply is handled. That reply checks isTimeOut before isPBOCStop. A pending timeout
        // flag is consumed first, and isPBOCStop then stays set for the following cancel reply.
        this.proveOpera = STOPPBOC;
        if (pbocStopListener != null) {
            this.pbocStopListener = pbocStopListener;
        }
        isPBOCStop = true;
        cancelTrade();
    }

    /**
     * @description 添加AID 参数
     */
    public void addAid(byte[] aid, AddAidListener addAidListener) {
        this.proveOpera = ADDAID;
        if (addAidListener != null) {
            this.addAidListener = addAidListener;
        }
        // The input is turned into hex. If it contains one of the two markers, it is merged into
        // the matching stored template and the whole template is sent instead of the input; any
        // other input is sent unchanged.
        String substring = TypeConvert.bytesToHexString(aid);

        if (substring.contains("9F0607A0000000031010")) {
            int len = TypeConvert.hexStringToInt(substring.substring(4, 6));
            int temp = 0;
            // Walks the input as records: a 2-byte tag (4 hex chars), a 1-byte length (2 hex
            // chars), then that many bytes. Example: "DF0102ABCD" gives tag "DF01", length 2 and
            // value "02ABCD", with the length kept in front of the data. temp then moves ahead 6 +
            // 4 = 10 characters. The input must consist of whole records, otherwise substring runs
            // past the end and throws.
            while (temp < substring.length()) {
                int parseInt = TypeConvert.hexStringToInt(substring.substring(temp + 4, temp + 6));

                String tag = substring.substring(temp, temp + 4);
                String value = substring.substring(temp + 4, temp + 6 + parseInt * 2);
                // A tag already in the template has its old length and data replaced, starting at
                // the first place the tag text occurs. Example: template "...EE0101FF..." with new
                // "EE0102ABCD" gives oldLen 1, oldValue "0101" and result "...EE0102ABCDFF...". A
                // tag not found is appended, with its length and data, at the end.
                if (aid1.contains(tag)) {
                    int indexOfTag = aid1.indexOf(tag);
                    int oldLen = TypeConvert.hexStringToInt(aid1.substring(indexOfTag + 4, indexOfTag + 6));
                    String oldValue = aid1.substring(indexOfTag + 4, indexOfTag + 6 + oldLen * 2);
                    aid1 = aid1.substring(0, indexOfTag + 4) + value + aid1.substring(indexOfTag + 4 + oldValue.length());
                } else {
                    aid1 += tag + value;
                }
                temp = temp + 6 + parseInt * 2;
            }
            substring = aid1;
        } else if (substring.contains("9F0607A0000003330101")) {
            int len = TypeConvert.hexStringToInt(substring.substring(4, 6));
            int temp = 0;
            while (temp < substring.length()) {
                int parseInt = TypeConvert.hexStringToInt(substring.substring(temp + 4, temp + 6));

                String tag = substring.substring(temp, temp + 4);
                String value = substring.substring(temp + 4, temp + 6 + parseInt * 2);
                // Same merge as for aid1, applied to aid2.
                if (aid2.contains(tag)) {
                    int indexOfTag = aid2.indexOf(tag);
                    int oldLen = TypeConvert.hexStringToInt(aid2.substring(indexOfTag + 4, indexOfTag + 6));
                    String oldValue = aid2.substring(indexOfTag + 4, indexOfTag + 6 + oldLen * 2);
                    aid2 = aid2.substring(0, indexOfTag + 4) + value + aid2.substring(indexOfTag + 4 + oldValue.length());
                } else {
                    aid2 += tag + value;
                }
                temp = temp + 6 + parseInt * 2;
            }
             substring = aid2;
        }
        // Request 8772 carries the merged hex. Its reply calls onAddAidSucc on status 00, and
        // onError with the converted status and the raw reply otherwise.
        JSONObject json = new JSONObject();
        try {
            json.put("operate", 2);
            json.put("aid_data", substring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage();
        message.what = 8772;
        message.obj = json.toString();
        handler.sendMessage(message);
    }


    /**
     * @description 添加CA公钥
     */
    public void addPubKey(byte[] pubKey, AddPubKeyListener addPubKeyListener) {
        this.proveOpera = ADDPUBKEY;
        if (addPubKeyListener != null) {
            this.addPubKeyListener = addPubKeyListener;
        }
        // The key bytes are sent as hex with no parsing. The 8771 reply calls onAddPubKeySucc on
        // status 00, and onError with the converted status and raw reply otherwise.
        JSONObject json = new JSONObject();
        try {
            json.put("operate", 2);
            json.put("pubkey_data", TypeConvert.bytesToHexString(pubKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage();
        message.what = 8771;
        message.obj = json.toString();
        handler.sendMessage(message);
    }

    public void breakOpenProcess() {
        // Type 3 makes onDeviceDisconnect report onError(3) to the open listener, unless smit
        // reports the link as lost, which turns it into type 2.
        DISCONNECT_TYPE = 3;
        handler.sendEmptyMessage(DISCONNECT);
    }

    /**
     * @description 计算MAC
     */
    public void calculateMac(byte[] block, CalcMacListener calcMacListener) {
        this.proveOpera = CALCMAC;
        if (calcMacListener != null) {
            this.calcMacListener = calcMacListener;
        }
        // Only the block data varies; mode 2, flag 3, key index 0x12 and system 0 are fixed. If
        // the link is lost while this operation is current, onDeviceDisconnect also reports -5 to
        // calcMacListener.
        JSONObject json = new JSONObject();
        try {
            json.put("block_data", TypeConvert.bytesToHexString(block));
            json.put("mac_mode", 2);
            json.put("block_flag", 3);
            json.put("key_index", 0x12);
            json.put("mac_system", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage();
        message.what = 8759;
        message.obj = json.toString();
        handler.sendMessage(message);
    }


    public void cancelTrade() {
        // Clears isBalance so this cancel's reply is not swallowed as a balance cancel, then sends
        // 8786. The handler also schedules a resend every 3 s until an 8786 reply removes it.
        isBalance = false;
        handler.sendEmptyMessage(8786);
    }

    public void checkPermission(Context context) {
        // The context must be an Activity, because the handler casts it to one for the Bluetooth
        // and storage permission requests.
        this.checkContext = context;
        handler.sendEmptyMessage(CHECK_PERMISSION);
    }

    public void closeDevice() {
        // Type 1 makes onDeviceDisconnect report onLoseConnect(1), unless smit also reports the
        // link as lost, which turns it into type 2.
        DISCONNECT_TYPE = 1;
        handler.sendEmptyMessage(DISCONNECT);
    }

    /**
     * @description 获取设备基本信息
     */
    public void getDeviceInfo(GetDeviceInfoListener getDeviceInfoListener) {
        // Leaves proveOpera unchanged, so a cancel reply during this call reports to whichever
        // operation ran before. The 8747 reply fills sn, KeyPad and the 16 characters of device_sn
        // that start at index 4.
        if (getDeviceInfoListener != null) {
            this.getDeviceInfoListener = getDeviceInfoListener;
        }
        handler.sendEmptyMessage(8747);
    }

    /**
     * @description 获取PAN明文
     */
    public void getPANPlain(GetPANListener getPANListener) {
        // Answered from readCardJson without asking the device. Status 00 gives the stored PAN;
        // any other status gives an error carrying the whole card reply.
        this.proveOpera = GETPANPLAIN;
        if (getPANListener != null) {
            this.getPANListener = getPANListener;
        }
        handler.sendEmptyMessage(PAN_PLAIN);
    }

    public void getTrackDataCipher(GetTrackDataCipherListener getTrackDataCipherListener) {
        // Starts a chain of one or two encryptions of the cached tracks. The result reaches the
        // listener from the 20499 reply handling, once track 2 is encrypted and track 3 as well
        // when the card reply has one.
        this.proveOpera = GETTRACKDATA;
        if (getTrackDataCipherListener != null) {
            this.getTrackDataCipherListener = getTrackDataCipherListener;
        }
        handler.sendEmptyMessage(TRACK_DATA_CIPHER);
    }

    public void init(Context context) {
        // Acts only while smit is still null, and only for one fixed package name. Any other
        // caller clears the static instance and nothing is started. The Smit object itself is
        // built when the INIT message runs on the main looper.
        if (context != null) {
            if (smit == null) {
                if (context.getPackageName().equals("com.cnepay.android.swiper")) {
                    this.context = context;
                    handler.sendEmptyMessage(INIT);
                } else {
                    smitManager = null;
                }
            }
        }
    }

    /**
     * @description 输入PIN
     */
    public void inputPin(InputPinParameter pin, InputPinListener inputPinListener) {
        // The timeout is given in milliseconds and sent in whole seconds, so 15500 becomes 15.
        // When isPBOC is false, the 8756 reply goes to inputPinListener, and a psw_len of 0 yields
        // an 8-byte all-0xFF block.
        this.proveOpera = INPUTPIN;
        if (inputPinListener != null) {
            this.inputPinListener = inputPinListener;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("pan", pin.getCardNO());
            json.put("timeout", pin.getTimeout() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage();
        message.what = 8756;
        message.obj = json.toString();
        handler.sendMessage(message);
    }


    public void loadMacKey(Byte tmkIndex, byte[] key, LoadMacKeyListener loadMacKeyListener) {
        this.proveOpera = LOADMACKEY;
        if (loadMacKeyListener != null) {
            this.loadMacKeyListener = loadMacKeyListener;
        }
        // key holds 16 key bytes followed by a 4-byte check value. Any other length reports -5 to
        // the stored listener, which must already be set, because the null check above only skips
        // the assignment.
        if (key.length != 16 + 4) {
            this.loadMacKeyListener.onError(-5, "length error");
            return;
        }

        // Example: a 20-byte key gives a 32-character wkey and an 8-character wkey_checksum.
        // tmkIndex is unboxed, so it must not be null.
        byte[] pinKey = Arrays.copyOfRange(key, 0, 16);
        byte[] checkvalue = Arrays.copyOfRange(key, 16, 16+4);
        JSONObject json = new JSONObject();
        try {
            json.put("tmk_index", tmkIndex.intValue());
            json.put("wkey_checksum", TypeConvert.bytesToHexString(checkvalue));
            json.put("wkey", TypeConvert.bytesToHexString(pinKey));
            json.put("key_type", 0x13);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // keyType is what routes the shared 8760 reply back to the MAC listener, so it must be set
        // before the request goes out.
        keyType = 0x13;
        Message message = handler.obtainMessage();
        message.what = 8760;
        message.obj = json.toString();
        handler.sendMessage(message);
    }


    public void loadPinKey(Byte tmkIndex, byte[] key, LoadPinKeyListener loadPinKeyListener) {
        this.proveOpera = LOADPINKEY;
        if (loadPinKeyListener != null) {
            this.loadPinKeyListener = loadPinKeyListener;
        }
        // Same layout and length rule as loadMacKey. Key type 0x12 routes the 8760 reply to
        // loadPinKeyListener.
        if (key.length != 16 + 4) {
            this.loadPinKeyListener.onError(-5, "length error");
            return;
        }

        byte[] pinKey = Arrays.copyOfRange(key, 0, 16);
        byte[] checkvalue = Arrays.copyOfRange(key, 16, 16+4);
        JSONObject json = new JSONObject();
        try {
            json.put("tmk_index", tmkIndex.intValue());
            json.put("wkey_checksum", TypeConvert.bytesToHexString(checkvalue));
            json.put("wkey", TypeConvert.bytesToHexString(pinKey));
            json.put("key_type", 0x12);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keyType = 0x12;
        Message message = handler.obtainMessage();
        message.what = 8760;
        message.obj = json.toString();
        handler.sendMessage(message);

    }

    /**
     * @description 下载track密钥 密钥必须为加密和校验码
     */
    public void loadTrackKey(Byte tmkIndex, byte[] key, LoadTrackKeyListener loadTrackKeyListener) {
        this.proveOpera = LOADTRACKKEY;
        if (loadTrackKeyListener != null) {
            this.loadTrackKeyListener = loadTrackKeyListener;
        }

        // Same layout and length rule as the other key loads. Key type 0x11 routes the 8760 reply
        // to loadTrackKeyListener.
        if (key.length != 16 + 4) {
            this.loadTrackKeyListener.onError(-5, "length error");
            return;
        }
        byte[] trackKey = Arrays.copyOfRange(key, 0, 16);
        byte[] checkvalue = Arrays.copyOfRange(key, 16, 16+4);
        JSONObject json = new JSONObject();
        try {
            json.put("tmk_index", tmkIndex.intValue());
            json.put("wkey_checksum", TypeConvert.bytesToHexString(checkvalue));
            json.put("wkey", TypeConvert.bytesToHexString(trackKey));
            json.put("key_type", 0x11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keyType = 0x11;
        Message message = handler.obtainMessage();
        message.what = 8760;
        message.obj = json.toString();
        handler.sendMessage(message);
    }

    /**
     * @description 联机数据处理
     */
    public void onlineDataProcess(PBOCOnlineData onlineData, PBOCOnlineDataProcessListener pbocOnlineDataProcessListener) {
        this.proveOpera = ONLINEDATA;
        if (pbocOnlineDataProcessListener != null) {
            this.pbocOnlineDataProcessListener = pbocOnlineDataProcessListener;
        }


        // Rejected with -5 when the data's hex equals the field data saved by startPBOC, or when
        // the hex length doubled exceeds 510. Example: 128 bytes give 256 hex characters, and 512
        // > 510, so they are refused; 127 bytes give 508 and pass.
        if (ic55filed.equals(TypeConvert.bytesToHexString(onlineData.getOnlineData())) || TypeConvert.bytesToHexString(onlineData.getOnlineData()).length() * 2 > 510) {
            if (this.pbocOnlineDataProcessListener != null) {
                this.pbocOnlineDataProcessListener.onError(-5, "回写数据出错");
            }
            return;
        }

        result_auth = onlineData.getOnlineData();

        // Only an auth response code whose hex is "00" or "0" goes on to the device. Any other
        // code is reported as an error with that code converted from hex, and nothing is sent.
        if (!(TypeConvert.bytesToHexString(onlineData.getAuthRespCode()).equals("00")
                || TypeConvert.bytesToHexString(onlineData.getAuthRespCode()).equals("0"))) {
            if (this.pbocOnlineDataProcessListener != null) {
                this.pbocOnlineDataProcessListener.onError(TypeConvert.hexStringToInt(
                        TypeConvert.bytesToHexString(onlineData.getAuthRespCode())), "");
            }
            return;
        }

        // Request 8776 sends the data with tc flag 0 and trade status 1. Its reply approves with
        // result_auth on status 00 and reports 161 on a1. Any other status produces no callback.
        JSONObject json = new JSONObject();
        try {
            json.put("data", TypeConvert.bytesToHexString(onlineData.getOnlineData()));
            json.put("tc_flag", 0);
            json.put("trade_status", 1);

            Message message = handler.obtainMessage();
            message.what = 8776;
            message.obj = json.toString();
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 打开设备
     */
    public void openDevice(int deviceType, String address, OpenDeviceListener openDeviceListener) {
        // Dropping any pending cancel and its 3 s resend keeps a cancel from the previous session
        // from reaching the new connection.
        handler.removeCallbacks(runnableCancel);
        handler.removeMessages(8786);

        // Only device type 2 is handled. For any other type nothing is sent and the listener is
        // not stored. startTime opens the 30 s retry window that onError uses.
        if (2 == deviceType) {
            if (openDeviceListener != null) {
                this.openDeviceListener = openDeviceListener;
            }
            checkAddress = address;
            Message message = handler.obtainMessage();
            message.obj = address;
            message.what = CONNECT_ADDRESS;
            handler.sendMessage(message);
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * @description 初始化
     */
    public void reSet() {
        // Returns every per-trade flag and the cached card data to their start values; listeners,
        // smit, the connection address and the aid templates are kept. onDeviceDisconnect calls it
        // after every disconnect, and onError calls it when connecting gives up.
        proveOpera = 0;
        readCardJson = new JSONObject();

        isPBOC = false;
        isPBOCStop = false;

        keyType = 0;

        result_auth = null;
        isDegra = false;
        isTrack2 = false;
        isTimeOut = false;

        DISCONNECT_TYPE = 0;

        startTime = 0;

        encryptTrack2 = "";
        encryptTrack3 = "";

        ic55filed = "";

        isBalance = false;

    }

    /**
     * @description 开始PBOC
     */
    public void startPBOC(StartPBOCParam pboc, EMVProcessListener emvProcessListener,
                          PBOCStartListener pbocStartListener) {
        this.proveOpera = STARTPBOC;
        if (emvProcessListener != null) {
            this.emvProcessListener = emvProcessListener;
        }
        if (pbocStartListener != null) {
            this.pbocStartListener = pbocStartListener;
        }
        // isPBOC marks the next 8756 or 8790 response as belonging to startPBOC rather than to a
        // standalone inputPin call. It is cleared when that response arrives or when startPBOC
        // or its track encryption fails.
        isPBOC = true;

        // Every branch reads the cached card reply. If no card reply is stored, getString throws;
        // the exception is only printed, no listener hears about it, and isPBOC stays true.
        try {
            String status = readCardJson.getString("status");
            if (status.equals("00")) {
                if (readCardJson.getInt("card_tag") != 1) {

                    String cryptData = "";
                    // Track 2 is padded with 'f' to a multiple of 16 characters before encryption.
                    // A 37-character track gets 11 added to make 48; a 32-character track is sent
                    // unchanged.
                    if (readCardJson.getString("track2").length() % 16 != 0) {
                        int cyptLength = 16 - readCardJson.getString("track2").length() % 16;
                        cryptData = readCardJson.getString("track2");
                        while (cyptLength > 0) {
                            cryptData = cryptData + "f";
                            cyptLength--;
                        }
                    } else {
                        cryptData = readCardJson.getString("track2");
                    }
                    JSONObject json = new JSONObject();
                    json.put("keyIndex", 0x10);
                    json.put("enOrDec", 2);
                    json.put("cryptData", cryptData);

                    // Request 20499 encrypts with key index 0x10. For a card_tag other than 1, its
                    // reply sends the PAN, the encrypted track 2 and the card sequence to
                    // emvProcessListener, then asks for a PIN.
                    Message message = handler.obtainMessage();
                    message.what = 20499;
                    message.obj = json.toString();
                    handler.sendMessage(message);
                } else {

                    // card_tag 1 ends startPBOC at once with error -2. A stored status other than
                    // 00 is passed on, converted from hex, together with the whole card reply.
                    isPBOC = false;
                    if (emvProcessListener != null) {
                        emvProcessListener.onError(-2, ErrCode.getErrDes(-2));
                    }
                }
            } else {
                isPBOC = false;
                if (emvProcessListener != null) {
                    emvProcessListener.onError(TypeConvert.hexStringToInt(status), readCardJson.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startSearchDev(DeviceSearchListener deviceSearchListener, int connectType, long timeout) {
        if (deviceSearchListener != null) {
            this.deviceSearchListener = deviceSearchListener;
        }
        // The timeout is boxed as a Long in msg.obj and cast back to long by the handler, so the
        // object type has to stay Long.
        Message message = handler.obtainMessage();
        message.what = SCAN;
        message.obj = timeout;
        handler.sendMessage(message);

    }

    public void stopSearchDev() {
        handler.sendEmptyMessage(CANCEL_SCAN);
    }

    public void waitingCard(String amount, int timeout, WaitingCardListener listener) {
        this.proveOpera = WAITINGCARD;

        // amount must be a whole-number string, because Long.valueOf throws NumberFormatException
        // otherwise. It is sent divided by 100, so "1234" goes out as 12.34.
        double dAmount = Long.valueOf(amount);

        if (listener != null) {
            this.waitingCardListener = listener;
        }
        JSONObject json = new JSONObject();

        long curTime = System.currentTimeMillis();
        Date date = new Date(curTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String transTime = formatter.format(date);
        int tradetype = 1;
        // A zero amount switches the trade type to 2 and sets isBalance, so the cancel sent after
        // the PIN step succeeds is swallowed.
        if (dAmount == 0) {
            isBalance = true;
            tradetype = 2;
        }

        try {
            // Trade id and trade time are the same 14-digit local timestamp. The timeout goes from
            // milliseconds to whole seconds by integer division.
            json.put("trade_id", transTime);
            json.put("trade_time", transTime);
            json.put("amount", (double) dAmount / 100);
            json.put("timeout", timeout / 1000);
            json.put("trade_type", tradetype);
            json.put("is_encrypt", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage();
        message.what = 8803;
        message.obj = json.toString();
        handler.sendMessage(message);
    }

    /**
     * Reports -7 to the listener of the current operation when smit signals error -2. The listener
     * for that operation must have been registered. A proveOpera of 0 matches no case and reports
     * nothing.
     */
    private void writeError() {
        switch (proveOpera) {
            case LOADPINKEY:
                loadPinKeyListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case LOADMACKEY:
                loadMacKeyListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case LOADTRACKKEY:
                loadTrackKeyListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case ADDAID:
                addAidListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case ADDPUBKEY:
                addPubKeyListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case WAITINGCARD:
                waitingCardListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case GETPANPLAIN:
                getPANListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case GETTRACKDATA:
                getTrackDataCipherListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case STARTPBOC:
                emvProcessListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case INPUTPIN:
                inputPinListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case CALCMAC:
                calcMacListener.onError(-7,ErrCode.getErrDes(-7));
                break;
            case ONLINEDATA:
                pbocOnlineDataProcessListener.onError(-7,ErrCode.getErrDes(-7));
                break;

            case STOPPBOC:
                pbocStopListener.onError(-7,ErrCode.getErrDes(-7));
                break;
        }
    }

    /**
     * Receives connection, scan, reply and error callbacks from smit and turns them into calls on
     * the stored listeners. It is registered in the INIT handler case.
     */
    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {
        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {
            // A lost link overrides whatever disconnect type was requested.
            if (smit.isLost()) {
                DISCONNECT_TYPE = 2;
            }
            switch (DISCONNECT_TYPE) {

                case 1:
                    if (openDeviceListener != null) {
                        openDeviceListener.onLoseConnect(1, device);
                    }
                    break;
                case 2:
                    if (proveOpera == CALCMAC) {
                        calcMacListener.onError(-5, "丢失连接");
                    }
                    if (openDeviceListener != null) {
                        openDeviceListener.onLoseConnect(2, device);
                    }
                    break;
                case 3:
                    if (openDeviceListener != null) {
                        openDeviceListener.onError(3, "中断连接");
                    }
                    break;
                case 4:
                    if (openDeviceListener != null) {
                        openDeviceListener.onError(-5, "连接失败");
                    }
                    break;
            }
            // reSet after every disconnect clears the cached card data, so after a new connection
            // a card must be read again before card-based calls.
            reSet();
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {

            if (openDeviceListener != null) {
                openDeviceListener.openSucc();
            }

        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> deviceList, BluetoothDevice curDevice) {
            // Only the newly found device is passed on; the accumulated list is not forwarded.
            if (deviceSearchListener != null) {
                deviceSearchListener.discoverOneDevice(curDevice);
            }
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> deviceList) {
            if (deviceSearchListener != null) {
                deviceSearchListener.discoverComplete();
            }
        }

        @Override
        public void onResponse(int req, Object object) {

            switch (req) {
                case 8786:
                    // Any cancel reply stops the 3 s resend. The flags are then checked in the
                    // order balance, timeout, stop; the first one set is cleared and ends the
                    // handling. Only when none is set is -1 reported to the current operation's
                    // listener.
                    handler.removeCallbacks(runnableCancel);
                    if (isBalance) {
                        isBalance = false;
                        return;
                    }
                    if (isTimeOut) {
                        isTimeOut = false;
                        return;
                    }
                    if (isPBOCStop) {
                        isPBOCStop = false;
                        if (pbocStopListener != null) {
                            pbocStopListener.onPBOCStopSuccess();
                        }
                        return;
                    }
                    switch (proveOpera) {
                        case LOADPINKEY:
                            loadPinKeyListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case LOADMACKEY:
                            loadMacKeyListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case LOADTRACKKEY:
                            loadTrackKeyListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case ADDAID:
                            addAidListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case ADDPUBKEY:
                            addPubKeyListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case WAITINGCARD:
                            // A cancel that followed a status-58 card reply reports code 0 and
                            // appends the reply object to the message.
                            if (isDegra) {
                                isDegra = false;
                                if (waitingCardListener != null) {
                                    waitingCardListener.onError(0, "不支持降级交易" + object);
                                }
                            } else {
                                if (waitingCardListener != null) {
                                    waitingCardListener.onError(-1, ErrCode.getErrDes(-1));
                                }
                            }
                            break;
                        case GETPANPLAIN:
                            getPANListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case GETTRACKDATA:
                            getTrackDataCipherListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case STARTPBOC:
                            emvProcessListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case INPUTPIN:
                            inputPinListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case CALCMAC:
                            calcMacListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                        case ONLINEDATA:
                            pbocOnlineDataProcessListener.onError(-1,
                                    ErrCode.getErrDes(-1));
                            break;

                        case STOPPBOC:
                            pbocStopListener.onError(-1, ErrCode.getErrDes(-1));
                            break;
                    }
                    break;

                case 8747:
                    MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");
                        if (status.equals("00")) {
                            deviceInfo.setSn(json.getString("sn"));
                            // device_sn keeps the 16 characters from index 4 up to 20. A device_sn
                            // shorter than 20 characters throws StringIndexOutOfBoundsException.
                            deviceInfo.setDevice_sn(json.getString("device_sn").substring(4, 20));

                            deviceInfo.setKeyPad(json.getString("KeyPad"));

                            if (getDeviceInfoListener != null) {
                                getDeviceInfoListener.OnGetDeviceInfoSucc(deviceInfo);
                            }
                        } else {
                            // A status other than 00 is reported as -3 with the raw reply. A reply
                            // that cannot be parsed gives error 9.
                            getDeviceInfoListener.onError(-3, (String) object);
                        }
                    } catch (JSONException e) {
                        getDeviceInfoListener.onError(9, ErrCode.getErrDes(9));
                        e.printStackTrace();
                    }
                    break;

                case 8759:

                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {

                            // The MAC comes back as hex and is converted to bytes for the
                            // listener; parse failures are only printed.
                            String mac = json.getString("MAC");
                            if (calcMacListener != null) {
                                calcMacListener.onCalcMacSucc(TypeConvert.hexStringToBytes(mac));
                            }
                        } else {
                            if (calcMacListener != null) {
                                calcMacListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 8807:
                    try {
                        JSONObject j = new JSONObject((String) object);
                        String status = j.getString("status");

                        // Status 00 calls onLoadMainKeySucc; any other status calls onError with
                        // the converted status and the raw reply.
                        if (status.equals("00")) {
                            if (loadMainKeyListener != null) {
                                loadMainKeyListener.onLoadMainKeySucc();
                            }
                        } else {
                            if (loadMainKeyListener != null) {
                                loadMainKeyListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8760: {
                    String status = "";
                    try {
                        JSONObject j = new JSONObject((String) object);
                        status = j.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A reply that fails to parse leaves status unequal to "00", so it takes the
                    // error branch below.
                    if (status.equals("00")) {
                        // keyType picks the listener. All three success branches call
                        // onLoadPinKeySucc, whichever key was loaded.
                        switch (keyType) {
                            case 0x11:
                                if (loadTrackKeyListener != null) {
                                    loadTrackKeyListener.onLoadPinKeySucc();
                                }
                                break;
                            case 0x12:
                                if (loadPinKeyListener != null) {
                                    loadPinKeyListener.onLoadPinKeySucc();
                                }
                                break;
                            case 0x13:
                                if (loadMacKeyListener != null) {
                                    loadMacKeyListener.onLoadPinKeySucc();
                                }
                                break;

                        }
                    } else {
                        switch (keyType) {
                            case 0x11:
                                if (loadTrackKeyListener != null) {
                                    loadTrackKeyListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                                }
                                break;
                            case 0x12:
                                if (loadPinKeyListener != null) {
                                    loadPinKeyListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                                }
                                break;
                            case 0x13:
                                if (loadMacKeyListener != null) {
                                    loadMacKeyListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                                }
                                break;
                        }
                    }
                    break;
                }
                case 8756:

                    if (isPBOC) {
                        isPBOC = false;
                        StartPBOCResult startPBOCResult = new StartPBOCResult();
                        try {
                            JSONObject json = new JSONObject((String) object);

                            String status = json.getString("status");
                            if (status.equals("00")) {
                                // The card's field data is saved in ic55filed so onlineDataProcess
                                // can refuse it, and it is returned as IC data together with the
                                // PIN block. A psw_len of 0 is returned as eight 0xFF bytes.
                                ic55filed = readCardJson.getString("field_data");
                                String icCardData = readCardJson.getString("field_data");

                                if (json.getInt("psw_len") == 0) {
                                    startPBOCResult.setPwData(TypeConvert.hexStringToBytes("ffffffffffffffff"));
                                } else {
                                    startPBOCResult.setPwData(TypeConvert.hexStringToBytes(json.getString("pin_block")));
                                }

                                startPBOCResult.setIcCardData(TypeConvert.hexStringToBytes(icCardData));
                                if (pbocStartListener != null) {
                                    pbocStartListener.onPBOCStartSucess(startPBOCResult);
                                }
                                // For a balance trade the device session is cancelled right after
                                // success. The flag stays set, so the cancel reply is swallowed.
                                if (isBalance) {
                                    handler.sendEmptyMessage(8786);
                                }
                                return;
                            }

                            // For status 92, isTimeOut is set before cancelTrade, so the cancel
                            // reply does not report a second error.
                            if (status.equals("92")) {
                                isTimeOut = true;
                                if (pbocStartListener != null) {
                                    pbocStartListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                                }
                                cancelTrade();
                                return;
                            }

                            // Other statuses only reach the listener; no cancel is sent.
                            if (pbocStartListener != null) {
                                pbocStartListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject json = new JSONObject((String) object);

                            String status = json.getString("status");
                            if (status.equals("00")) {
                                // Same rules as the startPBOC branch, but reported to
                                // inputPinListener, and no field data is saved.
                                String pinBlock = json.getInt("psw_len") == 0 ? "ffffffffffffffff"
                                        : json.getString("pin_block");
                                if (inputPinListener != null) {
                                    inputPinListener.onInputPinSucc(TypeConvert.hexStringToBytes(pinBlock));
                                }
                                if (isBalance) {
                                    handler.sendEmptyMessage(8786);
                                }
                                return;
                            }

                            if (status.equals("92")) {
                                isTimeOut = true;
                                if (inputPinListener != null) {
                                    inputPinListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                                }
                                cancelTrade();
                                return;
                            }

                            if (inputPinListener != null) {
                                inputPinListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 8776:
                    // Any online-data reply clears isPBOC, so a later 8756 or 8790 reply is
                    // treated as a standalone PIN entry.
                    isPBOC = false;
                    try {
                        JSONObject j = new JSONObject((String) object);
                        String status = j.getString("status");
                        if (status.equals("00")) {
                            OnlineDataProcessResult onlineDataProcessResult = new OnlineDataProcessResult();
                            onlineDataProcessResult.setOnlineDataProcessOption(OnlineDataProcessOption.APPROVE);
                            onlineDataProcessResult.setResult_auth(result_auth);
                            if (pbocOnlineDataProcessListener != null) {
                                pbocOnlineDataProcessListener.onPBOCOnlineDataProcess(onlineDataProcessResult);
                            }
                        } else if (status.equals("a1")) {
                            if (pbocOnlineDataProcessListener != null) {
                                pbocOnlineDataProcessListener.onError(161, (String) object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8790:


                    // Unlike the 8756 branch, the PIN block comes from en_pin with no psw_len
                    // check, and ic55filed is not saved.
                    if (isPBOC) {


                        isPBOC = false;
                        StartPBOCResult startPBOCResult1 = new StartPBOCResult();
                        try {
                            JSONObject json = new JSONObject((String) object);
                            String status = json.getString("status");
                            if (status.equals("00")) {

                                String icCardData = readCardJson.getString("field_data");

                                startPBOCResult1.setPwData(TypeConvert.hexStringToBytes(json.getString("en_pin")));

                                startPBOCResult1.setIcCardData(TypeConvert.hexStringToBytes(icCardData));
                                if (pbocStartListener != null) {
                                    pbocStartListener.onPBOCStartSucess(startPBOCResult1);
                                }

                            } else {
                                if (pbocStartListener != null) {
                                    pbocStartListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A reply that fails to parse leaves status unequal to "00", so onError is
                        // called.
                        String en_pin = "";
                        String status = "";
                        try {
                            JSONObject j = new JSONObject((String) object);
                            status = j.getString("status");
                            en_pin = j.getString("en_pin");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status.equals("00")) {
                            if (inputPinListener != null) {
                                inputPinListener.onInputPinSucc(TypeConvert.hexStringToBytes(en_pin));
                            }
                        } else {
                            if (inputPinListener != null) {
                                inputPinListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }
                        }
                    }
                    break;
                case 8803:
                    try {
                        JSONObject json = new JSONObject((String) object);

                        String status = json.getString("status");

                        // Stored before the status is checked, so even a failed card wait replaces
                        // the earlier card data.
                        readCardJson = json;

                        if (status.equals("00")) {
                            int cardtag = json.getInt("card_tag");
                            // tag 1 is reported as 1, tag 4 as -2, every other tag as 0
                            switch (cardtag) {
                                case 1:
                                    break;
                                case 4:
                                    cardtag = -2;
                                    break;
                                default:
                                    cardtag = 0;
                                    break;
                            }


                            if (waitingCardListener != null) {
                                waitingCardListener.onWaitingCardSucc(cardtag);
                            }
                        } else if (status.equals("58")) {
                            if (json.getInt("card_tag") != 1) {
                                return;
                            }
                            isDegra = true;
                            cancelTrade();
                        } else if (status.equals("92")) {
                            isTimeOut = true;
                            if (waitingCardListener != null) {
                                waitingCardListener.onError(
                                        TypeConvert.hexStringToInt(status),
                                        ErrCode.getErrDes(TypeConvert.hexStringToInt(status)) + "-----" + (String) object);
                            }
                            cancelTrade();
                        } else if (status.equals("8e")) {
                            if (waitingCardListener != null) {
                                waitingCardListener.onError(TypeConvert.hexStringToInt(status),
                                        ErrCode.getErrDes(TypeConvert.hexStringToInt(status)) + "-----" + (String) object);
                            }
                        } else {
                            if (waitingCardListener != null) {
                                waitingCardListener.onError(TypeConvert.hexStringToInt(status),
                                        ErrCode.getErrDes(TypeConvert.hexStringToInt(status)) + "-----" + (String) object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 20499:
                    // Shared by two flows, told apart by the cached card_tag: 1 means
                    // getTrackDataCipher, any other value means startPBOC.
                    String trackCipher = (String) object;

                    try {
                        JSONObject jsonObject = new JSONObject(trackCipher);
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {

                            if (readCardJson.getInt("card_tag") == 1) {
                                // On the track-2 reply, track 3 is padded and encrypted too if the
                                // card reply has one, sent straight to smit.exec. That reply then
                                // takes the else branch and delivers both tracks. Without track 3,
                                // only track 2 is delivered.
                                if (isTrack2) {
                                    isTrack2 = false;
                                    encryptTrack2 = jsonObject.getString("encrypt_data");
                                    if (readCardJson.has("track3")) {
                                        String cryptData = "";
                                        if (readCardJson.getString("track3").length() % 16 != 0) {
                                            int cyptLength = 16 - readCardJson.getString("track3").length() % 16;
                                            cryptData = readCardJson.getString("track3");
                                            while (cyptLength > 0) {
                                                cryptData = cryptData + "f";
                                                cyptLength--;
                                            }
                                        } else {
                                            cryptData = readCardJson.getString("track3");
                                        }
                                        JSONObject json = new JSONObject();
                                        json.put("keyIndex", 0x10);
                                        json.put("enOrDec", 2);
                                        json.put("cryptData", cryptData);

                                        smit.exec(20499, json.toString());
                                    } else {

                                        getTrackDataCipherListener.onGetTrackDataCipherSucc(null, encryptTrack2, null, null);
                                    }
                                } else {
                                    encryptTrack3 = jsonObject.getString("encrypt_data");
                                    if (getTrackDataCipherListener != null) {
                                        getTrackDataCipherListener.onGetTrackDataCipherSucc(null, encryptTrack2, encryptTrack3, null);
                                    }

                                }
                                // The track flow ends here, so the EMV result below is built only
                                // for cards whose card_tag is not 1.
                                return;
                            }

                            MPosEMVProcessResult emvProcessResult = new MPosEMVProcessResult();
                            emvProcessResult.setPan(readCardJson.getString("PAN"));
                            emvProcessResult.setTrack2(jsonObject.getString("encrypt_data"));
                            String cardSeqNo = readCardJson.getString("card_seq_No");
                            // The PAN serial is the last three characters of card_seq_No: "0001"
                            // gives "001".
                            emvProcessResult.setPanSerial(cardSeqNo.substring(cardSeqNo.length() - 3, cardSeqNo.length()));
                            if (emvProcessListener != null) {
                                emvProcessListener.onEMVProcessSucc(emvProcessResult);
                            }
                            // continue with PIN entry for the card just read
                            try {
                                JSONObject json = new JSONObject();
                                json.put("pan", readCardJson.getString("PAN"));
                                // This PIN request uses a fixed 20 s timeout. isPBOC is still
                                // true, so its 8756 reply goes to pbocStartListener.
                                json.put("timeout", 20);
                                Message message = handler.obtainMessage();
                                message.what = 8756;
                                message.obj = json.toString();
                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // On a failed encryption, the startPBOC flow clears isPBOC and reports to
                        // emvProcessListener; the track flow reports to the track listener.
                        if (readCardJson.getInt("card_tag") != 1) {
                            isPBOC = false;
                            if (emvProcessListener != null) {
                                emvProcessListener.onError(TypeConvert.hexStringToInt(status), jsonObject.toString());
                            }
                            return;
                        }
                        if (getTrackDataCipherListener != null) {
                            getTrackDataCipherListener.onError(TypeConvert.hexStringToInt(
                                    jsonObject.getString("status")), jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 8772:
                    try {
                        JSONObject j = new JSONObject((String) object);
                        String status = j.getString("status");
                        if (status.equals("00")) {
                            if (addAidListener != null) {
                                addAidListener.onAddAidSucc();
                            }
                        } else {
                            if (addAidListener != null) {
                                addAidListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 8771:
                    try {
                        JSONObject j = new JSONObject((String) object);
                        String status = j.getString("status");
                        if (status.equals("00")) {
                            if (addPubKeyListener != null) {
                                addPubKeyListener.onAddPubKeySucc();
                            }
                        } else {
                            if (addPubKeyListener != null) {
                                addPubKeyListener.onError(TypeConvert.hexStringToInt(status), (String) object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }


        /**
         * 错误码
         *
         * @param errcode
         * @param errmsg
         */
        @Override
        public void onError(int errcode, String errmsg) {
            // -2 reports -7 to the current operation through writeError, and -1 is treated as a
            // connect failure. Other codes are ignored.
            switch (errcode) {
                case -2:
                    writeError();
                    break;
                case -1:
                    long curTime = System.currentTimeMillis();
                    // Within 30 s of openDevice the same address is connected again: a failure 12
                    // s after opening retries, while one 31 s after gives up. Giving up resets
                    // state, drops queued connects, disconnects and reports -5 to the open
                    // listener.
                    if (curTime - startTime < timeOut) {
                        Message message = handler.obtainMessage();
                        message.obj = checkAddress;
                        message.what = CONNECT_ADDRESS;
                        handler.sendMessage(message);
                    } else {
                        reSet();
                        handler.removeMessages(CONNECT_ADDRESS);
                        handler.sendEmptyMessage(DISCONNECT);
                        if (openDeviceListener != null) {
                            openDeviceListener.onError(-5, "连接失败");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs every request on the main thread, whichever thread called the public method, so
     * requests reach smit in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CONNECT_ADDRESS:
                    // Every connect attempt, whether from openDevice or from a retry in onError,
                    // comes through here with the address in msg.obj.
                    smit.connect((String) msg.obj);
                    break;
                case INIT:
                    // Built with the stored application context and the init JSON, then started
                    // and given onSmitListener.
                    smit = new Smit(context, getInit());
                    smit.start();
                    smit.setOnSmitListener(onSmitListener);
                    break;
                case CHECK_PERMISSION:
                    // The context is cast to Activity for both permission helpers and dropped
                    // afterwards.
                    smit.requestBtPermission((Activity) checkContext, 1, "此应用需要使用蓝牙权限");
                    smit.verifyStoragePermissions((Activity) checkContext);
                    checkContext = null;
                    break;
                case 8747:
                    smit.exec(8747, null);
                    break;
                case 8756:
                // These codes pass their JSON string straight through to smit.exec unchanged.
                case 8776:
                case 8790:
                case 8803:
                case 8807:
                case 20499:
                case 8759:
                case 8760:
                case 8771:
                case 8772:
                    smit.exec(msg.what, (String) msg.obj);
                    break;
                case 8786:
                    // The resend is posted before the request, so the cancel repeats every 3 s
                    // until an 8786 reply calls removeCallbacks.
                    handler.postDelayed(runnableCancel, 3 * 1000);
                    smit.exec(8786, null);
                    break;
                // Answered from cached data on the main thread; no device request is made.
                case PAN_PLAIN:
                    try {

                        String status = readCardJson.getString("status");
                        if (status.equals("00")) {
                            if (getPANListener != null) {
                                getPANListener.onGetPANSucc(readCardJson.getString("PAN"));
                            }
                        } else {
                            if (getPANListener != null) {
                                getPANListener.onError(TypeConvert.hexStringToInt(readCardJson.getString("status")), readCardJson.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case TRACK_DATA_CIPHER:
                    try {

                        String status = readCardJson.getString("status");
                        if (status.equals("00")) {
                            // isTrack2 marks the first 20499 reply as track 2. The padding matches
                            // startPBOC, so 37 characters become 48.
                            isTrack2 = true;
                            String cryptData = "";
                            if (readCardJson.getString("track2").length() % 16 != 0) {
                                int cyptLength = 16 - readCardJson.getString("track2").length() % 16;
                                cryptData = readCardJson.getString("track2");
                                while (cyptLength > 0) {
                                    cryptData = cryptData + "f";
                                    cyptLength--;
                                }
                            } else {
                                cryptData = readCardJson.getString("track2");
                            }
                            JSONObject json = new JSONObject();
                            json.put("keyIndex", 0x10);
                            json.put("enOrDec", 2);
                            json.put("cryptData", cryptData);

                            // Sent directly to smit.exec instead of through a message, since this
                            // code already runs on the handler's thread.
                            smit.exec(20499, json.toString());

                        } else {
                            if (getTrackDataCipherListener != null) {
                                getTrackDataCipherListener
                                        .onError(TypeConvert.hexStringToInt(readCardJson.getString("status")), readCardJson.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DISCONNECT:
                    smit.disconnect();
                    break;
                case SCAN:
                    // The Long put in msg.obj is unboxed here; any other object type would throw
                    // ClassCastException.
                    smit.scan((long) msg.obj);
                    break;
                case CANCEL_SCAN:
                    smit.cancelScan();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resends the cancel request. The 8786 case schedules it, and it is removed when a cancel
     * reply arrives or when openDevice runs.
     */
    private Runnable runnableCancel = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(8786);
        }
    };
}
