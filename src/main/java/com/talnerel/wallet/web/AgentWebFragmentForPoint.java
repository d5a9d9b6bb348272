/*
 * Shows a web page in an AgentWeb view, but only after the user has accepted a consent dialog.
 * When the fragment becomes visible, either through setUserVisibleHint or through onAttach when
 * the hint came before attach, loadContentIfVisible takes one step: it shows the consent dialog,
 * fetches the direct URL from the server, or loads a URL it already has. The fetch sends the
 * stored user id, login key and merchant code. Its callback saves the returned URL and loads it
 * into an AgentWeb placed inside the root view that initView keeps. The flags directUrl,
 * urlLoaded, needsLoad and fetching are shared by these callbacks so that requests and loads are
 * not repeated.
 */
package com.talnerel.wallet.web;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebViewClient;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.PointWebParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.WebViewDialog;

public class AgentWebFragmentForPoint extends BaseFragment {
    /**
     * Root view saved by initView. loadAgentWeb casts it to LinearLayout to use as the AgentWeb
     * parent, so the layout root must be a LinearLayout or the cast throws ClassCastException.
     */
    private View contentView;
	/**
	 * URL returned by the server. It stays null until the first successful fetch, and
	 * loadContentIfVisible treats null as the signal to fetch.
	 */
	private String directUrl = null;
    /**
     * Set once the fetched URL has been handed to AgentWeb, so later visibility changes do not
     * load the page again.
     */
    private boolean urlLoaded = false;
    /**
     * Starts true, so the first attach while the fragment is visible runs the load.
     * setUserVisibleHint sets it again when it becomes visible before an activity exists.
     */
    private boolean needsLoad = true;
    /**
     * True while a request is in flight. Repeated calls to fetchDirectUrl return at once until
     * onNext or onError clears it.
     */
    private boolean fetching = false;

	private void fetchDirectUrl() {
	    // The guard stops a second tap or visibility change from starting a second request and a
	    // second loading indicator.
	    if (fetching) {
	        return;
        }
	    fetching = true;
	    LoadingUtils.showLoading(getActivity(), "正在获取",
                0, 60);
	    // The parameters come from the user info stored for the activity. The last argument names
	    // the server action being requested.
	    PointWebParam param = new PointWebParam(UserInfoUtils.getUserId(getActivity()),
                UserInfoUtils.getLoginKey(getActivity()),
                UserInfoUtils.getMerchantCode(getActivity()),
                "getCovsenDirectUrl");
	    // On success the callback clears the flag, hides the loading indicator, saves the URL and
	    // loads it. On error the base observer handles the error first, then the flag and
	    // indicator are reset.
	    HttpApiManager.getInstance().getPointWeb(param,
                new BaseCallbackObserver<String>(getActivity()) {
                    @Override
                    public void onNext(String directUrl) {
                        fetching = false;
                        LoadingUtils.dismissLoading();
                        LogUtils.debug(logTag, directUrl);
                        // The qualified name is needed because the callback parameter has the same
                        // name as the field.
                        AgentWebFragmentForPoint.this.directUrl = directUrl;
                        AgentWebFragmentForPoint.this.loadAgentWeb(AgentWebFragmentForPoint.this.directUrl);
                        urlLoaded = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // directUrl stays null after a failure, so the next call to
                        // loadContentIfVisible tries the fetch again.
                        fetching = false;
                        LoadingUtils.dismissLoading();
                    }
                });
    }

    /**
     * Checks conditions in order and acts on the first that holds: no stored consent shows the
     * dialog; consent but no URL fetches it; a URL that was never loaded loads it; otherwise
     * nothing happens. Example: consent is already stored and the fragment becomes visible for the
     * first time, so directUrl is null and a fetch starts.
     */
    private void loadContentIfVisible() {
	    if (!UserInfoUtils.isPointFragmentAgree(getActivity())) {
	        showPermissionDialog();
        } else if (null == directUrl) {
            fetchDirectUrl();
        } else if (!urlLoaded) {
            loadAgentWeb(directUrl);
        }
    }

	/**
	 * Each call builds a new AgentWeb that fills contentView (-1 is MATCH_PARENT for both width
	 * and height), using the shared client and permission interceptor, then opens url.
	 */
	private void loadAgentWeb(String url) {
		AgentWeb.with(this)//传入Activity or Fragment
				.setAgentWebParent((LinearLayout) contentView, new
						LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件。
				.useDefaultIndicator()
				.setWebViewClient(webViewClient)
				.setPermissionInterceptor(permissionInterceptor)
				.createAgentWeb()
				.ready()
				.go(url);
	}

    /**
     * Stores the URL and title under the same "web:url" and "web:title" keys that the other web
     * fragments use.
     */
    public static AgentWebFragmentForPoint newInstance(String webUrl, String title) {
        AgentWebFragmentForPoint agentWebFragment = new AgentWebFragmentForPoint();
        Bundle args = new Bundle();
        args.putString("web:url", webUrl);
        args.putString("web:title", title);
        agentWebFragment.setArguments(args);
        return agentWebFragment;
    }

	/**
	 * Returns false for every URL, so each permission request continues through AgentWeb's normal
	 * handling.
	 */
	protected PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {

		/**
		 * PermissionInterceptor 能达到 url1 允许授权，url2 拒绝授权的作用。
		 * @param url
		 * @param permissions
		 * @param action
		 * @return true 该Url对应页面请求定位失败，该定位申请就不会继续传递。
		 */
		@Override
		public boolean intercept(String url, String[] permissions, String action) {
			return false;
		}
	};

	/**
	 * Logs each finished page URL. On any SSL error it cancels the load, so a page with a
	 * certificate error is never shown.
	 */
	protected WebViewClient webViewClient = new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            LogUtils.debug("积分", url);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

	};

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // loadAgentWeb needs this view, so initView must have run before a fetched URL is loaded.
        this.contentView = rootView;
    }

    /**
     * fragment与activity产生关联将会回调这个方法
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Clearing needsLoad after the load keeps a later re-attach from running it again.
        if (needsLoad && getUserVisibleHint()) {
            loadContentIfVisible();
            needsLoad = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131558879;
    }

    @Override
    protected void initData() {
        super.initData();
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // If the fragment becomes visible before it has an activity, the user-info calls have
	    // nothing to read from. The load is then deferred to onAttach through needsLoad.
	    if (getUserVisibleHint()) {
	        if (null == getActivity()) {
	            needsLoad = true;
            } else {
	            loadContentIfVisible();
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog message comes from an HTML string resource. Characters 11 to 20 get a click
        // span that opens the agreement and a link colour. The resource text must be at least 21
        // characters long, or setSpan throws.
        Spanned spanned = Html.fromHtml(getString(2131887301));
        SpannableString spannableString = new SpannableString(spanned);

        spannableString.setSpan(new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                showAgreementDialog();
            }
        }, 11, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(getActivity(), R.color.color_link)), 11, 21,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //显示dialog
        DialogUtils.showDialog(getActivity(), getString(R.string.waring_tip),
                spannableString, getString(2131886144), getString(2131886417),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // A refusal is stored, so the next time the fragment becomes visible it
                        // shows this dialog again.
                        UserInfoUtils.setPointFragmentAgree(getActivity(), false);
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        UserInfoUtils.setPointFragmentAgree(getActivity(), true);
                        // Consent is now known, so the fetch starts directly instead of going back
                        // through loadContentIfVisible.
                        fetchDirectUrl();
                    }
                });
    }

    private void showAgreementDialog() {
        // The agreement page URL is the app server base URL followed by a path from a string
        // resource. It opens in a WebViewDialog shown with an empty tag.
        String appServerUrl = UrlUtils.getAppServerUrl();
        String url = appServerUrl + getString(2131887302);
        WebViewDialog dialog = WebViewDialog.newInstance(url, 2131887303);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }
}
