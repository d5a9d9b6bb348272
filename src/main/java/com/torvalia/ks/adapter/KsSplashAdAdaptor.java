/*
 * Wraps an SDK KsSplashScreenAd as a PtgSplashAd. The constructor builds the splash view at once
 * through initAdvert, whose SDK listener forwards click, show, end and skip events to whatever
 * host listener is stored when the event fires, so setSplashInteractionListener may be called
 * after construction. load places that view into the slot's container. destroy detaches the view,
 * clears the slot's container references and drops the held references.
 */
package com.torvalia.ks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.ks.filter.KsSplashAdFilterAdapter;

public class KsSplashAdAdaptor implements PtgSplashAd {
    private final String TAG = "KsSplashAdAdaptor";
    private AdSlot adSlot;
    private KsSplashScreenAd splashAd;
    /**
     * Created once in the constructor and nulled by destroy.
     */
    private View adView;
    private AdFilterAdapter adFilterAdapter;
    private String adId;
    private AdInteractionListener adInteractionListener;

    public KsSplashAdAdaptor(Context context, AdSlot adSlot, KsSplashScreenAd ksSplashScreenAd, KsSplashAdFilterAdapter adFilterAdapter) {
        this.adSlot = adSlot;
        this.splashAd = ksSplashScreenAd;
        this.adFilterAdapter = adFilterAdapter;
        initAdvert(context);
    }

    private void initAdvert(Context context) {
        // The callbacks read the adInteractionListener field at event time rather than capturing a
        // value. Events that arrive before a listener is set, or after destroy clears it, are
        // therefore dropped.
        adView = splashAd.getView(context, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClicked();
                }
            }

            @Override
            public void onAdShowError(int i, String s) {

            }

            @Override
            public void onAdShowStart() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShow();
                }
            }

            @Override
            public void onAdShowEnd() {
                if (adInteractionListener != null) {
                    // The end of the splash display is reported to the host as its time running
                    // out.
                    adInteractionListener.onAdTimeOver();
                }
            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }

            @Override
            public void onSkippedAd() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdSkip();
                }
            }
        });
    }

    /**
     * Ties the ad's lifetime to a container: when the container is detached from its window,
     * destroy runs.
     */
    private void setContainerStateChangeListener(ViewGroup container) {
        if (container != null) {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    destroy();
                }
            });
        }
    }

    /**
     * 页面销毁的时候需要清理资源
     */
    @Override
    public void destroy() {
        // The view is removed and the slot cleared only when the slot, its container and the view
        // all exist. Otherwise the slot reference is kept, while the fields below are still
        // nulled.
        if (adSlot != null && adSlot.getAdContainer() != null && adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adSlot.setAdContainer(null);
            adSlot.setOriginalAdContainer(null);
            adSlot = null;
        }
        splashAd = null;
        adView = null;
        adFilterAdapter = null;
        adInteractionListener = null;
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return adFilterAdapter;
    }

    @Override
    public String getAdId() {
        // Looks up the request id on each call until a non-empty one is found. After that, the
        // cached value is returned even if the filter adapter is later replaced or cleared by
        // destroy.
        if (TextUtils.isEmpty(adId)) {
            if (adFilterAdapter != null) {
                AdInfo adInfo = adFilterAdapter.getAdInfo();
                if (adInfo != null) {
                    adId = adInfo.getRequestId();
                }
            }
        }
        return adId;
    }

    @Override
    public String getConsumer() {
        return "ks";
    }

    /**
     * 获取广告交互类型.
     */
    @Override
    public int getInteractionType() {
        return 0;
    }

    /**
     * 加载开屏视图
     */
    @Override
    public void load() {
        // Runs only when the slot has a container and the view is not already attached, so a
        // second load does not add the view twice.
        if (adSlot.getAdContainer() != null && adView != null && adView.getParent() == null) {
            ViewGroup adContainer = adSlot.getOriginalAdContainer();
            // The original container is preferred, but only while it is itself attached to a
            // parent; otherwise the slot's current container is used.
            if (adContainer == null || adContainer.getParent() == null) {
                adContainer = adSlot.getAdContainer();
            }
            // Clearing first leaves the splash view as the container's only child.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }

    @Override
    public void preload() {

    }

    /**
     * 重置过滤器
     *
     * @param adAdapter host filter adapter
     */
    @Override
    public void setAdFilterAdapter(AdFilterAdapter adAdapter) {
        // A null argument is ignored, so the current adapter stays until it is replaced or destroy
        // clears it.
        if (adAdapter != null) {
            adFilterAdapter = adAdapter;
        }
    }

    /**
     * APP 应用下载类广告 设置下载回调
     */
    @Override
    public void setDownloadListener(PtgAppDownloadListener listener) {

    }

    /**
     * 设置广告互动回调.
     * <p>
     * 不需要移除监听,sdk内部会自动处理.
     */
    @Override
    public void setSplashInteractionListener(PtgSplashAd.AdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }
}
