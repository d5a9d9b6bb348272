/*
 * Loads a single configured feed ad from KsAdSDK, sized to the slot, and delivers it to a
 * NativeExpressAdListener inside a KsNativeExpressAdAdaptor. A null context fails at once.
 * Otherwise the scene is built from the slot's code id and width, and the SDK calls back
 * asynchronously. Then either the first ad is wrapped with no-op cache callbacks and a filter
 * factory, or the listener gets an error.
 */
package com.torvalia.ks.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.AdFilterCreator;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.ScreenUtils;
import com.torvalia.ks.adapter.KsNativeExpressAdAdaptor;
import com.torvalia.ks.filter.KsNativeExpressAdFilterAdapter;

import java.util.List;

public class KsNativeExpressLoader {

    private static final String TAG = "KsNativeExpressLoader";

    public void loadNativeExpressAd(final Context context, final AdSlot adSlot, final PtgAdNative.NativeExpressAdListener listener) {
        if (context == null) {
            listener.onError(new AdErrorImpl(50003, "上下文异常！"));
            return;
        }
        // The express view width is used when it is non-zero, else the image width, and the value
        // is converted from dp to pixels: with express width 0 and image width 360, the scene asks
        // for dp2px(360).
        int adWidth = ScreenUtils.dp2px(adSlot.getExpressViewAcceptedWidth() != 0 ? adSlot.getExpressViewAcceptedWidth() : adSlot.getImgAcceptedWidth());
        KsScene scene = new KsScene.Builder(Long.parseLong(adSlot.getCodeId()))
                .adNum(1)
                .width(adWidth)
                .build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(new AdErrorImpl(i, s));
                }
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    // Unlike the draw loader, the first ad is read with get(0) and not removed, so
                    // the list passed to the adaptor still contains ksFeedAd itself.
                    KsFeedAd ksFeedAd = list.get(0);
                    listener.onNativeExpressAdLoad(new KsNativeExpressAdAdaptor(
                            context, adSlot, ksFeedAd, list, new AdLoadCallback<PtgNativeExpressAd>() {
                        @Override
                        public void onBeforeLoadCacheAd(Context context, AdSlot slot, PtgNativeExpressAd presult) {

                        }

                        @Override
                        public void onAfterLoadCacheAd(Context context, AdSlot slot, PtgNativeExpressAd presult) {

                        }
                    }, new AdFilterCreator<KsFeedAd>() {
                        @Override
                        public AdFilterAdapter create(AdSlot slot, KsFeedAd ksFeedAd) {
                            return new KsNativeExpressAdFilterAdapter(slot, ksFeedAd);
                        }
                    }));
                } else {
                    // Covers a null list, an empty list and a null first element alike.
                    listener.onError(new AdErrorImpl(10000, "KS no ad"));
                }
            }
        });
    }

}
