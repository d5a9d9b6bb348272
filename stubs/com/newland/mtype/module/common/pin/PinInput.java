// Stand-in for the Newland mPOS SDK class com.newland.mtype.module.common.pin.PinInput (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.DeviceModule;

import java.util.concurrent.TimeUnit;

public interface PinInput extends DeviceModule {
    void loadMainKeyAndVerify(KekUsingType kekUsingType, int mainKeyIndex, byte[] data, byte[] checkValue, int kekIndex);

    void loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int workingKeyIndex, byte[] data, byte[] checkValue);

    PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountInputType,
                                        String acctNo, int maxLen, byte[] pinPadding, boolean enterEnabled, String msg,
                                        long timeout, TimeUnit unit);

    byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv);

    byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data);
}
