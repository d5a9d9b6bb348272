package com.talnerel.wallet.main;

import android.content.Context;

import com.talnerel.http.entity.update.UpdateInfo;

/**
 * The main screen as its presenter sees it.
 */
public interface MainView {

    /**
     * Offers the update; permissionReqCode is the request code to ask the storage permission with.
     */
    void showUpdateDialog(UpdateInfo updateInfo, int permissionReqCode);

    void showProgressDialog();

    void refreshHome();

    Context getHostContext();

    /**
     * false while the app is under store audit: the Service tab is removed and no ads load.
     */
    void setHomeFragmentVisible(boolean visible);

    void setLoading(boolean loading);
}
