/*
 * Wraps another PtgAdRender so that each of its four ad loads is surrounded by tracking events.
 * Each load first checks for a provider and a dispatch policy item, then builds one TrackingData
 * from the slot and that item, sends a bid event, stores the record on the slot, and calls the
 * wrapped provider with an inner listener. On success, the inner listener sends a bid-success
 * event, plus a selection event when the slot is not concurrent, and hands the caller a tracking
 * adapter. On error, it sends an error event and then forwards the error.
 */
package com.torvalia.adsdk.lib.provider.render.tracking;

import android.content.Context;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.BrandCardAd;
import com.torvalia.adsdk.lib.interf.FlipMarqueeTextAd;
import com.torvalia.adsdk.lib.interf.PtgAdRender;
import com.torvalia.adsdk.lib.interf.PtgRenderInteractiveAd;
import com.torvalia.adsdk.lib.interf.ScrollMarqueeTextAd;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.tracking.TrackingData;
import com.torvalia.adsdk.lib.tracking.TrackingManager;

public class PtgTrackingWrapRenderProvider implements PtgAdRender {

    /**
     * Delegate that performs the real loads. Each load checks it for null and, if it is missing,
     * reports code 50001 to the caller without sending any tracking event.
     */
    private PtgAdRender provider;

    public PtgTrackingWrapRenderProvider(PtgAdRender provider) {
        this.provider = provider;
    }

    @Override
    public String getName() {
        return provider.getName();
    }

    @Override
    public void loadBrandCard(final Context context, final AdSlot adSlot, final BrandCardAdListener listener) {
        AdError error = null;
        //若广告分发为空
        if (provider == null) {
            // A missing provider goes straight to the caller's listener, so no tracking record is
            // built and nothing is sent.
            error = (new AdErrorImpl(50001, "可用SDK为空，请确认分发策略配置，以及是否引用该模块"));
            listener.onError(error);
            return;
        }
        //若分发策略为空
        if (adSlot.getDispatchPolicyCustomerItem() == null) {
            // All tracking URLs and the consumer slot ID come from the dispatch policy item, so
            // without it tracking is skipped and the caller gets code -1.
            error = new AdErrorImpl(-1, "内部错误，无分发策略");
            listener.onError(error);
            return;
        }

        final String consumerSlotId = adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId();
        // The slot's code ID is overwritten with the policy's consumer slot ID before the wrapped
        // provider receives the slot.
        adSlot.setCodeID(consumerSlotId);
        adSlot.getDispatchPolicyCustomerItem().getConsumerType();
        // One TrackingData is created per load and captured by both inner callbacks and by the
        // adapter. Every event of this load therefore shares the same slot ID, consumer type,
        // consumer slot ID, random time and token.
        final TrackingData trackingData = new TrackingData(adSlot.getPtgSlotID(), adSlot.getDispatchPolicyCustomerItem().getConsumerType(), consumerSlotId, adSlot.getRandomTime(), adSlot.getRandomToken());
        // Events are sent before the caller's listener is invoked, so they go out even if that
        // callback throws.
        final BrandCardAdListener listenerInside = new BrandCardAdListener() {
            @Override
            public void onBrandCardAdLoad(BrandCardAd traceAd) {
                // Sets the error code to 0 on the shared record before the success events are sent
                // with it.
                trackingData.setErrorCode(0);
                //竞价成功上报
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSucTrackingUrls(), "inAppBidSuc", trackingData);
                // Worked count: a successful non-concurrent load sends three events (inAppBid,
                // inAppBidSuc, bidSel). When isConcurrent() is true, bidSel is skipped and only
                // two are sent.
                if(!adSlot.isConcurrent()) {
                    //获选上报
                    TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSelectedTrackingUrls(), "bidSel", trackingData);
                }
                // The caller receives this adapter, not the ad from the wrapped provider. A
                // default listener is set through the adapter first, so a wrapped listener is
                // already installed on the loaded ad even if the caller never sets its own.
                PtgTrackingBrandCardAdAdapter adapter = new PtgTrackingBrandCardAdAdapter(traceAd,adSlot,trackingData);
                adapter.setAdInteractionListener(new DefaultRenderAdInteractionListener());
                listener.onBrandCardAdLoad(adapter);
            }

            @Override
            public void onError(AdError adError) {
                // Records the failure on the shared record before the inAppErr event reads it. The
                // same AdError object is then passed to the caller unchanged.
                trackingData.setError(adError);
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getErrorTrackingUrls(), "inAppErr", trackingData);
                listener.onError(adError);
            }
        };

        try {
            // The identity fields are filled before the first event, so inAppBid already carries
            // the media ID, slot, user, consumer data and ad key.
            trackingData.getData().setMediaId(PtgAdSdk.getConfig().getMediaId());
            trackingData.getData().setSlotId(adSlot.getPtgSlotID());
            trackingData.getData().setUid(adSlot.getUserID());
            trackingData.getData().setConsumerSlotId(adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId());
            trackingData.getData().setConsumerType(adSlot.getDispatchPolicyCustomerItem().getConsumerType());
            trackingData.setAdKey(adSlot.getDispatchPolicyCustomerItem().getAdKey());
            //竞价上报
            TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidTrackingUrls(), "inAppBid", trackingData);
            // The record is stored on the slot before the wrapped load starts, so the wrapped
            // provider can reach it through the slot.
            adSlot.setTrackingData(trackingData);
            //回调分发相关平台去请求广告数据
            provider.loadBrandCard(context, adSlot,listenerInside);
        } catch (Exception e){
            // Any exception from filling the record, sending the bid event or the wrapped
            // provider's synchronous work goes through the inner listener. An inAppErr event is
            // then sent, and the caller gets code -1 with the exception's message, which may be
            // null.
            listenerInside.onError(new AdErrorImpl(-1, e.getMessage()));
        }
    }

    /**
     * Same sequence as the brand-card load, but the loaded FlipMarqueeTextAd is wrapped in a
     * PtgTrackingFlipMarqueeAdAdapter before the caller sees it.
     */
    @Override
    public void loadFlipMarqueeText(final Context context, final AdSlot adSlot, final FlipMarqueeAdListener listener) {
        AdError error = null;
        //若广告分发为空
        if (provider == null) {
            error = (new AdErrorImpl(50001, "可用SDK为空，请确认分发策略配置，以及是否引用该模块"));
            listener.onError(error);
            return;
        }
        //若分发策略为空
        if (adSlot.getDispatchPolicyCustomerItem() == null) {
            error = new AdErrorImpl(-1, "内部错误，无分发策略");
            listener.onError(error);
            return;
        }
        final String consumerSlotId = adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId();
        adSlot.setCodeID(consumerSlotId);
        adSlot.getDispatchPolicyCustomerItem().getConsumerType();
        // A fresh record per call means two overlapping loads on different slots never share
        // tracking state here.
        final TrackingData trackingData = new TrackingData(adSlot.getPtgSlotID(), adSlot.getDispatchPolicyCustomerItem().getConsumerType(), consumerSlotId, adSlot.getRandomTime(), adSlot.getRandomToken());
        FlipMarqueeAdListener listenerInside = new FlipMarqueeAdListener() {
            @Override
            public void onMarqueeAdLoad(FlipMarqueeTextAd traceAd) {
                trackingData.setErrorCode(0);
                //竞价成功上报
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSucTrackingUrls(), "inAppBidSuc", trackingData);
                if(!adSlot.isConcurrent()) {
                    //获选上报
                    TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSelectedTrackingUrls(), "bidSel", trackingData);
                }
                // Only the adapter type differs from the brand-card path, and the same
                // three-or-two event count applies.
                PtgTrackingFlipMarqueeAdAdapter adapter = new PtgTrackingFlipMarqueeAdAdapter(traceAd, adSlot, trackingData);
                adapter.setAdInteractionListener(new DefaultRenderAdInteractionListener());
                listener.onMarqueeAdLoad(adapter);
            }

            @Override
            public void onError(AdError adError) {
                trackingData.setError(adError);
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getErrorTrackingUrls(), "inAppErr", trackingData);
                listener.onError(adError);
            }
        };
        try {
            trackingData.getData().setMediaId(PtgAdSdk.getConfig().getMediaId());
            trackingData.getData().setSlotId(adSlot.getPtgSlotID());
            trackingData.getData().setUid(adSlot.getUserID());
            trackingData.getData().setConsumerSlotId(adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId());
            trackingData.getData().setConsumerType(adSlot.getDispatchPolicyCustomerItem().getConsumerType());
            trackingData.setAdKey(adSlot.getDispatchPolicyCustomerItem().getAdKey());
            //竞价上报
            TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidTrackingUrls(), "inAppBid", trackingData);
            adSlot.setTrackingData(trackingData);
            //回调分发相关平台去请求广告数据
            provider.loadFlipMarqueeText(context, adSlot,listenerInside);
        } catch (Exception e){
            // As in the other loads, a setup failure reaches the caller as code -1 only after the
            // inAppErr event.
            listenerInside.onError(new AdErrorImpl(-1, e.getMessage()));
        }
    }

    /**
     * Same load sequence for interactive render ads. Here the adapter is held as a
     * PtgRenderInteractiveAd, so the default listener is set through that interface.
     */
    @Override
    public void loadRenderInteractiveAd(final Context context, final AdSlot adSlot, final RenderInteractiveAdListener listener) {
        AdError error = null;
        //若广告分发为空
        if (provider == null) {
            error = (new AdErrorImpl(50001, "可用SDK为空，请确认分发策略配置，以及是否引用该模块"));
            listener.onError(error);
            return;
        }
        //若分发策略为空
        if (adSlot.getDispatchPolicyCustomerItem() == null) {
            error = new AdErrorImpl(-1, "内部错误，无分发策略");
            listener.onError(error);
            return;
        }
        final String consumerSlotId = adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId();
        adSlot.setCodeID(consumerSlotId);
        adSlot.getDispatchPolicyCustomerItem().getConsumerType();
        final TrackingData trackingData = new TrackingData(adSlot.getPtgSlotID(), adSlot.getDispatchPolicyCustomerItem().getConsumerType(), consumerSlotId, adSlot.getRandomTime(), adSlot.getRandomToken());
        RenderInteractiveAdListener listenerInside = new RenderInteractiveAdListener() {
            @Override
            public void onRenderInteractiveAdLoad(PtgRenderInteractiveAd traceAd) {
                trackingData.setErrorCode(0);
                //竞价成功上报
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSucTrackingUrls(), "inAppBidSuc", trackingData);
                if(!adSlot.isConcurrent()) {
                    //获选上报
                    TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSelectedTrackingUrls(), "bidSel", trackingData);
                }
                // The caller receives this wrapper rather than the ad delivered by the wrapped
                // provider.
                PtgRenderInteractiveAd adapter = new PtgTrackingPtgRenderInteractiveAdAdapter(traceAd, adSlot, trackingData);
                adapter.setAdInteractionListener(new DefaultRenderAdInteractionListener());
                listener.onRenderInteractiveAdLoad(adapter);
            }

            @Override
            public void onError(AdError adError) {
                trackingData.setError(adError);
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getErrorTrackingUrls(), "inAppErr", trackingData);
                listener.onError(adError);
            }
        };
        try {
            trackingData.getData().setMediaId(PtgAdSdk.getConfig().getMediaId());
            trackingData.getData().setSlotId(adSlot.getPtgSlotID());
            trackingData.getData().setUid(adSlot.getUserID());
            trackingData.getData().setConsumerSlotId(adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId());
            trackingData.getData().setConsumerType(adSlot.getDispatchPolicyCustomerItem().getConsumerType());
            trackingData.setAdKey(adSlot.getDispatchPolicyCustomerItem().getAdKey());
            //竞价上报
            TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidTrackingUrls(), "inAppBid", trackingData);
            adSlot.setTrackingData(trackingData);
            //回调分发相关平台去请求广告数据
            provider.loadRenderInteractiveAd(context, adSlot,listenerInside);
        } catch (Exception e){
            listenerInside.onError(new AdErrorImpl(-1, e.getMessage()));
        }
    }

    /**
     * Same load sequence for scroll marquee text ads, with the result wrapped in a
     * PtgTrackingScrollMarqueeAdAdapter.
     */
    @Override
    public void loadScrollMarqueeText(final Context context, final AdSlot adSlot, final ScrollMarqueeAdListener listener) {
        AdError error = null;
        //若广告分发为空
        if (provider == null) {
            error = (new AdErrorImpl(50001, "可用SDK为空，请确认分发策略配置，以及是否引用该模块"));
            listener.onError(error);
            return;
        }
        //若分发策略为空
        if (adSlot.getDispatchPolicyCustomerItem() == null) {
            error = new AdErrorImpl(-1, "内部错误，无分发策略");
            listener.onError(error);
            return;
        }
        final String consumerSlotId = adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId();
        adSlot.setCodeID(consumerSlotId);
        adSlot.getDispatchPolicyCustomerItem().getConsumerType();
        final TrackingData trackingData = new TrackingData(adSlot.getPtgSlotID(), adSlot.getDispatchPolicyCustomerItem().getConsumerType(), consumerSlotId, adSlot.getRandomTime(), adSlot.getRandomToken());
        ScrollMarqueeAdListener listenerInside = new ScrollMarqueeAdListener() {
            @Override
            public void onMarqueeAdLoad(ScrollMarqueeTextAd traceAd) {
                trackingData.setErrorCode(0);
                //竞价成功上报
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSucTrackingUrls(), "inAppBidSuc", trackingData);
                // The selection event depends only on the slot's concurrent flag, not on the ad
                // that was loaded.
                if(!adSlot.isConcurrent()) {
                    //获选上报
                    TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidSelectedTrackingUrls(), "bidSel", trackingData);
                }
                PtgTrackingScrollMarqueeAdAdapter adapter = new PtgTrackingScrollMarqueeAdAdapter(traceAd, adSlot, trackingData);
                adapter.setAdInteractionListener(new DefaultRenderAdInteractionListener());
                listener.onMarqueeAdLoad(adapter);
            }

            @Override
            public void onError(AdError adError) {
                // The error path is identical in all four loads: record the error, send inAppErr,
                // then forward the same AdError.
                trackingData.setError(adError);
                TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getErrorTrackingUrls(), "inAppErr", trackingData);
                listener.onError(adError);
            }
        };

        try {
            trackingData.getData().setMediaId(PtgAdSdk.getConfig().getMediaId());
            trackingData.getData().setSlotId(adSlot.getPtgSlotID());
            trackingData.getData().setUid(adSlot.getUserID());
            trackingData.getData().setConsumerSlotId(adSlot.getDispatchPolicyCustomerItem().getConsumerSlotId());
            trackingData.getData().setConsumerType(adSlot.getDispatchPolicyCustomerItem().getConsumerType());
            trackingData.setAdKey(adSlot.getDispatchPolicyCustomerItem().getAdKey());
            //竞价上报
            TrackingManager.get().doActionTracking(adSlot.getDispatchPolicyCustomerItem().getBidTrackingUrls(), "inAppBid", trackingData);
            // Stored after the bid event, so an exception thrown by that event leaves the slot
            // without this record.
            adSlot.setTrackingData(trackingData);
            //回调分发相关平台去请求广告数据
            provider.loadScrollMarqueeText(context, adSlot,listenerInside);
        } catch (Exception e){
            // The caller's listener is reached only through the inner listener here, so tracking
            // runs before the error is delivered.
            listenerInside.onError(new AdErrorImpl(-1, e.getMessage()));
        }
    }
}
