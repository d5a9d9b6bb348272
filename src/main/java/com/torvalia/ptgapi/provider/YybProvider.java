/*
 * Ad provider registered under the name "yyb" in the PtgAdNative interface. Only getName has a
 * body; init and every load method are empty, so no request is made and no listener passed to them
 * is ever called back. A caller choosing this provider therefore gets neither an ad nor an error
 * from any load.
 */
package com.torvalia.ptgapi.provider;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.torvalia.adsdk.lib.interf.PtgAdRender;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;

public class YybProvider implements PtgAdNative {
    /**
     * getName returns this constant, and the provider is identified by it.
     */
    static final String providerName = "yyb";

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public String getName() {
        return providerName;
    }

    /**
     * Empty, so nothing needs to run before the load methods.
     */
    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void init(Context context) {
    }

    /**
     * Empty: feedAdListener gets no onError or load callback, so a caller waiting on it is never
     * notified.
     */
    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadAutoRenderAd(Context context, AdSlot adSlot, @NonNull PtgAdNative.FeedAdListener feedAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadBannerExpressAd(Activity activity, AdSlot adSlot, @NonNull PtgAdNative.NativeExpressAdListener nativeExpressAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadBrandCard(Context context, AdSlot adSlot, PtgAdRender.BrandCardAdListener brandCardAdListener) {
    }

    /**
     * Empty like the other load methods; the listener is kept nowhere.
     */
    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadDrawExpressAd(Activity activity, AdSlot adSlot, @NonNull PtgAdNative.NativeExpressAdListener nativeExpressAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadFlipMarqueeText(Context context, AdSlot adSlot, PtgAdRender.FlipMarqueeAdListener flipMarqueeAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadInteractionExpressAd(Activity activity, AdSlot adSlot, @NonNull PtgAdNative.InteractionExpressAdListener interactionExpressAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadInteractiveActivityPage(Context context, AdSlot adSlot, PtgAdNative.InteractiveActivityAdListener interactiveActivityAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadNativeExpressAd(Context context, AdSlot adSlot, @NonNull PtgAdNative.NativeExpressAdListener nativeExpressAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadRenderInteractiveAd(Context context, AdSlot adSlot, PtgAdRender.RenderInteractiveAdListener renderInteractiveAdListener) {
    }

    /**
     * Empty: the reward video listener gets no callback.
     */
    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadRewardVideoAd(Context context, AdSlot adSlot, @NonNull PtgAdNative.RewardVideoAdListener rewardVideoAdListener) {
    }

    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadScrollMarqueeText(Context context, AdSlot adSlot, PtgAdRender.ScrollMarqueeAdListener scrollMarqueeAdListener) {
    }

    /**
     * Empty: the splash listener gets no callback, so a caller must not wait on it to leave a
     * splash screen.
     */
    @Override // com.torvalia.adsdk.lib.provider.PtgAdNative
    public void loadSplashAd(Activity activity, AdSlot adSlot, @NonNull PtgAdNative.SplashAdListener splashAdListener) {
    }
}
