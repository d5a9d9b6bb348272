/*
 * Wraps a ByteDance full-screen video ad behind the PtgInteractionAd interface so callers handle
 * it like other interaction ads. Callers register interaction and download listeners, then call
 * showInteractionAd. Both showInteractionAd and destroy clear the wrapped ad. Any later call that
 * reaches it, such as getInteractionType or setDownloadListener, then throws NullPointerException,
 * so all setup must come first. The ad id is read lazily from the filter adapter's AdInfo.
 */
package com.torvalia.tt.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgInteractionAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.tt.utils.Transformer;

import java.util.Map;

public class TTInteractionExpressAdAdapter implements PtgInteractionAd {

    private TTFullScreenVideoAd ttNativeExpressAd;
    private AdFilterAdapter adFilterAdapter;
    private String adId;
    private final PtgAdNative.InteractionExpressAdListener listener;

    public TTInteractionExpressAdAdapter(TTFullScreenVideoAd ttNativeExpressAd, AdFilterAdapter adFilterAdapter,
                                         PtgAdNative.InteractionExpressAdListener listener) {
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.listener = listener;
        this.adFilterAdapter = adFilterAdapter;
    }

    @Override
    public String getAdId() {
        // The request id is cached only once it is non-empty; while it is null or empty, each call
        // asks the filter adapter again.
        if (TextUtils.isEmpty(adId) && adFilterAdapter != null) {
            AdInfo adInfo = adFilterAdapter.getAdInfo();
            if (adInfo != null) {
                adId = adInfo.getRequestId();
            }
        }
        return adId;
    }

    @Override
    public int getInteractionType() {
        // Converts the SDK's interaction type code into this library's own code through
        // Transformer.
        return Transformer.ptgInteractionType(ttNativeExpressAd.getInteractionType());
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return ttNativeExpressAd.getMediaExtraInfo();
    }

    @Override
    public void setAdInteractionListener(final AdInteractionListener listener) {
        // The parameter shadows the listener field, so callbacks go to the argument; a null
        // argument still installs a bridge that drops every event.
        ttNativeExpressAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }

            }

            @Override
            public void onAdVideoBarClick() {
                // A tap on the video bar is reported as a generic click.
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            // Video completion and skipping are not forwarded to the listener.
            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener ptgAppDownloadListener) {
        ttNativeExpressAd.setDownloadListener(Transformer.ttAppDownloadListener(ptgAppDownloadListener));
    }

    @Override
    public void showInteractionAd(Activity activity) {
        ttNativeExpressAd.showFullScreenVideoAd(activity);
        // Dropping the reference lets the ad be shown once; a second call throws
        // NullPointerException.
        ttNativeExpressAd = null;
    }

    @Override
    public String getConsumer() {
        return "tt";
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return this.adFilterAdapter;
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        // A null argument is ignored, so an existing adapter is kept rather than cleared.
        if (adFilterAdapter != null) {
            this.adFilterAdapter = adFilterAdapter;
        }
    }

    @Override
    public void destroy() {
        this.ttNativeExpressAd = null;
    }
}
