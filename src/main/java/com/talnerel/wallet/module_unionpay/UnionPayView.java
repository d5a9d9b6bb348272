/*
 * Callbacks the union-pay presenter uses to push results into the screen: loading state, messages,
 * adverts, check states, customer info, account types, insurance display and errors.
 */
package com.talnerel.wallet.module_unionpay;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.insurance.InsuranceBean;

import java.util.List;

/**
 * 函数: view 接口
 */
public interface UnionPayView extends BaseView<UnionPayPresenter> {

    /**
     * The presenter builds its model and the advert observer from this context.
     */
    Context getContext();

    void showMessage(String message);

    void hideLoading();


    void showAdverts(List<AdvertModel> listModels);

    /**
     * The presenter passes the flag from compareAccountType's fifth argument first and the flag
     * from its third argument second.
     */
    void updateCheckState(boolean oIsChange, boolean isChange);

    void showCustomerInfo(BaseCustomerInfoBean customerInfo);

    void showCustomerInfoError();//客户信息请求错误回调

    void showAccountType(CustomerArrayMethodBean data);

    void showErrorMessage(String msg);

    void showInsuranceInfo(InsuranceBean insuranceBean);

    void showInsuranceError(String str);

    void showInsuranceClosed(InsuranceBean rspBean);

    void showInsuranceOpened(InsuranceBean rspBean);

    /**
     * 保险开关都关闭了，ui上不显示保险选项
     */
    void hideInsurance();
}
