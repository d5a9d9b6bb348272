/*
 * Drives the home screen. Each load call asks the ad model for data, and a private handler filters
 * the result before passing it to the attached HomeView. The menu is read from a bundled JSON
 * asset off the calling thread and split into header and regular items. start must run before any
 * load call because it creates the ad model, and attachView must run before results arrive because
 * the handlers write to the view. Ticker messages and popup ads are filtered against ids kept in
 * UserInfoUtils.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BaseView;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.entity.AppBean;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.message.CarouselMsgBean;
import com.talnerel.wallet.bean.AdPagerType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomePresenterImpl implements HomePresenter {

    private static final String TAG = "b0";

    private HomeView view;

    private HomeAdModel adModel;

    @Override
    public void start() {
        adModel = new HomeAdModelImpl();
    }

    @Override
    public void attachView(BaseView view) {
        this.view = (HomeView) view;
    }

    @Override
    public void loadMenus(Context context) {
        // Asset reading and parsing run through AsyncExecutor.execute; loadMenuFromAssets posts
        // the result back.
        AsyncExecutor.execute(() -> loadMenuFromAssets(context));
    }

    @Override
    public void saveCarouselMsg(CarouselMsgBean carouselMsgBean) {
        // Clears the closeable flag and stores the message id; onCarouselMsgLoaded later uses both
        // to hide a message with that same id.
        view.saveCarouselMsg(carouselMsgBean);
        UserInfoUtils.setCarouselMsgCloseable(view.getHostContext(), false);
        UserInfoUtils.setCarouselMsgId(view.getHostContext(), carouselMsgBean.getId());
    }

    @Override
    public void loadPopupAd() {
        adModel.getPopupAd(BaseApp.getAppContext(), result -> onPopupAdLoaded(result));
    }

    private void onPopupAdLoaded(Object result) {
        // Null means the model found no ads or the request failed; nothing is shown then.
        if (result == null || ((List) result).size() == 0) {
            return;
        }
        List<AdvertModel.AdvContentBean> adList = new ArrayList<>();
        String usedAdvPlanId = UserInfoUtils.getAdUsedValue(BaseApp.getAppContext(), AdPagerType.HomeAd.toString());

        List<AdvertModel> resultList = (List<AdvertModel>) result;
        // Picks the first ad whose plan id differs from the used one and stops there, so at most
        // one ad is shown. Its plan id is copied onto the content so the view can log visits with
        // it. With ads [A, B] and A used, B is shown.
        for (AdvertModel advertModel : resultList) {
            if (!usedAdvPlanId.equals(advertModel.getAdvPlanId())) {
                advertModel.getAdvContent().setAdvPlanId(advertModel.getAdvPlanId());
                adList.add(advertModel.getAdvContent());
                break;
            }
        }
        // When every ad has already been used, this falls back to the first one: [A] with A used
        // still shows A.
        if (adList.size() == 0) {
            AdvertModel advertModel = resultList.get(0);
            advertModel.getAdvContent().setAdvPlanId(advertModel.getAdvPlanId());
            adList.add(advertModel.getAdvContent());
        }
        view.showPopupAds(adList);
    }

    // 打点 - 统计广告访问量
    @Override
    public void logAdvertVisit(Context context, String advPlanId, String type) {
        adModel.logAdvertVisit(context, advPlanId, type);
    }

    @Override
    public void loadCarouselMsg() {
        adModel.getCarouselMsg(BaseApp.getAppContext(), result -> onCarouselMsgLoaded(result));
    }

    private void onCarouselMsgLoaded(Object result) {
        CarouselMsgBean carouselMsgBean = (CarouselMsgBean) result;
        // While the closeable flag is set, every message is shown. Once saveCarouselMsg has
        // cleared the flag, only a message whose id differs from the stored one is shown: a stored
        // "7" hides a new "7" but shows "8".
        if (UserInfoUtils.isCarouselMsgCloseable(BaseApp.getAppContext())) {
            view.showCarouselMsg(carouselMsgBean);
        } else {
            String msgId = UserInfoUtils.getCarouselMsgId(BaseApp.getAppContext());
            if (!msgId.equals(carouselMsgBean.getId())) {
                view.showCarouselMsg(carouselMsgBean);
            }
        }
    }

    @Override
    public void loadBannerAd() {
        // Passes the view's host context to the request, whereas the popup and ticker loads pass
        // the application context.
        adModel.getBannerAd(view.getHostContext(), result -> onBannerLoaded(result));
    }

    private void onBannerLoaded(Object result) {
        // Null covers both an empty result and a failed request; the view is then not called.
        if (result != null) {
            view.showBannerAds((List) result);
        }
    }

    private void loadMenuFromAssets(Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream boa = null;
        try {
            inputStream = context.getAssets().open("homeMenu.json");
            boa = new ByteArrayOutputStream();
            // Copies the asset into memory in 4096-byte chunks until read returns -1 at end of
            // stream.
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                boa.write(buf, 0, len);
            }
            byte[] result = boa.toByteArray();
            // Decodes the bytes with the platform default charset.
            String jsonString = new String(result);
            List<AppBean> appBeans = JSON.parseArray(jsonString, AppBean.class);
            List<AppBean> headMenuList = new ArrayList<>();
            List<AppBean> menuList = new ArrayList<>();
            // Items are split by is_head_menu, compared case-insensitively: "Y" goes to the header
            // list, "N" to the regular list, and any other value is dropped.
            for (AppBean bean : appBeans) {
                if ("N".equalsIgnoreCase(bean.getIs_head_menu())) {
                    menuList.add(bean);
                } else if ("Y".equalsIgnoreCase(bean.getIs_head_menu())) {
                    headMenuList.add(bean);
                }
            }
            // Hands both lists back through AsyncExecutor.post. If reading or parsing throws,
            // nothing is posted and showAppMenus is not called.
            AsyncExecutor.post(() -> showAppMenus(headMenuList, menuList));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not parsing succeeded; a failure while closing is
            // only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (boa != null) {
                    boa.close();
                }
            } catch (IOException closeError) {
                LogUtils.debug(TAG, "getStates" + closeError);
            }
        }
    }

    private void showAppMenus(List<AppBean> headMenuList, List<AppBean> menuList) {
        view.showAppMenus(headMenuList, menuList);
    }

}
