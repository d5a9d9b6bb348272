// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.emv.EmvModule (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.mtype.DeviceModule;

public interface EmvModule extends DeviceModule {
    void initEmvModule(Context context);

    void setOnlinePinConfig(Object onlinePinConfig);

    EmvTransController getEmvTransController(EmvControllerListener listener);

    boolean addAID(AIDConfig aid);

    boolean addCAPublicKey(byte[] rid, CAPublicKey key);
}
