/*
 * Defines the collect-money data layer: Bluetooth setup, classic and BLE device search, checking
 * and uploading a device's Bluetooth ID, opening and initializing a chosen device, and fetching
 * coupons, vouchers and the BLE support list. Most operations hand back results through listener
 * parameters; checkBlueToothOpen returns a boolean directly.
 */
package com.talnerel.wallet.collectMoney;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;

public interface CollectMoneyModel {

    void initBluetoothAdapter();

    void searchDeviceByBle();

	boolean checkBlueToothOpen();

    void searchDeviceByClassic(onSearchDeviceListener listener);

    void checkIsBlueidExist(Pos pos, onCheckBlueIdExist listener);

    void toAddCompletionBluthId(Pos pos, String bluthId, String mchId, onAddCompletionBluthIdListener listener);

    void toCheckIsOpen(String BLE, DevInfo dev, onTopayDevListener listener);

	void toInitDev(DevInfo selectedDev, boolean b, onInitDevListener onInitDev);

    void getCouponData(onGetCouponDataListener listener);

    void getBLESupportList(onGetResultListener listener);

    void cancelScan();

	void getVouchers(String sn, final onGetVouchersListener listener);

    void addCompletionBluthIdToServer(String mchId, String bluthId, String oldMchId, String sn,String serialNo, final onGetResultListener listener);

	void destory();

    void checkIsBindDevAllExistBluthId(onCheckIsBindDevAllExistBluthIdListener listener);

    /**
     * Its listener type is nested in CollectMoneyModelImpl, so this contract depends on that
     * implementation class.
     */
    void searchFinish(Pos samePos, CollectMoneyModelImpl.onSearchFinishListener listener);
}
