/*
 * Data-side operations for the card-reading setup flow. Each method reports through the supplied
 * callback, and saveBindPos in its shown implementation waits on a server request, so callers run
 * it off the main thread.
 */
package com.talnerel.wallet.pre_read_card;

import com.talnerel.base.BaseModel;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.module_swipecard.callback.BindDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceCheckCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceSelectCallback;

public interface ReadCardBinder extends BaseModel {
    void checkBindState(DevInfo device, DeviceCheckCallback deviceCheckCallback);

    void queryBoundDevices(DeviceSelectCallback selectCallback);

    void saveBindPos(String sn, String cati, String typeNo, String posBtName, String bluetooth, BindDeviceCallback deviceDescBindCallback);
}
