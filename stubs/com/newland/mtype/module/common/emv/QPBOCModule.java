// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.emv.QPBOCModule (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceModule;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface QPBOCModule extends DeviceModule {
    EmvTransInfo startQPBOC(int transType, int accountType, BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline);
}
