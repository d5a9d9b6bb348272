// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.iccard.ICCardSlot (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.iccard;

public enum ICCardSlot {
    IC1,
    IC2,
    SAM1
}
