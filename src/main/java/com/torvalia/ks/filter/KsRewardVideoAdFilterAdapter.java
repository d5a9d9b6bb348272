/*
 * Filter adapter for a KsRewardVideoAd. parseAdObject builds the AdInfo by passing the slot and
 * the reward video ad stored at construction, not the method's argument, to
 * KsAdParserUtils.parseKsRewardVideoAd.
 */
package com.torvalia.ks.filter;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.ks.utils.KsAdParserUtils;

public class KsRewardVideoAdFilterAdapter extends SimpleAdFilterAdapter<KsRewardVideoAd> {
    private final AdSlot adSlot;
    private final KsRewardVideoAd rewardVideoAd;
    public KsRewardVideoAdFilterAdapter(AdSlot slot, KsRewardVideoAd host) {
        super(host);
        adSlot = slot;
        rewardVideoAd = host;
    }

    @Override
    public AdInfo parseAdObject(KsRewardVideoAd ksRewardVideoAd) {
        return KsAdParserUtils.parseKsRewardVideoAd(adSlot, rewardVideoAd);
    }
}
