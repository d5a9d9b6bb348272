/*
 * Contract for turning each of five KsAdSDK ad object types, together with the slot they were
 * requested for, into the host's shared AdInfo model.
 */
package com.torvalia.ks.parser;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;

public interface KsAdParser {

    /**
     * KsAdParserImp returns null for a null slot or ad, or when the ad data cannot be read.
     */
    AdInfo parseKsDrawExpressAd(AdSlot adSlot, KsDrawAd adInfo);

    AdInfo parseKsInteractionExpressAd(AdSlot adSlot, KsInterstitialAd adInfo);

    AdInfo parseKsNativeExpressAd(AdSlot adSlot, KsFeedAd adInfo);

    AdInfo parseKsRewardVideoAd(AdSlot adSlot, KsRewardVideoAd adInfo);

    AdInfo parseSplashAd(AdSlot adSlot, KsSplashScreenAd adInfo);
}
