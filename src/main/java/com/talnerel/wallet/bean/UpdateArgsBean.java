/*
 * Holds the key, POS number and merchant number returned by a parameter-update request.
 * getUpdateArgsBean builds a new instance from the reply JSON with the Gson in Utils.
 */
package com.talnerel.wallet.bean;

import com.talnerel.wallet.util.Utils;

import java.io.Serializable;

/**
 * @描述: UpdateArgsBean 更新参数 返回 结构类
 */

public class UpdateArgsBean implements Serializable {
    public String mKey;
    public String posCati;
    public String shopNo;//商户号

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    public String getPosCati() {
        return posCati;
    }

    public void setPosCati(String posCati) {
        this.posCati = posCati;
    }

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    /**
     * Returns null for null or empty input. The instance this is called on is left unchanged.
     */
    public UpdateArgsBean getUpdateArgsBean(String resJsonStr) {
        UpdateArgsBean obj = null;
        if (resJsonStr != null && !"".equals(resJsonStr)) {
            obj = Utils.getGson().fromJson(resJsonStr, UpdateArgsBean.class);
        }

        return obj;
    }


}
