package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.base.entity.DevInfo;

/**
 * Reports the outcome of checking a card reader: selected successfully, unavailable, or picked by
 * the user.
 */
public interface DeviceCheckCallback {

    /**
     * 设备选中成功
     */
    void onSuccess(String methodCategory, String opnTypeNum, String platformMerCode, DevInfo devInfo, String billConfig);

    /**
     * 设备不可用
     */
    void onDeviceUnavailable(DevInfo msg);

    /**
     * 刷卡器选择
     */
    void onDeviceSelected(DevInfo devInfo);

}
