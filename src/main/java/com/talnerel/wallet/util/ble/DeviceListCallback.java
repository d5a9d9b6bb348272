package com.talnerel.wallet.util.ble;

/**
 * The outcome of finishSearch under the names the card-payment screen uses: onEmpty when no
 * reader was found, onDevicesFound with the list otherwise.
 */
public interface DeviceListCallback extends DeviceSearchListener2 {

    void onEmpty();

    @Override
    default void onNoDevices() {
        onEmpty();
    }
}
