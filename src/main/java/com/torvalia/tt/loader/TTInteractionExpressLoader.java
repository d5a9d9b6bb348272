/*
 * Loads an interstitial as a full screen video ad and delivers it to a
 * PtgAdNative.InteractionExpressAdListener, wrapped in a TTInteractionExpressAdAdapter with its
 * filter adapter. The only per-ad setup is the slot's download listener; nothing here handles
 * dislike or registers with Lifecycle. Errors follow the other loaders' scheme: 50003 when the SDK
 * loader is missing, 10000 for no-ad codes or a null ad, and otherwise the SDK's own code and
 * message.
 */
package com.torvalia.tt.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.tt.adapter.TTInteractionExpressAdAdapter;
import com.torvalia.tt.config.TTAdManagerHolder;
import com.torvalia.tt.config.TTConfig;
import com.torvalia.tt.filter.TTInteractionExpressAdFilterAdapter;
import com.torvalia.tt.utils.TTErrorUtils;
import com.torvalia.tt.utils.TTSlotBuilder;
import com.torvalia.tt.utils.Transformer;

public class TTInteractionExpressLoader {
    private static final String TAG = "TTInteractionExpressAdManager";

    private final TTAdNative mTTAdNative;

    public TTInteractionExpressLoader(Activity activity) {
        // The activity is used only to create the native loader and is not kept.
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
    }

    private boolean checkRequirement() {
        if (mTTAdNative == null) {
            Logger.e("sdk not init");
            return false;
        }
        return true;
    }

    /**
     * Sets the download listener only when the slot carries a TTConfig with one; otherwise the ad
     * is left as loaded.
     */
    private void configTTAd(@NonNull AdSlot adSlot, @NonNull final TTFullScreenVideoAd ad) {
        // download listener
        TTConfig config = adSlot.getConfig(TTConfig.class);
        if (config != null && config.getDownloadListener() != null) {
            ad.setDownloadListener(Transformer.wrapperAppDownloadListener(config.getDownloadListener()));
        }
    }

    // interstitial ad, loaded as a full screen video ad
    public void loadInteractionExpressAd(final AdSlot adSlot, final PtgAdNative.InteractionExpressAdListener listener) {
        // Fails at once with code 50003 and makes no SDK request.
        if (!checkRequirement()) {
            listener.onError(new AdErrorImpl(50003, "Provider不可用"));
            return;
        }
        mTTAdNative.loadFullScreenVideoAd(TTSlotBuilder.buildInteractionSlot(adSlot),
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Codes that TTErrorUtils.isNoAd accepts become 10000; any other code and
                        // message pass through.
                        if (TTErrorUtils.isNoAd(code)) {
                            listener.onError(new AdErrorImpl(10000, TAG +
                                    " no ad"));
                        } else {
                            listener.onError(new AdErrorImpl(code, message));
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        // A null ad is reported as 10000; a non-null one is delivered as soon as
                        // the SDK reports the load, without waiting for a cache callback.
                        if (ad == null) {
                            listener.onError(new AdErrorImpl(10000,
                                    TAG + " no ad or ad error"));
                            return;
                        }
                        configTTAd(adSlot, ad);
                        // The listener receives the adapter and is also handed to it, so the same
                        // object gets the load result and whatever the adapter passes on.
                        listener.onInteractionAdLoad(new TTInteractionExpressAdAdapter(ad,
                                new TTInteractionExpressAdFilterAdapter(adSlot, ad), listener));

                    }

                    // Both cache notifications are ignored, because the ad was already delivered
                    // on load.
                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }
                });
    }

}
