/*
 * Renders a GDT unified native ad as a scrolling marquee of its title and/or description inside a
 * native ad container. Construction inflates the layout and prepares a layout listener that strips
 * an ImageView from the container; that listener is registered only while the view is attached to
 * a window. onApplyStyle copies optional style attributes into the marquee and decides which texts
 * to include, and setPtgAdData supplies the interaction listener. render reads both, so they need
 * to run before it: it rejects one pattern type, logs the ad fields as JSON, binds the click area,
 * forwards ad events and fills the marquee.
 */
package com.torvalia.gdt.component;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.component.PtgScrollMarqueeView;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.StyleConfiguration;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.style.PtgStyleApply;
import com.torvalia.adsdk.lib.style.StyleAttributes;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.MeasureUtil;
import com.torvalia.gdt.R;
import com.torvalia.gdt.model.PtgScrollMarqueeTextAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtgGdtScrollMarqueeView extends PtgBaseView implements PtgStyleApply {

    /**
     * Both text flags default to true and are replaced together by the textTypes style attribute;
     * renderAdUi reads them.
     */
    private boolean includeTitle = true;

    private boolean includeDescription = true;

    private NativeAdContainer gdtContainer;
    private FrameLayout clickView;
    /**
     * Set only by the three-argument constructor; the two attribute-based constructors leave it
     * null, and render needs it.
     */
    private NativeUnifiedADData adData;
    private PtgScrollMarqueeView scrollMarqueeView;
    /**
     * Supplied by setPtgAdData; the style and render error paths and the event callbacks report
     * through it.
     */
    private PtgMaterialRenderAd.RenderAdInteractionListener adInteractionListener;
    /**
     * Kept in a field so the same instance can be removed on detach as was added on attach.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public PtgGdtScrollMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PtgGdtScrollMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * init runs before the data and slot are assigned, so the inflated views exist before anything
     * else uses them.
     */
    public PtgGdtScrollMarqueeView(Context context, AdSlot adSlot, NativeUnifiedADData data) {
        super(context);
        init(context);
        this.adData = data;
        this.setAdSlot(adSlot);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the layout's views become its children and can be
        // found with findViewById.
        FrameLayout.inflate(context, R.layout.ptg_gdt_custom_view_scroll_marquee_text, this);
        scrollMarqueeView = (PtgScrollMarqueeView) findViewById(R.id.ptg_title_tv);
        gdtContainer = (NativeAdContainer) findViewById(R.id.gdt_container);
        clickView = (FrameLayout) findViewById(R.id.ptg_click_view);
        // Registered while the view is attached to a window. Each layout pass removes at most one
        // view: the first direct ImageView child.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void  onGlobalLayout() {
                if (gdtContainer.getChildCount() > 0) {
                    int imageId = -1;
                    for (int i = 0; i < gdtContainer.getChildCount(); i++) {
                        if (gdtContainer.getChildAt(i) instanceof ImageView) {
                            imageId = i;
                            break;
                        }
                    }

                    if (imageId >= 0) {
                        // 去掉 ImageView
                        gdtContainer.removeViewAt(imageId);
                    }
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before the superclass detaches, pairing each registration made in
        // onAttachedToWindow.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * Collects title, then description, each only if enabled and non-empty. Example: title "A" and
     * an empty description give ["A"]. When nothing qualifies, the marquee content is not set and
     * the container's visibility is left as it was.
     */
    private void renderAdUi(String title, String desc) {
        List<String> items = new ArrayList<>();
        if (includeTitle) {
            if (!TextUtils.isEmpty(title)) {
                items.add(title);
            }
        }
        if (includeDescription) {
            if (!TextUtils.isEmpty(desc)) {
                items.add(desc);
            }
        }
        if (!items.isEmpty()) {
            scrollMarqueeView.setContent(items);
            gdtContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onApplyStyle(StyleConfiguration styleConfiguration) {
        try {
            Integer textSize = (Integer) styleConfiguration.getAttribute(StyleAttributes.textSize);
            if (textSize != null) {
                scrollMarqueeView.setTextSize(textSize);
            }
            Integer textColor = (Integer) styleConfiguration.getAttribute(StyleAttributes.textColor);
            if (textColor != null) {
                scrollMarqueeView.setTextColor(textColor);
            }
            // Margins are given in dp and converted to pixels through the SDK's context; they are
            // applied only when the marquee's layout params are FrameLayout.LayoutParams.
            RectF textMargin = (RectF) styleConfiguration.getAttribute(StyleAttributes.textMargin);
            if (textMargin != null) {
                ViewGroup.LayoutParams lp = scrollMarqueeView.getLayoutParams();
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                    flp.topMargin = MeasureUtil.dip2px(PtgAdSdk.getContext(), textMargin.top);
                    flp.bottomMargin = MeasureUtil.dip2px(PtgAdSdk.getContext(), textMargin.bottom);
                    flp.leftMargin = MeasureUtil.dip2px(PtgAdSdk.getContext(), textMargin.left);
                    flp.rightMargin = MeasureUtil.dip2px(PtgAdSdk.getContext(), textMargin.right);
                    // 设置文本外边距
                    scrollMarqueeView.setLayoutParams(lp);
                }
            }
            Integer repeatType = (Integer) styleConfiguration.getAttribute(StyleAttributes.repeatType);
            if (repeatType != null) {
                // 设置循环模式
                scrollMarqueeView.setRepeatType(repeatType);
            }
            Integer textDistance = (Integer) styleConfiguration.getAttribute(StyleAttributes.textDistance);
            if (textDistance != null) {
                // 设置文本间距
                scrollMarqueeView.setTextDistance(textDistance);
            }
            // The float is truncated, not rounded: 12.7 becomes 12.
            Float startLocationDistance = (Float) styleConfiguration.getAttribute(StyleAttributes.startLocationDistance);
            if (startLocationDistance != null) {
                // 设置多少dp开始滚动
                scrollMarqueeView.setStartLocationDistance(startLocationDistance.intValue());
            }
            Float textSpeed = (Float) styleConfiguration.getAttribute(StyleAttributes.textSpeed);
            if (textSpeed != null) {
                // 设置滚动速率
                scrollMarqueeView.setTextSpeed(textSpeed);
            }
            Boolean clickStop = (Boolean) styleConfiguration.getAttribute(StyleAttributes.isClickStop);
            if (clickStop != null) {
                // 设置点击时候停止动画
                scrollMarqueeView.setClickStop(clickStop);
            }
            Boolean resetLocation = (Boolean) styleConfiguration.getAttribute(StyleAttributes.isResetLocation);
            if (resetLocation != null) {
                // 设置动画结束时回到初始位置
                scrollMarqueeView.setResetLocation(resetLocation);
            }
            // Both flags are reassigned from the list. ["title"] turns the description off, and an
            // empty list turns both off, so renderAdUi then shows nothing.
            List<String> types = (List<String>) styleConfiguration.getAttribute(StyleAttributes.textTypes);
            if (types != null) {
                includeTitle = types.contains("title");
                includeDescription = types.contains("description");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (adInteractionListener != null) {
                adInteractionListener.onError(new AdErrorImpl(50007, e.getMessage()));
            }
        }
    }

    @Override
    public void render() {
        try {
            // Pattern type 2, which the error message labels as video, is rejected before anything
            // is bound. The listener is called here without a null check, so a null listener ends
            // in the outer catch.
            if (adData.getAdPatternType() == 2) {
                adInteractionListener.onError(new AdErrorImpl(50007, "not support video"));
                return;
            }

            Context context = getContext();

            // The JSON is built only for the debug log; a JSONException is swallowed so that it
            // does not stop the render. imgUrls is always an array, empty when the image list is
            // null.
            JSONObject json = new JSONObject();
            try {
                json.put("title", adData.getTitle());
                json.put("desc", adData.getDesc());
                json.put("imgUrl", adData.getImgUrl());
                List<String> urls = adData.getImgList();
                JSONArray imgUrls = null;
                if (urls != null) {
                    imgUrls = new JSONArray();
                    for (String item : urls) {
                        imgUrls.put(item);
                    }
                } else {
                    imgUrls = new JSONArray();
                }

                json.put("imgUrls", imgUrls);
                json.put("adPatternType", adData.getAdPatternType());
                json.put("iconUrl", adData.getIconUrl());
                json.put("appScore", adData.getAppScore());
                json.put("ctaText", adData.getCTAText());
                json.put("ecpm", adData.getECPM());
                json.put("ecpmLevel", adData.getECPMLevel());
                json.put("videoCurrentPosition", adData.getVideoCurrentPosition());
                json.put("videoDuration", adData.getVideoDuration());
                Logger.d("PTG_AD_LOG", "", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no context, nothing is bound or filled and no error is reported.
            if (context != null) {
                List<View> clickableViews = new ArrayList<>();
                // clickView is the only view registered with the ad; the marquee is made clickable
                // separately and is not in that list.
                clickableViews.add(clickView);
                scrollMarqueeView.setClickable(true);
                adData.bindAdToView(context, this.gdtContainer, null, clickableViews, clickableViews);
                // The forwarding mirrors the incentive page: clicks, exposures and converted
                // errors go to adInteractionListener, and status changes are ignored.
                adData.setNativeAdEventListener(new NativeADEventListener() {
                    public void onADClicked() {
                        if (adInteractionListener != null) {
                            adInteractionListener.onAdClicked();
                        }
                    }

                    public void onADError(AdError adError) {
                        if (adInteractionListener != null) {
                            adInteractionListener.onError(new AdErrorImpl(adError.getErrorCode(), adError.getErrorMsg()));
                        }
                    }

                    public void onADExposed() {
                        if (adInteractionListener != null) {
                            adInteractionListener.onAdShow();
                        }
                    }

                    public void onADStatusChanged() {
                    }
                });
                renderAdUi(adData.getTitle(), adData.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (adInteractionListener != null) {
                adInteractionListener.onError(new AdErrorImpl(50007, e.getMessage()));
            }
        }
    }

    /**
     * Only the interaction listener is taken from the wrapper; a null wrapper leaves any earlier
     * listener in place.
     */
    public void setPtgAdData(PtgScrollMarqueeTextAd adData) {
        if (adData != null) {
            this.adInteractionListener = adData.getAdInteractionListener();
        }
    }
}
