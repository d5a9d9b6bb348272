/*
 * Hosts a WebView page that drives identity checks through a JavaScript bridge. The page calls
 * JsBridge methods, which request Android permissions, launch ID-card or bank-card scanner
 * activities, run a face capture, or hand configuration to the face controller. Results come back
 * through permissionCallback and onActivityResult, are turned into JSON, and are pushed into the
 * page by loading javascript: URLs that call named page functions. Startup order matters: onCreate
 * builds the face and OCR helpers and binds views, then initView either waits for the location
 * grant (code 8) or builds the bridge and loads the page directly. Fields such as safeInfo,
 * faceParams, idCardInfo, the picture arrays and jsonParams are shared state that earlier steps
 * fill and later steps read.
 */
package com.talnerel.wallet.ccb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.talnerel.base.BaseView;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.ccb.bean.BankCardInfo;
import com.talnerel.wallet.ccb.bean.FaceParams;
import com.talnerel.wallet.ccb.bean.IdCardInfo;
import com.talnerel.wallet.ccb.bean.SafeInfo;
import com.talnerel.wallet.ccb.bean.UploadInfo;
import com.talnerel.wallet.ccb.callback.PermissionCallback;
import com.talnerel.wallet.ccb.config.Config;
import com.talnerel.wallet.ccb.ocr.OcrScannerFactory;
import com.talnerel.wallet.ccb.util.DateUtil;
import com.talnerel.wallet.ccb.util.DeviceUtil;
import com.talnerel.wallet.ccb.util.JsonUtil;
import com.talnerel.wallet.ccb.util.PictureUtil;

import java.io.File;
import java.util.Calendar;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class CCbActivity extends BaseActivity implements CCbView {

    /**
     * Set together with safeInfo by createESafe2. applyConfig creates both when safeInfo is still
     * null, and startFaceVerify passes both to the face controller.
     */
    com.ccb.crypto.tp.tool.c cryptoTool;
    SafeInfo safeInfo;

    /**
     * Built only in the location step (request code 8, or directly below API 23). It must exist
     * before setupWebView runs, because it is registered there.
     */
    com.ccb.a.a_2 jsBridge;
    com.tendyron.facelib.c.a_2 faceManager;
    com.tendyron.ocrlib.b.b_2 ocrScanner;

    /**
     * Rebuilt from the page's JSON on every initSdkInfo call, then given a face image by
     * applyConfig.
     */
    FaceParams faceParams;

    @BindView(R.id.parent_view)
    LinearLayout mParentView;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_left)
    TextView mTvLeft;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_menu)
    TextView mTvMenu;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private BankCardInfo bankCardInfo;
    /**
     * Base64 of the first captured face image with line breaks removed. It stays empty until a
     * capture succeeds, and applyConfig uses it unless FaceType is 1 and an ID card was scanned.
     */
    String facePicture = "";
    String emptyText = "";
    /**
     * 头像照片 Base64
     */
    String avatarBase64 = "";
    /**
     * Raw image bytes from the last front or back ID scan. createPicture2 saves whichever of the
     * two are non-null to files.
     */
    byte[] frontPicture;
    byte[] backPicture;

    /**
     * Holds FrontPicPath and BackPicPath, written by createPicture2 and read by
     * uploadIdCardPicture. The same object is also passed on to the controller's upload.
     */
    JSONObject jsonParams = new JSONObject();
    private IdCardInfo idCardInfo;
    UploadInfo uploadInfo;
    /**
     * Prefix for upload picture names: side 1 appends _ZM.jpg and side 2 appends _FM.jpg, so "A1"
     * becomes "A1_ZM.jpg" or "A1_FM.jpg".
     */
    String fileName = "";

    /**
     * Filled from WebView cookies each time a page finishes loading, so uploads made through the
     * controller carry the page session's name/value pairs.
     */
    CookieStore cookieStore = new BasicCookieStore();

    private FaceController faceController;


    /**
     * Dispatches on the request code. onGranted runs either at once from requestPermission, when
     * the permission is already held, or later from onRequestPermissionsResult. Code 5 has no case
     * and falls to default.
     */
    PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted(int requestCode) {
            switch (requestCode) {
                case 1://调用摄像头
                    startIdCardScan(1);
                    break;
                case 2://调用摄像头
                    startIdCardScan(2);
                    break;
                case 3://调用摄像头
                    startBankCardScan();
                    break;
                case 7://调用摄像头
                    startFaceScan();
                    break;
                // Same steps as the pre-23 branch of initView. The page loads only after location
                // is granted, because onDenied does nothing.
                case 8://定位
                    refreshAndDisable();
                    jsBridge = new JsBridge(CCbActivity.this.getApplicationContext(), mParentView, mWebView);
                    setupWebView();

                    //请求获取设备信息
                    requestPermission(Manifest.permission.READ_PHONE_STATE, 5);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDenied(int requestCode) {
        }

        @Override
        public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    };

    /**
     * Launches this screen with no extras; all later input comes from the page through the bridge.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, CCbActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds faceParams from the page's JSON and makes sure safeInfo exists; creating it also
     * posts createESafeResult to the page. It then sets the branch and envelope version. Any
     * non-null digitalEnvelopeVersion selects ZX02, since its value is never read.
     */
    private void applyConfig(String initWithConfigString, String digitalEnvelopeVersion) {
        initSdkInfo(initWithConfigString);
        if (safeInfo == null) createESafe2();
        safeInfo.branchId = JsonUtil.getString(initWithConfigString, "BRANCHID", "");

        // FaceType defaults to 2 when the key is missing, which means the live face photo is used.
        int facetype = JsonUtil.getInt(initWithConfigString, "FaceType", Integer.valueOf(2));
        if (digitalEnvelopeVersion != null) {
            safeInfo.envelopeVersion = Config.ENVELOPE_VERSION_ZX02;
        } else {
            safeInfo.envelopeVersion = Config.ENVELOPE_VERSION_DEFAULT;
        }
        // FaceType为1且已扫描身份证时使用身份证头像，否则使用活体照片
        if (facetype == 1 && idCardInfo != null) {
            faceParams.faceImage = avatarBase64;
        } else {
            faceParams.faceImage = facePicture;
        }
    }

    /**
     * 启动扫描
     */
    private void startIdCardScan(int cardSide) {
        // Side 1 maps to request code 1 and scan side 1. Every other value maps to request code 2
        // and scan side 2, so cardSide 2 gives (2, 2). onActivityResult uses the request code to
        // tell the front from the back.
        int requestCode = 2;
        int scanSide = 1;
        if (1 == cardSide) {
            requestCode = 1;
        } else {
            scanSide = 2;
        }
        Intent intent = new Intent(CCbActivity.this, ISCardScanActivity.class);
        ocrScanner.a(intent, scanSide, 80);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A resultCode of 0 counts as success: the image is kept natively in facePicture for a later
     * applyConfig, and the page gets scanFaceResult with an empty picture field. Any other code
     * goes to errorHandle together with a cancel message.
     */
    private void onFaceResult(int resultCode, final com.tendyron.facelib.c.a_2.b_2[] faceImages) {
        if (resultCode == 0) {
            // Index 0 is read without a length check, so a success result must carry at least one
            // image.
            facePicture = Base64.encodeToString(faceImages[0].a, Base64.DEFAULT);
            // Base64.DEFAULT inserts a line break every 76 characters. Stripping them keeps the
            // value on one line when it is serialized for the page.
            facePicture = facePicture.replaceAll("\r|\n", "");

            // WebView methods must run on the UI thread, and this callback's thread is not fixed
            // here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:scanFaceResult('{\"picture\":\"\"}')");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:errorHandle(" + resultCode + ",'用户取消操作。')");
                }
            });
        }
    }

    /**
     * The presenter must be set before attachView, and before refreshAndDisable calls
     * faceController.start. The WebView is set up only after the location step.
     */
    private void initView() {
        setPresenter(new FacePresenter(this));
        setSupportActionBar(mToolbar);

        mTvLeft.setText(getString(R.string.close));
        mTvLeft.setVisibility(View.VISIBLE);//可见

        mTvMenu.setText("");

        // The title is capped at half the display width (a 1080 px display allows 540 px), and
        // longer text is ellipsized in marquee style.
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        mTvTitle.setMaxWidth(w / 2);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        faceController.attachView(this);


        // Runtime permissions exist from API 23. Below that, install-time grants apply, so the
        // page is set up directly.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 8);
        } else {
            refreshAndDisable();
            jsBridge = new JsBridge(CCbActivity.this.getApplicationContext(), mParentView, mWebView);
            setupWebView();

            //获取设备信息权限
            requestPermission(Manifest.permission.READ_PHONE_STATE, 5);

        }
    }

    /**
     * Passing null selects the default envelope version.
     */
    private void initWithConfig(String initWithConfigString) {
        applyConfig(initWithConfigString, null);
    }


    /**
     * Requires jsBridge to be set already. It is registered under ccb_android_js_object before the
     * start URL loads, so the page can call its annotated methods by that name.
     */
    private void setupWebView() {

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //启用HTML5存储
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE ignores cached responses and loads every resource from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        settings.setDefaultFontSize(18);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        // Turns off file access, both for the WebView and from file: URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Copies the cookies for the finished URL into cookieStore. The string is split on
                // ';' and each part on '='. Parts with no '=' are skipped, and only the text
                // between the first and second '=' is kept as the value: "a=1; b=x=y" adds a=1 and
                // " b"=x, with the leading space kept in the name.
                String cookiestr = CookieManager.getInstance().getCookie(url);
                if (cookiestr != null) {
                    String[] cookies = cookiestr.split(";");
                    for (String cookie : cookies) {
                        String[] split = cookie.split("=");
                        if (split != null && split.length > 1) {
                            BasicClientCookie basicClientCookie = new BasicClientCookie(split[0], split[1]);
                            cookieStore.addCookie(basicClientCookie);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load instead of continuing.
                sslErrorHandler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves the key unconsumed, so Back still reaches onKeyDown and
                // its history handling.
                return false;
            }
        });


        // Third-party cookie control exists from API 21; on older versions the WebView default
        // applies.
        if (Build.VERSION.SDK_INT >= 21) {
            //启用第三方cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        mWebView.addJavascriptInterface(jsBridge, "ccb_android_js_object");
        // Loading comes last, after every setting and the bridge are in place, so the page's first
        // scripts see them.
        mWebView.loadUrl(Config.WEB_URL);
    }

    /**
     * 通过初始化信息初始化人脸识别参数
     *
     * @param initWithConfigString 初始化信息
     */
    private void initSdkInfo(String initWithConfigString) {
        // Replaces faceParams entirely on each call, then stamps the current time and device info;
        // values from an earlier call are not kept.
        faceParams = JsonUtil.fromJson(initWithConfigString, FaceParams.class);
        faceParams.requestTime = DateUtil.formatNow(DateUtil.FORMAT_DATE_TIME);
        faceParams.deviceInfo = DeviceUtil.getDeviceInfo(CCbActivity.this);
    }

    /**
     * 启动银行卡扫描
     */
    private void startBankCardScan() {
        // Request code 3 sends the result to the bank-card branch of onActivityResult.
        Intent intent = new Intent(this, com.intsig.ccrengine.ISCardScanActivity.class);
        ocrScanner.a(intent);
        startActivityForResult(intent, 3);
    }

    /**
     * 填充表单字段信息
     *
     * @param createPictureString 前端来的信息
     */
    private void fillFormFields(String createPictureString) {
        // Creates a fresh UploadInfo on each call from the page's JSON, with missing keys becoming
        // empty strings. fileName takes File_Nm as given.
        uploadInfo = new UploadInfo();
        uploadInfo.userId = JsonUtil.getString(createPictureString, "USERID", "");
        uploadInfo.branchId = JsonUtil.getString(createPictureString, "BRANCHID", "");
        uploadInfo.txCode = JsonUtil.getString(createPictureString, "TXCODE", "");
        uploadInfo.fileDate = JsonUtil.getString(createPictureString, "File_Date", "");

        uploadInfo.reserved = JsonUtil.getString(createPictureString, "", "");
        uploadInfo.action = JsonUtil.getString(createPictureString, "ACTION", "");

        fileName = JsonUtil.getString(createPictureString, "File_Nm", "");

    }

    /**
     * 启动人脸核验
     */
    private void startFaceVerify() {
        // Expects applyConfig to have run first, so that safeInfo, faceParams and cryptoTool are
        // set; both bridge callers keep that order.
        faceController.verifyFace(this, safeInfo, faceParams, cryptoTool);
    }


    @Override
    public void hideLoading() {
        LoadingUtils.dismiss();
    }

    @Override
    public void uploadIdCardPicture(int idCardType) {
        // Side 1 uses FrontPicPath and side 2 uses BackPicPath; any other value leaves the path
        // empty. The upload starts only when FrontPicPath is non-empty, and uploadInfo must
        // already be built by fillFormFields. A JSONException, such as when createPicture2 has not
        // yet stored the paths, is printed and nothing is uploaded.
        try {
            File file = null;
            String filePath = "";
            if (idCardType == 1) {
                //正面
                filePath = jsonParams.getString("FrontPicPath");
                uploadInfo.pictureName = fileName + "_ZM.jpg";
            } else if (idCardType == 2) {
                //背面
                filePath = jsonParams.getString("BackPicPath");
                uploadInfo.pictureName = fileName + "_FM.jpg";
            }
            if (!TextUtils.isEmpty(jsonParams.getString("FrontPicPath"))) {
                file = new File(filePath);

                faceController.uploadPicture(cookieStore, file, uploadInfo, idCardType, jsonParams);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPresenter(BaseView presenter) {
        // The cast throws ClassCastException for any BaseView that is not a FaceController.
        faceController = (FaceController) presenter;
    }

    /**
     * 显示Progress对话框
     *
     * @param msg 提示信息
     */
    @Override
    public void showLoading(String msg) {
        LoadingUtils.show(this, msg, 0, 60);
    }


    /**
     * When the permission is missing, onDenied runs first and the system dialog opens; the answer
     * comes back through onRequestPermissionsResult. When the permission is already held,
     * onGranted runs synchronously on the caller's thread, which for bridge calls is the WebView's
     * background bridge thread.
     */
    public void requestPermission(String permission, int requestCode) {
        // 检测是否需要弹出权限申请框
        int check = ContextCompat.checkSelfPermission(this, permission);
        if (check != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) permissionCallback.onDenied(requestCode);
            // 没有权限，弹出权限申请框
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            if (permissionCallback != null) permissionCallback.onGranted(requestCode);
        }
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToastMessage(String message) {
        ToastUtils.show(CCbActivity.this, message);
    }

    @Override
    public void loadUrl(String js) {
        // Must run on the UI thread; the callers here post it with runOnUiThread.
        mWebView.loadUrl(js);
    }

    /**
     * Reached from the page through createPicture. It saves the scanned images, records their
     * paths (empty for a side not scanned), fills uploadInfo and starts the front-side upload.
     * fillFormFields must come before uploadIdCardPicture, because the upload reads uploadInfo and
     * fileName.
     */
    public void createPicture2(String createPictureString) {
        try {
            String frontUrl = "";
            String backUrl = "";
            String file_name = pictureFileName(JsonUtil.getString(createPictureString, "File_Nm", ""));
            if (frontPicture != null) {
                frontUrl = PictureUtil.savePicture(CCbActivity.this, frontPicture, file_name + "");
            }
            if (backPicture != null) {
                backUrl = PictureUtil.savePicture(CCbActivity.this, backPicture, file_name + "");
            }

            jsonParams.put("FrontPicPath", frontUrl);
            jsonParams.put("BackPicPath", backUrl);


            fillFormFields(createPictureString);

            uploadIdCardPicture(1);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the last path segment and maps "." and ".." to an empty string: "../x/abc"
     * becomes "abc", and ".." becomes "". The saved name therefore holds no directory part.
     */
    private static String pictureFileName(String name) {
        String baseName = new File(name).getName();
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

    /**
     * Shows the spinner and starts the controller. After 2000 ms it hides the spinner and disables
     * pull-to-refresh, so the swipe gesture works only until the first run; the menu item can
     * still call this again.
     */
    public void refreshAndDisable() {
        mSwipeRefreshLayout.setRefreshing(true);
        faceController.start();
        mSwipeRefreshLayout.postDelayed(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
        }, 2000);
    }

    //非接触帮助类
    public class JsBridge extends com.ccb.a.a_2 {

        Context context;

        JsBridge(Context context, LinearLayout mParentView, WebView mWebView) {
            super(context, "", mParentView, mWebView);
            this.context = context;
        }

        //获取安全组件信息
        @JavascriptInterface
        public void createESafe(final String createESafeString) {
            // The page's argument is ignored; a new safe component is always created.
            CCbActivity.this.createESafe2();
        }

        //图片上传
        @JavascriptInterface
        public void createPicture(final String createPictureString) {
            CCbActivity.this.createPicture2(createPictureString);
        }

        //测试 start
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void sendParams(final String params) {
            // Echoes the string back, so params "abc" reaches the page as scanFaceResult('abc
            // success').
            CCbActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = "'" + params + " success" + "'";
                    CCbActivity.this.loadUrl("javascript:scanFaceResult(" + result + ")");
                }
            });
        }

        //测试 end

        //-------交互-----------//

        @JavascriptInterface
        public void scanFace(String... s) {
            //申请调用摄像头权限
            requestPermission(Manifest.permission.CAMERA, 7);

        }

        /**
         * Each camera request uses a code that permissionCallback maps to a scan: 1 front, 2 back,
         * 3 bank card, 7 face.
         */
        @JavascriptInterface
        public void scanIdCardFront() {
            //扫描身份证正面
            requestPermission(Manifest.permission.CAMERA, 1);

        }

        @JavascriptInterface
        public void scanIdCardBack() {
            //扫描身份证反面
            requestPermission(Manifest.permission.CAMERA, 2);

        }

        @JavascriptInterface
        public void scanBankCard() {
            //扫描银行卡
            requestPermission(Manifest.permission.CAMERA, 3);

        }

        /**
         * Default envelope path: the config is applied with null, then the face check runs with
         * the image chosen in applyConfig.
         */
        @JavascriptInterface
        public void requestFaceInfo(final String initWithConfigString) {
            initWithConfig(initWithConfigString);
            startFaceVerify();
        }

        /**
         * Only whether the second argument is non-null matters; "02" selects ZX02.
         */
        @JavascriptInterface
        public void requestFaceInfoZX02(final String requestFaceInfoZX02String) {
            applyConfig(requestFaceInfoZX02String, "02");
            startFaceVerify();
        }

        /**
         * The PARAMS extra returned by AgentWebActivityForCCb comes back under request code 4 and
         * is passed to closeWebViewResult.
         */
        @JavascriptInterface
        public void openWebView(String urlString) {
            Bundle bundle = new Bundle();
            bundle.putString("web:url", urlString);
            Intent intent = new Intent(context, AgentWebActivityForCCb.class);
            intent.putExtras(bundle);
            CCbActivity.this.startActivityForResult(intent, 4);
        }
    }

    /**
     * Reached through request code 7 after the camera grant. The callback forwards to
     * onFaceResult, and an exception while starting is only logged.
     */
    public void startFaceScan() {
        try {
            faceManager.a(this, "BLINK", (resultCode, faceImages) -> onFaceResult(resultCode, faceImages));
        } catch (Exception e) {
            Log.i("MainActivity", "Exception:" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are created before ButterKnife.bind and initView. initView needs the bound
        // views and may reach setupWebView synchronously when location is already granted.
        faceManager = com.tendyron.facelib.c.b_2.a(this);
        ocrScanner = OcrScannerFactory.create(this);
        ocrScanner.a("", "");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_ccb);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {

        // The WebView is detached from its parent before destroy, as the WebView API requires, and
        // the controller is detached after that.
        if (null != mWebView) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (null != parent) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        faceController.detachView();
        super.onDestroy();
    }

    @OnClick({
            R.id.tv_left,
            R.id.tv_title,
            R.id.tv_menu,
            R.id.refresh_layout
    })
    public void onClick(View v) {
        // tv_title and refresh_layout are bound but have no case, so clicking them does nothing.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_menu:
                refreshAndDisable();
                break;
        }
    }

    /**
     * 创建安全组件信息并回传给页面
     */
    public void createESafe2() {
        // Each call replaces the earlier crypto tool and SafeInfo, fills the fields from the new
        // tool and posts the JSON to createESafeResult. Callers are the page and applyConfig, when
        // safeInfo is null.
        cryptoTool = new com.ccb.crypto.tp.tool.c(CCbActivity.this, "");
        safeInfo = new SafeInfo();
        safeInfo.safeId = cryptoTool.c();
        safeInfo.safeKey = cryptoTool.e();

        safeInfo.safeKey = cryptoTool.e();
        safeInfo.safeCode = cryptoTool.d();
        safeInfo.safeVersion = cryptoTool.b();
        final String safeSignResultString = JsonUtil.toJson(safeInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:createESafeResult('" + safeSignResultString + "')");
            }
        });
    }

    /**
     * 获取扫描结果
     *
     * @param requestCode ocr 照片类型
     * @param resultCode  扫描码
     * @param data        intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 front ID, 2 back ID, 3 bank card, 4 sub-WebView. Each branch fills
        // fields only when data is non-null. The front and back branches share idCardInfo, so
        // after both scans it holds both sides' fields, with picture holding whichever side was
        // scanned last.
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            ocrScanner.a(resultCode, data);
            if (idCardInfo == null) {
                idCardInfo = new IdCardInfo();
            }
            if (data != null) {
                idCardInfo.name = data.getStringExtra("com.tendyron.ocrlib.name");
                idCardInfo.birthday = data.getStringExtra("com.tendyron.ocrlib.date");
                if (idCardInfo.birthday != null) {
                    // Calendar.MONTH is zero-based, hence the +1: a March date gives 2 + 1 = 3
                    // before padZero.
                    Calendar calendar = DateUtil.parse(idCardInfo.birthday, DateUtil.FORMAT_DATE);
                    idCardInfo.birthYear = calendar.get(Calendar.YEAR) + "";
                    idCardInfo.birthMonth = DateUtil.padZero(calendar.get(Calendar.MONTH) + 1);
                    idCardInfo.birthDay = DateUtil.padZero(calendar.get(Calendar.DAY_OF_MONTH));
                }
                idCardInfo.sex = data.getStringExtra("com.tendyron.ocrlib.sex");
                idCardInfo.nation = data.getStringExtra("com.tendyron.ocrlib.nation");
                idCardInfo.address = data.getStringExtra("com.tendyron.ocrlib.address");
                idCardInfo.idNumber = data.getStringExtra("com.tendyron.ocrlib.id");

                frontPicture = data.getByteArrayExtra("com.tendyron.ocrlib.picture");
                if (frontPicture != null) {
                    //正面照的bitMap
                    BitmapFactory.decodeByteArray(frontPicture, 0, frontPicture.length);
                    // Line breaks are stripped for the same reason as the face image, keeping the
                    // Base64 on one line inside the page's JSON.
                    idCardInfo.picture = Base64.encodeToString(frontPicture, Base64.DEFAULT);
                    idCardInfo.picture = idCardInfo.picture.replaceAll("\r|\n", "");
                }

                byte[] avatarPicture = data.getByteArrayExtra("com.tendyron.ocrlib.avatar");
                if (avatarPicture != null) {
                    //头像照片的bitMap
                    BitmapFactory.decodeByteArray(avatarPicture, 0, avatarPicture.length);
                    // applyConfig uses this avatar as the face image when FaceType is 1.
                    avatarBase64 = Base64.encodeToString(avatarPicture, Base64.DEFAULT);
                    avatarBase64 = avatarBase64.replaceAll("\r|\n", "");
                }

                final String idcardInfoString = JsonUtil.toJson(idCardInfo);
                runOnUiThread(() -> loadUrl("javascript:scanIdCardFrontResult('" + idcardInfoString + "')"));

            }

        } else if (2 == requestCode) {
            ocrScanner.a(resultCode, data);
            if (idCardInfo == null) {
                idCardInfo = new IdCardInfo();
            }
            if (data != null) {
                idCardInfo.authority = data.getStringExtra("com.tendyron.ocrlib.authority");
                // Dots are removed from the validity text, so "12.34" becomes "1234".
                idCardInfo.validity = data.getStringExtra("com.tendyron.ocrlib.validity").replace(".", "");
                backPicture = data.getByteArrayExtra("com.tendyron.ocrlib.picture");
                if (backPicture != null) {
                    //反面照的bitMap
                    BitmapFactory.decodeByteArray(backPicture, 0, backPicture.length);
                    idCardInfo.picture = Base64.encodeToString(backPicture, Base64.DEFAULT);
                    idCardInfo.picture = idCardInfo.picture.replaceAll("\r|\n", "");
                }
                final String idcardInfoString = JsonUtil.toJson(idCardInfo);
                runOnUiThread(() -> loadUrl("javascript:scanIdCardBackResult('" + idcardInfoString + "')"));
            }
        } else if (3 == requestCode) {
            if (bankCardInfo == null) {
                bankCardInfo = new BankCardInfo();
            }
            ocrScanner.b(resultCode, data);
            if (data != null) {
                // Spaces are removed from the card number, so "1234 5678" becomes "12345678".
                bankCardInfo.cardNumber = data.getStringExtra("com.tendyron.ocrlib.number").replace(" ", "");
                bankCardInfo.bankName = data.getStringExtra("com.tendyron.ocrlib.bankname");
                bankCardInfo.bankIdentificationNumber = data.getStringExtra("com.tendyron.ocrlib.bankidentificationnumber");
                bankCardInfo.cardName = data.getStringExtra("com.tendyron.ocrlib.cardname");
                bankCardInfo.cardType = data.getStringExtra("com.tendyron.ocrlib.cardtype");
                byte[] picture = data.getByteArrayExtra("com.tendyron.ocrlib.bitmap");
                if (picture != null) {
                    BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
                Toast.makeText(CCbActivity.this, bankCardInfo.toString(), Toast.LENGTH_SHORT).show();
                final String cardInfoString = JsonUtil.toJson(bankCardInfo);
                runOnUiThread(() -> loadUrl("javascript:scanBankCardResult('" + cardInfoString + "')"));
            }
        } else if (requestCode == 4) {
            if (data != null) {
                String result = data.getStringExtra("PARAMS");
                // JSONObject.quote turns the result into an escaped, double-quoted literal, and
                // evaluateJavascript runs the script without going through URL loading.
                runOnUiThread(() -> mWebView.evaluateJavascript("closeWebViewResult(" + JSONObject.quote(result) + ")", null));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //保存session,
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * 权限申请结果
     *
     * @param requestCode  权限申请码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which fits the single-permission requests made here.
        // An empty result, as when the dialog is interrupted, counts as denied, and onResult runs
        // after either branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            permissionCallback.onGranted(requestCode);
        else permissionCallback.onDenied(requestCode);
        permissionCallback.onResult(requestCode, permissions, grantResults);
    }
}
