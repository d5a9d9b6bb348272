// Stand-in for the Landi communication library's frame settings (com.landicorp.bluetooth.comm.api.FrameBuilder):
// the largest frame, the first frame number, the first download block and the protocol version.
package com.landicorp.bluetooth.comm.api;

public class FrameBuilder {
    private static int maxFrameSize = 2048;
    private static byte version = 1;

    public static void init(int maxSize, short firstFrameNumber, short firstBlock, byte protocolVersion) {
        maxFrameSize = maxSize;
        version = protocolVersion;
        CommDataCodec.setFrameNumber(firstFrameNumber);
    }

    public static int getMaxFrameSize() {
        return maxFrameSize;
    }

    public static byte getVersion() {
        return version;
    }
}
