/*
 * Builds a rate query for one package code and hands it, together with the caller's observer, to
 * HttpApiManager.getVipRate.
 */
package com.talnerel.wallet.presenter;

import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.http.entity.rate.VipRateParam;

/**
 * 我的：查询会员套餐的费率
 */
public class MinePresenter {

    /**
     * 按套餐编号查询费率，结果交给 observer
     */
    public void requestRate(String pckCode, BaseCallbackObserver<TotalRateBean> observer) {
        // PackageRateParam adds nothing to VipRateParam; pckCode is the inherited field that
        // carries the package code.
        PackageRateParam param = new PackageRateParam();
        param.pckCode = pckCode;
        HttpApiManager.getInstance().getVipRate(param, observer);
    }

    /** The VIP rate query for one package. */
    public static class PackageRateParam extends VipRateParam {
    }
}
