/*
 * Presents the ID-card step: it drives the shared LocationHelper singleton, turns each location
 * fix into strings and a PoiItem list for the view, and submits the card data through
 * HttpApiManager. onStart registers this object as the helper's callback and startLocate begins
 * locating, so fixes arrive in onLocationSuc or onLocationFail. The last fix is kept in the string
 * fields and in poiItems. The Disposable of each submit request is registered, so onDestroy can
 * cancel it while it also stops location.
 */
package com.talnerel.wallet.activity.auth.new_auth;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.auth.IdAuthResult;
import com.talnerel.http.entity.auth.IdCardParam;
import com.talnerel.http.entity.location.PoiItem;
import com.talnerel.http.loc.LocationHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts both as presenter and as the location callback; results reach the screen only through
 * IdCardAuthView calls.
 */
public class IdCardAuthPresenterImpl extends BasePresenterImpl implements IdCardAuthPresenter, LocationHelper.LocationCallBack {

    private Context context;
    IdCardAuthView view;
    private String latitude = "";
    private String longitude = "";
    private String adCode = "";
    private String address = "";
    private String city = "";
    /**
     * One list instance is reused across fixes: it is cleared and refilled on each success, and
     * the same object is handed to the view every time.
     */
    List<PoiItem> poiItems = new ArrayList();

    public IdCardAuthPresenterImpl(Context context, IdCardAuthView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void startLocate() {
        view.showLocatingHint(15);
        LocationHelper.getInstance().start();
    }

    @Override
    public void listenLocation() {
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    public void submitIdCard(IdCardParam param) {
        HttpApiManager.getInstance().idCardAuth(param, new BaseCallbackObserver<IdAuthResult>(BaseApp.getAppContext()) {
            @Override
            public void onNext(IdAuthResult result) {
                LoadingUtils.dismissLoading();
                // If the result is null or its next page is empty, loading is dismissed but the
                // view is not told anything.
                if (result != null && !TextUtils.isEmpty(result.getNextPage())) {
                    IdCardAuthPresenterImpl.this.view.navigateToNext(result.getNextPage());
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingUtils.dismissLoading();
                IdCardAuthPresenterImpl.this.view.showError(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that clearDisposables in onDestroy cancels a request still in
                // flight.
                IdCardAuthPresenterImpl.this.addDisposable(d);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Also stops the shared locator, so location work does not go on after this screen is
        // destroyed.
        stopLocation();
        this.clearDisposables();
    }

    @Override
    public void onLocationFail(String string) {
        view.onLocationFailed();
    }

    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        this.latitude = String.valueOf(bdLocation.getLatitude());
        this.longitude = String.valueOf(bdLocation.getLongitude());
        this.adCode = bdLocation.getAdCode();
        this.address = bdLocation.getAddrStr();
        // String.valueOf turns a null city into the text "null", while adCode and address are
        // passed on as returned and may be null.
        this.city = String.valueOf(bdLocation.getCity());
        this.poiItems.clear();
        // With no POIs the view still gets the coordinates and the address, plus the now empty
        // list.
        if (bdLocation.getPoiList() == null || bdLocation.getPoiList().size() == 0) {
            view.showLocationResult(this.latitude, this.longitude, this.adCode, this.address, this.city, this.poiItems);
            return;
        }
        Iterator iterator = bdLocation.getPoiList().iterator();

        while (iterator.hasNext()) {
            Poi item = (Poi) iterator.next();
            PoiItem poiItem = new PoiItem();
            poiItem.setPoiName(item.getName());
            poiItem.setPoiAddress(item.getAddr());
            this.poiItems.add(poiItem);
        }
        view.showLocationResult(this.latitude, this.longitude, this.adCode, this.address, this.city, this.poiItems);
    }

    @Override
    public void onStart() {
        listenLocation();
    }

    public void stopLocation() {
        LocationHelper.getInstance().stop();
    }
}
