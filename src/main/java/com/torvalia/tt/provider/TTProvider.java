/*
 * Adapts the PtgAdNative entry points to the TT SDK loaders. Every load method runs the same
 * sequence: verify that the SDK context and a non-empty TT app id are present, lazily initialise
 * TTAdManagerHolder once per provider through an atomic flag, then hand the slot and listener to a
 * freshly created loader for that format. Exceptions thrown synchronously while starting a load
 * are turned into listener errors with code -1. Brand cards, flip and scroll marquee text,
 * interactive activity pages and render-interactive ads are not loaded at all and answer with an
 * error whose what value is 10.
 */
package com.torvalia.tt.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.model.AdErrorBuilder;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgAdRender;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.tt.config.TTAdManagerHolder;
import com.torvalia.tt.loader.TTBannerExpressLoader;
import com.torvalia.tt.loader.TTDrawExpressLoader;
import com.torvalia.tt.loader.TTFeedsAdLoader;
import com.torvalia.tt.loader.TTInteractionExpressLoader;
import com.torvalia.tt.loader.TTNativeExpressAdLoader;
import com.torvalia.tt.loader.TTRewardVideoAdLoader;
import com.torvalia.tt.loader.TTSplashAdLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public class TTProvider implements PtgAdNative {
    /**
     * Set to true by the first checkInit call and never reset, so later calls skip initialisation.
     */
    private final AtomicBoolean hasInit = new AtomicBoolean();

    private void checkInit() {
        // compareAndSet lets only one thread win even when two loads start at once, so
        // TTAdManagerHolder.init runs at most once per provider.
        if (hasInit.compareAndSet(false, true)) {
            TTAdManagerHolder.init(PtgAdSdk.getContext());
            Logger.d("init TTProvider");
        }
    }

    /**
     * 检查初始化条件是否异常，异常时回调Error并返回true
     */
    private boolean checkInitConditionsFail(com.torvalia.adsdk.lib.interf.Error error) {
        // The app id is read only when a context exists, because of the short-circuit &&; with no
        // context isValId is false too.
        boolean hasContext = PtgAdSdk.getContext() != null;
        boolean isValId = hasContext && !TextUtils.isEmpty(PtgAdSdk.getConfig().getTtAppId());

        if (!hasContext || !isValId) {
            if (error != null) {
                // Reported with code 50006; a null error callback, as passed by init, only
                // suppresses the report and true is still returned.
                error.onError(new AdErrorImpl(50006, "TTid 未初始化"));
            }
            return true;
        }
        return false;
    }

    /**
     * 返回SDK的名称
     */
    @Override
    public String getName() {
        return "tt";
    }

    @Override
    public void init(Context context) {
        // No listener exists here, so a failed check just returns silently and initialisation
        // waits for a later call whose check passes.
        if (checkInitConditionsFail(null)) {
            return;
        }
        // Reached only when the context and app id are present, so the flag is never set by a
        // failing call.
        checkInit();
    }

    @Override
    public void loadSplashAd(Activity activity, AdSlot slot, @NonNull com.torvalia.adsdk.lib.provider.PtgAdNative.SplashAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }

        // Initialisation happens before the loader is created, so any load runs after
        // TTAdManagerHolder.init has been called.
        checkInit();
        try {
            new TTSplashAdLoader(activity).loadSplashAd(slot, listener);
        } catch (Exception e) {
            // The listener is annotated @NonNull but is still null-checked before the error
            // callback.
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadNativeExpressAd(Context context, AdSlot slot, @NonNull com.torvalia.adsdk.lib.provider.PtgAdNative.NativeExpressAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }

        checkInit();
        try {
            // Native express loading takes a Context, while the splash, banner, draw and
            // interaction loaders are built from an Activity.
            new TTNativeExpressAdLoader(context).loadNativeExpressAd(slot, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadBannerExpressAd(Activity activity, AdSlot slot, @NonNull com.torvalia.adsdk.lib.provider.PtgAdNative.NativeExpressAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }

        checkInit();
        try {
            new TTBannerExpressLoader(activity).loadBannerExpressAd(slot, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadRewardVideoAd(Context context, AdSlot adSlot, @NonNull com.torvalia.adsdk.lib.provider.PtgAdNative.RewardVideoAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }

        checkInit();
        try {
            new TTRewardVideoAdLoader(context).loadRewardVideoAd(adSlot, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadDrawExpressAd(Activity activity, AdSlot slot, @NonNull com.torvalia.adsdk.lib.provider.PtgAdNative.NativeExpressAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }

        checkInit();
        try {
            new TTDrawExpressLoader(activity).loadDrawExpressAd(slot, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadInteractionExpressAd(Activity activity, AdSlot slot, @NonNull com.torvalia.adsdk.lib.provider.PtgAdNative.InteractionExpressAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }

        checkInit();
        try {
            new TTInteractionExpressLoader(activity).loadInteractionExpressAd(slot, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadBrandCard(Context context, AdSlot slot, PtgAdRender.BrandCardAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }
        checkInit();
        // Unsupported format: after the same checks, the error is built from the slot with what 10
        // and a message naming the method.
        if (listener != null) {
            listener.onError(new AdErrorBuilder(slot).what(10).errMsg("loadBrandCard(csj) is not support").build());
        }
    }

    @Override
    public void loadFlipMarqueeText(Context context, AdSlot slot, PtgAdRender.FlipMarqueeAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }
        checkInit();
        if (listener != null) {
            listener.onError(new AdErrorBuilder(slot).what(10).errMsg("loadFlipMarqueeText(csj) is not support").build());
        }
    }

    @Override
    public void loadScrollMarqueeText(Context context, AdSlot slot, PtgAdRender.ScrollMarqueeAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }
        checkInit();
        if (listener != null) {
            listener.onError(new AdErrorBuilder(slot).what(10).errMsg("loadScrollMarqueeText(csj) is not support").build());
        }
    }

    @Override
    public void loadInteractiveActivityPage(Context context, AdSlot slot, PtgAdNative.InteractiveActivityAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }
        checkInit();
        if (listener != null) {
            listener.onError(new AdErrorBuilder(slot).what(10).errMsg("loadLuckyPage(csj) is not support").build());
        }
    }

    @Override
    public void loadRenderInteractiveAd(Context context, AdSlot slot, PtgAdRender.RenderInteractiveAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }
        checkInit();
        // As with the other unsupported formats nothing is loaded, yet checkInit still runs, so
        // calling this initialises the TT SDK.
        if (listener != null) {
            listener.onError(new AdErrorBuilder(slot).what(10).errMsg("loadRenderInteractiveAd(csj) is not support").build());
        }
    }

    @Override
    public void loadAutoRenderAd(Context context, AdSlot slot, @NonNull PtgAdNative.FeedAdListener listener) {
        if (checkInitConditionsFail(listener)) {
            return;
        }
        checkInit();
        try {
            // Auto-render ads are served by the feed loader, the only caller here of
            // TTFeedsAdLoader.
            new TTFeedsAdLoader(context).loadAutoRenderAd(slot, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }
}
