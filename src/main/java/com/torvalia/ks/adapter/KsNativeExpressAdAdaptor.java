/*
 * Wraps a Kuaishou feed ad (KsFeedAd) as a PtgNativeExpressAd. Its view is fetched and hidden in
 * the constructor and made visible only when render runs. SDK click and show events go to the
 * express listener, and dislike goes to the interaction listener as a dismiss. Caching hooks,
 * video listeners and the SDK reference are not supported here: they do nothing or return null.
 */
package com.torvalia.ks.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.interf.AdFilterCreator;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgAdDislike;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAdWrapper;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.ks.utils.Transformer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class KsNativeExpressAdAdaptor implements PtgNativeExpressAdWrapper {
    private String mAdId;
    /**
     * Created once from the context passed at construction. getExpressAdView returns it whether or
     * not render has run.
     */
    private View adView;
    private AdFilterAdapter adFilterAdapter;
    private KsFeedAd ksFeedAd;
    private PtgNativeExpressAd.ExpressAdInteractionListener expressAdInteractionListener;
    /**
     * Set only by the AdInteractionListener overload. That overload also puts the same object in
     * expressAdInteractionListener.
     */
    private PtgNativeExpressAd.AdInteractionListener adInteractionListener;

    /**
     * The cache list and cache callback are not stored, and the SDK view is built right away. The
     * creator must be non-null and the ad ready to give a view.
     */
    public KsNativeExpressAdAdaptor(Context context, AdSlot adSlot, KsFeedAd ksFeedAd, List<KsFeedAd> ksFeedAdCache, AdLoadCallback<PtgNativeExpressAd> cacheLifeCb, AdFilterCreator<KsFeedAd> adAdFilterCreator) {
        this.ksFeedAd = ksFeedAd;
        adFilterAdapter = adAdFilterCreator.create(adSlot, ksFeedAd);
        initAdvert(context);
    }


    /**
     * The view starts hidden so that a host which adds it early shows nothing until render. The
     * SDK listener is attached here once and reads the listener fields when each event fires.
     */
    private void initAdvert(Context context) {
        adView = ksFeedAd.getFeedView(context);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onAdClicked() {
                if (expressAdInteractionListener != null) {
                    expressAdInteractionListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow() {
                if (expressAdInteractionListener != null) {
                    expressAdInteractionListener.onAdShow();
                }
            }

            // A dislike reaches only adInteractionListener, so it is lost if only the express
            // overload was used.
            @Override
            public void onDislikeClicked() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdDismiss();
                }
            }
        });
    }

    @Override
    public View getExpressAdView() {
        return adView;
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {

    }

    @Override
    public int getImageMode() {
        return Transformer.ptgImageMode(-1);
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
    public void setExpressInteractionListener(PtgNativeExpressAd.ExpressAdInteractionListener expressAdInteractionListener) {
        this.expressAdInteractionListener = expressAdInteractionListener;

    }

    /**
     * AdInteractionListener is assignable to the express field, so one object gets clicks and
     * shows through that field and dismisses through the other. Calling the express overload later
     * replaces only the first field.
     */
    @Override
    public void setExpressInteractionListener(PtgNativeExpressAd.AdInteractionListener expressAdInteractionListener) {
        this.expressAdInteractionListener = expressAdInteractionListener;
        this.adInteractionListener = expressAdInteractionListener;
    }

    @Override
    public void setVideoAdListener(PtgNativeExpressAd.ExpressVideoAdListener listener) {

    }

    @Override
    public String getConsumer() {
        return "ks";
    }

    /**
     * If adView is null, nothing happens and no failure callback is made.
     */
    @Override
    public void render() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            if (expressAdInteractionListener != null) {
                expressAdInteractionListener.onRenderSuccess(adView);
            }
            // The identity check stops a double onRenderSuccess when both fields hold the same
            // listener. That is the case whenever the AdInteractionListener overload was the last
            // one called.
            if (adInteractionListener != null && adInteractionListener != expressAdInteractionListener) {
                adInteractionListener.onRenderSuccess(adView);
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

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        if (adFilterAdapter != null) {
            this.adFilterAdapter = adFilterAdapter;
        }
    }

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
     * Feed ads given to the constructor are not kept, so there is never a cached set to return.
     */
    @Override
    public Collection<PtgNativeExpressAd> requestCachedAds() {
        return null;
    }

    @Override
    public void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object newAdvert) {
    }

    @Override
    public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object oldAdvert) {

    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener listener) {

    }

    @Override
    public Object getReference() {
        return null;
    }
}
