/*
 * Presenter contract for the home screen: loading the menu, popup ads, banner ads and the ticker
 * message, logging ad visits, and saving a ticker message.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.message.CarouselMsgBean;

public interface HomePresenter extends BasePresenter2 {

    void loadMenus(Context context);

    void saveCarouselMsg(CarouselMsgBean carouselMsgBean);

    void loadPopupAd();

    void logAdvertVisit(Context context, String advPlanId, String type);

    void loadCarouselMsg();

    void loadBannerAd();
}
