// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.lcd.LCD (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.DeviceModule;

public interface LCD extends DeviceModule {
    void clearScreen();
}
