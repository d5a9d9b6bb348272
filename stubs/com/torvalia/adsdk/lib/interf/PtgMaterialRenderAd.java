// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): an ad the SDK renders from
// its material, with the listener for what the user does with it.
package com.torvalia.adsdk.lib.interf;

import android.view.View;

import com.torvalia.adsdk.lib.security.AdFilterAdapter;

public interface PtgMaterialRenderAd {
    interface RenderAdInteractionListener extends Error {
        void onAdClicked();

        void onAdShow();
    }

    View getAdView();

    String getAdId();

    int getInteractionType();

    AdFilterAdapter getAdFilterAdapter();

    void setAdFilterAdapter(AdFilterAdapter adapter);

    void setAdInteractionListener(RenderAdInteractionListener listener);

    String getConsumer();

    Object getReference();

    Object getRenderData();

    void render();

    int getRenderAdType();

    void destroy();
}
