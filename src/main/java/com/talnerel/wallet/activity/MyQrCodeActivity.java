/*
 * Shows a collection QR code drawn from the code URL passed in the launching intent, with the
 * amount and the saved merchant name, then waits for an in-app broadcast that reports the
 * scan-payment result. onCreate reads the extras before building views, because initView depends
 * on them, and registers a receiver that onDestroy unregisters. A broadcast titled "notifyScanPay"
 * has its JSON message parsed into a PayResutlPushInfo, and handResult opens PayResultActivity
 * with a result byte and closes this screen. The static isForeground flag follows resume and
 * pause.
 */
package com.talnerel.wallet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.PayResutlPushInfo;
import com.talnerel.wallet.bean.QrPayResponseInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.util.ImageUtil;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import java.util.HashMap;
import com.talnerel.wallet.activity.result.PayResultActivity;

public class MyQrCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView title_left;
	private TextView title_mid;
	private ImageView iv_qrcode;
	private QrPayResponseInfo mQrcode;
	private TextView tv_consume_name;
	private String tradeMoney;
	private TextView tv_money;
	private TextView tv_qrcode_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_qrcode);
		// initData must run before initView, which reads mQrcode and tradeMoney; missing extras
		// leave them null and the matching views keep their layout contents.
		initData();
		initView();
		initListener();
		registerMessageReceiver();
	}

	private void initData() {
		try {
			// A wrong extra type throws here and is caught, leaving mQrcode null so no QR image is
			// drawn.
			mQrcode = (QrPayResponseInfo) getIntent().getSerializableExtra("qrinfo");
			tradeMoney = getIntent().getStringExtra("money");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		title_mid = (TextView) findViewById(R.id.title_mid);
		title_left = (ImageView) findViewById(R.id.title_left);

		title_mid.setText(R.string.collection_code);

		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_consume_name = (TextView) findViewById(R.id.tv_consume_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		
		// The merchant label and the amount are each set only when their value is non-empty.
		String customerName = SaveInfoUtil.getCustomerName(this);
		if (!TextUtils.isEmpty(customerName)) {
			tv_consume_name.setText("商户名称：" + customerName);
		}
		if (!TextUtils.isEmpty(tradeMoney)) {
			tv_money.setText("￥" + tradeMoney);
		}
		tv_qrcode_value = (TextView) findViewById(R.id.tv_qrcode_value);
		if (mQrcode != null && !TextUtils.isEmpty(mQrcode.getCodeUrl())) {
			// The bitmap is a 280dp square converted to pixels, so it keeps the same physical size
			// on every screen density.
			Bitmap bitmap = ImageUtil.createQRImage(mQrcode.getCodeUrl(),
					DensityUtils.dpToPx(280), DensityUtils.dpToPx(280));
			iv_qrcode.setImageBitmap(bitmap);
		}
	}

	private void initListener() {
		title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				MyQrCodeActivity.this.finish();
				break;
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(PUSH_MESSAGE_RECEIVED_ACTION);
		// The receiver is registered through LocalBroadcastManager, so only broadcasts sent inside
		// this app reach it; onDestroy unregisters this same instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (PUSH_MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					String title = intent.getStringExtra(KEY_TITLE);
					// Only the "notifyScanPay" title with a non-empty message is handled; other
					// titles are just logged.
					if (!TextUtils.isEmpty(title) && "notifyScanPay".equals(title)) {
						
						if(!TextUtils.isEmpty(messge)){
							Log.w("jpush", "messge ！= nullll");
							// Malformed JSON throws inside the try and is swallowed, so the screen
							// stays open with no result shown.
							PayResutlPushInfo resutlPushInfo = Utils.getGson().fromJson(
									messge, PayResutlPushInfo.class);
							handResult(resutlPushInfo);
						}
					} else {
						Log.w("jpush", "not notifyScanPay push");
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	// for receive customer message
	private MessageReceiver mMessageReceiver;
	public static final String PUSH_MESSAGE_RECEIVED_ACTION = "com.talnerel.wallet.PUSH_MESSAGE_RECEIVED_ACTION";
	public static boolean isForeground = false;

	/**
	 * A null result or a blank status only shows a toast and keeps the screen open. "SUCCESS"
	 * sends result byte 0x01 and any other status, such as "FAIL", sends 0x02; both branches then
	 * finish this activity.
	 */
	private void handResult(PayResutlPushInfo resutlPushInfo) {
		if (resutlPushInfo == null || TextUtils.isEmpty(resutlPushInfo.getTradeStatus())) {
			showToast("数据异常。。。");
		} else {
			if ("SUCCESS".equals(resutlPushInfo.getTradeStatus())) {
				
				HashMap<String, Object> params = new HashMap<>();
				// 支付成功
				params.put("result", (byte) 0x01);
				toActivity(this, PayResultActivity.class, params);
				showToast("支付成功！");
			} else {// 支付失败
				
				HashMap<String, Object> params = new HashMap<>();
				params.put("result", (byte) 0x02);
				toActivity(this, PayResultActivity.class, params);
				showToast("支付失败！");
			}
			this.finish();
		}

	}

	/**
	 * Returns false for an empty argument. With Utils.isProduct true, both "TRUE" and "FALSE"
	 * yield true; any other combination, such as "TRUE" when isProduct is false, yields false.
	 */
	private boolean checkFlag(String isProduct2) {
		boolean result = false;
		if (TextUtils.isEmpty(isProduct2)) {
			Log.d("qrcode", "获取flag或isproduct为 空");
			return result;
		}
		boolean isProduct;
		isProduct = Utils.isProduct(getApplicationContext());
		if ("TRUE".equals(isProduct2) &&isProduct) {
			// 生产
			result = true;
		} else if ("FALSE".equals(isProduct2)&&isProduct) {
			// 测试
			result = true;
		}else {
			result = false;
		}

		return result;
	}

	protected void onResume() {
		// isForeground is static, so it is shared by every instance and reflects whichever one
		// resumed or paused last.
		isForeground = true;
		super.onResume();
	}

	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
}
