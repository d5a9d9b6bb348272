package com.talnerel.wallet.main.service;

import android.os.Handler;

import com.talnerel.base.BaseView;
import com.talnerel.base.model.ad.AdItem;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.bean.AdPagerType;
import com.talnerel.wallet.db.HomeAdEntity;
import com.talnerel.wallet.util.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects ServicePresenter to ServiceAdFetcher and turns the fetcher's results into view calls.
 */
public class ServicePresenter2 implements ServiceView {

    private ServicePresenter view;
    private ServiceModel adService;

    ServicePresenter2(ServicePresenter view) {
        attachView(view);
        adService = new ServiceAdFetcher(view.getContext());
    }

    /**
     * Only id, title, image URL and link are copied into each AdItem.
     */
    private List<AdItem> convertToBeans(List<HomeAdEntity> entities) {
        List<AdItem> list = new ArrayList<AdItem>();
        for (HomeAdEntity en : entities) {
            AdItem item = new AdItem();
            item.setId(en.getId());
            item.setTitle(en.getTitle());
            item.setImageUrl(en.getImageUrl());
            item.setLink(en.getLink());
            list.add(item);
        }


        return list;
    }

    /**
     * The result is expected to be a List of ads. A null or empty result leaves the view
     * untouched.
     */
    private void onAdsLoaded(Object obj) {
        if (obj == null) return;

        List list = (List) obj;
        if (list.size() == 0) return;

        AdManager adManager = new AdManager();
        adManager.initWithAds(view.getContext(), list);
        adManager.refreshAds();


        // The ads for index 0 are narrowed to those meant for the ServiceAd pager.
        List<HomeAdEntity> allAds = adManager.getAdsToShow(0);
        List<HomeAdEntity> homeAds = adManager.selectAdForPager(AdPagerType.ServiceAd, allAds);

        // Display waits 2000 ms on the looper of the thread running this callback. destroy() does
        // not remove the posted task.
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
        // Cancels the pending service request only; an already posted ad display still runs.
        adService.cancel();
    }

    @Override
    public void refreshView() {
        adService.showInHome(view.getContext(), result -> onAdsLoaded(result));
    }

    @Override
    public void attachView(BaseView baseView) {
        this.view = (ServicePresenter) baseView;
    }
}
