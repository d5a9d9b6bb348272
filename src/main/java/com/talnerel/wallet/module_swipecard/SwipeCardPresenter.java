/*
 * Declares the operations a swipe-card screen asks of its presenter: checking, searching for,
 * selecting and binding Bluetooth devices, saving Bluetooth details, and refreshing insurance,
 * quota and coupon data. As an interface it holds no state and fixes no call order.
 */
package com.talnerel.wallet.module_swipecard;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.insurance.InsuranceBean;

/**
 * Presenter contract interface defining the operations exposed by the swipe card feature.
 */
public interface SwipeCardPresenter {
    void init();

    void checkBind();


    void bindDevice(String posSn, String posCati, String typeNo, String deviceName, String deviceBluetoothMac);

    void queryInsurance();

    void onInsuranceLoaded(InsuranceBean bean);

    void refreshQuota();

    void refreshCoupons();

    void reload();

    void resetState();

    void startSearch();


    void stopSearch();

    void setSearching(boolean isSearching);

    void saveBluetooth(String nameSave, String addressSave);

    void bindDeviceItem(DevInfo mDeviceCandidate);

    void loadBluetoothList();

    void loadBindDevices();

    void selectDevice(DevInfo data);

}
