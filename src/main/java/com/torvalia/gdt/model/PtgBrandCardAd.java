/*
 * Wraps one GDT native ad (NativeUnifiedADData) together with a PtgGdtBrandCardView and a list of
 * further cached ads of the same type. Each style setter adds one attribute to a shared
 * StyleConfiguration and returns this, so calls can be chained. render() then hands that
 * configuration to the view and asks it to draw, so styles should be set before render(). When the
 * ad is served from cache, onBeforeLoadCacheAd gives the view its AdSlot and onAfterLoadCacheAd
 * binds this ad to the view. The interaction type and the default filter both come from the
 * wrapped GDT data.
 */
package com.torvalia.gdt.model;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.interf.BrandCardAd;
import com.torvalia.adsdk.lib.interf.BrandCardStyle;
import com.torvalia.adsdk.lib.interf.CacheableAd;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.StyleConfiguration;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.RectRound;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.style.PtgBoardColorBackgroundStyle;
import com.torvalia.adsdk.lib.style.PtgBoardCornerStyle;
import com.torvalia.adsdk.lib.style.PtgBoardDrawableBackgroundStyle;
import com.torvalia.adsdk.lib.style.PtgBoardResourceBackgroundStyle;
import com.torvalia.adsdk.lib.style.PtgDescMarginStyle;
import com.torvalia.adsdk.lib.style.PtgDescriptionColorStyle;
import com.torvalia.adsdk.lib.style.PtgDescriptionSizeStyle;
import com.torvalia.adsdk.lib.style.PtgTitleColorStyle;
import com.torvalia.adsdk.lib.style.PtgTitleMarginStyle;
import com.torvalia.adsdk.lib.style.PtgTitleSizeStyle;
import com.torvalia.adsdk.lib.style.StyleConfigurationImp;
import com.torvalia.adsdk.lib.utils.MeasureUtil;
import com.torvalia.gdt.component.PtgBaseView;
import com.torvalia.gdt.component.PtgGdtBrandCardView;
import com.torvalia.gdt.filter.GdtRenderAdFilterAdapter;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PtgBrandCardAd implements BrandCardAd, BrandCardStyle, CacheableAd<PtgBrandCardAd> {

    /**
     * Sibling ads kept for cache reuse. The constructor list or setAdCache fills it by copying,
     * and requestCachedAds hands it out directly.
     */
    private final List<PtgBrandCardAd> adCache = new ArrayList<>();

    /**
     * Starts as a GdtRenderAdFilterAdapter over the slot and GDT data; setAdFilterAdapter can
     * replace it with any value, including null.
     */
    private AdFilterAdapter adFilterAdapter;

    private final PtgGdtBrandCardView adView;

    private final NativeUnifiedADData gdtAdData;

    /**
     * Collects every attribute added by the style setters; render() passes it to the view and
     * getStyleConfiguration exposes the same instance.
     */
    private final StyleConfiguration configuration = new StyleConfigurationImp();

    /**
     * Only stored and handed back through getAdInteractionListener; set with
     * setAdInteractionListener.
     */
    private PtgMaterialRenderAd.RenderAdInteractionListener adInteractionListener;

    /**
     * A null list leaves the cache empty; otherwise its elements are copied, so later changes to
     * the caller's list do not reach adCache.
     */
    public PtgBrandCardAd(PtgGdtBrandCardView adView, AdSlot adSlot, NativeUnifiedADData gdtAdData, List<PtgBrandCardAd> ptgBrandCardAds) {
        this.adView = adView;
        this.gdtAdData = gdtAdData;
        adFilterAdapter = new GdtRenderAdFilterAdapter(adSlot, gdtAdData);
        if (ptgBrandCardAds != null) {
            adCache.addAll(ptgBrandCardAds);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public String getAdId() {
        // Always null, so callers receive no id from this wrapper.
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
        // Replaces the adapter built in the constructor without a null check, so
        // getAdFilterAdapter may afterwards return null.
        adFilterAdapter = adapter;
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
        // Returns the same object as getAdView, so cache callers get the view as the reference.
        return adView;
    }


    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        // A view passed as null to the constructor is skipped here; otherwise the slot for this
        // cache load is stored on the view before onAfterLoadCacheAd binds the ad to it.
        PtgBaseView baseView = this.adView;
        if (baseView != null) {
            baseView.setAdSlot(adSlot);
        }
    }

    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        if (adView != null) {
            // Binds this wrapper to the view once a cached load completes, after the slot was set
            // in onBeforeLoadCacheAd.
            adView.setPtgAdData(this);
        }
    }

    @Override
    public void render() {
        // Style is applied before the view renders, so the order of these two calls matters;
        // unlike the cache hooks, this assumes adView is not null.
        adView.onApplyStyle(configuration);
        adView.render();
    }

    @Override
    public Object getRenderData() {
        return null;
    }


    @Override
    public StyleConfiguration getStyleConfiguration() {
        return configuration;
    }

    @Override
    public PtgBrandCardAd setTitleSize(int textSize) {
        // Return types vary between PtgBrandCardAd and BrandCardStyle across these setters, but
        // each returns this, so calls chain in any order.
        configuration.setAttribute(new PtgTitleSizeStyle(textSize));
        return this;
    }

    @Override
    public BrandCardStyle setDescriptionSize(int textSize) {
        configuration.setAttribute(new PtgDescriptionSizeStyle(textSize));
        return this;
    }

    @Override
    public PtgBrandCardAd setBackgroundColor(int backgroundColor) {
        configuration.setAttribute(new PtgBoardColorBackgroundStyle(backgroundColor));
        return this;
    }

    @Override
    public PtgBrandCardAd setBackgroundDrawable(Drawable drawable) {
        configuration.setAttribute(new PtgBoardDrawableBackgroundStyle(drawable));
        return this;
    }

    @Override
    public BrandCardStyle setTitleMargin(float left, float top, float right, float bottom) {
        // The float values are stored in a RectF in left, top, right, bottom order without any
        // unit conversion, unlike the corner setters.
        configuration.setAttribute(new PtgTitleMarginStyle(new RectF(left, top, right, bottom)));
        return this;
    }

    @Override
    public BrandCardStyle setDescriptionMargin(float left, float top, float right, float bottom) {
        configuration.setAttribute(new PtgDescMarginStyle(new RectF(left, top, right, bottom)));
        return this;
    }

    @Override
    public PtgBrandCardAd setTitleColor(int textColor) {
        configuration.setAttribute(new PtgTitleColorStyle(textColor));
        return this;
    }

    @Override
    public BrandCardStyle setDescriptionColor(int textColor) {
        configuration.setAttribute(new PtgDescriptionColorStyle(textColor));
        return this;
    }

    @Override
    public PtgBrandCardAd setBackgroundResource(int resId) {
        configuration.setAttribute(new PtgBoardResourceBackgroundStyle(resId));
        return this;
    }

    @Override
    public PtgBrandCardAd setRectCorner(int corner) {
        // The corner value is taken in dp and converted with MeasureUtil.dip2px, using the
        // SDK-wide context from PtgAdSdk rather than a caller-supplied one.
        configuration.setAttribute(new PtgBoardCornerStyle(new RectRound(MeasureUtil.dip2px(PtgAdSdk.getContext(),corner))));
        return this;
    }

    @Override
    public PtgBrandCardAd setRectCorner(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        // Each corner is converted separately and passed in clockwise order from the top left,
        // matching the parameter order.
        configuration.setAttribute(new PtgBoardCornerStyle(new RectRound(
                MeasureUtil.dip2px(PtgAdSdk.getContext(),leftTop),
                MeasureUtil.dip2px(PtgAdSdk.getContext(),rightTop),
                MeasureUtil.dip2px(PtgAdSdk.getContext(),rightBottom),
                MeasureUtil.dip2px(PtgAdSdk.getContext(),leftBottom))));
        return this;
    }

    @Override
    public Collection<PtgBrandCardAd> requestCachedAds() {
        // Returns the live internal list, not a copy, so changes made by the caller alter this
        // ad's cache.
        return adCache;
    }

    public void setAdCache(Collection<PtgBrandCardAd> adCache) {
        // A null argument leaves the cache unchanged; otherwise the contents are replaced by
        // copying. Passing this ad's own list from requestCachedAds would empty it, because clear
        // runs before addAll.
        if (adCache != null) {
            this.adCache.clear();
            this.adCache.addAll(adCache);
        }
    }
}
