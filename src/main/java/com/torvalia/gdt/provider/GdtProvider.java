/*
 * Adapts the GDT ad SDK (GDTAdSdk, NativeExpressAD, GlobalSetting) to the PtgAdNative interface,
 * sending each ad type to a dedicated loader or building the request here. Apart from
 * loadAutoRenderAd, every load method first runs checkInitConditionsFail, which needs PtgAdSdk's
 * context and a non-empty GDT app ID, then checkInit, which initializes the SDK lazily. The static
 * sdkInit flag is shared by init and checkInit, so whichever succeeds first stops the other from
 * initializing again. Load failures reach the caller's listener as AdErrorImpl codes. The marquee,
 * brand card and render-interactive paths split the returned native data into one ad for the
 * listener and the rest as that ad's cache.
 */
package com.torvalia.gdt.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.AdLoadCallback;
import com.torvalia.adsdk.lib.interf.PtgAdRender;
import com.torvalia.adsdk.lib.interf.PtgCustomController;
import com.torvalia.adsdk.lib.interf.PtgNativeExpressAd;
import com.torvalia.adsdk.lib.interf.PtgRenderInteractiveAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.AdSlotHolder;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.gdt.common.GdtAdapterHelper;
import com.torvalia.gdt.component.PtgGdtBrandCardView;
import com.torvalia.gdt.component.PtgGdtFlipMarqueeView;
import com.torvalia.gdt.component.PtgGdtScrollMarqueeView;
import com.torvalia.gdt.filter.GdtRenderAdFilterAdapter;
import com.torvalia.gdt.loader.GdtBannerExpressAdLoader;
import com.torvalia.gdt.loader.GdtCustomAdLoader;
import com.torvalia.gdt.loader.GdtInteractionAdLoader;
import com.torvalia.gdt.loader.GdtNativeExpressADLoader;
import com.torvalia.gdt.loader.GdtRewardVideoADLoader;
import com.torvalia.gdt.loader.GdtSplashADNewLoader;
import com.torvalia.gdt.model.PtgBrandCardAd;
import com.torvalia.gdt.model.PtgFlipMarqueeTextAd;
import com.torvalia.gdt.model.PtgGdtRenderInteractiveAd;
import com.torvalia.gdt.model.PtgScrollMarqueeTextAd;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广点通SDK接口实例
 *
 */
public class GdtProvider implements PtgAdNative {

    private  final  String TAG = "GdtProvider";
    /**
     * Returned by getName as this provider's identifier.
     */
    static final String providerName = "gdt";
    /**
     * Passed to setMinVideoDuration and setMaxVideoDuration in loadNativeExpressAd to bound the
     * video length requested for native express ads.
     */
    public final static int MIN_VIDEO_DURATION = 5;
    public final static int MAX_VIDEO_DURATION = 60;
    /**
     * Static and volatile so every GdtProvider instance reads the same flag; it becomes true after
     * GDTAdSdk.init succeeds in init or checkInit, and stays or becomes false when that call
     * throws, so the next load tries again.
     */
    private static volatile boolean sdkInit = false;

    @Override
    public String getName() {
        return providerName;
    }

    /**
     * Eager initialization: with no host context or app ID it returns without reporting anything,
     * because it passes a null callback. It never applies the GlobalSetting consent flags that
     * checkInit sets, and once it succeeds, checkInit skips that setup as well.
     */
    @Override
    public void init(Context context) {
        if(checkInitConditionsFail(null)){
            return;
        }


        try {
            // A null context skips initialization and leaves sdkInit false, so checkInit later
            // initializes with PtgAdSdk's own context instead.
            if (context != null && !sdkInit) {
                GDTAdSdk.init(context, PtgAdSdk.getConfig().getGdtAppId());
                sdkInit = true;
                Logger.d(TAG,"init GdtProvider");
            }
        } catch (Exception e) {
            // An exception from GDTAdSdk.init is only logged here; with the flag false, the next
            // load call's checkInit retries.
            sdkInit = false;
            Logger.e(TAG,"GdtProvider Failed to initialize " + e.getMessage());
        }
    }

    /**
     * Splash ads are fetched without being shown: GdtSplashADNewLoader is given the slot, its code
     * ID, the activity and splashAdListener, and fetchAdOnly starts the request.
     */
    @Override
    public void loadSplashAd(Activity activity, AdSlot adSlot, SplashAdListener splashAdListener) {
        // The condition check must pass before checkInit can call GDTAdSdk.init with the
        // configured app ID; both guards report code 50006 and return true on failure, which ends
        // the load.
        if(checkInitConditionsFail(splashAdListener)){
            return;
        }
        if(checkInit(splashAdListener)){
            return;
        }
        try {
            Logger.d(TAG,"loadSplashAd start loading...");
            GdtSplashADNewLoader gdtSplashADNewLoader = new GdtSplashADNewLoader(adSlot, splashAdListener, activity, adSlot.getCodeId());
            gdtSplashADNewLoader.fetchAdOnly();
        } catch (Exception e) {
            Logger.d(TAG,"loadSplashAd error "+ e.getMessage());
            // Only exceptions thrown while building or starting the loader arrive here; a null
            // adSlot also lands here, and the listener must be non-null for the 50020 report to
            // reach anyone.
            splashAdListener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * Each native unified ad from GdtCustomAdLoader is wrapped in a PtgGdtFlipMarqueeView paired
     * with a PtgFlipMarqueeTextAd; one pair goes to the listener and the other ads become its
     * cache.
     */
    @Override
    public void loadFlipMarqueeText(Context context, AdSlot adSlot, PtgAdRender.FlipMarqueeAdListener listener) {
        if(checkInitConditionsFail(listener)){
            return;
        }
        if(checkInit(listener)){
            return;
        }
        try {
            Logger.d(TAG,"loadFlipMarqueeText start loading...");
            GdtCustomAdLoader gdtCustomAdLoader = new GdtCustomAdLoader();
            // The surrounding try catches exceptions from this callback only if the loader calls
            // it synchronously; otherwise an exception thrown here escapes this method's handling.
            gdtCustomAdLoader.load(context, adSlot, new GdtCustomAdLoader.LoadCallback() {
                @Override
                public void onLoadCallback(List<NativeUnifiedADData> data, int adType, Throwable throwable) {
                    // A null throwable means success, and data must then be non-null because
                    // isEmpty is called on it directly.
                    if (throwable == null) {
                        Map<PtgFlipMarqueeTextAd, PtgGdtFlipMarqueeView> hashMap = new HashMap<>();
                        if (!data.isEmpty()) {
                            for (NativeUnifiedADData ad : data) {
                                // Each view gets a fresh AdSlotHolder and its own ad, and is
                                // linked to its ad object at once, so cached ads already know
                                // their views.
                                PtgGdtFlipMarqueeView view = new PtgGdtFlipMarqueeView(context, new AdSlotHolder(), ad);
                                PtgFlipMarqueeTextAd ptgFlipMarqueeTextAd = new PtgFlipMarqueeTextAd(view, adSlot, ad, Collections.emptyList());
                                view.setPtgAdData(ptgFlipMarqueeTextAd);
                                hashMap.put(ptgFlipMarqueeTextAd, view);
                            }
                        }
                        if (!hashMap.keySet().isEmpty()) {
                            // The chosen ad is the first key in HashMap iteration order, which
                            // need not be the first element of data; with three loaded ads any one
                            // may be chosen and the other two become the cache.
                            PtgFlipMarqueeTextAd ptgFlipMarqueeTextAd = new ArrayList<>(hashMap.keySet()).remove(0);
                            PtgGdtFlipMarqueeView view = hashMap.get(ptgFlipMarqueeTextAd);
                            // Removing the chosen ad before setAdCache keeps it out of its own
                            // cache.
                            hashMap.remove(ptgFlipMarqueeTextAd);
                            // Only the chosen view receives the request's AdSlot; cached views
                            // keep just the AdSlotHolder they were built with.
                            view.setAdSlot(adSlot);
                            // keySet is a view of hashMap, so the cache holds exactly the ads left
                            // after the removal above.
                            ptgFlipMarqueeTextAd.setAdCache(hashMap.keySet());
                            listener.onMarqueeAdLoad(ptgFlipMarqueeTextAd);
                            view.setPtgAdData(ptgFlipMarqueeTextAd);
                        } else {
                            Logger.d(TAG,"loadFlipMarqueeText loading successful about no ad.");
                            // A successful load that yields no ads is reported as code 10000
                            // rather than as a failure.
                            listener.onError(new AdErrorImpl(10000, "no ad"));
                        }
                    } else {
                        Logger.d(TAG,"loadFlipMarqueeText onLoadCallback error "+ throwable.getMessage());
                        listener.onError(new AdErrorImpl(50020, throwable.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(TAG,"loadFlipMarqueeText error "+ e.getMessage());
            listener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * Same flow as loadFlipMarqueeText with scroll marquee types: one ad, picked by HashMap
     * iteration order, goes to onMarqueeAdLoad and the remaining keys become its cache.
     */
    @Override
    public void loadScrollMarqueeText(Context context, AdSlot adSlot, PtgAdRender.ScrollMarqueeAdListener listener) {
        if(checkInitConditionsFail(listener)){
            return;
        }
        if(checkInit(listener)){
            return;
        }
        try {
            Logger.d(TAG,"loadScrollMarqueeText start loading...");
            new GdtCustomAdLoader().load(context, adSlot, new GdtCustomAdLoader.LoadCallback() {
                @Override
                public void onLoadCallback(List<NativeUnifiedADData> data, int adType, Throwable throwable) {
                    if (throwable == null) {
                        Map<PtgScrollMarqueeTextAd, PtgGdtScrollMarqueeView> hashMap = new HashMap<>();
                        if (!data.isEmpty()) {
                            for (NativeUnifiedADData ad : data) {
                                PtgGdtScrollMarqueeView view = new PtgGdtScrollMarqueeView(context, new AdSlotHolder(), ad);
                                PtgScrollMarqueeTextAd ptgScrollMarqueeTextAd = new PtgScrollMarqueeTextAd(view, adSlot, ad, Collections.emptyList());
                                view.setPtgAdData(ptgScrollMarqueeTextAd);
                                hashMap.put(ptgScrollMarqueeTextAd, view);
                            }
                        }

                        if (!hashMap.keySet().isEmpty()) {
                            PtgScrollMarqueeTextAd ptgScrollMarqueeTextAd = new ArrayList<>(hashMap.keySet()).remove(0);
                            PtgGdtScrollMarqueeView view = hashMap.get(ptgScrollMarqueeTextAd);
                            hashMap.remove(ptgScrollMarqueeTextAd);
                            view.setAdSlot(adSlot);
                            ptgScrollMarqueeTextAd.setAdCache(hashMap.keySet());
                            listener.onMarqueeAdLoad(ptgScrollMarqueeTextAd);
                            view.setPtgAdData(ptgScrollMarqueeTextAd);
                        } else {
                            Logger.d(TAG,"loadScrollMarqueeText loading successful about no ad.");
                            listener.onError(new AdErrorImpl(10000, "no ad"));
                        }
                    } else {
                        Logger.d(TAG,"loadScrollMarqueeText onLoadCallback error "+ throwable.getMessage());
                        listener.onError(new AdErrorImpl(50020, throwable.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(TAG,"loadScrollMarqueeText error "+ e.getMessage());
            listener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    @Override
    public void loadAutoRenderAd(Context context, AdSlot adSlot, FeedAdListener adListener) {
    }

    /**
     * Delegates to GdtInteractionAdLoader with the activity, slot and listener; here only
     * exceptions thrown while constructing it or calling loadAD are reported, as 50020.
     */
    @Override
    public void loadInteractionExpressAd(Activity context, AdSlot adSlot, InteractionExpressAdListener adListener) {
        if(checkInitConditionsFail(adListener)){
            return;
        }
        if(checkInit(adListener)){
            return;
        }

        try {
            Logger.d(TAG,"loadInteractionExpressAd start loading...");
            GdtInteractionAdLoader gdtInteractionAdLoader = new GdtInteractionAdLoader(context, adSlot, adListener);
            gdtInteractionAdLoader.loadAD();
        } catch (Exception e) {
            Logger.d(TAG,"loadInteractionExpressAd error "+ e.getMessage());
            adListener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * This ad type is not served through GDT. Because the guards run first, a missing app ID or
     * failed init yields 50006 rather than 50012, and checkInit may initialize the SDK even though
     * nothing is loaded.
     */
    @Override
    public void loadInteractiveActivityPage(Context context, AdSlot adSlot, InteractiveActivityAdListener adListener) {
        if(checkInitConditionsFail(adListener)){
            return;
        }
        if(checkInit(adListener)){
            return;
        }
        if (adListener != null) {
            Logger.d(TAG,"loadInteractiveActivityPage Gdt does not support LuckPage");
            adListener.onError(new AdErrorImpl(50012, "Gdt does not support LuckPage "));
        }
    }

    /**
     * Brand cards follow the marquee pattern: each native ad becomes a PtgGdtBrandCardView with a
     * PtgBrandCardAd, onBrandCardAdLoad receives one chosen by HashMap order, and the rest form
     * its cache.
     */
    @Override
    public void loadBrandCard(Context context, AdSlot adSlot, PtgAdRender.BrandCardAdListener listener) {
        if(checkInitConditionsFail(listener)){
            return;
        }
        if(checkInit(listener)){
            return;
        }
        try {
            Logger.d(TAG,"loadBrandCard start loading...");
            GdtCustomAdLoader gdtCustomAdLoader = new GdtCustomAdLoader();
            gdtCustomAdLoader.load(context, adSlot, new GdtCustomAdLoader.LoadCallback() {
                @Override
                public void onLoadCallback(List<NativeUnifiedADData> data, int adType, Throwable throwable) {
                    if (throwable == null) {
                        Map<PtgBrandCardAd, PtgGdtBrandCardView> hashMap = new HashMap<>();
                        if (!data.isEmpty()) {
                            for (NativeUnifiedADData ad : data) {
                                PtgGdtBrandCardView view = new PtgGdtBrandCardView(context, new AdSlotHolder(), ad);
                                PtgBrandCardAd ptgFlipMarqueeTextAd = new PtgBrandCardAd(view, adSlot, ad, Collections.emptyList());
                                view.setPtgAdData(ptgFlipMarqueeTextAd);
                                hashMap.put(ptgFlipMarqueeTextAd, view);
                            }
                        }
                        if (!hashMap.keySet().isEmpty()) {
                            PtgBrandCardAd ptgFlipMarqueeTextAd = new ArrayList<>(hashMap.keySet()).remove(0);
                            PtgGdtBrandCardView view = hashMap.get(ptgFlipMarqueeTextAd);
                            hashMap.remove(ptgFlipMarqueeTextAd);
                            view.setAdSlot(adSlot);
                            ptgFlipMarqueeTextAd.setAdCache(hashMap.keySet());
                            listener.onBrandCardAdLoad(ptgFlipMarqueeTextAd);
                            view.setPtgAdData(ptgFlipMarqueeTextAd);
                        } else {
                            Logger.d(TAG,"loadBrandCard loading successful about no ad.");
                            listener.onError(new AdErrorImpl(10000, "no ad"));
                        }
                    } else {
                        Logger.d(TAG,"loadBrandCard error "+ throwable.getMessage());
                        listener.onError(new AdErrorImpl(50020, throwable.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(TAG,"loadBrandCard error "+ e.getMessage());
            listener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * The slot's accepted width and height become an ADSize, the request is configured for
     * download confirmation and video playback, and GdtNativeExpressADLoader receives the SDK's
     * callbacks and forwards results to adListener.
     */
    @Override
    public void loadNativeExpressAd(Context context, AdSlot adSlot, NativeExpressAdListener adListener) {
        if(checkInitConditionsFail(adListener)){
            return;
        }
        if(checkInit(adListener)){
            return;
        }

        try {
            float width = adSlot.getExpressViewAcceptedWidth();
            float height = adSlot.getExpressViewAcceptedHeight();

            ADSize adSize;
            // Screen width is read in pixels from PtgAdSdk's context, not from the context
            // parameter.
            DisplayMetrics dm = PtgAdSdk.getContext().getResources().getDisplayMetrics();
            int phoneWidth = dm.widthPixels;
            // The width is compared in pixels after GdtAdapterHelper.dip2px. If it is below the
            // screen width, it is truncated to an int; otherwise -1 is used. With a 1080-pixel
            // screen, a width of 300.7 that converts to 902 becomes 300.
            if(GdtAdapterHelper.dip2px(context, width) < phoneWidth){
                width = (int)width;
            }else{
                width = -1;
            }

            // Zero or negative heights map to -2, while a positive one is truncated, so 150.8
            // gives 150.
            if(height <= 0){
                height = -2;//高度设置为自适应
            }else{
                height = (int)height;
            }

            adSize = new ADSize((int)width, (int)height);
            Logger.d(TAG,"loadNativeExpressAd start loading...");
            // The GdtNativeExpressADLoader instance is the NativeExpressAD's listener, so load
            // results pass through it to adListener.
            NativeExpressAD mNativeExpressAD = new NativeExpressAD(context, adSize, adSlot.getCodeId(),
                    new GdtNativeExpressADLoader(context, adSlot, new AdLoadCallback<PtgNativeExpressAd>() {
                @Override
                public void onBeforeLoadCacheAd(Context context, AdSlot adSlot, PtgNativeExpressAd mPtgAd) {

                }

                @Override
                public void onAfterLoadCacheAd(Context context, AdSlot adSlot, PtgNativeExpressAd mPtgAd) {

                }
            }, adListener));
            // Download confirmation is skipped only when the host config allows direct downloads
            // over mobile networks; otherwise the SDK's default policy applies.
            mNativeExpressAD.setDownAPPConfirmPolicy(PtgAdSdk.getConfig().isAllowDirectDownloadOverMobileNetwork() ? DownAPPConfirmPolicy.NOConfirm : DownAPPConfirmPolicy.Default);
            // Both in-feed and detail-page video muting follow the slot's isPlayMuted value.
            mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(adSlot.isPlayMuted())
                    .setDetailPageMuted(adSlot.isPlayMuted()).build());
            // The ad count comes from the dispatch policy's bid creative quantity and is raised to
            // at least 1: 0 or -2 becomes 1, while 3 stays 3. A null dispatch policy item throws
            // and is reported as 50020.
            int adCount = adSlot.getDispatchPolicyCustomerItem().getBidCreativeQuantity();
            if(adCount < 1){
                adCount = 1;
            }
            mNativeExpressAD.setMinVideoDuration(MIN_VIDEO_DURATION);
            mNativeExpressAD.setMaxVideoDuration(MAX_VIDEO_DURATION);
            mNativeExpressAD.loadAD(adCount);
        } catch (Exception e) {
            Logger.d(TAG,"loadNativeExpressAd error "+ e.getMessage());
            adListener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * Like loadInteractiveActivityPage, this type is not served through GDT: after the guards
     * pass, a non-null listener receives 50012.
     */
    @Override
    public void loadDrawExpressAd(Activity context, AdSlot adSlot,  NativeExpressAdListener adListener) {
        if(checkInitConditionsFail(adListener)){
            return;
        }
        if(checkInit(adListener)){
            return;
        }
        if (adListener != null) {
            Logger.d(TAG,"loadInteractiveActivityPage Gdt does not support DrawFeedAd");
            adListener.onError(new AdErrorImpl(50012, "Gdt does not support DrawFeedAd "));
        }
    }

    /**
     * Delegates to GdtBannerExpressAdLoader with the activity, slot and listener; only exceptions
     * thrown synchronously while building it or calling loadAD are reported here.
     */
    @Override
    public void loadBannerExpressAd(Activity context, AdSlot adSlot, NativeExpressAdListener adListener) {
        if(checkInitConditionsFail(adListener)){
            return;
        }
        if(checkInit(adListener)){
            return;
        }

        try {
            Logger.d(TAG,"loadBannerExpressAd start loading...");
            GdtBannerExpressAdLoader gdtBannerExpressADLoader = new GdtBannerExpressAdLoader(context, adSlot, adListener);
            gdtBannerExpressADLoader.loadAD();
        } catch (Exception e) {
            Logger.d(TAG,"loadBannerExpressAd error "+ e.getMessage());
            adListener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * Delegates to GdtRewardVideoADLoader, which is given the listener; synchronous exceptions
     * become 50020, so rewardVideoAdListener must be non-null.
     */
    @Override
    public void loadRewardVideoAd(Context context, AdSlot adSlot, RewardVideoAdListener rewardVideoAdListener) {
        if(checkInitConditionsFail(rewardVideoAdListener)){
            return;
        }
        if(checkInit(rewardVideoAdListener)){
            return;
        }

        try {
            Logger.d(TAG,"loadRewardVideoAd start loading...");
            GdtRewardVideoADLoader gdtRewardVideoADLoader = new GdtRewardVideoADLoader(context, adSlot, rewardVideoAdListener);
            gdtRewardVideoADLoader.loadAD();
        } catch (Exception e) {
            Logger.d(TAG,"loadRewardVideoAd error "+ e.getMessage());
            rewardVideoAdListener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    /**
     * Unlike the marquee and brand card paths, results are kept in a list, so the listener gets
     * the first ad in data order and the rest become its cache in order. Each ad gets a
     * GdtRenderAdFilterAdapter built from the slot and that ad.
     */
    @Override
    public void loadRenderInteractiveAd(Context context, AdSlot adSlot, PtgAdRender.RenderInteractiveAdListener adListener) {
        if(checkInitConditionsFail(adListener)){
            return;
        }
        if(checkInit(adListener)){
            return;
        }

        try {
            Logger.d(TAG,"loadRenderInteractiveAd start loading...");
            GdtCustomAdLoader gdtCustomAdLoader = new GdtCustomAdLoader();
            gdtCustomAdLoader.load(context, adSlot, new GdtCustomAdLoader.LoadCallback() {
                @Override
                public void onLoadCallback(List<NativeUnifiedADData> data, int adType, Throwable throwable) {
                    if (throwable == null) {
                        List<PtgRenderInteractiveAd> list = new ArrayList<>();
                        if (!data.isEmpty()) {
                            for (NativeUnifiedADData ad : data) {
                                PtgRenderInteractiveAd toutiaoRenderInteractiveAd = new PtgGdtRenderInteractiveAd(context, adSlot, ad, Collections.emptyList(), new GdtRenderAdFilterAdapter(adSlot, ad));
                                list.add(toutiaoRenderInteractiveAd);
                            }
                        }
                        if (!list.isEmpty()) {
                            // The cast holds because every element added above is a
                            // PtgGdtRenderInteractiveAd.
                            PtgGdtRenderInteractiveAd ptgGdtRenderInteractiveAd = (PtgGdtRenderInteractiveAd) list.remove(0);
                            // list has already lost its first element, so four loaded ads give one
                            // listed ad and a three-ad cache.
                            ptgGdtRenderInteractiveAd.setAdCache(list);
                            adListener.onRenderInteractiveAdLoad(ptgGdtRenderInteractiveAd);
                        } else {
                            Logger.d(TAG,"loadRenderInteractiveAd loading successful about no ad.");
                            adListener.onError(new AdErrorImpl(10000, "no ad"));
                        }
                    } else {
                        Logger.d(TAG,"loadRenderInteractiveAd onLoadCallback error "+ throwable.getMessage());
                        adListener.onError(new AdErrorImpl(50020, throwable.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(TAG,"loadRenderInteractiveAd error "+ e.getMessage());
            adListener.onError(new AdErrorImpl(50020, e.getMessage()));
        }
    }

    //初始化前的条件检查
    private boolean checkInitConditionsFail(com.torvalia.adsdk.lib.interf.Error errorCallback){
        // Returns true, meaning failure, when PtgAdSdk has no context or the GDT app ID is null or
        // empty. init passes a null callback, so the failure is silent there, while load methods
        // report code 50006.
        if(PtgAdSdk.getContext() == null || TextUtils.isEmpty(PtgAdSdk.getConfig().getGdtAppId())){
            if(errorCallback != null){
                Logger.d(TAG,"checkInitConditionsFail GdtId uninitialized.");
                errorCallback.onError(new AdErrorImpl(50006,"GdtAppId uninitialized."));
            }
            return true;
        }

        return false;
    }

    /**
     * Initializes the SDK on the first load call that finds sdkInit false and returns true when
     * that throws, so the caller stops. Once sdkInit is true, neither the consent settings nor
     * GDTAdSdk.init run again.
     */
    private boolean checkInit(com.torvalia.adsdk.lib.interf.Error errorCallback){
        try {
            if (!sdkInit) {
                PtgCustomController customController = PtgAdSdk.getConfig().getPtgCustomController();
                if (customController != null && customController.isAllowSDKObtainPhoneInfo()) {
                    // When the controller allows phone info, the read-consent values GlobalSetting
                    // already holds are written back unchanged; otherwise the per-item Android ID
                    // and OAID flags come from the controller. With no controller GlobalSetting
                    // keeps its own values.
                    GlobalSetting.setAgreeReadAndroidId(GlobalSetting.getAgreeReadAndroidId());
                    GlobalSetting.setAgreeReadDeviceId(GlobalSetting.getAgreeReadDeviceId());
                } else if (customController != null) {
                    GlobalSetting.setAgreeReadAndroidId(customController.isAllowSDKObtainAndroidId());
                    GlobalSetting.setAgreeReadDeviceId(customController.isAllowSDKObtainOaId());
                }
                // Consent flags are written to GlobalSetting before this call, so they are already
                // set when the SDK starts.
                GDTAdSdk.init(PtgAdSdk.getContext(), PtgAdSdk.getConfig().getGdtAppId());
                sdkInit = true;
                Logger.d(TAG,"init GdtProvider");
            }
        } catch (Throwable e) {
            sdkInit = false;
            Logger.e(TAG,"GdtProvider failed to initialize "+ e.getMessage());
            if(errorCallback != null){
                errorCallback.onError(new AdErrorImpl(50006,"GdtProvider failed to initialize " + e.getMessage()));
            }
            // Returning true makes the calling load method return without loading, and sdkInit
            // stays false so the next call tries again.
            return true;
        }
        return false;
    }
}
