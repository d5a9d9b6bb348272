/*
 * Wraps one loaded native express ad view and its ad data so the ad SDK can handle it as a
 * PtgNativeExpressAd. Rendering, interaction listeners and video listeners are passed to the
 * loader, keyed by the wrapped view, so the loader holds the callbacks for each view. The filter
 * adapter is built from the slot and view at construction and also supplies the request id used as
 * the ad id. Cached ads given at construction are copied into a private list, and the cache-load
 * hooks report this adapter to the load callback.
 */
package com.torvalia.gdt.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgAdDislike;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAdWrapper;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.ThreadUtils;
import com.torvalia.gdt.common.GdtAdapterHelper;
import com.torvalia.gdt.filter.GdtNativeExpressADFilterAdapter;
import com.torvalia.gdt.loader.GdtNativeExpressADLoader;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GdtNativeExpressADAdapter implements PtgNativeExpressAdWrapper {

    private NativeExpressADView nativeExpressADView;
    private GdtNativeExpressADLoader adHolder;
    private AdData adData;
    private String mAdId;
    private AdFilterAdapter mFilter;
    private AdLoadCallback<PtgNativeExpressAd> adAdLoadCallback;

    /**
     * Private copy of the cached ads passed to the constructor; the shown code only fills it
     * there, so later changes to the caller's list do not reach it.
     */
    private List<PtgNativeExpressAd> nativeExpressADViewCache = new ArrayList<>();

    public GdtNativeExpressADAdapter(GdtNativeExpressADLoader adHolder,
               AdSlot adSlot,
               NativeExpressADView nativeExpressADView,
               AdData data,
               List<PtgNativeExpressAd> cache,
               AdLoadCallback<PtgNativeExpressAd> callback) {
        this.adHolder = adHolder;
        this.nativeExpressADView = nativeExpressADView;
        this.adData = data;
        // The default filter comes from the slot and view, but setAdFilterAdapter can later
        // replace it with any non-null adapter.
        this.mFilter = new GdtNativeExpressADFilterAdapter(adSlot, nativeExpressADView);
        this.adAdLoadCallback = callback;
        // A null cache leaves the list empty, so requestCachedAds then returns an empty
        // collection.
        if (cache != null) {
            nativeExpressADViewCache.addAll(cache);
        }
    }

    @Override
    public void destroy() {
        nativeExpressADView.destroy();
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return mFilter;
    }

    @Override
    public String getAdId() {
        // The request id is read lazily from the filter's AdInfo and kept once it is non-empty;
        // while AdInfo is null or its id is empty, every call retries and may return null or an
        // empty id.
        if (TextUtils.isEmpty(mAdId)) {
            AdInfo adInfo = mFilter.getAdInfo();
            if (adInfo != null) {
                mAdId = adInfo.getRequestId();
            }
        }

        return mAdId;
    }

    @Override
    public String getConsumer() {
        return "gdt";
    }

    @Override
    public View getExpressAdView() {
        return nativeExpressADView;
    }

    @Override
    public List<PtgFilterWord> getFilterWords() {
        return null;
    }

    @Override
    public int getImageMode() {
        // The image mode is derived from the ad data's pattern type by the shared helper, so
        // adData must be non-null here.
        return GdtAdapterHelper.transformAdPatternType2ImageMode(adData.getAdPatternType());
    }

    @Override
    public int getInteractionType() {
        return 1;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    @Override
    public Object getReference() {
        return nativeExpressADView;
    }

    @Override
    public void render() {
        // Rendering is posted to the main thread because the view must be touched there; the
        // loader is told of success as soon as render() returns on that thread, not from a
        // separate render result.
        ThreadUtils.runMain(new Runnable() {
            @Override
            public void run() {
                nativeExpressADView.render();
                adHolder.onRenderSuccess(nativeExpressADView);
            }
        });
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter filterAdapter) {
        // A null argument is ignored, so the current filter stays in place.
        if (filterAdapter != null) {
            this.mFilter = filterAdapter;
        }
    }

    @Override
    public void setCanInterruptVideoPlay(boolean b) {

    }

    @Override
    public void setDislikeCallback(Activity activity, PtgAdDislike.DislikeInteractionCallback callback) {

    }

    @Override
    public void setDislikeDialog(PtgDislikeDialogAbstract dislikeDialog) {

    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener listener) {
        Logger.e("gdt not support method setDownloadListener");
    }

    @Override
    public void setExpressInteractionListener(PtgNativeExpressAd.AdInteractionListener listener) {
        // The same listener object is registered with the loader under both listener types for
        // this view.
        adHolder.setExpressInteractionListener(nativeExpressADView, listener);
        adHolder.setExpressInteractionListener(nativeExpressADView, (PtgNativeExpressAd.ExpressAdInteractionListener) listener);
    }

    @Override
    public void setExpressInteractionListener(PtgNativeExpressAd.ExpressAdInteractionListener listener) {
        adHolder.setExpressInteractionListener(nativeExpressADView, listener);
    }

    @Override
    public void setSlideIntervalTime(int slideIntervalTime) {

    }

    @Override
    public void setVideoAdListener(PtgNativeExpressAd.ExpressVideoAdListener listener) {
        adHolder.setVideoAdListener(nativeExpressADView, listener);
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {

    }

    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object o) {
        // Both cache hooks ignore the passed object and hand this adapter to the load callback
        // instead.
        adAdLoadCallback.onAfterLoadCacheAd(context, adSlot, this);
    }

    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object o) {
        adAdLoadCallback.onBeforeLoadCacheAd(context, adSlot, this);
    }

    @Override
    public Collection<PtgNativeExpressAd> requestCachedAds() {
        // A fresh list is returned each time, so callers cannot change the internal cache through
        // it.
        return new ArrayList<PtgNativeExpressAd>(nativeExpressADViewCache);
    }
}
