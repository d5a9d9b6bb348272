/*
 * Wraps one Kuaishou draw ad (KsDrawAd) as a PtgNativeExpressAd, turning SDK playback, show and
 * click events into calls on up to three listeners held in fields. A filter adapter is built from
 * the slot and ad when the object is created, and it is built again when the cache hands the ad to
 * a new slot. Cached draw ads passed in at construction are wrapped into sibling adaptors by
 * requestCachedAds, which then empties the list. Callers must register an AdInteractionListener
 * before SDK events reach any listener, because only that setter attaches the SDK callback.
 */
package com.torvalia.ks.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsDrawAd;
import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.AdFilterCreator;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgAdDislike;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAdWrapper;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.AdSlotHolder;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.ks.utils.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KsDrawFeedAdAdaptor implements PtgNativeExpressAdWrapper {
    private String mAdId;
    /**
     * The SDK ad this adaptor forwards every view, render and listener call to.
     */
    private final KsDrawAd ksNativeExpressAd;
    /**
     * Extra draw ads loaded in the same batch; requestCachedAds wraps each one and then clears
     * this list.
     */
    private final List<KsDrawAd> ksNativeExpressAdCache;
    private final Context mContext;
    private AdFilterAdapter adFilterAdapter;
    /**
     * Kept so that requestCachedAds and onBeforeLoadCacheAd can build filter adapters later for
     * other ads and slots.
     */
    private final AdFilterCreator<KsDrawAd> mAdAdFilterCreator;
    /**
     * Handed to each cached sibling adaptor and told when this ad is taken from or put into the
     * cache.
     */
    private final AdLoadCallback<PtgNativeExpressAd> mCacheLifeCb;
    private AdInteractionListener adInteractionListener;
    private ExpressAdInteractionListener expressAdInteractionListener;
    private ExpressVideoAdListener expressVideoAdListener;

    /**
     * The filter adapter is created at once, so adAdFilterCreator must not be null. The cache list
     * is stored as given and is not copied.
     */
    public KsDrawFeedAdAdaptor(Context context, AdSlot adSlot, KsDrawAd ksNativeExpressAd, List<KsDrawAd> ksNativeExpressAdCache, AdLoadCallback<PtgNativeExpressAd> cacheLifeCb, AdFilterCreator<KsDrawAd> adAdFilterCreator) {
        this.mContext = context;
        this.ksNativeExpressAd = ksNativeExpressAd;
        this.mCacheLifeCb = cacheLifeCb;
        this.ksNativeExpressAdCache = ksNativeExpressAdCache;
        this.mAdAdFilterCreator = adAdFilterCreator;
        this.adFilterAdapter = adAdFilterCreator.create(adSlot, ksNativeExpressAd);
    }

    @Override
    public View getExpressAdView() {
        // With no context the SDK view cannot be inflated, so callers get null instead.
        if (mContext == null) {
            return null;
        }
        return ksNativeExpressAd.getDrawView(mContext);
    }

    /**
     * The anonymous listener reads the three listener fields when each event fires, not when it is
     * created. A video or express listener set after registration still gets the events.
     */
    private KsDrawAd.AdInteractionListener createAdInteractionListener() {
        return new KsDrawAd.AdInteractionListener() {


            @Override
            public void onVideoPlayStart() {
                if (expressVideoAdListener != null) {
                    expressVideoAdListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                if (expressVideoAdListener != null) {
                    expressVideoAdListener.onVideoAdComplete();
                }
            }

            // A playback error reaches the video listener with both codes 0, and it reaches the
            // interaction listener as a render failure with code 0.
            @Override
            public void onVideoPlayError() {
                if (expressVideoAdListener != null) {
                    expressVideoAdListener.onVideoError(0, 0);
                }
                if (adInteractionListener != null) {
                    adInteractionListener.onRenderFail(new AdErrorImpl(0, ""));
                }
            }

            @Override
            public void onAdShow() {
                if (expressAdInteractionListener != null) {
                    expressAdInteractionListener.onAdShow();
                }
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                if (expressAdInteractionListener != null) {
                    expressAdInteractionListener.onAdClicked();
                }
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClicked();
                }
            }

            @Override
            public void onVideoPlayPause() {
                if (expressVideoAdListener != null) {
                    expressVideoAdListener.onVideoAdPaused();
                }
            }

            // A resume is reported as a new start, so a video listener sees onVideoAdStartPlay
            // after each pause and after the first play.
            @Override
            public void onVideoPlayResume() {
                if (expressVideoAdListener != null) {
                    expressVideoAdListener.onVideoAdStartPlay();
                }
            }
        };
    }


    @Override
    public void showInteractionExpressAd(Activity activity) {

    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {

    }

    @Override
    public int getImageMode() {
        // A fixed input is used for every draw ad, so the mode does not depend on the ad's
        // content.
        return Transformer.ptgImageMode(5);
    }

    @Override
    public int getInteractionType() {
        return Transformer.ptgInteractionType(-1);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    @Override
    public List<PtgFilterWord> getFilterWords() {
        return null;
    }

    @Override
    public void setDislikeCallback(Activity activity, PtgAdDislike.DislikeInteractionCallback dislikeCallback) {

    }

    @Override
    public void setDislikeDialog(PtgDislikeDialogAbstract dialog) {

    }

    @Override
    public void setSlideIntervalTime(int time) {

    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.expressAdInteractionListener = listener;
    }

    /**
     * Only this overload attaches the SDK callback. A listener set through the other overload gets
     * no show or click events until this one has been called at least once.
     */
    @Override
    public void setExpressInteractionListener(AdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
        this.ksNativeExpressAd.setAdInteractionListener(createAdInteractionListener());
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.expressVideoAdListener = listener;
    }

    @Override
    public String getConsumer() {
        return "ks";
    }

    /**
     * Each listener gets its own getDrawView call on success. If the ad or context is null, both
     * listeners get onRenderFail with code -1 and the empty-data message.
     */
    @Override
    public void render() {
        if (ksNativeExpressAd != null && mContext != null) {
            if (expressAdInteractionListener != null) {
                expressAdInteractionListener.onRenderSuccess(ksNativeExpressAd.getDrawView(mContext));
            }
            if (adInteractionListener != null) {
                adInteractionListener.onRenderSuccess(ksNativeExpressAd.getDrawView(mContext));
            }
        } else {
            if (expressAdInteractionListener != null) {
                expressAdInteractionListener.onRenderFail(new AdErrorImpl(-1, "广告数据为空"));
            }
            if (adInteractionListener != null) {
                adInteractionListener.onRenderFail(new AdErrorImpl(-1, "广告数据为空"));
            }
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return adFilterAdapter;
    }

    /**
     * A null argument is ignored and the current filter adapter is kept.
     */
    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        if (adFilterAdapter != null) {
            this.adFilterAdapter = adFilterAdapter;
        }
    }

    /**
     * The request id is read once and cached. It stays null until the filter adapter has AdInfo,
     * and after that later adapter changes do not alter it.
     */
    @Override
    public String getAdId() {
        if (mAdId == null && adFilterAdapter != null) {
            AdInfo adInfo = adFilterAdapter.getAdInfo();
            if (adInfo != null) {
                mAdId = adInfo.getRequestId();
            }
        }
        return mAdId;
    }

    /**
     * A list of three cached ads gives three new adaptors, and the list is then empty, so a second
     * call returns an empty list. Each wrapper gets a fresh AdSlotHolder and an empty cache, so
     * its own requestCachedAds returns nothing.
     */
    @Override
    public Collection<PtgNativeExpressAd> requestCachedAds() {
        List<PtgNativeExpressAd> ptgNativeExpressAdList = new ArrayList<>();
        if (ksNativeExpressAdCache != null) {
            for (KsDrawAd ksNativeExpressAd : ksNativeExpressAdCache) {
                ptgNativeExpressAdList.add(new KsDrawFeedAdAdaptor(mContext, new AdSlotHolder(), ksNativeExpressAd, Collections.emptyList(), mCacheLifeCb, mAdAdFilterCreator));
            }
            ksNativeExpressAdCache.clear();
        }
        return ptgNativeExpressAdList;
    }

    /**
     * The callback gets this adaptor, not newAdvert.
     */
    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object newAdvert) {
        if (mCacheLifeCb != null) {
            mCacheLifeCb.onAfterLoadCacheAd(context, adSlot, this);
        }
    }

    /**
     * The filter adapter is rebuilt for the incoming slot before the callback runs, replacing the
     * one made from the placeholder slot. mAdId is not cleared, so an id already returned by
     * getAdId stays.
     */
    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object oldAdvert) {
        adFilterAdapter = mAdAdFilterCreator.create(adSlot, ksNativeExpressAd);
        if (mCacheLifeCb != null) {
            mCacheLifeCb.onBeforeLoadCacheAd(context, adSlot, this);
        }
    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener listener) {
    }

    @Override
    public Object getReference() {
        return ksNativeExpressAd;
    }

}
