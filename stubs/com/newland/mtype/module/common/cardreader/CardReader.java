// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.cardreader.CardReader (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.DeviceModule;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader extends DeviceModule {
    void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String showMsg, CardRule rule,
                        DeviceEventListener<OpenCardReaderEvent> listener);

    void cancelCardRead();
}
