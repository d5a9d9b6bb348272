// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.cardreader.CardResultType (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.cardreader;

public enum CardResultType {
    SWIPE_CARD_SUCCESS,
    SWIPE_CARD_FAILED,
    ICCARD_INSERTED,
    NCCARD_DETECTED
}
