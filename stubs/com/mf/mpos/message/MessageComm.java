// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.message.MessageComm: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.message;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

/**
 * The link to the reader and, at its far end, the stand-in reader's firmware: each command
 * (MessageSend) is answered by MoFangFirmware from standin.reader.VirtualReader. The audio link
 * cannot be had here: connecting in AUDIO mode fails.
 */
public class MessageComm {
    private static CONNECTMODE mode = CONNECTMODE.BLUETOOTH;
    private static Context context;
    private static volatile boolean cancel;
    private static boolean connected;

    public static void init(Context ctx, CONNECTMODE m) {
        context = ctx;
        mode = m;
    }

    public static CONNECTMODE getmode() {
        return mode;
    }

    public static void destory() {
        disconnect();
    }

    public static void setcancel(boolean c) {
        cancel = c;
        if (c) {
            VirtualReader.get().cancel();
        }
    }

    public static synchronized boolean connect(String address) {
        if (mode != CONNECTMODE.BLUETOOTH || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        connected = VirtualReader.get().connect(address, null);
        return connected;
    }

    public static synchronized boolean isConnected() {
        return connected && VirtualReader.get().isConnected();
    }

    public static synchronized void disconnect() {
        if (connected) {
            connected = false;
            VirtualReader.get().disconnect();
        }
    }

    public static MessageRecv blue_comm_prc(MessageSend msg) {
        return blue_comm_prc(msg, 10000);
    }

    public static MessageRecv blue_comm_prc(MessageSend msg, int timeoutMs, int retries) {
        return blue_comm_prc(msg, timeoutMs);
    }

    public static MessageRecv blue_comm_prc(MessageSend msg, int timeoutMs) {
        cancel = false;
        if (!isConnected()) {
            return new MessageRecv(COMMRET.CONNDISCONNECT, null);
        }
        MessageRecv r = Firmware.answer(msg.getCmd(), new MessageRecv(COMMRET.NOERROR, msg.getBody()), timeoutMs);
        return cancel ? new MessageRecv(COMMRET.CANCEL, null) : r;
    }

    /** The stand-in reader's side of the MoFang command set. */
    static final class Firmware {
        private static final Charset GBK = Charset.forName("GBK");
        private static final Map<String, byte[]> params = new HashMap<>();
        private static final int SLOT_PARAMS = 0x8002;
        private static final int SLOT_MCODE = 0xF202;

        static MessageRecv answer(int cmd, MessageRecv in, int timeoutMs) {
            VirtualReader r = VirtualReader.get();
            Out out = new Out();
            switch (cmd) {
                case 7428: // set date and time
                case 7432: // reset
                case 14884: // set key index
                case 7594: // audio link settings
                    out.writeByte(0);
                    break;
                case 61697: // reader info
                    out.writeText(fill(r.serialNumber(), 15)).writeByte(r.hasMasterKey() ? 1 : 0).writeByte(1)
                            .writeLLString(r.firmwareVersion()).writeLLString("1").writeLLString("");
                    break;
                case 32776: // reader info, serial as LL
                    out.writeLLString(r.serialNumber()).writeByte(r.hasMasterKey() ? 1 : 0).writeByte(1).writeLLString(r.firmwareVersion()).writeLLString("1").writeLLString("");
                    break;
                case 32775: // KSN
                    out.writeText(fill(r.serialNumber(), 20)).writeText(fill("", 16));
                    break;
                case 61954: { // merchant / terminal codes
                    byte[] m = r.read(SLOT_MCODE);
                    String mt = m == null ? "" : new String(m, GBK);
                    out.writeText(fill(mt.length() >= 15 ? mt.substring(0, 15) : mt, 15)).writeText(fill(mt.length() > 15 ? mt.substring(15) : "", 8));
                    break;
                }
                case 61953: // set merchant / terminal codes
                    r.store(SLOT_MCODE, in.readBytes(23));
                    break;
                case 61698: // random
                    out.writeBytes(random(8));
                    break;
                case 6690: { // MAC
                    in.readByte();
                    byte[] data = in.readLLByte();
                    out.writeBytes(r.mac(data)).writeBytes(random(8));
                    break;
                }
                case 6689: { // PIN on the keypad
                    in.readByte();
                    in.readByte();
                    String pan = new String(in.readLLByte(), GBK);
                    TestCard card = TestCard.current();
                    if (card.isCancelled()) {
                        out.writeByte(1);
                    } else {
                        out.writeByte(0).writeByte(card.pin.length()).writeBytes(r.enterPin(pan));
                    }
                    break;
                }
                case 14882:   // master key (with check value)
                case 14885: { // master key (check value returned)
                    int enc = in.readByte();
                    in.readByte();
                    int type = in.readByte();
                    byte[] key = in.readBytes(type == 1 ? 16 : 8);
                    byte[] check = cmd == 14882 ? in.readBytes(4) : null;
                    boolean ok = enc == 1 ? r.loadMasterKey(key, check) : r.loadMasterKey(key, check, null);
                    out.writeByte(ok ? 0 : 1);
                    if (cmd == 14885) {
                        out.writeBytes(new byte[4]);
                    }
                    break;
                }
                case 14883: { // working keys: PIN, MAC, track (key, second half, check value)
                    in.readByte();
                    int type = in.readByte();
                    boolean ok = true;
                    int[] kinds = {VirtualReader.KEY_PIN, VirtualReader.KEY_MAC, VirtualReader.KEY_TRACK};
                    for (int kind : kinds) {
                        byte[] k1 = in.readBytes(8);
                        byte[] k2 = in.readBytes(8);
                        byte[] chk = in.readBytes(4);
                        if (isZero(k1)) {
                            continue;
                        }
                        byte[] key = type == 2 ? concat(k1, k2) : k1;
                        ok &= r.loadWorkKey(kind, key, chk);
                    }
                    out.writeByte(ok ? 0 : 1);
                    break;
                }
                case 14886: // working key, second form
                    out.writeByte(1);
                    break;
                case 32770: { // write parameters
                    in.readByte();
                    in.readshort();
                    r.store(SLOT_PARAMS, in.readLLByte());
                    out.writeByte(0);
                    break;
                }
                case 32771: { // read parameters
                    byte[] p = r.read(SLOT_PARAMS);
                    out.writeByte(0).writeLLBytes(p == null ? new byte[0] : p);
                    break;
                }
                case 7434: // echo
                    out.writeLLBytes(in.readLLByte());
                    break;
                case 7170:   // AIDs
                case 7169: { // CA public keys
                    int action = in.readByte();
                    byte[] data = in.readLLByte();
                    if (cmd == 7170) {
                        if (action == 1) {
                            r.clearAids();
                        } else if (action == 0) {
                            r.addAid(data);
                        }
                    } else if (action == 1) {
                        r.clearPublicKeys();
                    } else if (action == 0) {
                        r.addPublicKey(data);
                    }
                    out.writeLLBytes(data);
                    break;
                }
                case 32779: // TUSN
                    out.writeLLString(r.serialNumber()).writeLLString(VirtualReader.hexString(random(4))).writeLLString(r.serialNumber());
                    break;
                case 7175: // end EMV
                    break;
                case 32777: // read card
                    readCard(r, in, timeoutMs, out);
                    break;
                default:
                    return new MessageRecv(COMMRET.CMDNOTSUPPORT, null);
            }
            return new MessageRecv(COMMRET.NOERROR, out.bytes());
        }

        private static void readCard(VirtualReader r, MessageRecv in, int timeoutMs, Out out) {
            int timeout = in.readByte() & 0xff;
            boolean pin = in.readByte() == 1;
            in.readByte();
            String amount = new String(in.readLLByte(), GBK);
            BigDecimal yuan = new BigDecimal(amount.isEmpty() ? "0" : amount).movePointLeft(2);
            VirtualReader.ReadOutcome o = r.waitForCard(timeout * 1000L, yuan);
            if (o.card == null) {
                out.writeByte(o.cancelled ? 3 : o.timedOut ? 4 : 5);
                return;
            }
            VirtualReader.CardRead c = o.card;
            int type = TestCard.KIND_SWIPE.equals(c.kind) ? 0 : TestCard.KIND_NFC.equals(c.kind) ? 2 : 1;
            String t2 = c.track2.replace('=', 'D');
            String t2Padded = t2.length() % 2 == 0 ? t2 : t2 + "F";
            out.writeByte(type).writeByte(0).writeLLString(c.pan).writeLLString(c.expiry).writeLLString(c.track2.substring(c.track2.indexOf('=') + 5, c.track2.indexOf('=') + 8))
                    .writeByte(t2.length()).writeByte(0).writeLLString(t2Padded).writeLLString("").writeLLBytes(random(8)).writeLLString(c.cardSequenceNumber).writeLLString(c.icData);
            if (pin && !TestCard.current().isCancelled()) {
                out.writeByte(TestCard.current().pin.length()).writeLLBytes(r.enterPin(c.pan));
            } else {
                out.writeByte(0).writeLLBytes(new byte[0]);
            }
        }

        private static boolean isZero(byte[] b) {
            for (byte x : b) {
                if (x != 0) {
                    return false;
                }
            }
            return true;
        }

        private static byte[] concat(byte[] a, byte[] b) {
            byte[] c = new byte[a.length + b.length];
            System.arraycopy(a, 0, c, 0, a.length);
            System.arraycopy(b, 0, c, a.length, b.length);
            return c;
        }

        private static byte[] random(int n) {
            byte[] b = new byte[n];
            new SecureRandom().nextBytes(b);
            return b;
        }

        private static String fill(String s, int n) {
            StringBuilder sb = new StringBuilder(s == null ? "" : s);
            while (sb.length() < n) {
                sb.append(' ');
            }
            return sb.substring(0, n);
        }
    }

    private static final class Out {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        Out writeByte(int v) {
            buffer.write(v);
            return this;
        }

        Out writeBytes(byte[] v) {
            buffer.write(v, 0, v.length);
            return this;
        }

        Out writeText(String v) {
            return writeBytes(v.getBytes(Charset.forName("GBK")));
        }

        Out writeLLBytes(byte[] v) {
            buffer.write(v.length >> 8);
            buffer.write(v.length);
            return writeBytes(v);
        }

        Out writeLLString(String v) {
            return writeLLBytes((v == null ? "" : v).getBytes(Charset.forName("GBK")));
        }

        byte[] bytes() {
            return buffer.toByteArray();
        }
    }
}
