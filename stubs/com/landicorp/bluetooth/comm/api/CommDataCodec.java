// Stand-in for the Landi communication library's frame codec (com.landicorp.bluetooth.comm.api.CommDataCodec):
// numbers outgoing frames (a running 16-bit counter) and packs them.
package com.landicorp.bluetooth.comm.api;

import java.util.ArrayList;

public class CommDataCodec {
    private static short frameNumber;

    public static synchronized short getFrameNumber() {
        return frameNumber;
    }

    public static synchronized void setFrameNumber(short number) {
        frameNumber = number;
    }

    /** Packs a frame; a frame without a number of its own takes the next one. */
    public static synchronized FrameBuffer encode(BluetoothFrame frame) {
        FrameBuffer buf = new FrameBuffer();
        buf.setFrameType(frame.getCommand());
        int number = frame.getFrameNumber();
        if (number < 0) {
            number = frameNumber & 0xFFFF;
            frameNumber++;
        }
        buf.setFrameNumber(number);
        buf.setData(new ArrayList<>(frame.getData()));
        buf.setFrameLength((short) frame.getData().size());
        return buf;
    }
}
