// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): no ad network can be
// reached here. A splash request with a container gets a blank slot: the ad is handed to the
// listener, then a plain panel with a skip button is shown in the container (onAdShow); a tap on
// the panel is a click, the skip button skips, and after SPLASH_MILLIS the time is over. A request
// without a container is refused through onError.
package com.torvalia.adsdk.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgSplashAd;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.provider.PtgAdNative;

public final class PtgAdSdk implements PtgAdNative {
    public static final long SPLASH_MILLIS = 3000;
    private static final PtgAdSdk INSTANCE = new PtgAdSdk();
    private final Handler main = new Handler(Looper.getMainLooper());

    private PtgAdSdk() {
    }

    public static PtgAdSdk get() {
        return INSTANCE;
    }

    @Override
    public void loadSplashAd(final Activity activity, final AdSlot adSlot, final SplashAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || adSlot == null || adSlot.getAdContainer() == null) {
                    listener.onError(new AdErrorImpl(40001, "no ad container"));
                    return;
                }
                BlankSplashAd ad = new BlankSplashAd(adSlot.getAdContainer());
                listener.onSplashAdLoad(ad);
                ad.show();
            }
        });
    }

    private final class BlankSplashAd implements PtgSplashAd {
        private final ViewGroup container;
        private FrameLayout panel;
        private AdInteractionListener listener;
        private boolean ended;
        private final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                end();
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };

        BlankSplashAd(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        void show() {
            panel = new FrameLayout(container.getContext());
            panel.setBackgroundColor(Color.rgb(0x3a, 0x6e, 0xa5));
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ended && listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            TextView skip = new TextView(container.getContext());
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setPadding(24, 12, 24, 12);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ended) {
                        return;
                    }
                    end();
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                }
            });
            panel.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdShow();
            }
            main.postDelayed(timeOver, SPLASH_MILLIS);
        }

        private void end() {
            ended = true;
            main.removeCallbacks(timeOver);
        }

        @Override
        public void destroy() {
            end();
            if (panel != null && panel.getParent() == container) {
                container.removeView(panel);
            }
        }
    }
}
