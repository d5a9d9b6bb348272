// Stand-in for the Newland mPOS SDK's ME3x / ME11 device driver (com.newland.me.ME3xDriver and
// ME11Driver): the Device and its modules that DeviceManager.getDevice() hands out, written from
// the calls in com.talnerel.wallet.newland; every module works on standin.reader.VirtualReader.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceModule;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtype.event.AbstractProcessDeviceEvent.State;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class StandInDevice implements Device, PinInput, CardReader, Swiper, EmvModule, QPBOCModule, ICCardModule, LCD, ME11External {
    private final boolean me11;
    private final VirtualReader reader = VirtualReader.get();
    private volatile VirtualReader.CardRead lastCard;
    private volatile BigDecimal lastAmount;

    StandInDevice(boolean me11) {
        this.me11 = me11;
    }

    private static int keyType(int workingKeyIndex) {
        switch (workingKeyIndex) {
            case 0x02:
                return VirtualReader.KEY_PIN;
            case 0x03:
                return VirtualReader.KEY_MAC;
            default:
                return VirtualReader.KEY_TRACK;
        }
    }

    // ------------------------------------------------------------ Device

    @Override
    public BatteryInfoResult getBatteryInfo() {
        return new BatteryInfoResult(100);
    }

    @Override
    public void setDeviceDate(Date date) {
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        String sn = reader.serialNumber();
        return new DeviceInfo(sn, sn);
    }

    @Override
    public DeviceModule getStandardModule(ModuleType type) {
        if (type == ModuleType.COMMON_ME11EMV && !me11) {
            return null;
        }
        return this;
    }

    @Override
    public DeviceModule getExModule(String name) {
        if ("ME11_EXTERNAL".equals(name) && !me11) {
            return null;
        }
        return this;
    }

    @Override
    public void reset() {
        reader.cancel();
    }

    @Override
    public void setDeviceParams(TLVPackage params) {
        for (int tag : params.tags()) {
            reader.store(tag, params.getValue(tag));
        }
    }

    @Override
    public TLVPackage getDeviceParams(int... tags) {
        TLVPackage p = new TLVPackage();
        for (int tag : tags) {
            int plain = (tag & 0x00ff0000) == 0x00ff0000 ? tag & 0xffff : (tag & 0xff00) == 0xff00 ? tag & 0xff : tag;
            byte[] v = reader.read(tag);
            if (v == null) {
                v = reader.read(plain);
            }
            if (v != null) {
                p.append(plain, v);
            }
        }
        return p;
    }

    @Override
    public void updateApp(File file, UpdateAppListener listener) {
        if (file == null || !file.isFile()) {
            listener.onDownloadError("no firmware file", null);
            return;
        }
        long len = file.length();
        listener.onDownloadStart(len);
        listener.onUpdateProgress(len, len);
        listener.onDownloadComplete();
    }

    // ------------------------------------------------------------ PinInput

    @Override
    public void loadMainKeyAndVerify(KekUsingType kekUsingType, int mainKeyIndex, byte[] data, byte[] checkValue, int kekIndex) {
        boolean ok = kekUsingType == KekUsingType.MAIN_KEY
                ? reader.loadMasterKeyUnderMaster(data, checkValue)
                : reader.loadMasterKey(data, checkValue);
        if (!ok) {
            throw new DeviceRTException(1005, "load main key failed, check value mismatch");
        }
    }

    @Override
    public void loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] data, byte[] checkValue) {
        if (!reader.loadWorkKey(keyType(workingKeyIndex), data, checkValue)) {
            throw new DeviceRTException(1006, "load working key failed: " + type);
        }
    }

    @Override
    public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountInputType,
                                               String acctNo, int maxLen, byte[] pinPadding, boolean enterEnabled, String msg,
                                               long timeout, TimeUnit unit) {
        TestCard card = TestCard.current();
        if (card.isCancelled()) {
            return new PinInputEvent(this, State.USER_CANCELED, null, 0);
        }
        byte[] pin = reader.encryptPinBlock(VirtualReader.pinBlock(card.pin, acctNo));
        return new PinInputEvent(this, State.SUCCESS, pin, card.pin.length());
    }

    @Override
    public byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
        return reader.encryptWith(keyType(key.getIndex()), data);
    }

    @Override
    public byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
        return reader.mac(data);
    }

    // ------------------------------------------------------------ CardReader

    private static ModuleType moduleOf(String kind) {
        if (TestCard.KIND_SWIPE.equals(kind)) {
            return ModuleType.COMMON_SWIPER;
        }
        return TestCard.KIND_NFC.equals(kind) ? ModuleType.COMMON_NCCARD : ModuleType.COMMON_ICCARD;
    }

    @Override
    public void openCardReader(final OpenCardType[] types, final long timeout, final TimeUnit unit, String showMsg, CardRule rule,
                               final DeviceEventListener<OpenCardReaderEvent> listener) {
        new Thread(() -> {
            VirtualReader.ReadOutcome out = reader.waitForCard(unit.toMillis(timeout), lastAmount);
            OpenCardReaderEvent event;
            if (out.card != null) {
                lastCard = out.card;
                ModuleType m = moduleOf(out.card.kind);
                CardResultType r = m == ModuleType.COMMON_SWIPER ? CardResultType.SWIPE_CARD_SUCCESS
                        : m == ModuleType.COMMON_ICCARD ? CardResultType.ICCARD_INSERTED : CardResultType.NCCARD_DETECTED;
                event = new OpenCardReaderEvent(this, State.SUCCESS, null, new ModuleType[]{m}, r);
            } else if (out.cancelled) {
                event = new OpenCardReaderEvent(this, State.USER_CANCELED, null, null, null);
            } else {
                event = new OpenCardReaderEvent(this, State.FAILED, new DeviceRTException(1003, "open card reader timeout"), null, null);
            }
            listener.onEvent(event, listener.getUIHandler());
        }, "newland-card-reader").start();
    }

    @Override
    public void cancelCardRead() {
        reader.cancel();
    }

    // ------------------------------------------------------------ Swiper

    @Override
    public SwipResult readPlainResult(SwiperReadModel[] models) {
        VirtualReader.CardRead c = lastCard;
        if (c == null) {
            return new SwipResult(SwipResultType.SWIP_FAILED, null, null);
        }
        return new SwipResult(SwipResultType.SUCCESS, c.track2.getBytes(), null, c.pan);
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String encryptAlgorithm) {
        VirtualReader.CardRead c = lastCard;
        if (c == null) {
            return new SwipResult(SwipResultType.SWIP_FAILED, null, null);
        }
        return new SwipResult(SwipResultType.SUCCESS, reader.encryptWith(keyType(key.getIndex()), c.track2.getBytes()), null, c.pan);
    }

    // ------------------------------------------------------------ EMV / qPBOC

    @Override
    public void initEmvModule(Context context) {
    }

    @Override
    public void setOnlinePinConfig(Object onlinePinConfig) {
    }

    private EmvTransInfo transInfo(VirtualReader.CardRead c) {
        Map<Integer, byte[]> tags = new HashMap<>();
        String hex = c.icData;
        int i = 0;
        while (i < hex.length()) {
            int tagLen = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1f) == 0x1f ? 4 : 2;
            int tag = Integer.parseInt(hex.substring(i, i + tagLen), 16);
            i += tagLen;
            int len = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            tags.put(tag, VirtualReader.hex(hex.substring(i, i + 2 * len)));
            i += 2 * len;
        }
        return new EmvTransInfo(c.pan, c.expiry, c.cardSequenceNumber, c.track2, 0, tags);
    }

    @Override
    public EmvTransController getEmvTransController(final EmvControllerListener listener) {
        return new EmvTransController() {
            @Override
            public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline) {
                lastAmount = amount;
                VirtualReader.CardRead c = lastCard;
                try {
                    if (c == null) {
                        listener.onError(this, new DeviceRTException(1003, "no card"));
                    } else {
                        listener.onRequestOnline(this, transInfo(c));
                    }
                } catch (Exception e) {
                    listener.onError(this, e);
                }
            }
        };
    }

    @Override
    public boolean addAID(AIDConfig aid) {
        reader.addAid(aid.getAid());
        return true;
    }

    @Override
    public boolean addCAPublicKey(byte[] rid, CAPublicKey key) {
        reader.addPublicKey(rid);
        return true;
    }

    @Override
    public EmvTransInfo startQPBOC(int transType, int accountType, BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline) {
        lastAmount = amount;
        VirtualReader.CardRead c = lastCard;
        return c == null ? null : transInfo(c);
    }

    // ------------------------------------------------------------ IC card slot

    @Override
    public Map<ICCardSlot, ICCardSlotState> checkSlotsState() {
        Map<ICCardSlot, ICCardSlotState> m = new HashMap<>();
        VirtualReader.CardRead c = lastCard;
        m.put(ICCardSlot.IC1, c != null && TestCard.KIND_IC.equals(c.kind) ? ICCardSlotState.CARD_INSERTED : ICCardSlotState.NO_CARD);
        return m;
    }

    @Override
    public byte[] powerOn(ICCardSlot slot, ICCardType type) {
        return checkSlotsState().get(ICCardSlot.IC1) == ICCardSlotState.CARD_INSERTED ? VirtualReader.hex("3B6800000073C84013009000") : null;
    }

    @Override
    public byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit) {
        // no file system on the stand-in card: "file not found"
        return VirtualReader.hex("6A82");
    }

    @Override
    public void powerOff(ICCardSlot slot, ICCardType type) {
    }

    // ------------------------------------------------------------ LCD

    @Override
    public void clearScreen() {
    }

    // ------------------------------------------------------------ ME11 external module

    @Override
    public ME11SwipResult openCardReader(ModuleType[] types, long timeout, TimeUnit unit, SwiperReadModel[] models,
                                         byte pinPadding, String encryptAlgorithm, WorkingKey key, byte[] time,
                                         byte[] random, String extInfo) {
        VirtualReader.ReadOutcome out = reader.waitForCard(unit.toMillis(timeout), lastAmount);
        if (out.card == null) {
            return out.cancelled ? null : new ME11SwipResult(SwipResultType.SWIP_FAILED, null);
        }
        lastCard = out.card;
        return new ME11SwipResult(SwipResultType.SUCCESS, new ModuleType[]{moduleOf(out.card.kind)});
    }
}
