/*
 * Loads cities for a CityListView. loadCities shows progress on the calling thread, then runs the
 * repository fetch on the background executor. The repository reports through a CityView callback,
 * which posts back to the main executor before hiding progress and passing the error or the list
 * to the view. As a result, every view call except showProgress runs on the main executor.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

import android.content.Context;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.wallet.bean.CityListBean;
import com.talnerel.wallet.main.coupon.city.CityView;

import java.util.List;

public class CityListPresenterImpl implements CityListPresenter {
    private CityListView view;
    private CityListRepository repository;
    private Context appContext;

    public CityListPresenterImpl(Context context, CityListView view) {
        this.appContext = context.getApplicationContext();
        this.view = view;
        this.repository = new HttpCityListRepository(context);
    }

    private void fetchCities() {
        // The HTTP repository calls this callback on the background thread that runs fetchCities,
        // which is why each callback method posts its work to the main executor.
        repository.fetchCities(new CityView() {
            @Override
            public void showError(String msg) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> handleError(msg));
            }

            @Override
            public void showCities(List<CityListBean> cities) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> handleCities(cities));
            }

            private void handleError(String msg) {
                view.hideProgress();
                view.showError(msg);
            }

            private void handleCities(List<CityListBean> cities) {
                view.hideProgress();
                view.showCities(cities);
            }
        });
    }

    @Override
    public void loadCities() {
        view.showProgress(60);
        ThreadManager.getInstance().getBackgroundExecutor().submit(() -> fetchCities());
    }
}
