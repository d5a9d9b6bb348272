/*
 * Shows the user handbook in a WebView with JavaScript enabled. The page URL is the configured
 * base URL cut back to its parent folder plus a path from a string resource. Links open in the
 * same view, and a page with a certificate error is cancelled instead of loaded.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

public class UserHandBookActivity extends Activity {
    private WebView webview;
    private ImageView user_handbook_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_handbook);

        webview = (WebView)findViewById(R.id.wv_handbook);
        user_handbook_back = (ImageView)findViewById(R.id.user_handbook_back);
        user_handbook_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                UserHandBookActivity.this.finish();
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);
        String serverPath =Utils.getBaseUrl(this);
        serverPath = serverPath.substring(0,serverPath.lastIndexOf("/",serverPath.length()-1 - 1) + 1);
        String url   = serverPath + this.getResources().getString(R.string.path_user_handbook);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient(){

            // Loading each link in this same view keeps navigation inside the screen instead of
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error)
            {
                 // 证书校验失败时不继续加载
                 handler.cancel();
            }


        });
    }
}
