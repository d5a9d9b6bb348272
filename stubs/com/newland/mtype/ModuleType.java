// Stand-in for the Newland mPOS SDK class com.newland.mtype.ModuleType (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

public enum ModuleType {
    COMMON_PININPUT,
    COMMON_LCD,
    COMMON_EMV,
    COMMON_ME11EMV,
    COMMON_CARDREADER,
    COMMON_SWIPER,
    COMMON_ICCARD,
    COMMON_NCCARD,
    COMMON_RFCARD,
    COMMON_QPBOC
}
