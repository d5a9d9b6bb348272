/*
 * Wraps a TT reward video ad for SimpleAdFilterAdapter. parseAdObject builds the AdInfo through
 * TTAdParserUtils.parseTTRewardVideoAd from the stored ad slot and the ad passed in, since no ad
 * reference is kept here.
 */
package com.torvalia.tt.filter;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.tt.utils.TTAdParserUtils;

public class TTRewardVideoAdFilterAdapter extends SimpleAdFilterAdapter<TTRewardVideoAd> {
    private final AdSlot adSlot;

    public TTRewardVideoAdFilterAdapter(AdSlot sourceAdSlot, TTRewardVideoAd sourceAdObject) {
        super(sourceAdObject);
        adSlot = sourceAdSlot;
    }

    @Override
    public AdInfo parseAdObject(TTRewardVideoAd object) {
        return TTAdParserUtils.parseTTRewardVideoAd(adSlot, object);
    }
}
