/*
 * Wraps a Kuaishou interstitial ad (KsInterstitialAd) as a PtgInteractionAd. It forwards only
 * click, show and page-dismiss events and shows the ad on the main thread with a sound setting
 * taken from the slot. The filter adapter given to the constructor supplies the slot settings and
 * the request id.
 */
package com.torvalia.ks.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgInteractionAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.ThreadUtils;
import com.torvalia.ks.filter.KsInteractionExpressAdFilterAdapter;

import java.util.Map;

public class KsInteractionExpressAdAdapter implements PtgInteractionAd {
    private final KsInterstitialAd mKsInterstitialAd;
    private AdFilterAdapter adFilterAdapter;

    private String mAdId;

    /**
     * The filter adapter is stored as given. getAdId dereferences it, so it is expected to be
     * non-null.
     */
    public KsInteractionExpressAdAdapter(KsInterstitialAd mKsInterstitialAd, AdFilterAdapter adFilterAdapter) {
        this.mKsInterstitialAd = mKsInterstitialAd;
        this.adFilterAdapter = adFilterAdapter;
    }

    /**
     * Each call installs a new SDK listener that captures the given listener. Skip, video, error
     * and close events are received but not passed on.
     */
    @Override
    public void setAdInteractionListener(AdInteractionListener adInteractionListener) {
        mKsInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdClicked();
                }

            }

            @Override
            public void onAdShow() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShow();
                }
            }

            // The page closing is reported as onAdDismiss. onAdClosed below does nothing, so a
            // dismiss is signalled only from here.
            @Override
            public void onPageDismiss() {
                if (adInteractionListener != null) {
                    adInteractionListener.onAdDismiss();
                }
            }

            @Override
            public void onSkippedAd() {

            }

            @Override
            public void onVideoPlayEnd() {

            }

            @Override
            public void onVideoPlayError(int i, int i1) {


            }

            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onAdClosed() {



            }
        });
    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener listener) {

    }

    /**
     * The show call is posted through ThreadUtils.runMain, so this method can be called from any
     * thread and returns before the ad is shown.
     */
    @Override
    public void showInteractionAd(Activity activity) {
        ThreadUtils.runMain(new Runnable() {
            @Override
            public void run() {
                // sound is on unless the slot asks for muted playback
                boolean videoPlayMuted = false;
                // If the slot reports isPlayMuted() true, the flag is false and sound is disabled.
                // If the adapter is not a KsInteractionExpressAdFilterAdapter, false is passed as
                // well.
                if (adFilterAdapter instanceof KsInteractionExpressAdFilterAdapter) {
                    videoPlayMuted = !((KsInteractionExpressAdFilterAdapter) adFilterAdapter).getAdSlot().isPlayMuted();
                }
                mKsInterstitialAd.showInterstitialAd(activity, new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(videoPlayMuted)
                        .build());


            }
        });
    }

    @Override
    public String getConsumer() {
        return "ks";
    }

    @Override
    public void destroy() {
    }

    @Override
    public int getInteractionType() {
        return -1;
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return adFilterAdapter;
    }

    /**
     * A null argument is ignored, so the constructor's adapter stays in use.
     */
    @Override
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        if (adFilterAdapter != null) {
            this.adFilterAdapter = adFilterAdapter;
        }
    }

    /**
     * TextUtils.isEmpty also treats an empty id as missing. An empty request id is therefore
     * looked up again on each call until a non-empty one is stored.
     */
    @Override
    public String getAdId() {
        if (TextUtils.isEmpty(mAdId)) {
            AdInfo adInfo = adFilterAdapter.getAdInfo();
            if (adInfo != null) {
                mAdId = adInfo.getRequestId();
            }
        }
        return mAdId;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }
}
