/*
 * Declares the two data calls the union-pay presenter makes, the account-type query for an amount
 * and the insurance fetch, each answered through a callback.
 */
package com.talnerel.wallet.module_unionpay;

import com.talnerel.base.BaseModel;
import com.talnerel.wallet.module_swipecard.callback.AccountTypeCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;

/**
 * 函数: model 接口
 */
public interface UnionPayModel extends BaseModel {


    public void queryAccountType(String amount, AccountTypeCallback callback);
    public void getInsuranceInfo(InsuranceCallback callback);

}
