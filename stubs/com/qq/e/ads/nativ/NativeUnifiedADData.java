// Stand-in for the GDT (Tencent ad network) SDK native ad (com.qq.e.ads.nativ.NativeUnifiedADData):
// no ad network can be reached here, so an ad holds only the material it was made with. Binding it to
// views reports the exposure and turns taps on the clickable views into ad clicks.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData {
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final List<String> imgList;
    private final String iconUrl;
    private final boolean appAd;
    private NativeADEventListener listener;

    public NativeUnifiedADData(String title, String desc, String imgUrl, List<String> imgList, String iconUrl, boolean appAd) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.imgList = imgList;
        this.iconUrl = iconUrl;
        this.appAd = appAd;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
                             List<View> clickViews, List<View> creativeViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        };
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(click);
                }
            }
        }
        if (listener != null) {
            listener.onADExposed();
        }
    }
}
