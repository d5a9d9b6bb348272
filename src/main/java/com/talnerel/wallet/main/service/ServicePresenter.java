package com.talnerel.wallet.main.service;

import com.talnerel.base.BaseView;
import com.talnerel.base.adapter.bean.ServiceItem;

import java.util.List;

/**
 * Callbacks for ending the loading state, showing errors and showing the service list.
 */
public interface ServicePresenter extends BaseView<ServiceView> {
    void hideLoading();

    void showErrorMessage(String msg);

    void showServiceList(List<ServiceItem> items);
}
