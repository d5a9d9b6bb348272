/*
 * Subclass of DeviceControllerImpl with only a private constructor, adding no behaviour.
 */
package com.talnerel.wallet.newland;

public class MyDeviceController extends DeviceControllerImpl {

    private MyDeviceController() {
    }

}
