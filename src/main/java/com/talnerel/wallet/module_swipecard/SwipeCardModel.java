package com.talnerel.wallet.module_swipecard;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.wallet.module_swipecard.callback.BindDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.CashCouponCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceCheckCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceSelectCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;
import com.talnerel.wallet.module_swipecard.callback.QuotaCallback;
import com.talnerel.wallet.module_swipecard.callback.SelectedDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.VoucherQueryCallback;

import java.util.List;

/**
 * Model contract that handles data retrieval for the swipe card module, bridging network calls and
 * local persistence.
 */
public interface SwipeCardModel {
    /**
     * Loads the insurance information for the current merchant.
     */
    void loadInsurance(InsuranceCallback callback);

    /**
     * Verifies a device against the locally bound devices to determine whether Bluetooth info
     * needs synchronisation.
     */
    void checkBluetoothSync(DevInfo data, DeviceCheckCallback deviceCheckCallback);

    /**
     * Determines whether devices already bound lack Android-specific Bluetooth addresses and must
     * prompt the user.
     */
    void checkBindDevices(DeviceSelectCallback deviceSelectCallback);

    /**
     * Queries the cash coupon from the server.
     */
    void queryCashCoupon(String customerNo, String couponNo, CashCouponCallback callback);

    /**
     * Retrieves the current quota information for the merchant.
     */
    void queryQuota(QuotaCallback quotaCallback);

    /**
     * Saves the Bluetooth mapping both locally and on the server for the specified POS device.
     */
    void uploadBluetoothInfo(String posSn, String posCati, String longNumber, final String deviceName, String deviceBluetoothMac, BindDeviceCallback callback);

    /**
     * Fetches the mobile brand list.
     *
     * @return list of brand entities or {@code null} on failure
     */
    List<MobileBrandBean> queryBrandList();

    /**
     * Reads the currently selected POS from local storage.
     */
    void getSelectedPos(SelectedDeviceCallback selectedDeviceCallback);

    /**
     * Queries the issued vouchers for the given customer.
     */
    void queryVouchers(String customerNo, String debitModel, final VoucherQueryCallback callback);
}
