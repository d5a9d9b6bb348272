// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): a rendered ad shown on its
// own screen, whose listener also hears that the screen was closed.
package com.torvalia.adsdk.lib.interf;

public interface PtgRenderInteractiveAd extends PtgMaterialRenderAd {
    interface PtgRenderAdInteractionListener extends RenderAdInteractionListener {
        void onAdClosed();
    }
}
