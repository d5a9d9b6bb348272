/*
 * Loads one banner express ad through the TTAdNative built from the activity and hands it to a
 * PtgAdNative.NativeExpressAdListener, wrapped in a TTNativeExpressAdAdaptor. loadBannerExpressAd
 * first checks that the activity is still reachable and the native loader exists. It then maps SDK
 * errors and empty results to AdErrorImpl codes. On success the first ad is set up by configTTAd
 * with the slot's download listener and dislike dialog and callback. The rest of the list goes to
 * the adaptor, whose cache callbacks set up and track those ads, and the adaptor itself is
 * registered with Lifecycle against the loading activity.
 */
package com.torvalia.tt.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.AdFilterCreator;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAdWrapper;
import com.torvalia.adsdk.lib.lifecycle.AdDestroyTracker;
import com.torvalia.adsdk.lib.lifecycle.Lifecycle;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.tt.adapter.TTNativeExpressAdAdaptor;
import com.torvalia.tt.config.TTAdManagerHolder;
import com.torvalia.tt.config.TTConfig;
import com.torvalia.tt.config.TTDislikeConfig;
import com.torvalia.tt.filter.TTBannerExpressAdFilterAdapter;
import com.torvalia.tt.utils.TTErrorUtils;
import com.torvalia.tt.utils.TTSlotBuilder;
import com.torvalia.tt.utils.Transformer;

import java.lang.ref.WeakReference;
import java.util.List;

public class TTBannerExpressLoader {
    private static final String TAG = "TTBannerExpressManager";
    private final TTAdNative mTTAdNative;
    /**
     * A weak reference does not stop the activity from being collected, so every use re-reads it
     * and treats a cleared reference as unavailable.
     */
    private final WeakReference<Activity> activity;

    public TTBannerExpressLoader(Activity activity) {
        this.activity = new WeakReference<>(activity);
        // A null result here is what checkRequirement later reports as sdk not init.
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
    }

    /**
     * Returns true only when neither check set an error tip. The activity check runs first, so a
     * lost activity is the one logged even if the SDK loader is also missing; the caller turns
     * false into error 50003.
     */
    private boolean checkRequirement() {
        String errorTip0 = null;
        if (activity == null || activity.get() == null) {
            errorTip0 = "context is null";
        } else if (mTTAdNative == null) {
            errorTip0 = "sdk not init";
        }

        if (TextUtils.isEmpty(errorTip0)) {
            return true;
        }
        Logger.e(TAG, errorTip0);
        return false;
    }

    /**
     * Applies the slot's optional settings to one SDK ad, for the first loaded ad and again for
     * each cached ad. Each setting is skipped when its config piece is absent, so a slot without
     * TTConfig or dislike settings leaves the ad untouched.
     */
    private void configTTAd(@NonNull AdSlot adSlot, @NonNull final TTNativeExpressAd ad) {
        // download listener
        TTConfig config = adSlot.getConfig(TTConfig.class);
        if (config != null && config.getDownloadListener() != null) {
            ad.setDownloadListener(Transformer.wrapperAppDownloadListener(config.getDownloadListener()));
        }
        // dislike
        final TTDislikeConfig.AdDislike adDislike = Transformer.buildAdDislike(adSlot);
        // The result of buildAdDislike is dereferenced without a null check, so this code relies
        // on it returning an object even when the slot has no dislike settings.
        final PtgDislikeDialogAbstract dislikeDialog = adDislike.getCustomDialog();
        if (dislikeDialog != null) {
            // Adapts the library dialog to the SDK's abstract dialog by forwarding the layout id,
            // layout params and dislike list view ids on every call rather than copying them once.
            ad.setDislikeDialog(new TTDislikeDialogAbstract(dislikeDialog.getContext()) {
                @Override
                public int getLayoutId() {
                    return dislikeDialog.getLayoutId();
                }

                @Override
                public ViewGroup.LayoutParams getLayoutParams() {
                    return dislikeDialog.getLayoutParams();
                }

                @Override
                public int[] getTTDislikeListViewIds() {
                    return dislikeDialog.getPtgDislikeListViewIds();
                }
            });
        }
        final Activity iActivity = adDislike.getInteractionActivity();
        if (iActivity != null) {
            // Each event re-reads the interaction callback and forwards only when it is set, so
            // the callback may be absent or replaced after registration without failing here.
            ad.setDislikeCallback(iActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    if (adDislike.getInteractionCallback() != null) {
                        adDislike.getInteractionCallback().onCancel();
                    }
                }

                @Override
                public void onSelected(int i, String s, boolean b) {
                    if (adDislike.getInteractionCallback() != null) {
                        adDislike.getInteractionCallback().onSelected(i, s, b);
                    }
                }

                @Override
                public void onShow() {
                    if (adDislike.getInteractionCallback() != null) {
                        adDislike.getInteractionCallback().onShow();
                    }
                }
            });
        }
    }

    // native banner express ad
    public void loadBannerExpressAd(final AdSlot adSlot, final PtgAdNative.NativeExpressAdListener listener) {
        // Fails at once through the listener with code 50003, so no SDK request is made.
        if (!checkRequirement()) {
            listener.onError(new AdErrorImpl(50003, "Provider不可用"));
            return;
        }
        mTTAdNative.loadBannerExpressAd(TTSlotBuilder.buildBannerSlot(adSlot),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Codes that TTErrorUtils.isNoAd accepts collapse into 10000; any other
                        // SDK code and message pass through as they are.
                        if (TTErrorUtils.isNoAd(code)) {
                            listener.onError(new AdErrorImpl(10000, TAG +
                                    "no ad"));
                        } else {
                            listener.onError(new AdErrorImpl(code, message));
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // The activity is re-read at delivery because the load is asynchronous; if
                        // it was collected meanwhile, the result is reported as error 10000 even
                        // though ads arrived.
                        Activity iActivity = activity.get();
                        if (ads == null || ads.isEmpty() || ads.get(0) == null || iActivity == null) {
                            listener.onError(new AdErrorImpl(10000,
                                    TAG + " no ad or ad error"));
                            return;
                        }
                        // remove(0) takes the first ad out of the SDK list, so ads now holds only
                        // the extras; for example, a list of three leaves one primary ad and two
                        // in ads for the adaptor.
                        TTNativeExpressAd ad = ads.remove(0);
                        if (ad != null) {
                            configTTAd(adSlot, ad);
                        }
                        TTNativeExpressAdAdaptor adapter =
                                new TTNativeExpressAdAdaptor(adSlot, ad, ads, new AdLoadCallback<PtgNativeExpressAd>() {
                                        // Configures the TTNativeExpressAd inside a cached
                                        // wrapper, using the slot passed at cache time rather than
                                        // the slot of the first load.
                                        @Override
                                        public void onBeforeLoadCacheAd(@NonNull Context context, @NonNull AdSlot adSlot, @NonNull PtgNativeExpressAd cacheAd) {
                                            if (cacheAd instanceof PtgNativeExpressAdWrapper) {
                                                configTTAd(adSlot, ((TTNativeExpressAd) ((PtgNativeExpressAdWrapper<?>) cacheAd).getReference()));
                                            }
                                        }

                                        @Override
                                        public void onAfterLoadCacheAd(@NonNull Context context, @NonNull AdSlot cacheAdSlot, @NonNull PtgNativeExpressAd cacheAd) {
                                            // Only an Activity context can be registered with
                                            // Lifecycle, so cached ads loaded with any other
                                            // context get no tracker.
                                            if (context instanceof Activity) {
                                                Lifecycle.getInstance().register((Activity) context, new AdDestroyTracker(cacheAd));
                                            }
                                        }
                                    }, new AdFilterCreator<TTNativeExpressAd>() {
                                    // Supplies the banner-specific filter adapter for each slot
                                    // and ad the adaptor asks about.
                                    @Override
                                    public AdFilterAdapter<TTNativeExpressAd> create(AdSlot slot, TTNativeExpressAd ad) {
                                        return new TTBannerExpressAdFilterAdapter(slot, ad);
                                    }
                                });
                        // The listener receives the adaptor before it is registered with Lifecycle
                        // against the activity read at delivery.
                        listener.onNativeExpressAdLoad(adapter);
                        Lifecycle.getInstance().register(iActivity, new AdDestroyTracker(adapter));
                    }
                });
    }

}
