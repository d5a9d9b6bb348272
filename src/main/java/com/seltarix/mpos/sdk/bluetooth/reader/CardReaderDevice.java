/*
 * Wraps the Bluetooth card reader base class with reader-specific operations: storing and reading
 * the serial and batch counters, writing the master key, raw send helpers, and a card-read
 * transaction. Events from the base class reach the public listeners through a DeviceCallback
 * registered in the constructor, which reads the package-private listener fields and the
 * disconnectPending flag set by listenDisconnect. startTransaction first asks the reader for a
 * card, then follows the card mode it reports: it either reads EMV tags for a chip card, or reads
 * magnetic track data and asks for a PIN. Either way it packs the result into a card data
 * response.
 */
package com.seltarix.mpos.sdk.bluetooth.reader;

import android.content.Context;

import com.seltarix.mpos.sdk.app.shdj.Impl.TransType;
import com.seltarix.mpos.sdk.app.shdj.bean.BaseCardDataResp;
import com.seltarix.mpos.sdk.app.shdj.bean.CardType;
import com.seltarix.mpos.sdk.app.shdj.bean.ICCardDataResp;
import com.seltarix.mpos.sdk.app.shdj.bean.MagneticCardDataResp;
import com.seltarix.mpos.sdk.app.shdj.listener.DeviceSearchListener;
import com.seltarix.mpos.sdk.app.shdj.listener.DisConnectListener;
import com.seltarix.mpos.sdk.bluetooth.base.BluetoothManagerBase;
import com.seltarix.mpos.sdk.bluetooth.callback.DeviceListener;
import com.seltarix.mpos.sdk.bluetooth.callback.DeviceState;
import com.seltarix.mpos.sdk.bluetooth.exception.DeviceException;
import com.seltarix.mpos.sdk.bluetooth.request.CardRequest;
import com.seltarix.mpos.sdk.bluetooth.tag.TagInfoBean;
import com.seltarix.mpos.sdk.command.result.CardMode;
import com.seltarix.mpos.sdk.command.result.EmvResult;
import com.seltarix.mpos.sdk.command.result.MagneticResult;
import com.seltarix.mpos.sdk.command.result.PinResult;
import com.seltarix.mpos.sdk.log.Logger2;
import com.seltarix.mpos.sdk.util.HexUtils;
import com.seltarix.mpos.sdk.util.TlvFormatter;

import java.util.HashMap;

/**
 * The listener fields and disconnectPending are package-private because DeviceCallback, in the
 * same package, reads and clears them when the base class reports discovery or disconnection.
 */
public final class CardReaderDevice extends BluetoothManagerBase {

    private final String logTag = CardReaderDevice.class.getSimpleName();
    private Context context;

    /**
     * 蓝牙扫描监听
     */
    DeviceSearchListener searchListener;

    /**
     * 蓝牙断开监听
     */
    DisConnectListener disconnectListener;

    /**
     * true if {@link DisConnectListener#disConnectSucc()} should be called<br>
     * false if otherwise
     */
    boolean disconnectPending = false;

    /**
     * Field initializers run after super(context) returns and before the rest of the constructor
     * body, so this is already non-null when the constructor hands it to setCallback.
     */
    private DeviceListener callback2 = new DeviceCallback(this);

    public CardReaderDevice(Context context) {
        super(context);
        setCallback(callback2);
    }

    /**
     * 设置搜索监听者
     */
    public void setSearchListener(DeviceSearchListener listener) {
        // DeviceCallback checks for null before each discovery call, so passing null silences
        // discovery events.
        searchListener = listener;
    }

    /**
     * 监听蓝牙设备断开，并断开连接
     *
     * @param listener  DisConnectListener
     * @param exitApp   未使用
     */
    public void listenDisconnect(DisConnectListener listener, boolean exitApp) {
        // The listener and the pending flag are stored before the base class is asked to
        // disconnect, so both are in place when onDisconnected runs; that callback calls
        // disConnectSucc once and then clears the flag.
        disconnectListener = listener;
        disconnectPending = true;
        super.disconnect();
    }

    /**
     * 保存流水号及批次号
     *
     * @param serialNum 流水号
     * @param batchNum  批次号
     */
    public void setSerialAndBatchNum(String serialNum, String batchNum) throws DeviceException {
        // Both values must be non-null and exactly six characters long; any other input raises
        // DeviceException 33280 before anything is sent.
        if (serialNum == null || batchNum == null) {
            throw new DeviceException(33280);
        }
        if (batchNum.length() != 6 || serialNum.length() != 6) {
            throw new DeviceException(33280);
        }
        // 获取tagInfoBean;
        CounterType serialNumType = CounterType.serialNum;
        // Index, length and offset come from CounterType: index 1, length 5, offset 121 for the
        // serial number, and index 2, length 5, offset 126 for the batch number.
        TagInfoBean serialNumBean = new TagInfoBean(serialNumType.getIndex());
        serialNumBean.setLen(serialNumType.getLength());
        serialNumBean.setOffset(serialNumType.getStart());
        serialNumBean.setValue(serialNum);

        CounterType batchNumType = CounterType.batchNum;
        TagInfoBean batchNumBean = new TagInfoBean(batchNumType.getIndex());
        batchNumBean.setLen(batchNumType.getLength());
        batchNumBean.setOffset(batchNumType.getStart());
        batchNumBean.setValue(batchNum);
        super.saveKeys(new TagInfoBean[]{serialNumBean, batchNumBean});
    }

    /**
     * 写主密钥
     *
     * @param keyVersion   主密钥版本
     * @param newKeyLength 密钥长度
     * @param mainKey      主密钥密文
     */
    public void writeData(String keyVersion, String newKeyLength, String mainKey)
            throws DeviceException {
        // Forwards the key version and the master key ciphertext to the base class, with the other
        // byte arguments fixed at zero.
        super.updateMasterKey((byte) 0x00, (byte) 0x00, keyVersion, (byte) 0x00, (byte) 0x00,
                mainKey);
    }

    @Override
    public void onBluetoothReady() {}

    @Override
    public void onRelease() {}

    /**
     * 发送 byte[]
     */
    public void sendBytes(byte[] src) throws DeviceException {
        this.commandSender.sendBytes(src);
    }

    /**
     * 发送字符串数据
     *
     * @param dst
     * @throws DeviceException
     */
    public void containsDeviceAddress(String dst) throws DeviceException {
        this.commandSender.sendText((byte) 0x00, dst);
    }

    /**
     * 写入原始数据
     *
     * @param src
     * @throws DeviceException
     */
    public void writeBytes(byte[] src) throws DeviceException {
        this.commandSender.writeBytes(src);
    }

    /**
     * 发送数据并返回设备响应的内容
     *
     * @param deviceId
     * @return modulus
     * @throws DeviceException
     */
    public String matchesNameFilter(String deviceId) throws DeviceException {
        // Sends deviceId as a data request with type byte 0x00 and returns only the value field of
        // the reply.
        String modulus = this.commandSender.requestData((byte) 0x00, deviceId).getValue();
        return modulus;
    }

    /**
     * @return 始终为 null
     */
    @Override
    public DeviceState getDeviceState() {
        return null;
    }

    /**
     * 读取用户数据并转换为字符串
     *
     * @throws DeviceException
     */
    public String initAdapterAndReceiver() throws DeviceException {
        // Takes the value of the user data read by the base class and passes it through
        // HexUtils.toText.
        return HexUtils.toText(super.getUserData().getValue());
    }

    /**
     * 获取 本地序列号 和 本地批次号码
     *
     * @return 流水号和批次号
     */
    public String[] registerScanReceiver() throws DeviceException {

        // 流水号、批次号Bean
        CounterType serialCounter = CounterType.serialNum;
        String serailNum = super.readDeviceParam(serialCounter.getStart(),
                serialCounter.getLength());

        CounterType batchCounter = CounterType.batchNum;
        String batchNum = super.readDeviceParam(batchCounter.getStart(), batchCounter.getLength());

        // A missing, empty or all-zero reading is replaced with "0000000001", so an unset counter
        // starts at one.
        if (serailNum == null || serailNum.equals("") || serailNum.equals("0000000000")) {
            serailNum = "0000000001";
        }
        if (batchNum == null || batchNum.equals("") || batchNum.equals("0000000000")) {
            batchNum = "0000000001";
        }
        // 截取后6位数据
        serailNum = serailNum.substring(4, serailNum.length());
        batchNum = batchNum.substring(4, batchNum.length());
        // Index 0 holds the serial number and index 1 the batch number, in the six-character form
        // that setSerialAndBatchNum accepts.
        String[] paramData = new String[2];
        paramData[0] = serailNum;
        paramData[1] = batchNum;

        return paramData;
    }

    public void isBlankResponse() throws DeviceException {
        this.commandSender.sendBlankResponse();
    }

    public void getTouchOrdinalMap() throws DeviceException {
        this.commandSender.queryTouchOrdinalMap();
    }

    /**
     * 清除会话
     */
    public void clearSession() {
        // DeviceCallback calls this on every reported disconnect, before any disconnect listener
        // is notified.
        this.commandSender.clearSession();
    }

    /**
     * DeviceException from the device passes through unchanged. Any other exception is logged and
     * rethrown as DeviceException 33294, such as a NullPointerException from a missing tag or a
     * NumberFormatException from a bad count byte. Null is returned when the card mode is neither
     * chip nor magnetic.
     */
    public BaseCardDataResp startTransaction(double money, TransType type, int countdown)
            throws DeviceException {
        // The amount reaches HexUtils.formatAmount as Double.toString text; for example, 12.5 is
        // passed as "12.5".
        String pay2DeviceMoneyStr = HexUtils.formatAmount(Double.toString(money));

        String tintStr = "";
        // A consume keeps the formatted amount and shows a consume prompt. A balance query
        // replaces the amount with twelve F characters and shows a balance prompt. Any other type
        // keeps the amount with an empty prompt.
        if (type == TransType.CONSUME) {
            tintStr = "消费";
        } else if (type == TransType.QUERY) {
            pay2DeviceMoneyStr = "FFFFFFFFFFFF";
            tintStr = "余额查询";
        }

        CardMode cardMode = null;
        CardMode cardModeReturnedGo =
                commandSender.startReadCard(pay2DeviceMoneyStr, tintStr, countdown).getCardMode();
        cardMode = cardModeReturnedGo;
        String yuan = pay2DeviceMoneyStr;

        String secondTrack = "";
        String region55 = "";
        String pinBlock = "";
        String cardNum = "";
        String cardSequenceNum = "";
        String cardValid = "";

        try {
            if (CardMode.IC_NO_TOUCH == cardMode || CardMode.IC_TOUCH == cardMode) {
                CardRequest request = new CardRequest();
                request.setAmount(yuan);
                String cardCode = "";
                // Card code 01 marks a contact chip read and 02 a contactless one.
                if (CardMode.IC_TOUCH == cardMode) {
                    cardCode = "01";
                } else {
                    cardCode = "02";
                }
                request.setCardCode(cardCode); // 接触非接的标识

                // The transaction type code is 00 for consume and 31 for balance query; other
                // types leave the request without a type.
                if (type == TransType.CONSUME) {
                    tintStr = "00";
                    request.setTransType(tintStr); // 类型
                } else if (type == TransType.QUERY) {
                    tintStr = "31";
                    request.setTransType(tintStr);
                }

                // 获取必要的数据
                EmvResult result = commandSender.readEmvData(request);
                cardNum = (String) result.getTagMap().get("5a");
                // Spaces and lowercase f padding are stripped from the PAN, so "1234 5678ff"
                // becomes "12345678".
                cardNum = cardNum.replaceAll(" ", "");// 去除空格
                cardNum = cardNum.replace("f", ""); // 去除末尾的填充
                pinBlock = result.getPinBlock();
                HashMap tagMap = result.getTagMap();
                // 组终端TLV数据域
                String[] tags =
                        {"9f26", "9f27", "9f10", "9f37", "9f36", "95", "9a", "9c", "9f02", "5f2a", "82", "9f1a",
                                "9f03", "9f33", "9f34", "9f35", "9f1e", "84", "9f09", "9f41", "9f63"};
                StringBuffer sb = new StringBuffer();
                // Tags are written in the array's fixed order. 9f63 is left out when null or
                // empty, while every other tag is passed to TlvFormatter even when its value is
                // null.
                for (int i = 0; i < tags.length; i++) {
                    String tmp = (String) tagMap.get(tags[i]);
                    if (tags[i].equals("9f63")) {
                        if (tmp == null || tmp.equals("")) {
                            continue;
                        }
                        // 如果此tag有值则将其放入tlv中
                        tmp = TlvFormatter.format(tags[i], tmp);
                    } else {
                        tmp = TlvFormatter.format(tags[i], tmp);
                    }
                    sb.append(tmp);
                }
                region55 = sb.toString();
                ICCardDataResp cardResult = new ICCardDataResp();

                cardResult.setCardNum(cardNum);// pan


                cardSequenceNum = (String) result.getTagMap().get("5f34");

                cardResult.setCardSequenceNo(cardSequenceNum);// pan序列号

                secondTrack = (String) result.getTagMap().get("57");
                cardResult.setCipher2Track(secondTrack);// 原始的二磁道信息

                cardResult.setRegion55(region55);// TLV
                cardResult.setPinblock(pinBlock);
                if (CardMode.IC_NO_TOUCH == cardMode || CardMode.IC_TOUCH == cardMode) {

                    String track2 = (String) result.getTagMap().get("57");
                    // The expiry is the first four characters after the first lowercase d in tag
                    // 57, so "1234d2512101" gives "2512". A value with no d throws
                    // ArrayIndexOutOfBoundsException.
                    cardValid = track2.split("d")[1].substring(0, 4);
                    cardResult.setCardValid(cardValid);
                }
                if (CardMode.IC_NO_TOUCH == cardMode) {
                    cardResult.setCardType(CardType.IC_NO_TOUCH);
                }
                if (CardMode.IC_TOUCH == cardMode) {
                    cardResult.setCardType(CardType.IC_TOUCH);
                }
                if (CardMode.MagneticCard == cardMode) {
                    cardResult.setCardType(CardType.MagneticCard);
                }
                return cardResult;

            } else if (CardMode.MagneticCard == cardMode) {
                // The track data is a run of length-prefixed fields in the order amount, expiry,
                // track 2, track 3. Each field is a two-hex-digit byte count followed by that many
                // bytes as hex.
                MagneticResult result = commandSender.readMagneticCard();
                String account = result.getAccount();
                String moneyStr = result.getTrackData();
                String money1;
                // Only the leading amount field is read here, so it can be passed to PIN entry; a
                // zero count leaves it empty.
                int len = Integer.parseInt(moneyStr.substring(0, 2), 16);
                money1 = "";
                if (len != 0) {
                    money1 = moneyStr.substring(2, 2 + (len << 1));
                    Logger2.debug(logTag, "Money" + money1);
                }
                PinResult pinResult = commandSender.inputPin(countdown, 6, 6, account, money1);
                cardNum = result.getCardNum();
                // Uppercasing first lets the replace below remove both f and F padding.
                cardNum = cardNum.toUpperCase();
                cardNum = cardNum.replaceAll(" ", "");// 去除空格
                cardNum = cardNum.replace("F", ""); // 去除末尾的填充
                String s = result.getTrackData();
                String pinblock = pinResult.getPinBlock();
                int len1 = 2;
                int head;
                head = Integer.parseInt(s.substring(0, 2), 16);
                if (head != 0) {
                    // 解析金额
                    String amount = s.substring(len1, len1 = len1 + (head << 1));
                    Logger2.debug(logTag, "金额:" + amount);
                }
                // 解析有效期
                head = Integer.parseInt(s.substring(len1, len1 += 2), 16);
                if (head != 0) {
                    String validDate = s.substring(len1, len1 = len1 + (head << 1));
                    Logger2.debug(logTag, "有效期：" + validDate);
                }

                // 二磁道
                head = Integer.parseInt(s.substring(len1, len1 += 2), 16);
                if (head != 0) {
                    secondTrack = s.substring(len1, len1 = len1 + (head << 1));
                    // 磁道数据只记录长度
                    Logger2.debug(logTag, "二磁道数据：" + secondTrack.length());
                }

                // Track 3 is only logged by length and is not put into the response. A string that
                // ends before a count byte makes substring throw, which becomes DeviceException
                // 33294.
                head = Integer.parseInt(s.substring(len1, len1 += 2), 16);
                if (head != 0) {
                    String trdTrack = s.substring(len1, len1 = len1 + (head << 1));
                    Logger2.debug(logTag, "三磁道数据：" + trdTrack.length());
                }
                BaseCardDataResp cardResult = new MagneticCardDataResp();

                cardResult.setCardNum(cardNum);
                // Track 2 goes through HexUtils.formatTrack and is still the empty string when its
                // count byte was zero.
                cardResult.setCipher2Track(HexUtils.formatTrack(secondTrack));
                cardResult.setPinblock(pinblock);


                if (CardMode.MagneticCard == cardMode) {
                    cardResult.setCardType(CardType.MagneticCard);
                }
                return cardResult;
            }
        } catch (DeviceException ex) {
            throw ex;
        } catch (Exception ex) {
            Logger2.debug(logTag, "StartPos error" + ex.toString());
            throw new DeviceException(33294);
        }
        // Reached only when the card mode is neither chip nor magnetic.
        return null;
    }

    /**
     * Builds the same region55 string as the chip branch of startTransaction: tags in array order,
     * 9f63 dropped when null or empty, and all others passed to TlvFormatter.
     */
    private static String buildRegion55(HashMap tagMap, String[] tags) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tags.length; i++) {
            String tmp = (String) tagMap.get(tags[i]);
            if (tags[i].equals("9f63")) {
                if (tmp == null || tmp.equals("")) {
                    continue;
                }
                // 如果此tag有值则将其放入tlv中
                tmp = TlvFormatter.format(tags[i], tmp);
            } else {
                tmp = TlvFormatter.format(tags[i], tmp);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Applies the magnetic branch's parsing of the four length-prefixed fields to an already read
     * card and PIN result. It has no catch, so parse errors reach the caller as unchecked
     * exceptions.
     */
    private BaseCardDataResp buildMagneticCardData(CardMode cardMode, MagneticResult result, PinResult pinResult) {
        String cardNum;
        String secondTrack = "";
        cardNum = result.getCardNum();
        cardNum = cardNum.toUpperCase();
        cardNum = cardNum.replaceAll(" ", "");// 去除空格
        cardNum = cardNum.replace("F", ""); // 去除末尾的填充
        String s = result.getTrackData();
        String pinblock = pinResult.getPinBlock();
        int len = 2;
        int head;
        head = Integer.parseInt(s.substring(0, 2), 16);
        if (head != 0) {
            // 解析金额
            String amount = s.substring(len, len = len + (head << 1));
            Logger2.debug(logTag, "金额:" + amount);
        }
        // 解析有效期
        head = Integer.parseInt(s.substring(len, len += 2), 16);
        if (head != 0) {
            String validDate = s.substring(len, len = len + (head << 1));
            Logger2.debug(logTag, "有效期：" + validDate);
        }

        // 二磁道
        head = Integer.parseInt(s.substring(len, len += 2), 16);
        if (head != 0) {
            secondTrack = s.substring(len, len = len + (head << 1));
            // 磁道数据只记录长度
            Logger2.debug(logTag, "二磁道数据：" + secondTrack.length());
        }

        head = Integer.parseInt(s.substring(len, len += 2), 16);
        if (head != 0) {
            String trdTrack = s.substring(len, len = len + (head << 1));
            Logger2.debug(logTag, "三磁道数据：" + trdTrack.length());
        }
        BaseCardDataResp cardResult = new MagneticCardDataResp();

        cardResult.setCardNum(cardNum);
        cardResult.setCipher2Track(HexUtils.formatTrack(secondTrack));
        cardResult.setPinblock(pinblock);


        if (CardMode.MagneticCard == cardMode) {
            cardResult.setCardType(CardType.MagneticCard);
        }
        return cardResult;
    }

    /**
     * Repeats the chip branch of startTransaction on an EMV result. There is no catch here, so a
     * missing tag 5a or 57 throws NullPointerException straight to the caller.
     */
    private BaseCardDataResp buildIcCardData(CardMode cardMode, EmvResult result) {
        String cardNum;
        String cardSequenceNum;
        String cardValid = "";
        String secondTrack;
        String region55;
        String pinBlock;
        cardNum = (String) result.getTagMap().get("5a");
        cardNum = cardNum.replaceAll(" ", "");// 去除空格
        cardNum = cardNum.replace("f", ""); // 去除末尾的填充
        pinBlock = result.getPinBlock();
        HashMap tagMap = result.getTagMap();
        // 组终端TLV数据域
        String[] tags =
                {"9f26", "9f27", "9f10", "9f37", "9f36", "95", "9a", "9c", "9f02", "5f2a", "82", "9f1a",
                        "9f03", "9f33", "9f34", "9f35", "9f1e", "84", "9f09", "9f41", "9f63"};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tags.length; i++) {
            String tmp = (String) tagMap.get(tags[i]);
            if (tags[i].equals("9f63")) {
                if (tmp == null || tmp.equals("")) {
                    continue;
                }
                // 如果此tag有值则将其放入tlv中
                tmp = TlvFormatter.format(tags[i], tmp);
            } else {
                tmp = TlvFormatter.format(tags[i], tmp);
            }
            sb.append(tmp);
        }
        region55 = sb.toString();
        ICCardDataResp cardResult = new ICCardDataResp();

        cardResult.setCardNum(cardNum);// pan


        cardSequenceNum = (String) result.getTagMap().get("5f34");
        cardResult.setCardSequenceNo(cardSequenceNum);// pan序列号

        secondTrack = (String) result.getTagMap().get("57");
        cardResult.setCipher2Track(secondTrack);// 原始的二磁道信息

        cardResult.setRegion55(region55);// TLV
        cardResult.setPinblock(pinBlock);
        if (CardMode.IC_NO_TOUCH == cardMode || CardMode.IC_TOUCH == cardMode) {

            String track2 = (String) result.getTagMap().get("57");
            cardValid = track2.split("d")[1].substring(0, 4);
            cardResult.setCardValid(cardValid);
        }
        if (CardMode.IC_NO_TOUCH == cardMode) {
            cardResult.setCardType(CardType.IC_NO_TOUCH);
        }
        if (CardMode.IC_TOUCH == cardMode) {
            cardResult.setCardType(CardType.IC_TOUCH);
        }
        if (CardMode.MagneticCard == cardMode) {
            cardResult.setCardType(CardType.MagneticCard);
        }
        return cardResult;
    }

}
