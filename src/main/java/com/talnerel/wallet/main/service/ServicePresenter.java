/*
 * Contract parameterized by ServiceView: hides loading, shows an error message or a PopupAd list,
 * and supplies a Context.
 */
package com.talnerel.wallet.main.service;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.base.popup.bean.PopupAd;

import java.util.List;

public interface ServicePresenter extends BaseView<ServiceView> {
    void hideLoading();

    void showErrorMessage(String msg);

    void showServiceList(List<PopupAd> items);

    Context getHostContext();
}
