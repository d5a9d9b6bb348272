/*
 * Receives the ad request result for PtgAutoRenderAdLoader. On success the AdObject goes to a
 * PtgAutoRenderAdLoader$1$1 posted to the UI thread. On error the code and message are copied into
 * an AdErrorImpl for the feed listener. The captured loader, slot, context and listener are read
 * by the nested classes through this object.
 */
package com.torvalia.ptgapi.manager;

import android.content.Context;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ptgapi.utils.MainLooper;

class PtgAutoRenderAdLoader$1 implements Callback<AdObject> {
    final /* synthetic */ PtgAutoRenderAdLoader this$0;
    final /* synthetic */ AdSlot val$adSlot;
    final /* synthetic */ Context val$context;
    final /* synthetic */ PtgAdNative.FeedAdListener val$ptgFeedAdListener;

    @Override // com.torvalia.adsdk.lib.model.Callback
    public void onSuccess(AdObject adObject) {
        // The runnable gets this callback so it can reach the captured slot, context and listener
        // once it runs on the UI thread.
        MainLooper.runOnUiThread(new PtgAutoRenderAdLoader$1$1(this, adObject));
    }

    PtgAutoRenderAdLoader$1(PtgAutoRenderAdLoader ptgAutoRenderAdLoader, AdSlot adSlot, Context context, PtgAdNative.FeedAdListener feedAdListener) {
        this.this$0 = ptgAutoRenderAdLoader;
        this.val$adSlot = adSlot;
        this.val$context = context;
        this.val$ptgFeedAdListener = feedAdListener;
    }

    @Override // com.torvalia.adsdk.lib.model.Callback
    public void onError(AdError adError) {
        // Unlike onSuccess, the error is passed on directly on whatever thread invoked onError.
        this.val$ptgFeedAdListener.onError(new AdErrorImpl(adError.getErrorCode(), adError.getMessage()));
    }
}
