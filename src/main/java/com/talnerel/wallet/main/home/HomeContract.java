/*
 * Declares the home screen's model-view-presenter contract. The model loads banners and ad lists
 * for each placement and reports ad clicks, handing results back through Callback. The presenter
 * receives carousel data, ad contents, refresh outcomes and errors for a HomeView that shows
 * alerts, the carousel, progress, and empty, offline or retry states.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;

import com.talnerel.base.BaseModel;
import com.talnerel.base.BasePresenter;
import com.talnerel.base.BaseView;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.message.CarouselMsgBean;

import java.util.List;

public interface HomeContract {

    /**
     * Each placement carries a two-digit code kept as a string so that the leading zero survives;
     * for example, PayFinishAD.getValue() returns "04".
     */
    enum AdType {
        HomeAD("02"),
        ViewPagerAD("03"),
        PayFinishAD("04"),
        ServiceViewPagerAD("05"),
        LoanViewPagerAD("06"),
        CardViewPagerAD("07"),
        ServiceHomeAD("08");

        private final String value;

        AdType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Generic one-method result hook that is passed to the model's load methods.
     */
    interface Callback<T> {
        void onResult(T data);
    }

    interface HomePresenter extends BasePresenter<HomeView> {

        void handleCarousel(CarouselMsgBean carouselMsgBean);

        void handleAdvContents(List<AdvertModel.AdvContentBean> list);

        void onRefreshResult(boolean isSuccess, boolean hasMoreData);

        void handleCarouselClick(CarouselMsgBean carouselMsgBean);

        void handleError(String error);

        void handleAdvertList(List<AdvertModel> list);

    }

    interface HomeModel extends BaseModel {

        void loadBanners(Context context, Callback callback);

        /**
         * Takes no callback, so the caller gets no result back from the report.
         */
        void reportAdClick(Context context, String advContentInfoId, String advItemInfoId);

        void loadPayFinishAds(Context context, Callback callback);

        void loadServiceAds(Context context, Callback callback);

        void loadLoanAds(Context context, Callback callback);

        void loadCardAds(Context context, Callback callback);
    }


    interface HomeView extends BaseView {
        void showAlert(Context context, String title, String message);

        void showCarousel(CarouselMsgBean carouselMsgBean);

        void showProgress();

        void hideProgress();

        void showNoNetwork();

        void showEmpty();

        void showRetry();
    }
}
