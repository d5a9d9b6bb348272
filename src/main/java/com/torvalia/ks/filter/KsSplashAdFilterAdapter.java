/*
 * Filter adapter for a KsSplashScreenAd. parseAdObject builds the AdInfo by passing the slot and
 * the splash ad stored at construction, not the method's argument, to
 * KsAdParserUtils.parseKSSplashAd.
 */
package com.torvalia.ks.filter;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.ks.utils.KsAdParserUtils;

public class KsSplashAdFilterAdapter extends SimpleAdFilterAdapter<KsSplashScreenAd> {
    private final AdSlot adSlot;
    private final KsSplashScreenAd splashAd;
    public KsSplashAdFilterAdapter(AdSlot slot, KsSplashScreenAd host) {
        super(host);
        adSlot = slot;
        splashAd = host;
    }

    @Override
    public AdInfo parseAdObject(KsSplashScreenAd ksSplashScreenAd) {
        return KsAdParserUtils.parseKSSplashAd(adSlot, splashAd);
    }
}
