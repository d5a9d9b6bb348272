// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.pin.PinInputEvent (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Device;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {
    private final byte[] encrypPin;
    private final int inputLen;

    public PinInputEvent(Device owner, State state, byte[] encrypPin, int inputLen) {
        super("pin_input", owner, state, null);
        this.encrypPin = encrypPin;
        this.inputLen = inputLen;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public int getInputLen() {
        return inputLen;
    }
}
