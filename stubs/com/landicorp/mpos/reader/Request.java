// Stand-in for the Landi reader SDK request frame (com.landicorp.mpos.reader.Request): the command
// id (8 bytes), a 2-byte length and the parameter data (see CommandBuilder).
package com.landicorp.mpos.reader;

public class Request {
    private final long command;
    private final byte[] data;

    public Request(long command, byte[] data) {
        this.command = command;
        this.data = data == null ? new byte[0] : data;
    }

    public long getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] toBytes() {
        byte[] out = new byte[8 + 2 + data.length];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (command >> (8 * (7 - i)));
        }
        out[8] = (byte) (data.length >> 8);
        out[9] = (byte) data.length;
        System.arraycopy(data, 0, out, 10, data.length);
        return out;
    }
}
