/*
 * Hosts a web page for applying, whose address is the server base URL with its last path segment
 * removed plus a path string resource. Script is enabled, and a WebViewClient keeps navigation
 * inside this WebView and refuses file: links. That client also cancels loads on certificate
 * errors and re-runs a script on each loaded resource that hides the page's own header bars. The
 * title back buttons and the hardware back key step back through page history and close the screen
 * only when there is none; the right title button closes it at once.
 */
package com.talnerel.wallet.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

public class ApplyCreditActivity extends Activity {


    private static final String TAG = "ApplyCreditActivity";
    private WebView mWvApplyCredit;
    private TextView mTitleMid;
    private ImageView mTitleLeft;
    private TextView mTvLeft;
    private TextView mTitleRight;
    private String js;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_credit);
        initView();
        setListeners();
        setdata();
    }

    /**
     * evaluateJavascript exists only from KITKAT onward, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setdata() {
        String serverPath = Utils.getBaseUrl(this);
        // Searching from the second-to-last character skips a trailing slash, so the cut drops the
        // final path segment: for x/app/api/ the slash at index 5 is found and x/app/ is kept. If
        // no earlier slash exists, the result is empty and the resource string alone becomes the
        // URL.
        serverPath = serverPath.substring(0, serverPath.lastIndexOf("/", serverPath.length() - 1 - 1) + 1);
        String url = serverPath + getResources().getString(R.string.apply_credit);
        // Hides the first element with class header and the first with class zx_app_top, each only
        // if present, so pages without them raise no script error.
        js = "if (document.getElementsByClassName('header')[0]){     document.getElementsByClassName('header')[0].style.display='none';     }" +
                "     if (document.getElementsByClassName('zx_app_top')[0]){     document.getElementsByClassName('zx_app_top')[0].style.display='none';     }";
        mWvApplyCredit.getSettings().setJavaScriptEnabled(true);

        mWvApplyCredit.getSettings().setAllowFileAccess(true);//设置可以访问文件
        mWvApplyCredit.getSettings().setAllowContentAccess(true);//可访问Content Provider的资源
        mWvApplyCredit.loadUrl(url);
        mWvApplyCredit.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //覆盖WebView默认使用第三方或系统默认浏览器打开网页的方法，返回true
                //WebView加载的所有url都会被shouldOverrideUrlLoading()处理
                if (url != null && url.trim().regionMatches(true, 0, "file:", 0, 5)) {
                    return true;
                }
                // Every other URL is loaded here rather than handed to an outside browser.
                view.loadUrl(url);
                return true;
            }

            //证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Runs on each resource rather than once at page end, so header elements added
                // while the page is still loading are hidden as they appear; the callback only
                // logs the script's result.
                view.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "value = " + value);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }
        });
    }

    private void initView() {
        mTitleLeft = (ImageView) findViewById(R.id.title_left);

        mTitleRight = (TextView) findViewById(R.id.title_right);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText(R.string.close);

        mWvApplyCredit = (WebView) findViewById(R.id.wv_apply_credit);

        mTitleMid = (TextView) findViewById(R.id.title_mid);
        mTitleMid.setText(R.string.apply_card);

        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTvLeft.setVisibility(View.VISIBLE);
    }


    private void setListeners() {
        // This text button and the back icon below behave the same way.
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWvApplyCredit.canGoBack()) {
                    mWvApplyCredit.goBack();
                } else {
                    finish();
                }
            }
        });

        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWvApplyCredit.canGoBack()) {
                    mWvApplyCredit.goBack();
                } else {
                    finish();
                }
            }
        });

        // Closes the screen without walking back through history.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //点击返回上一页面而不是退出浏览器
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWvApplyCredit.canGoBack()) {
            mWvApplyCredit.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the screen from any context; no extras are needed since setdata builds the URL
     * itself.
     */
    public static void toApplyCreditActivity(Context context) {
        Intent intent = new Intent(context, ApplyCreditActivity.class);
        context.startActivity(intent);
    }
}
