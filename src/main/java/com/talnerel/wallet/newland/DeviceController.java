/*
 * Declares the operations used to drive a Newland card terminal through the com.newland SDK types:
 * setup and connection control, device queries, key loading, card reading and PIN entry, EMV
 * parameter loading, MAC calculation and IC card exchange. As an interface it holds no state, so
 * any call order or shared connection belongs to an implementing class.
 */
package com.talnerel.wallet.newland;

import android.content.Context;

import com.newland.me.DeviceManager;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface DeviceController {
    /**
     * Connection parameters and the close listener are given here, while connect takes no
     * arguments.
     */
    void init(Context context, NLDeviceType deviceType, DeviceConnParams connParams, DeviceEventListener<ConnectionCloseEvent> connCloseEventListener);

    void setListener(DeviceEventListener<ConnectionCloseEvent> connCloseEventListener);

    void connect() throws Exception;

    void destroy();

    void disConnect();

    boolean updateFirmware(String updateFirmwareFile);

    DeviceInfo getDeviceInfo();

    BatteryInfoResult getPowerLevel();

    void setDeviceDate(Date date);

    String getCurrentDriverVersion();


    DeviceManager.DeviceConnState getDeviceConnState();

    void loadMainKeyByMK(byte[] phase1Key, byte[] phase2Key);

    void loadMainKeyByTMK(byte[] phase1Key, byte[] phase2Key);

    void updateWorkingKey(WorkingKeyType wkeyType, byte[] pik, byte[] mak);


    /**
     * Returns nothing, so the transfer's outcome reaches the caller through the TransferListener
     * or a thrown exception; the timeout is the pair of timeout and timeUnit.
     */
    void startTransfer(Context context, String cardNoForDecrypt, Date cardValidDateForDecrypt,
                       BigDecimal amount, long timeout, TimeUnit timeUnit, TransferListener l) throws Exception;

    String startPininput(String cardNoForShowInPinInputPanel, String displayText);

    String startPininputWithoutKeyboard(String cardNoForShowInPinInputPanel, String displayText);

    SwipResult getTrackData(final CardType type);

    /**
     * Both loaders return an int whose meaning is left to the implementation.
     */
    int LoadAidWithSource(List<AIDConfig> mList);

    int LoadPubKeyWithSource(List<CAPublicKey> mList);

    byte[] caculateMac(byte[] data);

    /**
     * Parameters are keyed by an int name and carried as raw bytes in both directions.
     */
    byte[] getParam(int pname);

    void setParam(int pname, byte[] paramValue);

    byte[] powerOn(final ICCardSlot slot, final ICCardType iCardType);

    void powerOff(final ICCardSlot slot, final ICCardType iCardType);

    /**
     * Takes the same slot and card type pair as powerOn and powerOff, plus a timeout given as a
     * value and a TimeUnit.
     */
    byte[] call(final ICCardSlot slot, final ICCardType iCardType, byte[] commondApdu, long timeout, TimeUnit timeunit);

    Map<ICCardSlot, ICCardSlotState> checkSlotsState();

    void reset();

}
