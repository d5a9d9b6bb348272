/*
 * Routes parsing of GDT ad objects into AdInfo through one static parser, which starts as
 * GdtAdParserImp and may be swapped for a class loaded from a plugin. Each public method first
 * calls check, then delegates to the current parser. Any Throwable is swallowed and null is
 * returned, so callers must treat null as a failed parse.
 */
package com.torvalia.gdt.parser;

import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.PluginUtils;
import com.torvalia.lib.pl.protocol.LoadCallback;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.concurrent.atomic.AtomicBoolean;

public class GdtAdParseUtils {

    private static GdtAdParser parser = new GdtAdParserImp();
    /**
     * Set once the plugin lookup has started, so the lookup runs at most once.
     */
    private static final AtomicBoolean hasInit = new AtomicBoolean();

    private static void check() {
        // If plugins are not installed, the flag stays false and a later call can retry;
        // compareAndSet lets only one caller start the lookup.
        if (PluginUtils.hasInstallPlugins() && hasInit.compareAndSet(false, true)) {
            // The current parser is captured so the proxy can wrap it.
            final GdtAdParser oldParser = parser;
            PluginUtils.findClass("com.torvalia.gdt.GdtAdParserProxy", new LoadCallback<Class<?>>() {
                @Override
                public void onLoad(Class<?> clazz) {
                    if (clazz != null) {
                        try {
                            Object inst = null;
                            try {
                                // A constructor taking the previous parser is tried first;
                                // failures are ignored and fall through to the no-argument
                                // constructor.
                                inst = clazz.getConstructor(GdtAdParser.class).newInstance(oldParser);
                            } catch (Exception e) {
                            }
                            if (!(inst instanceof GdtAdParser)) {
                                try {
                                    inst = clazz.newInstance();
                                } catch (Exception e) {
                                }
                            }
                            // The parser is replaced only when the loaded object implements
                            // GdtAdParser; otherwise the default stays in use.
                            if (inst instanceof GdtAdParser) {
                                parser = (GdtAdParser) inst;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    public static AdInfo parseUnifiedBannerAd(AdSlot adSlot, UnifiedBannerView view) {
        try {
            check();
            // Uses whichever parser is current at this moment; whether the plugin proxy is already
            // in place depends on when the lookup callback runs.
            return parser.parseUnifiedBannerAd(adSlot, view);
        } catch (Throwable e) {

        }
        return null;
    }

    public static AdInfo parseNativeExpressAD(AdSlot adSlot, NativeExpressADView view) {
        try {
            check();
            return parser.parseNativeExpressAD(adSlot, view);
        } catch (Throwable e) {

        }
        return null;
    }

    public static AdInfo parseRenderAd(AdSlot adSlot, NativeUnifiedADData data) {
        try {
            check();
            return parser.parseRenderAd(adSlot, data);
        } catch (Throwable e) {

        }
        return null;
    }


    public static AdInfo parseInteractionAD(AdSlot adSlot, UnifiedInterstitialAD ad){
        try {
            check();
            return parser.parseInteractionAD(adSlot, ad);
        } catch (Throwable e) {
        }
        return null;
    }

    public static AdInfo parseRewardVideoAd(AdSlot adSlot, RewardVideoAD rewardVideoAD) {
        try {
            check();
            return parser.parseRewardVideoAd(adSlot, rewardVideoAD);
        } catch (Throwable e) {

        }
        return null;
    }

    public static AdInfo parseSplashAd(AdSlot adSlot, SplashAD ad) {
        try {
            check();
            return parser.parseSplashAd(adSlot, ad);
        } catch (Throwable e) {

        }
        return null;
    }
}
