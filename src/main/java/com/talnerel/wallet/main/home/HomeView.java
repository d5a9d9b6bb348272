/*
 * Screen contract the home presenter writes to: displaying banner, popup and ticker content,
 * displaying the split header and regular app menus, storing a ticker message, and supplying the
 * Context used for preferences and requests.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.AppBean;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.message.CarouselMsgBean;

import java.util.List;

public interface HomeView extends BaseView<HomePresenter> {

    void showBannerAds(List<AdvertModel> adList);

    void showAppMenus(List<AppBean> headMenuList, List<AppBean> menuList);

    void showPopupAds(List<AdvertModel.AdvContentBean> advertModelList);

    void saveCarouselMsg(CarouselMsgBean carouselMsgBean);

    void showCarouselMsg(CarouselMsgBean carouselMsgBean);

    Context getHostContext();
}
