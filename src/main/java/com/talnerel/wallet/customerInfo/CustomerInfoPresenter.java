/*
 * Loads the customer's details and settlement status and pushes them into a CustomerInfoView.
 * start() first reads the status at once from the activity's intent extras. It then requests the
 * details from the API on the io scheduler and handles the reply on the main thread. The Handler
 * on the main looper maps message 101 to the same field display as the API reply, and 102 only
 * hides loading. destroy() clears that handler's pending messages.
 */
package com.talnerel.wallet.customerInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenter;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CustomerInfoPresenter implements BasePresenter {

    private CustomerInfoView view;

    /**
     * Holds the last bean read from the intent, and stays unchanged when the extra is absent.
     */
    CustomerStatusBean customerStatus;

    public CustomerInfoPresenter(CustomerInfoView view) {
        this.view = view;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    if (view != null) {
                        view.dismissLoading();
                    }
                    // msg.obj must be a BaseCustomerInfoBean, or the cast throws.
                    BaseCustomerInfoBean bean = (BaseCustomerInfoBean) msg.obj;

                    view.showCustomerNumber(UserInfoUtils.getMerchantCode(view.getContext()));
                    view.showCustomerName(bean.getCustomerName());
                    view.showCustomerId(bean.getIdentityNo());
                    view.showCustomerAddress(bean.getAddress());

                    view.showAccountName(bean.getBankAccountName());
                    view.showAccountBank(bean.getOpenBankName());
                    view.showAccountNumber(WalletUtils.formatCardNumberSpaces(bean.getBankAccountNo()));
                    break;

                case 102:
                    view.dismissLoading();
                    break;
            }
        }
    };

    @Override
    public void destroy() {
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * 加载客户信息
     */
    public void loadCustomerInfo() {
        view.showLoading(null);


        RequestParam param = new RequestParam();
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the view methods run on the UI thread.
        HttpApiManager.getInstance().getApiService().getBaseCustomerInfo(param.toRequestBodyByJson(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean<BaseCustomerInfoBean> bean) {
                        if (view != null) {
                            view.dismissLoading();
                        }
                        BaseCustomerInfoBean mobileData = bean.getMobileData();
                        // The customer number comes from the locally stored merchant code, not
                        // from the response.
                        view.showCustomerNumber(UserInfoUtils.getMerchantCode(view.getContext()));
                        view.showCustomerName(mobileData.getCustomerName());
                         view.showCustomerId(mobileData.getIdentityNo());
                        view.showCustomerAddress(mobileData.getAddress());
                        view.showAccountName(mobileData.getBankAccountName());
                        view.showAccountBank(mobileData.getOpenBankName());
                        // Spaces are added to the number here, and the activity masks it
                        // afterwards.
                        view.showAccountNumber(WalletUtils.formatCardNumberSpaces(mobileData.getBankAccountNo()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.dismissLoading();
                        }
                    }
                });
    }


    public void loadCustomerStatus() {
        // Does nothing unless the view is the activity, because the status is read from its
        // intent.
        if (view instanceof BaseCustomerInfoActivity) {
            Activity activity = (BaseCustomerInfoActivity) view;
            Intent intent = activity.getIntent();
            Bundle bundle = intent.getExtras();

            String customerLevel = bundle.getString("customer:level");
            customerStatus = (CustomerStatusBean) bundle.getSerializable("customer:status");
            if (customerStatus == null) return;

            // The comparison ignores case, so "y" also counts as done; null or any other value
            // shows the HTML link text.
            if ("Y".equalsIgnoreCase(customerStatus.getSettleCard4ys())) {
                view.setSettleStatusText(view.getContext().getString(R.string.apply_done));
                view.showSettleStatusDone();
            } else {
                view.setSettleStatusText(Html.fromHtml(view.getContext().getString(R.string.go_to_get_settle)));
            }
        }
    }

    /**
     * The status is applied at once from the intent, and the details arrive later from the
     * network.
     */
    @Override
    public void start() {
        //加载客户信息状态
        loadCustomerStatus();
        //加载客户信息
        loadCustomerInfo();
    }
}
