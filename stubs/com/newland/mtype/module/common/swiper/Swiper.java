// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.swiper.Swiper (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.DeviceModule;
import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper extends DeviceModule {
    SwipResult readPlainResult(SwiperReadModel[] models);

    SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String encryptAlgorithm);
}
