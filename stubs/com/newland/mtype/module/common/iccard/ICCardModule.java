// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.iccard.ICCardModule (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.iccard;

import com.newland.mtype.DeviceModule;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface ICCardModule extends DeviceModule {
    Map<ICCardSlot, ICCardSlotState> checkSlotsState();

    byte[] powerOn(ICCardSlot slot, ICCardType type);

    byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit);

    void powerOff(ICCardSlot slot, ICCardType type);
}
