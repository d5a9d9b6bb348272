// Stand-in for the ZhongCi (ZCS01) reader SDK class com.szzcs.activity.SDJHandler: written from the
// calls in the older reader procedures (com.talnerel.wallet.service *ZhongCi*, ZhongCiManager). Its
// commands answer from standin.reader.VirtualReader; connection events, the serial number and card
// reads go to the registered SDJListeners.
package com.szzcs.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class SDJHandler {
    private static final int SLOT_BATCH_SERIAL = 0x7200;
    private static SDJHandler instance;

    private final VirtualReader reader = VirtualReader.get();
    private final List<SDJListener> listeners = new ArrayList<>();

    private SDJHandler() {
    }

    public static synchronized SDJHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SDJHandler();
        }
        return instance;
    }

    public synchronized void addSDJListener(SDJListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private synchronized List<SDJListener> listeners() {
        return new ArrayList<>(listeners);
    }

    /** Connects to the reader at this address; answers through connectSucceed / connectFailed. */
    public void connect(String address) {
        boolean ok = address != null && BluetoothAdapter.checkBluetoothAddress(address) && reader.connect(address, null);
        for (SDJListener l : listeners()) {
            if (ok) {
                l.connectSucceed();
            } else {
                l.connectFailed();
            }
        }
    }

    public boolean isConnect() {
        return reader.isConnected();
    }

    /** Closes the link; the listeners hear disConnected. */
    public void disconnect() {
        reader.disconnect();
        for (SDJListener l : listeners()) {
            l.disConnected();
        }
    }

    /** Stops a card read that is waiting. */
    public void cancel() {
        reader.cancel();
    }

    /** Drops the listeners and this handler; getInstance makes a new one. */
    public void onDestroy() {
        synchronized (this) {
            listeners.clear();
        }
        synchronized (SDJHandler.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The serial number goes to onReturnSN (empty when the reader is not connected). */
    public void getSN() {
        String sn = reader.isConnected() ? reader.serialNumber() : "";
        for (SDJListener l : listeners()) {
            l.onReturnSN(sn);
        }
    }

    /** Master key encrypted under the transport key (hex) and its check value (hex). */
    public boolean loadMainKey(String key, String checkValue) {
        return reader.isConnected() && reader.loadMasterKey(VirtualReader.hex(key), VirtualReader.hex(checkValue));
    }

    /** PIN and MAC keys encrypted under the master key, each with its check value (hex). */
    public boolean loadMacKey(String pinKey, String pinCheckValue, String macKey, String macCheckValue) {
        return reader.isConnected()
                && reader.loadWorkKey(VirtualReader.KEY_PIN, VirtualReader.hex(pinKey), VirtualReader.hex(pinCheckValue))
                && reader.loadWorkKey(VirtualReader.KEY_MAC, VirtualReader.hex(macKey), VirtualReader.hex(macCheckValue));
    }

    /** Batch (6) and serial number (6) as stored; a reader never written answers 000001000001. */
    public String readBatchNoAndSerailNo() {
        if (!reader.isConnected()) {
            return null;
        }
        byte[] stored = reader.read(SLOT_BATCH_SERIAL);
        return stored == null ? "000001000001" : new String(stored);
    }

    public boolean writeBatchNo(String batchAndSerial) {
        if (!reader.isConnected() || batchAndSerial == null || !batchAndSerial.matches("\\d{12}")) {
            return false;
        }
        reader.store(SLOT_BATCH_SERIAL, batchAndSerial.getBytes());
        return true;
    }

    /**
     * Waits for the card (amount in yuan, timeout in seconds) on a worker thread; the card goes to
     * onReturnCardData, a read that ran out or was cancelled to readCardTimeOut.
     */
    public void readCard(final String amount, final int timeoutSeconds) {
        new Thread() {
            @Override
            public void run() {
                VirtualReader.ReadOutcome out = reader.waitForCard(timeoutSeconds * 1000L, new BigDecimal(amount));
                for (SDJListener l : listeners()) {
                    if (out.card == null) {
                        l.readCardTimeOut();
                    } else if (TestCard.KIND_SWIPE.equals(out.card.kind)) {
                        l.onReturnCardData(Swipe_Type.MAG_SWIPED, out.card.pan, "", out.card.track2.replace('=', 'D'), "", "");
                    } else {
                        l.onReturnCardData(Swipe_Type.IC_CARD, out.card.pan, out.card.expiry,
                                out.card.track2.replace('=', 'D'), out.card.cardSequenceNumber, out.card.icData);
                    }
                }
            }
        }.start();
    }

    /** The PIN typed on the phone as a PIN block encrypted with the PIN key (hex). */
    public String encryptPin(String pan, String pin) {
        return VirtualReader.hexString(reader.encryptPinBlock(VirtualReader.pinBlock(pin, pan)));
    }

    /** MAC of the message's XOR block (hex) with the MAC key, as hex. */
    public String generateMac(String macXORSource) {
        return VirtualReader.hexString(reader.mac(VirtualReader.hex(macXORSource)));
    }
}
