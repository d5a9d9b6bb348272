// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.external.me11.ME11External (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceModule;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.util.concurrent.TimeUnit;

public interface ME11External extends DeviceModule {
    DeviceInfo getDeviceInfo();

    ME11SwipResult openCardReader(ModuleType[] types, long timeout, TimeUnit unit, SwiperReadModel[] models,
                                  byte pinPadding, String encryptAlgorithm, WorkingKey key, byte[] time,
                                  byte[] random, String extInfo);
}
