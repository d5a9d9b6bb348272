// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.cardreader.OpenCardReaderEvent (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
    private final ModuleType[] openedCardReaders;
    private final CardResultType cardResultType;

    public OpenCardReaderEvent(Device owner, State state, Exception exception, ModuleType[] opened, CardResultType resultType) {
        super("open_card_reader", owner, state, exception);
        this.openedCardReaders = opened;
        this.cardResultType = resultType;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    public CardResultType getCardResultType() {
        return cardResultType;
    }
}
