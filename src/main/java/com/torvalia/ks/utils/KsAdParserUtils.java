/*
 * Converts ad objects from the com.kwad.sdk API into AdInfo through one shared KsAdParser. That
 * parser starts as KsAdParserImp and may be replaced once by a class looked up through
 * PluginUtils. Each public parse method first runs check() and then hands the slot and ad to
 * whichever parser is current. Any Throwable from either step is swallowed, and the method returns
 * null.
 */
package com.torvalia.ks.utils;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.PluginUtils;
import com.torvalia.ks.parser.KsAdParser;
import com.torvalia.ks.parser.KsAdParserImp;
import com.torvalia.lib.pl.protocol.LoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class KsAdParserUtils {
    /**
     * The current delegate, used by every parse method. It is replaced only when the plugin lookup
     * in check() produces a KsAdParser instance.
     */
    private static KsAdParser parser = new KsAdParserImp();
    /**
     * Set before the lookup begins, so the lookup is attempted at most once, even if it finds no
     * class.
     */
    private static final AtomicBoolean hasInit = new AtomicBoolean();

    private static void check() {
        // Returning here leaves hasInit false, so a later parse call tries the lookup again once
        // plugins are installed.
        if (!PluginUtils.hasInstallPlugins()) return;
        if (!hasInit.compareAndSet(false, true)) return;

        // Captured so the plugin class can be given the parser that was in use before it.
        final KsAdParser oldParser = parser;
        PluginUtils.findClass("com.torvalia.gdt.KsAdParserProxy", new LoadCallback<Class<?>>() {
            @Override
            public void onLoad(Class<?> t) {
                if (t != null) {
                    try {
                        Object obj = null;
                        try {
                            // First choice is a constructor that takes the previous parser. If it
                            // fails, the error is ignored and the no-argument constructor is tried
                            // next.
                            obj = t.getConstructor(KsAdParser.class).newInstance(oldParser);
                        } catch (Exception e) {
                        }

                        if (!(obj instanceof KsAdParser)) {
                            try {
                                obj = t.newInstance();
                            } catch (Exception e) {
                            }
                        }

                        // A result that is not a KsAdParser is ignored, and the existing parser
                        // stays in place.
                        if (obj instanceof KsAdParser) {
                            parser = ((KsAdParser) obj);
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }
        });


    }

    public static AdInfo parseKSSplashAd(AdSlot slot, KsSplashScreenAd ad) {
        try {
            check();
            // A Throwable from check() or from the parser becomes a null result; the other parse
            // methods follow the same pattern.
            return parser.parseSplashAd(slot, ad);
        } catch (Throwable e) {
            return null;
        }
    }

    public static AdInfo parseKsDrawExpressAd(AdSlot adSlot, KsDrawAd drawAd) {
        try {
            check();
            return parser.parseKsDrawExpressAd(adSlot, drawAd);
        } catch (Throwable e) {
            return null;
        }
    }

    public static AdInfo parseKsInteractionExpressAd(AdSlot adSlot, KsInterstitialAd interactionAd) {
        try {
            check();
            return parser.parseKsInteractionExpressAd(adSlot, interactionAd);
        } catch (Throwable e) {
            return null;
        }
    }

    public static AdInfo parseKsNativeExpressAd(AdSlot adSlot, KsFeedAd expressAd) {
        try {
            check();
            return parser.parseKsNativeExpressAd(adSlot, expressAd);
        } catch (Throwable e) {
            return null;
        }
    }

    public static AdInfo parseKsRewardVideoAd(AdSlot ptgAdSlot, KsRewardVideoAd rewardVideoAd) {
        try {
            check();
            return parser.parseKsRewardVideoAd(ptgAdSlot, rewardVideoAd);
        } catch (Throwable e) {
            return null;
        }
    }
}
