/*
 * Talks to a card terminal device one command at a time and turns each reply into a listener
 * callback. A request method stores its listener in an inherited field, writes the command's id
 * into the inherited field timeout, and sends a frame built by commandBuilder. onDataReceived
 * parses the reply into a BasicResponsePacket, and handleResponsePacket, on status 0x9000, runs
 * the branch whose id equals timeout, decodes its TLV payload and calls the success callback.
 * Other status words, malformed payloads, device errors and link timeouts all go through
 * dispatchError, which picks the listener by the same timeout value. Because timeout and the
 * listener fields are shared, a request made before the previous reply arrives changes where that
 * reply is delivered.
 */
package com.landicorp.mpos.reader;

import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.MposTrackData;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * Command reader: sends requests to the device and dispatches the responses to the listeners.
 */
public class CommandReader extends AbstractReader {

    // device
    public static final long resetDeviceCmd = 1095216660480L;
    /**
     * Each constant is a command id that is only ever compared for equality. A request method
     * stores one in timeout, and both handleResponsePacket and dispatchError walk an if-else chain
     * that stops at the first id equal to timeout. Two constants with the same value would always
     * reach the earlier branch, so a new id must differ from every existing one. Nothing in this
     * class interprets the numeric value itself; the bytes sent to the device come from
     * commandBuilder, not from these numbers.
     */
    public static final long getDeviceCapabilityCmd = 1095216791552L;
    public static final long getDateTimeCmd = 1095216857088L;
    public static final long setDateTimeCmd = 1095216857344L;
    public static final long getDeviceInfoCmd = 1095216922624L;
    public static final long setTerminalInfoCmd = 1095216922625L;
    public static final long testCommLinkCmd = 1095217053696L;
    /**
     * Success for checkIcCardOnCmd always reports true, and dispatchError turns any error for it
     * into onCheckICCardOnSucc(false), so this listener never receives onError from this class.
     */
    public static final long checkIcCardOnCmd = 1095233437696L;
    public static final long waitCardCmd = 1095233503232L;
    /**
     * waitCardCmd is set by both waitCard and waitCardMulti, and it is the only id for which
     * onProgressData forwards prompt frames to a listener.
     */
    public static final long waitCardUnplugCmd = 1095233568768L;
    public static final long powerUpIcCardCmd = 1095250280448L;
    public static final long powerDownIcCardCmd = 1095250214912L;
    /**
     * sendApduCmd replies return the card's answer in tag FF4D; the slot byte passed to sendApdu
     * goes only into the request frame.
     */
    public static final long sendApduCmd = 1095267057664L;
    public static final long clearScreenAndBackLightOffCmd = 1095283769344L;
    public static final long setBackLightLevelCmd = 1095283769600L;
    public static final long backLightOffCmd = 1095283769856L;
    public static final long backLightOnCmd = 1095283770112L;
    public static final long clearScreenCmd = 1095283770368L;
    /**
     * displayLinesCmd and displayLinesAltCmd report to the same displayLinesListener: the
     * single-line displayLines overload sends the first, the list overload the second. Keeping two
     * ids lets the list form use postExchange with its own wait while sharing the callbacks.
     */
    public static final long displayLinesCmd = 1095300546560L;
    public static final long displayLinesAltCmd = 1095300547072L;
    /**
     * getDeviceKeyBoardCmd is shared by getDeviceKeyBoard and readKeyBoardWithPrompt, so both
     * requests are answered by the same FF31 decoding in handleResponsePacket.
     */
    public static final long getDeviceKeyBoardCmd = 1095367655424L;
    public static final long setUserDataCmd = 1095216988160L;
    /**
     * getUserDataCmd is used by getUserData, getTaximeterData and readTaximeterData; one reply
     * decoder fills both the string callback and the UserData callback, and each request clears
     * the listener of the other kind.
     */
    public static final long getUserDataCmd = 1095216988416L;
    public static final long beepCmd = 1095384432640L;
    /**
     * lightOnCmd and lightOffCmd are sent through the same builder call, buildLight, with 1 or 0;
     * only the stored id tells their replies and errors apart.
     */
    public static final long lightOnCmd = 1095384498176L;
    public static final long lightOffCmd = 1095384498177L;
    /**
     * getDeviceElectricityCmd replies carry a one-byte level in tag FF54, mapped onto
     * DeviceElectricity in handleResponsePacket.
     */
    public static final long getDeviceElectricityCmd = 1095384563712L;

    // printer
    public static final long printCancelCmd = 1095401209856L;
    /**
     * Replies to printCancelCmd, printFlushCmd and printAckCmd are consumed without any callback
     * in both handleResponsePacket and dispatchError; of the printer ids only getPrintStateCmd and
     * printCmd reach a listener.
     */
    public static final long getPrintStateCmd = 1095401275392L;
    public static final long printFlushCmd = 1095401340928L;
    public static final long printCmd = 1095401406464L;
    public static final long printAckCmd = 1095401472000L;

    // Reversal
    public static final long writeReversalCmd = 1095468384256L;
    /**
     * readReversalCmd replies are decoded by handleReadReversal from tag FF5E; replies to
     * writeReversalCmd and clearReversalCmd only confirm success.
     */
    public static final long readReversalCmd = 1095468318720L;
    public static final long clearReversalCmd = 1095468449792L;

    // aid
    public static final long setAidVersionCmd = 1097381576704L;
    /**
     * addAidCmd is set by both addAid and addAidByBytes, so both report through addAidListener.
     */
    public static final long addAidCmd = 1097380921344L;
    public static final long clearAidsCmd = 1097380986880L;
    public static final long deleteAidCmd = 1097381511168L;

    // public key
    public static final long setPubKeyVersionCmd = 1097381642240L;
    /**
     * addPubKeyCmd is set by addPubKey, addPubKeyByBytes and addPubKeyCipher. Which callback
     * answers depends on which of addPubKeyListener and addPubKeyCipherListener is non-null, the
     * plain one being checked first in both handlers.
     */
    public static final long addPubKeyCmd = 1097381052416L;
    public static final long deletePubKeyCmd = 1097381117952L;
    public static final long clearPubKeysCmd = 1097381183488L;
    public static final long setTlvCmd = 1097381249024L;
    public static final long getTlvCmd = 1097381314560L;
    // dol
    public static final long configDolCmd = 1097381380096L;
    /**
     * getDolDataCmd replies are handed to the listener as the raw payload without TLV parsing,
     * while configDolCmd replies only confirm success.
     */
    public static final long getDolDataCmd = 1097381445632L;
    // emv
    public static final long startEmvTradeCmd = 1097381969920L;
    /**
     * finalSelectCmd replies are decoded exactly like startEmvTradeCmd replies, from a one-byte
     * result in tag FF71.
     */
    public static final long finalSelectCmd = 1097382035456L;
    /**
     * emvProcessCmd, emvContinueTradeCmd and emvCompleteCmd replies also start from a one-byte
     * FF71 result, but each command gives the byte its own meaning; see their branches in
     * handleResponsePacket.
     */
    public static final long emvProcessCmd = 1097382100992L;
    public static final long emvContinueTradeCmd = 1097382166528L;
    public static final long emvCompleteCmd = 1097382232064L;
    public static final long emvStopCmd = 1097382297600L;
    /**
     * getSignImageCmd replies return the raw value of tag FF35, the same tag handleSignature reads
     * for getSignatureDataCmd, where it becomes hex text instead.
     */
    public static final long getSignImageCmd = 4279304192L;

    // keys
    public static final long loadTrackKeyCmd = 1097531982080L;
    /**
     * Replies to loadTrackKeyCmd, loadPinKeyCmd, loadMacKeyCmd and loadSessionKeyCmd only confirm
     * success; no payload is read from them.
     */
    public static final long loadPinKeyCmd = 1097531982336L;
    public static final long loadMacKeyCmd = 1097531982592L;
    public static final long loadSessionKeyCmd = 1097531982593L;
    public static final long calcMacCmd = 1097532047360L;
    public static final long inputPinCmd = 1097532112896L;
    /**
     * getTrackDataCipherCmd is set by getTrackDataCipher and getTrackData, getTrackDataCipherExCmd
     * by getTrackDataCipherEx; all three replies are decoded by handleTrackData, which chooses
     * between getTrackDataListener and getTrackDataCipherListener.
     */
    public static final long getTrackDataCipherCmd = 1097532178688L;
    public static final long getTrackDataCipherExCmd = 1097532375040L;
    public static final long getTrackDataPlainCmd = 1097532178432L;
    /**
     * getPanCipherCmd replies give the PAN block in tag FF0F as hex text; getPanCmd replies give
     * the PAN in tag FF03 decoded as ASCII.
     */
    public static final long getPanCipherCmd = 1097532244224L;
    public static final long getPanCmd = 1097532243968L;
    public static final long loadX509CrtCmd = 1097565470720L;
    public static final long loadX509CrtAltCmd = 1097565470976L;
    public static final long requestRsaPinCmd = 1097565536256L;
    /**
     * queryKeyInfoCmd replies are read from the first raw payload byte, not from a TLV tag.
     */
    public static final long queryKeyInfoCmd = 1097548693504L;
    public static final long acquireTerminalAuthenDataCmd = 1097548759040L;
    public static final long dispatchServerAuthenDataCmd = 1097548824576L;
    public static final long acquireKeyLoadRequestDataCmd = 1097548890112L;
    public static final long updateMasterKeyByteCmd = 1097548955648L;
    /**
     * loadMasterKeyCmd replies are TLV-parsed but nothing from them is passed on; a non-null
     * payload is all that success requires.
     */
    public static final long loadMasterKeyCmd = 1097532043008L;

    // offline flow
    public static final long qpbocStartCmd = 1097383018496L;
    /**
     * All four offline-flow requests are built by buildOfflineFlowCommand with a sub-code byte:
     * 0x21 from readOfflineFlow, 0x22 from deleteOfflineFlow, 0x23 from getOfflineFlowNum and 0x24
     * from deleteAllOfflineFlow. Their replies are told apart only by these ids.
     */
    public static final long readOfflineFlowCmd = 1097383084032L;
    public static final long getOfflineFlowNumCmd = 1097383215104L;
    public static final long deleteAllOfflineFlowCmd = 1097383280640L;
    public static final long deleteOfflineFlowCmd = 1097383149568L;

    /**
     * sendCommandCmd and enterFirmwareUpdateCmd tag requests written with sendBytes instead of a
     * commandBuilder frame; their replies are still matched in handleResponsePacket like any other
     * id.
     */
    public static final long sendCommandCmd = -1L;
    public static final long enterFirmwareUpdateCmd = -255L;
    public static final long extensionCmd = 1090938470400L;
    public static final long extensionCmdBase = 1090921693184L;
    /**
     * updateMasterKeyCmd and updateMasterKeyByteCmd share updateMasterKeyListener:
     * handleResponsePacket tests both ids in one branch, while dispatchError has a separate branch
     * for each.
     */
    public static final long createKeyPairCmd = 280976794058752L;
    public static final long updateMasterKeyCmd = 280976794124288L;
    public static final long securityExtCmd = 280929666859008L;
    /**
     * getCipherDataCmd is set by getCipherData and getCipherDataByBytes; its replies, like
     * packAndEncDataCmd replies, carry the result in tag FF73.
     */
    public static final long getCipherDataCmd = 280968271233024L;
    /**
     * waitForInputDataCmd replies carry the entered text in tag FF31, decoded as ASCII; the
     * keyboard reply uses the same tag but reads only its first byte.
     */
    public static final long waitForInputDataCmd = 280414153342976L;
    /**
     * Replies to loadQrCodePublicKeyCmd and createQrCodeImageCmd only confirm success; no payload
     * is read.
     */
    public static final long loadQrCodePublicKeyCmd = 4287430656L;
    public static final long createQrCodeImageCmd = 4287430912L;

    /**
     * getSignatureDataCmd is sent by getSignatureData, and its reply is decoded by handleSignature
     * from tag FF35.
     */
    protected static final long getSignatureDataCmd = 1095501873152L;
    protected static final long getRandomCodeCmd = 1097532440576L;
    /**
     * getRandomCodeCmd and encryptPinCmd replies are read from tags FF40 and FF07 as hex text;
     * when their payload is null the branch calls the listener's onError directly instead of going
     * through dispatchError.
     */
    protected static final long encryptPinCmd = 1097532506112L;
    protected static final long packAndEncDataCmd = 1097532964864L;

    // M1 card
    protected static final long activeM1CardCmd = 1095485095936L;
    /**
     * The M1 card ids below are all sent with postExchange and a fixed 6 * 1000 second argument.
     * activeM1CardCmd replies are read from DF30 to DF32, readM1CardDataCmd and
     * secureReadM1CardDataCmd replies from DF38, and the other M1 replies only confirm success.
     */
    protected static final long authM1CardCmd = 1095485161472L;
    protected static final long readM1CardDataCmd = 1095485227008L;
    protected static final long writeM1CardDataCmd = 1095485292544L;
    protected static final long addDataToM1CardCmd = 1095485358080L;
    protected static final long subDataFromM1CardCmd = 1095485423616L;
    protected static final long copyDataFromM1CardCmd = 1095485489152L;
    protected static final long powerOffW1CardCmd = 1095485554688L;
    /**
     * secureReadM1CardDataCmd replies keep DF38 as raw bytes, while readM1CardDataCmd replies turn
     * the same tag into hex text.
     */
    protected static final long secureReadM1CardDataCmd = 1095486144512L;
    protected static final long secureWriteM1CardDataCmd = 1095486210048L;

    private static final String TAG = "BasicReader";
    /**
     * Fixed library version string returned by getVersion; it is not read from the device.
     */
    private static final String versionName = "1.1.7";
    /**
     * Ids used by encryptDataByMpos and decryptDataByMpos; both replies carry their result in tag
     * FF10.
     */
    private static final long encryptDataByMposCmd = -7731712L;
    private static final long decryptDataByMposCmd = -7731711L;

    /**
     * Filled lazily by getInstance. Because the field is public and not final, any assignment
     * elsewhere replaces the object getInstance hands out from then on.
     */
    public static CommandReader instance;

    /**
     * Changes the static charsetName shared by all instances. No decoding in this class reads it:
     * every conversion here names its charset directly or uses the platform default.
     */
    public static void setCharsetName(String charsetNameIn) {
        charsetName = charsetNameIn;
    }

    /**
     * Static, so shared by all instances and overwritten by each getDeviceInfo call. The
     * getDeviceInfoCmd success branch compares the device's one-byte manufacturer code with it.
     * Until getDeviceInfo first runs it holds the byte default 0.
     */
    private static byte expectedManufacturerCode;

    public static String getVersion() {
        return versionName;
    }

    /**
     * Read only by getCharsetName and written only by setCharsetName.
     */
    private static String charsetName = "GBK";

    public static String getCharsetName() {
        return charsetName;
    }

    /**
     * Return CommandReader instance
     *
     * @return
     */
    public synchronized static CommandReader getInstance() {
        // Synchronized on the class, so concurrent first calls construct at most one instance;
        // later calls return the stored one without building anything.
        if (instance != null) {
            return instance;
        }
        try {
            instance = new CommandReader();
        } catch (Exception e) {
            // A constructor failure leaves instance null so the next call tries again; callers
            // must therefore handle a null return.
            instance = null;
        }
        return instance;
    }

    @Override
    public void onDeviceError(int ret, String msg) {
        // The link's message text is dropped: only the code is forwarded, and dispatchError
        // attaches the description from MPosResultCode.getDescription, routed to whichever command
        // timeout currently names.
        dispatchError(ret);
    }

    @Override
    public void onDataReceived(byte[] bytes) {
        // A reply shorter than two bytes is rejected before parsing, since the packet's status
        // word needs two bytes; the pending command is told through dispatchError with code
        // 0x0013.
        if (bytes.length < 2) {
            dispatchError(0x0013);
            return;
        }

        // A null result from parseResponse is reported with the same code 0x0013 as a reply that
        // is too short.
        final BasicResponsePacket packet = commandBuilder.parseResponse(bytes);
        if (packet == null) {
            dispatchError(0x0013);
            return;
        }
        handleResponsePacket(packet);
    }

    /**
     * Public, so packets parsed elsewhere can be fed in as well; the outcome depends only on the
     * packet and the current value of timeout.
     */
    public void handleResponsePacket(BasicResponsePacket packet) {
        if (debugEnabled) {
            String log = "SW1:" + Integer.toHexString(packet.getSw1() & 0xFF) + " SW2:"
                    + Integer.toHexString(packet.getSw2() & 0xFF);
        }

        // SW1 and SW2 are combined into one status word, high byte first; the & 0xFF masks undo
        // Java's sign extension. For example SW1 = (byte) 0x90 and SW2 = 0x00 give 144 * 256 + 0 =
        // 36864 = 0x9000, whereas without the mask 0x90 would count as -112.
        int result = ((packet.getSw1() & 0xFF) * 256)
                + (packet.getSw2() & 0xFF);
        // Only 0x9000 counts as success; any other status word is handed whole to dispatchError at
        // the end of this method as the error code.
        if (result == 0x9000) {
            if (debugEnabled) {
                String log = "mCommandId=" + timeout;
            }
            // timeout holds the id of the command last sent. Branches are tried top to bottom and
            // the first equal id wins; an id that matches none of them makes this method return
            // without any callback. Most branches return quietly when their listener is null, so a
            // reply to a request made without a listener is discarded.
            if (timeout == resetDeviceCmd) {
                // 复位
                if (resetDeviceListener == null) {
                    return;
                }
                // The reset reply carries no data that is read; success alone is reported.
                resetDeviceListener.onResetDeviceSucc();
            } else if (timeout == getDeviceCapabilityCmd) {
                // 获取设备能力
                handleDeviceCapability(packet.getData());
            } else if (timeout == getDateTimeCmd) {
                // 获取时间
                if (getDateTimeListener == null) {
                    return;
                }

                try {
                    // The payload is the date-time text itself, not a TLV list, and is passed on
                    // unchanged after ASCII decoding.
                    String dateTime = new String(packet.getData(), "US-ASCII");
                    getDateTimeListener.onGetDateTimeSucc(dateTime);
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    getDateTimeListener.onError(0x0013,
                            MPosResultCode.getDescription(0x0013));
                    return;
                }
            } else if (timeout == setDateTimeCmd) {
                // 设置时间
                if (setDateTimeListener == null) {
                    return;
                }
                setDateTimeListener.onSetDateTimeSucc();
            } else if (timeout == getDeviceInfoCmd) {
                // 获取设备信息
                if (getDeviceInfoListener == null) {
                    return;
                }
                // parseDeviceInfo always returns an object, filling only the fields whose tags are
                // present, so deviceInfo needs no null check here.
                MPosDeviceInfo deviceInfo = parseDeviceInfo(packet.getData());
                // A reply without a usable manufacturer code (tag FF1C absent or not exactly one
                // byte) is accepted as is. A reply with a code must match the byte given to the
                // latest getDeviceInfo call: with expected 0x01 and reported 0x01 the info is
                // delivered, with reported 0x02 the listener gets onError with code 0x0002
                // instead.
                if (deviceInfo.manufacturerCode == null
                        || (deviceInfo.manufacturerCode != null
                        && deviceInfo.manufacturerCode == expectedManufacturerCode)) {
                    getDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
                } else {
                    getDeviceInfoListener.onError(0x0002, "厂商代码错");
                }

            } else if (timeout == setTerminalInfoCmd) {
                // 修改终端信息
                if (setTerminalInfoListener == null) {
                    return;
                }
                setTerminalInfoListener.onSetTerminalInfoSucc();
            } else if (timeout == testCommLinkCmd) {
                // 测试通信链路
                if (testCommunicationLinkListener == null) {
                    return;
                }
                testCommunicationLinkListener.onTestCommunicationLinkSucc();
            } else if (timeout == checkIcCardOnCmd) {
                // 检测IC卡是否在位
                if (checkICCardOnListener == null) {
                    return;
                }
                checkICCardOnListener.onCheckICCardOnSucc(true);
            } else if (timeout == waitCardCmd) {
                // 等待刷卡或者插入IC卡
                if (waitingCardListener == null) {
                    return;
                }
                // A null payload is reported through dispatchError, which for waitCardCmd ends in
                // waitingCardListener.onError.
                if (packet.getData() == null) {

                    dispatchError(0x0013);
                    return;

                }
                Hashtable<String, BERTLV> bertlvs = TlvUtils
                        .parseTLV(packet.getData());
                BERTLV tempTlv = null;

                // Tag FF4E carries the detected card type. It must hold exactly one byte: 1 is
                // reported as MAGNETIC_CARD, 2 as IC_CARD and 4 as RF_CARD.
                tempTlv = bertlvs.get("FF4E");
                if (tempTlv == null) {
                    waitingCardListener.onError(0x0013,
                            MPosResultCode.getDescription(0x0013));
                    dispatchError(0x0013);
                    return;
                } else {
                    // A value longer than one byte, or a single byte other than 1, 2 or 4, skips
                    // all three returns and reaches the onError call below; for example a one-byte
                    // 0x03 is not reported as any card type.
                    if (tempTlv.getLength() == 1) {
                        if (tempTlv.getValueBytes()[0] == 2) {
                            waitingCardListener
                                    .onWaitingCardSucc(BasicReaderListeners.CardType.IC_CARD);
                            return;
                        }
                        if (tempTlv.getValueBytes()[0] == 1) {
                            waitingCardListener
                                    .onWaitingCardSucc(BasicReaderListeners.CardType.MAGNETIC_CARD);
                            return;
                        }
                        if (tempTlv.getValueBytes()[0] == 4) {
                            waitingCardListener
                                    .onWaitingCardSucc(BasicReaderListeners.CardType.RF_CARD);
                            return;
                        }

                    }
                    waitingCardListener.onError(0x0013,
                            MPosResultCode.getDescription(0x0013));
                    return;

                }

            } else if (timeout == waitCardUnplugCmd) {
                // 等待用户拔出卡片
                if (waitingCardUnplugListener == null) {
                    return;
                }
                waitingCardUnplugListener.onWaitingCardUnplugSucc();
            } else if (timeout == powerUpIcCardCmd) {
                // 给IC卡上电复位
                if (powerUpICCardListener == null) {
                    return;
                }

                // An empty reply still succeeds with an empty ATR string, but a payload that lacks
                // tag FF4F fails through dispatchError. The FF4F bytes are passed on as text
                // produced by ByteUtils.byte2hex.
                String atr = "";
                if (packet.getData() != null) {
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF4F");
                    if (tlv == null) {
                        dispatchError(0x0013);
                        return;
                    }
                    atr = ByteUtils.byte2hex(tlv.getValueBytes());
                }

                powerUpICCardListener.onPowerUpICCardSucc(atr);
            } else if (timeout == powerDownIcCardCmd) {
                // ic卡下电
                if (powerDownICCardListener == null) {
                    return;
                }

                powerDownICCardListener.onPowerDownICCardSucc();
            } else if (timeout == sendApduCmd) {
                // 发送指令给IC卡，通过下位机通道
                if (sendAPDUListener == null) {
                    return;
                }

                if (packet.getData() != null) {
                    // The card's response bytes are taken from tag FF4D of the payload and passed
                    // on unconverted.
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF4D");
                    sendAPDUListener.onSendAPDUSucc(tlv.getValueBytes());
                } else {

                    dispatchError(0x0013);
                }

            } else if (timeout == clearScreenAndBackLightOffCmd) {
                // 清屏、关闭背光
                if (clearScreenAndBackLightOffListener == null) {
                    return;
                }
                clearScreenAndBackLightOffListener
                        .onClearScreenAndBackLightOffSucc();
            } else if (timeout == setBackLightLevelCmd) {
                // 设置背光亮度
                if (setBackLightLevelListener == null) {
                    return;
                }
                setBackLightLevelListener.onSetBackLightLevelSucc();
            } else if (timeout == backLightOffCmd) {
                // 关闭背光
                if (backLightOffListener == null) {
                    return;
                }
                backLightOffListener.onBackLightOffSucc();
            } else if (timeout == backLightOnCmd) {
                // 打开背光
                if (backLightOnListener == null) {
                    return;
                }
                backLightOnListener.onBackLightOnSucc();
            } else if (timeout == clearScreenCmd) {
                // 清屏
                if (clearScreenListener == null) {
                    return;
                }
                clearScreenListener.onClearScreenSucc();
            } else if (timeout == displayLinesCmd) {
                // 显示文本
                if (displayLinesListener == null) {
                    return;
                }
                displayLinesListener.onDisplayLinesSucc();
            } else if (timeout == displayLinesAltCmd) {
                // 显示文本
                if (displayLinesListener == null) {
                    return;
                }
                displayLinesListener.onDisplayLinesSucc();
            } else if (timeout == beepCmd) {
                // 蜂鸣
                if (beepListener == null) {
                    return;
                }
                beepListener.onBeepSucc();

            } else if (timeout == getDeviceKeyBoardCmd) {
                if (getDeviceKeyBoardListener == null) {
                    return;
                }

                // MPosKeyBoardData starts with no flag set and gets exactly one of confirm, cancel
                // or timeout from the reply below; a null payload goes to dispatchError instead.
                byte[] data = packet.getData();
                MPosKeyBoardData md = new MPosKeyBoardData();
                if (data != null) {
                    Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(packet
                            .getData());
                    // Only the first byte of tag FF31 is read: 13 sets the confirm flag, 27 the
                    // cancel flag, and any other value is reported as a timeout flag.
                    BERTLV tlv = bertlvs.get("FF31");
                    if (tlv.getValueBytes()[0] == 13) {
                        md.setInputConfirm(true);
                    } else if (tlv.getValueBytes()[0] == 27) {
                        md.setInputCancle(true);
                    } else {
                        md.setTimeOut(true);
                    }
                    getDeviceKeyBoardListener.onGetDeviceKeyBoardSucc(md);
                } else {

                    dispatchError(0x0013);
                    return;
                }

            } else if (timeout == setUserDataCmd) {
                if (setUserDataListener == null) {
                    return;
                }
                setUserDataListener.onSetUserDataSucc();

            } else if (timeout == getUserDataCmd) {
                // One reply serves getUserData, getTaximeterData and readTaximeterData, which all
                // set getUserDataCmd. Each of those requests nulls the listener of the other kind,
                // so normally only one of the two callbacks at the end of this branch fires.
                byte[] data = packet.getData();
                try {
                    if (data != null) {
                        Hashtable<String, BERTLV> bertlvs = TlvUtils
                                .parseTLV(packet.getData());
                        // Every field starts as an empty string, so a tag missing from the reply
                        // yields "" rather than null; only the DF01 bytes stay null when absent.
                        String tid = "";
                        String batchNo = "";
                        String batchAndTid = "";
                        String merchant = "";
                        String shopId = "";
                        String terminalNo = "";
                        byte[] allSet = null;
                        BERTLV tlvTid = bertlvs.get("FF02");
                        BERTLV tlvBatchNo = bertlvs.get("FF2D");
                        BERTLV tlvMerchant = bertlvs.get("FF52");
                        BERTLV tlvShopId = bertlvs.get("FF51");
                        BERTLV tlvTerminalNo = bertlvs.get("FF53");
                        BERTLV tlvTaxiData = bertlvs.get("DF01");
                        if (tlvTid != null) {
                            tid = new String(tlvTid.getValueBytes(),
                                    "US-ASCII");
                            batchAndTid = tid;
                        }
                        if (tlvBatchNo != null) {
                            batchNo = new String(tlvBatchNo.getValueBytes(), "US-ASCII");
                            // batchAndTid is the batch text followed by the FF02 text: FF2D
                            // "000001" with FF02 "000123" gives "000001000123". With only FF02 it
                            // is the FF02 text alone, with only FF2D the batch alone.
                            batchAndTid = batchNo + tid;
                        }
                        if (tlvMerchant != null) {
                            // The merchant name (FF52) is decoded as GB2312, while every other
                            // text tag in this reply is decoded as US-ASCII.
                            merchant = new String(tlvMerchant.getValueBytes(),
                                    "GB2312");
                        }
                        if (tlvShopId != null) {
                            shopId = new String(tlvShopId.getValueBytes(),
                                    "US-ASCII");
                        }
                        if (tlvTerminalNo != null) {
                            terminalNo = new String(
                                    tlvTerminalNo.getValueBytes(),
                                    "US-ASCII");
                        }

                        if (tlvTaxiData != null) {
                            allSet = tlvTaxiData.getValueBytes();
                        }

                        // UserData receives FF02 as the trace number, FF51 as the merchant number,
                        // FF52 as the merchant name, FF53 as the terminal number and the raw DF01
                        // bytes as taximeter data.
                        UserData userData = new UserData();
                        userData.setBatchNo(batchNo);
                        userData.setTraceNo(tid);
                        userData.setMerchantNo(shopId);
                        userData.setMerchantName(merchant);
                        userData.setTaximeterData(allSet);
                        userData.setTerminalNo(terminalNo);
                        // getUserDataListener receives only the combined batch-and-trace string;
                        // the other decoded fields reach only getTaximeterDataListener through
                        // UserData.
                        if (getTaximeterDataListener != null) {
                            getTaximeterDataListener.onGetTaximeterDataSucc(userData);
                        }
                        if (getUserDataListener != null) {
                            getUserDataListener.onGetUserDataSucc(batchAndTid);
                        }
                        return;
                    } else {

                        dispatchError(0x0013);
                        return;
                    }
                } catch (Exception e) {
                    // Any exception raised in this branch, including one thrown inside either
                    // callback, ends handling here without any error callback.
                    return;
                }

            } else if (timeout == lightOnCmd) {
                if (lightOnListener == null) {
                    return;
                }
                lightOnListener.onLightOnSucc();
            } else if (timeout == lightOffCmd) {
                if (lightOffListener == null) {
                    return;
                }
                lightOffListener.onLightOffSucc();

            } else if (timeout == getDeviceElectricityCmd) {
                byte[] data = packet.getData();
                // The level defaults to BAD_BATTERY and keeps that value whenever tag FF54 is
                // missing, malformed or outside the mapped range.
                BasicReaderListeners.DeviceElectricity deviceElectricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
                if (null != data) {
                    Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(packet
                            .getData());
                    BERTLV level = bertlvs.get("FF54");
                    if (null == level || null == level.getValueBytes()
                            || level.getValueBytes().length != 1) {
                        dispatchError(0x0013);
                    } else {
                        byte levelByte = level.getValueBytes()[0];

                        // The single FF54 byte maps in order 0 to 5 onto BAD_BATTERY, NEED_CHARGE,
                        // LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY and FULL_BATTERY; for example
                        // 3 gives NORMAL_BATTERY, and 7 matches no case and keeps the default.
                        switch (levelByte) {
                            case 0:
                                deviceElectricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
                                break;
                            case 1:
                                deviceElectricity = BasicReaderListeners.DeviceElectricity.NEED_CHARGE;
                                break;
                            case 2:
                                deviceElectricity = BasicReaderListeners.DeviceElectricity.LOW_BATTERY;
                                break;
                            case 3:
                                deviceElectricity = BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;
                                break;
                            case 4:
                                deviceElectricity = BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;
                                break;
                            case 5:
                                deviceElectricity = BasicReaderListeners.DeviceElectricity.FULL_BATTERY;
                                break;

                        }

                    }
                } else {
                    dispatchError(0x0013);
                }

                if (getDeviceElectricityListener != null) {
                    getDeviceElectricityListener
                            .onGetDeviceElectricitySucc(deviceElectricity);
                }
            } else if (timeout == printCancelCmd) {
                // printCancelCmd replies are consumed without a callback, as are printFlushCmd and
                // printAckCmd further down.
                return;
            } else if (timeout == loadX509CrtCmd) {
                // 加载X509证书
                if (loadX509CrtListener != null) {
                    loadX509CrtListener.onLoadX509CrtSucc();
                }
            } else if (timeout == requestRsaPinCmd) {
                // Tags FF48 and FF78 are both required; either one missing sends code 0x0013
                // through dispatchError.
                Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(packet.getData());
                BERTLV pinTlv = bertlvs.get("FF48");
                BERTLV pinLengthTlv = bertlvs.get("FF78");
                if (pinTlv == null || pinLengthTlv == null) {
                    dispatchError(0x0013);
                    return;
                }
                String pinLength = "";
                if (pinLengthTlv != null) {
                    // FF78 holds the length as decimal digit text decoded with the platform
                    // default charset; for example the bytes '0' '6' give "06" and then 6.
                    pinLength = new String(pinLengthTlv.getValueBytes());
                }
                if (requestRSAPinListener != null) {
                    // Integer.parseInt accepts only decimal text, so a length value that is not a
                    // number throws out of this method before the callback. The FF48 bytes are
                    // passed on unconverted.
                    requestRSAPinListener.onRequestRSAPinSucc(pinTlv.getValueBytes(), Integer.parseInt(pinLength));
                }
            } else if (timeout == getPrintStateCmd) {
                byte[] data = packet.getData();
                // The state defaults to PRINT_NORMAL and keeps that value whenever tag FF37 is
                // missing, malformed or outside the mapped range.
                BasicReaderListeners.PrintState printState = BasicReaderListeners.PrintState.PRINT_NORMAL;
                if (null != data) {
                    Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(packet
                            .getData());
                    BERTLV state = bertlvs.get("FF37");
                    if (null == state || null == state.getValueBytes()
                            || state.getValueBytes().length != 1) {
                        dispatchError(0x0013);
                    } else {
                        byte stateByte = state.getValueBytes()[0];

                        // The single FF37 byte maps in order 0 to 6 onto PRINT_NORMAL,
                        // OUT_OF_PAPER, PRINT_BUSY, NOT_RESPONSE, PRINT_ERROR, LOW_BATTERY and
                        // NO_BATTERY; for example 1 gives OUT_OF_PAPER.
                        switch (stateByte) {
                            case 0:
                                printState = BasicReaderListeners.PrintState.PRINT_NORMAL;
                                break;
                            case 1:
                                printState = BasicReaderListeners.PrintState.OUT_OF_PAPER;
                                break;
                            case 2:
                                printState = BasicReaderListeners.PrintState.PRINT_BUSY;
                                break;
                            case 3:
                                printState = BasicReaderListeners.PrintState.NOT_RESPONSE;
                                break;
                            case 4:
                                printState = BasicReaderListeners.PrintState.PRINT_ERROR;
                                break;
                            case 5:
                                printState = BasicReaderListeners.PrintState.LOW_BATTERY;
                                break;
                            case 6:
                                printState = BasicReaderListeners.PrintState.NO_BATTERY;
                                break;

                        }
                    }
                } else {
                    dispatchError(0x0013);
                }

                if (getPrintStateListener != null) {
                    getPrintStateListener.onGetPrintStateSucc(printState);
                }
            } else if (timeout == printFlushCmd) {
                return;
            } else if (timeout == printCmd) {
                // 打印
                if (printListener == null) {
                    return;
                }
                printListener.onPrintSucc();

            } else if (timeout == printAckCmd) {
                return;
            } else if (timeout == writeReversalCmd) {
                // 写入冲正数据
                if (writeReversalListener == null) {
                    return;
                }
                writeReversalListener.onWriteReversalSucc();
            } else if (timeout == readReversalCmd) {
                // 读取冲正数据
                handleReadReversal(packet.getData());
                // handleReadReversal checks its own listener and dispatches its own errors, so
                // nothing more is done here.
                return;
            } else if (timeout == clearReversalCmd) {
                // 清除冲正数据
                if (clearReversalListener == null) {
                    return;
                }
                clearReversalListener.onClearReversalSucc();
            } else if (timeout == addAidCmd) {
                // 添加AID
                if (addAidListener == null) {
                    return;
                }
                addAidListener.onAddAidSucc();
            } else if (timeout == setAidVersionCmd) {
                // 写入AID参数版本号
                if (setAidVersionListener == null) {
                    return;
                }
                setAidVersionListener.onSetAidVersionSucc();
            } else if (timeout == setPubKeyVersionCmd) {
                // 写入公钥参数版本号
                if (setPubKeyVersionListener == null) {
                    return;
                }
                setPubKeyVersionListener.onSetPubKeyVersionSucc();
            } else if (timeout == clearAidsCmd) {
                // 清空AID
                if (clearAidsListener == null) {
                    return;
                }
                clearAidsListener.onClearAidsSucc();
            } else if (timeout == deleteAidCmd) {
                // 按AID删除
                if (deleteAidListener == null) {
                    return;
                }
                deleteAidListener.onDeleteAidSucc();
            } else if (timeout == addPubKeyCmd) {
                // 添加公钥
                if (addPubKeyListener != null) {
                    // The plain listener is served first whenever it is set; addPubKeyCipher
                    // clears it before sending so the cipher callback below can be reached.
                    addPubKeyListener.onAddPubKeySucc();
                    return;
                } else if (addPubKeyCipherListener != null) {
                    // The cipher listener receives the FF36 value, or null when the reply has no
                    // FF36 tag.
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF36");
                    addPubKeyCipherListener.onAddPubKeyCipherSucc(tlv != null ? tlv.getValueBytes() : null);
                    return;
                } else {
                    return;
                }
            } else if (timeout == deletePubKeyCmd) {
                // 按索引删除公钥或者删除全部公钥
                if (deletePubKeyListener == null) {
                    return;
                }
                deletePubKeyListener.onDeletePubKeySucc();
            } else if (timeout == clearPubKeysCmd) {
                if (clearPubKeysListener == null) {
                    return;
                }
                clearPubKeysListener.onClearPubKeysSucc();
            } else if (timeout == setTlvCmd) {
                // 设置TLV数描述
                if (setTLVListener == null) {
                    return;
                }
                setTLVListener.onSetTLVSucc();

            } else if (timeout == configDolCmd) {
                // 配置DOL项
                if (configDolListener == null) {
                    return;
                }
                configDolListener.onConfigDolSucc();
            } else if (timeout == getDolDataCmd) {
                // 获取DOL数据项
                if (getDolDataListener == null) {
                    return;
                }
                // The payload is forwarded without TLV parsing, so the listener receives exactly
                // the bytes after the status word as the packet exposes them.
                getDolDataListener.onGetDolDataSucc(packet.getData());
            } else if (timeout == deleteOfflineFlowCmd) {
                deleteOfflineFlowListener.onDeleteOfflineFlow();
            } else if (timeout == deleteAllOfflineFlowCmd) {
                deleteAllOfflineFlowListener.onDeleteAllOfflineFlow();
            } else if (timeout == getOfflineFlowNumCmd) {
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils.parseTLV(packet.getData());
                    if (bt != null && bt.get("FF77") != null) {
                        // The FF77 bytes pass through byte2hex and are then parsed as a base-10
                        // integer, so the count is read as packed decimal digits; for example
                        // bytes 0x00 0x15 become "0015" and then 15.
                        String flowNum = ByteUtils.byte2hex(bt.get("FF77").getValueBytes());
                        getOfflineFlowNumListener.onGetOfflineFlowNum(Integer.parseInt(flowNum));
                        return;
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == qpbocStartCmd) {
                if (qpbocStartListener == null) {
                    return;
                }
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils.parseTLV(packet.getData());
                    // The result byte is in FF71; the other four tags are optional and only fill
                    // the strings passed along with it.
                    BERTLV bertlvCmdResult = bt.get("FF71");
                    BERTLV dolBertlv = bt.get("FF56");
                    BERTLV panBertlv = bt.get("FF03");
                    BERTLV track2Bertlv = bt.get("57");
                    BERTLV panSerialBertlv = bt.get("5F34");
                    if (bertlvCmdResult != null && null != bertlvCmdResult.getValueBytes()
                            && bertlvCmdResult.getValueBytes().length == 1) {
                        // FAILURE is the default, so a one-byte FF71 of 0xFF still reaches
                        // onQpbocStartSucc, carrying FAILURE. The mapped codes are 0x00
                        // OFFLINE_APPROVE, 0x01 OFFLINE_REFUSE, 0x02 TURN_ONLINE and 0xFD
                        // TURN_PAYOFF.
                        BasicReaderListeners.QpbocStartTrade trade = BasicReaderListeners.QpbocStartTrade.FAILURE;
                        byte code = bertlvCmdResult.getValueBytes()[0];
                        if (code == 0x00) {
                            trade = BasicReaderListeners.QpbocStartTrade.OFFLINE_APPROVE;
                        } else if (code == 0x01) {
                            trade = BasicReaderListeners.QpbocStartTrade.OFFLINE_REFUSE;
                        } else if (code == 0x02) {
                            trade = BasicReaderListeners.QpbocStartTrade.TURN_ONLINE;
                        } else if (code == (byte) 0xfd) {
                            trade = BasicReaderListeners.QpbocStartTrade.TURN_PAYOFF;
                        } else if (code != (byte) 0xff) {
                            if (code == (byte) 0xff) {
                                dispatchError(0x0015);
                            } else {
                                dispatchError(0x0013);
                            }
                        }
                        // Absent optional tags become empty strings, except the PAN sequence
                        // number (5F34), which defaults to "000". The DOL data is hex text from
                        // byte2hex, while PAN, track 2 and the sequence number are decoded with
                        // the platform default charset.
                        String dol = dolBertlv != null && dolBertlv.getValueBytes() != null
                                ? ByteUtils.byte2hex(dolBertlv.getValueBytes()) : "";
                        String pan = panBertlv != null && panBertlv.getValueBytes() != null
                                ? new String(panBertlv.getValueBytes()) : "";
                        String track2 = track2Bertlv != null && track2Bertlv.getValueBytes() != null
                                ? new String(track2Bertlv.getValueBytes()) : "";
                        String panSerial = panSerialBertlv != null && panSerialBertlv.getValueBytes() != null
                                ? new String(panSerialBertlv.getValueBytes()) : "000";
                        qpbocStartListener.onQpbocStartSucc(trade, dol, pan, track2, panSerial);
                        return;
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == readOfflineFlowCmd) {
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils.parseTLV(packet.getData());
                    if (bt != null) {
                        // The outer tags are looked up once here; FF74 holds a nested TLV record
                        // that is opened further down.
                        BERTLV flowBertlv = bt.get("FF74");
                        BERTLV panBertlv = bt.get("FF03");
                        BERTLV expireBertlv = bt.get("5F24");
                        BERTLV amountBertlv = bt.get("9F02");
                        BERTLV panSerialBertlv = bt.get("5F34");
                        BERTLV userDataBertlv = bt.get("DF03");
                        MPosQpbocReadFlowResult flowResult = new MPosQpbocReadFlowResult();
                        if (flowBertlv != null && flowBertlv.getValueBytes() != null) {
                            // The payload is parsed a second time and the FF74 value parsed again
                            // as TLV, so the flow record must itself be well-formed TLV for 9A,
                            // 9F21 and 5F2A to be found. The whole FF74 value is also kept
                            // unchanged as flow data.
                            Hashtable<String, BERTLV> packetTags = TlvUtils.parseTLV(packet.getData());
                            flowResult.setFlowData(flowBertlv.getValueBytes());
                            Hashtable<String, BERTLV> flowTags = TlvUtils.parseTLV(packetTags.get("FF74")
                                    .getValueBytes());
                            String postDate = flowTags.containsKey("9A") && flowTags.get("9A") != null
                                    && flowTags.get("9A").getValueBytes() != null
                                    ? ByteUtils.byte2hex(flowTags.get("9A").getValueBytes()) : "";
                            String postTime = flowTags.containsKey("9F21") && flowTags.get("9F21") != null
                                    && flowTags.get("9F21").getValueBytes() != null
                                    ? ByteUtils.byte2hex(flowTags.get("9F21").getValueBytes()) : "";
                            // the expiry date inside the flow is converted but not stored
                            if (flowTags.containsKey("5F24")
                                    && flowTags.get("5F24").getValueBytes() != null) {
                                ByteUtils.byte2hex(flowTags.get("5F24").getValueBytes());
                            }
                            // The nested 9A, 9F21 and 5F2A values become hex text for post date,
                            // post time and money code, each "" when missing.
                            String moneyCode = flowTags.containsKey("5F2A")
                                    && flowTags.get("5F2A").getValueBytes() != null
                                    ? ByteUtils.byte2hex(flowTags.get("5F2A").getValueBytes()) : "";
                            flowResult.setPostDate(postDate);
                            flowResult.setPostTime(postTime);
                            flowResult.setMoneyCode(moneyCode);
                        }
                        // The outer FF03, 9F02, 5F24, 5F34 and DF03 tags are copied only when
                        // present: the PAN and sequence number as platform-default text, amount
                        // and expiry as hex text, and DF03 as raw bytes. Absent tags leave those
                        // fields as MPosQpbocReadFlowResult sets them.
                        if (panBertlv != null && panBertlv.getValueBytes() != null) {
                            flowResult.setPan(new String(panBertlv.getValueBytes()));
                        }
                        if (amountBertlv != null && amountBertlv.getValueBytes() != null) {
                            flowResult.setAmount(ByteUtils.byte2hex(amountBertlv.getValueBytes()));
                        }
                        if (expireBertlv != null && expireBertlv.getValueBytes() != null) {
                            flowResult.setCardExpireDate(ByteUtils.byte2hex(expireBertlv.getValueBytes()));
                        }
                        if (panSerialBertlv != null && panSerialBertlv.getValueBytes() != null) {
                            flowResult.setPanSerial(new String(panSerialBertlv.getValueBytes()));
                        }
                        if (userDataBertlv != null && userDataBertlv.getValueBytes() != null) {
                            flowResult.setUserData(userDataBertlv.getValueBytes());
                        }
                        // Success is reported whenever parseTLV returns a table, even one with
                        // none of these tags; only a null payload or a null table leads to the
                        // error below.
                        readOfflineFlowListener.onReadOfflineFlowSucc(flowResult);
                        return;
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == startEmvTradeCmd) {
                // 启动EMV交易
                if (startEmvTradeListener == null) {
                    return;
                }
                MPosSelectApplicationResult startEmvTradeResult = new MPosSelectApplicationResult();
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils
                            .parseTLV(packet.getData());

                    // A one-byte FF71 of 0xA0 is success: SELECT_COMPLETE when FF71 is the only
                    // tag in the reply, SELECT_MANUAL when any other tag came with it. 0xFE
                    // reports IC_CARD_FALLBACK, 0xFF is dispatched with code 0x0015, and any other
                    // value, a missing FF71 or a longer one falls through to code 0x0013.
                    BERTLV bertlvCmdResult = bt.get("FF71");

                    if (bertlvCmdResult != null && null != bertlvCmdResult.getValueBytes()
                            && bertlvCmdResult.getValueBytes().length == 1) {
                        if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xa0) {
                            if (bt.keySet().size() == 1) {// 表示只有一个返回标签FF71
                                startEmvTradeResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
                            } else {
                                startEmvTradeResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
                            }
                            // The candidate AID list is set to null in every success case,
                            // including SELECT_MANUAL, so no candidates from the reply are passed
                            // on.
                            startEmvTradeResult.setAids(null);
                            startEmvTradeListener.onStartEmvTradeSucc(startEmvTradeResult);
                            return;
                        } else if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xfe) {
                            // A fallback result is reported as a success callback, not as an
                            // error, so callers must check the result type.
                            startEmvTradeResult
                                    .setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
                            startEmvTradeResult.setAids(null);
                            startEmvTradeListener.onStartEmvTradeSucc(startEmvTradeResult);
                            return;
                        } else if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xff) {// 失败的话，就回调onError信息
                            // Code 0x0015 here distinguishes a device-reported failure from the
                            // malformed-reply code 0x0013 used after the chain.
                            dispatchError(0x0015);
                            return;
                        }
                    }
                }
                // Reached for a null payload, a missing or longer FF71, or an FF71 value other
                // than 0xA0, 0xFE and 0xFF.
                dispatchError(0x0013);
            } else if (timeout == finalSelectCmd) {
                // finalselect
                if (finalSelectListener == null) {
                    return;
                }
                // Same decoding as the startEmvTradeCmd branch above, reported to
                // finalSelectListener instead.
                MPosSelectApplicationResult finalSelectResult = new MPosSelectApplicationResult();
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils
                            .parseTLV(packet.getData());

                    BERTLV bertlvCmdResult = bt.get("FF71");

                    if (bertlvCmdResult != null && null != bertlvCmdResult.getValueBytes()
                            && bertlvCmdResult.getValueBytes().length == 1) {
                        if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xa0) {
                            if (bt.keySet().size() == 1) {// 表示只有一个返回标签FF71
                                finalSelectResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
                            } else {
                                finalSelectResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
                            }
                            finalSelectResult.setAids(null);
                            finalSelectListener.onFinalSelectSucc(finalSelectResult);
                            return;
                        } else if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xfe) {
                            finalSelectResult
                                    .setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
                            finalSelectResult.setAids(null);
                            finalSelectListener.onFinalSelectSucc(finalSelectResult);
                            return;
                        } else if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xff) {// 失败的话，就回调onError信息
                            dispatchError(0x0015);
                            return;
                        }
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == emvProcessCmd) {
                // 第一次调用EMV
                if (emvProcessListener == null) {
                    return;
                }
                // A one-byte FF71 of 0xA0 leads to full decoding below, 0xFE to IC_FALL_BACK as a
                // success, 0xFF to code 0x0015; anything else ends in code 0x0013 after the chain.
                MPosEMVProcessResult emvProcessResult = new MPosEMVProcessResult();
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils
                            .parseTLV(packet.getData());

                    BERTLV bertlvCmdResult = bt.get("FF71");
                    if (bertlvCmdResult != null && null != bertlvCmdResult.getValueBytes()
                            && bertlvCmdResult.getValueBytes().length == 1) {

                        if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xa0) {
                            if (packet.getData() != null) {
                                // The single FF6C byte picks the cardholder verification: 0x00
                                // WITHOUT_ONLINE_PIN, 0x01 ONLINE_PIN_AUTH, 0x02 OFFLINE_PIN_AUTH
                                // and 0x05 CREDENTIAL_AUTH.
                                BERTLV bertlv = bt.get("FF6C");

                                MPosEMVProcessResult.CardHolderAuthentication cardHolderAuthentication = null;
                                if (bertlv == null || null == bertlv.getValueBytes()
                                        || bertlv.getValueBytes().length != 1) {

                                    dispatchError(0x0013);
                                } else {
                                    if (bertlv.getValueBytes()[0] == 0x00) {
                                        cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.WITHOUT_ONLINE_PIN;
                                    } else if (bertlv.getValueBytes()[0] == 0x01) {
                                        cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
                                    } else if (bertlv.getValueBytes()[0] == 0x02) {
                                        cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
                                    } else if (bertlv.getValueBytes()[0] == 0x05) {
                                        cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
                                    } else {
                                        dispatchError(0x0013);
                                    }
                                }
                                String pan = null;
                                // Track 2 (57), cardholder name (5F20), expiry (5F24) and PAN
                                // sequence number (5F34) are optional and decoded as GBK, with
                                // decoding failures ignored; only the PAN in FF03 is mandatory,
                                // and its absence stops here with code 0x0013 and no success
                                // callback.
                                BERTLV panBertlv = bt.get("FF03");
                                BERTLV track2Bertlv = bt.get("57");

                                String track2Decode = null;
                                if (track2Bertlv != null && null != track2Bertlv.getValueBytes()
                                ) {
                                    try {
                                        // Track 2 is stored twice: as GBK text via setTrack2 and
                                        // as hex text from byte2hex via setTracke2Cipher.
                                        track2Decode = ByteUtils.byte2hex(track2Bertlv
                                                .getValueBytes());
                                        emvProcessResult.setTrack2(new String(track2Bertlv.getValueBytes(), "gbk"));
                                        emvProcessResult.setTracke2Cipher(track2Decode);
                                    } catch (Exception e) {

                                    }
                                }
                                BERTLV cardHolderNameBertlv = bt.get("5F20");
                                if (cardHolderNameBertlv != null && null != cardHolderNameBertlv.getValueBytes()
                                ) {
                                    try {
                                        emvProcessResult.setCardHolderName(new String(cardHolderNameBertlv.getValueBytes(), "gbk"));
                                    } catch (Exception e) {

                                    }
                                }

                                BERTLV expireDataBertlv = bt.get("5F24");
                                if (expireDataBertlv != null && null != expireDataBertlv.getValueBytes()
                                ) {
                                    try {
                                        // Only the first four characters of the expiry are kept;
                                        // for example "251231" becomes "2512". A value shorter
                                        // than four characters makes substring throw, which is
                                        // caught below and leaves the expiry unset.
                                        emvProcessResult.setExpireData(new String(expireDataBertlv.getValueBytes(), "gbk").substring(0, 4));
                                    } catch (Exception e) {

                                    }
                                }
                                BERTLV panSerialBertlv = bt.get("5F34");

                                if (panSerialBertlv != null && null != panSerialBertlv.getValueBytes()
                                ) {
                                    try {
                                        emvProcessResult.setPanSerial(new String(panSerialBertlv.getValueBytes(), "gbk"));
                                    } catch (Exception e) {

                                    }
                                }

                                if (panBertlv == null) {
                                    dispatchError(0x0013);
                                    return;
                                }
                                try {
                                    // The PAN is decoded as US-ASCII, unlike the GBK decoding used
                                    // for the optional tags above.
                                    pan = new String(panBertlv.getValueBytes(),
                                            "US-ASCII");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();

                                    dispatchError(0x0013);
                                }
                                emvProcessResult.setAuthentication(cardHolderAuthentication);
                                emvProcessResult.setPan(pan);

                                emvProcessListener.onEMVProcessSucc(emvProcessResult);
                                return;
                            }
                        } else if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xfe) {
                            // IC失败，启动FallBack
                            emvProcessResult
                                    .setAuthentication(MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK);

                            // The fallback result carries only the authentication value; PAN,
                            // tracks and the other fields stay unset.
                            emvProcessListener.onEMVProcessSucc(emvProcessResult);
                            return;
                        } else if (bertlvCmdResult.getValueBytes()[0] == (byte) 0xff) {
                            // 失败
                            dispatchError(0x0015);
                            return;
                        }
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == emvContinueTradeCmd) {
                // 再次调用EMV交易
                if (emvContinueTradeListener == null) {
                    return;
                }
                // FF71 0x00 gives APPROVE and 0x02 ONLINE_REQUEST, but both need tag FF56 and
                // otherwise fall through to code 0x0013. 0x01 gives DENIAL without any DOL. 0xFF
                // is dispatched with code 0x0015, and any other value, including 0xA0, ends in
                // code 0x0013.
                MPosEMVContinueTradeResult emvContinueTradeResult = new MPosEMVContinueTradeResult();
                if (packet.getData() != null) {

                    Hashtable<String, BERTLV> bt = TlvUtils
                            .parseTLV(packet.getData());
                    BERTLV bertlvCmdResult = bt.get("FF71");

                    if (bertlvCmdResult != null && null != bertlvCmdResult.getValueBytes()
                            && bertlvCmdResult.getValueBytes().length == 1) {

                        if (bertlvCmdResult.getValueBytes()[0] == 0x00) {
                            // 批准
                            MPosEMVContinueTradeResult.EMVContinueTradeOption starTradeContinueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE;

                            BERTLV dolBertlv = bt.get("FF56");

                            if (dolBertlv != null && null != dolBertlv.getValueBytes()
                            ) {
                                // The first byte of the FF56 value is dropped for setDol, while
                                // setDolWithTag keeps the whole value; for example a 5-byte FF56
                                // value yields a 4-byte DOL starting at its second byte.
                                byte[] temp = new byte[dolBertlv.getValueBytes().length - 1];
                                System.arraycopy(dolBertlv.getValueBytes(), 1, temp, 0, dolBertlv.getValueBytes().length - 1);
                                emvContinueTradeResult.setOption(starTradeContinueTradeOption);
                                emvContinueTradeResult.setDolWithTag(dolBertlv
                                        .getValueBytes());
                                emvContinueTradeResult.setDol(temp);

                                emvContinueTradeListener
                                        .onEMVContinueTradeSucc(emvContinueTradeResult);
                                return;
                            }
                        } else if (bertlvCmdResult.getValueBytes()[0] == 0x01) {
                            // A denial is reported through the success callback with only the
                            // option set; no DOL is read.
                            MPosEMVContinueTradeResult.EMVContinueTradeOption starTradeContinueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL;
                            emvContinueTradeResult.setOption(starTradeContinueTradeOption);
                            emvContinueTradeListener
                                    .onEMVContinueTradeSucc(emvContinueTradeResult);
                            return;
                        } else if (bertlvCmdResult.getValueBytes()[0] == 0x02) {
                            MPosEMVContinueTradeResult.EMVContinueTradeOption starTradeContinueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST;

                            BERTLV dolBertlv = bt.get("FF56");

                            if (dolBertlv != null && null != dolBertlv.getValueBytes()
                            ) {
                                byte[] temp = new byte[dolBertlv.getValueBytes().length - 1];
                                System.arraycopy(dolBertlv.getValueBytes(), 1, temp, 0, dolBertlv.getValueBytes().length - 1);
                                emvContinueTradeResult.setOption(starTradeContinueTradeOption);
                                emvContinueTradeResult.setDol(temp);
                                emvContinueTradeResult.setDolWithTag(dolBertlv
                                        .getValueBytes());

                                emvContinueTradeListener
                                        .onEMVContinueTradeSucc(emvContinueTradeResult);
                                return;
                            }
                        } else if (bertlvCmdResult.getValueBytes()[0] != (byte) 0xa0
                                && bertlvCmdResult.getValueBytes()[0] == (byte) 0xff) {
                            // The != 0xa0 test is always true once the value equals 0xFF, so this
                            // branch runs exactly for 0xFF.
                            dispatchError(0x0015);
                            return;
                        }
                    }
                }
                // Reached for a null payload, a malformed FF71, an unmapped FF71 value, or an
                // approve or online result without FF56.
                dispatchError(0x0013);
            } else if (timeout == emvCompleteCmd) {
                // 结束EMV交易
                if (emvCompleteListener == null) {
                    return;
                }
                // FF71 0x00 gives AC_APPROVE and 0x01 AC_DENIAL, both needing FF56, whose first
                // byte is stripped as in emvContinueTrade; without FF56 they fall through to code
                // 0x0013.
                MPosEMVCompleteResult emvCompleteResult = new MPosEMVCompleteResult();
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bt = TlvUtils
                            .parseTLV(packet.getData());

                    BERTLV bertlvCmdResult = bt.get("FF71");

                    if (bertlvCmdResult != null && null != bertlvCmdResult.getValueBytes()
                            && bertlvCmdResult.getValueBytes().length == 1) {

                        if (bertlvCmdResult.getValueBytes()[0] == 0x00) {
                            // 批准
                            MPosEMVCompleteResult.AC ac = MPosEMVCompleteResult.AC.AC_APPROVE;
                            // The DOL is kept both without its first byte (setResponDOL) and whole
                            // (setResponDOLWithTag).
                            BERTLV dolBertlv = bt.get("FF56");

                            if (dolBertlv != null && null != dolBertlv.getValueBytes()
                            ) {
                                byte[] temp = new byte[dolBertlv.getValueBytes().length - 1];
                                System.arraycopy(dolBertlv.getValueBytes(), 1, temp, 0, dolBertlv.getValueBytes().length - 1);
                                emvCompleteResult.setAc(ac);
                                emvCompleteResult.setResponDOL(temp);
                                emvCompleteResult.setResponDOLWithTag(dolBertlv
                                        .getValueBytes());
                                emvCompleteListener.onEMVCompleteSucc(emvCompleteResult);
                                return;
                            }
                        } else if (bertlvCmdResult.getValueBytes()[0] == 0x01) {
                            // 拒绝
                            MPosEMVCompleteResult.AC ac = MPosEMVCompleteResult.AC.AC_DENIAL;
                            BERTLV dolBertlv = bt.get("FF56");
                            if (dolBertlv != null && null != dolBertlv.getValueBytes()) {
                                byte[] temp = new byte[dolBertlv.getValueBytes().length - 1];
                                System.arraycopy(dolBertlv.getValueBytes(), 1, temp, 0, dolBertlv.getValueBytes().length - 1);
                                emvCompleteResult.setAc(ac);
                                emvCompleteResult.setResponDOL(temp);
                                emvCompleteResult.setResponDOLWithTag(dolBertlv
                                        .getValueBytes());
                                emvCompleteListener.onEMVCompleteSucc(emvCompleteResult);
                                return;
                            }
                        } else {
                            // Every other one-byte FF71 value, 0xFF included, is reported as
                            // IC_TRADE_FAILED through onEMVCompleteSucc rather than as an error.
                            emvCompleteResult.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
                            emvCompleteListener.onEMVCompleteSucc(emvCompleteResult);
                            return;
                        }
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == emvStopCmd) {
                // 停止EMV
                if (emvStopListener == null) {
                    return;
                }
                emvStopListener.onEMVStopSucc();
            } else if (timeout == loadTrackKeyCmd) {
                // 加载磁道数据密钥
                if (loadTrackKeyListener == null) {
                    return;
                }
                loadTrackKeyListener.onLoadTrackKeySucc();
            } else if (timeout == loadPinKeyCmd) {
                // 加载PIN密钥
                if (loadPinKeyListener == null) {
                    return;
                }
                loadPinKeyListener.onLoadPinKeySucc();
            } else if (timeout == loadMacKeyCmd) {
                // 加载MAC密钥
                if (loadMacKeyListener == null) {
                    return;
                }
                loadMacKeyListener.onLoadMacKeySucc();
            } else if (timeout == loadSessionKeyCmd) {
                // 加载会话密钥
                if (loadSessionKeyListener == null) {
                    return;
                }
                loadSessionKeyListener.onLoadSessionKeySucc();
            } else if (timeout == calcMacCmd) {
                // 计算MAC
                if (calcMacListener == null) {
                    return;
                }
                if (packet.getData() != null) {
                    // The MAC bytes come unconverted from tag FF0E; a null payload or a missing
                    // FF0E falls to the error below.
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF0E");
                    if (tlv != null) {
                        calcMacListener.onCalcMacSucc(tlv.getValueBytes());
                        return;
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == inputPinCmd) {
                // 输入PIN
                if (this.inputPinListener == null && this.yjInputPinListener == null) {
                    return;
                }
                if (packet.getData() != null) {
                    // FF07 is required for any success callback, while FF40 matters only to the
                    // two-part listener. A null payload or a reply without FF07 ends in
                    // dispatchError, which applies the same listener priority.
                    Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(packet.getData());
                    BERTLV bertlv = bertlvs.get("FF07");
                    BERTLV bertlvHint = bertlvs.get("FF40");

                    // Both inputPin overloads use the same command id; the two-part overload clears
                    // the plain listener. A non-null inputPinListener is served first. The two-part
                    // listener is used only when that one is null and hint tag FF40 is present.
                    // With FF07 present but neither path taken, nothing is reported at all.
                    if (bertlv != null) {
                        //单取
                        if (this.inputPinListener != null) {
                            this.inputPinListener.onInputPinSucc(bertlv.getValueBytes());
                            return;
                        }

                        //双取
                        if (bertlvHint != null && this.yjInputPinListener != null) {
                            this.yjInputPinListener.onInputPinSucc(bertlv.getValueBytes(), bertlvHint.getValueBytes());
                            return;
                        }
                        return;
                    }
                }
                dispatchError(0x0013);
            } else if (timeout == getTrackDataCipherCmd) {
                // 获取磁道数据密文
                handleTrackData(packet.getData());
                return;
            } else if (timeout == getTrackDataCipherExCmd) {
                //根据传入密钥索引去取
                handleTrackData(packet.getData());
                return;
            } else if (timeout == getTrackDataPlainCmd) {
                // 获取磁道数据明文
                handleTrackDataPlain(packet.getData());
                return;
            } else if (timeout == getPanCipherCmd) {
                // 获取PAN密文
                handlePanCipher(packet.getData());
                return;
            } else if (timeout == getPanCmd) {
                // 获取PAN明文
                handlePan(packet.getData());
                return;
            } else if (timeout == getTrackDataPlainCmd) {
                // 获取磁道数据明文
                handleTrackDataPlain(packet.getData());
                return;
            } else if (timeout == queryKeyInfoCmd) {
                //查询密钥状态
                if (querryKeyInfoListener == null) {
                    return;
                }
                // Only the first raw payload byte is examined: -1, that is 0xFF, reports
                // NO_MASTERKEY with null, and any other value reports HAS_MATERKEY with that byte.
                // An empty payload falls to the error below.
                if (packet.getData() != null && packet.getData().length > 0) {
                    if (-1 != packet.getData()[0]) {
                        querryKeyInfoListener.onQuerryKeyInfoSucc(
                                BasicReaderListeners.QuerryMasterKeyResult.HAS_MATERKEY, packet.getData()[0]);
                    } else {
                        querryKeyInfoListener.onQuerryKeyInfoSucc(
                                BasicReaderListeners.QuerryMasterKeyResult.NO_MASTERKEY, null);
                    }
                    return;
                }
                dispatchError(0x0013);
            } else if (timeout == acquireTerminalAuthenDataCmd) {
                //  获取预置终端认证数据
                if (acquireTerminalAuthenDataListener == null) {
                    return;
                }
                // The raw payload is handed over without TLV parsing.
                acquireTerminalAuthenDataListener.onAcquireTerminalAuthenDataSucc(packet.getData());
            } else if (timeout == dispatchServerAuthenDataCmd) {
                //  分散计算/获取服务器认证数据
                if (dispatchServerAuthenDataListener != null) {
                    dispatchServerAuthenDataListener.onDispatchServerAuthenDataSucc();
                }
            } else if (timeout == acquireKeyLoadRequestDataCmd) {
                //  获取密钥加载请求数据
                if (acquireKeyLoadRequestDataListener != null) {
                    acquireKeyLoadRequestDataListener.onAcquireKeyLoadRequestDataSucc(packet.getData());
                }
            } else if (timeout == updateMasterKeyByteCmd || timeout == updateMasterKeyCmd) {
                //  更新主秘钥
                if (updateMasterKeyListener == null) {
                    return;
                }
                // updateMasterKey and updateMasterKeyByBytes send different ids but both end here
                // in the same callback.
                updateMasterKeyListener.onUpdateMasterKeySucc();
            } else if (timeout == loadMasterKeyCmd) {
                // 输入主密钥
                if (loadMasterKeyListener == null) {
                    return;
                }
                if (packet.getData() != null) {
                    // The parse result is discarded; success requires only a non-null payload.
                    TlvUtils.parseTLV(packet.getData());
                    loadMasterKeyListener.onLoadMasterKeySucc();
                } else {
                    return;
                }
            } else if (timeout == enterFirmwareUpdateCmd) {
                //进入升级模式
                if (enterFirmwareUpdateModeListener != null) {
                    enterFirmwareUpdateModeListener.onEnterFirmwareUpdateModeSucc();
                    return;
                }
            } else if (timeout == createKeyPairCmd) {

                if (packet.getData() != null) {

                    // The key-pair result is tag FF78 rendered by byte2hex.
                    BERTLV bt = TlvUtils.parseTLV(packet.getData()).get("FF78");
                    createKeyPairListener
                            .onCreateKeyPairListtener(ByteUtils.byte2hex(bt.getValueBytes()));
                }
            } else if (timeout == getCipherDataCmd) {
                if (packet.getData() != null) {
                    // The result is the raw FF73 value; getCipherData and getCipherDataByBytes
                    // both land here.
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF73");
                    if (tlv != null) {
                        getCipherDataListener.onGetCipherData(tlv.getValueBytes());
                        return;
                    }
                } else {
                    return;
                }
            } else if (timeout == packAndEncDataCmd) {
                if (packet.getData() != null) {
                    // Same FF73 extraction as for getCipherDataCmd, reported to
                    // packAndEncDataListener.
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF73");
                    if (tlv != null) {
                        packAndEncDataListener.onPackAndEncData(tlv.getValueBytes());
                        return;
                    }
                } else {
                    return;
                }
            } else if (timeout == waitForInputDataCmd) {
                if (packet.getData() != null) {
                    // The entered text is tag FF31 decoded as US-ASCII; when FF31 is missing the
                    // listener receives an empty string rather than an error.
                    BERTLV tlv = TlvUtils.parseTLV(packet.getData()).get("FF31");
                    String inputData = "";
                    if (tlv != null) {
                        try {
                            inputData = new String(tlv.getValueBytes(), "US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    waitForInputDataListener.onWaitForInputDataSucc(inputData);
                }
            } else if (timeout == loadQrCodePublicKeyCmd) {
                if (loadQrCodePublicKeyListener != null) {
                    loadQrCodePublicKeyListener.onLoadQrCodePublicKeySucc();
                }
            } else if (timeout == createQrCodeImageCmd) {
                if (createQrCodeImageListener != null) {
                    createQrCodeImageListener.onCreateQrCodeImageSucc();
                }
            } else if (timeout == getSignImageCmd) {
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(packet.getData());
                    // The signature image is the raw FF35 value, not hex text as in
                    // handleSignature.
                    BERTLV tlv = bertlvs.get("FF35");
                    getSignImageListener.onGetSignImageSucc(tlv.getValueBytes());
                }
            } else if (timeout == sendCommandCmd) {
                if (packet.getData() != null) {
                    // The whole payload, not a TLV field, is returned as hex text from byte2hex.
                    sendCommandListener.onSendCommandSucc(ByteUtils.byte2hex(packet.getData()));
                }
            } else if (timeout == getSignatureDataCmd) {
                // handleSignature reads FF35 and reports an empty value as an empty string.
                handleSignature(packet.getData());
            } else if (timeout == getRandomCodeCmd) {
                if (getRandomCodeListener == null) {
                    return;
                }
                if (packet.getData() != null) {
                    // A reply without FF40 still succeeds with an empty string; the value
                    // otherwise is hex text from byte2hex.
                    Hashtable<String, BERTLV> t = TlvUtils.parseTLV(packet.getData());
                    String random = "";
                    if (t != null && t.containsKey("FF40")) {
                        random = ByteUtils.byte2hex(t.get("FF40").getValueBytes());
                    }
                    getRandomCodeListener.onGetRandomCodeSucc(random);
                    return;
                } else {
                    // With a null payload the listener's onError is called here directly, with
                    // code 0x0013 and a fixed message instead of the MPosResultCode description.
                    getRandomCodeListener.onError(0x0013, "tlv解析错误");
                }
            } else if (timeout == encryptPinCmd) {
                if (encryptPinDataListener == null) {
                    return;
                }
                if (packet.getData() != null) {
                    // Same pattern as the random-code branch: FF07 becomes hex text, a missing
                    // FF07 gives "", and a null payload calls onError directly.
                    Hashtable<String, BERTLV> t = TlvUtils.parseTLV(packet.getData());
                    String pinBlock = "";
                    if (t != null && t.containsKey("FF07")) {
                        pinBlock = ByteUtils.byte2hex(t.get("FF07").getValueBytes());
                    }
                    encryptPinDataListener.onEncryptPinSucc(pinBlock);
                    return;
                } else {
                    encryptPinDataListener.onError(0x0013, "tlv解析错误");
                }
            } else if (timeout == activeM1CardCmd) {
                if (activeM1CardListener != null) {
                    //添加数据返回
                    String atr = "";
                    String atqa = "";
                    String sak = "";
                    if (packet.getData() != null) {
                        // DF30, DF31 and DF32 are reported as hex text for ATR, ATQA and SAK, each
                        // "" when absent; an empty reply still succeeds with three empty strings.
                        Hashtable<String, BERTLV> dataTable = TlvUtils.parseTLV(packet.getData());
                        atr = dataTable != null && dataTable.containsKey("DF30") ? ByteUtils.byte2hex(dataTable.get("DF30").getValueBytes()) : "";
                        atqa = dataTable != null && dataTable.containsKey("DF31") ? ByteUtils.byte2hex(dataTable.get("DF31").getValueBytes()) : "";
                        sak = dataTable != null && dataTable.containsKey("DF32") ? ByteUtils.byte2hex(dataTable.get("DF32").getValueBytes()) : "";
                    }
                    activeM1CardListener.onActiveM1CardSucc(atr, atqa, sak);
                }
            } else if (timeout == authM1CardCmd) {
                if (authM1CardListener != null) {
                    authM1CardListener.onAuthM1CardSucc();
                }
            } else if (timeout == readM1CardDataCmd) {
                if (readM1CardDataListener == null) return;

                String data = "";
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> dataTable = TlvUtils.parseTLV(packet.getData());
                    // DF38 becomes hex text, "" when the tag or the payload is missing; success is
                    // reported either way.
                    data = dataTable != null && dataTable.containsKey("DF38") ?
                            ByteUtils.byte2hex(dataTable.get("DF38").getValueBytes()) : "";
                }
                readM1CardDataListener.onReadM1CardDataSucc(data);
            } else if (timeout == writeM1CardDataCmd) {
                if (writeM1CardDataListener != null) {
                    writeM1CardDataListener.onWriteM1CardDataSucc();
                }
            } else if (timeout == addDataToM1CardCmd) {
                if (addDataToM1CardListener != null) {
                    addDataToM1CardListener.onAddDataToM1CardSucc();
                }
            } else if (timeout == subDataFromM1CardCmd) {
                if (subDataFromM1CardListener != null) {
                    subDataFromM1CardListener.onSubDataFromM1CardSucc();
                }
            } else if (timeout == copyDataFromM1CardCmd) {
                if (copyDataFromM1CardListener != null) {
                    copyDataFromM1CardListener.onCopyDataFromM1CardSucc();
                }
            } else if (timeout == powerOffW1CardCmd) {
                if (powerOffW1CardListener != null) {
                    powerOffW1CardListener.onPowerOffW1CardSucc();
                }
            } else if (timeout == secureReadM1CardDataCmd) {
                if (secureReadM1CardDataListener == null) return;
                byte[] data = null;
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> dataTable = TlvUtils.parseTLV(packet.getData());
                    // DF38 is passed on as raw bytes, or null when the tag or payload is missing.
                    data = dataTable != null && dataTable.containsKey("DF38")
                            ? dataTable.get("DF38").getValueBytes() : null;
                }
                secureReadM1CardDataListener.onSecureReadM1CardDataSucc(data);
            } else if (timeout == secureWriteM1CardDataCmd) {
                secureWriteM1CardDataListener.onSecureWriteM1CardDataSucc();
            } else if (timeout == encryptDataByMposCmd) {
                if (encryptDataByMposListener == null) return;
                byte[] data = null;
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> dataTable = TlvUtils.parseTLV(packet.getData());
                    // FF10 carries the result for encryptDataByMpos as raw bytes; null when the
                    // tag or payload is missing.
                    data = dataTable != null && dataTable.containsKey("FF10") ? dataTable.get("FF10").getValueBytes() : null;
                }
                encryptDataByMposListener.onEncryptDataByMposSucc(data);
            } else if (timeout == decryptDataByMposCmd) {
                if (decryptDataByMposListener == null) return;
                byte[] data = null;
                if (packet.getData() != null) {
                    Hashtable<String, BERTLV> dataTable = TlvUtils.parseTLV(packet.getData());
                    // Same FF10 extraction as for encryption, reported to
                    // decryptDataByMposListener.
                    data = dataTable != null && dataTable.containsKey("FF10") ? dataTable.get("FF10").getValueBytes() : null;
                }
                decryptDataByMposListener.onDecryptDataByMposSucc(data);
            }
        } else {
            // The full status word becomes the error code; for example SW1 0x6A with SW2 0x82
            // gives 106 * 256 + 130 = 27266 = 0x6A82.
            dispatchError(result);
        }
    }

    /**
     * Error handler.
     *
     * @param ret error code
     */
    public void dispatchError(int ret) {
        if (debugEnabled) {
            String log = "error mCommandId=" + timeout;
        }
        // The description is looked up once for every code and shared by all branches; each branch
        // below routes by the same timeout value the success path uses, so a command's reply and
        // its error reach the same listener.
        String desc = MPosResultCode.getDescription(ret);
        // Code 0x8E11 goes to cancelTradeListener ahead of all per-command routing whenever that
        // listener is set, whatever command is pending; when it is not set the code is routed like
        // any other.
        if (cancelTradeListener != null && (ret == 0x8E11)) {

            cancelTradeListener.onCancelTradeSucc();
        } else if (timeout == resetDeviceCmd) {
            // 复位
            if (resetDeviceListener == null) {
                return;
            }
            // Each branch below forwards the code and description to the pending command's
            // listener and returns quietly when that listener is null.
            resetDeviceListener.onError(ret, desc);
        } else if (timeout == getDeviceCapabilityCmd) {
            // 获取设备能力
            if (getDeviceCapabilityListener == null) {
                return;
            }
            getDeviceCapabilityListener.onError(ret, desc);
        } else if (timeout == getDateTimeCmd) {
            // 获取时间
            if (getDateTimeListener == null) {
                return;
            }
            getDateTimeListener.onError(ret, desc);
        } else if (timeout == setDateTimeCmd) {
            // 设置时间
            if (setDateTimeListener == null) {
                return;
            }
            setDateTimeListener.onError(ret, desc);
        } else if (timeout == getDeviceInfoCmd) {
            // 获取设备信息
            if (getDeviceInfoListener == null) {
                return;
            }
            getDeviceInfoListener.onError(ret, desc);
        } else if (timeout == setTerminalInfoCmd) {
            // 修改终端信息
            if (setTerminalInfoListener == null) {
                return;
            }
            setTerminalInfoListener.onError(ret, desc);
        } else if (timeout == testCommLinkCmd) {
            // 测试通信链路
            if (testCommunicationLinkListener == null) {
                return;
            }
            testCommunicationLinkListener.onError(ret, desc);
        } else if (timeout == checkIcCardOnCmd) {
            // 检测IC卡是否在位
            if (checkICCardOnListener == null) {
                return;
            }
            // The error code is dropped and reported as "no card" through the success callback, so
            // this listener never sees onError.
            checkICCardOnListener.onCheckICCardOnSucc(false);
        } else if (timeout == waitCardCmd) {
            // 等待刷卡或者插入IC卡
            if (waitingCardListener == null) {
                return;
            }
            waitingCardListener.onError(ret, desc);
        } else if (timeout == waitCardUnplugCmd) {
            if (waitingCardUnplugListener == null) {
                return;
            }
            waitingCardUnplugListener.onError(ret, desc);
        } else if (timeout == powerUpIcCardCmd) {
            // 给IC卡上电复位
            if (powerUpICCardListener == null) {
                return;
            }
            powerUpICCardListener.onError(ret, desc);
        } else if (timeout == powerDownIcCardCmd) {
            // ic卡下电
            if (powerDownICCardListener == null) {
                return;
            }
            powerDownICCardListener.onError(ret, desc);
        } else if (timeout == sendApduCmd) {
            // 发送指令给IC卡，通过下位机通道
            if (sendAPDUListener == null) {
                return;
            }
            sendAPDUListener.onError(ret, desc);
        } else if (timeout == clearScreenAndBackLightOffCmd) {
            // 清屏、关闭背光
            if (clearScreenAndBackLightOffListener == null) {
                return;
            }
            clearScreenAndBackLightOffListener.onError(ret, desc);
        } else if (timeout == setBackLightLevelCmd) {
            // 设置背光亮度
            if (setBackLightLevelListener == null) {
                return;
            }
            setBackLightLevelListener.onError(ret, desc);
        } else if (timeout == backLightOffCmd) {
            // 关闭背光
            if (backLightOffListener == null) {
                return;
            }
            backLightOffListener.onError(ret, desc);
        } else if (timeout == backLightOnCmd) {
            // 打开背光
            if (backLightOnListener == null) {
                return;
            }
            backLightOnListener.onError(ret, desc);
        } else if (timeout == clearScreenCmd) {
            // 清屏
            if (clearScreenListener == null) {
                return;
            }
            clearScreenListener.onError(ret, desc);
        } else if (timeout == displayLinesCmd) {
            // 显示文本
            if (displayLinesListener == null) {
                return;
            }
            displayLinesListener.onError(ret, desc);
        } else if (timeout == displayLinesAltCmd) {
            // 显示文本
            if (displayLinesListener == null) {
                return;
            }
            displayLinesListener.onError(ret, desc);
        } else if (timeout == beepCmd) {
            // 蜂鸣
            if (beepListener == null) {
                return;
            }
            beepListener.onError(ret, desc);
        } else if (timeout == lightOnCmd) {
            if (lightOnListener == null) {
                return;
            }
            lightOnListener.onError(ret, desc);
        } else if (timeout == lightOffCmd) {
            if (lightOffListener == null) {
                return;
            }
            lightOffListener.onError(ret, desc);
        } else if (timeout == getDeviceElectricityCmd) {
            if (getDeviceElectricityListener == null) {
                return;
            }
            getDeviceElectricityListener.onError(ret, desc);
        } else if (timeout == printCancelCmd) {
            return;
        } else if (timeout == loadX509CrtCmd) {
            if (loadX509CrtListener == null) {
                return;
            }
            loadX509CrtListener.onError(ret, desc);

        } else if (timeout == requestRsaPinCmd) {
            if (requestRSAPinListener == null) {
                return;
            }
            requestRSAPinListener.onError(ret, desc);

        } else if (timeout == getPrintStateCmd) {
            if (getPrintStateListener == null) {
                return;
            }
            getPrintStateListener.onError(ret, desc);

        } else if (timeout == printFlushCmd) {
            return;

        } else if (timeout == printCmd) {
            // 打印
            if (printListener == null) {
                return;
            }
            printListener.onError(ret, desc);

        } else if (timeout == printAckCmd) {
            return;

        } else if (timeout == writeReversalCmd) {
            // 写入冲正数据
            if (writeReversalListener == null) {
                return;
            }
            writeReversalListener.onError(ret, desc);

        } else if (timeout == readReversalCmd) {
            // 读取冲正数据
            if (readReversalListener == null) {
                return;
            }
            readReversalListener.onError(ret, desc);
        } else if (timeout == clearReversalCmd) {
            // 清除冲正数据
            if (clearReversalListener == null) {
                return;
            }
            clearReversalListener.onError(ret, desc);
        } else if (timeout == addAidCmd) {
            // 添加AID
            if (addAidListener == null) {
                return;
            }
            addAidListener.onError(ret, desc);
        } else if (timeout == setAidVersionCmd) {
            // 写入AID参数版本号
            if (setAidVersionListener == null) {
                return;
            }
            setAidVersionListener.onError(ret, desc);
        } else if (timeout == setPubKeyVersionCmd) {
            // 写入公钥参数版本号
            if (setPubKeyVersionListener == null) {
                return;
            }
            setPubKeyVersionListener.onError(ret, desc);
        } else if (timeout == clearAidsCmd) {
            // 清空AID
            if (clearAidsListener == null) {
                return;
            }
            clearAidsListener.onError(ret, desc);
        } else if (timeout == deleteAidCmd) {
            // 按AID删除
            if (deleteAidListener == null) {
                return;
            }
            deleteAidListener.onError(ret, desc);
        } else if (timeout == addPubKeyCmd) {
            // 添加公钥
            if (addPubKeyListener == null && addPubKeyCipherListener == null) {
                return;
            }
            // Same priority as the success path: the plain listener first, the cipher listener
            // only when the plain one is null.
            if (addPubKeyListener != null) {
                addPubKeyListener.onError(ret, desc);
            } else {
                addPubKeyCipherListener.onError(ret, desc);
            }
        } else if (timeout == deletePubKeyCmd) {
            // 按索引删除公钥或者删除全部公钥
            if (deletePubKeyListener == null) {
                return;
            }
            deletePubKeyListener.onError(ret, desc);
        } else if (timeout == clearPubKeysCmd) {
            if (clearPubKeysListener == null) {
                return;
            }
            clearPubKeysListener.onError(ret, desc);
        } else if (timeout == setTlvCmd) {
            // 设置TLV数描述
            if (setTLVListener == null) {
                return;
            }
            setTLVListener.onError(ret, desc);

        } else if (timeout == configDolCmd) {
            // 配置DOL项
            if (configDolListener == null) {
                return;
            }
            configDolListener.onError(ret, desc);
        } else if (timeout == getDolDataCmd) {
            // 获取DOL数据项
            if (getDolDataListener == null) {
                return;
            }
            getDolDataListener.onError(ret, desc);
        } else if (timeout == startEmvTradeCmd) {
            // 启动EMV交易
            if (startEmvTradeListener == null) {
                return;
            }
            startEmvTradeListener.onError(ret, desc);
        } else if (timeout == finalSelectCmd) {
            // finalselect
            if (finalSelectListener == null) {
                return;
            }
            finalSelectListener.onError(ret, desc);
        } else if (timeout == emvProcessCmd) {
            // 第一次调用EMV
            if (emvProcessListener == null) {
                return;
            }
            emvProcessListener.onError(ret, desc);
        } else if (timeout == emvContinueTradeCmd) {
            // 再次调用EMV交易
            if (emvContinueTradeListener == null) {
                return;
            }
            emvContinueTradeListener.onError(ret, desc);

        } else if (timeout == emvCompleteCmd) {
            // 结束EMV交易
            if (emvCompleteListener == null) {
                return;
            }
            emvCompleteListener.onError(ret, desc);
        } else if (timeout == emvStopCmd) {
            // 停止EMV
            if (emvStopListener == null) {
                return;
            }
            emvStopListener.onError(ret, desc);
        } else if (timeout == loadTrackKeyCmd) {
            // 加载磁道数据密钥
            if (loadTrackKeyListener == null) {
                return;
            }
            loadTrackKeyListener.onError(ret, desc);
        } else if (timeout == loadPinKeyCmd) {
            // 加载PIN密钥
            if (loadPinKeyListener == null) {
                return;
            }
            loadPinKeyListener.onError(ret, desc);
        } else if (timeout == loadMacKeyCmd) {
            // 加载MAC密钥
            if (loadMacKeyListener == null) {
                return;
            }
            loadMacKeyListener.onError(ret, desc);
        } else if (timeout == loadSessionKeyCmd) {
            // 加载会话密钥
            if (loadSessionKeyListener == null) {
                return;
            }
            loadSessionKeyListener.onError(ret, desc);
        } else if (timeout == calcMacCmd) {
            // 计算MAC
            if (calcMacListener == null) {
                return;
            }
            calcMacListener.onError(ret, desc);
        } else if (timeout == inputPinCmd) {
            // 输入PIN
            if (this.inputPinListener == null) {
                // Mirrors the success path: the plain listener is served first, and the two-part
                // listener is used only when the plain one is null.
                if (this.yjInputPinListener != null) {
                    this.yjInputPinListener.onError(ret, desc);
                }
                return;
            }
            this.inputPinListener.onError(ret, desc);
        } else if (timeout == getTrackDataCipherCmd || timeout == getTrackDataCipherExCmd) {
            // 获取磁道数据密文
            if (getTrackDataListener != null) {
                // getTrackDataListener is preferred; getTrackDataCipher and getTrackDataCipherEx
                // clear it before sending so their own listener is reached.
                getTrackDataListener.onError(ret, desc);
                return;
            }
            if (getTrackDataCipherListener == null) {
                return;
            }
            getTrackDataCipherListener.onError(ret, desc);
        } else if (timeout == getTrackDataPlainCmd) {
            // 获取磁道数据明文
            if (getTrackDataPlainListener == null) {
                return;
            }
            getTrackDataPlainListener.onError(ret, desc);
        } else if (timeout == getPanCipherCmd) {
            // 获取PAN密文
            if (getPANCipherListener == null) {
                return;
            }
            getPANCipherListener.onError(ret, desc);
        } else if (timeout == getPanCmd) {
            // 获取PAN明文
            if (getPANListener == null) {
                return;
            }
            getPANListener.onError(ret, desc);
        } else if (timeout == queryKeyInfoCmd) {
            // 查询密钥信息
            if (querryKeyInfoListener == null) {
                return;
            }
            querryKeyInfoListener.onError(ret, desc);
        } else if (timeout == acquireTerminalAuthenDataCmd) {
            // 获取预置终端认证数据
            if (acquireTerminalAuthenDataListener == null) {
                return;
            }
            acquireTerminalAuthenDataListener.onError(ret, desc);
        } else if (timeout == dispatchServerAuthenDataCmd) {
            // 分散计算/获取服务器认证数据
            if (dispatchServerAuthenDataListener == null) {
                return;
            }
            dispatchServerAuthenDataListener.onError(ret, desc);
        } else if (timeout == acquireKeyLoadRequestDataCmd) {
            // 获取密钥加载请求数据
            if (acquireKeyLoadRequestDataListener == null) {
                return;
            }
            acquireKeyLoadRequestDataListener.onError(ret, desc);
        } else if (timeout == updateMasterKeyByteCmd) {
            // 更新主秘钥
            if (updateMasterKeyListener == null) {
                return;
            }
            // Errors for updateMasterKeyByteCmd land here and errors for updateMasterKeyCmd in a
            // later branch; both reach updateMasterKeyListener.
            updateMasterKeyListener.onError(ret, desc);
        } else if (timeout == loadMasterKeyCmd) {
            // 输入主密钥
            if (loadMasterKeyListener == null) {
                return;
            }
            loadMasterKeyListener.onError(ret, desc);
        } else if (timeout == enterFirmwareUpdateCmd) {
            if (enterFirmwareUpdateModeListener != null) {
                enterFirmwareUpdateModeListener.onError(ret, desc);
                return;
            }
        } else if (timeout == getDeviceKeyBoardCmd) {
            if (getDeviceKeyBoardListener == null) {
                return;
            }
            getDeviceKeyBoardListener.onError(ret, desc);
        } else if (timeout == getDeviceKeyBoardCmd) {
            if (getDeviceKeyBoardListener == null) {
                return;
            }
            getDeviceKeyBoardListener.onError(ret, desc);
        } else if (timeout == getUserDataCmd) {
            // getUserDataListener is preferred, else getTaximeterDataListener; the request methods
            // clear whichever kind they are not using.
            if (getUserDataListener != null) {
                getUserDataListener.onError(ret, desc);
                return;
            }
            if (getTaximeterDataListener == null) {
                return;
            }
            getTaximeterDataListener.onError(ret, desc);
        } else if (timeout == setUserDataCmd) {
            if (setUserDataListener == null) {
                return;
            }
            setUserDataListener.onError(ret, desc);
        } else if (timeout == qpbocStartCmd) {
            //qpboc start
            if (qpbocStartListener == null) {
                return;
            }
            qpbocStartListener.onError(ret, desc);
        } else if (timeout == readOfflineFlowCmd) {
            if (readOfflineFlowListener == null) {
                return;
            }
            readOfflineFlowListener.onError(ret, desc);
        } else if (timeout == deleteOfflineFlowCmd) {
            if (deleteOfflineFlowListener == null) {
                return;
            }
            deleteOfflineFlowListener.onError(ret, desc);
        } else if (timeout == deleteAllOfflineFlowCmd) {
            if (deleteAllOfflineFlowListener == null) {
                return;
            }
            deleteAllOfflineFlowListener.onError(ret, desc);
        } else if (timeout == getOfflineFlowNumCmd) {
            if (getOfflineFlowNumListener == null) {
                return;
            }
            getOfflineFlowNumListener.onError(ret, desc);
        } else if (timeout == createKeyPairCmd) {
            if (createKeyPairListener == null) {
                return;
            }
            createKeyPairListener.onError(ret, desc);
        } else if (timeout == updateMasterKeyCmd) {
            if (updateMasterKeyListener == null) {
                return;
            }
            // Errors for updateMasterKeyCmd reach the same listener as updateMasterKeyByteCmd
            // errors above.
            updateMasterKeyListener.onError(ret, desc);
        } else if (timeout == getCipherDataCmd) {
            if (getCipherDataListener == null) {
                return;
            }
            getCipherDataListener.onError(ret, desc);
        } else if (timeout == waitForInputDataCmd) {
            if (waitForInputDataListener == null) {
                return;
            }
            waitForInputDataListener.onError(ret, desc);
        } else if (timeout == sendCommandCmd) {
            if (sendCommandListener == null) {
                return;
            }
            sendCommandListener.onError(ret, desc);
        } else if (timeout == loadQrCodePublicKeyCmd) {
            if (loadQrCodePublicKeyListener == null) {
                return;
            }
            loadQrCodePublicKeyListener.onError(ret, desc);
        } else if (timeout == createQrCodeImageCmd) {
            if (createQrCodeImageListener == null) {
                return;
            }
            createQrCodeImageListener.onError(ret, desc);
        } else if (timeout == getSignImageCmd) {
            if (getSignImageListener == null) {
                return;
            }
            getSignImageListener.onError(ret, desc);
        } else if (timeout == getSignatureDataCmd) {
            if (getSignatureDataListener == null) {
                return;
            }
            getSignatureDataListener.onError(ret, desc);
        } else if (timeout == getRandomCodeCmd) {
            if (getRandomCodeListener == null) {
                return;
            }
            getRandomCodeListener.onError(ret, desc);
        } else if (timeout == encryptPinCmd) {
            if (encryptPinDataListener == null) {
                return;
            }
            encryptPinDataListener.onError(ret, desc);
        } else if (timeout == activeM1CardCmd) { // 激活M1Card
            if (activeM1CardListener == null) {
                return;
            }
            activeM1CardListener.onError(ret, desc);
        } else if (timeout == authM1CardCmd) { // 验证M1Card
            if (authM1CardListener == null) {
                return;
            }
            authM1CardListener.onError(ret, desc);
        } else if (timeout == readM1CardDataCmd) { // 读取M1Card数据
            if (readM1CardDataListener == null) {
                return;
            }
            readM1CardDataListener.onError(ret, desc);
        } else if (timeout == writeM1CardDataCmd) { // 写入M1Card数据
            if (writeM1CardDataListener == null) {
                return;
            }
            writeM1CardDataListener.onError(ret, desc);
        } else if (timeout == addDataToM1CardCmd) {
            if (addDataToM1CardListener == null) {
                return;
            }
            addDataToM1CardListener.onError(ret, desc);
        } else if (timeout == subDataFromM1CardCmd) {
            if (subDataFromM1CardListener == null) {
                return;
            }
            subDataFromM1CardListener.onError(ret, desc);
        } else if (timeout == copyDataFromM1CardCmd) {
            if (copyDataFromM1CardListener == null) {
                return;
            }
            copyDataFromM1CardListener.onError(ret, desc);
        } else if (timeout == powerOffW1CardCmd) {
            if (powerOffW1CardListener == null) {
                return;
            }
            powerOffW1CardListener.onError(ret, desc);
        } else if (timeout == secureReadM1CardDataCmd) {
            if (secureReadM1CardDataListener == null) {
                return;
            }
            secureReadM1CardDataListener.onError(ret, desc);
        } else if (timeout == decryptDataByMposCmd) {
            decryptDataByMposListener.onError(ret, desc);
        } else if (timeout == secureWriteM1CardDataCmd) {
            secureWriteM1CardDataListener.onError(ret, desc);
        } else if (timeout == encryptDataByMposCmd) {
            encryptDataByMposListener.onError(ret, desc);
        } else {
            // An id with no branch, or sendRequest never called, means the error is dropped
            // without any callback.
            return;
        }
    }

    @Override
    public void onProgressData(byte[] originData) {
        // Progress frames are forwarded only while waitCardCmd is pending; during any other
        // command they are ignored.
        if (timeout == waitCardCmd) {

            // The prompt table is rebuilt on every frame. The lookup key is the whole frame as
            // upper-case hex, so only a two-byte frame such as 0xCE 0x11 can match an entry
            // ("CE11"); any other frame yields null, which is still passed to onProgressMsg.
            Dictionary<String, String> tag = new Hashtable<String, String>();
            tag.put("CE01", "请刷卡");
            tag.put("CE02", "请确认卡号");
            tag.put("CE03", "请输入密码");
            tag.put("CE04", "不支持的指令");
            tag.put("CE05", "非法参数");
            tag.put("CE06", "Data域内容有误");
            tag.put("CE07", "Le不为0");
            tag.put("CE08", "用户操作超时");
            tag.put("CE09", "用户取消操作");
            tag.put("CE0A", "请重刷");
            tag.put("CE10", "请插卡");
            tag.put("CE11", "请刷卡或插入IC卡");
            tag.put("CE12", "请插入IC卡");
            String decode = tag.get(StringUtil.bytesToHexString(originData, originData.length).toUpperCase());

            waitingCardListener.onProgressMsg(decode);

        }
    }

    @Override
    public CommandBuilder getReaderParams() {
        // Builds a new CommandBuilder on each call; the request methods and onDataReceived use
        // only the one stored in commandBuilder below.
        return new CommandBuilder();
    }

    /**
     * Set by a field initializer that calls the overridable getReaderParams. In Java that runs
     * after the superclass constructor but before a subclass's own field initializers, so an
     * override must not rely on subclass fields.
     */
    public CommandBuilder commandBuilder = getReaderParams();

    private void handleTrackDataPlain(byte[] data) {
        // Plain track data reaches only getTrackDataPlainListener; without it the reply is dropped
        // before parsing.
        if (getTrackDataPlainListener == null) {
            return;
        }
        Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(data);
        BERTLV tempTlv = null;
        String track1 = null;
        String track2 = null;
        String track3 = null;
        try {
            // All three tracks FF0B, FF0C and FF0D must be present, even with empty values; the
            // first missing one dispatches code 0x0013 and stops, so no partial result is ever
            // delivered.
            tempTlv = bertlvs.get("FF0B");
            if (tempTlv == null) {

                dispatchError(0x0013);
                return;
            }
            track1 = new String(tempTlv.getValueBytes(), "US-ASCII");
            tempTlv = bertlvs.get("FF0C");
            if (tempTlv == null) {

                dispatchError(0x0013);
                return;
            }
            track2 = new String(tempTlv.getValueBytes(), "US-ASCII");
            tempTlv = bertlvs.get("FF0D");
            if (tempTlv == null) {

                dispatchError(0x0013);
                return;
            }
            track3 = new String(tempTlv.getValueBytes(), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            dispatchError(0x0013);
            return;
        }

        // Each track is US-ASCII text; success is reported only after all three tags were found.
        getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2,
                track3);
    }

    private void handleTrackData(byte[] data) {
        // Serves getTrackDataCipher, getTrackDataCipherEx and getTrackData; a reply is dropped
        // only when both possible listeners are null.
        if (getTrackDataCipherListener == null && getTrackDataListener == null) {
            return;
        }
        // Later lookups overwrite earlier ones, so the order of the tags below defines which value
        // wins for each track slot.
        Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(data);
        BERTLV tempTlv = null;
        String cardExpireData = null;
        String track1 = null;
        String track2 = null;
        String track3 = null;
        String trackRandom = null;

        try {
            // The expiry in 5F24 is decoded as US-ASCII text and may stay null.
            tempTlv = bertlvs.get("5F24");
            if (tempTlv != null) {
                cardExpireData = new String(tempTlv.getValueBytes(),
                        "US-ASCII");
            }
            // FF23, FF24 and FF25 hold tracks 1 to 3, each rendered as hex text by
            // StringUtil.bytesToHexString over its full length.
            tempTlv = bertlvs.get("FF23");
            if (tempTlv != null) {
                track1 = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                        tempTlv.getValueBytes().length);
            }
            tempTlv = bertlvs.get("FF24");
            if (tempTlv != null) {
                track2 = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                        tempTlv.getValueBytes().length);
            }
            tempTlv = bertlvs.get("FF25");
            if (tempTlv != null) {
                track3 = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                        tempTlv.getValueBytes().length);
            }
            // the KSN is reported in the track 1 slot
            tempTlv = bertlvs.get("DF01");
            if (tempTlv != null) {
                track1 = ByteUtils.byte2hex(tempTlv.getValueBytes());
            }
            // FF08, when present, replaces track 2 and sets track 3 to an empty string, so a reply
            // with FF08 always passes the check below.
            tempTlv = bertlvs.get("FF08");
            if (tempTlv != null) {
                track2 = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                        tempTlv.getValueBytes().length);
                track3 = "";
            }

            // FF40 becomes trackRandom, which only getTrackDataListener receives.
            tempTlv = bertlvs.get("FF40");
            if (tempTlv != null) {
                trackRandom = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                        tempTlv.getValueBytes().length);
            }
            // Fails only when neither track 2 nor track 3 was produced; track 1 and the expiry may
            // stay null. For example a reply with just FF23 and DF01 fails, while one with FF25
            // alone succeeds.
            if (track2 == null && track3 == null) {
                dispatchError(0x0013);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            dispatchError(0x0013);
            return;
        }
        // getTrackDataListener gets an MposTrackData with every field including trackRandom;
        // otherwise the cipher listener receives the three tracks and the expiry as separate
        // strings.
        if (getTrackDataListener != null) {
            MposTrackData trackData = new MposTrackData();
            trackData.setCardExpireData(cardExpireData);
            trackData.setTrack1(track1);
            trackData.setTrack2(track2);
            trackData.setTrack3(track3);
            trackData.setTrackRandom(trackRandom);
            getTrackDataListener.onGetTrackDataSucc(trackData);
        } else {
            getTrackDataCipherListener.onGetTrackDataCipherSucc(track1,
                    track2, track3, cardExpireData);
        }
    }

    private void handlePanCipher(byte[] data) {
        // The PAN block must be in tag FF0F; it is delivered as hex text over its full length.
        if (getPANCipherListener == null) {
            return;
        }
        Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(data);
        BERTLV tempTlv = null;
        String panBlock = null;

        tempTlv = bertlvs.get("FF0F");
        if (tempTlv == null) {
            dispatchError(0x0013);
            return;
        }
        panBlock = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                tempTlv.getValueBytes().length);
        getPANCipherListener.onGetPANCipherSucc(panBlock);
    }

    private void handlePan(byte[] data) {
        // The PAN must be in tag FF03 and is decoded as US-ASCII; a missing tag dispatches code
        // 0x0013.
        if (getPANListener == null) {
            return;
        }
        try {
            Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(data);
            BERTLV tempTlv = null;
            String pan = null;

            tempTlv = bertlvs.get("FF03");
            if (tempTlv == null) {
                dispatchError(0x0013);
                return;
            }
            pan = new String(tempTlv.getValueBytes(), "US-ASCII");
            getPANListener.onGetPANSucc(pan);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dispatchError(0x0013);
        }
    }

    private void handleSignature(byte[] data) {
        // Tag FF35 is required. An empty value is reported as an empty string rather than an
        // error, and any other value becomes hex text.
        BERTLV tempTlv = TlvUtils.parseTLV(data).get("FF35");
        if (tempTlv == null) {
            dispatchError(0x0013);
            return;
        }
        if (tempTlv.getValueBytes().length == 0) {
            getSignatureDataListener.onGetSignatureData("");
        } else {
            String signature = StringUtil.bytesToHexString(tempTlv.getValueBytes(),
                    tempTlv.getValueBytes().length);
            getSignatureDataListener.onGetSignatureData(signature);
        }
    }

    private void handleReadReversal(byte[] data) {
        // The reversal data is the raw FF5E value; a missing tag dispatches code 0x0013.
        if (readReversalListener == null) {
            return;
        }

        Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(data);
        BERTLV tempTlv = null;

        tempTlv = bertlvs.get("FF5E");
        if (tempTlv == null) {

            dispatchError(0x0013);
            return;
        }
        readReversalListener.onReadReversalSucc(tempTlv.getValueBytes());
    }

    private MPosDeviceInfo parseDeviceInfo(byte[] data) {
        // Every tag is optional: a missing tag leaves its field as MPosDeviceInfo sets it, and
        // each decoding failure is printed and skipped, so a result is always returned.
        Hashtable<String, BERTLV> bertlvs = null;
        MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
        bertlvs = TlvUtils.parseTLV(data);
        // The manufacturer code is taken only when FF1C holds exactly one byte; otherwise it stays
        // null, which the getDeviceInfoCmd branch accepts without comparison.
        BERTLV bertlvManufacturerCode = bertlvs.get("FF1C");
        if (bertlvManufacturerCode != null) {
            if (bertlvManufacturerCode.getValueBytes() != null) {
                if (bertlvManufacturerCode.getValueBytes().length == 1) {
                    deviceInfo.manufacturerCode = bertlvManufacturerCode
                            .getValueBytes()[0];
                }
            }
        }
        BERTLV bertlvDeviceSN = bertlvs.get("FF21");
        if (bertlvDeviceSN != null) {
            try {
                deviceInfo.deviceSN = new String(
                        bertlvDeviceSN.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        BERTLV bertlvPinpadSN = bertlvs.get("FF22");
        if (bertlvPinpadSN != null) {
            try {
                deviceInfo.pinpadSN = new String(
                        bertlvPinpadSN.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // FF26, FF27, FF28 and FF2A hold the user, control, boot and file-system software
        // versions, each decoded as US-ASCII.
        BERTLV tempTlv = bertlvs.get("FF26"); // 软件版本信息

        if (tempTlv != null) {
            try {

                if (null != tempTlv.getValueBytes()) {
                    deviceInfo.userSoftVer = new String(tempTlv.getValueBytes(),
                            "US-ASCII");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tempTlv = bertlvs.get("FF27");
        if (tempTlv != null) {
            try {
                deviceInfo.ctrlSoftVer = new String(tempTlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tempTlv = bertlvs.get("FF28");
        if (tempTlv != null) {
            try {
                deviceInfo.bootSoftVer = new String(tempTlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tempTlv = bertlvs.get("FF2A");
        if (tempTlv != null) {
            try {
                deviceInfo.filesysSoftVer = new String(
                        tempTlv.getValueBytes(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tempTlv = bertlvs.get("FF53");
        if (tempTlv != null) {
            try {
                // FF53 is stored as hex text here, whereas the getUserDataCmd branch decodes the
                // same tag as US-ASCII.
                deviceInfo.terminalSn = ByteUtils.byte2hex(tempTlv.getValueBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tempTlv = bertlvs.get("FF76");
        if (tempTlv != null) {
            try {
                deviceInfo.clientSN = new String(tempTlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tempTlv = bertlvs.get("FF29");
        if (tempTlv != null) {
            try {
                deviceInfo.hardwareVer = new String(tempTlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tempTlv = bertlvs.get("FF1E");
        if (tempTlv != null) {
            try {
                deviceInfo.hardwareSN = new String(tempTlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // FF69 and FF6A are kept as raw bytes for the EMV parameter and public key versions.
        tempTlv = bertlvs.get("FF69");
        if (tempTlv != null) {
            deviceInfo.emvParamVersion = tempTlv.getValueBytes();
        }
        // When both DF01 and DF37 are present, DF37 wins because it is applied last; each is
        // stored as hex text.
        tempTlv = bertlvs.get("DF01");
        BERTLV tempTlv2 = bertlvs
                .containsKey("DF37") ? bertlvs
                .get("DF37") : null;
        if (tempTlv != null) {
            deviceInfo.ksn = ByteUtils.byte2hex(tempTlv.getValueBytes());
        }
        if (tempTlv2 != null) {
            deviceInfo.ksn = ByteUtils.byte2hex(tempTlv2.getValueBytes());
        }

        tempTlv = bertlvs.get("FF6A");
        if (tempTlv != null) {
            deviceInfo.publicKeyVersion = tempTlv.getValueBytes();
        }
        // An empty FF2F value leaves capability unset here, while handleDeviceCapability builds an
        // MPosCapability from whatever FF2F holds.
        tempTlv = bertlvs.get("FF2F");
        if (tempTlv != null
                && tempTlv.getValueBytes() != null
                && tempTlv.getValueBytes().length > 0) {
            MPosCapability capability = new MPosCapability(
                    tempTlv.getValueBytes());
            deviceInfo.capability = capability;
        }
        //电量的扩展
        tempTlv = bertlvs.get("FF30");
        if (tempTlv != null
                && tempTlv.getValueBytes() != null
                && tempTlv.getValueBytes().length > 0) {
            // Only the first FF30 byte is used, converted with Java's signed byte cast: 0x50 gives
            // "80", and bytes from 0x80 upward give negative text such as "-56" for 0xC8.
            deviceInfo.electPercent = String.valueOf((int) tempTlv.getValueBytes()[0]);
        }
        //增加了机型的支持

        tempTlv = bertlvs.get("FF1F");

        if (tempTlv != null) {
            try {
                // FF1F holds the product model as US-ASCII text.
                deviceInfo.productModel = new String(tempTlv.getValueBytes(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return deviceInfo;
    }

    private void handleDeviceCapability(byte[] data) {
        // The capability comes from tag FF2F; a missing tag dispatches code 0x0013.
        if (getDeviceCapabilityListener == null) {
            return;
        }
        Hashtable<String, BERTLV> bertlvs = TlvUtils.parseTLV(data);
        BERTLV tempTlv = bertlvs.get("FF2F");

        if (tempTlv == null) {

            dispatchError(0x0013);
            return;
        }
        MPosCapability capability = new MPosCapability(tempTlv.getValueBytes());
        getDeviceCapabilityListener.onGetDeviceCapabilitySucc(capability);
    }

    private BasicReaderListeners.CardType parseCardType(byte[] data) {
        BasicReaderListeners.CardType cardType = null;
        if (data != null) {
            int length = data.length;
        }
        if (data[0] == 0x00) {
            cardType = BasicReaderListeners.CardType.IC_CARD;
        } else if (data[0] == (byte) 0xFF) {
            cardType = BasicReaderListeners.CardType.MAGNETIC_CARD;
        }
        return cardType;
    }

    private BasicReaderListeners.DeviceElectricity parseDeviceElectricity(byte[] data) {
        BasicReaderListeners.DeviceElectricity deviceElectricity = null;
        if (data != null) {
            int length = data.length;
        }
        if (data[0] == 0x00) {
            deviceElectricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
        } else if (data[1] == 0x01) {
            deviceElectricity = BasicReaderListeners.DeviceElectricity.NEED_CHARGE;
        } else if (data[2] == 0x02) {
            deviceElectricity = BasicReaderListeners.DeviceElectricity.LOW_BATTERY;
        } else if (data[3] == 0x03) {
            deviceElectricity = BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;
        } else if (data[4] == 0x04) {
            deviceElectricity = BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;
        } else if (data[5] == 0x05) {
            deviceElectricity = BasicReaderListeners.DeviceElectricity.FULL_BATTERY;
        }
        return deviceElectricity;
    }

    /**
     * 复位
     *
     * @param resetDeviceListener
     */
    public synchronized void resetDevice(BasicReaderListeners.ResetDeviceListener resetDeviceListener) {
        // Like every request method here, the listener and the id are stored before sending, so a
        // reply arriving at once already finds the right branch. An exception while building or
        // sending is only printed: no callback fires, and timeout keeps the new id.
        this.resetDeviceListener = resetDeviceListener;
        timeout = resetDeviceCmd;
        try {
            sendRequest(commandBuilder.buildResetDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void downloadFile(String path, DownloadCallback callback) {
        // Delegates to the inherited download and touches neither timeout nor any listener, so a
        // pending command's routing is left as it was.
        super.download(path, callback);

    }


    /**
     * 升级固件
     *
     * @param listener
     */
    public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
        // Not synchronized, unlike most request methods. The frame is a fixed byte sequence
        // written with sendBytes rather than built by commandBuilder, with 20 * 1000 = 20000 as
        // the second argument.
        enterFirmwareUpdateModeListener = listener;
        timeout = enterFirmwareUpdateCmd;
        byte[] result = new byte[]{(byte) 0xf6, 0x00, 0x07, 0x53, 0x44, (byte) 0xdd, 0x5a, (byte) 0xa5, 0x00, (byte) 0xff, (byte) 0xca, 0x03};
        sendBytes(result, 20 * 1000);


    }

    @Override
    public void onTimeout2() {
        // Link timeouts are reported to whichever command timeout currently names.
        dispatchError(0x0003);//通信超时
    }

    /**
     * 获取设备电量
     *
     * @param getDeviceElectricityListener
     */
    public synchronized void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener getDeviceElectricityListener) {
        // The reply is decoded in the getDeviceElectricityCmd branch from tag FF54.
        this.getDeviceElectricityListener = getDeviceElectricityListener;
        timeout = getDeviceElectricityCmd;
        try {
            sendRequest(commandBuilder.buildGetDeviceElectricity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param getDeviceCapabilityListener
     */
    public synchronized void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener getDeviceCapabilityListener) {
        this.getDeviceCapabilityListener = getDeviceCapabilityListener;
        // The reply is decoded by handleDeviceCapability from tag FF2F.
        timeout = getDeviceCapabilityCmd;
        try {
            sendRequest(commandBuilder.buildGetDeviceCapability());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getDateTime(BasicReaderListeners.GetDateTimeListener getDateTimeListener) {
        this.getDateTimeListener = getDateTimeListener;
        // The reply's payload is taken as ASCII date-time text.
        timeout = getDateTimeCmd;

        try {
            sendRequest(commandBuilder.buildGetDateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setDateTime(String dateTimeStr, BasicReaderListeners.SetDateTimeListener setDateTimeListener) {
        this.setDateTimeListener = setDateTimeListener;
        timeout = setDateTimeCmd;
        try {
            sendRequest(commandBuilder.buildSetDateTime(dateTimeStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener getDeviceInfoListener, byte expectedManufacturerCode) {
        this.getDeviceInfoListener = getDeviceInfoListener;
        // Stored before sending because the success branch compares against it; being static, it
        // is replaced for every instance by each call.
        CommandReader.expectedManufacturerCode = expectedManufacturerCode;
        timeout = getDeviceInfoCmd;
        try {
            sendRequest(commandBuilder.buildGetDeviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setTerminalInfo(MPosTerminalInfo terminalInfo, BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener) {
        this.setTerminalInfoListener = setTerminalInfoListener;
        // The reply only confirms success.
        timeout = setTerminalInfoCmd;
        try {
            sendRequest(commandBuilder.buildSetTerminalInfo(terminalInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void testCommunicationLink(BasicReaderListeners.TestCommunicationLinkListener testCommunicationLinkListener) {
        this.testCommunicationLinkListener = testCommunicationLinkListener;
        // The reply only confirms success; errors reach testCommunicationLinkListener.onError.
        timeout = testCommLinkCmd;
        try {
            sendRequest(commandBuilder.buildTestCommunicationLink());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void checkIcCardOn(BasicReaderListeners.CheckICCardOnListener checkICCardOnListener) {
        this.checkICCardOnListener = checkICCardOnListener;
        // Both outcomes reach onCheckICCardOnSucc: true on success, false for any error.
        timeout = checkIcCardOnCmd;
        try {
            sendRequest(commandBuilder.buildCheckIcCardOn());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void waitCard(BasicReaderListeners.WaitCardType waitCardType, String hintTitle, String hintContent, int timeOutSeconds, BasicReaderListeners.WaitingCardListener listener) {
        this.waitingCardListener = listener;
        timeout = waitCardCmd;
        try {
            // The host-side argument is fixed at 60 * 1000 = 60000 and does not follow
            // timeOutSeconds, which only goes into the frame.
            postExchange(commandBuilder.buildWaitCard(waitCardType, hintTitle, hintContent, timeOutSeconds), 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兼容的接口
     * @param waitCardType
     * @param pbocHintTitle
     * @param pbocHintContent
     * @param fallbackHintTitle
     * @param fallbackHintContent
     * @param timeOutSeconds
     * @param listener
     */
    public synchronized void waitCardMulti(BasicReaderListeners.WaitCardType waitCardType, String pbocHintTitle, String pbocHintContent, String fallbackHintTitle, String fallbackHintContent, int timeOutSeconds, BasicReaderListeners.WaitingCardListener listener) {
        this.waitingCardListener = listener;
        timeout = waitCardCmd;
        try {
            // Shares waitCardCmd and listener with waitCard, so progress frames and the FF4E card
            // type are handled the same way; the host-side argument is again fixed at 60000.
            postExchange(commandBuilder.buildWaitCardMulti(waitCardType, pbocHintTitle, pbocHintContent, fallbackHintTitle, fallbackHintContent, timeOutSeconds), 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void waitCardUnplug(int timeOutSeconds, BasicReaderListeners.WaitingCardUnplugListener listener) {
        this.waitingCardUnplugListener = listener;
        timeout = waitCardUnplugCmd;
        try {
            // Sent with sendRequest, so unlike waitCard no host-side wait is passed here;
            // timeOutSeconds goes only into the frame.
            sendRequest(commandBuilder.buildWaitCardUnplug(timeOutSeconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void powerUpIcCard(byte slotNoIn, BasicReaderListeners.PowerUpICCardListener listener) {
        this.powerUpICCardListener = listener;
        timeout = powerUpIcCardCmd;
        try {
            // The reply's FF4F tag, if any, becomes the ATR text.
            sendRequest(commandBuilder.buildPowerUpIcCard(slotNoIn));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void powerDownIcCard(byte slotNoIn, BasicReaderListeners.PowerDownICCardListener listener) {
        this.powerDownICCardListener = listener;
        timeout = powerDownIcCardCmd;
        try {
            sendRequest(commandBuilder.buildPowerDownIcCard(slotNoIn));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void sendApdu(byte slotNoIn, byte[] apdu, BasicReaderListeners.SendAPDUListener listener) {
        this.sendAPDUListener = listener;
        timeout = sendApduCmd;
        try {
            // The reply's FF4D tag holds the card's answer bytes.
            sendRequest(commandBuilder.buildSendApdu(slotNoIn, apdu));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearScreenAndBackLightOff(BasicReaderListeners.ClearScreenAndBackLightOffListener listener) {
        this.clearScreenAndBackLightOffListener = listener;
        timeout = clearScreenAndBackLightOffCmd;
        try {
            sendRequest(commandBuilder.buildClearScreenAndBackLightOff());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setBackLightLevel(byte levelIn, BasicReaderListeners.SetBackLightLevelListener listener) {
        this.setBackLightLevelListener = listener;
        timeout = setBackLightLevelCmd;
        try {
            sendRequest(commandBuilder.buildSetBackLightLevel(levelIn));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void backLightOff(BasicReaderListeners.BackLightOffListener listener) {
        this.backLightOffListener = listener;
        timeout = backLightOffCmd;
        try {
            sendRequest(commandBuilder.buildBackLightOff());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void backLightOn(BasicReaderListeners.BackLightOnListener listener) {
        this.backLightOnListener = listener;
        timeout = backLightOnCmd;
        try {
            sendRequest(commandBuilder.buildBackLightOn());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearScreen(BasicReaderListeners.ClearScreenListener listener) {
        this.clearScreenListener = listener;
        timeout = clearScreenCmd;
        try {
            sendRequest(commandBuilder.buildClearScreen());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void displayLines(int lineNo, int column, String text, boolean reverse, int format, BasicReaderListeners.DisplayLinesListener listener) {
        this.displayLinesListener = listener;
        timeout = displayLinesCmd;
        try {
            // Uses displayLinesCmd, while the list overload uses displayLinesAltCmd; both report
            // to displayLinesListener.
            sendRequest(commandBuilder.buildDisplayLines(lineNo, column, text, reverse, format));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void displayLines(ArrayList<MPosScreenLine> mPosScreenLines, boolean isImmediately, int timeoutMs, BasicReaderListeners.DisplayLinesListener listener) {
        this.displayLinesListener = listener;
        timeout = displayLinesAltCmd;
        try {
            // timeoutMs is both placed in the frame and passed as postExchange's second argument.
            postExchange(commandBuilder.buildDisplayScreenLines(mPosScreenLines, isImmediately, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void beep(int beepTimes, BasicReaderListeners.BeepListener beepListener) {
        this.beepListener = beepListener;
        timeout = beepCmd;
        try {
            sendRequest(commandBuilder.buildBeep(beepTimes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void lightOn(BasicReaderListeners.LightOnListener lightOnListener) {
        this.lightOnListener = lightOnListener;
        timeout = lightOnCmd;
        try {
            // Only the stored id, lightOnCmd here and lightOffCmd in lightOff, separates the two
            // replies; the builder call differs only in its 1 or 0 argument.
            sendRequest(commandBuilder.buildLight(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void lightOff(BasicReaderListeners.LightOffListener lightOffListener) {
        this.lightOffListener = lightOffListener;
        timeout = lightOffCmd;
        try {
            sendRequest(commandBuilder.buildLight(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getDeviceKeyBoard(String hint, List<String> keys, BasicReaderListeners.GetDeviceKeyBoardListener getDeviceKeyBoardListener, int timeoutMs) {
        this.getDeviceKeyBoardListener = getDeviceKeyBoardListener;
        timeout = getDeviceKeyBoardCmd;
        try {
            // Shares getDeviceKeyBoardCmd with readKeyBoardWithPrompt; only the builder method
            // differs.
            postExchange(commandBuilder.buildGetDeviceKeyBoard(hint, keys, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兼容旧版本的带提示信息的键盘读取
     *
     * @param hint
     * @param keys
     * @param getDeviceKeyBoardListener
     * @param timeoutMs
     */
    public synchronized void readKeyBoardWithPrompt(String hint, List<String> keys, BasicReaderListeners.GetDeviceKeyBoardListener getDeviceKeyBoardListener, int timeoutMs) {
        this.getDeviceKeyBoardListener = getDeviceKeyBoardListener;
        timeout = getDeviceKeyBoardCmd;
        try {
            postExchange(commandBuilder.buildReadKeyBoardWithPrompt(hint, keys, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打印机状态
     *
     * @param getPrintStateListener
     */
    public synchronized void getPrintState(BasicReaderListeners.GetPrintStateListener getPrintStateListener) {
        this.getPrintStateListener = getPrintStateListener;
        timeout = getPrintStateCmd;
        try {
            // Here, unlike most request methods, a failure while building or sending is reported
            // at once with code 0x0FFF; because timeout is already set, dispatchError routes it to
            // getPrintStateListener.
            sendRequest(commandBuilder.buildGetPrintState());
        } catch (Exception e) {
            dispatchError(0x0FFF);
            e.printStackTrace();
        }
    }

    /**
     * 打印数据
     *
     * @param printMode
     * @param lineList
     * @param timeoutMs
     * @param listener
     */
    public synchronized void print(int printMode, ArrayList<MPosPrintLine> lineList,
                                   int timeoutMs, BasicReaderListeners.PrintListener listener) {
        printListener = listener;
        timeout = printCmd;
        try {
            // A build or send failure is reported with code 0x0FFF to printListener, which is
            // already stored.
            postExchange(commandBuilder.buildPrint(printMode, lineList), timeoutMs);
        } catch (Exception e) {
            dispatchError(0x0FFF);
            e.printStackTrace();
        }
    }

    /**
     * 打印数据
     *
     * @param printMode
     * @param lineList
     * @param timeoutMs
     * @param listener
     */
    public synchronized void printLines(int printMode, ArrayList<MPosPrintLine> lineList,
                                        int timeoutMs, BasicReaderListeners.PrintListener listener) {
        printListener = listener;
        timeout = printCmd;
        try {
            // Same request as print, with the same id, listener and 0x0FFF failure reporting.
            postExchange(commandBuilder.buildPrint(printMode, lineList), timeoutMs);
        } catch (Exception e) {
            dispatchError(0x0FFF);
            e.printStackTrace();
        }
    }

    /**
     * 获取用户数据
     *
     * @param dataId
     * @param timeoutMs
     */
    public synchronized void getUserData(final int dataId, BasicReaderListeners.GetUserDataListener getUserDataListener, int timeoutMs) {
        this.getUserDataListener = getUserDataListener;
        // The taximeter listener is cleared so the shared getUserDataCmd reply reaches only
        // getUserDataListener.
        this.getTaximeterDataListener = null;
        timeout = getUserDataCmd;
        try {
            postExchange(commandBuilder.buildGetUserData(dataId, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getTaximeterData(BasicReaderListeners.GetTaximeterDataListener getTaximeterDataListener, int timeoutMs) {
        this.getTaximeterDataListener = getTaximeterDataListener;
        this.getUserDataListener = null;
        timeout = getUserDataCmd;
        try {
            // dataId is fixed at 99 for taximeter data; getUserDataListener was cleared so only
            // the UserData callback fires.
            postExchange(commandBuilder.buildGetUserData(99, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void readTaximeterData(BasicReaderListeners.GetTaximeterDataListener getTaximeterDataListener, int timeoutMs) {
        this.getTaximeterDataListener = getTaximeterDataListener;
        this.getUserDataListener = null;
        timeout = getUserDataCmd;
        try {
            // Same request as getTaximeterData.
            postExchange(commandBuilder.buildGetUserData(99, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户数据
     *
     * @param userData
     * @param timeoutMs
     */
    public synchronized void setUserData(UserData userData, BasicReaderListeners.SetUserDataListener setUserDataListener, int timeoutMs) {
        this.setUserDataListener = setUserDataListener;
        timeout = setUserDataCmd;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildSetUserData(userData, timeoutMs), timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入冲正数据
     *
     * @param keyDownData
     * @param writeReversalListener
     */
    public synchronized void writeReversal(byte[] keyDownData, BasicReaderListeners.WriteReversalListener writeReversalListener) {
        this.writeReversalListener = writeReversalListener;
        timeout = writeReversalCmd;
        try {
            // The reply only confirms success.
            sendRequest(commandBuilder.buildWriteReversal(keyDownData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取冲正数据
     *
     * @param readReversalListener
     */
    public synchronized void readReversal(BasicReaderListeners.ReadReversalListener readReversalListener) {
        this.readReversalListener = readReversalListener;
        timeout = readReversalCmd;
        try {
            // The reply is decoded by handleReadReversal from FF5E.
            sendRequest(commandBuilder.buildReadReversal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除冲正数据
     *
     * @param clearReversalListener
     */
    public synchronized void clearReversal(BasicReaderListeners.ClearReversalListener clearReversalListener) {
        this.clearReversalListener = clearReversalListener;
        timeout = clearReversalCmd;
        try {
            sendRequest(commandBuilder.buildClearReversal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空AID
     *
     * @param clearAidsListener
     */
    public synchronized void clearAids(BasicReaderListeners.ClearAidsListener clearAidsListener) {
        this.clearAidsListener = clearAidsListener;
        timeout = clearAidsCmd;
        try {
            sendRequest(commandBuilder.buildClearAids());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加AID
     *
     * @param mPosAID
     * @param addAidListener
     */
    public synchronized void addAid(MPosAID mPosAID, BasicReaderListeners.AddAidListener addAidListener) {
        this.addAidListener = addAidListener;
        timeout = addAidCmd;
        try {
            // Shares addAidCmd with addAidByBytes; the reply only confirms success.
            sendRequest(commandBuilder.buildAddAid(mPosAID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AID版本号
     *
     * @param aidVersion
     * @param setAidVersionListener
     */
    public synchronized void setAidVersion(byte[] aidVersion, BasicReaderListeners.SetAidVersionListener setAidVersionListener) {
        this.setAidVersionListener = setAidVersionListener;
        timeout = setAidVersionCmd;
        try {
            sendRequest(commandBuilder.buildSetAidVersion(aidVersion));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按AID删除
     *
     * @param mPosDeleteAIDParameter
     * @param deleteAidListener
     */
    public synchronized void deleteAid(MPosDeleteAIDParameter mPosDeleteAIDParameter, BasicReaderListeners.DeleteAidListener deleteAidListener) {
        this.deleteAidListener = deleteAidListener;
        timeout = deleteAidCmd;
        try {
            sendRequest(commandBuilder.buildDeleteAid(mPosDeleteAIDParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加公钥
     *
     * @param mPosAddPublicKeyParameter
     * @param addPubKeyListener
     */
    public synchronized void addPubKey(MPosAddPublicKeyParameter mPosAddPublicKeyParameter, BasicReaderListeners.AddPubKeyListener addPubKeyListener) {
        this.addPubKeyListener = addPubKeyListener;
        timeout = addPubKeyCmd;
        try {
            // addPubKeyCipherListener is not cleared here; since the plain listener is checked
            // first in both handlers, setting it is enough to take over the reply.
            sendRequest(commandBuilder.buildAddPubKey(mPosAddPublicKeyParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 公钥版本号
     *
     * @param publicKeyVersion
     * @param setPubKeyVersionListener
     */
    public synchronized void setPubKeyVersion(byte[] publicKeyVersion, BasicReaderListeners.SetPubKeyVersionListener setPubKeyVersionListener) {
        this.setPubKeyVersionListener = setPubKeyVersionListener;
        timeout = setPubKeyVersionCmd;
        try {
            sendRequest(commandBuilder.buildSetPubKeyVersion(publicKeyVersion));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按索引删除公钥或者删除全部公钥
     *
     * @param mPosDeletePublicKeyParameter
     * @param deletePubKeyListener
     */
    public synchronized void deletePubKey(MPosDeletePublicKeyParameter mPosDeletePublicKeyParameter, BasicReaderListeners.DeletePubKeyListener deletePubKeyListener) {
        this.deletePubKeyListener = deletePubKeyListener;
        timeout = deletePubKeyCmd;
        try {
            sendRequest(commandBuilder.buildDeletePubKey(mPosDeletePublicKeyParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearPubKeys(byte pkIndex, BasicReaderListeners.ClearPubKeysListener clearPubKeysListener) {
        this.clearPubKeysListener = clearPubKeysListener;
        timeout = clearPubKeysCmd;
        try {
            // The reply only confirms success.
            sendRequest(commandBuilder.buildClearPubKeys(pkIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置TLV数描述
     *
     * @param mposTlvs
     * @param setTLVListener
     */
    public synchronized void setTlv(List<BERTLV> mposTlvs, BasicReaderListeners.SetTLVListener setTLVListener) {
        this.setTLVListener = setTLVListener;
        timeout = setTlvCmd;
        try {
            sendRequest(commandBuilder.buildSetTlv(mposTlvs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置DOL项(TDOL/DDOL/PDOL)
     *
     * @param dolType
     * @param dol
     * @param configDolListener
     */
    public synchronized void configDol(DOLType dolType, List<String> dol, BasicReaderListeners.ConfigDolListener configDolListener) {
        this.configDolListener = configDolListener;
        timeout = configDolCmd;
        try {
            sendRequest(commandBuilder.buildConfigDol(dolType, dol));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取DOL数据项
     *
     * @param dolType
     * @param getDolDataListener
     */
    public synchronized void getDolData(DOLType dolType, BasicReaderListeners.GetDolDataListener getDolDataListener) {
        this.getDolDataListener = getDolDataListener;
        timeout = getDolDataCmd;
        try {
            // The reply payload is passed to the listener unparsed.
            sendRequest(commandBuilder.buildGetDolData(dolType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动EMV交易
     *
     * @param mposStartEMVParameter
     * @param startEmvTradeListener
     */
    public synchronized void startEmvTrade(MPosEMVStartParameter mposStartEMVParameter, BasicReaderListeners.StartEmvTradeListener startEmvTradeListener) {
        this.startEmvTradeListener = startEmvTradeListener;
        timeout = startEmvTradeCmd;
        try {
            // Posted with a fixed 60 * 1000 second argument, as waitCard is.
            postExchange(commandBuilder.buildStartEmvTrade(mposStartEMVParameter), 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 再次调用EMV
     *
     * @param cardHolderValidModeResult
     * @param emvContinueTradeListener
     */
    public synchronized void emvContinueTrade(MPosCardHolderValidResult cardHolderValidModeResult, BasicReaderListeners.EMVContinueTradeListener emvContinueTradeListener) {
        this.emvContinueTradeListener = emvContinueTradeListener;
        timeout = emvContinueTradeCmd;
        try {
            // The reply is decoded in the emvContinueTradeCmd branch; APPROVE and ONLINE_REQUEST
            // need FF56.
            sendRequest(commandBuilder.buildEmvContinueTrade(cardHolderValidModeResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束EMV交易
     *
     * @param mpoSpbocOnlineData
     * @param emvCompleteListener
     */
    public synchronized void emvComplete(MPosPBOCOnlineData mpoSpbocOnlineData, BasicReaderListeners.EMVCompleteListener emvCompleteListener) {
        this.emvCompleteListener = emvCompleteListener;
        timeout = emvCompleteCmd;
        try {
            // The reply is decoded in the emvCompleteCmd branch; any FF71 value other than 0x00
            // and 0x01 is reported as IC_TRADE_FAILED.
            sendRequest(commandBuilder.buildEmvComplete(mpoSpbocOnlineData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void finalSelect(MPosCandidateAID candidateAID, BasicReaderListeners.FinalSelectListener finalSelectListener) {
        this.finalSelectListener = finalSelectListener;
        timeout = finalSelectCmd;
        try {
            // The reply is decoded like the startEmvTrade reply, from FF71.
            sendRequest(commandBuilder.buildFinalSelect(candidateAID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一次调用EMV
     *
     * @param listTLV
     * @param emvProcessListener
     */
    public synchronized void emvProcess(
            List<BERTLV> listTLV, BasicReaderListeners.EMVProcessListener emvProcessListener) {
        this.emvProcessListener = emvProcessListener;
        timeout = emvProcessCmd;
        try {
            // The reply is decoded in the emvProcessCmd branch, which requires FF03 for success.
            sendRequest(commandBuilder.buildEmvProcess(listTLV));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止EMV
     *
     * @param emvStopListener
     */
    public synchronized void stopEmv(BasicReaderListeners.EMVStopListener emvStopListener) {
        this.emvStopListener = emvStopListener;
        timeout = emvStopCmd;
        try {
            // The reply only confirms success.
            sendRequest(commandBuilder.buildEmvStop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载磁道数据密钥
     *
     * @param parameter
     * @param loadTrackKeyListener
     */
    public synchronized void loadTrackKey(LoadKeyParameter parameter, BasicReaderListeners.LoadTrackKeyListener loadTrackKeyListener) {
        this.loadTrackKeyListener = loadTrackKeyListener;
        timeout = loadTrackKeyCmd;
        try {
            sendRequest(commandBuilder.buildLoadTrackKey(parameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载PIN密钥
     *
     * @param parameter
     * @param loadPinKeyListener
     */
    public synchronized void loadPinKey(LoadKeyParameter parameter, BasicReaderListeners.LoadPinKeyListener loadPinKeyListener) {
        this.loadPinKeyListener = loadPinKeyListener;
        timeout = loadPinKeyCmd;
        try {
            sendRequest(commandBuilder.buildLoadPinKey(parameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载MAC密钥
     *
     * @param parameter
     * @param loadMacKeyListener
     */
    public synchronized void loadMacKey(final LoadKeyParameter parameter, BasicReaderListeners.LoadMacKeyListener loadMacKeyListener) {
        this.loadMacKeyListener = loadMacKeyListener;
        timeout = loadMacKeyCmd;
        try {
            sendRequest(commandBuilder.buildLoadMacKey(parameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void loadSessionKey(LoadKeyParameter parameter, BasicReaderListeners.LoadSessionKeyListener loadSessionKeyListener) {
        this.loadSessionKeyListener = loadSessionKeyListener;
        timeout = loadSessionKeyCmd;
        try {
            sendRequest(commandBuilder.buildLoadSessionKey(parameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算MAC
     *
     * @param mPosCalculateMacDataIn
     * @param calcMacListener
     */
    public synchronized void calcMac(MPocCalculateMacDataIn mPosCalculateMacDataIn, BasicReaderListeners.CalcMacListener calcMacListener) {
        this.calcMacListener = calcMacListener;
        timeout = calcMacCmd;
        try {
            sendRequest(commandBuilder.buildCalcMac(mPosCalculateMacDataIn));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输入PIN
     *
     * @param inputPinDataIn
     * @param inputPinListener
     */
    public synchronized void inputPin(MPosInputPinDataIn inputPinDataIn, BasicReaderListeners.InputPinListener inputPinListener) {
        // yjInputPinListener is not cleared here; the plain listener set now is served first
        // anyway.
        this.inputPinListener = inputPinListener;
        timeout = inputPinCmd;
        try {
            // Posted with 90 * 1000 = 90000 as the second argument.
            postExchange(commandBuilder.buildInputPin(inputPinDataIn), 90 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void inputPin(MPosInputPinDataIn inputPinDataIn, BasicReaderListeners.YJ_InputPinListener yjInputPinListener) {
        this.yjInputPinListener = yjInputPinListener;
        // The plain listener is cleared because both handlers serve it first whenever it is set.
        this.inputPinListener = null;
        timeout = inputPinCmd;
        try {
            postExchange(commandBuilder.buildInputPin(inputPinDataIn), 90 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取磁道数据密文
     *
     * @param mPosTrackParameter
     * @param getTrackDataCipherListener
     */
    public synchronized void getTrackDataCipher(MPosTrackParameter mPosTrackParameter, BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener) {
        this.getTrackDataCipherListener = getTrackDataCipherListener;
        // getTrackDataListener is cleared because handleTrackData and dispatchError prefer it over
        // this listener.
        this.getTrackDataListener = null;
        timeout = getTrackDataCipherCmd;
        try {
            sendRequest(commandBuilder.buildGetTrackDataCipher(mPosTrackParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据传入密钥索引获取磁道数据密文
     */
    public synchronized void getTrackDataCipherEx(String first, String second, BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener) {
        this.getTrackDataCipherListener = getTrackDataCipherListener;
        // Same listener handling as getTrackDataCipher, with its own id but the same reply
        // decoder.
        this.getTrackDataListener = null;
        timeout = getTrackDataCipherExCmd;
        try {
            sendRequest(commandBuilder.buildGetTrackDataCipherEx(first, second));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取磁道数据
     *
     * @param mPosTrackParameter
     * @param getTrackDataListener
     */
    public synchronized void getTrackData(MPosTrackParameter mPosTrackParameter, BasicReaderListeners.GetTrackDataListener getTrackDataListener) {
        this.getTrackDataListener = getTrackDataListener;
        // getTrackDataCipherListener is left as it is; this listener is preferred whenever set, so
        // the reply reaches it.
        timeout = getTrackDataCipherCmd;
        try {
            sendRequest(commandBuilder.buildGetTrackDataCipher(mPosTrackParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取磁道数据明文
     *
     * @param mPosTrackParameter
     * @param getTrackDataPlainListener
     */
    public synchronized void getTrackDataPlain(MPosTrackParameter mPosTrackParameter, BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener) {
        this.getTrackDataPlainListener = getTrackDataPlainListener;
        timeout = getTrackDataPlainCmd;
        try {
            // The reply must hold FF0B, FF0C and FF0D.
            sendRequest(commandBuilder.buildGetTrackDataPlain(mPosTrackParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取PAN密文
     *
     * @param panParameter
     * @param getPANCipherListener
     */
    public synchronized void getPanCipher(PANParameter panParameter, BasicReaderListeners.GetPANCipherListener getPANCipherListener) {
        this.getPANCipherListener = getPANCipherListener;
        timeout = getPanCipherCmd;
        try {
            // The reply's PAN block comes from FF0F.
            sendRequest(commandBuilder.buildGetPanCipher(panParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取PAN明文
     *
     * @param panParameter
     * @param getPANListener
     */
    public synchronized void getPan(PANParameter panParameter, BasicReaderListeners.GetPANListener getPANListener) {
        this.getPANListener = getPANListener;
        timeout = getPanCmd;
        try {
            // The reply's PAN comes from FF03.
            sendRequest(commandBuilder.buildGetPan(panParameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载X509证书
     */
    public synchronized void loadX509Crt(byte keyIndex, final byte[] x509Crt, BasicReaderListeners.LoadX509CrtListener loadX509CrtListener) {
        this.loadX509CrtListener = loadX509CrtListener;
        timeout = loadX509CrtCmd;
        try {
            // The reply only confirms success.
            sendRequest(commandBuilder.buildLoadX509Crt(keyIndex, x509Crt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param random
     */
    public synchronized void requestRsaPinWithKeys(final byte keyIndex, String panBlock, String random,
                                                   BasicReaderListeners.RequestRSAPinListener requestRSAPinListener) {
        this.requestRSAPinListener = requestRSAPinListener;
        timeout = requestRsaPinCmd;
        try {
            // The reply is decoded in the requestRsaPinCmd branch, which needs both FF48 and FF78.
            sendRequest(commandBuilder.buildRequestRsaPinWithKeys(keyIndex, panBlock, random));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void requestRsaPin(final byte keyIndex, String panBlock, BasicReaderListeners.RequestRSAPinListener requestRSAPinListener) {
        this.requestRSAPinListener = requestRSAPinListener;
        timeout = requestRsaPinCmd;
        try {
            // Shares requestRsaPinCmd and listener with requestRsaPinWithKeys; the frame is built
            // from keyIndex alone.
            sendRequest(commandBuilder.buildRequestRsaPin(keyIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param data
     * @param getCipherDataListener
     */
    public synchronized void getCipherData(final byte algrithm, final byte[] data, final byte masterKeyIndex, final byte workKeyIndex, BasicReaderListeners.GetCipherDataListener getCipherDataListener) {
        this.getCipherDataListener = getCipherDataListener;
        timeout = getCipherDataCmd;
        try {
            // The builder receives the key indexes before the data, in a different order from this
            // method's parameters.
            sendRequest(commandBuilder.buildGetCipherData(algrithm, masterKeyIndex, workKeyIndex, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void packAndEncData(byte mode, byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] fifth,
                                            BasicReaderListeners.PackAndEncDataListener packAndEncDataListener) {
        this.packAndEncDataListener = packAndEncDataListener;
        timeout = packAndEncDataCmd;
        try {
            // The reply's result is taken from FF73.
            sendRequest(commandBuilder.buildPackAndEncData(mode, first, second, third, fourth, fifth));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void queryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener querryKeyInfoListener) {
        this.querryKeyInfoListener = querryKeyInfoListener;
        timeout = queryKeyInfoCmd;
        try {
            // The reply is read from its first raw byte.
            sendRequest(commandBuilder.buildQueryKeyInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void acquireTerminalAuthenData(BasicReaderListeners.AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener) {
        this.acquireTerminalAuthenDataListener = acquireTerminalAuthenDataListener;
        timeout = acquireTerminalAuthenDataCmd;
        try {
            sendRequest(commandBuilder.buildAcquireTerminalAuthenData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void dispatchServerAuthenData(byte[] terminalAuthenDataDo, BasicReaderListeners.DispatchServerAuthenDataListener dispatchServerAuthenDataListener) {
        this.dispatchServerAuthenDataListener = dispatchServerAuthenDataListener;
        timeout = dispatchServerAuthenDataCmd;
        try {
            // The reply only confirms success.
            sendRequest(commandBuilder.buildDispatchServerAuthenData(terminalAuthenDataDo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void acquireKeyLoadRequestData(BasicReaderListeners.AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener) {
        this.acquireKeyLoadRequestDataListener = acquireKeyLoadRequestDataListener;
        timeout = acquireKeyLoadRequestDataCmd;
        try {
            // The reply payload is passed on unparsed.
            sendRequest(commandBuilder.buildAcquireKeyLoadRequestData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新主秘钥
     *
     * @param infactor              加密因子IV
     * @param cipherMasterKeyKeyEnc KEK加密后的主秘钥密文
     * @param cipherMasterKeyKeyMac KEK加密后的主秘钥密文
     */
    public synchronized void updateMasterKey(final Byte infactor,
                                             final String cipherMasterKeyKeyEnc,
                                             final String cipherMasterKeyKeyMac,
                                             final BasicReaderListeners.UpdateMasterKeyListener updateMasterKeyListener) {
        this.updateMasterKeyListener = updateMasterKeyListener;
        timeout = updateMasterKeyCmd;
        try {
            // Uses updateMasterKeyCmd; updateMasterKeyByBytes uses updateMasterKeyByteCmd with the
            // same listener.
            sendRequest(commandBuilder.buildUpdateMasterKey(infactor, cipherMasterKeyKeyEnc, cipherMasterKeyKeyMac));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void loadMasterKey(final Byte index, final byte[] cVk, final BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener) {
        this.loadMasterKeyListener = loadMasterKeyListener;
        timeout = loadMasterKeyCmd;
        try {
            // Success needs only a non-null reply payload.
            sendRequest(commandBuilder.buildLoadMasterKey(index, cVk));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void waitForInputData(String title, byte dataFormat, byte minLengh, byte maxLengh, int timeOut, BasicReaderListeners.WaitForInputDataListener listener) {
        this.waitForInputDataListener = listener;
        timeout = waitForInputDataCmd;
        try {
            // Sent with sendRequest, so no host-side wait is passed; timeOut goes only into the
            // frame.
            sendRequest(commandBuilder.buildWaitForInputData(title, dataFormat, minLengh, maxLengh, timeOut));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void loadQrCodePublicKey(byte[] publicKey, BasicReaderListeners.LoadQrCodePublicKeyListener loadQrCodePublicKeyListener) {
        this.loadQrCodePublicKeyListener = loadQrCodePublicKeyListener;
        timeout = loadQrCodePublicKeyCmd;
        try {
            sendRequest(commandBuilder.buildLoadQrCodePublicKey(publicKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param codeValue
     * @param timeOut
     * @param createQrCodeImageListener
     */
    public synchronized void createQrCodeImage(String codeValue, byte timeOut, BasicReaderListeners.CreateQrCodeImageListener createQrCodeImageListener) {
        this.createQrCodeImageListener = createQrCodeImageListener;
        timeout = createQrCodeImageCmd;
        try {
            sendRequest(commandBuilder.buildCreateQrCodeImage(codeValue, timeOut));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getSignImage(byte[] resolution, byte time, BasicReaderListeners.GetSignImageListener getSignImageListener) {
        this.getSignImageListener = getSignImageListener;
        timeout = getSignImageCmd;
        try {
            // The reply's raw FF35 value is delivered.
            sendRequest(commandBuilder.buildGetSignImage(resolution, time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取签名
     *
     * @param timeoutSeconds          超时时间（秒）
     * @param accept
     * @param getSignatureDataListener
     */
    public synchronized void getSignatureData(final int timeoutSeconds, byte[] accept, BasicReaderListeners.GetSignatureDataListener getSignatureDataListener) {
        // The id is stored before the listener here, but both are set before sending.
        this.timeout = getSignatureDataCmd;
        this.getSignatureDataListener = getSignatureDataListener;
        try {
            // The host-side argument follows timeoutSeconds: for example 30 gives 30 * 1000 =
            // 30000; the product is int arithmetic.
            postExchange(commandBuilder.buildGetSignatureData(timeoutSeconds, accept), timeoutSeconds * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 兼容旧版本的指令
     *
     * @param command
     * @param timeout
     * @param sendCommandListener
     */
    public void sendCommand(byte[] command, int timeout, BasicReaderListeners.SendCommandListnener sendCommandListener) {
        // Not synchronized. The int parameter named timeout shadows the field, hence the this.
        // qualifier; the parameter value is handed to sendBytes unchanged.
        this.timeout = sendCommandCmd;
        this.sendCommandListener = sendCommandListener;
        super.sendBytes(command, timeout);
    }

    @Override
    public void onSendOk() {
    }

    @Override
    public void setDebugEnabled(boolean debugEnabled) {
        // Only forwards to the superclass; no state of this class changes.
        super.setDebugEnabled(debugEnabled);
    }

    /**
     * 获取M1闪卡激活信息
     */
    public synchronized void activeM1Card(BasicReaderListeners.ActiveM1CardListener activeM1CardListner) {
        this.timeout = activeM1CardCmd;
        this.activeM1CardListener = activeM1CardListner;
        try {
            // All M1 and on-device crypto requests below post with a fixed 6 * 1000 = 6000 second
            // argument.
            postExchange(commandBuilder.buildActiveM1Card(), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证M1CARD密钥
     */
    public synchronized void authM1Card(M1CardAuthModel param, BasicReaderListeners.AuthM1CardListener authM1CardListener) {
        this.timeout = authM1CardCmd;
        this.authM1CardListener = authM1CardListener;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildAuthM1Card(param), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取M1CARD指定区块数据
     */
    public synchronized void readM1CardData(int blockIndex, BasicReaderListeners.ReadM1CardDataListener readM1CardDataListener) {
        this.timeout = readM1CardDataCmd;
        this.readM1CardDataListener = readM1CardDataListener;
        try {
            // The reply's DF38 becomes hex text.
            postExchange(commandBuilder.buildReadM1CardData(blockIndex), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入M1CARD指定区块数据
     */
    public synchronized void writeM1CardData(int blockIndex, byte[] data, BasicReaderListeners.WriteM1CardDataListener writeM1CardDataListener) {
        this.timeout = writeM1CardDataCmd;
        this.writeM1CardDataListener = writeM1CardDataListener;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildWriteM1CardData(blockIndex, data), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加一条M1CARD数据
     */
    public synchronized void addDataToM1Card(int blockIndex, byte[] data, BasicReaderListeners.AddDataToM1CardListener addDataToM1CardListener) {
        this.timeout = addDataToM1CardCmd;
        this.addDataToM1CardListener = addDataToM1CardListener;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildAddDataToM1Card(blockIndex, data), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void subDataFromM1Card(int blockIndex, byte[] data, BasicReaderListeners.SubDataFromM1CardListener subDataFromM1CardListener) {
        this.timeout = subDataFromM1CardCmd;
        this.subDataFromM1CardListener = subDataFromM1CardListener;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildSubDataFromM1Card(blockIndex, data), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从M1CARD中拷贝数据
     */
    public synchronized void copyDataFromM1Card(int blockIndexScr, int blockIndexDes, BasicReaderListeners.CopyDataFromM1CardListener copyDataFromM1CardListener) {
        this.timeout = copyDataFromM1CardCmd;
        this.copyDataFromM1CardListener = copyDataFromM1CardListener;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildCopyDataFromM1Card(blockIndexScr, blockIndexDes), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * M1闪付下电指令
     */
    public synchronized void powerOffW1Card(BasicReaderListeners.PowerOffW1CardListener l) {
        this.timeout = powerOffW1CardCmd;
        this.powerOffW1CardListener = l;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildPowerOffW1Card(), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全读取M1CARD指定区块数据
     */
    public synchronized void secureReadM1CardData(String inFactor, int blockIndex, byte cardType, BasicReaderListeners.SecureReadM1CardDataListener l) {
        this.timeout = secureReadM1CardDataCmd;
        this.secureReadM1CardDataListener = l;
        try {
            // The reply's DF38 is delivered as raw bytes.
            postExchange(commandBuilder.buildSecureReadM1CardData(inFactor, blockIndex, cardType), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全写M1CARD指定区块数据
     */
    public synchronized void secureWriteM1CardData(String inFactor, int blockIndex, byte cardType, String expData, BasicReaderListeners.SecureWriteM1CardDataListener l) {
        this.timeout = secureWriteM1CardDataCmd;
        this.secureWriteM1CardDataListener = l;
        try {
            // The reply only confirms success.
            postExchange(commandBuilder.buildSecureWriteM1CardData(inFactor, blockIndex, cardType, expData), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mpos端加密数据
     */
    public synchronized void encryptDataByMpos(BasicReaderListeners.EnctyprDataByMposListener l, byte[] cleanData) {
        this.timeout = encryptDataByMposCmd;
        this.encryptDataByMposListener = l;
        try {
            // The reply's FF10 holds the encrypted bytes.
            postExchange(commandBuilder.buildEncryptDataByMpos(cleanData), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mpos端解密数据
     */
    public synchronized void decryptDataByMpos(BasicReaderListeners.DecryptDataByMposListener l, byte[] encryptData) {
        this.timeout = decryptDataByMposCmd;
        this.decryptDataByMposListener = l;
        try {
            // The reply's FF10 holds the decrypted bytes.
            postExchange(commandBuilder.buildDecryptDataByMpos(encryptData), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void addAidByBytes(byte[] aid, BasicReaderListeners.AddAidListener listener) {
        addAidListener = listener;
        timeout = addAidCmd;
        try {
            // Shares addAidCmd and addAidListener with addAid.
            sendRequest(commandBuilder.buildAddAidBytes(aid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void addPubKeyByBytes(byte[] mpPublickey, BasicReaderListeners.AddPubKeyListener listener) {

        addPubKeyListener = listener;
        timeout = addPubKeyCmd;
        try {
            // Shares addPubKeyCmd with addPubKey and leaves addPubKeyCipherListener unchanged; the
            // plain listener takes priority.
            sendRequest(commandBuilder.buildAddPubKeyBytes(mpPublickey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void addPubKeyCipher(byte[] crossEncryptedData, BasicReaderListeners.AddPubKeyCipherListener listener) {

        this.addPubKeyCipherListener = listener;
        // The plain listener is cleared so both handlers fall through to the cipher listener; the
        // frame comes from the same builder call as addPubKeyByBytes.
        this.addPubKeyListener = null;
        timeout = addPubKeyCmd;
        try {
            sendRequest(commandBuilder.buildAddPubKeyBytes(crossEncryptedData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateMasterKeyByBytes(byte[] crossEncryptedData, BasicReaderListeners.UpdateMasterKeyListener listener) {
        this.updateMasterKeyListener = listener;
        timeout = updateMasterKeyByteCmd;
        try {
            // Uses updateMasterKeyByteCmd, which dispatchError handles in its own branch.
            sendRequest(commandBuilder.buildUpdateMasterKeyBytes(crossEncryptedData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getCipherDataByBytes(final byte[] ltmk, final byte[] ltwk, BasicReaderListeners.GetCipherDataListener getCipherDataListener) {
        this.getCipherDataListener = getCipherDataListener;
        timeout = getCipherDataCmd;
        try {
            // Shares getCipherDataCmd with getCipherData, so the reply is read from FF73 the same
            // way.
            sendRequest(commandBuilder.buildGetCipherDataBytes(ltmk, ltwk));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void qpbocStart(MPosQPBOCStartTradeParameter parameter, BasicReaderListeners.QpbocStartListener listener) {
        this.qpbocStartListener = listener;
        timeout = qpbocStartCmd;
        try {
            // The reply is decoded in the qpbocStartCmd branch from FF71 and four optional tags.
            sendRequest(commandBuilder.buildQpbocStart(parameter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void readOfflineFlow(int startNumber, BasicReaderListeners.ReadOfflineFlowListener l) {
        this.readOfflineFlowListener = l;
        this.timeout = readOfflineFlowCmd;
        try {
            // Sub-code 0x21 selects reading; startNumber goes into the frame.
            sendRequest(commandBuilder.buildOfflineFlowCommand((byte) 0x21, startNumber));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteOfflineFlow(int startNumber, BasicReaderListeners.DeleteOfflineFlowListener l) {
        this.deleteOfflineFlowListener = l;
        this.timeout = deleteOfflineFlowCmd;
        try {
            // Sub-code 0x22 selects deleting from startNumber.
            sendRequest(commandBuilder.buildOfflineFlowCommand((byte) 0x22, startNumber));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void deleteAllOfflineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener l) {
        this.deleteAllOfflineFlowListener = l;
        this.timeout = deleteAllOfflineFlowCmd;
        try {
            // Sub-code 0x24 with a start of 0.
            sendRequest(commandBuilder.buildOfflineFlowCommand((byte) 0x24, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener l) {
        this.getOfflineFlowNumListener = l;
        this.timeout = getOfflineFlowNumCmd;
        try {
            // Sub-code 0x23 with a start of 0; the reply's FF77 gives the count.
            sendRequest(commandBuilder.buildOfflineFlowCommand((byte) 0x23, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void createKeyPair(BasicReaderListeners.CreateKeyPairListtener createKeyPairListtener) {
        this.createKeyPairListener = createKeyPairListtener;
        timeout = createKeyPairCmd;
        try {
            // The reply's FF78 becomes hex text.
            sendRequest(commandBuilder.buildCreateKeyPair());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getRandomCode(BasicReaderListeners.GetRandomCodeListener getRandomCodeL) {
        this.timeout = getRandomCodeCmd;
        this.getRandomCodeListener = getRandomCodeL;
        try {
            // The reply's FF40 becomes hex text.
            postExchange(commandBuilder.buildGetRandomCode(), 6 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void encryptPinData(EncryptPinData encryptData, BasicReaderListeners.EncryptPinDataListener encryptPinDataListener) {
        // Not synchronized, unlike most request methods; the reply's FF07 becomes the PIN block as
        // hex text.
        this.timeout = encryptPinCmd;
        this.encryptPinDataListener = encryptPinDataListener;
        try {
            postExchange(commandBuilder.buildEncryptPin(encryptData), 6 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
