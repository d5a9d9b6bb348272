// Stand-in (no vendor code): the Bluetooth link to a Landi card reader, answered by the shared
// stand-in reader (standin.reader.VirtualReader) with the test card. It reads the requests as the
// stand-in CommandBuilder writes them (command id, then the parameters as DF01, DF02, ...) and
// answers with data and the status word the way CommandReader reads them. Keys are loaded and
// used for real (PIN block, MAC); the card, its PIN and what the cardholder does come from the
// test-card settings.
package com.landicorp.robert.comm.api;

import android.content.Context;

import com.landicorp.mpos.reader.CommandBuilder;
import com.landicorp.mpos.reader.CommandReader;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class StandInLandiLink extends CommunicationManagerBase {
    private static final Charset GBK = Charset.forName("GBK");
    private static final int SW_OK = 0x9000;
    /** The card did not come in time (read by the app as a timeout). */
    private static final int SW_CARD_TIMEOUT = 0x0003;
    private static final int SW_PIN_TIMEOUT = 0x8E10;
    private static final int SW_CANCELLED = 0x8E11;
    private static final int SW_KEY_MISSING = 0x8E20;
    private static final int SW_KEY_CHECK = 0x8E21;
    private static final int SW_WRONG_DATA = 0x6A86;
    private static final int SW_NOT_SUPPORTED = 0x6D00;

    private static StandInLandiLink instance;

    private final VirtualReader reader = VirtualReader.get();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "landi-standin");
        t.setDaemon(true);
        return t;
    });
    private CommunicationCallBack openCallback;
    private volatile boolean open;
    /** The card in the reader after the last card wait, and the amount of the trade. */
    private VirtualReader.CardRead card;
    private List<String> onlineDol = new ArrayList<>();

    public static synchronized StandInLandiLink get(Context context) {
        if (instance == null) {
            instance = new StandInLandiLink();
        }
        return instance;
    }

    @Override
    public synchronized int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
        if (!reader.connect(identifier, null)) {
            open = false;
            return ERROR_NO_DEVICE;
        }
        openCallback = callBack;
        open = true;
        return SUCCESS;
    }

    @Override
    public synchronized void closeDevice() {
        open = false;
        card = null;
        reader.cancel();
        reader.disconnect();
    }

    @Override
    public boolean isConnected() {
        return open && reader.isConnected();
    }

    @Override
    public int cancelExchange() {
        reader.cancel();
        return SUCCESS;
    }

    @Override
    public void breakOpenProcess() {
        reader.cancel();
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH;
    }

    @Override
    public int exchangeData(List<Byte> data, final long timeout, CommunicationCallBack callBack) {
        final CommunicationCallBack cb = callBack != null ? callBack : openCallback;
        if (!isConnected()) {
            return ERROR_NOT_CONNECTED;
        }
        final byte[] request = new byte[data.size()];
        for (int i = 0; i < request.length; i++) {
            request[i] = data.get(i);
        }
        worker.execute(() -> {
            if (cb != null) {
                cb.onSendOK();
            }
            byte[] answer;
            try {
                answer = answer(request, timeout);
            } catch (RuntimeException e) {
                answer = sw(null, SW_WRONG_DATA);
            }
            if (cb == null) {
                return;
            }
            if (!isConnected()) {
                cb.onError(20, MPosResult.DISCONNECTED);
                return;
            }
            cb.onReceive(answer);
        });
        return SUCCESS;
    }

    /** Names for the link errors the reader layer reports. */
    private static final class MPosResult {
        static final String DISCONNECTED = "设备已断开";
    }

    // ------------------------------------------------------------ the reader

    private byte[] answer(byte[] request, long timeout) {
        if (request.length < 10) {
            return sw(null, SW_WRONG_DATA);
        }
        long cmd = 0;
        for (int i = 0; i < 8; i++) {
            cmd = (cmd << 8) | (request[i] & 0xFF);
        }
        int len = ((request[8] & 0xFF) << 8) | (request[9] & 0xFF);
        byte[] body = Arrays.copyOfRange(request, 10, Math.min(request.length, 10 + len));
        Hashtable<String, BERTLV> p = TlvUtils.parseTLV(body);

        if (cmd == CommandReader.getDeviceInfoCmd) {
            return sw(tlv("FF21", ascii(reader.serialNumber()))
                    .and("FF26", ascii(reader.firmwareVersion()))
                    .and("FF1F", ascii(modelOf(reader.getName())))
                    .and("FF76", ascii(reader.serialNumber()))
                    .bytes(), SW_OK);
        }
        if (cmd == CommandReader.loadMasterKeyCmd) {
            byte[][] key = keyAndCheck(bytes(p, 1));
            if (key == null) {
                return sw(null, SW_WRONG_DATA);
            }
            return reader.loadMasterKey(key[0], key[1])
                    ? sw(tlv("DF01", key[1]).bytes(), SW_OK) : sw(null, SW_KEY_CHECK);
        }
        if (cmd == CommandReader.loadPinKeyCmd || cmd == CommandReader.loadMacKeyCmd || cmd == CommandReader.loadTrackKeyCmd) {
            byte[][] key = keyAndCheck(bytes(p, 2));
            if (key == null) {
                return sw(null, SW_WRONG_DATA);
            }
            if (!reader.hasMasterKey()) {
                return sw(null, SW_KEY_MISSING);
            }
            int type = cmd == CommandReader.loadPinKeyCmd ? VirtualReader.KEY_PIN
                    : cmd == CommandReader.loadMacKeyCmd ? VirtualReader.KEY_MAC : VirtualReader.KEY_TRACK;
            return reader.loadWorkKey(type, key[0], key[1]) ? sw(null, SW_OK) : sw(null, SW_KEY_CHECK);
        }
        if (cmd == CommandReader.clearAidsCmd) {
            reader.clearAids();
            return sw(null, SW_OK);
        }
        if (cmd == CommandReader.addAidCmd) {
            reader.addAid(bytes(p, 0));
            return sw(null, SW_OK);
        }
        if (cmd == CommandReader.clearPubKeysCmd) {
            reader.clearPublicKeys();
            return sw(null, SW_OK);
        }
        if (cmd == CommandReader.addPubKeyCmd) {
            reader.addPublicKey(bytes(p, 0));
            return sw(tlv("FF36", new byte[]{0}).bytes(), SW_OK);
        }
        if (cmd == CommandReader.getUserDataCmd) {
            String[] bt = reader.batchAndTrace();
            return sw(tlv("FF2D", ascii(bt[0])).and("FF02", ascii(bt[1])).bytes(), SW_OK);
        }
        if (cmd == CommandReader.setUserDataCmd) {
            String[] bt = reader.batchAndTrace();
            String batch = text(p, 0);
            String trace = text(p, 1);
            reader.setBatchAndTrace(batch != null ? batch : bt[0], trace != null ? trace : bt[1]);
            return sw(null, SW_OK);
        }
        if (cmd == CommandReader.waitCardCmd) {
            return waitCard(p, timeout);
        }
        if (cmd == CommandReader.configDolCmd) {
            onlineDol = splitTags(bytes(p, 1));
            return sw(null, SW_OK);
        }
        if (cmd == CommandReader.startEmvTradeCmd) {
            if (card == null || TestCard.KIND_SWIPE.equals(card.kind)) {
                return sw(tlv("FF71", new byte[]{(byte) 0xFE}).bytes(), SW_OK);
            }
            card = reader.readFor(amount(text(p, 0)));
            return sw(tlv("FF71", new byte[]{(byte) 0xA0}).bytes(), SW_OK);
        }
        if (cmd == CommandReader.emvProcessCmd) {
            if (card == null) {
                return sw(tlv("FF71", new byte[]{(byte) 0xFF}).bytes(), SW_OK);
            }
            return sw(tlv("FF71", new byte[]{(byte) 0xA0})
                    .and("FF6C", new byte[]{0x01})
                    .and("FF03", ascii(card.pan))
                    .and("57", ascii(card.track2.replace('=', 'D')))
                    .and("5F24", ascii(card.expiry + "31"))
                    .and("5F34", ascii(card.cardSequenceNumber))
                    .bytes(), SW_OK);
        }
        if (cmd == CommandReader.emvContinueTradeCmd) {
            if (card == null) {
                return sw(tlv("FF71", new byte[]{(byte) 0xFF}).bytes(), SW_OK);
            }
            return sw(tlv("FF71", new byte[]{0x02}).and("FF56", withFormat(dol(card.icData, onlineDol))).bytes(), SW_OK);
        }
        if (cmd == CommandReader.emvCompleteCmd) {
            if (card == null) {
                return sw(tlv("FF71", new byte[]{(byte) 0xFF}).bytes(), SW_OK);
            }
            byte[] auth = bytes(p, 0);
            boolean approved = auth != null && auth.length == 2 && auth[0] == '0' && auth[1] == '0';
            return sw(tlv("FF71", new byte[]{(byte) (approved ? 0x00 : 0x01)})
                    .and("FF56", withFormat(ByteUtils.hex2byte(card.icData))).bytes(), SW_OK);
        }
        if (cmd == CommandReader.emvStopCmd) {
            return sw(null, SW_OK);
        }
        if (cmd == CommandReader.qpbocStartCmd) {
            if (card == null || !TestCard.KIND_NFC.equals(card.kind)) {
                return sw(tlv("FF71", new byte[]{(byte) 0xFF}).bytes(), SW_OK);
            }
            card = reader.readFor(amount(text(p, 1)));
            return sw(tlv("FF71", new byte[]{0x02})
                    .and("FF56", ByteUtils.hex2byte(card.icData))
                    .and("FF03", ascii(card.pan))
                    .and("57", ascii(card.track2.replace('=', 'D')))
                    .and("5F34", ascii(card.cardSequenceNumber))
                    .bytes(), SW_OK);
        }
        if (cmd == CommandReader.getPanCmd) {
            return card == null ? sw(null, SW_WRONG_DATA) : sw(tlv("FF03", ascii(card.pan)).bytes(), SW_OK);
        }
        if (cmd == CommandReader.getTrackDataPlainCmd) {
            return card == null ? sw(null, SW_WRONG_DATA)
                    : sw(tlv("FF0B", new byte[0]).and("FF0C", ascii(card.track2)).and("FF0D", new byte[0]).bytes(), SW_OK);
        }
        if (cmd == CommandReader.inputPinCmd) {
            return inputPin(text(p, 4));
        }
        if (cmd == CommandBuilder.ENCRYPT_PIN_CMD) {
            String pan = text(p, 1);
            String pin = text(p, 2);
            if (pin == null || !pin.matches("[0-9]{4,12}") || !reader.hasWorkKey(VirtualReader.KEY_PIN)) {
                return sw(null, reader.hasWorkKey(VirtualReader.KEY_PIN) ? SW_WRONG_DATA : SW_KEY_MISSING);
            }
            return sw(tlv("FF07", reader.encryptPinBlock(VirtualReader.pinBlock(pin, pan))).bytes(), SW_OK);
        }
        if (cmd == CommandReader.calcMacCmd) {
            if (!reader.hasWorkKey(VirtualReader.KEY_MAC)) {
                return sw(null, SW_KEY_MISSING);
            }
            // The message's XOR block comes as its 8 bytes, or (older reader procedures) as its
            // 16-character hex text.
            byte[] block = bytes(p, 1);
            if (block != null && block.length == 16 && new String(block, java.nio.charset.StandardCharsets.ISO_8859_1).matches("[0-9A-Fa-f]{16}")) {
                block = VirtualReader.hex(new String(block, java.nio.charset.StandardCharsets.ISO_8859_1));
            }
            return sw(tlv("FF0E", reader.mac(block)).bytes(), SW_OK);
        }
        if (cmd == CommandBuilder.GET_RANDOM_CODE_CMD) {
            byte[] r = new byte[8];
            new java.security.SecureRandom().nextBytes(r);
            return sw(r, SW_OK);
        }
        if (cmd == CommandReader.resetDeviceCmd || cmd == CommandReader.testCommLinkCmd
                || cmd == CommandReader.clearScreenCmd || cmd == CommandReader.displayLinesCmd
                || cmd == CommandReader.displayLinesAltCmd || cmd == CommandReader.beepCmd
                || cmd == CommandReader.lightOnCmd || cmd == CommandReader.lightOffCmd
                || cmd == CommandReader.backLightOnCmd || cmd == CommandReader.backLightOffCmd
                || cmd == CommandReader.setBackLightLevelCmd || cmd == CommandReader.clearScreenAndBackLightOffCmd
                || cmd == CommandReader.setDateTimeCmd || cmd == CommandReader.setTerminalInfoCmd) {
            return sw(null, SW_OK);
        }
        return sw(null, SW_NOT_SUPPORTED);
    }

    /** Waits for the test card; the answer tells how it came (1 swiped, 2 inserted, 4 tapped). */
    private byte[] waitCard(Hashtable<String, BERTLV> p, long timeout) {
        byte[] seconds = bytes(p, 3);
        long ms = timeout;
        if (seconds != null && seconds.length == 4) {
            ms = Math.min(ms, 1000L * (((seconds[0] & 0xFF) << 24) | ((seconds[1] & 0xFF) << 16) | ((seconds[2] & 0xFF) << 8) | (seconds[3] & 0xFF)));
        }
        VirtualReader.ReadOutcome outcome = reader.waitForCard(ms, null);
        if (outcome.cancelled) {
            return sw(null, SW_CANCELLED);
        }
        if (outcome.card == null) {
            return sw(null, SW_CARD_TIMEOUT);
        }
        card = outcome.card;
        byte how = TestCard.KIND_SWIPE.equals(card.kind) ? (byte) 1 : TestCard.KIND_NFC.equals(card.kind) ? (byte) 4 : (byte) 2;
        return sw(tlv("FF4E", new byte[]{how}).bytes(), SW_OK);
    }

    /** The cardholder types the test card's PIN on the reader's keypad (cancel and no-card act here too). */
    private byte[] inputPin(String pan) {
        TestCard t = TestCard.current();
        if (t.isCancelled()) {
            return sw(null, SW_CANCELLED);
        }
        if (!t.isPresented()) {
            return sw(null, SW_PIN_TIMEOUT);
        }
        if (!reader.hasWorkKey(VirtualReader.KEY_PIN)) {
            return sw(null, SW_KEY_MISSING);
        }
        String number = pan != null && pan.length() >= 13 ? pan : card != null ? card.pan : pan;
        return sw(tlv("FF07", reader.enterPin(number)).bytes(), SW_OK);
    }

    // ------------------------------------------------------------ helpers

    /** Key data as the app sends it: the key (8 bytes, or 16 when the second half is not zero), then the check value. */
    private static byte[][] keyAndCheck(byte[] data) {
        if (data == null || data.length < 16) {
            return null;
        }
        byte[] first = Arrays.copyOfRange(data, 0, 8);
        byte[] second = Arrays.copyOfRange(data, 8, 16);
        boolean single = true;
        for (byte b : second) {
            single &= b == 0;
        }
        byte[] key = single ? first : Arrays.copyOfRange(data, 0, 16);
        byte[] check = data.length > 16 ? Arrays.copyOfRange(data, 16, Math.min(data.length, 20)) : new byte[0];
        return new byte[][]{key, check};
    }

    /** The chip data items named by the configured DOL, in its order (all of them when none is configured). */
    private static byte[] dol(String icDataHex, List<String> tags) {
        byte[] all = ByteUtils.hex2byte(icDataHex);
        if (tags.isEmpty()) {
            return all;
        }
        Hashtable<String, BERTLV> items = TlvUtils.parseTLV(all);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String tag : tags) {
            BERTLV t = items.get(tag);
            if (t != null) {
                byte[] b = t.toBytes();
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    /** A DOL answer carries one format byte before the items. */
    private static byte[] withFormat(byte[] items) {
        byte[] out = new byte[items.length + 1];
        System.arraycopy(items, 0, out, 1, items.length);
        return out;
    }

    private static List<String> splitTags(byte[] data) {
        List<String> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        int i = 0;
        while (i < data.length) {
            int start = i;
            boolean more = (data[i] & 0x1F) == 0x1F;
            i++;
            while (more && i < data.length) {
                more = (data[i] & 0x80) != 0;
                i++;
            }
            out.add(ByteUtils.byte2hex(Arrays.copyOfRange(data, start, i)));
        }
        return out;
    }

    private static BigDecimal amount(String twelveDigits) {
        try {
            return twelveDigits == null ? BigDecimal.ZERO : new BigDecimal(twelveDigits.trim()).movePointLeft(2);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String modelOf(String name) {
        int cut = name == null ? -1 : name.indexOf('-');
        return cut > 0 ? name.substring(0, cut) : String.valueOf(name);
    }

    private static byte[] bytes(Hashtable<String, BERTLV> p, int index) {
        BERTLV t = p.get(CommandBuilder.paramTag(index));
        return t == null ? null : t.getValueBytes();
    }

    private static String text(Hashtable<String, BERTLV> p, int index) {
        byte[] b = bytes(p, index);
        return b == null ? null : new String(b, GBK);
    }

    private static byte[] ascii(String s) {
        return s == null ? new byte[0] : s.getBytes(GBK);
    }

    private static byte[] sw(byte[] data, int sw) {
        byte[] d = data == null ? new byte[0] : data;
        byte[] out = Arrays.copyOf(d, d.length + 2);
        out[d.length] = (byte) (sw >> 8);
        out[d.length + 1] = (byte) sw;
        return out;
    }

    private static Tlv tlv(String tag, byte[] value) {
        return new Tlv().and(tag, value);
    }

    private static final class Tlv {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Tlv and(String tag, byte[] value) {
            byte[] b = TlvUtils.build(tag, value);
            out.write(b, 0, b.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
