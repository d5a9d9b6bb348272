/*
 * Loads one interstitial express ad through KsAdSDK for a slot and hands it to an
 * InteractionExpressAdListener, wrapped in KsInteractionExpressAdAdapter with a matching filter
 * adapter. Errors from the argument check, from the SDK and from an empty result all go to the
 * listener's onError when the listener is non-null.
 */
package com.torvalia.ks.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ks.adapter.KsInteractionExpressAdAdapter;
import com.torvalia.ks.filter.KsInteractionExpressAdFilterAdapter;

import java.util.List;

public class KsInteractionExpressLoader {

    private KsInterstitialAd mKsInterstitialAd;

    /**
     * The activity argument is neither stored nor used.
     */
    public KsInteractionExpressLoader(Activity activity) {
    }

    private boolean checkRequirement() {
        return true;
    }

    public void loadInteractionExpressAd(final AdSlot adSlot, final PtgAdNative.InteractionExpressAdListener listener) {
        // checkRequirement always returns true, so only a null slot triggers this early error.
        if (!checkRequirement() || adSlot == null) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(50003, "Provider不可用"));
            }
            return;
        }
        // The slot's code id must be a decimal long; otherwise parseLong throws
        // NumberFormatException before any request is made.
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getCodeId())).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(new AdErrorImpl().setErrorCode(i).setMessage(s));
                }
            }

            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    // The field keeps only the latest ad; each successful load overwrites it.
                    mKsInterstitialAd = list.get(0);
                    listener.onInteractionAdLoad(new KsInteractionExpressAdAdapter(mKsInterstitialAd, new KsInteractionExpressAdFilterAdapter(adSlot, mKsInterstitialAd)));
                } else if (listener != null) {
                    listener.onError(new AdErrorImpl(10000, "ks InterstitialAd no ad"));
                }
            }
        });
    }
}
