// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): the ad loader the app
// gets from PtgAdSdk.get(), with the splash listener it answers through.
package com.torvalia.adsdk.lib.provider;

import android.app.Activity;

import com.torvalia.adsdk.lib.interf.Error;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdSlot;

public interface PtgAdNative {
    interface SplashAdListener extends Error {
        void onTimeout();

        void onSplashAdLoad(PtgSplashAd ad);
    }

    void loadSplashAd(Activity activity, AdSlot adSlot, SplashAdListener listener);
}
