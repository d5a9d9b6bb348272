/*
 * Wraps one GDT native ad whose rendering opens PtgGdtIncentiveActivity instead of producing a
 * view, so getAdView and getReference return null. The context is held weakly. render() starts the
 * activity with this ad, the GDT data and the current listener, or reports error 50007 to the
 * listener when the context is gone. The listener comes from setAdListener, or from
 * onBeforeLoadCacheAd when the reference passed there is a RenderInteractiveAdListener, so it must
 * be set before render() for callbacks to arrive.
 */
package com.torvalia.gdt.model;

import android.content.Context;
import android.view.View;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.CacheableAd;
import com.torvalia.adsdk.lib.interf.PtgAdRender;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.PtgRenderInteractiveAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.gdt.component.PtgGdtIncentiveActivity;
import com.torvalia.gdt.filter.GdtRenderAdFilterAdapter;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PtgGdtRenderInteractiveAd implements PtgRenderInteractiveAd, CacheableAd<PtgRenderInteractiveAd> {

    /**
     * Not final: setAdCache swaps in the caller's list itself.
     */
    private List<PtgRenderInteractiveAd> adCache = new ArrayList<>();

    /**
     * Held weakly so this ad does not keep the context from being garbage-collected; render()
     * checks it on each call.
     */
    private final WeakReference<Context> context;

    private AdFilterAdapter adFilterAdapter;

    private PtgAdRender.RenderInteractiveAdListener adListener;

    private PtgMaterialRenderAd.RenderAdInteractionListener adInteractionListener;

    private final NativeUnifiedADData gdtAdData;

    private int renderAdType;

    /**
     * A null list leaves the cache empty; otherwise its elements are copied into adCache.
     */
    public PtgGdtRenderInteractiveAd(Context context, AdSlot adSlot, NativeUnifiedADData gdtAdData, List<PtgRenderInteractiveAd> ptgRenderInteractiveAds, AdFilterAdapter adFilterAdapter) {
        this.context = new WeakReference<>(context);
        this.gdtAdData = gdtAdData;
        this.adFilterAdapter = new GdtRenderAdFilterAdapter(adSlot, gdtAdData);

        this.adFilterAdapter = adFilterAdapter;
        if (ptgRenderInteractiveAds != null) {
            adCache.addAll(ptgRenderInteractiveAds);
        }
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public int getInteractionType() {
        // 0: app download ad, 1: browser ad
        if (gdtAdData.isAppAd()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return adFilterAdapter;
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adapter) {
        adFilterAdapter =adapter;
    }

    public PtgMaterialRenderAd.RenderAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }

    @Override
    public void setAdInteractionListener(PtgMaterialRenderAd.RenderAdInteractionListener listener) {
        this.adInteractionListener = listener;
    }

    @Override
    public String getConsumer() {
        return "gdt";
    }

    @Override
    public Object getReference() {
        return null;
    }

    @Override
    public Object getRenderData() {
        return null;
    }

    @Override
    public void render() {
        // Both the reference and its referent are checked because the context may have been
        // collected since construction.
        if (context != null && context.get() != null) {
            PtgGdtIncentiveActivity.startGdtIncentiveActivity(context.get(), this, gdtAdData, adListener);
        } else {
            // With no listener set, a missing context produces no callback at all.
            if (adListener != null) {
                adListener.onError(new AdErrorImpl(50007, "context is miss"));
            }
        }
    }

    @Override
    public int getRenderAdType() {
        return renderAdType;
    }

    @Override
    public Collection<PtgRenderInteractiveAd> requestCachedAds() {
        // Returns the live list, not a copy.
        return adCache;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        // Any other reference type, including null, leaves the current listener unchanged.
        if (reference instanceof PtgAdRender.RenderInteractiveAdListener) {
            setAdListener(((PtgAdRender.RenderInteractiveAdListener) reference));
        }
    }

    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object reference) {

    }

    public void setAdCache(List<PtgRenderInteractiveAd> adCache) {
        // Stores the given list itself rather than copying it, so later changes by the caller
        // appear in requestCachedAds, and null is stored as is.
        this.adCache = adCache;
    }

    public void setAdListener(PtgAdRender.RenderInteractiveAdListener adListener) {
        this.adListener = adListener;
    }
}
