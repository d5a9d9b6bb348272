// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.CommandReturn: written from
// the fields the older reader procedures (com.talnerel.wallet.service *Itron*, ItroManager) read.
// The answer of one BLECommandController command: Return_Result 0 is success.
package com.itron.protol.android;

public class CommandReturn {
    /** 0 success, 0x01 timed out (or the link dropped), 0x0e cancelled, other values failed. */
    public int Return_Result;
    /** Serial number (ASCII). */
    public byte[] terminalNum;
    /** A stored parameter record: tag, type, two length bytes, value. */
    public byte[] terminalParameters;
    /** 0 magnetic stripe, 1 chip, 3 contactless. */
    public int CardType;
    /** Card number (ASCII). */
    public byte[] Return_ENCCardNo;
    /** Card sequence number (BCD). */
    public byte[] CardSerial;
    /** Expiry date YYMM (ASCII). */
    public byte[] cardexpiryDate;
    /** Track 2 (BCD, D separator, F padding). */
    public byte[] Return_PSAMTrack;
    /** Field 55 chip data (TLV). */
    public byte[] emvDataInfo;
    /** PIN block encrypted with the PIN key. */
    public byte[] Return_PSAMPIN;
    /** MAC as ASCII hex text. */
    public byte[] Return_PSAMMAC;

    CommandReturn(int result) {
        Return_Result = result;
    }
}
