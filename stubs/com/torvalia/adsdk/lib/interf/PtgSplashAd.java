// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): a loaded splash ad.
package com.torvalia.adsdk.lib.interf;

public interface PtgSplashAd {
    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdSkip();

        void onAdTimeOver();
    }

    void setSplashInteractionListener(AdInteractionListener listener);

    void destroy();
}
