/*
 * Adapts the ks ad SDK to the host PtgAdNative interface. Every entry point first checks that the
 * host SDK has a context and a Ks app id, and reports code 50006 to the listener if either is
 * missing. It then calls checkInit, which runs KsAdSDK.init once per provider instance using
 * values from PtgAdSdk.getConfig(). Draw, interaction, native express, reward video and splash
 * requests go to a new loader created for each call. The remaining formats answer at once through
 * the listener's onError.
 */
package com.torvalia.ks.provider;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.model.AdErrorBuilder;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.Error;
import com.torvalia.adsdk.lib.interf.PtgAdRender;
import com.torvalia.adsdk.lib.interf.PtgCustomController;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.ks.loader.KsDrawExpressLoader;
import com.torvalia.ks.loader.KsInteractionExpressLoader;
import com.torvalia.ks.loader.KsNativeExpressLoader;
import com.torvalia.ks.loader.KsRewardVideoAdLoader;
import com.torvalia.ks.loader.KsSplashADLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KsProvider implements PtgAdNative {
    private final String TAG = "KsProvider ";
    /**
     * Returned by getName and appended directly, with no separator, to the unsupported-format
     * messages built in callErrorListener.
     */
    private final String providerName = "ks";
    /**
     * Per-instance flag read by checkInit. It becomes true before KsAdSDK.init runs, so an init
     * that throws is logged but never attempted again by this instance.
     */
    private final AtomicBoolean hasInit = new AtomicBoolean();

    @Override
    public String getName() {
        return providerName;
    }

    /**
     * The null listener means a missing context or app id ends init silently, with nothing
     * reported to anyone.
     */
    @Override
    public void init(Context context) {
        if (checkInitConditionsFail(null)) {
            return;
        }
        checkInit();
    }

    /**
     * Unsupported format: the SDK is still initialised first, then the listener receives the
     * what(10) error built by callErrorListener.
     */
    @Override
    public void loadAutoRenderAd(Context context, AdSlot slot, FeedAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        // Passing slot lets AdErrorBuilder attach the request's slot to the reported error.
        callErrorListener("KsProvider loadAutoRenderAd", slot, adListener);
    }

    @Override
    public void loadBannerExpressAd(Activity activity, AdSlot slot, NativeExpressAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        callErrorListener("KsProvider loadBannerExpressAd", slot, adListener);
    }

    /**
     * Follows the same unsupported path as loadAutoRenderAd; only the method text in the message
     * differs.
     */
    @Override
    public void loadBrandCard(Context context, AdSlot slot, PtgAdRender.BrandCardAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        callErrorListener("KsProvider loadBrandCard", slot, adListener);
    }

    /**
     * Only exceptions thrown while constructing or starting KsDrawExpressLoader are caught here.
     * Each becomes AdErrorImpl(-1, message); with a null listener the exception is dropped without
     * logging.
     */
    @Override
    public void loadDrawExpressAd(Activity activity, AdSlot slot, NativeExpressAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        try {
            Logger.d(TAG, "loadDrawExpressAd ptg-Ks start loading...");
            // A fresh loader wraps the given activity for each request, so no loader state carries
            // over between calls.
            new KsDrawExpressLoader(activity).loadDrawExpressAd(slot, adListener);
        } catch (Exception e) {
            if (adListener != null) {
                Logger.e(TAG, "loadDrawExpressAd ptg-Ks" + e.getMessage());
                adListener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadFlipMarqueeText(Context context, AdSlot slot, PtgAdRender.FlipMarqueeAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        callErrorListener("KsProvider loadFlipMarqueeText", slot, adListener);
    }

    @Override
    public void loadInteractionExpressAd(Activity activity, AdSlot slot, InteractionExpressAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        try {
            Logger.d(TAG, "loadInteractionExpressAd ptg-Ks start loading...");
            // Same catch-and-report pattern as the draw path, with the interaction loader also
            // built from the activity.
            new KsInteractionExpressLoader(activity).loadInteractionExpressAd(slot, adListener);
        } catch (Exception e) {
            if (adListener != null) {
                Logger.e(TAG, "loadInteractionExpressAd ptg-Ks" + e.getMessage());
                adListener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    /**
     * Once the preconditions pass and init has run, this format is always answered with code
     * 50012, since there is no loader for it; a null listener receives nothing.
     */
    @Override
    public void loadInteractiveActivityPage(Context context, AdSlot slot, InteractiveActivityAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        if (adListener != null) {
            Logger.d(TAG, "loadInteractiveActivityPage ks does not support LuckPage.");
            adListener.onError(new AdErrorImpl(50012, "ks does not support LuckPage"));
        }
    }

    @Override
    public void loadNativeExpressAd(Context context, AdSlot slot, NativeExpressAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        try {
            Logger.d(TAG, "loadNativeExpressAd ptg-Ks start loading...");
            // The native express loader is built without arguments and receives the context in its
            // load call instead.
            new KsNativeExpressLoader().loadNativeExpressAd(context, slot, adListener);
        } catch (Exception e) {
            if (adListener != null) {
                // Failures here log at debug level, whereas the draw and interaction paths log
                // through Logger.e.
                Logger.d(TAG, "loadNativeExpressAd ptg-Ks" + e.getMessage());
                adListener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadRenderInteractiveAd(Context context, AdSlot slot, PtgAdRender.RenderInteractiveAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        callErrorListener("KsProvider loadRenderInteractiveAd", slot, adListener);
    }

    @Override
    public void loadRewardVideoAd(Context context, AdSlot slot, RewardVideoAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        try {
            Logger.d(TAG, "loadRewardVideoAd ptg-Ks start loading...");
            // The reward video loader takes the context at construction rather than in the load
            // call.
            new KsRewardVideoAdLoader(context).loadRewardVideoAd(slot, adListener);
        } catch (Exception e) {
            if (adListener != null) {
                Logger.d(TAG, "loadRewardVideoAd ptg-Ks" + e.getMessage());
                adListener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    @Override
    public void loadScrollMarqueeText(Context context, AdSlot slot, PtgAdRender.ScrollMarqueeAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        callErrorListener("KsProvider loadScrollMarqueeText", slot, adListener);
    }

    @Override
    public void loadSplashAd(Activity activity, AdSlot slot, SplashAdListener adListener) {
        if (checkInitConditionsFail(adListener)) {
            return;
        }
        checkInit();
        // A splash needs a container on the slot; without one the listener gets code 50000 and no
        // loader is created.
        if (slot.getAdContainer() == null) {
            Logger.d(TAG, "loadSplashAd no container provider.");
            adListener.onError(new AdErrorImpl(50000, "no container provider."));
            return;
        }
        try {
            Logger.d(TAG, "loadSplashAd ptg-Ks start loading...");
            // The activity and slot are both handed to the loader call; the loader is created
            // fresh each time.
            new KsSplashADLoader().loadSplashAd(activity, slot, adListener);
        } catch (Exception e) {
            if (adListener != null) {
                Logger.d(TAG, "loadSplashAd ptg-Ks" + e.getMessage());
                adListener.onError(new AdErrorImpl(-1, e.getMessage()));
            }
        }
    }

    /**
     * Reports an unsupported format. The error is built from the slot with what(10), and the
     * message joins method and providerName directly, so "KsProvider loadBrandCard" yields
     * "(KsProvider loadBrandCardks) is not support". A null listener makes the call a no-op.
     */
    private void callErrorListener(String method, AdSlot slot, Error adListener) {
        if (adListener != null) {
            adListener.onError(new AdErrorBuilder(slot).what(10)
                    .errMsg("(" + method + providerName + ") is not support")
                    .build());
        }
    }

    /**
     * Returns true, meaning the call should stop, when PtgAdSdk has no context or the configured
     * Ks app id is null or empty, since TextUtils.isEmpty covers both. Only a non-null listener is
     * told, with code 50006.
     */
    private boolean checkInitConditionsFail(Error adListener) {
        if (PtgAdSdk.getContext() == null || TextUtils.isEmpty(PtgAdSdk.getConfig().getKsAppId())) {
            if (adListener != null) {
                Logger.d(TAG, "checkInitConditionsFail KsAppId uninitialized.");
                adListener.onError(new AdErrorImpl(50006, "KsAppId uninitialized"));
            }
            return true;
        }
        return false;
    }

    private void checkInit() {
        // compareAndSet lets exactly one caller through per instance. Later or concurrent callers
        // return at once, possibly before that first KsAdSDK.init call has finished.
        if (!hasInit.compareAndSet(false, true)) {
            return;
        }
        try {
            String appId = PtgAdSdk.getConfig().getKsAppId();
            String appName = PtgAdSdk.getConfig().getAppName();
            // Notifications are always enabled; debug mode follows the host config.
            SdkConfig.Builder sdkConfigBuilder = new SdkConfig.Builder()
                    .appId(appId).appName(appName).showNotification(true)
                    .debug(PtgAdSdk.getConfig().isDebug());

            // Without a host PtgCustomController, no customController is set on the builder.
            KsCustomController ksCustomController = buildKsCustomController(PtgAdSdk.getConfig().getPtgCustomController());
            if (ksCustomController != null) {
                sdkConfigBuilder.customController(ksCustomController);
            }
            KsAdSDK.init(PtgAdSdk.getContext(), sdkConfigBuilder.build());
            Logger.d(TAG, "[Init] int ptg-Ks success");
        } catch (Exception e) {
            // Any exception from reading the config or from KsAdSDK.init is logged under the
            // shared PTG_AD_LOG tag and swallowed; hasInit stays true.
            Logger.e("PTG_AD_LOG", "ksProvider initialized fail " + e.getMessage());
        }
    }

    /**
     * Returns null when the host supplies no controller. Otherwise it returns an anonymous
     * KsCustomController that answers each permission question and device value by delegating to
     * the host controller captured here.
     */
    private static KsCustomController buildKsCustomController(PtgCustomController ptgCustomController) {
        if (ptgCustomController == null) {
            return null;
        }
        return new KsCustomController() {
            @Override
            public boolean canReadLocation() {
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKObtainLocation();
                }
                return super.canReadLocation();
            }

            @Override
            public Location getLocation() {
                // Prefers the host-supplied location. When the host supplies none, a fixed (0, 0)
                // location from getLocationDefault is returned rather than calling
                // super.getLocation().
                if (ptgCustomController != null) {
                    if (ptgCustomController.getMediaLocation() != null) {
                        return ptgCustomController.getMediaLocation();
                    }
                    return getLocationDefault();
                }
                return super.getLocation();
            }

            @Override
            public boolean canUsePhoneState() {
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKObtainPhoneInfo();
                }
                return super.canUsePhoneState();
            }

            // Identifier getters hand over whatever the host returns, including null, with no
            // validation or formatting.
            @Override
            public String getImei() {
                if (ptgCustomController != null) {
                    return ptgCustomController.getMediaDeviceImei();
                }
                return super.getImei();
            }

            @Override
            public boolean canUseOaid() {
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKObtainOaId();
                }
                return super.canUseOaid();
            }

            @Override
            public String getOaid() {
                if (ptgCustomController != null) {
                    return ptgCustomController.getMediaDeviceOaId();
                }
                return super.getOaid();
            }

            @Override
            public boolean canUseMacAddress() {
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKObtainMacAddress();
                }
                return super.canUseMacAddress();
            }

            @Override
            public String getMacAddress() {
                if (ptgCustomController != null) {
                    return ptgCustomController.getMediaMacAddress();
                }
                return super.getMacAddress();
            }

            @Override
            public String getAndroidId() {
                if (ptgCustomController != null) {
                    return ptgCustomController.getMediaAndroidId();
                }
                return super.getAndroidId();
            }

            @Override
            public boolean canUseNetworkState() {
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKObtainNetworkState();
                }
                return super.canUseNetworkState();
            }

            @Override
            public boolean canUseStoragePermission() {
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKObtainStoragePermission();
                }
                return super.canUseStoragePermission();
            }

            @Override
            public boolean canReadInstalledPackages() {
                // The permission answer comes from isAllowSDKInstallList; the package list itself
                // comes from getMediaInstalledPackages below.
                if (ptgCustomController != null) {
                    return ptgCustomController.isAllowSDKInstallList();
                }
                return super.canReadInstalledPackages();
            }

            @Override
            public List<String> getInstalledPackages() {
                if (ptgCustomController != null) {
                    return ptgCustomController.getMediaInstalledPackages();
                }
                return super.getInstalledPackages();
            }

        };
    }

    /**
     * Builds a Location with provider "gps" at latitude 0 and longitude 0; no other fields such as
     * time or accuracy are set.
     */
    private static Location getLocationDefault() {
        Location location = new Location("gps");
        location.setLatitude(0);
        location.setLongitude(0);
        return location;
    }
}
