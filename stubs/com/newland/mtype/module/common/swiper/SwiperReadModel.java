// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.swiper.SwiperReadModel (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
    READ_FIRST_TRACK,
    READ_SECOND_TRACK,
    READ_THIRD_TRACK,
    READ_IC_SECOND_TRACK
}
