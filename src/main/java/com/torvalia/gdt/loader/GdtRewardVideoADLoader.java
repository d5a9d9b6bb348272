/*
 * Adapts a GDT rewarded-video ad to the library's reward-video interfaces. The constructor builds
 * the SDK ad with this object as its listener. loadAD() starts the request, and onADLoad hands the
 * caller a PtgRewardVideoAd wrapper whose show methods call the same SDK ad. Setting an
 * interaction listener on that wrapper stores it in this loader, and the click, close, show,
 * completion and reward callbacks reach it only once it is set. Exposure and completion times are
 * kept here so onReward can report how long the video played.
 */
package com.torvalia.gdt.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torvalia.adsdk.lib.constants.PtgAdconstant;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.tracking.TrackingManager;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.MainLooper;
import com.torvalia.gdt.filter.GdtRewardVideoAdFilterAdapter;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardVideoADLoader implements RewardVideoADListener {
    private final RewardVideoAD rewardVideoAD;
    private final PtgAdNative.RewardVideoAdListener listener;
    private final AdSlot adSlot;
    private PtgRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener;

    private long startPlayTime;
    private long endPlayTime;
    private boolean hasPlayCompleted;

    public GdtRewardVideoADLoader(Context context, AdSlot adSlot, PtgAdNative.RewardVideoAdListener listener) {
        this.adSlot = adSlot;
        this.listener = listener;

        // The boolean passed to the SDK is true only when the slot is not set to play muted.
        this.rewardVideoAD = new RewardVideoAD(context, adSlot.getCodeId(), this, !adSlot.isPlayMuted());
    }

    /**
     * Converts an SDK error into the library's error type, keeping its message, and reports it to
     * the load listener. With no listener the error is dropped.
     */
    private void dispatchError(AdError e) {
        if (listener != null) {
            // 这几个错误码统一转成 10000
            AdErrorImpl loadError;
            switch (e.getErrorCode()) {
                case 5004:
                case 5005:
                case 5009:
                    loadError = new AdErrorImpl(10000, e.getErrorMsg());
                    break;
                default:
                    loadError = new AdErrorImpl(e.getErrorCode(), e.getErrorMsg());
                    break;
            }

            listener.onError(loadError);
        }
    }

    public void loadAD() {
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADClick() {
        if (null != rewardAdInteractionListener) {
            rewardAdInteractionListener.onAdVideoBarClick();
        }
    }

    @Override
    public void onADClose() {
        if (null != rewardAdInteractionListener) {
            rewardAdInteractionListener.onAdClose();
        }
    }

    @Override
    public void onADExpose() {
        // Marks the start of play for onReward. A value of 0 means no exposure has been seen yet.
        startPlayTime = System.currentTimeMillis();
    }

    @Override
    public void onADLoad() {
        PtgRewardVideoAd ptgRewardVideoAd = new PtgRewardVideoAd() {
            // Starts with an adapter built from this slot and SDK ad. setAdFilterAdapter ignores
            // null, so this field never becomes null.
            private AdFilterAdapter mAdFilterAdapter = new GdtRewardVideoAdFilterAdapter(adSlot, rewardVideoAD);
            private String mAdId;

            @Override
            public void setAdFilterAdapter(AdFilterAdapter ruleAdapter) {
                if (ruleAdapter != null) {
                    this.mAdFilterAdapter = ruleAdapter;
                }
            }

            @Override
            public AdFilterAdapter getAdFilterAdapter() {
                return this.mAdFilterAdapter;
            }

            @Override
            public String getConsumer() {
                return "gdt";
            }

            @Override
            public String getAdId() {
                // Reads the request id from the adapter's AdInfo and caches it. While it is still
                // empty, each call looks it up again, so it can return null until AdInfo is
                // available.
                if (TextUtils.isEmpty(mAdId)) {
                    final AdInfo adInfo = this.mAdFilterAdapter.getAdInfo();
                    if (adInfo != null) {
                        mAdId = adInfo.getRequestId();
                    }
                }

                return mAdId;
            }

            @Override
            public int getInteractionType() {
                return -1;
            }

            @Override
            public void setDownloadListener(PtgAppDownloadListener downloadListener) {
                Logger.e("gdt not support method setDownloadListener");
            }

            @Override
            public void destroy() {

            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                rewardVideoAD.showAD(activity);
            }

            @Override
            public void showRewardVideoAd(Activity activity, PtgAdconstant.RitScenes ritScenes, String value) {
                // The scene and value arguments are not used; this shows the ad the same way as
                // the one-argument overload.
                rewardVideoAD.showAD(activity);
            }

            @Override
            public void setShowDownLoadBar(boolean b) {

            }

            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
                // Writes the loader's shared field, so the SDK callbacks handled by the outer
                // class reach this listener. Events that arrive before it is set are not
                // delivered.
                rewardAdInteractionListener = listener;
            }

            @Override
            public int getRewardVideoAdType() {
                return 0;
            }

            @Override
            public Map<String, Object> getMediaExtraInfo() {
                return null;
            }
        };
        listener.onRewardVideoAdLoad(ptgRewardVideoAd);
    }

    @Override
    public void onADShow() {
        if (null != rewardAdInteractionListener) {
            rewardAdInteractionListener.onAdShow();
        }
    }

    @Override
    public void onError(AdError adError) {
        MainLooper.runOnUiThread(() -> dispatchError(adError));
    }

    @Override
    public void onReward(Map<String, Object> map) {
        long duration;
        // Picks the play time: exposure to completion if the video finished, exposure to now if it
        // was exposed but not finished, otherwise 0.
        if (hasPlayCompleted) {
            duration = endPlayTime - startPlayTime;
        } else if(startPlayTime > 0) {
            duration = System.currentTimeMillis() - startPlayTime;
        } else {
            duration = 0;
        }

        // Integer division rounds the duration down to whole seconds, so 15500 ms becomes 15000.
        // The data is marked as fully played and rewarded before the tracking call sends it.
        adSlot.getTrackingData().getData().setVideoDuration(duration / 1000 * 1000).setVideoProcess(100).setIsInCome(1);
        TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getVpTrackingUrls(),
                "inAppVp",
                adSlot.getTrackingData());

        if (null != rewardAdInteractionListener) {
            // The reward is always reported as verified, with the amount and name taken from the
            // slot.
            rewardAdInteractionListener.onRewardVerify(true, adSlot.getRewardAmount(), adSlot.getRewardName());
        }
    }

    @Override
    public void onVideoCached() {
        listener.onRewardVideoCached();
    }

    @Override
    public void onVideoComplete() {
        // Recorded so that a later onReward measures from exposure to completion instead of up to
        // the reward.
        hasPlayCompleted = true;
        endPlayTime = System.currentTimeMillis();

        if (rewardAdInteractionListener != null) {
            rewardAdInteractionListener.onVideoComplete();
        }
    }
}
