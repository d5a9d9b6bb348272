// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.swiper.SwipResultType (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
    SUCCESS,
    SWIP_FAILED,
    CANCELED
}
