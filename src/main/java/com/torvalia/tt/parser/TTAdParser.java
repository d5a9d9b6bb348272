/*
 * Declares one conversion per TT ad format, each turning a loaded TT SDK ad plus the slot it was
 * requested for into the common AdInfo model; banner, native express and draw all take
 * TTNativeExpressAd.
 */
package com.torvalia.tt.parser;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;

public interface TTAdParser {

    AdInfo parseTTSplashAd(AdSlot slot, TTSplashAd ad);

    AdInfo parseTTBannerAd(AdSlot slot, TTNativeExpressAd ad);

    AdInfo parseTTRewardVideoAd(AdSlot slot, TTRewardVideoAd ad);

    AdInfo parseTTNativeExpressAd(AdSlot slot, TTNativeExpressAd ad);

    AdInfo parseTTInteractionExpressAd(AdSlot slot, TTFullScreenVideoAd ad);

    AdInfo parseTTDrawExpressAd(AdSlot slot, TTNativeExpressAd ad);

}
