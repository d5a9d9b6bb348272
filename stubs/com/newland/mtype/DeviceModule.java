// Stand-in for the Newland mPOS SDK class com.newland.mtype.DeviceModule (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

/** What Device.getStandardModule/getExModule hand out; the caller casts to the module it asked for. */
public interface DeviceModule {
}
