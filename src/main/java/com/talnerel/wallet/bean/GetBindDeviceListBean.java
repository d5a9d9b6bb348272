package com.talnerel.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The readers bound to the merchant.
 */
public class GetBindDeviceListBean implements Serializable {

    private List<BindPos> posList;

    public List<BindPos> getPosList() {
        return posList;
    }
}
