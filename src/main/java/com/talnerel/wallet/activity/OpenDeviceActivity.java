/*
 * Loads the devices the logged-in merchant can open, together with a total amount, lets the user
 * pick one, and shows its serial number, fee, the total and a notice web page. initViews calls
 * initDevice, which reads an optional "chooseDev" extra and starts fetchDevices on a background
 * thread. That thread reports to uiHandler with 604, 605 or 606, and the handler either shows the
 * passed-in device or calls chooseDevice. chooseDevice opens a DeviceSelectDialog when there is
 * more than one device and otherwise takes the only one. The serial number text is itself a link
 * that reopens the chooser. The state shared between these steps is devices, totalAmount and
 * chosenDevice.
 */
package com.talnerel.wallet.activity;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.DeviceSelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通设备
 */
public class OpenDeviceActivity extends BaseTitleActivity {
	/**
	 * emptyLayout and contentScroll are switched together by showEmpty and showContent, so exactly
	 * one of them is visible after either call.
	 */
	private FrameLayout emptyLayout;
	private ScrollView contentScroll;
	private AppCompatTextView snText;
	private TextView feeText;
	private TextView totalText;
	private WebView noticeWebView;

	/**
	 * True when a device came in through the "chooseDev" extra; a 604 message then shows that
	 * device directly instead of opening the chooser.
	 */
	private boolean fromChooser = false;

	/**
	 * Set only by the 604 case of uiHandler and null until then; onDeviceSelected indexes into it.
	 */
	private ArrayList<ActivationDevBean> devices;
	/**
	 * Written on the worker thread from the "totalAmt" field before 604 is posted, and read by
	 * showDevice on the main thread.
	 */
	private String totalAmount;

	/**
	 * Device whose serial number, fee and notice are shown; it comes from the extra, from the
	 * dialog, or is the single listed device.
	 */
	private ActivationDevBean chosenDevice;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_open_device;
	}

	@Override
	protected void initViews(View contentView) {
		setTitleText(R.string.open_dev);

		emptyLayout = (FrameLayout) findViewById(R.id.activity_open_device_empty);
		contentScroll = (ScrollView) findViewById(R.id.activity_open_device_scroll);
		snText = (AppCompatTextView) findViewById(R.id.activity_open_device_sn);
		feeText = (TextView) findViewById(R.id.activity_open_device_fee);
		totalText = (TextView) findViewById(R.id.activity_open_device_total);
		noticeWebView = (WebView) findViewById(R.id.activity_open_device_notice);


		initDevice();
	}

	@Override
	protected void initData() {

	}

	/**
	 * Runs on the main looper. 604 means the device list loaded (obj holds it), 605 means a server
	 * or parse error, and 606 means there is nothing to open. Every case dismisses the loading
	 * dialog first. A message that arrives after the screen is closed is dropped.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing() || isDestroyed()) return;
			switch (msg.what) {
				case 604:
					LoadingUtils.dismissLoading();
					devices = (ArrayList<ActivationDevBean>)msg.obj;
					if(fromChooser){
						showDevice();
					}else{
						chooseDevice();
					}

					break;

				// The worker puts the server's message in obj, but this case ignores obj and shows
				// the fixed server_error string.
				case 605:
					LoadingUtils.dismissLoading();
					MessageUtils.showToast(context,getResources().getString(R.string.server_error));
					showEmpty();
					break;

				case 606:
					LoadingUtils.dismissLoading();
					MessageUtils.showToast(context, getResources().getString(R.string.not_open_device));
					showEmpty();
					break;

				default:
			}
		}
	};

	private void initDevice() {
		// A passed-in device is kept, but the list is still fetched because totalAmount and the
		// list used when re-choosing come only from the server.
		if(getIntent()!=null && getIntent().getSerializableExtra("chooseDev")!=null){
			chosenDevice = (ActivationDevBean)getIntent().getSerializableExtra("chooseDev");
			fromChooser = true;
		}
		fetchDevices();
	}

	private void fetchDevices() {
		LoadingUtils.showLoading(context,null, 0,10);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// A blocking network call, which is why it runs on a new thread and reports
					// back through uiHandler.
					String response = ServerRequests.getOpenFeePos(context,
							UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context),
							UserInfoUtils.getLoginKey(context),
							UserInfoUtils.getMerchantCode(context));

					Gson gson = WalletUtils.gsonInstance();
					HttpClientBean clientBean = gson.fromJson(response, HttpClientBean.class);

					// "00" is the only success code; any other code posts 605. A null response
					// makes Gson return null, the getCode call then throws, and the catch below
					// also posts 605.
					if ("00".equals(clientBean.getCode())) {

						String mobileData = clientBean.getMobileData();
						// Success with no payload counts as nothing to open (606), not as an
						// error.
						if(TextUtils.isEmpty(mobileData)){
							WalletUtils.sendEmptyMessage(uiHandler,606);
							return;
						}

						// The payload is a JSON object with a "list" array of devices and a
						// "totalAmt" value; totalAmount is stored even when the list then turns
						// out to be empty.
						JSONObject object = JSON.parseObject(mobileData);
						String list = object.getString("list");
						totalAmount = object.getString("totalAmt");
						List<ActivationDevBean> array = JSON.parseArray(list, ActivationDevBean.class);
						// A missing or empty list also posts 606, so 604 is only ever sent with at
						// least one device.
						if(array==null || array.size()==0){
							WalletUtils.sendEmptyMessage(uiHandler,606);
							return;
						}
						WalletUtils.sendMessageWithObj(uiHandler,
								604,
								array);
					} else {
						WalletUtils.sendMessageWithObj(uiHandler,
								605,
								clientBean.getMsg());
					}
				}catch(Exception e){
					e.printStackTrace();
					WalletUtils.sendEmptyMessage(uiHandler,605);
				}
			}
		}).start();
	}

	/**
	 * i is the index picked in the dialog and is used directly into devices.
	 */
	private void onDeviceSelected(DeviceSelectDialog dialog, int i) {
		chosenDevice = devices.get(i);
		showDevice();
		dialog.dismiss();
	}

	private void showDevice() {
		showContent();

		// The format string receives the device serial number. The coloured, clickable span runs
		// from index 4 to six characters before the end, leaving the first 4 and the last 6
		// characters plain; for example, a 20-character text is styled on [4, 14). A formatted
		// text shorter than 10 characters makes setSpan throw.
		String temp = getResources().getString(R.string.device_sn);
		temp = String.format(temp,chosenDevice.getPos_sn());
		SpannableString spannableString = new SpannableString(temp);
		spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),4,temp.length()-6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Tapping the serial number reopens the chooser; with only one device it simply shows that
		// device again.
		spannableString.setSpan(new ClickableLinkSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				chooseDevice();
			}
		},4,temp.length()-6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//重点，让超链接可以点击，不设置的话点击没有效果。
		snText.setMovementMethod(LinkMovementMethod.getInstance());
		snText.setText(spannableString);

		// The values are shown as the getters return them behind a yuan sign; a missing "totalAmt"
		// prints as "￥null" through string concatenation.
		feeText.setText("￥"+chosenDevice.getFee_amount());
		totalText.setText("￥"+totalAmount);

		// Runs on every showDevice, so each new selection reloads the notice for that device's
		// activ_no.
		loadNotice();
	}

	private void showEmpty() {
		emptyLayout.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.GONE);
	}

	/**
	 * Builds the notice URL from the app server URL, a fixed path and the chosen device's
	 * activ_no, then loads it with JavaScript enabled.
	 */
	private void loadNotice() {
		WebSettings webSettings = noticeWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		noticeWebView.setWebContentsDebuggingEnabled(false);
		String bulletinUrl = UrlUtils.getAppServerUrl() + "noticeHandle/cashCouponUseDesc/"+chosenDevice.getActiv_no();
		noticeWebView.loadUrl(bulletinUrl);//加载url

		noticeWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Certificate errors cancel the page load rather than proceeding.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				// 证书错误时取消加载
				handler.cancel();
			}

			// Every navigation is loaded in this same WebView; returning true tells the WebView
			// the app has handled the URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void showContent() {
		emptyLayout.setVisibility(View.GONE);
		contentScroll.setVisibility(View.VISIBLE);
	}

	/**
	 * This is only reached after a 604 message, which carries at least one device, so the
	 * single-device branch always finds an element at index 0.
	 */
	private void chooseDevice() {
		if(devices!=null && devices.size() >1) {
			DeviceSelectDialog dialog = new DeviceSelectDialog(context, devices);
			dialog.showAtLocation(snText, Gravity.CENTER, 0, 0);
			// The listener is attached after the dialog is shown; each pick goes to
			// onDeviceSelected, which also dismisses the dialog.
			dialog.setOnDeviceSelectListener(i -> onDeviceSelected(dialog, i));
		}else{
			chosenDevice = devices.get(0);
			showDevice();
		}
	}

}
