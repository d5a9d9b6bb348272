/*
 * Full-screen web page with a toolbar title, a back button and a close button. initView configures
 * the views and WebView settings. initData reads the URL, title and close flag, loads the page,
 * and installs three handlers: a WebViewClient that hides page headers, manages toolbar state and
 * sends non-HTTP links to other apps; a WebChromeClient for progress, title and file chooser; and
 * a download listener for APK files. For uploads, onShowFileChooser stores the page's callback and
 * shows a gallery/camera dialog. The result comes back through onActivityResult to
 * handleFileChooserResult, which answers the callback once. chooserPending is shared with the
 * dialog's cancel path.
 */
package com.talnerel.wallet.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.wallet.R;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.LogUtils;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.util.WalletUtils;

public class WebFragment extends BaseFragment {
    /**
     * Request code for the gallery picker started by openImageChooser.
     */
    private static final int REQUEST_SELECT_FILE = 200;
    /**
     * handleFileChooserResult treats this request code as the camera result and answers with
     * cameraImageUri.
     */
    private static final int FILECHOOSER_RESULTCODE = 102;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_menu)
    TextView tv_menu;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Fallback title. It is empty when no title argument was given, and in that case the first
     * usable page title fills it.
     */
    String title;

    private ValueCallback<Uri> uploadMessage;
    /**
     * The page's file-chooser callback from onShowFileChooser. It is answered once and then set to
     * null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Output URI returned by launchCameraCapture. It is used as the single result when the camera
     * request succeeds.
     */
    private Uri cameraImageUri;
    /**
     * Set when any activity result arrives. While it is set, onChooserCancel does not answer the
     * callback. It is cleared once a result has been delivered.
     */
    private boolean chooserPending = false;

    public static WebFragment newInstance(final Bundle bundle) {
        final WebFragment webFragment = new WebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String
            mimetype, long contentLength) {
        // Only URLs containing ".apk" are handed to an ACTION_VIEW intent; any other download does
        // nothing.
        if (url.contains(".apk")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (null == uploadMessageAboveL)
            return;
        Uri[] results = null;
        if (requestCode == REQUEST_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK) {
            results = new Uri[]{cameraImageUri};
        }
        // A null value tells the page that nothing was picked. Clearing the field afterwards stops
        // a later result from answering the same callback twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
        chooserPending = false;
    }

    /**
     * Opens the system chooser for any openable image type. The pick returns through
     * onActivityResult under REQUEST_SELECT_FILE.
     */
    private void openImageChooser() {
        LogUtils.debug(logTag, "openImageChooserActivity");
        final Intent templateIntent = new Intent(Intent.ACTION_GET_CONTENT);
        templateIntent.addCategory(Intent.CATEGORY_OPENABLE);
        templateIntent.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(templateIntent, "Image Chooser");
        startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
    }

    private void showFileChooserDialog() {
        LogUtils.debug(logTag, "showFileChooserDialog");
        // Picking an item goes to handleChooserSelection; cancelling the dialog goes to
        // onChooserCancel.
        new MaterialDialog.Builder(getActivity())
                .items(R.array.web_file_chooser_items)
                .itemsCallback((dialog, view, which, text) -> onChooserItemClick(dialog, view, which, text))
                .cancelListener(dialog -> onChooserCancel(dialog))
                .show();
    }

    private void onChooserCancel(DialogInterface dialog) {
        // If the dialog is cancelled and no activity result is pending, the callback is answered
        // with null so the page's file input does not wait.
        if (!chooserPending) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private void handleChooserSelection(CharSequence values) {
        //check the options selected
        final String[] chooserArray = getResources().getStringArray(R.array.web_file_chooser_items);
        if (chooserArray[0].equalsIgnoreCase(values.toString())) {
            //from gallery
            openImageChooser();
        } else if (chooserArray[1].equalsIgnoreCase(values.toString())) {
            //capture image
            cameraImageUri = WalletUtils.launchCameraCapture(getActivity());
        }
    }

    private void onChooserItemClick(MaterialDialog dialog, View view, int pos, CharSequence text) {
        handleChooserSelection(text);
    }

    private void onBackClick(final View v) {
        // Goes back in web history while there is any. Otherwise it closes the host activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    private void onMenuClick(final View v) {
        getActivity().finish();
    }

    @Override
    protected void initListener() {
        tvLeft.setOnClickListener(this::onBackClick);
        tv_menu.setOnClickListener(this::onMenuClick);
    }

    @Override
    protected void initView(final View rootView) {
        // The title may be at most half the display width, with marquee ellipsizing. For example,
        // a 1080-pixel display gives a 540-pixel title.
        ButterKnife.bind(rootView);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        tvLeft.setVisibility(View.GONE);
        final Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        tvTitle.setMaxWidth(display.getWidth() / 2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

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
            // Mixed content is blocked on Lollipop and later, as in WebChildFragment.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        final Bundle arguments = getArguments();
        final String webUrl = arguments.getString("web:url");
        // A missing title argument becomes "" so later isEmpty checks and setText never see null.
        title = arguments.getString("web:title") == null ? "" : arguments.getString("web:title");
        // getBoolean returns false when the key is absent, which hides the close button.
        final boolean closeEnabled = arguments.getBoolean("web: closeEnabled");
        tvTitle.setText(title);

        tv_menu.setVisibility(closeEnabled ? View.VISIBLE : View.GONE);

        webView.loadUrl(webUrl);
        webView.setWebViewClient(new WebViewClient() {

            private void logValue(String value) {
                LogUtils.debug(logTag, "value = " + value);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String className1 = "if (document.getElementsByClassName('header')[0]){" +
                                "     document.getElementsByClassName('header')[0].style.display='none';" +
                                "     }" +
                                "     if (document.getElementsByClassName('zx_app_top')[0]){" +
                                "     document.getElementsByClassName('zx_app_top')[0].style.display='none';" +
                                "     }";
                        view.evaluateJavascript(className1,
                                value -> logValue(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    super.onPageFinished(view, url);

                    // At the history root inside MainActivity, the back button is hidden and the
                    // fallback title restored. At the root inside WebActivity, it is shown,
                    // because back then finishes the activity. Whenever there is history, it is
                    // shown and the page's own title is kept.
                    if ((getActivity() instanceof MainActivity) && !webView.canGoBack()) {
                        tvLeft.setVisibility(View.GONE);
                        tvTitle.setText(title);
                    } else if ((getActivity() instanceof WebActivity) && !webView.canGoBack()) {
                        tvLeft.setVisibility(View.VISIBLE);
                        tvTitle.setText(title);
                    } else {
                        tvLeft.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(logTag, url);
                try {
                    // Non-HTTP schemes such as "tel:123" open through an ACTION_VIEW intent with
                    // the BROWSABLE category. Component and selector are cleared so only
                    // activities that accept browsable links can match, and the method returns
                    // true. HTTP and HTTPS URLs are loaded in this view. An exception, such as no
                    // app handling the scheme, falls through to return false.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if (null == progressBar) {
                        return;
                    }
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

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                try {
                    if (!TextUtils.isEmpty(title) && !title.startsWith("http") && !title.startsWith("HTTP")) {
                        tvTitle.setText(title);
                        if (TextUtils.isEmpty(WebFragment.this.title)) {
                            WebFragment.this.title = title;
                        }
                    } else {
                        tvTitle.setText(WebFragment.this.title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //For Android  >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                uploadMessageAboveL = filePathCallback;
                showFileChooserDialog();
                return true;
            }
        });
        webView.setDownloadListener(
                (url, userAgent, contentDisposition,
                 mimetype, contentLength) -> {
                    startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The flag is set before anything else, so a cancel arriving with this result does not
        // answer the callback a second time. On Lollipop and later, the method goes straight to
        // handleFileChooserResult. Below Lollipop, the two known request codes answer
        // uploadMessage when it is set, and unknown codes return without answering.
        chooserPending = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                // The result is null when the picker was cancelled or returned no intent.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (uploadMessageAboveL == null) {
                    if (uploadMessage == null) {
                        return;
                    }
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                    chooserPending = false;
                    return;
                }
            } else if (requestCode == FILECHOOSER_RESULTCODE) {
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (uploadMessageAboveL == null) {
                    if (uploadMessage == null) {
                        return;
                    }
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                    chooserPending = false;
                    return;
                }
            } else {
                return;
            }
        }
        handleFileChooserResult(requestCode, resultCode, intent);
    }

    /**
     * Key监听器
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns true, so every key is consumed. It goes back only when the WebView has
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        }
        return true;
    }

    /**
     * WebActivity uses this in onKeyDown to check and step back through history.
     */
    public WebView getWebView() {
        return webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

}
