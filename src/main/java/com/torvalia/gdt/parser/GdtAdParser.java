/*
 * Contract for turning each kind of GDT ad object, together with its AdSlot, into the SDK's
 * AdInfo. GdtAdParseUtils holds one implementation and may replace it with a plugin class that
 * implements this interface.
 */
package com.torvalia.gdt.parser;

import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

public interface GdtAdParser {

    AdInfo parseUnifiedBannerAd(AdSlot adSlot, UnifiedBannerView view);

    AdInfo parseNativeExpressAD(AdSlot adSlot, NativeExpressADView view);

    AdInfo parseRenderAd(AdSlot adSlot, NativeUnifiedADData data);

    AdInfo parseInteractionAD(AdSlot adSlot, UnifiedInterstitialAD ad);

    AdInfo parseRewardVideoAd(AdSlot adSlot, RewardVideoAD ad);

    AdInfo parseSplashAd(AdSlot adSlot, SplashAD ad);
}
