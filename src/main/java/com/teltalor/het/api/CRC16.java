/*
 * Computes a 16-bit CRC of a byte array, most significant bit first, starting from 0xFFFF and
 * using the polynomial in gPloy, with no final XOR.
 */
package com.teltalor.het.api;

public class CRC16 {
    private int gPloy = 0x1021;

    public short getCrc(byte[] bytes) {
        short crc16 = (short) 0xffff;
        for (int i = 0; i < bytes.length; ++i) {
            // Sign extension of a negative byte only sets bits above 16, and the cast to short
            // drops them.
            crc16 ^= bytes[i] << 8;
            for (int index = 0; index < 8; ++index) {
                if ((crc16 & 0x8000) != 0) {
                    crc16 = (short) ((crc16 << 1) ^ gPloy);
                } else {
                    crc16 = (short) (crc16 << 1);
                }
            }
        }
        return crc16;
    }

}
