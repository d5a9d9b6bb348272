/*
 * Runs location lookup for the merchant info screen and passes the outcome back to its view.
 * onStart registers this object as the shared LocationHelper's callback and as an EventBus
 * subscriber. startLocation then starts the lookup, and onLocationSuc or onLocationFail hands the
 * address or a failure to the view. onDestroy stops the lookup and unregisters from EventBus, so
 * onStart and onDestroy must come in pairs.
 */
package com.talnerel.wallet.activity.auth.auth_merchant_info;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.http.common.event.MessageEvent;
import com.talnerel.http.loc.LocationHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthMerchantInfoPresenterImpl extends BasePresenterImpl implements AuthMerchantInfoPresenter, LocationHelper.LocationCallBack {

    private Context context;
    AuthMerchantInfoView view;


    public AuthMerchantInfoPresenterImpl(Context context, AuthMerchantInfoView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void startLocation() {
        view.setStep(15);
        LocationHelper.getInstance().start();
    }

    /**
     * 注册定位回调
     */
    @Override
    public void registerLocationCallback() {
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    public void onDestroy() {
        stopLocation();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        registerLocationCallback();
        // EventBus throws if the same object registers twice, so onStart must not run again before
        // onDestroy.
        EventBus.getDefault().register(this);
    }


    /**
     * 停止定位
     */
    public void stopLocation() {
        LocationHelper.getInstance().stop();
    }

    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        //定位成功，显示地址
        view.showAddress(bdLocation.getAddrStr());
    }

    @Override
    public void onLocationFail(String msg) {
        //定位失败
        view.showLocationFailure();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }
}
