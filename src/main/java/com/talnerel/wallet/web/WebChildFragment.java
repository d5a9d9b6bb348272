/*
 * Fragment with a WebView and a progress bar bound by ButterKnife. initView sets up the WebView,
 * and initData reads the URL and title arguments and passes them to WebLoader.load. It then
 * installs a chrome client that moves the progress bar as the page loads.
 */
package com.talnerel.wallet.web;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.talnerel.base.fragment.BaseFragment;

public class WebChildFragment extends BaseFragment {

    @BindView(2131364328)
    WebView webView;
    @BindView(2131363492)
    ProgressBar progressBar;

    /**
     * The two keys are read back in initData, so the fragment must be created here or given an
     * equivalent bundle.
     */
    public static WebChildFragment newInstance(String webUrl, String title) {
        final Bundle bundle = new Bundle();
        bundle.putString("web:url", webUrl);
        bundle.putString("web:title", title);
        final WebChildFragment webFragment = new WebChildFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    protected void initView(final View rootView) {
        super.initView(rootView);

        // JavaScript and DOM storage are enabled and file access is disabled. On Lollipop and
        // later, mixed content is never allowed, so an HTTPS page does not load HTTP subresources.
        WebView.setWebContentsDebuggingEnabled(false);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);//数据存储
        webSettings.setBlockNetworkImage(false);

        WebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131558878;
    }

    @Override
    protected void initData() {
        super.initData();

        final Bundle arguments = getArguments();
        // getArguments() returns null if no bundle was set, and this line would then throw
        // NullPointerException.
        final String webUrl = arguments.getString("web:url");
        final String title = arguments.getString("web:title");

        WebLoader.load(getActivity(), webView, progressBar, webUrl, title);
        // setWebChromeClient replaces any chrome client set on this WebView before this point.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if (null == progressBar) {
                        return;
                    }
                    // Progress 100 hides the bar; any other value shows it at that value. For
                    // example, 45 shows the bar at 45. The null check covers callbacks that arrive
                    // after the views are unbound.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
