/*
 * Displays card payment fee rates in one of two modes, chosen from the launching intent. Union
 * mode has a two-tier amount table. The default mode hides the union, quick and face cards and
 * shows an embedded web page describing arrival. The layout comes from getLayoutId, and onCreate
 * binds the annotated fields through ButterKnife. initView picks the mode, then creates and starts
 * a RatePresenter whose results arrive through the show methods. Each show method fills one card's
 * text views from a CardRateBean or from tiered PeriodRateBean lists, and prints and swallows any
 * exception.
 */
package com.talnerel.wallet.rate;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnerel.base.BaseView;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.entity.rate.CardRateBean;
import com.talnerel.http.entity.rate.FaceRateBean;
import com.talnerel.http.entity.rate.PeriodRateBean;
import com.talnerel.http.entity.rate.PosRateBean;
import com.talnerel.http.entity.rate.QuickRateBean;
import com.talnerel.http.entity.rate.RateBean;
import com.talnerel.http.entity.rate.UnionRateCardBean;
import com.talnerel.wallet.R;

import java.util.List;

/**
 * 费率
 */
public class RateActivity extends BaseTitleActivity implements RateContract.RateView {

    @BindView(R.id.tv_rate_title)
    TextView tvRateTitle;
    @BindView(R.id.tv_t0_rate)
    TextView tvT0Rate;
    @BindView(R.id.tv_t0_fast_rate)
    TextView tvT0FastRate;
    @BindView(R.id.tv_t1_rate)
    TextView tvT1Rate;
    @BindView(R.id.tv_t1_fast_rate)
    TextView tvT1FastRate;
    @BindView(R.id.tv_d1_rate)
    TextView tvD1Rate;
    @BindView(R.id.tv_d1_fast_rate)
    TextView tvD1FastRate;
    @BindView(R.id.tv_web_title)
    TextView tvWebTitle;
    @BindView(R.id.web_arrival)
    WebView webArrival;
    @BindView(R.id.union_grid)
    GridLayout unionGrid;
    @BindView(R.id.tv_t0_1000)
    TextView tvT01000;
    @BindView(R.id.tv_t0_1000_service_fee)
    TextView tvT01000ServiceFee;
    @BindView(R.id.tv_t0_1000_more)
    TextView tvT01000More;
    @BindView(R.id.tv_t0_1000_more_service_fee)
    TextView tvT01000MoreServiceFee;
    @BindView(R.id.tv_t1_1000)
    TextView tvT11000;
    @BindView(R.id.tv_t1_1000_more)
    TextView tvT11000More;
    @BindView(R.id.cv_swipe_rate)
    CardView cvSwipeRate;
    @BindView(R.id.cv_union_rate)
    CardView cvUnionRate;
    @BindView(R.id.cv_web_arrival)
    CardView cvWebArrival;
    @BindView(R.id.tv_t1_1000_service_fee)
    TextView tvT11000ServiceFee;
    @BindView(R.id.tv_t1_1000_more_service_fee)
    TextView tvT11000MoreServiceFee;
    @BindView(R.id.cv_quick_rate)
    CardView cvQuickRate;
    @BindView(R.id.tv_union_t0_amount_small)
    TextView tvUnionT0AmountSmall;
    @BindView(R.id.tv_union_t0_amount_high)
    TextView tvUnionT0AmountHigh;
    @BindView(R.id.tv_union_t1_amount_small)
    TextView tvUnionT1AmountSmall;
    @BindView(R.id.tv_union_t1_amount_high)
    TextView tvUnionT1AmountHigh;
    @BindView(R.id.tv_union_d1_amount_small)
    TextView tvUnionD1AmountSmall;
    @BindView(R.id.tv_union_d1_amount_high)
    TextView tvUnionD1AmountHigh;
    @BindView(R.id.tv_d1_1000)
    TextView tvD11000;
    @BindView(R.id.tv_d1_1000_more)
    TextView tvD11000More;
    @BindView(R.id.tv_d1_1000_service_fee)
    TextView tvD11000ServiceFee;
    @BindView(R.id.tv_d1_1000_more_service_fee)
    TextView tvD11000MoreServiceFee;
    @BindView(R.id.cv_face_rate)
    CardView cvFaceRate;
    private RatePresenter presenter;
    private boolean isUnionRate;
    /**
     * Grid for the face rates shown in union mode. showUnionFaceRate scopes its lookups to it, so
     * the shared ids resolve to this grid's own text views.
     */
    @BindView(R.id.union_grid_a)
    GridLayout cvFaceRateA;


    /**
     * Loads the arrival explanation page into webArrival. The address is the base URL minus its
     * last path segment, ignoring a trailing slash, with a path from resources appended.
     * JavaScript is on, file and content access are off, and links open inside the same view.
     */
    private void setupArrivalWeb(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Started only on API 19 and up; it animates the layout changes the card goes through
            // next.
            TransitionManager.beginDelayedTransition(cvWebArrival);
        }
        String tempPath = UrlUtils.getBaseUrl(context);
        // Example: a base of "x/app/api/" keeps "x/app/" before the resource path. A base with no
        // "/" at all gives an empty prefix, so only the resource path is loaded.
        String url = tempPath.substring(0, tempPath.lastIndexOf("/", tempPath.length() - 1 - 1) + 1) + getResources().getString(R.string.array_method_info_in_help);
        webArrival.getSettings().setJavaScriptEnabled(true);
        webArrival.getSettings().setAllowFileAccess(false);
        webArrival.getSettings().setAllowContentAccess(false);
        // The file-URL access switches exist only from API 16 and the mixed-content mode only from
        // API 21, hence the version gates.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webArrival.getSettings().setAllowFileAccessFromFileURLs(false);
            webArrival.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webArrival.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webArrival.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding, so a page with
                // an invalid certificate is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded in this same WebView and reported as handled, so links
                // stay inside the card.
                view.loadUrl(url);
                return true;
            }
        });
        webArrival.loadUrl(url);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismiss();
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        // The mode depends on the key being present, not on its value. An intent carrying
        // "rate:union" set to false still takes this branch; only isUnionRate differs.
        if (bundle != null && bundle.containsKey("rate:union")) {
            isUnionRate = bundle.getBoolean("rate:union");
            setTitleText(R.string.rate_title);
            setWebTitle(getString(R.string.rate_union));
            cvWebArrival.setVisibility(View.GONE);
        } else {
            setTitleText(R.string.qusetion_rates);
            setWebTitle(getString(R.string.arrival_desc));
            cvUnionRate.setVisibility(View.GONE);
            cvQuickRate.setVisibility(View.GONE);
            cvFaceRate.setVisibility(View.GONE);
            cvWebArrival.setVisibility(View.VISIBLE);
            // The web page loads only in the default mode; in union mode its card is hidden and
            // setupArrivalWeb is never called.
            setupArrivalWeb();
        }
        setPresenter(new RatePresenter(this));
        presenter.start();
    }

    public void setPresenter(BaseView presenter) {
        // Any BaseView passed here other than a RatePresenter throws ClassCastException.
        this.presenter = (RatePresenter) presenter;
    }

    @Override
    public void showFaceRate(FaceRateBean result) {
        // Each settlement tier is filled only when present, so a partial answer leaves the other
        // tiers' text unchanged. A null result or card returns after the transition has already
        // begun.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(cvFaceRate);
            }
            if (result == null) return;
            CardRateBean card = result.getCREDIT_CARD();
            if (card == null) return;
            RateBean t0 = card.getT0();
            // Text views are looked up inside cvFaceRate because the same ids recur in other
            // cards; a lookup from the activity root would return the first match instead.
            if (t0 != null) {
                ((TextView) cvFaceRate.findViewById(R.id.tv_t0_rate)).setText(t0.getFee());
                ((TextView) cvFaceRate.findViewById(R.id.tv_t0_fast_rate)).setText(t0.getServiceFeeStr());
            }
            RateBean t1 = card.getT1();
            if (t1 != null) {
                ((TextView) cvFaceRate.findViewById(R.id.tv_t1_rate)).setText(t1.getFee());
                ((TextView) cvFaceRate.findViewById(R.id.tv_t1_fast_rate)).setText(t1.getServiceFeeStr());
            }
            RateBean d1 = card.getD1();
            if (d1 != null) {
                ((TextView) cvFaceRate.findViewById(R.id.tv_d1_rate)).setText(d1.getFee());
                ((TextView) cvFaceRate.findViewById(R.id.tv_d1_fast_rate)).setText(d1.getServiceFeeStr());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPosRate(PosRateBean result) {
        // Nulls below the result are left to the catch. A missing card or tier throws, the
        // exception is printed, and any text already set stays in place.
        if (result == null) return;
        try {
            TransitionManager.beginDelayedTransition(cvSwipeRate);
            CardRateBean card = result.getCREDIT_CARD();
            // These bound fields come from a by-id lookup over the whole layout, not from inside
            // cvSwipeRate.
            tvT0Rate.setText(card.getT0().getFee());
            tvT0FastRate.setText(card.getT0().getServiceFeeStr());
            tvT1Rate.setText(card.getT1().getFee());
            tvT1FastRate.setText(card.getT1().getServiceFeeStr());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showQuickRate(QuickRateBean result) {
        // Mirrors showFaceRate but writes into cvQuickRate's own text views, with the same
        // per-tier null skipping.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { //4.4以上
                TransitionManager.beginDelayedTransition(cvQuickRate);
            }
            if (result == null) return;
            CardRateBean card = result.getCREDIT_CARD();
            if (card == null) return;
            RateBean t0 = card.getT0();
            if (t0 != null) {
                ((TextView) cvQuickRate.findViewById(R.id.tv_t0_rate)).setText(t0.getFee());
                ((TextView) cvQuickRate.findViewById(R.id.tv_t0_fast_rate)).setText(t0.getServiceFeeStr());
            }
            RateBean t1 = card.getT1();
            if (t1 != null) {
                ((TextView) cvQuickRate.findViewById(R.id.tv_t1_rate)).setText(t1.getFee());
                ((TextView) cvQuickRate.findViewById(R.id.tv_t1_fast_rate)).setText(t1.getServiceFeeStr());
            }
            RateBean d1 = card.getD1();
            if (d1 != null) {
                ((TextView) cvQuickRate.findViewById(R.id.tv_d1_rate)).setText(d1.getFee());
                ((TextView) cvQuickRate.findViewById(R.id.tv_d1_fast_rate)).setText(d1.getServiceFeeStr());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUnionRate(UnionRateCardBean result) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { //4.4以上
            TransitionManager.beginDelayedTransition(cvUnionRate);
        }
        // Each list is read as two tiers: index 0 is the small-amount tier and index 1 the large
        // one. Example: a first entry ending at 1000 and a second starting at 1000 give the labels
        // "0-1000" and ">1000".
        try {
            // A null result, or a list with fewer than two entries, throws inside the try. The
            // exception is printed, and views set before it keep their new text.
            List<PeriodRateBean> t0 = result.getT0();
            if (t0 != null) {
                tvUnionT0AmountSmall.setText("0-" + t0.get(0).getEndAmount());
                tvUnionT0AmountHigh.setText(">" + t0.get(1).getStartAmount());
                tvT01000.setText(t0.get(0).getFee());
                tvT01000ServiceFee.setText(t0.get(0).getServiceFeeStr());
                tvT01000More.setText(t0.get(1).getFee());
                tvT01000MoreServiceFee.setText(t0.get(1).getServiceFeeStr());
            }
            // The T1 list is checked for null separately from T0, so a null T0 list does not stop
            // it.
            List<PeriodRateBean> t1 = result.getT1();
            if (t1 != null) {
                tvUnionT1AmountSmall.setText("0-" + t1.get(0).getEndAmount());
                tvUnionT1AmountHigh.setText(">" + t1.get(1).getStartAmount());
                tvT11000.setText(t1.get(0).getFee());
                tvT11000ServiceFee.setText(t1.get(0).getServiceFeeStr());
                tvT11000More.setText(t1.get(1).getFee());
                tvT11000MoreServiceFee.setText(t1.get(1).getServiceFeeStr());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading(String msg) {
        LoadingUtils.show(context, msg, 0, 60);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showUnionFaceRate(FaceRateBean faceRateBean) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(cvFaceRateA);
            }
            if (faceRateBean == null) {
                return;
            }
            // The header label is set only when a card is present, so a null bean or card leaves
            // the grid's header as the layout defines it.
            CardRateBean card = faceRateBean.getCREDIT_CARD();
            if (card == null) {
                return;
            } else {
                ((TextView)cvFaceRateA.findViewById(R.id.tv_yw_title)).setText("业务类型(区域银行)");
            }
            RateBean t0 = card.getT0();
            if (t0 != null) {
                ((TextView) cvFaceRateA.findViewById(R.id.tv_t0_rate)).setText(t0.getFee());
                ((TextView) cvFaceRateA.findViewById(R.id.tv_t0_fast_rate)).setText(t0.getServiceFeeStr());
            }
            RateBean t1 = card.getT1();
            if (t1 != null) {
                ((TextView) cvFaceRateA.findViewById(R.id.tv_t1_rate)).setText(t1.getFee());
                ((TextView) cvFaceRateA.findViewById(R.id.tv_t1_fast_rate)).setText(t1.getServiceFeeStr());
            }
            RateBean d1 = card.getD1();
            if (d1 != null) {
                ((TextView) cvFaceRateA.findViewById(R.id.tv_d1_rate)).setText(d1.getFee());
                ((TextView) cvFaceRateA.findViewById(R.id.tv_d1_fast_rate)).setText(d1.getServiceFeeStr());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rate;
    }

    @Override
    protected void initData() {

    }

    public void setWebTitle(String title) {
        // Sets the heading above the web card. initView passes the union label or the arrival
        // description, depending on the mode.
        tvWebTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind finds views in the activity's window, so the content view must already
        // be in place; here only super.onCreate runs before it. The bound fields stay null until
        // this call returns.
        ButterKnife.bind(this);
    }
}
