/*
 * Loads a full-screen splash ad into a container and reports its end to an AdCallback, with a
 * timer so that a stalled load does not hold the caller. showSplash stores the activity and
 * listener and must come first, because loadSplashAd reads both lateinit fields. adShown and
 * adClicked are shared by the load callbacks and the timer, and they decide whether the timer or
 * the time-over event may report. The object also implements SplashADZoomOutListener, whose
 * dismiss and no-ad callbacks report onAdClose or onAdShow to the same listener.
 */
package com.talnerel.wallet.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import com.torvalia.adsdk.lib.PtgAdSdk
import com.torvalia.adsdk.lib.interf.PtgSplashAd
import com.torvalia.adsdk.lib.model.AdError
import com.torvalia.adsdk.lib.model.AdSlot
import com.torvalia.adsdk.lib.provider.PtgAdNative
import com.torvalia.adsdk.lib.utils.ScreenUtils
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADZoomOutListener
import com.talnerel.base.util.LogUtils
import java.util.Timer
import java.util.TimerTask

/**
 * The lint suppression covers holding an Activity in this singleton; mContext keeps the last
 * activity passed to showSplash.
 */
@SuppressLint("StaticFieldLeak")
object SplashAdManager : SplashADZoomOutListener {

    private val TAG = SplashAdManager.toString()
    private lateinit var mContext: Activity

    private lateinit var adStatusListener: AdCallback
    private var splashAd: SplashAD? = null
    private var ptgSplashAd: PtgSplashAd? = null
    /**
     * Only one timer is live at a time, because startTimeout cancels the previous one before
     * scheduling a new one.
     */
    private var timeoutTimer: Timer? = null
    /**
     * adShown and adClicked are reset at the start of each load in this singleton.
     */
    private var adShown = false
    /**
     * Set when the user taps the ad; a tap makes onAdTimeOver skip onAdClose.
     */
    private var adClicked = false

    /**
     * Releases the ad loaded through PtgAdSdk; it does nothing when no ad has loaded.
     */
    fun destroyAd() {
        ptgSplashAd?.destroy()
    }

    /**
     * A cancelled Timer cannot schedule again, which is why startTimeout always creates a fresh
     * one.
     */
    private fun cancelTimer() {
        timeoutTimer?.cancel()
    }

    /**
     * 超时不等待
     *
     * @param ms 超时时间
     */
    private fun startTimeout(ms: Long) {
        cancelTimer()
        // A zero or negative delay disables the guard entirely.
        if (ms > 0) {
            timeoutTimer = Timer()
            timeoutTimer!!.schedule(object : TimerTask() {
                // Runs on the Timer's background thread. If no onAdShow arrived within the delay,
                // for example 4000 ms after loadSplashAd, the caller receives onAdShow as its
                // signal to move on.
                override fun run() {
                    if (!adShown) {
                        LogUtils.warn("123456", "保护机制 结束")
                        cancelTimer()
                        adStatusListener.onAdShow()
                    }
                }
            }, ms)
        }
    }

    fun loadSplashAd(view: ViewGroup) {
        // Flags are cleared first so that a previous ad's show or click cannot suppress this
        // load's timeout or close. The 4000 ms guard then starts before the request is sent.
        adShown = false
        adClicked = false
        // 开启超时保护机制
        startTimeout(4000)


        // The real screen size in pixels is used for the image size, and the same size converted
        // to dp is used for the express view.
        val width = ScreenUtils.getScreenRealWidth(mContext)
        val height = ScreenUtils.getScreenRealHeight(mContext)

        val expressViewAcceptedWidth = ScreenUtils.px2dp(width)
        val expressViewAcceptedHeight = ScreenUtils.px2dp(height)

        LogUtils.warn("123456","getAdInfo    "+System.currentTimeMillis())
        LogUtils.warn("123456",
            "imageAcceptedWidth: $width imageAcceptedHeight: $height expressViewAcceptedWidth: $expressViewAcceptedWidth expressViewAcceptedHeight: $expressViewAcceptedHeight")

        // 传入广告位AdSlot
        // setAdContainer 传入广告容器
        // setImageAcceptedSize 传入开屏广告的图片大小，单位像素
        // setExpressViewAcceptedDpSize 传入广告容器大小，单位dp
        val adSlot =
            AdSlot.Builder()
                .setPtgSlotId("900000781")
                .setExpressViewAcceptedDpSize(expressViewAcceptedWidth, expressViewAcceptedHeight)
                .setImageAcceptedSize(width, height)
                .setAdContainer(view)
                .build()
        val api = PtgAdSdk.get()
        api.loadSplashAd(mContext, adSlot, object : PtgAdNative.SplashAdListener {
            // A load error stops the guard and ends the splash with onAdClose.
            override fun onError(adError: AdError) {
                LogUtils.warn("123456", "${adError.message}（${adError.errorCode}）")

                LogUtils.warn("123456","onError    "+System.currentTimeMillis())

                cancelTimer()

                adStatusListener.onAdClose()
            }

            // Keeps the ad so destroyAd can release it; its interaction events set the flags or
            // close the splash.
            override fun onSplashAdLoad(ad: PtgSplashAd) {
                ptgSplashAd = ad
                ad.setSplashInteractionListener(object : PtgSplashAd.AdInteractionListener {
                    override fun onAdClicked() {
                        adClicked = true
                    }

                    override fun onAdShow() {
                        adShown = true
                        LogUtils.warn("123456","onAdShow    "+System.currentTimeMillis())
                    }

                    // Skip and time-over both stop the guard. Time-over closes the splash only
                    // when the ad was not tapped.
                    override fun onAdSkip() {
                        cancelTimer()
                        adStatusListener.onAdClose()
                    }

                    override fun onAdTimeOver() {
                        cancelTimer()
                        if (!adClicked) adStatusListener.onAdClose()
                    }
                })
            }
            // The SDK's own timeout is reported as onAdShow, the same signal the guard timer
            // sends.
            override fun onTimeout() {
                LogUtils.warn("123456","onTimeout    "+System.currentTimeMillis())
                cancelTimer()
                adStatusListener.onAdShow()
            }
        })
    }

    /**
     * Entry point: it must run before loadSplashAd, which reads mContext and adStatusListener.
     */
    fun showSplash(
        context: Activity,
        view: ViewGroup,
        adStatusListener: AdCallback
    ) {
        mContext = context
        this.adStatusListener = adStatusListener
        loadSplashAd(view)
    }

    override fun onADClicked() {
        val clickUrl = if (splashAd!!.getExt() != null) {
            splashAd!!.getExt()["clickUrl"]
        } else {
            ""
        }
        val msg = "SplashADClicked clickUrl: $clickUrl"
    }

    override fun onADExposure() {}

    override fun onADPresent() {}

    override fun onADTick(l: Long) {
        val msg = "SplashADTick $l ms"
    }

    /**
     * The other splash listener's dismiss closes the splash, matching skip and time-over above.
     */
    override fun onADDismissed() {
        adStatusListener.onAdClose()
    }

    /**
     * A missing ad from that listener is reported as onAdShow, like a timeout.
     */
    override fun onNoAD(adError: com.qq.e.comm.util.AdError?) {
        val msg = "onNoAD ${adError?.errorMsg}"
        adStatusListener.onAdShow()
    }

    override fun onADLoaded(expireTimestamp: Long) {
        val msg = ("SplashADFetch"
                + " expireTimestamp: " + expireTimestamp
                + ", eCPMLevel = " + splashAd!!.getECPMLevel()
                + ", ECPM: " + splashAd!!.getECPM()
                + ", testExtraInfo:" + splashAd!!.getExtraInfo()["mp"])
    }

    /**
     * Zoom-out is declined, so the two zoom-out callbacks below do nothing.
     */
    override fun isSupportZoomOut(): Boolean = false
    override fun onZoomOut() {}
    override fun onZoomOutPlayFinish() {}
}
