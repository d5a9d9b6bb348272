/*
 * Filter adapter for a KsDrawAd. parseAdObject builds the AdInfo by handing the slot and the draw
 * ad stored at construction, rather than its own argument, to
 * KsAdParserUtils.parseKsDrawExpressAd.
 */
package com.torvalia.ks.filter;

import com.kwad.sdk.api.KsDrawAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.ks.utils.KsAdParserUtils;

public class KsDrawExpressFilterAdapter extends SimpleAdFilterAdapter<KsDrawAd> {
    private final AdSlot adSlot;
    private final KsDrawAd drawAd;
    public KsDrawExpressFilterAdapter(AdSlot slot, KsDrawAd host) {
        super(host);
        adSlot = slot;
        drawAd = host;
    }

    @Override
    public AdInfo parseAdObject(KsDrawAd ksDrawAd) {
        return KsAdParserUtils.parseKsDrawExpressAd(adSlot, drawAd);
    }
}
