// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.pin.MacAlgorithm (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
    MAC_ECB,
    MAC_X99,
    MAC_X919
}
