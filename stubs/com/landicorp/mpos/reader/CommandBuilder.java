// Stand-in for the Landi reader SDK's command builder (com.landicorp.mpos.reader.CommandBuilder).
// A request is the command id of CommandReader (8 bytes) with its parameters as TLV items DF01,
// DF02, ... in the order of the build method's parameters (numbers big-endian, text GBK, byte
// arrays as they are, enums as their ordinal, lists packed); parseResponse splits an answer into
// its data and the two status bytes at its end.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {
    private static final Charset GBK = Charset.forName("GBK");
    /** CommandReader keeps these two ids private; the same values. */
    static final long ENCRYPT_DATA_BY_MPOS_CMD = -7731712L;
    static final long DECRYPT_DATA_BY_MPOS_CMD = -7731711L;
    /** Ids CommandReader keeps protected, for the reader on the other side of the link. */
    public static final long ENCRYPT_PIN_CMD = CommandReader.encryptPinCmd;
    public static final long GET_RANDOM_CODE_CMD = CommandReader.getRandomCodeCmd;

    /** The parameter tags: DF01 for the first parameter, DF02 for the second, ... */
    public static String paramTag(int i) {
        return String.format("DF%02X", i + 1);
    }

    static Request req(long cmd, Object... args) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < args.length; i++) {
            byte[] v = encode(args[i]);
            if (v != null) {
                byte[] item = TlvUtils.build(paramTag(i), v);
                data.write(item, 0, item.length);
            }
        }
        return new Request(cmd, data.toByteArray());
    }

    private static byte[] encode(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof byte[]) {
            return (byte[]) o;
        }
        if (o instanceof Byte) {
            return new byte[]{(Byte) o};
        }
        if (o instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) o ? 1 : 0)};
        }
        if (o instanceof Integer) {
            int v = (Integer) o;
            return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        }
        if (o instanceof Enum) {
            return new byte[]{(byte) ((Enum<?>) o).ordinal()};
        }
        return String.valueOf(o).getBytes(GBK);
    }

    private static byte[] tags(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (String t : tags) {
                sb.append(t);
            }
        }
        return ByteUtils.hex2byte(sb.toString());
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (String s : items) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    private static String screen(ArrayList<MPosScreenLine> lines) {
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            for (MPosScreenLine l : lines) {
                sb.append(l.getLine()).append(',').append(l.getRow()).append(',').append(l.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    private static String print(ArrayList<MPosPrintLine> lines) {
        StringBuilder sb = new StringBuilder();
        if (lines != null) {
            for (MPosPrintLine l : lines) {
                sb.append(l.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The offline-flow sub-commands: 0x21 read, 0x22 delete one, 0x23 count, 0x24 delete all. */
    private static long offlineFlowCmd(byte op) {
        switch (op) {
            case 0x22:
                return CommandReader.deleteOfflineFlowCmd;
            case 0x23:
                return CommandReader.getOfflineFlowNumCmd;
            case 0x24:
                return CommandReader.deleteAllOfflineFlowCmd;
            default:
                return CommandReader.readOfflineFlowCmd;
        }
    }

    /** The answer: data (null when there is none) and the status bytes SW1 SW2 at its end. */
    public BasicResponsePacket parseResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return null;
        }
        byte[] data = null;
        if (bytes.length > 2) {
            data = new byte[bytes.length - 2];
            System.arraycopy(bytes, 0, data, 0, data.length);
        }
        return new BasicResponsePacket(data, bytes[bytes.length - 2], bytes[bytes.length - 1]);
    }

    public Request buildAcquireKeyLoadRequestData() {
        return req(CommandReader.acquireKeyLoadRequestDataCmd);
    }

    public Request buildAcquireTerminalAuthenData() {
        return req(CommandReader.acquireTerminalAuthenDataCmd);
    }

    public Request buildActiveM1Card() {
        return req(CommandReader.activeM1CardCmd);
    }

    public Request buildAddAid(MPosAID aid) {
        return req(CommandReader.addAidCmd, aid.getAid());
    }

    public Request buildAddAidBytes(byte[] data) {
        return req(CommandReader.addAidCmd, data);
    }

    public Request buildAddDataToM1Card(int sector, byte[] value) {
        return req(CommandReader.addDataToM1CardCmd, sector, value);
    }

    public Request buildAddPubKey(MPosAddPublicKeyParameter p) {
        return req(CommandReader.addPubKeyCmd, p.getPublicKey());
    }

    public Request buildAddPubKeyBytes(byte[] data) {
        return req(CommandReader.addPubKeyCmd, data);
    }

    public Request buildAuthM1Card(M1CardAuthModel m) {
        return req(CommandReader.authM1CardCmd, m.getKeyType(), m.getSectorIndex(), m.getKey(), m.getUid());
    }

    public Request buildBackLightOff() {
        return req(CommandReader.backLightOffCmd);
    }

    public Request buildBackLightOn() {
        return req(CommandReader.backLightOnCmd);
    }

    public Request buildBeep(int times) {
        return req(CommandReader.beepCmd, times);
    }

    public Request buildCalcMac(MPocCalculateMacDataIn in) {
        return req(CommandReader.calcMacCmd, in.getMacKeyIndex(), in.getMacDataIn(), in.getManufacturerCode());
    }

    public Request buildCheckIcCardOn() {
        return req(CommandReader.checkIcCardOnCmd);
    }

    public Request buildClearAids() {
        return req(CommandReader.clearAidsCmd);
    }

    public Request buildClearPubKeys(byte kind) {
        return req(CommandReader.clearPubKeysCmd, kind);
    }

    public Request buildClearReversal() {
        return req(CommandReader.clearReversalCmd);
    }

    public Request buildClearScreen() {
        return req(CommandReader.clearScreenCmd);
    }

    public Request buildClearScreenAndBackLightOff() {
        return req(CommandReader.clearScreenAndBackLightOffCmd);
    }

    public Request buildConfigDol(DOLType type, List<String> tags) {
        return req(CommandReader.configDolCmd, type, tags(tags));
    }

    public Request buildCopyDataFromM1Card(int src, int dest) {
        return req(CommandReader.copyDataFromM1CardCmd, src, dest);
    }

    public Request buildCreateKeyPair() {
        return req(CommandReader.createKeyPairCmd);
    }

    public Request buildCreateQrCodeImage(String content, byte size) {
        return req(CommandReader.createQrCodeImageCmd, content, size);
    }

    public Request buildDecryptDataByMpos(byte[] data) {
        return req(DECRYPT_DATA_BY_MPOS_CMD, data);
    }

    public Request buildDeleteAid(MPosDeleteAIDParameter p) {
        return req(CommandReader.deleteAidCmd, p.getAid());
    }

    public Request buildDeletePubKey(MPosDeletePublicKeyParameter p) {
        return req(CommandReader.deletePubKeyCmd, p.getRid(), p.getIndex());
    }

    public Request buildDispatchServerAuthenData(byte[] data) {
        return req(CommandReader.dispatchServerAuthenDataCmd, data);
    }

    public Request buildDisplayLines(int line, int row, String text, boolean clear, int timeout) {
        return req(CommandReader.displayLinesCmd, line, row, text, clear, timeout);
    }

    public Request buildDisplayScreenLines(ArrayList<MPosScreenLine> lines, boolean immediately, int timeout) {
        return req(CommandReader.displayLinesAltCmd, screen(lines), immediately, timeout);
    }

    public Request buildEmvComplete(MPosPBOCOnlineData d) {
        return req(CommandReader.emvCompleteCmd, d.getAuthorizationRespCode(), d.getIssuerAuthentication(), d.getScript71(), d.getScript72());
    }

    public Request buildEmvContinueTrade(MPosCardHolderValidResult r) {
        return req(CommandReader.emvContinueTradeCmd, r.getStep(), r.getWay());
    }

    public Request buildEmvProcess(List<BERTLV> tlvs) {
        return req(CommandReader.emvProcessCmd, TlvUtils.build(tlvs));
    }

    public Request buildEmvStop() {
        return req(CommandReader.emvStopCmd);
    }

    public Request buildEncryptDataByMpos(byte[] data) {
        return req(ENCRYPT_DATA_BY_MPOS_CMD, data);
    }

    public Request buildEncryptPin(EncryptPinData d) {
        return req(CommandReader.encryptPinCmd, d.getPinKeyIndex(), d.getCardNO(), d.getPinData());
    }

    public Request buildFinalSelect(MPosCandidateAID aid) {
        return req(CommandReader.finalSelectCmd, aid == null ? null : aid.getAid());
    }

    public Request buildGetCipherData(byte keyIndex, byte mode, byte kind, byte[] data) {
        return req(CommandReader.getCipherDataCmd, keyIndex, mode, kind, data);
    }

    public Request buildGetCipherDataBytes(byte[] key, byte[] data) {
        return req(CommandReader.getCipherDataCmd, key, data);
    }

    public Request buildGetDateTime() {
        return req(CommandReader.getDateTimeCmd);
    }

    public Request buildGetDeviceCapability() {
        return req(CommandReader.getDeviceCapabilityCmd);
    }

    public Request buildGetDeviceElectricity() {
        return req(CommandReader.getDeviceElectricityCmd);
    }

    public Request buildGetDeviceInfo() {
        return req(CommandReader.getDeviceInfoCmd);
    }

    public Request buildGetDeviceKeyBoard(String hint, List<String> keys, int timeout) {
        return req(CommandReader.getDeviceKeyBoardCmd, hint, join(keys), timeout);
    }

    public Request buildGetDolData(DOLType type) {
        return req(CommandReader.getDolDataCmd, type);
    }

    public Request buildGetPan(PANParameter p) {
        return req(CommandReader.getPanCmd, p.getDataKeyIndex(), p.getForceSwipe(), p.getManufacturerCode());
    }

    public Request buildGetPanCipher(PANParameter p) {
        return req(CommandReader.getPanCipherCmd, p.getDataKeyIndex(), p.getForceSwipe(), p.getManufacturerCode());
    }

    public Request buildGetPrintState() {
        return req(CommandReader.getPrintStateCmd);
    }

    public Request buildGetRandomCode() {
        return req(CommandReader.getRandomCodeCmd);
    }

    public Request buildGetSignImage(byte[] image, byte quality) {
        return req(CommandReader.getSignImageCmd, image, quality);
    }

    public Request buildGetSignatureData(int kind, byte[] data) {
        return req(CommandReader.getSignatureDataCmd, kind, data);
    }

    public Request buildGetTrackDataCipher(MPosTrackParameter p) {
        return req(CommandReader.getTrackDataCipherCmd, p.getTrackKeyIndex(), p.getTimeout(), p.getPanCache(), p.getManufacturerCode());
    }

    public Request buildGetTrackDataCipherEx(String key, String random) {
        return req(CommandReader.getTrackDataCipherExCmd, key, random);
    }

    public Request buildGetTrackDataPlain(MPosTrackParameter p) {
        return req(CommandReader.getTrackDataPlainCmd, p.getTrackKeyIndex(), p.getTimeout(), p.getPanCache(), p.getManufacturerCode());
    }

    public Request buildGetUserData(int dataId, int timeout) {
        return req(CommandReader.getUserDataCmd, dataId, timeout);
    }

    public Request buildInputPin(MPosInputPinDataIn in) {
        return req(CommandReader.inputPinCmd, in.getKeyIndex(), in.getPinMode(), in.getTimeout(), in.getAmount(), in.getCardNo());
    }

    public Request buildLight(int on) {
        return req(on != 0 ? CommandReader.lightOnCmd : CommandReader.lightOffCmd, on);
    }

    public Request buildLoadMacKey(LoadKeyParameter p) {
        return req(CommandReader.loadMacKeyCmd, p.getMasterKeyIndex(), p.getKeyID(), p.getKey());
    }

    public Request buildLoadMasterKey(Byte index, byte[] key) {
        return req(CommandReader.loadMasterKeyCmd, index, key);
    }

    public Request buildLoadPinKey(LoadKeyParameter p) {
        return req(CommandReader.loadPinKeyCmd, p.getMasterKeyIndex(), p.getKeyID(), p.getKey());
    }

    public Request buildLoadQrCodePublicKey(byte[] key) {
        return req(CommandReader.loadQrCodePublicKeyCmd, key);
    }

    public Request buildLoadSessionKey(LoadKeyParameter p) {
        return req(CommandReader.loadSessionKeyCmd, p.getMasterKeyIndex(), p.getKeyID(), p.getKey());
    }

    public Request buildLoadTrackKey(LoadKeyParameter p) {
        return req(CommandReader.loadTrackKeyCmd, p.getMasterKeyIndex(), p.getKeyID(), p.getKey());
    }

    public Request buildLoadX509Crt(byte index, byte[] crt) {
        return req(CommandReader.loadX509CrtCmd, index, crt);
    }

    public Request buildOfflineFlowCommand(byte op, int index) {
        return req(offlineFlowCmd(op), op, index);
    }

    public Request buildPackAndEncData(byte mode, byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) {
        return req(CommandReader.packAndEncDataCmd, mode, a, b, c, d, e);
    }

    public Request buildPowerDownIcCard(byte slot) {
        return req(CommandReader.powerDownIcCardCmd, slot);
    }

    public Request buildPowerOffW1Card() {
        return req(CommandReader.powerOffW1CardCmd);
    }

    public Request buildPowerUpIcCard(byte slot) {
        return req(CommandReader.powerUpIcCardCmd, slot);
    }

    public Request buildPrint(int mode, ArrayList<MPosPrintLine> lines) {
        return req(CommandReader.printCmd, mode, print(lines));
    }

    public Request buildQpbocStart(MPosQPBOCStartTradeParameter p) {
        return req(CommandReader.qpbocStartCmd, p.getTradeType(), p.getTradeAmount(), p.getOtherAmount(), p.getDate(), p.getTime());
    }

    public Request buildQueryKeyInfo() {
        return req(CommandReader.queryKeyInfoCmd);
    }

    public Request buildReadKeyBoardWithPrompt(String hint, List<String> keys, int timeout) {
        return req(CommandReader.getDeviceKeyBoardCmd, hint, join(keys), timeout);
    }

    public Request buildReadM1CardData(int sector) {
        return req(CommandReader.readM1CardDataCmd, sector);
    }

    public Request buildReadReversal() {
        return req(CommandReader.readReversalCmd);
    }

    public Request buildRequestRsaPin(byte index) {
        return req(CommandReader.requestRsaPinCmd, index);
    }

    public Request buildRequestRsaPinWithKeys(byte index, String pan, String key) {
        return req(CommandReader.requestRsaPinCmd, index, pan, key);
    }

    public Request buildResetDevice() {
        return req(CommandReader.resetDeviceCmd);
    }

    public Request buildSecureReadM1CardData(String key, int sector, byte keyType) {
        return req(CommandReader.secureReadM1CardDataCmd, key, sector, keyType);
    }

    public Request buildSecureWriteM1CardData(String key, int sector, byte keyType, String data) {
        return req(CommandReader.secureWriteM1CardDataCmd, key, sector, keyType, data);
    }

    public Request buildSendApdu(byte slot, byte[] apdu) {
        return req(CommandReader.sendApduCmd, slot, apdu);
    }

    public Request buildSetAidVersion(byte[] version) {
        return req(CommandReader.setAidVersionCmd, version);
    }

    public Request buildSetBackLightLevel(byte level) {
        return req(CommandReader.setBackLightLevelCmd, level);
    }

    public Request buildSetDateTime(String dateTime) {
        return req(CommandReader.setDateTimeCmd, dateTime);
    }

    public Request buildSetPubKeyVersion(byte[] version) {
        return req(CommandReader.setPubKeyVersionCmd, version);
    }

    public Request buildSetTerminalInfo(MPosTerminalInfo t) {
        return req(CommandReader.setTerminalInfoCmd, t.getTerminalNo(), t.getMerchantNo(), t.getMerchantName());
    }

    public Request buildSetTlv(List<BERTLV> tlvs) {
        return req(CommandReader.setTlvCmd, TlvUtils.build(tlvs));
    }

    public Request buildSetUserData(UserData d, int timeout) {
        return req(CommandReader.setUserDataCmd, d.getBatchNo(), d.getTraceNo(), d.getMerchantNo(), d.getMerchantName(), d.getTerminalNo(), d.getTaximeterData());
    }

    public Request buildStartEmvTrade(MPosEMVStartParameter p) {
        return req(CommandReader.startEmvTradeCmd, p.getAuthorizedAmount(), p.getOtherAmount(), p.getDate(), p.getTime(), p.getTransactionType(), p.isForbidContactCard(), p.isForbidContactlessCard(), p.isForbidMagicCard(), p.isForceOnline());
    }

    public Request buildSubDataFromM1Card(int sector, byte[] value) {
        return req(CommandReader.subDataFromM1CardCmd, sector, value);
    }

    public Request buildTestCommunicationLink() {
        return req(CommandReader.testCommLinkCmd);
    }

    public Request buildUpdateMasterKey(Byte index, String key, String check) {
        return req(CommandReader.updateMasterKeyCmd, index, key, check);
    }

    public Request buildUpdateMasterKeyBytes(byte[] data) {
        return req(CommandReader.updateMasterKeyByteCmd, data);
    }

    public Request buildWaitCard(BasicReaderListeners.WaitCardType type, String title, String content, int timeout) {
        return req(CommandReader.waitCardCmd, type, title, content, timeout);
    }

    public Request buildWaitCardMulti(BasicReaderListeners.WaitCardType type, String title, String content, String fallbackTitle, String fallbackContent, int timeout) {
        return req(CommandReader.waitCardCmd, type, title, content, timeout, fallbackTitle, fallbackContent);
    }

    public Request buildWaitCardUnplug(int timeout) {
        return req(CommandReader.waitCardUnplugCmd, timeout);
    }

    public Request buildWaitForInputData(String hint, byte mode, byte min, byte max, int timeout) {
        return req(CommandReader.waitForInputDataCmd, hint, mode, min, max, timeout);
    }

    public Request buildWriteM1CardData(int sector, byte[] data) {
        return req(CommandReader.writeM1CardDataCmd, sector, data);
    }

    public Request buildWriteReversal(byte[] data) {
        return req(CommandReader.writeReversalCmd, data);
    }
}
