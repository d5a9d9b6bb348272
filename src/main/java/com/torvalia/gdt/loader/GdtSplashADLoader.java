/*
 * Drives a GDT splash ad that is either fetched first and shown later, or fetched and shown in one
 * call, and turns SDK callbacks into the library's splash events. The object is its own SDK
 * listener. On an unexpired load it hands the caller an anonymous PtgSplashAd whose load() and
 * preload() call back into this loader, while the loader's own PtgSplashAd methods do nothing or
 * return fixed values. Volatile flags shared by the SDK callbacks and load() track fetch, load,
 * show, click and whether a skip or time-over was sent. A show that arrives before any usable
 * listener is held and replayed when one is set.
 */
package com.torvalia.gdt.loader;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.AdInteractionListenerProvider;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.adsdk.lib.utils.MainLooper;
import com.torvalia.gdt.filter.GdtSplashAdFilterAdapter;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashADLoader implements SplashADListener, PtgSplashAd {
    private final AdSlot adSlot;
    private final ViewGroup adContainer;
    private final PtgAdNative.SplashAdListener listener;

    private AdInteractionListener adInteractionListener;
    private SplashAD splashAD;

    /**
     * loadFlag is true only after an unexpired onADLoaded. fetchFlag and showFlag are set by
     * fetchAdOnly, fetchAndShow and load, and together decide what load() does.
     */
    private volatile boolean loadFlag;
    private volatile boolean fetchFlag;
    private volatile boolean showFlag;
    /**
     * Both stay -1 until the first tick. With no tick, onADDismissed computes a gap that is never
     * below -1, so it treats the dismissal as time-over.
     */
    private volatile long startCountDownTime = -1;
    private volatile long countDownTime = -1;
    /**
     * Set once a skip or time-over has been sent; time-over is not sent again after it.
     */
    private volatile boolean hasCallFinishAd = false;
    private volatile boolean needCallShow = false;
    private volatile boolean hasCallClicked = false;

    public GdtSplashADLoader(AdSlot adSlot, ViewGroup adContainer, PtgAdNative.SplashAdListener listener, Activity activity, String posId) {
        this.adSlot = adSlot;
        this.adContainer = adContainer;
        this.listener = listener;
        splashAD = new SplashAD(activity, posId, this);
    }

    private void dispatchError(AdError e) {
        if (listener != null) {
            // 这几个错误码统一转成 10000
            AdErrorImpl loadError;
            switch (e.getErrorCode()) {
                case 5004:
                case 5005:
                case 5009:
                    loadError = new AdErrorImpl(10000, e.getErrorMsg());
                    break;
                default:
                    loadError = new AdErrorImpl(e.getErrorCode(), e.getErrorMsg());
                    break;
            }

            listener.onError(loadError);
        }
    }

    /**
     * Prefers the slot's original container when it is attached to a parent, and falls back to the
     * constructor's container. It returns true whenever a container is found, even when loadFlag
     * is false and nothing is shown.
     */
    private boolean show() {
        ViewGroup targetViewGroup = adSlot.getOriginalAdContainer();
        if (targetViewGroup == null || targetViewGroup.getParent() == null) {
            targetViewGroup = adContainer;
        }
        if (null != targetViewGroup) {
            if (loadFlag) {
                this.splashAD.showAd(targetViewGroup);
            }
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {

    }

    /**
     * Requests the ad without showing it; a later load() shows it once onADLoaded has set
     * loadFlag.
     */
    public void fetchAdOnly() {
        this.splashAD.fetchAdOnly();
        this.fetchFlag = true;
    }

    public void fetchAndShow() {
        this.splashAD.fetchAndShowIn(adContainer);
        this.showFlag = true;
        this.fetchFlag = true;
    }

    @Override
    public AdFilterAdapter getAdFilterAdapter() {
        return null;
    }

    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public String getConsumer() {
        return "gdt";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    /**
     * If the ad was fetched but not shown, this shows it and sets showFlag when a container is
     * found. If nothing was fetched, it fetches and shows in one call. Once showFlag is set,
     * further calls do nothing.
     */
    @Override
    public void load() {
        if (this.fetchFlag && !this.showFlag && this.show()) {
            this.showFlag = true;
        } else if (!this.fetchFlag && !this.showFlag) {
            this.fetchAndShow();
        }
    }

    @Override
    public void onADClicked() {
        if (null != adInteractionListener) {
            // Recorded so that the next onADDismissed sends time-over instead of testing for a
            // skip. It is set only when a listener is present.
            hasCallClicked = true;
            adInteractionListener.onAdClicked();
        }
    }

    @Override
    public void onADDismissed() {
        if (null != adInteractionListener) {
            if (!hasCallClicked) {
                final long currTimeMillis = SystemClock.uptimeMillis();
                // A dismissal before the first tick's countdown has elapsed counts as a skip.
                // Example: the first tick reports 5000 at uptime 10000 and the dismissal comes at
                // 12000; 2000 < 5000, so onAdSkip is sent.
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
                // After a click, time-over is also sent at most once.
                hasCallFinishAd = true;
                adInteractionListener.onAdTimeOver();
            }
        }

        // Cleared after each dismissal so a click does not carry over to a later one.
        hasCallClicked = false;
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        // Compares the SDK's expiry timestamp with elapsedRealtime. An ad already past it is
        // reported as a timeout, and loadFlag is cleared so show() will not display it.
        if (SystemClock.elapsedRealtime() < expireTimestamp) {
            PtgSplashAd ptgSplashAd = new PtgSplashAd() {
                private AdFilterAdapter mFilterAdapter = new GdtSplashAdFilterAdapter(adSlot, splashAD);
                private String mAdId;

                @Override
                public void setAdFilterAdapter(AdFilterAdapter adapter) {
                    if (adapter != null) {
                        this.mFilterAdapter = adapter;
                    }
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
                    // Caches the request id from the adapter's AdInfo on first success, as the
                    // reward-video wrapper does; it may return null until AdInfo is available.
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
                    return 1;
                }

                @Override
                public void setSplashInteractionListener(AdInteractionListener listener) {
                    adInteractionListener = listener;
                    // Replays a held show once. The replay goes to the listener just stored, but
                    // only when that listener, or the original inside a delegate, is non-null;
                    // otherwise needCallShow stays set for a later call.
                    if (needCallShow && null != listener) {
                        final AdInteractionListener targetListener;
                        // 委托回调只在有原始回调时补发 show
                        if (listener instanceof AdInteractionListenerProvider.SplashAdInteractionListenerDelegate) {
                            AdInteractionListenerProvider.SplashAdInteractionListenerDelegate delegate =
                                    (AdInteractionListenerProvider.SplashAdInteractionListenerDelegate) listener;
                            if (delegate.getOriginalListener() != null) {
                                targetListener = delegate.getOriginalListener();
                            } else {
                                targetListener = null;
                            }
                        } else {
                            targetListener = listener;
                        }

                        if (targetListener != null) {
                            needCallShow = false;
                            adInteractionListener.onAdShow();
                        }
                    }
                }

                @Override
                public void setDownloadListener(PtgAppDownloadListener downloadListener) {

                }

                @Override
                public void load() {
                    // Routes to the outer loader, so the caller's load() follows the fetch and
                    // show flags.
                    GdtSplashADLoader.this.load();
                }

                @Override
                public void destroy() {

                }

                @Override
                public void preload() {
                    GdtSplashADLoader.this.splashAD.preLoad();
                }
            };

            // Set before onSplashAdLoad, so a load() made inside that callback shows the ad.
            loadFlag = true;
            listener.onSplashAdLoad(ptgSplashAd);
        } else {
            loadFlag = false;
            listener.onTimeout();
        }
    }

    @Override
    public void onADPresent() {
        if (adInteractionListener != null) {
            adInteractionListener.onAdShow();
        }
        // Flags a pending show when the interaction listener is null or is a delegate without an
        // original listener.
        if (this.adInteractionListener == null || ((this.adInteractionListener instanceof AdInteractionListenerProvider.SplashAdInteractionListenerDelegate)
                && (((AdInteractionListenerProvider.SplashAdInteractionListenerDelegate) this.adInteractionListener).getOriginalListener() == null))) {
            needCallShow = true;
        }
    }

    @Override
    public void onADTick(long countDown) {
        // Only the first tick records the countdown and the time, giving the base that
        // onADDismissed measures against.
        if (this.startCountDownTime < 0) {
            countDownTime = countDown;
            this.startCountDownTime = SystemClock.uptimeMillis();
        }

        // A countdown that reaches zero sends time-over once, provided a listener is set. A later
        // time-over from onADDismissed is then suppressed by hasCallFinishAd.
        if (!this.hasCallFinishAd && countDown <= 0 && null != this.adInteractionListener) {
            hasCallFinishAd = true;
            this.adInteractionListener.onAdTimeOver();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // Errors are posted to the UI thread before being converted and reported.
        MainLooper.runOnUiThread(() -> dispatchError(adError));
    }

    @Override
    public void preload() {
        this.splashAD.preLoad();
    }

    @Override
    public void setAdFilterAdapter(AdFilterAdapter adapter) {

    }

    @Override
    public void setDownloadListener(PtgAppDownloadListener downloadListener) {

    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {

    }
}
