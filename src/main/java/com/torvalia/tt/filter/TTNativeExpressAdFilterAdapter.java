/*
 * Adapts a TT native express ad to SimpleAdFilterAdapter. It converts the ad to an AdInfo through
 * TTAdParserUtils.parseTTNativeExpressAd, using the ad slot kept from construction.
 */
package com.torvalia.tt.filter;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.tt.utils.TTAdParserUtils;

public class TTNativeExpressAdFilterAdapter extends SimpleAdFilterAdapter<TTNativeExpressAd> {
    private final AdSlot adSlot;
    private final TTNativeExpressAd ttAdNative;

    public TTNativeExpressAdFilterAdapter(AdSlot sourceAdSlot, TTNativeExpressAd sourceAdObject) {
        super(sourceAdObject);
        this.adSlot = sourceAdSlot;
        this.ttAdNative = sourceAdObject;
    }

    @Override
    public AdInfo parseAdObject(TTNativeExpressAd object) {
        // Parses the instance stored by the constructor; the object argument is never read.
        return TTAdParserUtils.parseTTNativeExpressAd(adSlot, ttAdNative);
    }
}
