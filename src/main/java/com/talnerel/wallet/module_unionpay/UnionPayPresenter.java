/*
 * Declares the presenter operations of the card-payment screen: loading adverts, customer info,
 * account types and insurance, mapping the insurance switch to a display state, turning "Y" flags
 * into check states, and logging advert visits.
 */
package com.talnerel.wallet.module_unionpay;

import android.content.Context;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.insurance.InsuranceBean;

/**
 * 函数: 持卡支付模块 presenter 接口
 */
public interface UnionPayPresenter extends BasePresenter2 {
    void loadAdverts();

    /**
     * The implementation reads only the third and fifth arguments, as "Y" flags.
     */
    void compareAccountType(String curAccountType, String inclusiveAccountTypes, String otherAccountType, String accountTypeNames, String isOtherAccountType);

    void loadCustomerInfo();

    void handleInsurance(InsuranceBean insuranceBean);

    void recordAdVisit(Context context, String adPlanId, String adType);

    void fetchAccountType(String accountType);

    void fetchInsurance();
}
