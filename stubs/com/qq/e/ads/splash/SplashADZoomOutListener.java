// Stand-in for the GDT (Tencent ad network) SDK splash zoom-out listener (com.qq.e.ads.splash.SplashADZoomOutListener).
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    void onZoomOut();

    void onZoomOutPlayFinish();

    boolean isSupportZoomOut();
}
