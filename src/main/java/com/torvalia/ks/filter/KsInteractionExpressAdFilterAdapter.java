/*
 * Filter adapter for a KsInterstitialAd. parseAdObject turns the slot and the interstitial ad
 * stored at construction, rather than its own argument, into an AdInfo through
 * KsAdParserUtils.parseKsInteractionExpressAd. getAdSlot exposes that same slot to callers.
 */
package com.torvalia.ks.filter;

import com.kwad.sdk.api.KsInterstitialAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.ks.utils.KsAdParserUtils;

public class KsInteractionExpressAdFilterAdapter extends SimpleAdFilterAdapter<KsInterstitialAd> {
    private final AdSlot adSlot;
    private final KsInterstitialAd interstitialAd;

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public KsInteractionExpressAdFilterAdapter(AdSlot slot, KsInterstitialAd host) {
        super(host);
        adSlot = slot;
        interstitialAd = host;
    }

    @Override
    public AdInfo parseAdObject(KsInterstitialAd ptgNativeAd) {
        return KsAdParserUtils.parseKsInteractionExpressAd(adSlot, interstitialAd);
    }
}
