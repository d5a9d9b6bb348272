/*
 * Wraps a TTFullScreenVideoAd for SimpleAdFilterAdapter. It turns the ad into an AdInfo with
 * TTAdParserUtils.parseTTInteractionExpressAd, using the ad slot supplied at construction.
 */
package com.torvalia.tt.filter;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.tt.utils.TTAdParserUtils;

public class TTInteractionExpressAdFilterAdapter extends SimpleAdFilterAdapter<TTFullScreenVideoAd> {
    private final AdSlot adSlot;
    private final TTFullScreenVideoAd ttAdNative;

    public TTInteractionExpressAdFilterAdapter(AdSlot sourceAdSlot, TTFullScreenVideoAd sourceAdObject) {
        super(sourceAdObject);
        this.adSlot = sourceAdSlot;
        this.ttAdNative = sourceAdObject;
    }

    @Override
    public AdInfo parseAdObject(TTFullScreenVideoAd object) {
        // Parses the instance stored by the constructor; the object argument is never read.
        return TTAdParserUtils.parseTTInteractionExpressAd(adSlot, ttAdNative);
    }
}
