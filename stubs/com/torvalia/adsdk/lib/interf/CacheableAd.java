// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): an ad that carries further
// loaded ads of its kind for later requests.
package com.torvalia.adsdk.lib.interf;

import android.content.Context;

import com.torvalia.adsdk.lib.model.AdSlot;

import java.util.Collection;

public interface CacheableAd<T> {
    Collection<T> requestCachedAds();

    void onBeforeLoadCacheAd(Context context, AdSlot adSlot, Object reference);

    void onAfterLoadCacheAd(Context context, AdSlot adSlot, Object reference);
}
