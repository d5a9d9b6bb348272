/*
 * Base activity that shows HTML in an AgentWeb view and routes the page's links the way
 * AllServiceFragment does. initViews creates the web view inside mRootView with an empty URL, then
 * calls the abstract setupWebContent, which usually supplies the page through renderHtml with the
 * service asset folder as base. Subclasses also implement onRefresh, which the in-page refresh
 * link calls. The presenter field is set through setPresenter, and selecting any menu item closes
 * the activity.
 */
package com.talnerel.wallet.main.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.talnerel.wallet.R;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.popup.bean.PopupAd;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.util.PageRouter;
import com.talnerel.wallet.web.WebAgentActivity;

import java.util.List;

/**
 * H5服务页面的基类，页面显示在{@link android.webkit.WebView}组件中,
 * 并处理页面内服务链接的跳转.
 */
public abstract class BaseHtmlActivity extends BaseTitleActivity implements ServicePresenter {

    @BindView(R.id.root_view)
    LinearLayout mRootView;

    /**
     * agentWeb
     */
    protected AgentWeb webAgent;

    @Override
    protected int getLayoutId() {
        // Its layout must contain the root_view LinearLayout that the binding fills in.
        return R.layout.activity_base_html;
    }

    /**
     * An empty hook that subclasses may override.
     */
    protected void setupExtras() {
    }

    @Override
    public Context getHostContext() {
        // The activity itself serves as the context for PageRouter and the presenter.
        return this;
    }

    @Override
    protected void initViews(View view) {
        // Builds the web view only; initViews does not call the superclass.
        initAgentWeb();
    }

    /**
     * 初始化AgentWeb
     */
    private void initAgentWeb() {
        // webAgent is assigned before setupWebContent runs, so subclasses can call renderHtml from
        // it.
        webAgent = AgentWeb.with(this).setAgentWebParent(mRootView, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams。
                .useDefaultIndicator(-1, 3)// 使用默认进度条
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                // 拦截未知协议的链接
                .interceptUnkownUrl()
                .createAgentWeb()//创建AgentWeb
                .ready()// 显示
                .go("");// 先加载空地址，页面内容由子类设置
        // Every download the web view starts is passed to handleDownload.
        webAgent.getWebCreator().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, length) -> handleDownload(url, userAgent, contentDisposition, mimetype, length));

        setupWebContent();
    }

    private void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long length) {
        // 下载
        if (url.contains(".apk")) { // 安卓
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 在{@link #webAgent}中设置网页内容
     */
    protected abstract void setupWebContent();

    /**
     * A field initialiser, so it already exists when initAgentWeb passes it to the builder.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { // 加载中暂不加载网络图片
            super.onPageStarted(view, url, favicon);
            // Network images stay blocked until onPageFinished clears the flag.
            webAgent.getWebCreator().getWebView().getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 加载完成后恢复网络图片
            webAgent.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true for every URL, so navigation is always handled here. Unlike the
            // fragment, refresh calls the subclass's onRefresh, point opens the repayment page, and the
            // default branch passes no title.
            switch (url) {
                // The ten numbered links pass their last two characters, such as "10", to
                // PageRouter.openModule.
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

                // 刷新
                case "file:///android_asset/service/refresh":
                    // Calls the subclass's onRefresh instead of loading anything here.
                    onRefresh();
                    break;
                case "file:///android_asset/service/point":
                case "servicepoint://":
                    com.talnerel.wallet.web.WebH5Activity.start(BaseHtmlActivity.this, "file:///android_asset/service/repay.html");
                    break;

                case "file:///android_asset/service/bank":
                    CommonHtmlActivity.start(BaseHtmlActivity.this, ServiceType.BANK);
                    break;
                case "file:///android_asset/service/card":
                    CommonHtmlActivity.start(BaseHtmlActivity.this, ServiceType.CARD);
                    break;
                case "file:///android_asset/service/loan":
                    CommonHtmlActivity.start(BaseHtmlActivity.this, ServiceType.LOAN);
                    break;
                // The base URL and the licai scheme are consumed with no action.
                case "file:///android_asset/service/":
                    break;
                case "servicelicai://":
                    break;

                default:
                    // Opens the link in WebAgentActivity with close enabled and no title.
                    Bundle bundle = new Bundle();
                    bundle.putString("web:url", url);// 设置进入的链接
                    bundle.putBoolean("web: closeEnabled", true);
                    //跳转到 WebAgentActivity 显示WebView
                    Intent intent = new Intent(BaseHtmlActivity.this, WebAgentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
            }
            return true;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Forwards the URL string so that both overloads route links the same way.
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

    protected WebChromeClient webChromeClient = new WebChromeClient() {
        /**
         * 进度改变
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Logs each progress step at error level.
            LogUtils.error(TAG, "onProgressChanged:" + newProgress + "  view:" + view);
        }

        /**
         * 收到标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * 加载页面
     * @param html 页面内容，为空时不加载
     */
    public void renderHtml(String html) {
        // A null or empty html leaves the current page as it is.
        if (!TextUtils.isEmpty(html)) {
            webAgent.getUrlLoader().loadDataWithBaseURL("file:///android_asset/service/", html, "text/html", "utf-8", null);
        }
    }

    /**
     * 刷新页面
     */
    public abstract void onRefresh();

    // ********************************************************
    //        ServicePresenter
    // ********************************************************

    public void setPresenter(ServiceView presenter) {
        // Replaces the presenter that subclasses reach through the protected field.
        this.presenter = presenter;
    }


    /**
     * Null until setPresenter is called; this class never reads it.
     */
    protected ServiceView presenter;

    /**
     * hideLoading and showServiceList do nothing here; subclasses may override them.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showServiceList(List<PopupAd> datas) {
    }

    // ********************************************************
    //        Menu
    // ********************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_service_html for the toolbar.
        getMenuInflater().inflate(R.menu.menu_service_html, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, whatever its id, finishes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Destroys the web view after the superclass has handled its own onDestroy.
        super.onDestroy();
        webAgent.destroy();
    }
}
