/*
 * Adapts a TT banner express ad to SimpleAdFilterAdapter. It keeps the ad slot so that
 * parseAdObject can build an AdInfo through TTAdParserUtils.parseTTBannerAd from the slot and the
 * ad passed in.
 */
package com.torvalia.tt.filter;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.tt.utils.TTAdParserUtils;

public class TTBannerExpressAdFilterAdapter extends SimpleAdFilterAdapter<TTNativeExpressAd> {
    private final AdSlot adSlot;

    public TTBannerExpressAdFilterAdapter(AdSlot sourceAdSlot, TTNativeExpressAd sourceAdObject) {
        super(sourceAdObject);
        this.adSlot = sourceAdSlot;
    }

    @Override
    public AdInfo parseAdObject(TTNativeExpressAd object) {
        return TTAdParserUtils.parseTTBannerAd(adSlot, object);
    }
}
