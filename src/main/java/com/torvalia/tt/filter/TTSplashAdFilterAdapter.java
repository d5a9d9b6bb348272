/*
 * Adapts a TT splash ad to SimpleAdFilterAdapter. It converts the ad to an AdInfo through
 * TTAdParserUtils.parseTTSplashAd, using the ad slot given at construction.
 */
package com.torvalia.tt.filter;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.security.SimpleAdFilterAdapter;
import com.torvalia.tt.utils.TTAdParserUtils;

public class TTSplashAdFilterAdapter extends SimpleAdFilterAdapter<TTSplashAd> {
    private final AdSlot adSlot;
    private final TTSplashAd ttSplashAd;

    public TTSplashAdFilterAdapter(AdSlot sourceAdSlot, TTSplashAd sourceAdObject) {
        super(sourceAdObject);
        adSlot = sourceAdSlot;
        ttSplashAd = sourceAdObject;
    }

    @Override
    public AdInfo parseAdObject(TTSplashAd object) {
        // Parses the splash ad stored by the constructor; the object argument is never read.
        return TTAdParserUtils.parseTTSplashAd(adSlot, ttSplashAd);
    }
}
