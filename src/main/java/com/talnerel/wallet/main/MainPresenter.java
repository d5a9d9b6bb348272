package com.talnerel.wallet.main;

import com.talnerel.http.entity.update.UpdateInfo;

/**
 * The main screen's presenter: version check and update download.
 */
public interface MainPresenter {

    void start();

    void onResume();

    void onDestroy();

    void downloadUpdate(UpdateInfo updateInfo);

    /**
     * The storage permission asked for the pending download was granted.
     */
    void onPermissionGranted();
}
