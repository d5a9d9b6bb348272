/*
 * Loads a GDT splash ad that is fetched with fetchAdOnly and later shown in the slot's container,
 * and forwards SDK callbacks to the library's splash listeners. The constructor checks for a
 * container and builds the SDK ad with an anonymous listener. fetchAdOnly then starts the request,
 * and an unexpired load hands the caller a PtgSplashAd wrapper whose load() shows the ad and whose
 * destroy() releases the slot, listeners and SDK ad. Countdown and click fields, shared between
 * the SDK listener and the wrapper, decide whether a dismissal is reported as a skip or a
 * time-over.
 */
package com.torvalia.gdt.loader;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.MainLooper;
import com.torvalia.gdt.filter.GdtSplashAdFilterAdapter;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashADNewLoader {
    private static final String TAG = "GdtSplashNewADLoaderLog";

    private PtgSplashAd.AdInteractionListener adInteractionListener;
    private SplashAD splashAD = null;
    private PtgAdNative.SplashAdListener splashAdListener = null;
    private AdSlot tempAdSlot = null;
    /**
     * Both stay -1 until the first tick sets them. A dismissal with no tick then falls into the
     * time-over branch.
     */
    private volatile long startCountDownTime = -1;
    private volatile long countDownTime = -1;
    private volatile boolean hasCallFinishAd = false;
    private volatile boolean hasCallClicked = false;

    /**
     * True once the constructor has built the SDK ad; the constructor returns before building it
     * when the slot has no container.
     */
    private boolean checkRequirement() {
        if (splashAD != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false without showing when the slot's container is null. The container is read from
     * the slot on each call.
     */
    private boolean showAdvert() {
        if (tempAdSlot.getAdContainer() != null) {
            splashAD.showAd(tempAdSlot.getAdContainer());
            return true;
        }
        return false;
    }

    /**
     * Reports 50003 when the SDK ad was never built and 50000 when the slot has no container, and
     * returns in both cases without making a request.
     */
    public void fetchAdOnly() {
        if (!checkRequirement()) {
            if (splashAdListener != null) {
                splashAdListener.onError(new AdErrorImpl(50003, "Provider不可用"));
            }
            return;
        }

        if (tempAdSlot.getAdContainer() == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(new AdErrorImpl(50000, "not container provide"));
            }
            return;
        }
        splashAD.fetchAdOnly();
    }

    public GdtSplashADNewLoader(AdSlot adSlot, PtgAdNative.SplashAdListener listener, Activity activity, String posId) {
        // Without a container the error goes straight to the listener and every field stays null.
        // A later fetchAdOnly then fails its requirement check, and with splashAdListener also
        // null it reports nothing.
        if (adSlot.getAdContainer() == null) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(50000, "not container provide"));
            }
            return;
        }
        tempAdSlot = adSlot;
        splashAdListener = listener;
        splashAD = new SplashAD(activity, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (adInteractionListener != null) {
                    if (!hasCallClicked) {
                        final long currTimeMillis = SystemClock.uptimeMillis();
                        // A dismissal before the first tick's countdown has passed is a skip.
                        // Example: the first tick reports 5000 at uptime 20000 and the dismissal
                        // comes at 23000; 3000 < 5000, so onAdSkip is sent.
                        if ((currTimeMillis - startCountDownTime) < countDownTime) {
                            hasCallFinishAd = true;
                            adInteractionListener.onAdSkip();
                        } else {
                            if (!hasCallFinishAd) {
                                hasCallFinishAd = true;
                                adInteractionListener.onAdTimeOver();
                            }
                        }
                    } else if (!hasCallFinishAd) {
                        hasCallFinishAd = true;
                        adInteractionListener.onAdTimeOver();
                    }
                }
                hasCallClicked = false;
            }

            @Override
            public void onNoAD(AdError adError) {
                // Uses the constructor's listener argument rather than the field, so errors still
                // reach it after the wrapper's destroy() has cleared splashAdListener.
                MainLooper.runOnUiThread(() -> {
                    if (listener != null) {
                        // 这几个错误码统一转成 10000
                        AdErrorImpl loadError;
                        switch (adError.getErrorCode()) {
                            case 5004:
                            case 5005:
                            case 5009:
                                loadError = new AdErrorImpl(10000, adError.getErrorMsg());
                                break;
                            default:
                                loadError = new AdErrorImpl(adError.getErrorCode(), adError.getErrorMsg());
                                break;
                        }

                        listener.onError(loadError);
                    }
                });
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // An ad already past the SDK's expiry time is reported as a timeout instead of
                // being handed on.
                if (SystemClock.elapsedRealtime() < expireTimestamp) {
                    splashAdListener.onSplashAdLoad(new PtgSplashAd() {
                        private AdFilterAdapter mFilterAdapter = new GdtSplashAdFilterAdapter(tempAdSlot, splashAD);
                        private String mAdId;

                        @Override
                        public void setAdFilterAdapter(AdFilterAdapter adapter) {
                            this.mFilterAdapter = adapter;
                        }

                        @Override
                        public AdFilterAdapter getAdFilterAdapter() {
                            return this.mFilterAdapter;
                        }

                        @Override
                        public String getConsumer() {
                            return "gdt";
                        }

                        @Override
                        public String getAdId() {
                            // Caches the request id from the adapter's AdInfo and keeps looking it
                            // up on each call while it is still empty.
                            if (TextUtils.isEmpty(mAdId)) {
                                final AdInfo adInfo = this.mFilterAdapter.getAdInfo();
                                if (adInfo != null) {
                                    mAdId = adInfo.getRequestId();
                                }
                            }

                            return mAdId;
                        }

                        @Override
                        public int getInteractionType() {
                            return -1;
                        }

                        @Override
                        public void setSplashInteractionListener(AdInteractionListener listener) {
                            adInteractionListener = listener;
                        }

                        @Override
                        public void setDownloadListener(PtgAppDownloadListener downloadListener) {

                        }

                        @Override
                        public void load() {
                            // Shows the fetched ad in the slot's container. The boolean result is
                            // discarded, so a missing container shows nothing and reports no
                            // error.
                            showAdvert();
                        }

                        @Override
                        public void destroy() {
                            // The slot's containers are cleared only when the slot still holds a
                            // container. The listeners and SDK ad are released in every case,
                            // after which preload() does nothing.
                            if (tempAdSlot != null && tempAdSlot.getAdContainer() != null) {
                                tempAdSlot.setAdContainer(null);
                                tempAdSlot.setOriginalAdContainer(null);
                                tempAdSlot = null;
                            }
                            splashAdListener = null;
                            adInteractionListener = null;
                            splashAD = null;
                        }

                        @Override
                        public void preload() {
                            if (splashAD != null) {
                                splashAD.preLoad();
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            }
            @Override
            public void onADExposure() {
                // The show event is sent here on exposure; onADPresent does nothing.
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShow();
                }
            }

            @Override
            public void onADTick(long countDown) {
                // Only the first tick records the countdown and the uptime that onADDismissed
                // compares against.
                if (startCountDownTime < 0) {
                    countDownTime = countDown;
                    startCountDownTime = SystemClock.uptimeMillis();
                }

                // When the countdown reaches zero, time-over is sent once; hasCallFinishAd then
                // keeps onADDismissed from sending it again.
                if (!hasCallFinishAd && countDown <= 0 && null != adInteractionListener) {
                    hasCallFinishAd = true;
                    adInteractionListener.onAdTimeOver();
                }
            }

            @Override
            public void onADClicked() {
                if (null != adInteractionListener) {
                    // Set only when a listener exists. It makes the next dismissal send time-over,
                    // and it is cleared after that dismissal.
                    hasCallClicked = true;
                    adInteractionListener.onAdClicked();
                }
            }

            @Override
            public void onADPresent() {

            }
        });
    }
}
