/*
 * Wraps one shared CommandReader as the application's card-reader API. Most public methods fill in
 * fixed parameter bytes and pass the caller's listener straight to the reader. A few methods chain
 * asynchronous reader calls so that each step starts only inside the previous step's success
 * callback. The PBOC path runs startPBOC first, through DOL setup, trade start, EMV processing,
 * continuation and optional PIN entry; onlineDataProcess later feeds the host reply back to the
 * card. Shared state is the singleton, the reader reference and a SharedPreferences handle that
 * openDevice creates, getDeviceInfo reads and closeDevice clears.
 */
package com.landicorp.android.mpos.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.mpos.reader.builder.ParameterBuilder;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.AbstractReader;
import com.landicorp.mpos.reader.CommandReader;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The lint suppression covers openDevice, which takes an Editor from SharedPreferences but commits
 * it later, inside the openSucc callback rather than in the same method.
 */
@SuppressLint("CommitPrefEdits")
public class LandiMPos {

    private static final byte LOAD_KEY_INDEX = 0x00;// 默认密钥索引
    private static final String sdkVersion = "V1.0.9";// SDK版本
    /**
     * Process-wide instance. getInstance creates it on first use, and only destroyDevice's success
     * callback sets it back to null.
     */
    private static LandiMPos mBasicSimpleReader = null;
    /**
     * Context from the call that built the instance; contexts passed to later getInstance calls
     * are ignored. openDevice uses it to open the preferences file.
     */
    private Context mContext;
    protected long mCommandId;
    /**
     * Every command goes through this reader. destroyDevice sets it to null, so any later method
     * call on the same wrapper throws NullPointerException.
     */
    protected CommandReader basicReader;
    /**
     * Null until the first openDevice call; getDeviceInfo and closeDevice skip their preference
     * handling while it is still null.
     */
    private SharedPreferences shPreferenece;

    /**
     * Initialises the reader through a cast that assumes CommandReader.getInstance returns an
     * AbstractReader. Any exception thrown here propagates to getInstance.
     */
    private LandiMPos(Context mContext) {
        this.mContext = mContext;
        basicReader = CommandReader.getInstance();
        ((AbstractReader) basicReader).initialize(mContext);
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one wrapper. If construction
     * throws, null is returned and nothing is cached, so a later call tries again. After
     * destroyDevice a new wrapper is built and the reader is initialised again.
     */
    public synchronized static LandiMPos getInstance(Context context) {
        if (mBasicSimpleReader != null) {
            return mBasicSimpleReader;
        }
        try {
            mBasicSimpleReader = new LandiMPos(context);
        } catch (Exception e) {
            mBasicSimpleReader = null;
        }
        return mBasicSimpleReader;
    }

    /**
     * 获取刷卡器连接状态
     *
     * @return true为连接 false为断开
     */
    public boolean isConnected() {
        // Answers from the reader's own connection state; this class keeps no connection flag of
        // its own.
        return basicReader.isConnected();
    }

    /**
     * 获取刷卡器支持的能力信息
     *
     * @param listener 获取参数能力结果回调
     */
    protected void getDeviceCapability(final BasicReaderListeners.GetDeviceCapabilityListener listener) {
        basicReader.getDeviceCapability(listener);
    }

    /**
     * 获取sdk版本号
     *
     * @return sdk版本号
     */
    protected String getLibVersion() {
        // Reports the version from CommandReader, not the sdkVersion string declared in this
        // class.
        return CommandReader.getVersion();
    }

    /**
     * 升级固件
     *
     * @param path     升级文件名
     * @param listener 升级文件下载结果回调
     */
    public void updateFirmware(final String path, final DownloadCallback listener) {
        ((AbstractReader) basicReader).download(path, listener);
    }

    /**
     * 进入固件升级模式
     *
     * @param listener 进入固件模式回调
     */
    public void enterFirmwareUpdateMode(final BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
        // Only asks the reader to switch modes; the firmware file itself is sent by updateFirmware
        // through download.
        basicReader.enterFirmwareUpdateMode(listener);
    }

    /**
     * 生成二维码图片
     *
     * @param content     二维码内容
     * @param qrImageSize 二维码图片参数
     * @param listener    生成二维码结果回调
     */
    public void craeteQrcodImage(final String content, final byte qrImageSize, final BasicReaderListeners.CreateQrCodeImageListener listener) {
        basicReader.createQrCodeImage(content, qrImageSize, listener);
    }

    /**
     * 加载二维码公钥
     *
     * @param pubkeyData 公钥数据
     * @param listener   加载结果回调
     */
    public void loadQrcodePubKey(final byte[] pubkeyData, final BasicReaderListeners.LoadQrCodePublicKeyListener listener) {
        basicReader.loadQrCodePublicKey(pubkeyData, listener);
    }

    /**
     * 获取签名图片
     *
     * @param imageData     签名控件数据
     * @param imageQuality  签名压缩比例
     * @param getImageSucc 获取签名图片结果回调
     */
    public synchronized void getSignImage(final byte[] imageData, final byte imageQuality, final BasicReaderListeners.GetSignImageListener getImageSucc) {
        // Synchronized on this wrapper, the same lock stopAudioAdapter takes; no other method here
        // uses that lock.
        basicReader.getSignImage(imageData, imageQuality, getImageSucc);
    }

    public void requestRSAPin(byte index, final String pan, final BasicReaderListeners.RequestRSAPinListener listener) {
        basicReader.requestRsaPin(index, pan, listener);
    }

    /**
     * 中断打开设备流程
     */
    public void breakOpenProcess() {
        // Cancels a pending open. openDevice commits the stored name and address only from
        // openSucc, so any outcome without openSucc leaves the stored preferences as they were.
        basicReader.cancelOpen();
    }

    /**
     * 加载主密钥
     *
     * @param index    密钥索引
     * @param key      主密钥
     * @param listener 加载主密钥结果回调
     */
    public void loadMasterKey(final Byte index, final byte[] key, final BasicReaderListeners.LoadMasterKeyListener listener) {
        // The master key goes straight through; the working-key loaders below refer to it by
        // masterKeyIndex.
        basicReader.loadMasterKey(index, key, listener);
    }

    /**
     * 加载PIN密钥
     *
     * @param masterKeyIndex 主密钥索引
     * @param key            PIN密钥
     * @param listener       加载PIN密钥结果回调
     */
    public void loadPinKey(final Byte masterKeyIndex, final byte[] key, final BasicReaderListeners.LoadPinKeyListener listener) {
        // The four working-key loaders build the same LoadKeyParameter and differ only in which
        // reader method receives it. keyID is fixed at 0 for each of them.
        LoadKeyParameter params = new LoadKeyParameter();
        params.setMasterKeyIndex(masterKeyIndex);
        params.setKey(key);
        params.setKeyID((byte) 0);
        basicReader.loadPinKey(params, listener);
    }

    /**
     * 加载Mac密钥
     *
     * @param masterKeyIndex 主密钥索引
     * @param key            Mac密钥
     * @param listener       加载Mac密钥结果回调
     */
    public void loadMacKey(final Byte masterKeyIndex, final byte[] key, final BasicReaderListeners.LoadMacKeyListener listener) {
        // Same construction as loadPinKey; only the reader method differs.
        LoadKeyParameter params = new LoadKeyParameter();
        params.setMasterKeyIndex(masterKeyIndex);
        params.setKey(key);
        params.setKeyID((byte) 0);
        basicReader.loadMacKey(params, listener);
    }

    /**
     * 加载Track密钥
     *
     * @param masterKeyIndex 主密钥索引
     * @param key            Track密钥
     * @param listener       加载Track密钥结果回调
     */
    public void loadTrackKey(final Byte masterKeyIndex, final byte[] key, final BasicReaderListeners.LoadTrackKeyListener listener) {
        // Same construction as loadPinKey, sent through loadTrackKey.
        LoadKeyParameter params = new LoadKeyParameter();
        params.setMasterKeyIndex(masterKeyIndex);
        params.setKey(key);
        params.setKeyID((byte) 0);
        basicReader.loadTrackKey(params, listener);
    }

    /**
     * 加载Session密钥
     *
     * @param masterKeyIndex 主密钥索引
     * @param key            Session密钥
     * @param listener       加载Session密钥结果回调
     */
    public void loadSessionKey(final Byte masterKeyIndex, final byte[] key, final BasicReaderListeners.LoadSessionKeyListener listener) {
        // Same construction as loadPinKey, sent through loadSessionKey; 0x00 here is the same
        // keyID value the other loaders use.
        LoadKeyParameter params = new LoadKeyParameter();
        params.setMasterKeyIndex(masterKeyIndex);
        params.setKey(key);
        params.setKeyID((byte) 0x00);
        basicReader.loadSessionKey(params, listener);
    }

    /**
     * 加载X509证书
     *
     * @param index    证书索引
     * @param crtData  证书数据
     * @param listener 加载证书结果回调
     */
    public void loadX509Crt(final byte index, final byte[] crtData, final BasicReaderListeners.LoadX509CrtListener listener) {
        basicReader.loadX509Crt(index, crtData, listener);
    }

    /**
     * 获取磁道数据(明文)
     *
     * @param listener 获取磁道数据结果回调
     */
    public void getTrackDataPlain(final BasicReaderListeners.GetTrackDataPlainListener listener) {
        // Plain track read with fixed values: PAN cache flag 0x01, timeout byte 0x60 and track key
        // index 0x01. Callers cannot change any of them.
        MPosTrackParameter p = new MPosTrackParameter();
        p.setPanCache((byte) 0x01);
        p.setTimeout((byte) 0x60);
        p.setTrackKeyIndex((byte) 0x01);
        basicReader.getTrackDataPlain(p, listener);
    }

    /**
     * 获取磁道数据(密文)
     *
     * @param listener 获取磁道数据结果回调
     */
    public void getTrackDataCipher(final BasicReaderListeners.GetTrackDataCipherListener listener) {
        // Differs from the plain read only in track key index 0x00 and an added manufacturer code
        // 0x01; the PAN cache and timeout values are the same.
        MPosTrackParameter p = new MPosTrackParameter();
        p.setPanCache((byte) 0x01);
        p.setTimeout((byte) 0x60);
        p.setTrackKeyIndex((byte) 0x00);
        p.setManufacturerCode((byte) 0x01);
        basicReader.getTrackDataCipher(p, listener);
    }

    /**
     * 获取卡号(明文)
     *
     * @param listener 获取卡号结果回调
     */
    public void getPANPlain(final BasicReaderListeners.GetPANListener listener) {
        // Plain PAN read with manufacturer code 0x01, force-swipe byte 0x00 and data key index
        // 0x01, all fixed.
        PANParameter p = new PANParameter();
        p.setManufacturerCode((byte) 0x01);
        p.setForceSwipe((byte) 0x00);
        p.setDataKeyIndex((byte) 0x01);
        basicReader.getPan(p, listener);
    }

    /**
     * 获取卡号(密文)
     *
     * @param listener 获取卡号结果回调
     */
    public void getPANCipher(final BasicReaderListeners.GetPANCipherListener listener) {
        // Unlike the plain PAN read, the data key index here is 0x00.
        PANParameter p = new PANParameter();
        p.setManufacturerCode((byte) 0x01);
        p.setForceSwipe((byte) 0x00);
        p.setDataKeyIndex((byte) 0x00);
        p.setManufacturerCode((byte) 0x00);
        basicReader.getPanCipher(p, listener);
    }

    /**
     * 加密PIN
     *
     * @param params   密码数据
     * @param listener 加密PIN结果回调
     */
    public void encryptPin(EncryptPinData params, final BasicReaderListeners.EncryptPinDataListener listener) {
        // params reaches the reader unchanged, unlike inputPin, which builds its own PIN data.
        basicReader.encryptPinData(params, listener);
    }

    /**
     * 清除所有AID
     *
     * @param listener 清除AID结果回调
     */
    public void clearAids(final BasicReaderListeners.ClearAidsListener listener) {
        basicReader.clearAids(listener);
    }

    /**
     * 加载AID
     *
     * @param aidStr   AID数据
     * @param listener 请看通用AddAidListener
     */
    public void AddAid(final byte[] aidStr, final BasicReaderListeners.AddAidListener listener) {
        // Wraps the raw AID bytes with ParameterBuilder.buildAid and a four-byte index array left
        // at zero. addAid(String) builds its AID the same way after hex decoding.
        byte[] indexArray = new byte[4];
        MPosAID aid = ParameterBuilder.buildAid(indexArray, aidStr);
        basicReader.addAid(aid, listener);
    }

    /**
     * 清除所有公钥
     *
     * @param listener 清除所有公钥结果回调
     */
    public void clearPubKey(final BasicReaderListeners.ClearPubKeysListener listener) {
        // Always passes byte 2 as the first argument of clearPubKeys; no method here passes any
        // other value.
        basicReader.clearPubKeys((byte) 2, listener);
    }

    /**
     * 加载RID公钥
     *
     * @param pubKeyStr 公钥数据
     * @param listener  请看通用AddPubKeyListener
     */
    public void addPubKey(final byte[] pubKeyStr, final BasicReaderListeners.AddPubKeyListener listener) {
        // Uses an index array left at zero, whereas addPupkey sets the last index byte to 0x01
        // before building.
        MPosAddPublicKeyParameter params = new MPosAddPublicKeyParameter();
        byte[] indexArray = new byte[4];
        params = ParameterBuilder.buildPublicKey(indexArray, pubKeyStr);
        basicReader.addPubKey(params, listener);
    }

    /**
     * 获取终端信息
     *
     * @param listener 获取终端信息结果回调
     */
    public void getDeviceInfo(final BasicReaderListeners.GetDeviceInfoListener listener) {
        // Wraps the caller's listener. Errors pass straight through. On success, a name and
        // address stored by openDevice replace the reported macName and macAddress. The request
        // byte 0x0d differs from the 0x00 that getUserData sends for type 1.
        basicReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo terminalInfo) {

                // Overrides the fields only when openDevice has opened the preferences and a name
                // is stored there. Audio-jack opens stage neither value, so in that case the
                // device-reported fields stay unchanged.
                if (shPreferenece != null) {
                    if (shPreferenece.contains("MacName")) {
                        // Presence is checked on MacName only, but openDevice always stages
                        // MacName and MacAddress together; an empty string is the fallback for
                        // each.
                        String macAddress = shPreferenece.getString("MacAddress", "");
                        String macname = shPreferenece.getString("MacName", "");
                        terminalInfo.macAddress = macAddress;
                        terminalInfo.macName = macname;
                    }
                }
                listener.onGetDeviceInfoSucc(terminalInfo);
            }
        }, (byte) 0x0d);
    }

    /**
     * 加密数据
     *
     * @param listener 加密数据结果回调
     * @param data     原始数据
     */
    public void encrypeDataByMpos(final BasicReaderListeners.EnctyprDataByMposListener listener, byte[] data) {
        basicReader.encryptDataByMpos(listener, data);
    }

    /**
     * 打开音频口
     *
     * @param context  调用者的上下文
     * @param listener 加载音频口结果回调
     */
    public void audioAdapter(final Context context, final BasicReaderListeners.AudioAdapterListener listener) {
        ((AbstractReader) basicReader).openAudioAdapter(context, false, listener);
    }

    /**
     * 随机数获取
     *
     * @param listener 随机数获取结果回调
     */
    public void getRandomCode(final BasicReaderListeners.GetRandomCodeListener listener) {
        basicReader.getRandomCode(listener);
    }

    /**
     * IC卡上电
     *
     * @param listener IC卡上电结果回调
     */
    public void powerUpICCard(final byte cardModle, final BasicReaderListeners.PowerUpICCardListener listener) {
        // cardModle selects the card slot passed to powerUpIcCard; the overload below without this
        // parameter always uses 0x00.
        basicReader.powerUpIcCard(cardModle, listener);
    }

    public void powerUpICCard(final BasicReaderListeners.PowerUpICCardListener listener) {
        // Default slot 0x00, the same slot that sendAPDU(byte[]) uses and that powerDownICCard
        // always targets.
        basicReader.powerUpIcCard((byte) 0x00, listener);
    }

    /**
     * 对APDU指令发送
     *
     * @param cardModel 卡槽类型
     * @param apdu      发送APDU指令
     * @param listener  APDU指令发送结果回调
     */
    public void sendAPDU(final byte cardModel, final byte[] apdu, final BasicReaderListeners.SendAPDUListener listener) {
        basicReader.sendApdu(cardModel, apdu, listener);
    }

    public void sendAPDU(final byte[] apdu, final BasicReaderListeners.SendAPDUListener listener) {
        // Same slot 0x00 default as powerUpICCard(listener).
        basicReader.sendApdu((byte) 0x00, apdu, listener);
    }

    /**
     * IC卡下电
     *
     * @param powerDownICCardListener IC卡下电结果回调
     */
    public void powerDownICCard(final BasicReaderListeners.PowerDownICCardListener powerDownICCardListener) {
        // Always powers down slot 0x00, so a card powered up with another cardModle value has no
        // matching power-down call in this class.
        basicReader.powerDownIcCard((byte) 0x00, powerDownICCardListener);
    }

    /**
     * 显示界面消息
     *
     * @param line     行
     * @param row      列
     * @param message  显示的字符串
     * @param clear    清除之前显示内容标记
     * @param timeout  界面显示时间
     * @param listener 显示文字结果回调
     */
    public void displayLines(final int line, final int row, final String message, final boolean clear, final int timeout, final BasicReaderListeners.DisplayLinesListener listener) {
        basicReader.displayLines(line, row, message, clear, timeout, listener);
    }

    /**
     * 打印小票
     *
     * @param gray       灰度
     * @param printData  打印数据
     * @param separation 两次打印间隔
     * @param listener   打印结果回调
     */
    public void printSlip(int gray, final ArrayList<MPosPrintLine> printData, final int separation, final BasicReaderListeners.PrintListener listener) {
        basicReader.print(gray, printData, separation, listener);
    }

    /**
     * 交易取消
     */
    public void cancleTrade() {
        // Cancels the current card exchange on the reader; stopping an EMV flow is the separate
        // PBOCStop call.
        basicReader.cancelExchange();
    }

    /**
     * @param onlineData 联机返回数据
     * @param listener   交易结束回调
     */
    public void onlineDataProcess(final PBOCOnlineData onlineData, final PBOCOnlineDataProcessListener listener) {

        // Collects the issuer reply sent to emvComplete. It is filled only after the response DOL
        // has been configured successfully.
        final MPosPBOCOnlineData mData = new MPosPBOCOnlineData();
        // Copy of the caller's auth response code and online data, read later inside
        // onConfigDolSucc.
        final PBOCOnlineData dataClass = new PBOCOnlineData();
        dataClass.setAuthRespCode(onlineData.getAuthRespCode());
        dataClass.setOnlineData(onlineData.getOnlineData());

        // Tags the reader returns after completion, delivered as ICCardData in the result.
        // configDol must succeed before emvComplete is sent, which is why completion runs in its
        // callback.
        List<String> list = new ArrayList<String>();
        list.add("9F33");// terminal capabiliy
        list.add("95");// TVR
        list.add("9F37");// random code
        list.add("9F1E");// serial number
        list.add("9F10");// issuser aplic data
        list.add("9F26");// application cryptogram
        list.add("9F36");// application transaction conuter(ATC)
        list.add("82");// application insterchange profile(AIP)
        list.add("9F1A");// terminal country code
        list.add("9A");// transaction date (date of authorization)
        // A DOL configuration error is passed to the listener and ends the flow before emvComplete
        // is sent.
        basicReader.configDol(DOLType.RESPONSE_DOL, list, new BasicReaderListeners.ConfigDolListener() {

            @Override
            public void onError(int errorCode, String message) {
                // The listener may be null in this method; every callback checks it before use.
                if (listener != null) {
                    listener.onError(errorCode, message);
                }
            }

            @Override
            public void onConfigDolSucc() {
                // Parses the host reply as BER-TLV keyed by hex tag. Tag 91 is issuer
                // authentication data; tags 71 and 72 are issuer script templates.
                Hashtable<String, BERTLV> oTlv = TlvUtils.parseTLV(dataClass.getOnlineData());
                BERTLV tlv;// Issuser Authentication Data
                tlv = oTlv.get("91");
                // With tag 91 present, its last two bytes become the authorization response code
                // and override the caller's authRespCode. Example: a 10-byte value gives temps 8,
                // so bytes 8 and 9 are copied. A value shorter than two bytes makes arraycopy
                // throw.
                if (tlv != null) {
                    byte[] issuerAuthData = tlv.getValueBytes();
                    mData.setIssuerAuthentication(issuerAuthData);
                    int temps = issuerAuthData.length - 2;
                    byte[] authCode = new byte[2];
                    System.arraycopy(issuerAuthData, temps, authCode, 0, 2);
                    mData.setAuthorizationRespCode(authCode);
                } else {
                    // Without tag 91, the caller's own response code is used and no issuer
                    // authentication data is set.
                    mData.setAuthorizationRespCode(dataClass.getAuthRespCode());
                }
                // Script templates are optional; a missing tag leaves that field unset in mData.
                tlv = oTlv.get("71");
                if (tlv != null) {
                    mData.setScript71(tlv.getValueBytes());
                }
                tlv = oTlv.get("72");
                if (tlv != null) {
                    mData.setScript72(tlv.getValueBytes());
                }
                // Sends the assembled issuer reply to the card. The completion result provides the
                // response DOL bytes and the card's final decision.
                basicReader.emvComplete(mData,
                        new BasicReaderListeners.EMVCompleteListener() {

                            @Override
                            public void onError(int errorCode, String message) {
                                if (listener != null) {
                                    listener.onError(errorCode, message);
                                }
                            }

                            @Override
                            public void onEMVCompleteSucc(MPosEMVCompleteResult emvCompleteResult) {
                                OnlineDataProcessResult result = new OnlineDataProcessResult();
                                result.setICCardData(emvCompleteResult.getResponDOL());
                                // On enums, compareTo returning 0 means the same constant. An AC
                                // value other than these three leaves no option set, but the
                                // result is still reported.
                                if (emvCompleteResult.getAc().compareTo(MPosEMVCompleteResult.AC.AC_APPROVE) == 0) {
                                    result.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.APPROVE);
                                } else if (emvCompleteResult.getAc().compareTo(MPosEMVCompleteResult.AC.AC_DENIAL) == 0) {
                                    result.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.DENIAL);
                                } else if (emvCompleteResult.getAc().compareTo(MPosEMVCompleteResult.AC.IC_TRADE_FAILED) == 0) {
                                    result.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.IC_TRADE_FAILED);
                                }
                                if (listener != null) {
                                    // Success here only means the completion exchange finished;
                                    // the approve or deny decision is carried by the option.
                                    listener.onPBOCOnlineDataProcess(result);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 根据输入参数进行输入密码操作
     *
     * @param params
     *            inputPinParameter
     * @param listener
     *            请看通用InputPinListener
     */
    public void inputPin(final InputPinParameter params, final BasicReaderListeners.InputPinListener listener) {

        MPosInputPinDataIn inputPinDataIn = new MPosInputPinDataIn();

        // A null or empty amount becomes twelve zero digits. The caller's params object is
        // modified in place.
        if (params.getAmount() == null || params.getAmount().equals("")) {
            params.setAmount("000000000000");
        }
        // Builds PIN data with the fixed bytes 1 and 0. The timeout is unboxed and truncated to
        // its low byte, so 300 becomes 44, and a null timeout throws NullPointerException. The
        // amount text is converted by hexStr2Bytes.
        inputPinDataIn = ParameterBuilder.buildInputPinData((byte) 1,
                (byte) 0, (byte) (int) params.getTimeout(),
                StringUtil.hexStr2Bytes(params.getAmount()), params.getCardNO());

        basicReader.inputPin(inputPinDataIn, listener);
    }

    /**
     * 获取交易流水余额
     *
     * @param index    流水索引
     * @param listener 获取交易流水余额结果回调
     */
    public void readAOfflineFlow(final int index, final BasicReaderListeners.ReadOfflineFlowListener listener) {
        basicReader.readOfflineFlow(index, listener);
    }

    /**
     * 删除交易流水
     *
     * @param index         流水索引
     * @param deleteflowSucc 删除交易流水结果回调
     */
    public void deleteAOfflineFlow(final int index, final BasicReaderListeners.DeleteOfflineFlowListener deleteflowSucc) {
        basicReader.deleteOfflineFlow(index, deleteflowSucc);
    }

    /**
     * 删除所有交易流水
     *
     * @param listener 删除所有交易流水结果回调
     */
    public void deleteAllOffilineFlow(final BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
        basicReader.deleteAllOfflineFlow(listener);
    }

    /**
     * 获取交易流水数目
     *
     * @param getOfflineListener 获取交易流水结果回调
     */
    public void getOfflineFlowNum(final BasicReaderListeners.GetOfflineFlowNumListener getOfflineListener) {
        basicReader.getOfflineFlowNum(getOfflineListener);
    }

    /**
     * 密钥操作记录查询
     *
     * @param queryKeyInfoListener 密钥操作记录查询结果回调
     */
    public void querryKeyInfo(final BasicReaderListeners.QuerryKeyInfoListener queryKeyInfoListener) {
        basicReader.queryKeyInfo(queryKeyInfoListener);
    }

    /**
     * 通过字节数组获取MAC
     *
     * @param data    计算Mac的数据
     * @param macSucc 取Mac的结果回调
     */
    public void calculateMac(final byte[] data, final BasicReaderListeners.CalcMacListener macSucc) {
        // MAC calculation uses key index 0x00 and manufacturer code 0x01, both fixed.
        MPocCalculateMacDataIn macDataIn = new MPocCalculateMacDataIn();
        macDataIn.setMacKeyIndex((byte) 0x00);
        macDataIn.setMacDataIn(data);
        macDataIn.setManufacturerCode((byte) 0x01);
        basicReader.calcMac(macDataIn, macSucc);
    }

    /**
     * 对数据进行加密
     *
     * @param keyIndex   密钥索引
     * @param key        加密密钥
     * @param cipherData 加密参数
     * @param listener   加密数据结果回调
     */
    public void cipherData(final byte keyIndex, final byte[] key, final byte cipherData, final BasicReaderListeners.GetCipherDataListener listener) {
        // Inserts the fixed byte 0x06 as the third argument; the caller's cipherData byte goes in
        // fourth position.
        basicReader.getCipherData(keyIndex, key, (byte) 0x06, cipherData, listener);
    }

    /**
     * 读取M1卡卡内存储的数据
     *
     * @param sectorIndex 要读取数据的地址
     * @param listener    读取数据结果回调
     */
    public void readDataFormM1Card(final int sectorIndex, final BasicReaderListeners.ReadM1CardDataListener listener) {
        basicReader.readM1CardData(sectorIndex, listener);
    }

    /**
     * 将数据写入M1卡
     *
     * @param sectorIndex 要写入数据的地址
     * @param data        要写入M1卡的数据
     * @param listener    写入数据结果回调
     */
    public void writeDataToM1Card(final int sectorIndex, final byte[] data, final BasicReaderListeners.WriteM1CardDataListener listener) {
        basicReader.writeM1CardData(sectorIndex, data, listener);
    }

    /**
     * M1卡数据复制
     *
     * @param srcSector 源M1卡地址
     * @param desctor   目标M1卡地址
     * @param listener  M1卡数据复制结果回调
     */
    public void copyDataFromM1Card(final int srcSector, final int desctor, final BasicReaderListeners.CopyDataFromM1CardListener listener) {
        basicReader.copyDataFromM1Card(srcSector, desctor, listener);
    }

    /**
     * M1卡加值
     *
     * @param sectorIndex 加值的M1卡地址
     * @param value       加值数据
     * @param listener    M1卡加值结果回调
     */
    public void addDataToM1Card(final int sectorIndex, final byte[] value, final BasicReaderListeners.AddDataToM1CardListener listener) {
        basicReader.addDataToM1Card(sectorIndex, value, listener);
    }

    /**
     * M1卡减值
     *
     * @param sectorIndex 减值的M1卡地址
     * @param value       减值数据
     * @param listener    M1卡减值结果回调
     */
    public void subDataFromM1Card(final int sectorIndex, final byte[] value, final BasicReaderListeners.SubDataFromM1CardListener listener) {
        basicReader.subDataFromM1Card(sectorIndex, value, listener);
    }

    /**
     * 激活M1卡
     *
     * @param listener 激活M1卡结果回调
     */
    public void activeM1Card(final BasicReaderListeners.ActiveM1CardListener listener) {
        basicReader.activeM1Card(listener);
    }

    /**
     * M1卡认证
     *
     * @param model    认证参数
     * @param listener M1卡认证结果回调
     */
    public void authM1Card(final M1CardAuthModel model, final BasicReaderListeners.AuthM1CardListener listener) {
        basicReader.authM1Card(model, listener);
    }

    /**
     * M1卡下电
     *
     * @param listener M1卡下电结果回调
     */
    public void powerDownM1Card(final BasicReaderListeners.PowerOffW1CardListener listener) {
        basicReader.powerOffW1Card(listener);
    }

    /**
     * 安全读取M1卡数据
     *
     * @param key         密钥
     * @param sectorIndex 地址
     * @param keyType     密钥类型
     * @param listener    读取数据结果回调
     */
    public void secureReadM1CardData(final String key, final int sectorIndex, final byte keyType, final BasicReaderListeners.SecureReadM1CardDataListener listener) {
        basicReader.secureReadM1CardData(key, sectorIndex, keyType, listener);
    }

    /**
     * 安全写入M1卡数据
     *
     * @param key         密钥
     * @param sectorIndex 地址
     * @param keyType     密钥类型
     * @param data        写入数据
     * @param listener    写入数据结果回调
     */
    public void secureWriteM1CardData(final String key, final int sectorIndex, final byte keyType, final String data, final BasicReaderListeners.SecureWriteM1CardDataListener listener) {
        basicReader.secureWriteM1CardData(key, sectorIndex, keyType, data, listener);
    }

    /**
     * 侦测IC卡插入
     *
     * @param contactlessModel 非接模式
     * @param token            存储ic卡信息的变量
     * @param msg              等待ic插入时，界面显示的提示信息
     * @param timeout          超时时间
     * @param listener         侦测IC卡插入结果回调
     */
    public void waitingCard(BasicReaderListeners.WaitCardType contactlessModel, String token, String msg, int timeout, final BasicReaderListeners.WaitingCardListener listener) {
        // Forwards every argument unchanged; doTrade calls this with all card types enabled.
        basicReader.waitCard(contactlessModel, token, msg, timeout, listener);
    }

    /**
     * 开始交易，等待刷卡、插卡或挥卡
     *
     * @param token    存储卡信息的变量
     * @param timeout  超时时间
     * @param msg      界面显示的提示信息
     * @param listener 交易结果回调
     */
    public void doTrade(final String token, int timeout, final String msg, final LandiTradeListener listener) {
        // Waits for a swiped, inserted or tapped card, and relays errors and progress messages to
        // the trade listener.
        waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD, token, msg, timeout, new BasicReaderListeners.WaitingCardListener() {

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onProgressMsg(String message) {
                listener.onProgressMsg(message);
            }

            @Override
            public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
            }
        });
    }

    /**
     * 关闭设备
     *
     * @param listener 关闭设备结果回调
     */
    public void closeDevice(final BasicReaderListeners.CloseDeviceListener listener) {
        ((AbstractReader) basicReader).closeDevice(new BasicReaderListeners.CloseDeviceListener() {

            @Override
            public void closeSucc() {
                // After a successful close, every stored preference is cleared, so getDeviceInfo
                // no longer overrides the name and address. commit writes synchronously, before
                // the caller is told.
                if (shPreferenece != null) {
                    SharedPreferences.Editor edit = shPreferenece.edit();
                    edit.clear();
                    edit.commit();
                }
                listener.closeSucc();
            }
        });
    }

    /**
     * 销毁BasicReader
     *
     * @param listener 销毁BasicReader结果回调
     */
    public void destroyDevice(final BasicReaderListeners.DestroyDeviceListener listener) {
        ((AbstractReader) basicReader).destroyDevice(new BasicReaderListeners.DestroyDeviceListener() {
            @Override
            public void destroySucc() {
                // Clears the singleton and this wrapper's reader before notifying, so the next
                // getInstance builds a new wrapper. This old wrapper can issue no further
                // commands.
                mBasicSimpleReader = null;
                basicReader = null;
                listener.destroySucc();
            }
        });
    }

    /**
     * 获取刷卡器电量
     *
     * @param listener 获取刷卡器电量结果回调
     */
    public void getDeviceElectricity(final BasicReaderListeners.GetDeviceElectricityListener listener) {
        basicReader.getDeviceElectricity(listener);
    }

    /**
     * 停止声音适配
     */
    public synchronized void stopAudioAdapter() {
        // Synchronized on this wrapper, sharing the lock with getSignImage.
        basicReader.stopAudioAdapter();
    }

    /**
     * Adds hex AIDs one at a time on a new thread, each through the blocking addAid(String), so an
     * AID is sent only after the previous one has reported back. The first failure posts onError
     * with code -1 and skips the rest; AIDs already added stay. The listener is always called on
     * the main looper.
     */
    public void addAid(String[] aidStr, final BasicReaderListeners.AddAidListener listener) {
        // The length is read on the caller's thread, so a null array throws there before any
        // thread starts.
        final int len = aidStr.length;
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < len; i++) {
                    // Resolves to the single-string overload, which blocks this worker thread
                    // until the reader calls back.
                    if (!addAid(aidStr[i])) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(-1, "添加aid失败");
                            }
                        });
                        // Returning ends the loop, so no later AID is sent and no success is
                        // posted.
                        return;
                    }
                }
                // Reached only when every AID reported success, or at once when the array is
                // empty.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAddAidSucc();
                    }
                });
            }
        }).start();

    }

    /**
     * 同步添加AID
     *
     * @param aid 16进制字符串的AID数据
     * @return 是否添加成功
     */
    public boolean addAid(String aid) {
        // Turns the callback into a blocking result: the latch opens on either callback, and succ
        // records which one fired. The await has no timeout, so the calling thread waits until the
        // reader answers. Any exception is printed, and the method returns succ, which defaults to
        // false.
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element array, so the anonymous listener can write the result back to this method.
        final boolean[] succ = new boolean[1];
        try {
            BasicReaderListeners.AddAidListener aidListener = new BasicReaderListeners.AddAidListener() {

                @Override
                public void onError(int errorCode, String message) {
                    succ[0] = false;
                    latch.countDown();
                }

                @Override
                public void onAddAidSucc() {
                    succ[0] = true;
                    latch.countDown();
                }
            };

            // Decodes the hex text and builds the AID with an index array left at zero, the same
            // way AddAid(byte[]) does.
            final byte[] aidData = ByteUtils.hex2byte(aid);
            byte[] indexArray = new byte[4];
            MPosAID params = ParameterBuilder.buildAid(indexArray, aidData);
            basicReader.addAid(params, aidListener);
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ[0];
    }

    /**
     * RID公钥添加操作
     *
     * @param rsaStr
     * @param listener
     */
    public void addPubKey(String[] rsaStr, final BasicReaderListeners.AddPubKeyListener listener) {
        // Same batching as addAid(String[]): addPupkey adds keys one by one on a worker thread,
        // the first failure posts onError(-1) on the main looper, and success is posted after the
        // last key.
        final int len = rsaStr.length;
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < len; i++) {
                    // Blocks the worker thread until this key's callback arrives, so keys are sent
                    // strictly in array order.
                    if (!addPupkey(rsaStr[i])) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(-1, "添加公钥失败");
                            }
                        });
                        return;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAddPubKeySucc();
                    }
                });

            }
        }).start();

    }

    /**
     * 同步添加公钥
     *
     * @param pubKey 16进制字符串的公钥数据
     * @return 是否添加成功
     */
    public boolean addPupkey(String pubKey) {
        // Blocking counterpart of addPubKey, built like addAid(String) with a latch and a
        // one-element result array. Returns false on an error callback or an exception.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] succ = new boolean[1];
        try {
            BasicReaderListeners.AddPubKeyListener pubKeyListener = new BasicReaderListeners.AddPubKeyListener() {

                @Override
                public void onError(int errorCode, String message) {
                    succ[0] = false;
                    latch.countDown();
                }

                @Override
                public void onAddPubKeySucc() {
                    succ[0] = true;
                    latch.countDown();
                }
            };

            MPosAddPublicKeyParameter params = new MPosAddPublicKeyParameter();

            byte[] indexArray = new byte[4];// 指明加载密钥的索引

            // Sets the last index byte to 0x01, unlike addPubKey(byte[]), which leaves all four
            // bytes at zero.
            indexArray[3] = 0x01;
            params = ParameterBuilder.buildPublicKey(indexArray, ByteUtils.hex2byte(pubKey));
            basicReader.addPubKey(params, pubKeyListener);
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ[0];
    }

    /**
     * PBOC流程开始处理
     *
     * @param params             开始PBOC流程参数
     * @param emvProcessListener EMV处理结果回调
     * @param pbocStartListener  开始PBOC流程结果回调
     */
    public void startPBOC(StartPBOCParam params, final BasicReaderListeners.EMVProcessListener emvProcessListener, final PBOCStartListener pbocStartListener) {
        // Copies the caller's trade parameters into the reader's start parameter. forceOnline is
        // copied only when non-null, so otherwise the parameter keeps its own default.
        final MPosEMVStartParameter mposParams = new MPosEMVStartParameter();
        mposParams.setAuthorizedAmount(params.getAuthorizedAmount());
        mposParams.setDate(params.getDate());
        mposParams.setForbidContactCard(params.isForbidContactCard());
        mposParams.setForbidContactlessCard(params.isForbidContactlessCard());
        mposParams.setForbidMagicCard(params.isForbidMagicCard());
        if (params.getForceOnline() != null) {
            mposParams.setForceOnline(params.getForceOnline());
        }
        mposParams.setOtherAmount(params.getOtherAmount());
        mposParams.setTime(params.getTime());
        mposParams.setTransactionType(params.getTransactionType());
        // Online DOL: the tags the reader returns as ICCardData in the start result. It must be
        // configured before startEmvTrade, which is why the trade starts inside onConfigDolSucc.
        final List<String> dol = new ArrayList<String>();
        dol.add("9F26");// AC
        dol.add("9F27");// Cryptogram Info Data
        dol.add("9F10");// Issuer Application Data
        dol.add("9F37");// Unpredictable Number
        dol.add("9F36");// Application Transaction Counter(ATC)
        dol.add("95");// TVR
        dol.add("9A");// Transaction Date
        dol.add("9C");// Transaction Type
        dol.add("9F02");// Amount, Authorised
        dol.add("5F2A");// Transaction Currency Code
        dol.add("82");// Application Interchange Profile
        dol.add("9F1A");// Terminal Country Code
        dol.add("9F03");// Amount, Other
        dol.add("9F33");// Terminal Capabilities
        dol.add("9F34");// CVM Results
        dol.add("9F35");// Terminal Type
        dol.add("9F1E");// IFD Serial Number
        dol.add("84");// Dedicated File (DF) Name
        dol.add("9F09");// Application Version Number
        dol.add("9F41");// Transaction Sequence Counter
        // Every failure along the chain, from DOL setup to PIN entry, goes to pbocStartListener.
        // emvProcessListener receives only the processing result.
        basicReader.configDol(DOLType.ONLINE_DOL, dol, new BasicReaderListeners.ConfigDolListener() {

            @Override
            public void onError(int errorCode, String message) {
                pbocStartListener.onError(errorCode, message);
            }

            @Override
            public void onConfigDolSucc() {
                // The trade starts only after the online DOL is in place.
                basicReader.startEmvTrade(mposParams, new BasicReaderListeners.StartEmvTradeListener() {

                    @Override
                    public void onError(int errorCode, String message) {
                        pbocStartListener.onError(errorCode, message);
                    }

                    @Override
                    public void onStartEmvTradeSucc(MPosSelectApplicationResult mPosSelectApplicationResult) {
                        // The application selection result is not used; EMV processing starts with
                        // a null argument.
                        basicReader.emvProcess(null, new BasicReaderListeners.EMVProcessListener() {

                            @Override
                            public void onError(int errorCode, String message) {
                                pbocStartListener.onError(errorCode, message);
                            }

                            @Override
                            public void onEMVProcessSucc(final MPosEMVProcessResult mPosEMVProcessResult) {
                                // The processing result is handed out before validation continues,
                                // so the caller sees it, including the PAN, first.
                                emvProcessListener.onEMVProcessSucc(mPosEMVProcessResult);
                                // Validation is always reported as complete, with online PIN as
                                // the method. Whether a PIN is actually entered is decided after
                                // the continue step.
                                final MPosCardHolderValidResult validData = new MPosCardHolderValidResult();
                                validData.setStep(CardHolderValidationStep.COMPLETE);
                                validData.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);
                                basicReader.emvContinueTrade(validData, new BasicReaderListeners.EMVContinueTradeListener() {

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        pbocStartListener.onError(errorCode, message);
                                    }

                                    @Override
                                    public void onEMVContinueTradeSucc(MPosEMVContinueTradeResult mEMVContinueTradeResult) {
                                        // WITHOUT_ONLINE_PIN skips PIN entry and returns the
                                        // continue result with null password data. Any other
                                        // authentication value prompts for a PIN first.
                                        if (mPosEMVProcessResult.getAuthentication().compareTo(MPosEMVProcessResult.CardHolderAuthentication.WITHOUT_ONLINE_PIN) == 0) {
                                            StartPBOCResult result = new StartPBOCResult();
                                            result.setPwdData(null);
                                            result.setICCardData(mEMVContinueTradeResult.getDol());

                                            // Maps the four continue options one to one; any other
                                            // option leaves the result without an option. The same
                                            // mapping repeats in both PIN callbacks below.
                                            if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE) == 0) {
                                                result.setOption(StartPBOCResult.StartPBOCResultOption.APPROVE);
                                            } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL) == 0) {
                                                result.setOption(StartPBOCResult.StartPBOCResultOption.DENIAL);
                                            } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.IC_FALL_BACK) == 0) {
                                                result.setOption(StartPBOCResult.StartPBOCResultOption.IC_FALL_BACK);
                                            } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) == 0) {
                                                result.setOption(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST);
                                            }
                                            // Success is reported even for denial or fallback
                                            // outcomes; the decision is carried by the option in
                                            // the result.
                                            pbocStartListener.onPBOCStartSuccess(result);
                                        } else {
                                            MPosInputPinDataIn inputPinDataIn = new MPosInputPinDataIn();
                                            // PIN entry uses the fixed timeout byte 0x3C, the
                                            // authorized amount from the start parameters and the
                                            // PAN from EMV processing.
                                            inputPinDataIn = ParameterBuilder.buildInputPinData((byte) 1, (byte) 0, (byte) 0x3C, StringUtil.hexStr2Bytes(mposParams.getAuthorizedAmount()), mPosEMVProcessResult.getPan());

                                            basicReader.inputPin(inputPinDataIn, new BasicReaderListeners.InputPinListener() {
                                                @Override
                                                public void onInputPinSucc(byte[] pwd) {
                                                    // Successful entry returns the reader's password
                                                    // bytes together with the continue result.
                                                    StartPBOCResult result = new StartPBOCResult();
                                                    result.setPwdData(pwd);
                                                    result.setICCardData(mEMVContinueTradeResult.getDol());

                                                    if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE) == 0) {
                                                        result.setOption(StartPBOCResult.StartPBOCResultOption.APPROVE);
                                                    } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL) == 0) {
                                                        result.setOption(StartPBOCResult.StartPBOCResultOption.DENIAL);
                                                    } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.IC_FALL_BACK) == 0) {
                                                        result.setOption(StartPBOCResult.StartPBOCResultOption.IC_FALL_BACK);
                                                    } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) == 0) {
                                                        result.setOption(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST);
                                                    }
                                                    pbocStartListener.onPBOCStartSuccess(result);
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    // 此错误码时不带密码数据继续返回交易结果
                                                    if (errorCode == 0x00008E03) {
                                                        // For this one code the trade result is still
                                                        // returned, without password data. Every other PIN
                                                        // error ends the flow through onError.
                                                        StartPBOCResult result = new StartPBOCResult();
                                                        result.setPwdData(null);
                                                        result.setICCardData(mEMVContinueTradeResult.getDol());

                                                        if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE) == 0) {
                                                            result.setOption(StartPBOCResult.StartPBOCResultOption.APPROVE);
                                                        } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL) == 0) {
                                                            result.setOption(StartPBOCResult.StartPBOCResultOption.DENIAL);
                                                        } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.IC_FALL_BACK) == 0) {
                                                            result.setOption(StartPBOCResult.StartPBOCResultOption.IC_FALL_BACK);
                                                        } else if (mEMVContinueTradeResult.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) == 0) {
                                                            result.setOption(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST);
                                                        }
                                                        pbocStartListener.onPBOCStartSuccess(result);
                                                    } else {
                                                        pbocStartListener.onError(errorCode, message);
                                                    }

                                                }
                                            });
                                        }

                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 停止开始EMV流程
     *
     * @param listener 停止开始EMV流程结果回调
     */
    public void PBOCStop(final PBOCStopListener listener) {
        // Passes the reader's EMV stop callbacks to the PBOC stop listener one to one.
        basicReader.stopEmv(new BasicReaderListeners.EMVStopListener() {

            @Override
            public void onError(int errorcode, String message) {
                listener.onError(errorcode, message);
            }

            @Override
            public void onEMVStopSucc() {
                listener.onPBOCStopSuccess();
            }
        });
    }

    public void qpbocStartTrade(
            final MPosQPBOCStartTradeParameter parameter,
            final BasicReaderListeners.QpbocStartListener qpbocStartListener) {
        basicReader.qpbocStart(parameter, qpbocStartListener);
    }

    public void getUserData(final int type,
                            final BasicReaderListeners.GetUserDataListener listener, int timeout) {
        // Type 1 is answered from device info, using request byte 0x00, by returning clientSN;
        // timeout is unused on that path. Every other type goes to the reader's getUserData along
        // with the timeout.
        if (type == 1) {
            basicReader.getDeviceInfo(
                    new BasicReaderListeners.GetDeviceInfoListener() {

                        @Override
                        public void onError(int errorCode, String message) {
                            listener.onError(errorCode, message);
                        }

                        @Override
                        public void onGetDeviceInfoSucc(MPosDeviceInfo terminalInfo) {
                            listener.onGetUserDataSucc(terminalInfo.clientSN);
                        }
                    }, (byte) 0x00);
        } else {
            basicReader.getUserData(type, listener, timeout);
        }
    }

    /**
     * 获取计价器数据
     *
     * @param listener
     * @param timeout
     */
    public void getUserData(
            final BasicReaderListeners.GetTaximeterDataListener listener, int timeout) {

        // Wraps the caller's listener and forwards both callbacks unchanged.
        basicReader.getTaximeterData(
                new BasicReaderListeners.GetTaximeterDataListener() {

                    @Override
                    public void onError(int errorCode, String message) {
                        listener.onError(errorCode, message);
                    }

                    @Override
                    public void onGetTaximeterDataSucc(UserData data) {
                        listener.onGetTaximeterDataSucc(data);
                    }
                }, timeout);
    }

    /**
     * 设置批次号或流水号
     *
     * @param type
     * @param data
     * @param setUserDataListener
     * @param timeout
     */
    public void setUserData(final int type, final String data,
                            final BasicReaderListeners.SetUserDataListener setUserDataListener, int timeout) {
        // An exception thrown while building or sending is caught and dropped, so the listener
        // gets no callback in that case.
        try {
            UserData userData = new UserData();
            // Type 0 sets the batch number and type 1 the trace number; any other type sends a
            // UserData with neither field set.
            if (type == 0) {
                userData.setBatchNo(data);
            } else if (type == 1) {
                userData.setTraceNo(data);
            }
            basicReader.setUserData(userData, setUserDataListener, timeout);
        } catch (Exception e) {
        }

    }

    /**
     * 设置用户数据
     *
     * @param data 数据
     */
    public void setUserData(final UserData data,
                            final BasicReaderListeners.SetUserDataListener listener, int timeout) {
        try {
            // As in the typed overload, an exception here is caught and dropped without calling
            // the listener.
            basicReader.setUserData(data, listener, timeout);
        } catch (Exception e) {
        }

    }

    /**
     * 启动蓝牙搜索
     *
     * @param listener
     * @param useBLE
     * @param useClassic
     * @param timeout
     */
    public void startSearchDev(
            final CommunicationManagerBase.DeviceSearchListener listener, boolean useBLE, boolean useClassic,
            long timeout) {
        ((AbstractReader) basicReader).searchDevices(listener, useBLE,
                useClassic, timeout);
    }

    /**
     * 关闭搜索
     */
    public void stopSearchDev() {
        basicReader.stopSearch();
    }

    /**
     * 打开设备操作
     *
     * @param mode
     * @param info
     * @param listener
     */
    public void openDevice(final CommunicationManagerBase.CommunicationMode mode, final DeviceInfo info,
                           final BasicReaderListeners.OpenDeviceListener listener) {

        // Opens the private preferences file and takes an editor. For any channel except the audio
        // jack, the device name and identifier are staged as MacName and MacAddress. The editor is
        // committed only when the open succeeds, so a failed open leaves the stored values as they
        // were.
        shPreferenece = mContext.getSharedPreferences("com.landicorp.com", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = this.shPreferenece.edit();
        // compareTo on the enum is non-zero for every channel except AUDIOJACK.
        if (info.getDevChannel().compareTo(
                CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) != 0) {
            edit.putString("MacName", info.getName());
            edit.putString("MacAddress", info.getIdentifier());
        }
        ((AbstractReader) basicReader).openDeviceWithMode(mode, info,
                new BasicReaderListeners.OpenDeviceListener() {

                    @Override
                    public void openSucc() {
                        // Commits before notifying, so a getDeviceInfo call made from openSucc
                        // already sees the new name and address.
                        edit.commit();
                        listener.openSucc();
                    }

                    @Override
                    public void openFail() {
                        listener.openFail();
                    }
                });
    }

    /**
     * 打开设备操作
     *
     * @param info
     * @param listener
     */
    public void openDevice(final DeviceInfo info, final BasicReaderListeners.OpenDeviceListener listener) {
        // Same preference staging as the mode-based openDevice; only the reader call differs,
        // since no communication mode is given.
        shPreferenece = mContext.getSharedPreferences("com.landicorp.com", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = this.shPreferenece.edit();
        if (info.getDevChannel().compareTo(
                CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) != 0) {
            edit.putString("MacName", info.getName());
            edit.putString("MacAddress", info.getIdentifier());
        }
        ((AbstractReader) basicReader).openDevice(info, new BasicReaderListeners.OpenDeviceListener() {

            @Override
            public void openSucc() {
                edit.commit();
                listener.openSucc();
            }

            @Override
            public void openFail() {
                listener.openFail();
            }
        });
    }

    /**
     * 获取时间
     *
     * @param listener
     */
    public void getDateTime(final BasicReaderListeners.GetDateTimeListener listener) {
        basicReader.getDateTime(listener);
    }

}
