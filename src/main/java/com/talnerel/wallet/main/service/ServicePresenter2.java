/*
 * Connects the service screen to a ServiceAdFetcher, forwarding service and popup-ad requests and
 * feeding the results back to the attached ServicePresenter. refreshView loads popup ads, and
 * onAdsLoaded filters them through AdManager for the service pager. Two seconds later, displayAds
 * converts them to PopupAd beans for the view. destroy cancels only the pending service request.
 */
package com.talnerel.wallet.main.service;

import android.os.Handler;

import com.talnerel.base.BaseView;
import com.talnerel.base.popup.bean.PopupAd;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.bean.AdPagerType;
import com.talnerel.wallet.db.HomeAdEntity;
import com.talnerel.wallet.util.AdManager;

import java.util.ArrayList;
import java.util.List;

public class ServicePresenter2 implements ServiceView {

    private ServicePresenter view;
    private ServiceModel adService;

    ServicePresenter2(ServicePresenter view) {
        attachView(view);
        adService = new ServiceAdFetcher(view.getHostContext());
    }

    /**
     * Only id, title, image URL and link are copied into each PopupAd.
     */
    private List<PopupAd> convertToBeans(List<HomeAdEntity> entities) {
        List<PopupAd> list = new ArrayList<PopupAd>();
        for (HomeAdEntity en : entities) {
            PopupAd item = new PopupAd();
            item.setId(en.getId());
            item.setTitle(en.getTitle());
            item.setImageUrl(en.getImageUrl());
            item.setLink(en.getLink());
            list.add(item);
        }


        return list;
    }

    private void onAdsLoaded(Object obj) {
        // The ad callback delivers an untyped Object. A null value or an empty list means nothing
        // is shown and no delayed task is posted.
        if (obj == null) return;

        List list = (List) obj;
        if (list.size() == 0) return;

        AdManager adManager = new AdManager();
        adManager.initWithAds(view.getHostContext(), list);
        adManager.refreshAds();


        // Every ad passes through AdManager first, and then only those meant for the ServiceAd
        // pager are kept.
        List<HomeAdEntity> allAds = adManager.getAdsToShow(0);
        List<HomeAdEntity> homeAds = adManager.selectAdForPager(AdPagerType.ServiceAd, allAds);

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The ads reach the view after a 2000 ms delay.
        new Handler().postDelayed(
                () -> displayAds(homeAds),
                2000
        );
    }

    private void displayAds(List ads) {
        view.showServiceList(convertToBeans(ads));
    }


    @Override
    public void loadServiceData(ServiceType type, ServiceParam serviceParam, AdParam adParam) {
        adService.requestServices(adParam, serviceParam
                , type,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (view != null) {
                            view.showErrorMessage(result);
                        }
                    }
                    @Override
                    public void onFailure() {
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        adService.cancel();
    }

    @Override
    public void refreshView() {
        adService.showInHome(view.getHostContext(), result -> onAdsLoaded(result));
    }

    @Override
    public void attachView(BaseView baseView) {
        // The cast throws ClassCastException if the view is not a ServicePresenter.
        this.view = (ServicePresenter) baseView;
    }
}
