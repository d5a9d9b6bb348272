// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.emv.EmvTransController (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
    void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline);
}
