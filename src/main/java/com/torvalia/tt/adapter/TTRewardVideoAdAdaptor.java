/*
 * Wraps a third-party reward video ad behind the PtgRewardVideoAd interface, forwarding most calls
 * directly and converting types through Transformer. setRewardAdInteractionListener installs an
 * inner listener that passes each event on to the caller's listener. Along the way it records show
 * and completion times in the adaptor's fields. When a reward is verified, those times give a play
 * duration that is written into the slot's tracking data and reported to the slot's tracking URLs
 * before the caller is told. The ad id is read lazily from the filter adapter's ad info and
 * cached.
 */
package com.torvalia.tt.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.torvalia.adsdk.lib.constants.PtgAdconstant;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.tracking.TrackingManager;
import com.torvalia.tt.utils.Transformer;

import java.util.Map;

public class TTRewardVideoAdAdaptor implements PtgRewardVideoAd {
    private static final String TAG = "TTRewardVideoAdAdaptor";
    private final TTRewardVideoAd ttRewardVideoAd;
    private final AdSlot adSlot;
    private AdFilterAdapter filterAdapter;
    /** 是否已播放结束 */
    private boolean hasPlayCompleted = false;
    /** 广告播放开始时间 */
    private long startPlayTime = 0L;
    /**
     * Set when the video completes, and used with startPlayTime only while hasPlayCompleted is
     * true.
     */
    private long endPlayTime = 0L;
    /**
     * Cached request id, filled by the first getAdId call that finds a non-empty one.
     */
    private String adId;

    public TTRewardVideoAdAdaptor(TTRewardVideoAd ttRewardVideoAd, AdSlot adSlot, AdFilterAdapter filterAdapter) {
        this.ttRewardVideoAd = ttRewardVideoAd;
        this.adSlot = adSlot;
        this.filterAdapter = filterAdapter;
    }

    @Override
    public int getRewardVideoAdType() {
        return ttRewardVideoAd.getRewardVideoAdType();
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return ttRewardVideoAd.getMediaExtraInfo();
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        ttRewardVideoAd.setShowDownLoadBar(show);
        return;
    }

    @Override
    public void setRewardAdInteractionListener(final RewardAdInteractionListener listener) {
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Taken before forwarding so reward verification can measure from here; if no show
                // event arrives it stays 0 and an unfinished play reports a duration of 0.
                startPlayTime = System.currentTimeMillis();
                listener.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onVideoComplete() {
                hasPlayCompleted = true;
                endPlayTime = System.currentTimeMillis();
                listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                listener.onVideoError();
            }

            // Delegates with error code 0 and no message so both reward paths run the same
            // tracking logic.
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                onRewardVerify(rewardVerify, rewardAmount, rewardName, 0, null);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                if (rewardVerify) {
                    // play time in ms: up to completion if finished, otherwise up to now
                    long duration = 0L;
                    // Example: shown at 10,000 ms and completed at 25,400 ms gives 15,400 ms; an
                    // unfinished play measures up to the moment of verification instead.
                    if (hasPlayCompleted) {
                        duration = endPlayTime - startPlayTime;
                    } else if (startPlayTime > 0L) {
                        duration = System.currentTimeMillis() - startPlayTime;
                    }
                    // Integer division truncates to whole seconds kept in milliseconds, so 15,400
                    // becomes 15,000; progress is recorded as 100 for every verified reward.
                    adSlot.getTrackingData().getData().setVideoDuration(duration / 1000L * 1000L)
                            .setVideoProcess(100).setIsInCome(1);
                    // Fires only for verified rewards, and only after the tracking data above has
                    // been updated.
                    TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getVpTrackingUrls(),
                            "inAppVp", adSlot.getTrackingData());
                }
                // The caller gets the slot's configured reward amount and name, not the values
                // from this callback; unverified rewards reach the listener too, with rewardVerify
                // false.
                listener.onRewardVerify(rewardVerify, adSlot.getRewardAmount(), adSlot.getRewardName());
            }

            @Override
            public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {
                // reward is reported through onRewardVerify
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        });
    }

    @Override
    public void setDownloadListener(final PtgAppDownloadListener listener) {
        ttRewardVideoAd.setDownloadListener(Transformer.ttAppDownloadListener(listener));
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        ttRewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void showRewardVideoAd(Activity activity, PtgAdconstant.RitScenes scenes, String s) {
        ttRewardVideoAd.showRewardVideoAd(activity, Transformer.ttRitScenes(scenes), s);
    }

    @Override
    public int getInteractionType() {
        return Transformer.ptgInteractionType(ttRewardVideoAd.getInteractionType());
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        // A null argument is ignored so the adapter set in the constructor is kept.
        if (adFilterAdapter != null)
            filterAdapter = adFilterAdapter;
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return filterAdapter;
    }

    @Override
    public String getAdId() {
        // Looked up again while empty; if the filter adapter or its ad info is missing this
        // returns null and retries on the next call.
        if (TextUtils.isEmpty(adId)) {
            AdInfo adInfo = filterAdapter != null ? filterAdapter.getAdInfo() : null;
            adId = adInfo != null ? adInfo.getRequestId() : null;
        }
        return adId;
    }

    @Override
    public String getConsumer() {
        return "tt";
    }
}
