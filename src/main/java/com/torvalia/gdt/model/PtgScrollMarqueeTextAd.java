/*
 * Wraps one GDT native unified ad as a scrolling marquee text ad that the host SDK can filter,
 * render and cache. Style setters only record attributes into a StyleConfiguration and return this
 * for chaining. render hands that configuration to the marquee view and then renders it. Cache
 * loading has two steps: onBeforeLoadCacheAd gives the view its slot, and onAfterLoadCacheAd binds
 * this ad to the view. Sibling ads for caching are held in a private list that the constructor and
 * setAdCache fill.
 */
package com.torvalia.gdt.model;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.torvalia.adsdk.lib.interf.CacheableAd;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.ScrollMarqueeTextAd;
import com.torvalia.adsdk.lib.interf.ScrollMarquessTextStyle;
import com.torvalia.adsdk.lib.interf.StyleConfiguration;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.style.PtgIsClickStopStyle;
import com.torvalia.adsdk.lib.style.PtgIsResetLocationStyle;
import com.torvalia.adsdk.lib.style.PtgRepeatTypeStyle;
import com.torvalia.adsdk.lib.style.PtgTextColorStyle;
import com.torvalia.adsdk.lib.style.PtgTextDistanceStyle;
import com.torvalia.adsdk.lib.style.PtgTextMarginStyle;
import com.torvalia.adsdk.lib.style.PtgTextSizeStyle;
import com.torvalia.adsdk.lib.style.PtgTextSpeedStyle;
import com.torvalia.adsdk.lib.style.PtgTextStartLocationDistanceStyle;
import com.torvalia.adsdk.lib.style.PtgTextTypesStyle;
import com.torvalia.adsdk.lib.style.StyleConfigurationImp;
import com.torvalia.gdt.component.PtgBaseView;
import com.torvalia.gdt.component.PtgGdtScrollMarqueeView;
import com.torvalia.gdt.filter.GdtRenderAdFilterAdapter;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PtgScrollMarqueeTextAd implements ScrollMarqueeTextAd, ScrollMarquessTextStyle, CacheableAd<PtgScrollMarqueeTextAd> {
    private AdFilterAdapter adFilterAdapter;
    private final PtgGdtScrollMarqueeView adView;
    /**
     * Collects every style attribute set through the setters below; the view receives it only when
     * render passes it on.
     */
    private final StyleConfiguration styleConfiguration = new StyleConfigurationImp();
    private final NativeUnifiedADData gdtAdData;
    /**
     * Owned list of sibling ads; the constructor and setAdCache copy elements in, so later changes
     * to the caller's list do not show here.
     */
    private final List<PtgScrollMarqueeTextAd> adCache = new ArrayList<>();
    private PtgMaterialRenderAd.RenderAdInteractionListener adInteractionListener;

    public PtgScrollMarqueeTextAd(PtgGdtScrollMarqueeView adView, AdSlot adSlot, NativeUnifiedADData gdtAdData,
                                     List<PtgScrollMarqueeTextAd> adCache) {
        this.adView = adView;
        this.gdtAdData = gdtAdData;
        // The filter adapter is built from the slot and the GDT data, and setAdFilterAdapter may
        // replace it later.
        this.adFilterAdapter = new GdtRenderAdFilterAdapter(adSlot, gdtAdData);
        // A null cache argument leaves the list empty rather than failing.
        if (adCache != null) this.adCache.addAll(adCache);
    }

    @Override
    public void destroy() {

    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return adFilterAdapter;
    }

    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public String getConsumer() {
        return "gdt";
    }

    @Override
    public int getInteractionType() {
        // Maps the GDT app-ad flag to the SDK's code: an app ad gives 0, and any other ad gives 1.
        return gdtAdData.isAppAd() ? 0 : 1;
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
        // The style is applied before render, so the view already holds the configuration when
        // render runs.
        adView.onApplyStyle(styleConfiguration);
        adView.render();
    }

    @Override
    public Collection<PtgScrollMarqueeTextAd> requestCachedAds() {
        // Returns the internal list itself, not a copy, so callers that modify it change this ad's
        // cache.
        return adCache;
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        this.adFilterAdapter = adFilterAdapter;
    }

    public void setAdCache(Collection<PtgScrollMarqueeTextAd> ads) {
        // Null is ignored and keeps the current cache; any other collection replaces the contents,
        // so an empty list clears it.
        if (ads != null) {
            adCache.clear();
            adCache.addAll(ads);
        }
    }

    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        // The slot is set on the view before the cached ad loads; a null adView is skipped.
        PtgBaseView baseView = adView;
        if (baseView != null) baseView.setAdSlot(adSlot);
    }

    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        // After loading, this ad is attached to its view, with the same null check as in
        // onBeforeLoadCacheAd.
        if (adView != null) adView.setPtgAdData(this);
    }

    @Override
    public void setAdInteractionListener(PtgMaterialRenderAd.RenderAdInteractionListener listener) {
        this.adInteractionListener = listener;
    }

    /**
     * Exposes the listener stored by setAdInteractionListener; it is null until that method is
     * called.
     */
    public PtgMaterialRenderAd.RenderAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }

    @Override
    public ScrollMarquessTextStyle setIsClickStop(boolean isClickStop) {
        // Each setter wraps its value in a style object, adds it to styleConfiguration and returns
        // this, so calls chain, e.g. setTextSize(14).setTextColor(c).
        this.styleConfiguration.setAttribute(new PtgIsClickStopStyle(isClickStop));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setIsResetLocation(boolean isResetLocation) {
        this.styleConfiguration.setAttribute(new PtgIsResetLocationStyle(isResetLocation));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setRepeatType(int repeatType) {
        this.styleConfiguration.setAttribute(new PtgRepeatTypeStyle(repeatType));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setTextColor(int mTextColor) {
        this.styleConfiguration.setAttribute(new PtgTextColorStyle(mTextColor));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setTextDistance(int mTextDistance) {
        this.styleConfiguration.setAttribute(new PtgTextDistanceStyle(mTextDistance));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setStartLocationDistance(float startLocationDistance) {
        this.styleConfiguration.setAttribute(new PtgTextStartLocationDistanceStyle(startLocationDistance));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setTextMargin(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The four margins are packed into a RectF in left, top, right, bottom order, e.g. (8, 4,
        // 8, 4) gives left 8, top 4, right 8, bottom 4.
        this.styleConfiguration.setAttribute(new PtgTextMarginStyle(new RectF(leftMargin, topMargin, rightMargin, bottomMargin)));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setTextSize(int mTextSize) {
        this.styleConfiguration.setAttribute(new PtgTextSizeStyle(mTextSize));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setTextSpeed(float mTextSpeed) {
        this.styleConfiguration.setAttribute(new PtgTextSpeedStyle(mTextSpeed));
        return this;
    }

    @Override
    public ScrollMarquessTextStyle setTextTypes(String... mTextTypes) {
        // The varargs array is passed on as given, so a call with no arguments yields an empty
        // array.
        this.styleConfiguration.setAttribute(new PtgTextTypesStyle(mTextTypes));
        return this;
    }
}
