package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.base.entity.DevInfo;

/**
 * Reports the outcome of checking a card reader against the bound list: its Bluetooth address
 * must still be sent to the server, it is not in the list, or it is bound already.
 */
public interface DeviceCheckCallback {

    /**
     * 设备已绑定，需向服务器同步蓝牙信息
     */
    void onBindRequired(String methodCategory, String opnTypeNum, String platformMerCode, DevInfo devInfo, String billConfig);

    /**
     * 绑定列表中没有该设备
     */
    void onNotBound(DevInfo msg);

    /**
     * 设备已绑定且蓝牙信息完整
     */
    void onAlreadyBound(DevInfo devInfo);

}
