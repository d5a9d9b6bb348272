// Stand-in for AgentWeb (com.just.agentweb.AgentWeb; the library is not served by the registry):
// a WebView with a thin progress bar put into a given parent, with the builder calls, the URL loader,
// the life-cycle hooks, back navigation and an error view for a failed main frame.
package com.just.agentweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class AgentWeb {

    private final FrameLayout frame;
    private final WebView webView;
    private final ProgressBar indicator;
    private final WebCreator webCreator;
    private final IUrlLoader urlLoader;
    private final WebLifeCycle webLifeCycle;
    private View errorView;
    private String lastUrl;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    private AgentWeb(AgentBuilder b) {
        Context context = b.activity;
        frame = new FrameLayout(context);
        webView = new WebView(context);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        indicator = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        indicator.setMax(100);
        if (b.indicatorColor != -1) {
            indicator.setProgressTintList(android.content.res.ColorStateList.valueOf(b.indicatorColor));
        }
        int height = (int) (Math.max(1, b.indicatorHeightDp) * context.getResources().getDisplayMetrics().density);
        frame.addView(indicator, new FrameLayout.LayoutParams(-1, b.useIndicator ? height : 0));
        if (b.errorLayout != 0) {
            errorView = LayoutInflater.from(context).inflate(b.errorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            View retry = b.errorClickId == -1 ? errorView : errorView.findViewById(b.errorClickId);
            if (retry != null) {
                retry.setOnClickListener(v -> reload());
            }
            frame.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
        IAgentWebSettings settings = b.settings != null ? b.settings : new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
        };
        settings.toSetting(webView);
        webView.setWebViewClient(new ClientBridge(b.webViewClient, b.interceptUnknownUrl, b.permissionInterceptor));
        webView.setWebChromeClient(new ChromeBridge(b.webChromeClient));
        if (b.index >= 0) {
            b.parent.addView(frame, b.index, b.layoutParams);
        } else {
            b.parent.addView(frame, b.layoutParams);
        }
        webCreator = new WebCreator(webView);
        urlLoader = new IUrlLoader(this);
        webLifeCycle = new WebLifeCycle(webView);
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bind(this);
        }
    }

    private void reload() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (lastUrl != null) {
            webView.loadUrl(lastUrl);
        } else {
            webView.reload();
        }
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public IUrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /**
     * Goes back one page; false when there is none.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return false;
    }

    public void destroy() {
        webLifeCycle.onDestroy();
    }

    /** The builder that AgentWeb.with(..) returns. */
    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int index = -1;
        private boolean useIndicator;
        private int indicatorColor = -1;
        private int indicatorHeightDp = 2;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private int errorLayout;
        private int errorClickId = -1;
        private boolean interceptUnknownUrl;
        private PermissionInterceptor permissionInterceptor;
        private IAgentWebSettings settings;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return setAgentWebParent(parent, -1, layoutParams);
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams != null ? layoutParams : new LinearLayout.LayoutParams(-1, -1);
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            return useDefaultIndicator(-1, 2);
        }

        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            this.useIndicator = true;
            this.indicatorColor = color == -1 ? Color.parseColor("#1E6FD9") : color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickViewId;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            this.permissionInterceptor = interceptor;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    /** The built page before its first address. */
    public static class PreAgentWeb {
        private final AgentBuilder builder;
        private AgentWeb agentWeb;

        PreAgentWeb(AgentBuilder builder) {
            this.builder = builder;
        }

        public PreAgentWeb ready() {
            if (agentWeb == null) {
                agentWeb = new AgentWeb(builder);
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            agentWeb.getUrlLoader().loadUrl(url);
            return agentWeb;
        }
    }

    /** Access to the page's web view. */
    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    /** Loads addresses and markup into the page. */
    public static class IUrlLoader {
        private final AgentWeb agentWeb;

        IUrlLoader(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public void loadUrl(String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            agentWeb.lastUrl = url;
            if (agentWeb.errorView != null) {
                agentWeb.errorView.setVisibility(View.GONE);
            }
            agentWeb.webView.loadUrl(url);
        }

        public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            if (agentWeb.errorView != null) {
                agentWeb.errorView.setVisibility(View.GONE);
            }
            agentWeb.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        public void reload() {
            agentWeb.reload();
        }
    }

    /** The page's pause, resume and destroy. */
    public static class WebLifeCycle {
        private final WebView webView;
        private boolean destroyed;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onPause() {
            if (!destroyed) {
                webView.onPause();
            }
        }

        public void onResume() {
            if (!destroyed) {
                webView.onResume();
            }
        }

        public void onDestroy() {
            if (destroyed) {
                return;
            }
            destroyed = true;
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
        }
    }

    /** Forwards to the caller's client; shows the error view for a failed main frame. */
    private class ClientBridge extends android.webkit.WebViewClient {
        private final WebViewClient delegate;
        private final boolean interceptUnknownUrl;
        private final PermissionInterceptor permissionInterceptor;

        ClientBridge(WebViewClient delegate, boolean interceptUnknownUrl, PermissionInterceptor permissionInterceptor) {
            this.delegate = delegate;
            this.interceptUnknownUrl = interceptUnknownUrl;
            this.permissionInterceptor = permissionInterceptor;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (delegate != null && delegate.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return handleScheme(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (delegate != null && delegate.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return handleScheme(String.valueOf(request.getUrl()));
        }

        /**
         * Web and local addresses stay in the page; other schemes go to an app that handles
         * them, or are dropped when interceptUnkownUrl was asked and no app does.
         */
        private boolean handleScheme(String url) {
            if (url == null || url.startsWith("http") || url.startsWith("file") || url.startsWith("data")
                    || url.startsWith("about")) {
                return false;
            }
            if (permissionInterceptor != null && permissionInterceptor.intercept(url, new String[0], "open")) {
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (webView.getContext().getPackageManager().resolveActivity(intent, 0) != null) {
                webView.getContext().startActivity(intent);
                return true;
            }
            return interceptUnknownUrl;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (delegate != null) {
                delegate.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (delegate != null) {
                delegate.onReceivedError(view, request, error);
            }
            if (request.isForMainFrame() && errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return delegate != null ? delegate.shouldInterceptRequest(view, request) : null;
        }
    }

    /** Forwards to the caller's chrome client and moves the progress bar. */
    private class ChromeBridge extends android.webkit.WebChromeClient {
        private final WebChromeClient delegate;

        ChromeBridge(WebChromeClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            if (delegate != null) {
                delegate.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (delegate != null) {
                delegate.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            return delegate != null && delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}
