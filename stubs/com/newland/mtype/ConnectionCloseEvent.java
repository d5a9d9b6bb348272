// Stand-in for the Newland mPOS SDK class com.newland.mtype.ConnectionCloseEvent (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
    public ConnectionCloseEvent(Device owner, Exception failure) {
        super("connection_close", owner, failure == null ? State.SUCCESS : State.FAILED, failure);
    }
}
