/*
 * Loads a splash screen ad from KsAdSDK and passes it to a SplashAdListener as a KsSplashAdAdaptor
 * with a filter adapter. The slot must have an ad container both before the request and again when
 * the ad arrives. SDK errors are forwarded, and on success addView delivers the wrapped ad.
 */
package com.torvalia.ks.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ks.adapter.KsSplashAdAdaptor;
import com.torvalia.ks.filter.KsSplashAdFilterAdapter;

public class KsSplashADLoader {

    /**
     * Builds the adaptor and calls onSplashAdLoad without touching the container itself; it
     * returns silently when the listener or the context is null, so no error is reported in that
     * case.
     */
    private void addView(Context context, AdSlot adSlot, KsSplashScreenAd splashScreenAd, PtgAdNative.SplashAdListener splashAdListener) {
        if (splashAdListener == null || context == null) {
            return;
        }

        // The adaptor is created as an empty anonymous subclass of KsSplashAdAdaptor.
        splashAdListener.onSplashAdLoad(new KsSplashAdAdaptor(context, adSlot, splashScreenAd, new KsSplashAdFilterAdapter(adSlot, splashScreenAd)) {
        });
    }

    private boolean checkRequirement() {
        return true;
    }

    public void loadSplashAd(final Context context, final AdSlot adSlot, final PtgAdNative.SplashAdListener splashAdListener) {
        if (!checkRequirement() || adSlot == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(new AdErrorImpl(50003, "Provider不可用"));
            }
            return;
        }
        if (adSlot.getAdContainer() == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(new AdErrorImpl(50000, "not container provide"));
            }
            return;
        }
        // The code id must parse as a long, and every splash scene built here enables
        // needShowMiniWindow.
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getCodeId()))
                .needShowMiniWindow(true)
                .build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int i, String s) {
                if (splashAdListener != null) {
                    splashAdListener.onError(new AdErrorImpl().setErrorCode(i).setMessage(s));
                }
            }

            @Override
            public void onRequestResult(int i) {
            }

            // The container is read again when the asynchronous load returns, since the slot's
            // container can differ from the one checked before the request; a null one at this
            // point yields its own error.
            @Override
            public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd ksSplashScreenAd) {
                // 添加SplashScreenAd
                if (adSlot.getAdContainer() == null) {
                    if (splashAdListener != null) {
                        splashAdListener.onError(new AdErrorImpl(50000, "not container or loss"));
                    }
                } else {
                    addView(context, adSlot, ksSplashScreenAd, splashAdListener);
                }
            }
        });
    }
}
