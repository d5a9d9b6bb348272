// Stand-in for the Landi communication library's frame (com.landicorp.bluetooth.comm.api.BluetoothFrame):
// one frame of the Bluetooth protocol: its type ('D' data, 'A' ack, 'C' cancel, 'S' shutdown, ...),
// its number and its data.
package com.landicorp.bluetooth.comm.api;

import java.util.ArrayList;
import java.util.List;

public class BluetoothFrame {
    private final byte command;
    private final List<Byte> data;
    private int frameNumber = -1;

    public BluetoothFrame(byte command, List<Byte> data) {
        this.command = command;
        this.data = data == null ? new ArrayList<Byte>() : data;
    }

    public BluetoothFrame(Byte command, List<Byte> data) {
        this(command == null ? 0 : command.byteValue(), data);
    }

    public byte getCommand() {
        return command;
    }

    public List<Byte> getData() {
        return data;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }
}
