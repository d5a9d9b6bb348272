package com.talnerel.wallet.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnerel.base.util.LogUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ad.AdvVisitLog;
import com.talnerel.http.entity.ad.NewAdParam;
import com.talnerel.wallet.util.AdScanRecordUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

/**
 * Sends the ad visits recorded by AdScanRecordUtil ("scanAdRecordList") to the ad server
 * (advPlanVisitLog/add). Once the server took them the stored records are cleared; after a failure
 * they stay and go with the next upload.
 */
public class UpLoadAdScanLogService extends Service {

    private static final String TAG = "UpLoadAdScanLogService";

    /** The visit log request: the records, encrypted and signed as every ad server request. */
    static class VisitLogParam extends NewAdParam {
        private List<AdvVisitLog> advVisitLogList;

        VisitLogParam(List<AdvVisitLog> advVisitLogList) {
            this.advVisitLogList = advVisitLogList;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        List<AdvVisitLog> records = intent == null ? null
                : (List<AdvVisitLog>) intent.getSerializableExtra("scanAdRecordList");
        RequestBody body = records == null || records.isEmpty() ? null
                : new VisitLogParam(new ArrayList<>(records)).toRequestBody();
        if (body == null) {
            LogUtils.error(TAG, "nothing to upload");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final int count = records.size();
        HttpApiManager.getInstance().getDynamicUrlApi().addAdvPlanVisitLog(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && ("12000".equals(response.getCode()) || "0000".equals(response.getCode()))) {
                        AdScanRecordUtil.clear(this);
                        LogUtils.debug(TAG, "uploaded " + count + " ad visits");
                    } else {
                        LogUtils.error(TAG, "upload refused: " + (response == null ? null : response.getMsg()));
                    }
                    stopSelf(startId);
                }, t -> {
                    LogUtils.error(TAG, "upload failed: " + t);
                    stopSelf(startId);
                });
        return START_NOT_STICKY;
    }
}
