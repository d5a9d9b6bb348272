// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.cardreader.CardRule (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.cardreader;

public enum CardRule {
    ALLOW_LOWER,
    UN_ALLOW_LOWER
}
