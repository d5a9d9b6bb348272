package com.talnerel.wallet.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.common.event.CustomerSwitchEvent;
import com.talnerel.http.common.event.DataEvent;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.update.GetUpdateInfoParam;
import com.talnerel.http.entity.update.UpdateInfo;
import com.talnerel.http.storage.StoragePaths;
import com.talnerel.wallet.download.AppUpdateService;
import com.talnerel.wallet.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The main screen's version check: asks the server for the current version when the screen
 * starts, shows or hides the Service tab by the store-audit flag it answers, offers an update
 * ("Y" optional, "C" forced) and downloads it through AppUpdateService.
 */
public class MainPresenterImpl implements MainPresenter {

    private static final String TAG = "MainPresenterImpl";

    /**
     * The request code MainActivity asks the storage permission with before a download.
     */
    public static final int PERMISSION_REQ_CODE = 304;

    private static final int DOWNLOAD_ID = 0x0b;

    private final MainView view;

    private UpdateInfo pendingUpdate;

    private boolean downloading = false;

    public MainPresenterImpl(MainView view) {
        this.view = view;
    }

    @Override
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkVersion();
    }

    private void checkVersion() {
        Context context = BaseApp.getAppContext();
        GetUpdateInfoParam param = new GetUpdateInfoParam();
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        HttpApiManager.getInstance().getUpdateInfo(param, new BaseCallbackObserver<UpdateInfo>(context) {
            @Override
            public void onNext(UpdateInfo updateInfo) {
                handleUpdateInfo(updateInfo);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG, "获取新版本信息异常: " + e.getMessage());
                // Without an answer no update is offered; a channel that may not update is treated
                // as under audit, like the settings screen does.
                view.setHomeFragmentVisible(AppUtils.isChannelAllowed());
            }
        });
    }

    private void handleUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }
        boolean audit = "Y".equals(updateInfo.getIsAudit());
        UserInfoUtils.setAppAudit(audit);
        view.setHomeFragmentVisible(!audit);
        if ("Y".equals(updateInfo.getIsUpdate()) || "C".equals(updateInfo.getIsUpdate())) {
            pendingUpdate = updateInfo;
            view.showUpdateDialog(updateInfo, PERMISSION_REQ_CODE);
        }
    }

    /**
     * The settings screen posts a default version (code 1) when the check fails on a channel
     * that may not update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(DataEvent event) {
        if (event.getCode() == 1 && event.getData() instanceof UpdateInfo) {
            handleUpdateInfo((UpdateInfo) event.getData());
        }
    }

    /**
     * After a merchant switch the home menus and ads belong to another merchant.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerSwitch(CustomerSwitchEvent event) {
        view.refreshHome();
    }

    @Override
    public void onResume() {
        // A forced update ("C") that was not downloaded is offered again on every return.
        if (pendingUpdate != null && !downloading && "C".equals(pendingUpdate.getIsUpdate())) {
            view.showUpdateDialog(pendingUpdate, PERMISSION_REQ_CODE);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void downloadUpdate(UpdateInfo updateInfo) {
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.getUrl())) {
            return;
        }
        pendingUpdate = updateInfo;
        String url = updateInfo.getUrl();
        String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
        File file = new File(StoragePaths.externalRootPath + StoragePaths.downloadPath + fileName);
        if (file.exists()) {
            if (AppUtils.isValidApk(file.getPath())) {
                installApk(view.getHostContext(), file);
                return;
            }
            file.delete();
        }
        downloading = true;
        view.showProgressDialog();
        Context context = view.getHostContext();
        Intent intent = new Intent(context, AppUpdateService.class);
        Bundle bundle = new Bundle();
        bundle.putString("download_url", url);
        bundle.putInt("download_id", DOWNLOAD_ID);
        bundle.putString("download_file", fileName);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * A downloaded, valid package is handed to the system installer.
     */
    private void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.talnerel.wallet.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public void onPermissionGranted() {
        downloadUpdate(pendingUpdate);
    }
}
