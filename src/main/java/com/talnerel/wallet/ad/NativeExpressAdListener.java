/*
 * Receives the express ad SDK's load, render, exposure, click, close and overlay callbacks. None
 * of the callback bodies here take any action.
 */
package com.talnerel.wallet.ad;

import android.annotation.SuppressLint;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import kotlin.Metadata;

@Metadata
@SuppressLint("StaticFieldLeak")
public final class NativeExpressAdListener implements NativeExpressAD.NativeExpressADListener {
    public void loadAd() {
        throw null;
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adViews) {

    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {

    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }
}
