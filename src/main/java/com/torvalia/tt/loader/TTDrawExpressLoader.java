/*
 * Loads a draw video express ad with the banner loader's flow, but through loadExpressDrawFeedAd
 * and the draw slot and filter. It holds no activity: checkRequirement tests only the SDK loader,
 * and the activity used for setup comes from the slot's dislike settings. configTTAd runs, for the
 * first ad and for cached ads, only when that interaction activity exists and is not finishing.
 * Without that activity, neither the download listener nor the dislike setup is applied, although
 * the ad is still delivered. Nothing is registered with Lifecycle here.
 */
package com.torvalia.tt.loader;

import android.app.Activity;
import android.content.Context;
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
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.tt.adapter.TTNativeExpressAdAdaptor;
import com.torvalia.tt.config.TTAdManagerHolder;
import com.torvalia.tt.config.TTConfig;
import com.torvalia.tt.config.TTDislikeConfig;
import com.torvalia.tt.filter.TTDrawExpressAdFilterAdapter;
import com.torvalia.tt.utils.TTErrorUtils;
import com.torvalia.tt.utils.TTSlotBuilder;
import com.torvalia.tt.utils.Transformer;

import java.util.List;

public class TTDrawExpressLoader {
    private static final String TAG = "TTDrawExpressAdManager";
    private final TTAdNative mTTAdNative;

    public TTDrawExpressLoader(Context context) {
        // The context is used only to create the native loader and is not kept.
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
    }

    /**
     * The slot argument is not consulted; the only requirement is a non-null SDK loader, and its
     * message is logged without TAG.
     */
    private boolean checkRequirement(AdSlot adSlot) {
        if (mTTAdNative == null) {
            Logger.e("sdk not init");
            return false;
        }
        return true;
    }

    /**
     * Sets the download listener and the dislike dialog and callback on one ad; both callers call
     * it only with a live, non-finishing interaction activity.
     */
    private void configTTAd(@NonNull AdSlot adSlot, @NonNull final TTNativeExpressAd ad) {
        // download listener
        TTConfig config = adSlot.getConfig(TTConfig.class);
        if (config != null && config.getDownloadListener() != null) {
            ad.setDownloadListener(Transformer.wrapperAppDownloadListener(config.getDownloadListener()));
        }
        // dislike
        final TTDislikeConfig.AdDislike adDislike = Transformer.buildAdDislike(adSlot);
        final PtgDislikeDialogAbstract dislikeDialog = adDislike.getCustomDialog();
        if (dislikeDialog != null) {
            // Forwards layout id, layout params and list view ids from the library dialog on each
            // SDK call.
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
            // The interaction callback is re-read and null-checked on every event, so it may be
            // absent or change after registration.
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

    // draw video express ad
    public void loadDrawExpressAd(final AdSlot adSlot, final PtgAdNative.NativeExpressAdListener listener) {
        // Fails at once with code 50003 and makes no SDK request.
        if (!checkRequirement(adSlot)) {
            listener.onError(new AdErrorImpl(50003, "Provider不可用"));
            return;
        }
        mTTAdNative.loadExpressDrawFeedAd(TTSlotBuilder.buildDrawVideoSlot(adSlot),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Codes that TTErrorUtils.isNoAd accepts become 10000; other codes and
                        // messages pass through unchanged.
                        if (TTErrorUtils.isNoAd(code)) {
                            listener.onError(new AdErrorImpl(10000, TAG +
                                    " no ad"));
                        } else {
                            listener.onError(new AdErrorImpl(code, message));
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // Unlike the banner loader, delivery needs no activity, only a non-empty
                        // list whose first element is non-null.
                        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                            listener.onError(new AdErrorImpl(10000,
                                    TAG + " no ad or ad error"));
                            return;
                        }
                        // The first ad is taken out of the list, so the adaptor gets it as the
                        // primary ad and the remaining entries in ads; a list of two leaves one
                        // extra.
                        TTNativeExpressAd ad = ads.remove(0);
                        // The activity comes from the slot's dislike settings; when it is missing
                        // or finishing, the ad is still delivered, only without any setup.
                        Activity iActivity = Transformer.buildAdDislike(adSlot).getInteractionActivity();
                        if (ad != null && iActivity != null && !iActivity.isFinishing()) {
                            configTTAd(adSlot, ad);
                        }
                        TTNativeExpressAdAdaptor adapter =
                                new TTNativeExpressAdAdaptor(adSlot, ad, ads, new AdLoadCallback<PtgNativeExpressAd>() {
                                    @Override
                                    public void onBeforeLoadCacheAd(@NonNull Context context, @NonNull AdSlot adSlot, @NonNull PtgNativeExpressAd cacheAd) {
                                        if (cacheAd instanceof PtgNativeExpressAdWrapper) {
                                            // Re-resolves the activity from the cache-time slot
                                            // and checks the wrapped reference's type before the
                                            // cast, so a wrapper around anything else is left
                                            // alone.
                                            Activity iActivity = Transformer.buildAdDislike(adSlot).getInteractionActivity();
                                            Object reference = ((PtgNativeExpressAdWrapper<?>) cacheAd).getReference();
                                            if (reference instanceof TTNativeExpressAd) {
                                                if (iActivity != null && !iActivity.isFinishing()) {
                                                    configTTAd(adSlot, ((TTNativeExpressAd) reference));
                                                }
                                            }
                                        }
                                    }

                                    // Empty, so cached draw ads get no lifecycle tracking.
                                    @Override
                                    public void onAfterLoadCacheAd(@NonNull Context context, @NonNull AdSlot cacheAdSlot, @NonNull PtgNativeExpressAd cacheAd) {

                                    }
                                }, new AdFilterCreator<TTNativeExpressAd>() {
                                    @Override
                                    public AdFilterAdapter<TTNativeExpressAd> create(AdSlot slot, TTNativeExpressAd ad) {
                                        // Supplies the draw-specific filter adapter for each slot
                                        // and ad.
                                        return new TTDrawExpressAdFilterAdapter(slot, ad);
                                    }
                                });
                        // Unlike the banner loader, the adaptor is not registered with Lifecycle
                        // after delivery.
                        listener.onNativeExpressAdLoad(adapter);
                    }
                });
    }
}
