/*
 * Wraps one ptgapi Ad as a PtgFeedAd so callers can read its title, description, source, style,
 * action, duration and images through the shared feed-ad interface. Many getters return null or 0
 * and several setters have empty bodies. The filter adapter is built at construction from the slot
 * and the Ad, and getAdId reads its request id. registerViewForInteraction sends clicks on the
 * given views and the show signal of an added TrackingView to one PtgNativeAdListenerDelegate.
 * setDownloadListener stores its listener on the loader reached through this$2, not on this
 * object.
 */
package com.torvalia.ptgapi.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.interf.PtgAppDownloadListener;
import com.torvalia.adsdk.lib.interf.PtgDownloadStatusController;
import com.torvalia.adsdk.lib.interf.PtgFeedAd;
import com.torvalia.adsdk.lib.interf.PtgNativeAd;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.PtgFilterWord;
import com.torvalia.adsdk.lib.model.PtgImage;
import com.torvalia.adsdk.lib.security.AdFilterAdapter;
import com.torvalia.ptgapi.component.TrackingView;
import com.torvalia.ptgapi.delegate.PtgNativeAdListenerDelegate;
import com.torvalia.ptgapi.filter.PtgApiCommonFilterAdapter;
import com.torvalia.ptgapi.utils.Transformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PtgAutoRenderAdLoader$1$1$1 implements PtgFeedAd {
    private String adId;
    /**
     * Starts as a PtgApiCommonFilterAdapter and can be swapped by setAdFilterAdapter; getAdId
     * reads from whichever adapter is current.
     */
    private AdFilterAdapter filterAdapter;
    final /* synthetic */ PtgAutoRenderAdLoader$1$1 this$2;
    final /* synthetic */ Ad val$gdtAd;
    PtgFeedAd self;

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public void setActivityForDownloadApp(@NonNull Activity activity) {
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public void setVideoAdListener(PtgFeedAd.VideoAdListener videoAdListener) {
    }

    boolean hasDoTrackImp = false;

    /**
     * Receives the object whose val$object and chain back to the loader are used later, and the Ad
     * that all content getters read.
     */
    PtgAutoRenderAdLoader$1$1$1(PtgAutoRenderAdLoader$1$1 ptgAutoRenderAdLoader$1$1, Ad ad) {
        this.this$2 = ptgAutoRenderAdLoader$1$1;
        this.val$gdtAd = ad;
        this.self = this;
        // The slot is reached through the chain of captured objects, so the adapter sees the same
        // slot the request used.
        this.filterAdapter = new PtgApiCommonFilterAdapter(ptgAutoRenderAdLoader$1$1.this$1.val$adSlot, this.val$gdtAd);
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public AdFilterAdapter getAdFilterAdapter() {
        return this.filterAdapter;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public void setAdFilterAdapter(AdFilterAdapter adFilterAdapter) {
        // A null argument is ignored, so filterAdapter stays non-null after construction and
        // getAdId can call it without a check.
        if (adFilterAdapter != null) {
            this.filterAdapter = adFilterAdapter;
        }
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public String getAdId() {
        // Lazily taken from the filter adapter's request id
        if (TextUtils.isEmpty(this.adId)) {
            // Once a non-empty id is cached, a later adapter swap does not change it; while the
            // AdInfo is null or its request id is empty, each call asks again and may return null.
            AdInfo adInfo = this.filterAdapter.getAdInfo();
            if (adInfo != null) {
                this.adId = adInfo.getRequestId();
            }
        }
        return this.adId;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public List<PtgFilterWord> getFilterWords() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public View getAdView() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public int getImageMode() {
        // The Ad's style value is mapped by Transformer into the interface's image-mode constants.
        return Transformer.ptgImageMode(this.val$gdtAd.getStyle());
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public String getTitle() {
        return this.val$gdtAd.getTitle();
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public String getDescription() {
        return this.val$gdtAd.getDesc();
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public String getSource() {
        return this.val$gdtAd.getSource();
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public Bitmap getAdLogo() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public int getAppScore() {
        return 0;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public int getAppSize() {
        return 0;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public PtgImage getVideoCoverImage() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public PtgImage getIcon() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public int getAppCommentNum() {
        return 0;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public String getButtonText() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public void destroy() {
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public PtgDownloadStatusController getDownloadStatusController() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public void setDownloadListener(PtgAppDownloadListener ptgAppDownloadListener) {
        // The field is on the loader instance, so every ad from the same loader shares it and the
        // last call wins.
        this.this$2.this$1.this$0.downloadListener = ptgAppDownloadListener;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public String getConsumer() {
        return "ptgapi";
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public int getInteractionType() {
        // The Ad's action value is mapped by Transformer into the interface's interaction-type
        // constants.
        return Transformer.ptgInteractionType(this.val$gdtAd.getAction());
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public List<PtgImage> getImageList() {
        // A new list is built on each call, so callers may change it freely.
        ArrayList<PtgImage> arrayList = new ArrayList<>();
        // The main src is always first, even when it is null; e.g. src plus two ext_urls gives
        // three entries in that order, all with width and height 0.
        arrayList.add(new PtgImage(0, 0, this.val$gdtAd.getSrc()));
        List<String> ext_urls = this.val$gdtAd.getExt_urls();
        if (ext_urls != null && ext_urls.size() > 0) {
            for (int i = 0; i < ext_urls.size(); i++) {
                arrayList.add(new PtgImage(0, 0, ext_urls.get(i)));
            }
        }
        return arrayList;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public double getVideoDuration() {
        return this.val$gdtAd.getDuration();
    }

    @Override // com.torvalia.adsdk.lib.interf.PtgFeedAd
    public void registerViewForInteraction(@NonNull ViewGroup viewGroup, @NonNull List<View> list, PtgNativeAd.AdInteractionListener adInteractionListener) {
        // One delegate serves both clicks and the show signal, so both reach the same caller
        // listener together with this$2.val$object.
        final PtgNativeAdListenerDelegate ptgNativeAdListenerDelegate = new PtgNativeAdListenerDelegate(this.this$2.val$object, adInteractionListener);
        for (int i = 0; i < list.size(); i++) {
            // setOnClickListener replaces any listener the view already had; the container itself
            // gets no click handler unless it is in the list.
            list.get(i).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ptgNativeAdListenerDelegate.onAdClick();
                }
            });
        }
        // The check stays even though the parameter is marked NonNull, so a null container simply
        // skips show tracking.
        if (viewGroup != null) {
            try {
                // The TrackingView is built from the SDK-wide context rather than the container's;
                // its show callback is what triggers onAdShow.
                TrackingView trackingView = new TrackingView(PtgAdSdk.getContext());
                trackingView.setShowCallback(new TrackingView.ShowCallback() {
                    @Override // com.torvalia.ptgapi.component.TrackingView.ShowCallback
                    public void onShowSuccess() {
                        ptgNativeAdListenerDelegate.onAdShow();
                    }
                });
                // Each call adds another TrackingView, and any exception from building or adding
                // it is swallowed, so onAdShow then never fires.
                viewGroup.addView(trackingView);
            } catch (Exception unused) {
            }
        }
    }
}
