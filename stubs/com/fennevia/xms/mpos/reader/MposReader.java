// Stand-in for the WellPay (HM30) reader SDK class com.fennevia.xms.mpos.reader.MposReader: written
// from the calls in the older reader procedures (com.talnerel.wallet.service *WellPay*,
// WellPayManager). Its commands block and answer from standin.reader.VirtualReader; connection
// events go to the ConnectDeviceListener, card reads to the ReadCardListener.
package com.fennevia.xms.mpos.reader;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

import java.math.BigDecimal;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class MposReader {
    private static final int SLOT_BATCH_SERIAL = 0x7300;
    private static MposReader instance;

    private final VirtualReader reader = VirtualReader.get();
    private PublicInterface.ConnectDeviceListener connectListener;

    private MposReader() {
    }

    public static synchronized MposReader getInstance(Context context) {
        if (instance == null) {
            instance = new MposReader();
        }
        return instance;
    }

    public void setConnectDeviceListener(PublicInterface.ConnectDeviceListener listener) {
        connectListener = listener;
    }

    /** Connects to the reader at this address; the listener hears connectSuccess or connectFailed. */
    public void connectDeviceWithBluetooth(String address, PublicInterface.ConnectDeviceListener listener) {
        connectListener = listener;
        boolean ok = address != null && BluetoothAdapter.checkBluetoothAddress(address) && reader.connect(address, null);
        if (listener != null) {
            if (ok) {
                listener.connectSuccess();
            } else {
                listener.connectFailed("connect failed");
            }
        }
    }

    public boolean isConnect() {
        return reader.isConnected();
    }

    /** Closes the link; the listener hears deviceDisconnect. */
    public void disconnectLink() {
        boolean was = reader.isConnected();
        reader.disconnect();
        if (was && connectListener != null) {
            connectListener.deviceDisconnect();
        }
    }

    public void closeDevice() {
        reader.disconnect();
    }

    /** Stops a card read that is waiting (the listener then hears cancelReadCard). */
    public void cancelTrade() {
        reader.cancel();
    }

    public MposDeviceInfo getDeviceInfo() {
        return reader.isConnected() ? new MposDeviceInfo(reader.serialNumber()) : null;
    }

    /** Batch and serial number as stored; a reader never written answers 000001 / 000001. */
    public TerminalBaseParam getTerminalBaseParam() {
        if (!reader.isConnected()) {
            return null;
        }
        byte[] stored = reader.read(SLOT_BATCH_SERIAL);
        String value = stored == null ? "000001000001" : new String(stored);
        TerminalBaseParam param = new TerminalBaseParam();
        param.setBathcNO(value.substring(0, 6));
        param.setSerialNO(value.substring(6));
        return param;
    }

    public boolean setTerminalBaseParam(TerminalBaseParam param) {
        String value = param.getBathcNO() + param.getSerialNO();
        if (!reader.isConnected() || !value.matches("\\d{12}")) {
            return false;
        }
        reader.store(SLOT_BATCH_SERIAL, value.getBytes());
        return true;
    }

    /**
     * Loads a key and checks its check value: the master key encrypted under the transport key, a
     * PIN or MAC key under the master key (each double length).
     */
    public boolean loadKey(PublicInterface.KeyType type, byte[] key, byte[] checkValue) {
        if (!reader.isConnected()) {
            return false;
        }
        switch (type) {
            case MASTER_KEY:
                return reader.loadMasterKey(key, checkValue);
            case PIN_KEY:
                return reader.loadWorkKey(VirtualReader.KEY_PIN, key, checkValue);
            default:
                return reader.loadWorkKey(VirtualReader.KEY_MAC, key, checkValue);
        }
    }

    /** MAC with the MAC key of the message's XOR block given as its hex text (ASCII). */
    public byte[] calMac(byte[] xorBlockHexText) {
        if (!reader.isConnected() || !reader.hasWorkKey(VirtualReader.KEY_MAC)) {
            return null;
        }
        return reader.mac(VirtualReader.hex(new String(xorBlockHexText)));
    }

    /**
     * Waits for the card (amount in fen, timeout in seconds) and takes the PIN on the reader's
     * keypad; the listener hears readCardSuccess, operaTimeOut or cancelReadCard.
     */
    public void readCard(long amountFen, int timeoutSeconds, String tip, boolean transFlag, boolean dukptFlag,
                         PublicInterface.ReadCardListener listener) {
        listener.notifyReadCard();
        VirtualReader.ReadOutcome out = reader.waitForCard(timeoutSeconds * 1000L, BigDecimal.valueOf(amountFen).movePointLeft(2));
        if (out.card == null) {
            if (out.cancelled) {
                listener.cancelReadCard();
            } else {
                listener.operaTimeOut();
            }
            return;
        }
        VirtualReader.CardRead c = out.card;
        MposCardInfo info = new MposCardInfo();
        info.cardType = TestCard.KIND_SWIPE.equals(c.kind) ? BasicReaderListeners.CardType.MAGNETIC_CARD
                : TestCard.KIND_NFC.equals(c.kind) ? BasicReaderListeners.CardType.RF_CARD : BasicReaderListeners.CardType.IC_CARD;
        info.account = c.pan;
        info.track2Data = c.track2.replace('=', 'D');
        if (info.cardType != BasicReaderListeners.CardType.MAGNETIC_CARD) {
            info.icCardSeqNumber = c.cardSequenceNumber;
            info.cardExpDate = c.expiry;
            info.icTag55Data = VirtualReader.hex(c.icData);
        }
        listener.notifyInputPin();
        info.encrypPin = reader.enterPin(c.pan);
        listener.readCardSuccess(info);
    }
}
