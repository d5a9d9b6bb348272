/*
 * Loads a rewarded video ad from KsAdSDK for a slot and reports it to a RewardVideoAdListener as a
 * KsRewardVideoAdAdaptor with its filter adapter. Before any request it needs a non-null slot and
 * a context that is still an Activity. The scene then carries the slot's code id, an orientation
 * setting and reward-callback extra data. The asynchronous result or error is forwarded to the
 * listener when that listener is non-null.
 */
package com.torvalia.ks.loader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;
import com.torvalia.ks.adapter.KsRewardVideoAdAdaptor;
import com.torvalia.ks.filter.KsRewardVideoAdFilterAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsRewardVideoAdLoader {
    private static final String TAG = "KsRewardVideoAdLoader";
    /**
     * Held weakly, so a collected context reads as null, and since instanceof is false for null it
     * fails the Activity check below.
     */
    private final WeakReference<Context> context;
    private KsRewardVideoAd mRewardVideoAd;

    public KsRewardVideoAdLoader(Context context) {
        this.context = new WeakReference<>(context);
    }

    private boolean checkRequirement() {
        return true;
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final PtgAdNative.RewardVideoAdListener listener) {
        if (!checkRequirement() || adSlot == null) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(50003, "Provider不可用"));
            }
            return;
        }
        if (!(context.get() instanceof Activity)) {
            if (listener != null) {
                listener.onError(new AdErrorImpl(50000, "请传入activity"));
            }
            return;
        }

        KsScene.Builder builder = new KsScene.Builder(Long.parseLong(adSlot.getCodeId()))
                .screenOrientation(1);
        // The map passes the slot's user id under thirdUserId and a fixed extraData value into the
        // reward callback configuration.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("thirdUserId", adSlot.getUserID());
        hashMap.put("extraData", "testExtraData");
        builder.rewardCallbackExtraData(hashMap);
        KsScene scene = builder.build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(new AdErrorImpl().setErrorCode(i).setMessage(s));
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                // Only null and empty lists are rejected here; the first element is taken as it is
                // and kept in mRewardVideoAd, overwriting any earlier ad.
                if (list == null || list.isEmpty()) {
                    if (listener != null) {
                        listener.onError(new AdErrorImpl(10000, "KsRewardVideoAdLoader no ad or ad error"));
                    }
                } else {
                    mRewardVideoAd = list.get(0);
                    if (listener != null) {
                        listener.onRewardVideoAdLoad(new KsRewardVideoAdAdaptor(mRewardVideoAd, adSlot, new KsRewardVideoAdFilterAdapter(adSlot, mRewardVideoAd)));
                    }
                }
            }
        });
    }
}
