/*
 * Hands back the chosen Pos device, or signals that none was chosen.
 */
package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.base.entity.Pos;

public interface SelectedDeviceCallback {
    /**
     * 获取选中刷卡设备成功
     */
    void onSelected(Pos selectedDevice);

    /**
     * 获取选中刷卡设备失败
     */
    void onNoneSelected();
}
