/*
 * Wraps one GDT native ad together with a PtgGdtFlipMarqueeView and a list of further cached ads
 * of the same type. Each text or flip setting adds one attribute to a shared StyleConfiguration
 * and returns this, so calls can be chained. render() passes that configuration to the view and
 * then asks it to draw. When the ad comes from cache, onBeforeLoadCacheAd gives the view its
 * AdSlot and onAfterLoadCacheAd binds this ad to the view. The interaction type depends only on
 * whether the GDT data is an app ad.
 */
package com.torvalia.gdt.model;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.torvalia.adsdk.lib.interf.CacheableAd;
import com.torvalia.adsdk.lib.interf.FlipMarqueeTextAd;
import com.torvalia.adsdk.lib.interf.FlipMarquessTextStyle;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.StyleConfiguration;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.style.PtgDirectionStyle;
import com.torvalia.adsdk.lib.style.PtgFlipAnimDurationStyle;
import com.torvalia.adsdk.lib.style.PtgFlipIntervalStyle;
import com.torvalia.adsdk.lib.style.PtgGravityStyle;
import com.torvalia.adsdk.lib.style.PtgSingleLineStyle;
import com.torvalia.adsdk.lib.style.PtgTextColorStyle;
import com.torvalia.adsdk.lib.style.PtgTextMarginStyle;
import com.torvalia.adsdk.lib.style.PtgTextSizeStyle;
import com.torvalia.adsdk.lib.style.PtgTextTypesStyle;
import com.torvalia.adsdk.lib.style.StyleConfigurationImp;
import com.torvalia.gdt.component.PtgBaseView;
import com.torvalia.gdt.component.PtgGdtFlipMarqueeView;
import com.torvalia.gdt.filter.GdtRenderAdFilterAdapter;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PtgFlipMarqueeTextAd implements FlipMarqueeTextAd, FlipMarquessTextStyle, CacheableAd<PtgFlipMarqueeTextAd> {

    /**
     * Cached sibling ads. Copied in from the constructor or setAdCache, and returned without
     * copying by requestCachedAds.
     */
    private final List<PtgFlipMarqueeTextAd> adCache = new ArrayList<>();

    private AdFilterAdapter adFilterAdapter;

    private final NativeUnifiedADData gdtAdData;

    private final PtgGdtFlipMarqueeView adView;

    /**
     * Receives one attribute per setter call and is handed to the view at each render().
     */
    private final StyleConfiguration styleConfiguration = new StyleConfigurationImp();

    private PtgMaterialRenderAd.RenderAdInteractionListener adInteractionListener;

    /**
     * A null list leaves the cache empty; otherwise the elements are copied, so the caller's list
     * is not shared.
     */
    public PtgFlipMarqueeTextAd(PtgGdtFlipMarqueeView adView, AdSlot adSlot, NativeUnifiedADData gdtAdData, List<PtgFlipMarqueeTextAd> ptgFlipMarqueeTextAds) {
        this.adView = adView;
        this.gdtAdData = gdtAdData;
        adFilterAdapter = new GdtRenderAdFilterAdapter(adSlot, gdtAdData);
        if (ptgFlipMarqueeTextAds != null) {
            adCache.addAll(ptgFlipMarqueeTextAds);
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
        // Always null; no id is exposed by this wrapper.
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
        // Overwrites the GdtRenderAdFilterAdapter made in the constructor; null is accepted as is.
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
        // Same object as getAdView, which is what cache callers receive as the reference.
        return adView;
    }


    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        // The slot is set only when a view exists, and it is set before onAfterLoadCacheAd binds
        // this ad to the view.
        PtgBaseView baseView = this.adView;
        if (baseView != null) {
            baseView.setAdSlot(adSlot);
        }
    }

    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object reference) {
        if (adView != null) {
            adView.setPtgAdData(this);
        }
    }

    @Override
    public void render() {
        // The configuration must reach the view before it renders; adView is used without the null
        // check the cache hooks make.
        adView.onApplyStyle(styleConfiguration);
        adView.render();
    }

    @Override
    public Object getRenderData() {
        return null;
    }

    @Override
    public FlipMarquessTextStyle setTextSize(int textSize) {
        // Every setter returns this as FlipMarquessTextStyle, so settings chain in any order
        // before render().
        styleConfiguration.setAttribute(new PtgTextSizeStyle(textSize));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setTextMargin(float left, float top, float right, float bottom) {
        // Margin values go into a RectF in left, top, right, bottom order, unconverted.
        styleConfiguration.setAttribute(new PtgTextMarginStyle(new RectF(left, top, right, bottom)));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setGravity(int gravity) {
        styleConfiguration.setAttribute(new PtgGravityStyle(gravity));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setTextColor(int textColor) {
        styleConfiguration.setAttribute(new PtgTextColorStyle(textColor));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setFont() {
        return this;
    }

    @Override
    public FlipMarquessTextStyle setDirection(int direction) {
        styleConfiguration.setAttribute(new PtgDirectionStyle(direction));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setFlipAnimDuration(long time) {
        styleConfiguration.setAttribute(new PtgFlipAnimDurationStyle(time));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setFlipInterval(long interval) {
        styleConfiguration.setAttribute(new PtgFlipIntervalStyle(interval));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setTextTypes(String... text) {
        // The varargs arrive as one String array; calling with no arguments passes an empty array
        // to PtgTextTypesStyle.
        styleConfiguration.setAttribute(new PtgTextTypesStyle(text));
        return this;
    }

    @Override
    public FlipMarquessTextStyle setSingleLine(boolean singleLine) {
        styleConfiguration.setAttribute(new PtgSingleLineStyle(singleLine));
        return this;
    }

    @Override
    public Collection<PtgFlipMarqueeTextAd> requestCachedAds() {
        // Returns the internal list itself, so caller edits change this ad's cache.
        return adCache;
    }

    public void setAdCache(Collection<PtgFlipMarqueeTextAd> adCache) {
        // Null keeps the current cache. Passing this ad's own list would empty it, since clear
        // runs before addAll.
        if (adCache != null) {
            this.adCache.clear();
            this.adCache.addAll(adCache);
        }
    }
}
