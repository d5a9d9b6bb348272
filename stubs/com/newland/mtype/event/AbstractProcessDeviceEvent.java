// Stand-in for the Newland mPOS SDK class com.newland.mtype.event.AbstractProcessDeviceEvent (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.event;

import com.newland.mtype.Device;

public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
    public enum State {SUCCESS, FAILED, USER_CANCELED}

    private final String name;
    private final Device owner;
    private final State state;
    private final Exception exception;
    private final long time = System.currentTimeMillis();

    protected AbstractProcessDeviceEvent(String name, Device owner, State state, Exception exception) {
        this.name = name;
        this.owner = owner;
        this.state = state;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return state == State.SUCCESS;
    }

    public boolean isFailed() {
        return state == State.FAILED;
    }

    public boolean isUserCanceled() {
        return state == State.USER_CANCELED;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String getEventName() {
        return name;
    }

    @Override
    public long timestamp() {
        return time;
    }

    @Override
    public Device getOwner() {
        return owner;
    }
}
