// Stand-in for the Newland mPOS SDK class com.newland.mtype.Device (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

import com.newland.mtype.tlv.TLVPackage;

import java.io.File;
import java.util.Date;

public interface Device {
    BatteryInfoResult getBatteryInfo();

    void setDeviceDate(Date date);

    DeviceInfo getDeviceInfo();

    DeviceModule getStandardModule(ModuleType type);

    DeviceModule getExModule(String name);

    void reset();

    void setDeviceParams(TLVPackage params);

    TLVPackage getDeviceParams(int... tags);

    void updateApp(File file, UpdateAppListener listener);
}
