/*
 * Adapts a third-party splash ad to PtgSplashAd and, in the constructor, registers itself as that
 * ad's interaction listener, so every SDK event passes through this class before reaching the
 * caller's listener. Volatile flags coordinate those events. needCallShow holds a show that
 * arrived before a usable listener existed, which setSplashInteractionListener then replays.
 * hasCallClicked and hasCallFinished stop a time-over event after a click or a skip. load places
 * the splash view into the slot's container, and destroy detaches the view and drops the slot, ad,
 * filter and listener references.
 */
package com.torvalia.tt.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.AdInteractionListenerProvider;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.tt.filter.TTSplashAdFilterAdapter;
import com.torvalia.tt.utils.Transformer;

public class TTSplashAdAdaptor implements PtgSplashAd, TTSplashAd.AdInteractionListener {

    private static final String TAG = "TTSplashAdAdaptor";
    private AdSlot adSlot;
    private TTSplashAd ttSplashAd;
    private PtgSplashAd.AdInteractionListener listener;

    private AdFilterAdapter filterAdapter;
    private String adId;
    /**
     * Set when a show event arrives with no listener, or with a delegate whose original listener
     * is null; cleared once the show is replayed.
     */
    private volatile boolean needCallShow;
    /**
     * Set only when a click was actually forwarded.
     */
    private volatile boolean hasCallClicked;
    /**
     * Set by a forwarded skip or time-over, so time-over is delivered at most once.
     */
    private volatile boolean hasCallFinished;

    public TTSplashAdAdaptor(final AdSlot adSlot, TTSplashAd ttSplashAd, TTSplashAdFilterAdapter filterAdapter) {
        this.adSlot = adSlot;
        this.ttSplashAd = ttSplashAd;
        this.filterAdapter = filterAdapter;
        // Because registration happens here, SDK callbacks can fire before
        // setSplashInteractionListener is called; needCallShow covers the show event in that
        // window.
        ttSplashAd.setSplashInteractionListener(this);
    }

    @Override
    public void setSplashInteractionListener(PtgSplashAd.AdInteractionListener mSplashListener) {
        listener = mSplashListener;

        // deliver a show event that arrived before a usable listener was set
        if (needCallShow && listener != null) {
            AdInteractionListener tmpListener;
            // A delegate with no original listener counts as no listener, so the pending show
            // stays buffered for a later call; otherwise the replay goes to the original listener
            // directly rather than through the delegate.
            if (listener instanceof AdInteractionListenerProvider.SplashAdInteractionListenerDelegate) {
                AdInteractionListenerProvider.SplashAdInteractionListenerDelegate delegate = (AdInteractionListenerProvider.SplashAdInteractionListenerDelegate)listener;
                if (delegate.getOriginalListener() != null) tmpListener = delegate.getOriginalListener();
                else tmpListener = null;
            } else {
                tmpListener = listener;
            }
            if (tmpListener != null) {
                needCallShow = false;
                tmpListener.onAdShow();
                needCallShow = false;
            }
        }
    }

    @Override
    public void preload() {

    }

    @Override
    public void load() {
        // attach the splash view if it has no parent yet, preferring the original container while it is attached
        if (adSlot.getAdContainer() != null && ttSplashAd != null && ttSplashAd.getSplashView() != null && ttSplashAd.getSplashView().getParent() == null) {
            // Example: an original container that exists but has no parent falls back to
            // getAdContainer; removeAllViews clears earlier content so the splash view is the only
            // child.
            ViewGroup customContainer = adSlot.getOriginalAdContainer();
            if (customContainer == null || customContainer.getParent() == null)
                customContainer = adSlot.getAdContainer();
            if (customContainer != null) {
                customContainer.removeAllViews();
                customContainer.addView(ttSplashAd.getSplashView());
            }
        }
    }

    @Override
    public int getInteractionType() {
        return Transformer.ptgInteractionType(ttSplashAd.getInteractionType());
    }

    @Override
    public void setDownloadListener(final PtgAppDownloadListener listener) {
        if (ttSplashAd != null)
            ttSplashAd.setDownloadListener(Transformer.ttAppDownloadListener(listener));
    }

    @Override
    public void destroy() {
        // The view is removed and the slot cleared only while the slot still has a container; the
        // ad, filter and listener references are dropped in every case.
        if (adSlot != null && adSlot.getAdContainer() != null && ttSplashAd.getSplashView() != null) {
            if (ttSplashAd.getSplashView().getParent() instanceof ViewGroup) {
                ((ViewGroup) ttSplashAd.getSplashView().getParent()).removeView(ttSplashAd.getSplashView());
            }
            // Clearing both container references on the slot releases the views it holds.
            adSlot.setAdContainer(null);
            adSlot.setOriginalAdContainer(null);
            adSlot = null;
        }
        ttSplashAd = null;
        filterAdapter = null;
        listener = null;
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        if (adFilterAdapter != null)
            this.filterAdapter = adFilterAdapter;
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return filterAdapter;
    }

    @Override
    public String getAdId() {
        if (TextUtils.isEmpty(adId)) {
            AdInfo adInfo = (filterAdapter != null ? filterAdapter.getAdInfo() : null);
            // Only a non-null request id is cached; otherwise the lookup repeats on the next call.
            if (adInfo != null) adId = adInfo.getRequestId();
        }
        return adId;
    }

    @Override
    public String getConsumer() {
        return "tt";
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (listener != null) {
            // Clicks with no listener are neither forwarded nor recorded, so a later time-over is
            // still delivered.
            hasCallClicked = true;
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        // A present listener always gets the show now; a delegate without an original listener
        // also gets the flag set, so its original listener can receive the show again once one is
        // supplied.
        if (listener != null)
            listener.onAdShow();
        if (listener == null || (listener instanceof AdInteractionListenerProvider.SplashAdInteractionListenerDelegate && ((AdInteractionListenerProvider.SplashAdInteractionListenerDelegate)listener).getOriginalListener() == null))
            needCallShow = true;
    }

    @Override
    public void onAdSkip() {
        if (listener != null) {
            // Marks the ad finished so a later onAdTimeOver is suppressed.
            hasCallFinished = true;
            listener.onAdSkip();
        }
    }

    @Override
    public void onAdTimeOver() {
        // Example: a click followed by the countdown ending delivers only onAdClicked; a skip
        // followed by time-over delivers only onAdSkip.
        if (!hasCallClicked && listener != null && !hasCallFinished) {
            hasCallFinished = true;
            listener.onAdTimeOver();
        }
    }

    /**
     * Builds a listener that forwards each SDK event straight to the given listener, without the
     * flag handling in this class's own callbacks.
     */
    private TTSplashAd.AdInteractionListener createAdInteractionListener(final PtgSplashAd.AdInteractionListener listener) {
        return new TTSplashAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                listener.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                listener.onAdShow();
            }

            @Override
            public void onAdSkip() {
                listener.onAdSkip();
            }

            @Override
            public void onAdTimeOver() {
                listener.onAdTimeOver();
            }
        };
    }

    /**
     * A null container is ignored; each call adds one more detach listener, and a repeat destroy
     * finds the slot already null and only clears the remaining references again.
     */
    private void setContainerStateChangeListener(ViewGroup container) {
        if (null != container) {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // destroy the ad once the container is detached from the window
                    TTSplashAdAdaptor.this.destroy();
                }
            });
        }

    }

}
