/*
 * Shows a full-screen page for a GDT unified native ad, passing the ad to the page through a
 * static in-memory registry instead of the intent. startGdtIncentiveActivity stores the wrapper ad
 * and the native data under a random UUID token and puts only that token in the intent. onCreate
 * builds the views, and initData then looks both objects up by token, binds the native ad to the
 * container, forwards its events to the wrapper's listener and fills the images, text and brand
 * icon through asynchronous downloads. onDestroy reports the close and drops the registry entry
 * once the page is finishing. The registry holds the native data only weakly, so it can be gone by
 * the time the page reads it.
 */
package com.torvalia.gdt.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.interf.PtgMaterialRenderAd;
import com.torvalia.adsdk.lib.interf.PtgRenderInteractiveAd;
import com.torvalia.adsdk.lib.utils.BatchDownloadImageTask;
import com.torvalia.adsdk.lib.utils.DownloadImageTask;
import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.gdt.R;
import com.torvalia.gdt.model.PtgGdtRenderInteractiveAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PtgGdtIncentiveActivity extends Activity {
    /**
     * Intent extra holding the registry token; startGdtIncentiveActivity writes it, and initData
     * and onDestroy read it back.
     */
    private static final String EXT_TOKEN = "ptg_token";

    private ImageView adContainer;
    private ImageView adContainer1;
    private ImageView adContainer2;
    private ImageView adContainer3;
    private LinearLayout adBrandContainer;
    private ImageView adBrandLogo;
    private TextView adTitle;
    private FrameLayout adTitleContainer;
    private NativeAdContainer gdtContainer;
    private Button adViewBtn;
    private NativeUnifiedADData adData;
    /**
     * Taken from the registered wrapper ad in initData; each forwarding callback and onDestroy
     * check it for null, so nothing is reported when no wrapper was found.
     */
    private PtgMaterialRenderAd.RenderAdInteractionListener interactionListener;

    /**
     * Registers the pair, then launches the page with the token. put returns a key even when data
     * is null and stores nothing; in that case the page opens and finds no native data. Any
     * exception here is logged and, when error is non-null, reported as code 50011 with the
     * exception message.
     */
    public static void startGdtIncentiveActivity(Context context, PtgGdtRenderInteractiveAd ad, NativeUnifiedADData data, com.torvalia.adsdk.lib.interf.Error error) {
        try {
            Intent intent = new Intent(context, PtgGdtIncentiveActivity.class);
            String token = ViewHolderHelper.put(ad, data);
            if (TextUtils.isEmpty(token)) {
                throw new RuntimeException("startGdtIncentiveActivity fail, key is null");
            }
            intent.putExtra(EXT_TOKEN, token);
            // from an unactivity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            if (null != error) {
                error.onError(new AdErrorImpl(50011, e.getMessage()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout flags let the content extend under the status bar; on API 21 and later the
        // bar's background is also drawn transparent.
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptg_gdt_custom_incentive_view_activity);
        // initViews must run first, because initData binds to and fills the view fields it
        // assigns.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent only when the listener is the PtgRenderAdInteractionListener subtype, and on every
        // destroy, including a recreation, unlike the registry removal below.
        if (interactionListener instanceof PtgRenderInteractiveAd.PtgRenderAdInteractionListener) {
            // 主动关闭，通知成功
            ((PtgRenderInteractiveAd.PtgRenderAdInteractionListener) interactionListener).onAdClosed();
        }
        // A screen that is only being recreated still needs its entry; a finished one is done with it.
        if (isFinishing()) {
            ViewHolderHelper.remove(getIntent().getStringExtra(EXT_TOKEN));
        }
    }

    /**
     * Resolves the token to the wrapper's listener and to the native data; all binding and filling
     * happens only when the native data is still reachable.
     */
    private void initData() {
        Intent intent = getIntent();
        String key = intent.getStringExtra(EXT_TOKEN);
        if (!TextUtils.isEmpty(key)) {
            // Returns the wrapper whenever an entry exists for the key, whether or not the weakly
            // held native data is still alive.
            PtgGdtRenderInteractiveAd data = ViewHolderHelper.getAdData(key);
            if (data != null) {
                interactionListener = data.getAdInteractionListener();
            }

            NativeUnifiedADData gdtData = ViewHolderHelper.getGdtAdData(key);
            if (gdtData != null) {
                // Forwards clicks, exposures and errors to interactionListener, converting the SDK
                // error code and message into an AdErrorImpl; status changes are ignored.
                gdtData.setNativeAdEventListener(new NativeADEventListener() {
                    public void onADClicked() {
                        if (interactionListener != null) {
                            interactionListener.onAdClicked();
                        }
                    }

                    public void onADError(AdError adError) {
                        if (interactionListener != null) {
                            interactionListener.onError(new AdErrorImpl(adError.getErrorCode(), adError.getErrorMsg()));
                        }
                    }

                    public void onADExposed() {
                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                        }
                    }

                    public void onADStatusChanged() {

                    }
                });
                // The button and all four image views are passed as the same list for both
                // view-list parameters; the third argument is null.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adViewBtn);
                clickableViews.add(adContainer);
                clickableViews.add(adContainer1);
                clickableViews.add(adContainer2);
                clickableViews.add(adContainer3);
                gdtData.bindAdToView(this, gdtContainer, null, clickableViews, clickableViews);
                // Chooses one image source: a non-empty imgUrl fills only the main image, and the
                // image list is then skipped even if present.
                boolean loaded = false;
                if (!TextUtils.isEmpty(gdtData.getImgUrl())) {
                    DownloadImageTask loadBitMapTask = new DownloadImageTask(this, new DownloadImageTask.LoadCallback() {
                        @Override
                        public void onLoad(Bitmap bitmap) {
                            if (bitmap != null) {
                                adContainer.setImageBitmap(bitmap);
                            }
                        }
                    });
                    loadBitMapTask.start(gdtData.getImgUrl());
                    loaded = true;
                }
                // Example: imgUrl empty and four list URLs leads to the first three filling
                // adContainer1 to adContainer3, while the fourth is downloaded but never shown.
                if (!loaded && gdtData.getImgList() != null && gdtData.getImgList().size() > 0) {
                    String[] urls = new String[gdtData.getImgList().size()];
                    gdtData.getImgList().toArray(urls);
                    BatchDownloadImageTask batchDownloadImageTask = new BatchDownloadImageTask(PtgGdtIncentiveActivity.this);
                    batchDownloadImageTask.callback(new BatchDownloadImageTask.Callback() {
                        @Override
                        public void onLoad(Map<String, Bitmap> list) {
                            // index advances for every URL, including failed ones, so a missing
                            // second bitmap leaves adContainer2 empty instead of shifting the
                            // third image into it.
                            int index = 0;
                            for (String url : gdtData.getImgList()) {
                                Bitmap bitmap = list.get(url);
                                if (bitmap != null) {
                                    switch (index) {
                                        case 0:
                                            adContainer1.setImageBitmap(bitmap);
                                            break;
                                        case 1:
                                            adContainer2.setImageBitmap(bitmap);
                                            break;
                                        case 2:
                                            adContainer3.setImageBitmap(bitmap);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                index++;
                            }
                        }
                    }).execute(urls);
                }
                // The description takes precedence, and the title is used only when the
                // description is empty; when both are empty the title container keeps its
                // layout-defined visibility.
                boolean useDesc = false;
                if (!TextUtils.isEmpty(gdtData.getDesc())) {
                    useDesc = true;
                    adTitleContainer.setVisibility(View.VISIBLE);
                    adTitle.setText(gdtData.getDesc());
                }
                if (!useDesc && !TextUtils.isEmpty(gdtData.getTitle())) {
                    adTitleContainer.setVisibility(View.VISIBLE);
                    adTitle.setText(gdtData.getTitle());
                }
                // The brand row is made visible only after the icon bitmap arrives, so a failed
                // download keeps it in its layout state.
                if (!TextUtils.isEmpty(gdtData.getIconUrl())) {
                    DownloadImageTask loadBitMapTask2 = new DownloadImageTask(this, new DownloadImageTask.LoadCallback() {
                        @Override
                        public void onLoad(Bitmap bitmap) {
                            if (bitmap != null) {
                                adBrandLogo.setImageBitmap(bitmap);
                                adBrandContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    loadBitMapTask2.start(gdtData.getIconUrl());
                }
            }
        } else {
            if (interactionListener != null) {
                interactionListener.onError(new AdErrorImpl(50007, "token is miss"));
            }
        }
    }

    private void initViews() {
        gdtContainer = findViewById(R.id.gdt_container);
        adContainer = this.findViewById(R.id.ptg_ad_container);
        adContainer1 = this.findViewById(R.id.ptg_ad_container1);
        adContainer2 = this.findViewById(R.id.ptg_ad_container2);
        adContainer3 = this.findViewById(R.id.ptg_ad_container3);
        adTitleContainer = this.findViewById(R.id.ptg_title_container);
        adBrandContainer = this.findViewById(R.id.ptg_brand_container);
        adTitle = this.findViewById(R.id.ptg_title);
        adBrandLogo = this.findViewById(R.id.ptg_brand_logo);
        TextView adBrandName = this.findViewById(R.id.ptg_brand_name);
        adViewBtn = this.findViewById(R.id.ptg_view_btn);

        // finish() here leads to onDestroy with isFinishing() true, which removes the registry
        // entry.
        ImageView closeView = this.findViewById(R.id.ptg_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The listener stays registered for the page's life. Each layout pass removes at most one
        // view, the first direct ImageView child of the container, and later passes repeat the
        // check.
        ViewTreeObserver vto = gdtContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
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
        });
    }

    /**
     * Process-wide token registry shared by every instance of the page; an entry lives from put
     * until remove, and ConcurrentHashMap allows access from any thread.
     */
    public static class ViewHolderHelper {
        /**
         * Entries are keyed by random UUID and are removed when their screen finishes.
         */
        private static final Map<String, ViewHolder> holder = new ConcurrentHashMap<>();

        public static PtgGdtRenderInteractiveAd getAdData(String key) {
            ViewHolder holdData = holder.get(key);
            return holdData != null && holdData.adData != null ? holdData.ad : null;
        }

        /**
         * Returns null once the weakly held native data has been collected, even though the entry
         * itself still exists.
         */
        public static NativeUnifiedADData getGdtAdData(String key) {
            ViewHolder holdData = holder.get(key);
            return holdData != null && holdData.adData != null ? holdData.adData.get() : null;
        }

        /**
         * A random UUID string is never empty, so in practice only a null data argument prevents
         * storing an entry.
         */
        public static String put(PtgGdtRenderInteractiveAd ad, NativeUnifiedADData data) {
            String key = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(key) && data != null) {
                holder.put(key, new ViewHolder(key, ad, data));
            }
            return key;
        }

        public static void remove(String key) {
            // Guards the map, because ConcurrentHashMap rejects null keys; a missing intent extra
            // yields null here.
            if (key != null) {
                holder.remove(key);
            }
        }
    }

    /**
     * Holds the wrapper strongly but the native data through a WeakReference, so the registry
     * alone does not keep the native data alive.
     */
    public static class ViewHolder {
        final String key;
        final PtgGdtRenderInteractiveAd ad;
        final WeakReference<NativeUnifiedADData> adData;

        public ViewHolder(String key, PtgGdtRenderInteractiveAd ad, NativeUnifiedADData data) {
            this.key = key;
            this.ad = ad;
            this.adData = new WeakReference<NativeUnifiedADData>(data);
        }
    }
}
