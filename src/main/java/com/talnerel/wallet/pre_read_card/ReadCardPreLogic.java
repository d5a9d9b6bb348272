/*
 * Actions the card-reading setup screen asks of its presenter: getting a location, loading stored
 * devices, searching, and connecting or initialising a chosen device.
 */
package com.talnerel.wallet.pre_read_card;

import com.talnerel.base.BasePresenter2;
import com.talnerel.base.entity.DevInfo;

public interface ReadCardPreLogic extends BasePresenter2 {
    void startLocation();

    void bindLocationCallback();

    void connectDevice(DevInfo device);

    void searchDevices(boolean autoConnect);

    void initDevice(DevInfo device);

    void loadBoundDevices();
}
