/*
 * Requests draw-style express ads from KsAdSDK for a slot and reports the outcome to a
 * NativeExpressAdListener. The scene comes from KsSlotBuilder and the load manager answers
 * asynchronously. On success the first ad is split off and wrapped, together with the remaining
 * ads, no-op cache callbacks and a filter factory, in a KsDrawFeedAdAdaptor. An empty answer and
 * an SDK error both reach the listener's onError.
 */
package com.torvalia.ks.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.AdFilterCreator;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.ks.adapter.KsDrawFeedAdAdaptor;
import com.torvalia.ks.filter.KsDrawExpressFilterAdapter;
import com.torvalia.ks.utils.KsSlotBuilder;

import java.lang.ref.WeakReference;
import java.util.List;

public class KsDrawExpressLoader {

    /**
     * Held weakly so a pending load does not keep the context alive; get() yields null once the
     * context has been collected, and that null is what the adaptor then receives.
     */
    private final WeakReference<Context> mContext;

    public KsDrawExpressLoader(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    public void loadDrawExpressAd(AdSlot adSlot, final PtgAdNative.NativeExpressAdListener listener){
        KsScene drawScene = KsSlotBuilder.buildExpressSlot(adSlot);
        KsAdSDK.getLoadManager().loadDrawAd(drawScene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onDrawAdLoad(@Nullable final List<KsDrawAd> list) {
                if (null != list && !list.isEmpty() && list.get(0) != null) {
                    // remove(0) takes the first ad out of the SDK's list, so the adaptor gets it
                    // separately plus only the rest: with three ads loaded, drawAd is the first
                    // and list holds the other two.
                    KsDrawAd drawAd = list.remove(0);
                    listener.onNativeExpressAdLoad(new KsDrawFeedAdAdaptor(mContext.get(), adSlot, drawAd, list,
                            new AdLoadCallback<PtgNativeExpressAd>() {
                                @Override
                                public void onBeforeLoadCacheAd(Context context, AdSlot slot, PtgNativeExpressAd presult) {

                                }

                                @Override
                                public void onAfterLoadCacheAd(Context context, AdSlot slot, PtgNativeExpressAd presult) {

                                }
                            },
                            new AdFilterCreator<KsDrawAd>() {
                                @Override
                                public AdFilterAdapter create(AdSlot slot, KsDrawAd ksDrawAd) {
                                    return new KsDrawExpressFilterAdapter(slot, ksDrawAd);
                                }
                            }));
                } else {
                    // Reached for a null list, an empty list, or a list whose first element is
                    // null.
                    listener.onError(new AdErrorImpl(10000, "TTFeedsAdManager no ad"));
                }
            }

            @Override
            public void onError(int i, String s) {
                listener.onError(new AdErrorImpl(i, s));
            }
        });
    }
}
