// Stand-in for the Landi communication library's checksums (com.landicorp.bluetooth.comm.api.ChecksumCalculator):
// CRC-16/CCITT (poly 0x1021, start 0xFFFF) of firmware data, and the 16-bit sum of a block.
package com.landicorp.bluetooth.comm.api;

public class ChecksumCalculator {

    public short crc16(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
        }
        return (short) crc;
    }

    public short calculateCrc16(byte[] data) {
        return crc16(data);
    }

    public short compute(byte[] data) {
        return crc16(data);
    }

    /** The sum of the bytes, as 16 bits. */
    public short calculate(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (byte b : data) {
                sum += b & 0xFF;
            }
        }
        return (short) sum;
    }
}
