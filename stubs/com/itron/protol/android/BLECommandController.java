// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.BLECommandController:
// written from the calls in OApplication.ItronInit, BlePaymentManager and the older reader
// procedures (com.talnerel.wallet.service *Itron*, ItroManager). Its commands block and answer
// from standin.reader.VirtualReader.
package com.itron.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class BLECommandController {
    private static BLECommandController instance;

    private final Context context;
    private CommunicationListener listener;
    private final VirtualReader reader = VirtualReader.get();
    private boolean ble = true;
    private boolean open;

    private BLECommandController(Context context, CommunicationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static synchronized BLECommandController GetInstance(Context context, CommunicationListener listener) {
        if (instance == null) {
            instance = new BLECommandController(context, listener);
        } else {
            instance.listener = listener;
        }
        return instance;
    }

    /** true: Bluetooth LE, false: classic Bluetooth. */
    public void setConectStyle(boolean ble) {
        this.ble = ble;
    }

    /** Opens the link to the reader at this address: 0 on success, -1 when it cannot be reached. */
    public int openDevice(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address) || !reader.connect(address, null)) {
            return -1;
        }
        open = true;
        return 0;
    }

    public void closeDevice() {
        if (open) {
            open = false;
            reader.disconnect();
        }
    }

    public boolean isConnected() {
        return open && reader.isConnected();
    }

    public synchronized void release() {
        closeDevice();
        instance = null;
    }

    private static final int SLOT_PARAMETERS = 0x7100;

    private CommandReturn answer(boolean ok) {
        return new CommandReturn(ok ? 0 : 0x02);
    }

    /** Serial number of the reader. */
    public CommandReturn getTerminalTypeReNew() {
        CommandReturn r = answer(isConnected());
        if (r.Return_Result == 0) {
            r.terminalNum = reader.serialNumber().getBytes(StandardCharsets.US_ASCII);
        }
        return r;
    }

    /**
     * Stores parameter records. data: two length bytes, then records of tag, type, two length bytes
     * and the value.
     */
    public CommandReturn saveParameters(byte[] data) {
        if (!isConnected() || data == null || data.length < 6) {
            return answer(false);
        }
        int i = 2;
        while (i + 4 <= data.length) {
            int len = ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
            if (i + 4 + len > data.length) {
                return answer(false);
            }
            byte[] record = new byte[4 + len];
            System.arraycopy(data, i, record, 0, record.length);
            reader.store(SLOT_PARAMETERS + ((data[i] & 0xff) << 8 | (data[i + 1] & 0xff)), record);
            i += 4 + len;
        }
        return answer(true);
    }

    /**
     * Reads a stored parameter record. data: count, then tag and type of the record. A record never
     * stored comes back with length 0.
     */
    public CommandReturn getTerminalParameters(byte[] data) {
        if (!isConnected() || data == null || data.length < 3) {
            return answer(false);
        }
        CommandReturn r = answer(true);
        byte[] record = reader.read(SLOT_PARAMETERS + ((data[1] & 0xff) << 8 | (data[2] & 0xff)));
        r.terminalParameters = record != null ? record : new byte[]{data[1], data[2], 0, 0};
        return r;
    }

    /** Terminal master key: the key encrypted under the transport key (8 bytes), then its check value. */
    public CommandReturn Get_TMK(byte[] tmk) {
        if (!isConnected() || tmk == null || tmk.length < 8) {
            return answer(false);
        }
        byte[] key = java.util.Arrays.copyOfRange(tmk, 0, 8);
        byte[] check = java.util.Arrays.copyOfRange(tmk, 8, tmk.length);
        return answer(reader.loadMasterKey(key, check));
    }

    /** Working keys encrypted under the master key: PIN, MAC and track key. */
    public CommandReturn Get_RenewKey(byte[] pinKey, byte[] macKey, byte[] trackKey) {
        if (!isConnected()) {
            return answer(false);
        }
        boolean ok = reader.loadWorkKey(VirtualReader.KEY_PIN, pinKey, null)
                && reader.loadWorkKey(VirtualReader.KEY_MAC, macKey, null)
                && (trackKey == null || reader.loadWorkKey(VirtualReader.KEY_TRACK, trackKey, null));
        return answer(ok);
    }

    /** MAC of data with the MAC key, answered as ASCII hex text. */
    public CommandReturn Get_MAC(int keyIndex, int mode, byte[] random, byte[] data) {
        if (!isConnected() || !reader.hasWorkKey(VirtualReader.KEY_MAC)) {
            return answer(false);
        }
        CommandReturn r = answer(true);
        r.Return_PSAMMAC = VirtualReader.hexString(reader.mac(data)).getBytes(StandardCharsets.US_ASCII);
        return r;
    }

    /** Ends the command the reader is running (a card read then answers 0x0e). */
    public CommandReturn Get_CommExit() {
        reader.cancel();
        return answer(true);
    }

    public void disconnectDevice(String address) {
        closeDevice();
    }

    /**
     * Waits for the card (amount in fen, timeout in seconds) and, when it comes, takes the PIN on
     * the reader's keypad. Answers 0 with the card, 0x01 when it timed out or the link is down,
     * 0x0e when the cardholder cancelled.
     */
    public CommandReturn statEmvSwiper(int mode, int a, int b, int c, byte[] flags, byte[] random,
                                       String amountCents, byte[] extra, int timeoutSeconds,
                                       TransactionInfo info, Customer customer) {
        BigDecimal yuan = new BigDecimal(amountCents).movePointLeft(2);
        VirtualReader.ReadOutcome out = reader.waitForCard(timeoutSeconds * 1000L, yuan);
        if (out.card == null) {
            return new CommandReturn(out.cancelled ? 0x0e : 0x01);
        }
        VirtualReader.CardRead card = out.card;
        CommandReturn r = answer(true);
        r.CardType = TestCard.KIND_SWIPE.equals(card.kind) ? 0 : TestCard.KIND_NFC.equals(card.kind) ? 3 : 1;
        r.Return_ENCCardNo = card.pan.getBytes(StandardCharsets.US_ASCII);
        String track = card.track2.replace('=', 'D');
        r.Return_PSAMTrack = VirtualReader.hex(track.length() % 2 == 0 ? track : track + "F");
        if (r.CardType != 0) {
            r.CardSerial = VirtualReader.hex(card.cardSequenceNumber.length() % 2 == 0
                    ? card.cardSequenceNumber : "0" + card.cardSequenceNumber);
            r.cardexpiryDate = card.expiry.getBytes(StandardCharsets.US_ASCII);
            r.emvDataInfo = VirtualReader.hex(card.icData);
        }
        if (!TestCard.current().isCancelled()) {
            r.Return_PSAMPIN = reader.enterPin(card.pan);
        }
        return r;
    }
}
