/*
 * Shows a web page in a fragment under a toolbar, with pull-to-refresh, and hands service and ad
 * requests to a presenter. initData reads the arguments that newInstance stored, builds the
 * AgentWeb view inside the refresh layout, installs the presenter, and runs the first refresh.
 * Pull-to-refresh and the in-page refresh link both go through refreshServices. The web client
 * intercepts every navigation and uses the exact URL string to pick a native module, another
 * activity, or a separate web activity. Popup ads arrive through showServiceList and are shown one
 * at a time, with each close opening the next.
 */
package com.talnerel.wallet.main.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.wallet.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.popup.AdPopupWindow;
import com.talnerel.base.popup.bean.PopupAd;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.main.home.HomeContract;
import com.talnerel.wallet.util.AdUtils;
import com.talnerel.wallet.util.PageRouter;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.web.WebH5Activity;

import java.util.List;

/**
 * 所有服务
 */

public class AllServiceFragment extends BaseFragment implements ServicePresenter {

    /**
     * 标题
     */
    private String title;
    /**
     * 链接
     */
    private String url;

    /**
     * These view fields are set by AllServiceFragment_ViewBinding from the inflated layout and set
     * back to null by its unbind.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_left)
    TextView mTvLeft;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tv_menu)
    TextView mTvMenu;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_service_h5;
    }

    /**
     * Set in initData before the first refresh, because loadServices, initData and onDestroyView
     * call it without a null check.
     */
    private ServiceView presenter;

    /**
     * agentWeb
     */
    protected AgentWeb agentWeb;

    /**
     * 获取一个Fragment的静态方法，方便调用这个fragment
     */
    public static AllServiceFragment newInstance(String url, String title) {
        // The keys "web:title" and "web:url" must match the ones initData reads back.
        AllServiceFragment fragment = new AllServiceFragment();
        Bundle bundle = new Bundle();          // Fragment支持bundle设置参数，通过setArguments和getArguments进行操作
        bundle.putString("web:title", title);   // 将传递过来的参数保存到bundle中
        bundle.putString("web:url", url);   // 将传递过来的参数保存到bundle中
        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // 标题栏
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // Pads the toolbar's top edge by the status bar height that getStatusBarHeight returns, or
        // by 0 if the system defines no such dimension.
        mToolbar.setPadding(0, getStatusBarHeight(mContext), 0, 0);
        mTvLeft.setVisibility(View.GONE);
        mTvMenu.setVisibility(View.GONE);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Caps the title at half the display width, so a 1080 px wide display gives at most 540
        // px, and longer titles scroll as a marquee.
        mTvTitle.setMaxWidth(display.getWidth() / 2);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);// 跑马灯
        // The layout starts a pull-to-refresh only when this callback returns false, that is, when
        // the web view is scrolled to its top.
        mRefreshLayout.setOnChildScrollUpCallback((parent, child) -> canChildScrollUp(parent, child));

        //刷新功能
        mRefreshLayout.setOnRefreshListener(() -> {
            refreshServices();
        });

    }


    /**
     * WebView 已向上滚动时，下拉刷新不拦截手势
     *
     * @return {@code true} if the web view can scroll up.
     */
    private boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Before initAgentWeb runs there is no web view, so a pull gesture is always allowed.
        if (agentWeb == null) {
            return false;
        } else {
            return agentWeb.getWebCreator().getWebView().getScrollY() > 0;
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the resource does not exist, which leaves the height at 0.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    // 加载数据
    @Override
    protected void initData() {
        super.initData();

        // 拿到host传递过来的参数
        Bundle bundle = getArguments();
        // Expects the arguments set by newInstance; getArguments returns null for an instance
        // created any other way.
        url = bundle.getString("web:url");
        title = bundle.getString("web:title");
        // The rest of initData loads the URL, installs a ServicePresenter2 and then refreshes, in
        // that order, because refreshView and refreshServices both call the presenter.
        mTvTitle.setText(title);

        // 初始化AgentWeb
        initAgentWeb(url);

        // 初始化presenter，并设置
        setPresenter(new ServicePresenter2(this));

        //刷新view
        presenter.refreshView();
        //刷新服务
        refreshServices();
    }

    /**
     * 加载服务
     */
    private void refreshServices() {
        // After unbind the layout is null, so neither the spinner nor the data request runs.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            // The spinner is turned off after a fixed 3000 ms, whether or not loading has
            // finished.
            mRefreshLayout.postDelayed(() -> {
                // The delayed task can fire after the fragment is detached or its views are
                // unbound, so it checks those states before touching the layout.
                if (!isDetached() && !isRemoving() && mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 3000);
            // 服务数据加载
            loadServices();
        }
    }

    /**
     * 加载所有服务的数据
     */
    private void loadServices() {
        // Builds both requests from the stored user info: a service request with the fixed codes
        // "02" and "01", and an ad request for the ServiceViewPagerAD type.
        ServiceParam serviceParam = new ServiceParam();
        serviceParam.setUsername(UserInfoUtils.getUserId(getHostContext()));
        serviceParam.setLoginKey(UserInfoUtils.getLoginKey(getHostContext()));
        serviceParam.setCustomerNo(UserInfoUtils.getMerchantCode(getHostContext()));
        serviceParam.setApp_type("02");
        serviceParam.setIs_home_page("01");
        serviceParam.setCityCode(UserInfoUtils.getCityCode(getHostContext())); // 城市编码

        // 广告请求参数
        AdParam adParam = new AdParam(HomeContract.AdType.ServiceViewPagerAD.getValue());
        adParam.setUsername(UserInfoUtils.getUserId(getHostContext()));
        adParam.setLoginKey(UserInfoUtils.getLoginKey(getHostContext()));
        adParam.setCustomerNo(UserInfoUtils.getMerchantCode(getHostContext()));
        // A null platform code is sent as an empty string; the other fields are passed exactly as
        // UserInfoUtils returns them.
        adParam.setPartnerNo(UserInfoUtils.getPlatFormCode(getHostContext()) == null ? "" : UserInfoUtils.getPlatFormCode(getHostContext()));
        adParam.setCityCode(UserInfoUtils.getCityCode(getHostContext()));

        // Both parameter sets go to the presenter in a single call tagged ALL_SERVICE.
        presenter.loadServiceData(ServiceType.ALL_SERVICE, serviceParam, adParam);
    }

    /**
     * Replaces the presenter that later refreshes and onDestroyView use.
     */
    public void setPresenter(ServiceView presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showServiceList(List<PopupAd> datas) {
        // No popup is shown for a null or empty list, or while the fragment is hidden or not
        // visible to the user.
        if (datas == null || datas.size()==0){
            return;
        }
        // 如果不可见，则不显示
        if(isHidden()){
            return;
        }
        // 如果该fragment是否向用户展示它的内容; 如果为false，则不显示
        if (!getUserVisibleHint()){
            return;
        }
        // 显示弹窗广告
        showServicePopup(datas.size(), 0, datas);
    }

    /**
     * Shows the ad at index; only the close button moves on. With 3 ads, closing 0 shows 1,
     * closing 1 shows 2, and closing 2 ends the chain.
     */
    private void showServicePopup(int totalCount, int index, List<PopupAd> datas) {
        PopupAd data = datas.get(index);
        String url = data.getUrl();
        AdPopupWindow mPopuWindow = new AdPopupWindow(getActivity(), url);
        // The popup cannot be dismissed by touching outside it or by pressing back, so only the
        // image or the close button ends it.
        mPopuWindow.setCancelOnTouchOutside(false);
        mPopuWindow.setCancelable(false);
        mPopuWindow.setShowCloseButton(true);
        // 点击图片
        mPopuWindow.setOnImageClickListener((view1, s) -> {
            onServiceItemClick(data, mPopuWindow, view1, s);
        });
        // 点击关闭按钮
        mPopuWindow.setOnCloseClickListener(view1 -> {
            showNextItem(mPopuWindow, index, totalCount, datas, view1);
        });

        mPopuWindow.show();
    }

    private void onServiceItemClick(PopupAd data, AdPopupWindow mPopuWindow, View view, String s) {
        // Runs the ad's action and dismisses the popup; the ads after it in the list are not
        // shown.
        AdUtils.handleAction(getActivity(), data);
        mPopuWindow.dismiss();
    }

    private void showNextItem(AdPopupWindow mPopuWindow, int index, int totalCount, List<PopupAd> datas, View view1) {
        mPopuWindow.dismiss();
        // The chain stops when next reaches totalCount, so the list is never indexed past its end.
        int next = index + 1;
        if (next < totalCount) {
            showServicePopup(totalCount, next, datas);
        }
    }

    // 初始化AgentWeb
    private void initAgentWeb(String url) {
        // The web view is added as the refresh layout's child, which is the child canChildScrollUp
        // checks. The client fields must already be set, since they are field initialisers that
        // run before this method.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRefreshLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams。
                .useDefaultIndicator(-1, 3)// 使用默认进度条
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                // 拦截未知协议的链接
                .interceptUnkownUrl()
                .createAgentWeb()//创建AgentWeb
                .ready()// 显示
                .go(url);// 加载链接
        // Every download the web view starts is passed to handleDownload.
        agentWeb.getWebCreator().getWebView().setDownloadListener((url1, s1, s2, s3, l) -> handleDownload(url1, s1, s2, s3, l));
    }

    /**
     * 处理下载，apk 链接交给系统打开
     */
    private void handleDownload(String url1, String s1, String s2, String s3, long l) {
        // Matches ".apk" anywhere in the URL, including inside a query string, and hands it to the
        // system to open; all other downloads are ignored.
        if (url1.contains(".apk")) {
            Uri uri = Uri.parse(url1);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Its callbacks use agentWeb, which initAgentWeb has assigned by the time the page loads
     * through go.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Network images stay blocked from here until onPageFinished clears the flag, so a
            // page that never finishes loading keeps them blocked.
            super.onPageStarted(view, url, favicon);
            // 加载中暂不加载网络图片
            agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 加载完成后恢复网络图片
            agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);

        }

        // Compares the whole URL string, so a trailing slash or query sends it to the default
        // branch. It always returns true, so the web view never navigates itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.debug(logTag, "shouldOverrideUrlLoading = " + url);
            switch (url) {
                // The ten numbered links pass their last two characters to PageRouter.openModule
                // as its second argument, for example "01" from ".../service/01".
                case "file:///android_asset/service/01":
                case "file:///android_asset/service/02":
                case "file:///android_asset/service/03":
                case "file:///android_asset/service/04":
                case "file:///android_asset/service/05":
                case "file:///android_asset/service/06":
                case "file:///android_asset/service/07":
                case "file:///android_asset/service/08":
                case "file:///android_asset/service/09":
                case "file:///android_asset/service/10":
                    // 跳转到module
                    PageRouter.openModule(getHostContext(), url.substring(url.length() - 2), null);
                    break;

                case "servicepoint://":
                case "file:///android_asset/service/point":
                    // Both the point scheme and the point asset link open the local repay page in
                    // WebH5Activity.
                    WebH5Activity.start(mContext, "file:///android_asset/service/repay.html");
                    break;
                // 理财
                case "servicelicai://":
                    // These two links are consumed and do nothing, because the method still
                    // returns true.
                    break;

                case "file:///android_asset/service/":
                    break;

                case "file:///android_asset/service/bank":
                    // The bank, card and loan links each open CommonHtmlActivity with the matching
                    // ServiceType.
                    CommonHtmlActivity.start(getAttachedContext(), ServiceType.BANK);
                    break;
                case "file:///android_asset/service/card":
                    CommonHtmlActivity.start(getAttachedContext(), ServiceType.CARD);
                    break;
                case "file:///android_asset/service/loan":
                    CommonHtmlActivity.start(getAttachedContext(), ServiceType.LOAN);
                    break;

                case "file:///android_asset/service/refresh":
                    // The in-page refresh link takes the same path as a pull-to-refresh.
                    refreshServices();
                    break;
                // 其他链接在 WebAgentActivity 中打开
                default:
                    // Any other link opens in WebAgentActivity with close enabled and this
                    // fragment's title; the key strings are passed exactly as written.
                    Bundle bundle = new Bundle();
                    bundle.putString("web:url", url);// 设置进入的链接
                    bundle.putBoolean("web: closeEnabled", true);
                    bundle.putString("web:title", title);// 设置标题
                    Intent intent = new Intent(getActivity(), WebAgentActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Forwards the request's URL as a string to the string overload, so both overloads
            // route links the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl() + "");
            } else {
                return true;
            }
        }

        // This override and the three that follow only call the superclass.
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * Progress is only logged, and received titles are not shown, so the toolbar keeps the title
     * from the arguments.
     */
    protected WebChromeClient webChromeClient = new WebChromeClient() {
        /**
         * 进度改变
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.debug(logTag, "onProgressChanged:" + newProgress + "  view:" + view);
        }

        /**
         * 收到标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public void showErrorMessage(String errorMsg) {
        // Loads errorMsg as HTML with the service asset folder as its base URL, so relative links
        // in it resolve there and reach the shouldOverrideUrlLoading cases.
        agentWeb.getUrlLoader().loadDataWithBaseURL("file:///android_asset/service/", errorMsg, "text/html", "utf-8", null);
    }

    @Override
    public Context getHostContext() {
        return getAttachedContext();
    }


    @Override
    public void hideLoading() {
        // Replaces the current page with the bundled error.html asset.
        agentWeb.getUrlLoader().loadUrl("file:///android_asset/service/error.html");
    }

    @OnClick(R.id.tv_left)
    public void onBack() {
        // Goes back in the web view's history; the view it is bound to, tv_left, is hidden in
        // initViews.
        agentWeb.back();
    }

    @Override
    public void onDestroyView() {
        // Ends the web view's lifecycle and the presenter before super runs, while agentWeb and
        // presenter are still usable.
        agentWeb.getWebLifeCycle().onDestroy();
        presenter.destroy();
        super.onDestroyView();
    }

    /**
     * onPause and onResume only call the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
