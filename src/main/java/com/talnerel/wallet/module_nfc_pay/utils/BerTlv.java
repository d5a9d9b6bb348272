/*
 * Parses a hex string of BER-TLV data into a flat list of BerTlv entries, and can re-encode an
 * entry as hex. parseList converts the hex to bytes. parseTlvList then walks the entries in order,
 * and parseTlv reads one tag, its length and optionally its value into a fresh BerTlv. A
 * constructed entry is added to the list before its children, which follow it in the same list, so
 * nesting is flattened depth-first. Malformed input raises IllegalArgumentException.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import java.util.ArrayList;
import java.util.List;

public class BerTlv {
    /**
     * Hex of the one or two tag bytes.
     */
    public String tag;
    /**
     * Decoded value length in bytes, set even when the value itself is not read.
     */
    public int length;
    /**
     * Hex of the value bytes; stays null when the parse was asked to skip values.
     */
    public String value;

    private BerTlv() {

    }

    /**
     * Reads len bytes at off as an unsigned big-endian number, e.g. bytes 01 2C give 300; four
     * bytes with the top bit set come out as a negative int.
     */
    private static int readBigEndian(byte[] data, int off, int len) {
        int length = 0;
        for (int i = 0; i < len; ++i)
            length += (data[off + len - i - 1] & 0xff) << (8 * i);
        return length;
    }

    /**
     * Encodes a length in BER form: below 0x80 as a single byte, otherwise as a count byte 0x80+n
     * followed by n big-endian bytes, e.g. 300 gives "82012C".
     */
    private static String encodeLength(int len) {
        if (len < 0x80)
            return String.format("%02X", len);

        StringBuilder sb = new StringBuilder();
        int octets = 0;
        while (len > 0) {
            sb.insert(0, String.format("%02X", len & 0xff));
            len >>= 8;
            ++octets;
        }
        sb.insert(0, String.format("%02X", 0x80 + octets));

        return sb.toString();
    }

    /**
     * Returns how many bytes were consumed from off; with value false the count covers only the
     * tag and length bytes.
     */
    private static int parseTlv(byte[] data, int off, boolean value, BerTlv tlv) {
        final int start = off;
        if (off < 0 || off >= data.length)
            throw new IllegalArgumentException("TLV tag out of range");
        // reading Tag
        // if least significant 5 bits of first byte are 1
        // then the Tag is two-byte long
        int tagLen = (data[off] & 0x1f) != 0x1f ? 1 : 2;
        // At least one byte must follow the tag to hold the length.
        if (data.length - off <= tagLen)
            throw new IllegalArgumentException("TLV length out of range");
        tlv.tag = NfcUtils.bytesToHex(data, off, tagLen);
        off += tagLen;

        // reading Length
        int length = data[off] & 0xff;

        // Short form holds lengths 0 to 127 in one byte; in long form the low 7 bits count the
        // length bytes that follow, e.g. 81 9A means 154.
        if (length < 0x80)
            ++off; // the length is one byte long
        else {
            // first byte tells how many bytes contain information on the length
            // of the value
            int lengthBytes = length & 0x7f & 0xff;
            ++off;
            // More than four length bytes cannot fit an int, and the count may not run past the
            // end of the buffer.
            if (lengthBytes > 4 || lengthBytes > data.length - off)
                throw new IllegalArgumentException("TLV length out of range");
            length = readBigEndian(data, off, lengthBytes);
            off += lengthBytes;
        }
        // Rejects four-byte lengths whose top bit made the int negative.
        if (length < 0)
            throw new IllegalArgumentException("TLV length out of range");
        tlv.length = length;

        // reading Value
        if (value) {
            // The value must fit in the remaining bytes; comparing by subtraction keeps the check
            // from overflowing.
            if (length > data.length - off)
                throw new IllegalArgumentException("TLV value out of range");
            tlv.value = NfcUtils.bytesToHex(data, off, length);
            off += length;
        }

        int readBytes = off - start;

        return readBytes;
    }

    /**
     * The hex must have an even number of characters, because NfcUtils.hexToBytes throws on odd
     * lengths.
     */
    public static List<BerTlv> parseList(String hex, boolean value) {
        byte[] data = NfcUtils.hexToBytes(hex);
        int off = 0;
        return parseTlvList(data, off, data.length, value);

    }

    /**
     * Parses the entries in the byte range from off up to off+length, recursing into constructed
     * ones.
     */
    private static List<BerTlv> parseTlvList(byte[] data, int off, int length, boolean value) {
        List<BerTlv> tlvList = new ArrayList<>();

        int i = off;
        while (i < off + length) {

            // if the sixth bit of the first octet is the B6=0,
            // then the TLV is primitive
            // otherwise it is constructed and 6th bit = 1
            if ((data[i] & 0x20) == 0x20) {
                // constructed
                final int tlvStart = i;
                BerTlv tlv = new BerTlv();
                int tlvLength = parseTlv(data, i, value, tlv);
                tlvList.add(tlv);
                i += tlvLength;

                // recursively parse child TLV
                int childOff = i - tlv.length;
                if (childOff <= tlvStart || i > data.length)
                    throw new IllegalArgumentException("TLV child out of range");
                List<BerTlv> childList = parseTlvList(data, childOff, tlv.length, value);
                tlvList.addAll(childList);
            } else {
                // primitive
                BerTlv tlv = new BerTlv();
                int tlvLength = parseTlv(data, i, value, tlv);
                tlvList.add(tlv);
                i += tlvLength;
            }

        }
        return tlvList;
    }

    /**
     * Rebuilds tag, encoded length and value as hex; a null value appears as the text "null".
     */
    @Override
    public String toString() {

        return tag + encodeLength(length) + value;
    }
}
