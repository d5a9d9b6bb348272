// Stand-in for the Newland mPOS SDK class com.newland.mtype.event.DeviceEvent (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.event;

import com.newland.mtype.Device;

public interface DeviceEvent {
    String getEventName();

    long timestamp();

    Device getOwner();
}
