/*
 * Wraps an SDK KsRewardVideoAd so it can be used as a PtgRewardVideoAd: callers attach a listener,
 * then call showRewardVideoAd with an Activity. setRewardAdInteractionListener puts a bridge on
 * the SDK ad that forwards its playback, click, close and reward callbacks to the host listener.
 * The ad id is read lazily from the AdInfo held by the filter adapter.
 */
package com.torvalia.ks.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.torvalia.adsdk.lib.constants.PtgAdconstant;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.ks.utils.Transformer;

import java.util.Map;

public class KsRewardVideoAdAdaptor implements PtgRewardVideoAd {
    /**
     * Cached request id, filled by the first getAdId call that finds a non-empty one.
     */
    private String adId;
    private final KsRewardVideoAd mRewardVideoAd;
    private AdFilterAdapter filterAdapter;

    /**
     * Only the SDK ad and the filter adapter are kept; the slot argument is not stored.
     */
    public KsRewardVideoAdAdaptor(KsRewardVideoAd rewardVideoAd, AdSlot adSlot, AdFilterAdapter filterAdapter) {
        this.mRewardVideoAd = rewardVideoAd;
        this.filterAdapter = filterAdapter;
    }

    @Override
    public void destroy() {

    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return filterAdapter;
    }

    @Override
    public String getAdId() {
        // A null or empty id triggers a fresh lookup on each call. Once a non-empty id is cached,
        // it is returned even if setAdFilterAdapter later installs a different adapter.
        if (TextUtils.isEmpty(adId)) {
            AdInfo adInfo = filterAdapter != null ? filterAdapter.getAdInfo() : null;
            adId = adInfo != null ? adInfo.getRequestId() : null;
        }
        return adId;
    }

    @Override
    public String getConsumer() {
        return "ks";
    }

    @Override
    public int getInteractionType() {
        // Passes -1 to Transformer.ptgInteractionType and returns whatever that maps it to.
        return Transformer.ptgInteractionType(-1);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    @Override
    public int getRewardVideoAdType() {
        return -1;
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter filterAdapter) {
        // A null argument is ignored, so this can replace the adapter but never clear it.
        if (filterAdapter != null) {
            this.filterAdapter = filterAdapter;
        }
    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener ptgAppDownloadListener) {

    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener rewardAdInteractionListener) {
        // Each call installs a new bridge on the SDK ad with the given host listener captured, so
        // passing null yields a bridge that drops every event.
        mRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onVideoPlayStart() {
                // The start of video playback is what the host sees as the ad being shown.
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onAdShow();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoPlayError(int i, int i1) {
                if (rewardAdInteractionListener != null) {
                    // The SDK's two error codes are not passed on; the host only learns that an
                    // error happened.
                    rewardAdInteractionListener.onVideoError();
                }
            }

            @Override
            public void onVideoSkipToEnd(long l) {
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onSkippedVideo();
                }
            }

            @Override
            public void onPageDismiss() {
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onAdClose();
                }
            }

            @Override
            public void onAdClicked() {
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onRewardStepVerify(int i, int i1) {

            }

            @Override
            public void onRewardVerify() {
                if (rewardAdInteractionListener != null) {
                    // Reports the fixed values true, 0 and an empty string, since the SDK callback
                    // has no arguments to pass on.
                    rewardAdInteractionListener.onRewardVerify(true, 0, "");
                }
            }
        });
    }

    @Override
    public void setShowDownLoadBar(boolean b) {

    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // Shows only when the SDK ad exists and reports itself enabled; otherwise the call does
        // nothing. A null video config is handed to the SDK.
        if (mRewardVideoAd != null && mRewardVideoAd.isAdEnable()) {
            mRewardVideoAd.showRewardVideoAd(activity, null);
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity, PtgAdconstant.RitScenes ritScenes, String s) {

    }
}
