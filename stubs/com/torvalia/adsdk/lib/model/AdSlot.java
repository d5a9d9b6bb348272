// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): an ad request, built the
// way the app builds it (SplashAdManager).
package com.torvalia.adsdk.lib.model;

import android.view.ViewGroup;

public class AdSlot {
    private String ptgSlotId;
    private float expressViewAcceptedWidth;
    private float expressViewAcceptedHeight;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private ViewGroup adContainer;

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setPtgSlotId(String id) {
            slot.ptgSlotId = id;
            return this;
        }

        public Builder setExpressViewAcceptedDpSize(float width, float height) {
            slot.expressViewAcceptedWidth = width;
            slot.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public Builder setAdContainer(ViewGroup container) {
            slot.adContainer = container;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
