/*
 * Filter adapter for a KsFeedAd. parseAdObject builds the AdInfo by passing the slot and the feed
 * ad stored at construction, rather than its own argument, to
 * KsAdParserUtils.parseKsNativeExpressAd.
 */
package com.torvalia.ks.filter;

import com.kwad.sdk.api.KsFeedAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.ks.utils.KsAdParserUtils;

public class KsNativeExpressAdFilterAdapter extends SimpleAdFilterAdapter<KsFeedAd> {
    private final AdSlot adSlot;
    private final KsFeedAd feedAd;
    public KsNativeExpressAdFilterAdapter(AdSlot slot, KsFeedAd host) {
        super(host);
        adSlot = slot;
        feedAd = host;
    }

    @Override
    public AdInfo parseAdObject(KsFeedAd ksFeedAd) {
        return KsAdParserUtils.parseKsNativeExpressAd(adSlot, feedAd);
    }
}
