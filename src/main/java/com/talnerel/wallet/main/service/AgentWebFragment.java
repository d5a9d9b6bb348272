/*
 * Fragment that shows a web page through AgentWeb under a bar with back, title and close buttons.
 * Its arguments supply "web:url", "web:title" and "fixed_title". onViewCreated builds the AgentWeb
 * instance with the client, chrome client and permission interceptor held in fields, then wires
 * the bar views. The pause, resume and destroy-view callbacks and handleKeyEvent all use agentWeb,
 * which is set only in onViewCreated. One second after the view is created, a sticky ViewMarkEvent
 * is posted on EventBus.
 */
package com.talnerel.wallet.main.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.ViewMarkEvent;
import com.talnerel.wallet.web.KeyEventHandler;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AgentWebFragment extends Fragment implements KeyEventHandler, View.OnClickListener {
    protected AgentWeb agentWeb;

    private TextView backButton;
    private TextView titleView;
    private TextView closeButton;

    /**
     * URL routing: some app schemes go to external apps, one intent URL is swallowed, and
     * everything else loads in the WebView.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        private HashMap<String , Long> timer = new HashMap<>();


        //覆盖shouldOverrideUrlLoading 方法 截取://后面的截取来判断是关闭页面还是进行下一步
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An exact match falls through to return false, so the WebView loads it itself.
            if ("servicelicai://".equals(url)) {
                // 不拦截该地址
            } else if (url.startsWith("intent://") && url.contains("com.youku.phone")) {
                return true;
            } else if (url.startsWith("weixin://") //微信
                    || url.startsWith("alipays://") //支付宝
                    || url.startsWith("mailto://") //邮箱
                    || url.startsWith("tel://")//电话
                    || url.startsWith("dianping://")//大众点评
                    || url.startsWith("tbopen://")//淘宝
                    || url.startsWith("openapp.jdmobile://")//京东
                    || url.startsWith("tmast://")
                    || url.startsWith("pinduoduo://") //拼多多
                    ) {
                // If no installed app handles the scheme, startActivity throws. It is caught, and
                // true is still returned, so the WebView never tries to load the scheme and show
                // an error page.
                try { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;
                }
                return true;//没有使用网页的错误页面
            }

            // Ordinary http and https links, and any scheme not listed above, load in the WebView.
            return false;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Converts the request's Uri to a string and reuses the string overload, so both
            // callback paths share one set of rules.
            return this.shouldOverrideUrlLoading(view, "" + request.getUrl());
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    protected WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int n) {
        }

        @Override
        public void onReceivedTitle(WebView view, String s) {
            super.onReceivedTitle(view, s);
            try {
                if(!isFixedTitle()){
                    if(TextUtils.isEmpty(s) || (s.startsWith("http") || s.startsWith("HTTP"))){
                        titleView.setText(getTitleArgument());
                    }else{
                        titleView.setText(s);
                    }
                }
            } catch (Exception e) {
                // Failures while setting the title are printed and not rethrown.
                e.printStackTrace();
            }
        }
    };
    // 权限拦截器
    protected PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        // Returning false for every request leaves permission handling to AgentWeb.
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return false;
        }
    };

    /**
     * Returns "" when the key is missing but null when there are no arguments at all; TextView
     * shows both as empty text.
     */
    private String getTitleArgument(){
        if(getArguments() != null){
            return getArguments().getString("web:title") == null?"":getArguments().getString("web:title");
        }
        return null;
    }
    /**
     * Null when the fragment was created without arguments.
     */
    private String getUrlArgument(){
        if(getArguments() != null){
            return getArguments().getString("web:url");
        }
        return null;
    }

    private void initViews(View view){
        backButton = view.findViewById(R.id.option_left);
        titleView = view.findViewById(R.id.tv_main_title);
        closeButton = view.findViewById(R.id.option_right);

        titleView.setText(getTitleArgument());

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Limits the title to half the display width in pixels; on a 1080 px wide display that is
        // 540, with marquee for longer text.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        titleView.setMaxWidth(display.getWidth() / 2);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    private boolean isFixedTitle(){
        if(getArguments() != null){
            // Defaults to false, so page titles may replace the argument title unless this is set.
            return getArguments().getBoolean("fixed_title", false);
        }
        return false;
    }

    private void downloadApk(String url , String userAgent , String contentDisposition , String  mimetype , long len){
        // Only URLs containing ".apk" are handed to the system with ACTION_VIEW; other downloads
        // do nothing.
        if(url.contains(".apk")){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }

    public static AgentWebFragment newInstance(Bundle bundle){
        AgentWebFragment fragment = new AgentWebFragment();
        // A null bundle leaves the fragment without arguments, so the url and title getters return
        // null and the title is not fixed.
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public boolean handleKeyEvent(int i, KeyEvent keyEvent) {
        // Returns AgentWeb's answer so the host knows whether the key was consumed, for example by
        // going back in web history.
        return agentWeb.handleKeyEvent(i,keyEvent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.option_left:
                // Back first steps back in web history; only when there is none does it finish the
                // host activity. Close always finishes.
                if (!agentWeb.back()){getActivity().finish();}
                break;
            case R.id.option_right:
                getActivity().finish();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout, because onViewCreated casts the view to one.
        return inflater.inflate(R.layout.fragment_web_agent,container,false);
    }

    @Override
    public void onDestroyView() {
        // agentWeb is assigned in onViewCreated, so these forwarding callbacks rely on the view
        // having been created first.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The -1 arguments to LinearLayout.LayoutParams are MATCH_PARENT, so the web view fills
        // the parent both ways. The page at the "web:url" argument starts loading here.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent( (LinearLayout)view, -1 ,new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(-1, 3)
                .setAgentWebWebSettings(createWebSettings())
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .setPermissionInterceptor(permissionInterceptor)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(getUrlArgument());

        // Assigns titleView, which the chrome client writes to whenever a page reports a title.
        initViews(view);

        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Every download the page starts goes through downloadApk.
        agentWeb.getWebCreator().getWebView().setDownloadListener((url,  userAgent,  contentDisposition,  mimetype,  contentLength) -> {
            downloadApk(url,  userAgent,  contentDisposition,  mimetype,  contentLength);
        });

        // Handler() binds to the current thread's looper. The event is sticky, so subscribers that
        // register after this delay still receive it.
        new Handler().postDelayed(() -> EventBus.getDefault().postSticky(new ViewMarkEvent(ViewMarkEvent.ViewMark.LOAN_APPLY)), 1000);
    }

    /**
     * Supplies the settings passed to the builder; here bindAgentWebSupport does nothing, and
     * overriding this method changes the settings.
     */
    public IAgentWebSettings createWebSettings(){
        return new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {

            }
        };
    }

}
