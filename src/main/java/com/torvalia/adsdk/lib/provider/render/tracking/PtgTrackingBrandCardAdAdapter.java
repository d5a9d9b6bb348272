/*
 * Wraps a BrandCardAd so that its interaction listener is always replaced by a
 * PtgRenderAdInteractionTrackingListener. That wrapper is built from the caller's listener, the
 * wrapped ad, the slot and the per-load TrackingData. Every other method passes straight through
 * to the wrapped ad and returns its result unchanged.
 */
package com.torvalia.adsdk.lib.provider.render.tracking;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torvalia.adsdk.lib.interf.BrandCardAd;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.StyleConfiguration;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.tracking.TrackingData;

public class PtgTrackingBrandCardAdAdapter implements BrandCardAd {
    /**
     * Wrapped ad that receives every forwarded call. The same instance is also handed to each
     * interaction wrapper built here.
     */
    private BrandCardAd proxy;
    private AdSlot adSlot;
    /**
     * Tracking record created by the loading call for this one ad, passed on unchanged to every
     * interaction wrapper this adapter builds.
     */
    private TrackingData trackingData;

    public PtgTrackingBrandCardAdAdapter(BrandCardAd proxy, AdSlot adSlot, TrackingData trackingData) {
        this.proxy = proxy;
        this.adSlot = adSlot;
        this.trackingData = trackingData;
    }

    @Override
    public void setAdInteractionListener(PtgMaterialRenderAd.RenderAdInteractionListener listener) {
        // The caller's listener never reaches the wrapped ad directly. A new wrapper is built on
        // each call, and a null listener is wrapped rather than rejected.
        proxy.setAdInteractionListener(new PtgRenderAdInteractionTrackingListener(listener, proxy, adSlot, trackingData));
    }

    @Override
    public Object getRenderData() {
        return proxy.getRenderData();
    }

    @Override
    public String getConsumer() {
        return proxy.getConsumer();
    }

    @Override
    public int getInteractionType() {
        return proxy.getInteractionType();
    }

    @Override
    public void destroy() {
        proxy.destroy();
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        proxy.setAdFilterAdapter(adFilterAdapter);
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return proxy.getAdFilterAdapter();
    }

    @Override
    public View getAdView() {
        return proxy.getAdView();
    }

    @Override
    public void render() {
        proxy.render();
    }

    @Override
    public BrandCardAd setTitleSize(int i) {
        // The setters return whatever the wrapped ad returns, not this adapter. A chained call on
        // that return value therefore goes to the wrapped ad without passing through here.
        return proxy.setTitleSize(i);
    }

    @Override
    public BrandCardAd setTitleMargin(float left, float right, float top, float bottom) {
        return proxy.setTitleMargin(left,right,top,bottom);
    }

    @Override
    public BrandCardAd setTitleColor(int color) {
        return proxy.setTitleColor(color);
    }

    @Override
    public BrandCardAd setDescriptionSize(int i) {
        return proxy.setDescriptionSize(i);
    }

    @Override
    public BrandCardAd setDescriptionMargin(float left, float right, float top, float bottom) {
        return proxy.setDescriptionMargin(left,right,top,bottom);
    }

    @Override
    public BrandCardAd setDescriptionColor(int color) {
        return proxy.setDescriptionColor(color);
    }

    @Override
    public StyleConfiguration getStyleConfiguration() {
        return proxy.getStyleConfiguration();
    }

    @Override
    public BrandCardAd setBackgroundColor(int color) {
        // The cast narrows the wrapped ad's return value to BrandCardAd. A returned object of
        // another type would throw ClassCastException at this point, and the same holds for the
        // other cast setters below.
        return (BrandCardAd)proxy.setBackgroundColor(color);
    }

    @Override
    public BrandCardAd setBackgroundResource(int resId) {
        return (BrandCardAd)proxy.setBackgroundResource(resId);
    }

    @Override
    public BrandCardAd setBackgroundDrawable(Drawable drawable) {
        return (BrandCardAd)proxy.setBackgroundDrawable(drawable);
    }


    @Override
    public String getAdId() {
        return proxy.getAdId();
    }

    @Override
    public BrandCardAd setRectCorner(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        return (BrandCardAd)proxy.setRectCorner(topLeft,topRight,bottomLeft,bottomRight);
    }

    @Override
    public BrandCardAd setRectCorner(int radius) {
        return (BrandCardAd)proxy.setRectCorner(radius);
    }
}
