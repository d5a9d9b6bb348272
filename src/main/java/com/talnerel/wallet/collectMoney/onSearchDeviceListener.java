package com.talnerel.wallet.collectMoney;

import java.util.ArrayList;
import com.talnerel.base.entity.DevInfo;

/**
 * Readers found by CollectMoneyModel.searchDeviceByClassic, by classic or BLE scan.
 */
public interface onSearchDeviceListener {
    void searchClassicFinish(ArrayList<DevInfo> _deviceList);

    void searchBleFinish(ArrayList<DevInfo> _deviceList);
}
