package com.talnerel.wallet.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.talnerel.base.util.LogUtils;
import com.talnerel.http.client.download.DownloadCallback2;
import com.talnerel.http.common.event.DownloadProgressEvent;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.storage.StoragePaths;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Downloads the new apk named by the update info ("download_url", saved as "download_file") and
 * starts its installation. Progress, failure, completion and a refused install permission are
 * posted as DownloadProgressEvent for the screen that shows the progress dialog.
 */
public class AppUpdateService extends Service {
    private static final String TAG = "AppUpdateService";
    private boolean downloading;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        final String url = extras == null ? null : extras.getString("download_url");
        final String fileName = extras == null ? null : extras.getString("download_file");
        if (url == null || fileName == null || downloading) {
            if (!downloading) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        downloading = true;
        // A file left by an earlier, broken download would only be resumed over; start afresh.
        final File apk = new File(StoragePaths.externalRootPath + StoragePaths.downloadPath, fileName);
        if (apk.exists()) {
            apk.delete();
        }
        // downloadFile runs the request and every callback on the calling thread.
        new Thread(() -> HttpApiManager.getInstance().downloadFile(0, url, fileName, new DownloadCallback2() {
            private boolean failed;

            @Override
            public void onProgress(int progress) {
                EventBus.getDefault().post(DownloadProgressEvent.progress(progress));
            }

            @Override
            public void onSuccess() {
                if (!failed) {
                    install(apk);
                }
                finish();
            }

            @Override
            public void onError(String msg) {
                LogUtils.error(TAG, "下载更新失败: " + msg);
                if (!failed) {
                    failed = true;
                    EventBus.getDefault().post(DownloadProgressEvent.failed());
                }
                finish();
            }
        }), "app-update").start();
        return START_NOT_STICKY;
    }

    private void finish() {
        downloading = false;
        stopSelf();
    }

    /**
     * From Android 8 on the user must allow this app to install packages; without that the
     * download is kept and the screen is told the install was not permitted.
     */
    private void install(File apk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            EventBus.getDefault().post(DownloadProgressEvent.notPermitted());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.talnerel.wallet.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        EventBus.getDefault().post(DownloadProgressEvent.completed());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
