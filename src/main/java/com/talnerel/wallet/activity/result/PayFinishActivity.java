/*
 * Shows the outcome of a card payment, chosen by the "mpos_result_code" string extra: "0" success,
 * "1" card-read failure, "2" failure and "3" risk-control stop with a skip button. onCreate runs
 * initViews, which reads the extras, fills the status icon and message, saves any held coupon on
 * success and empties ConfigStore. It then binds the buttons, refreshes the stored balance on
 * success and loads the footer ad when the channel check fails. Confirm posts an Event with 4 and
 * closes the page; skip opens the prepared intent, if any, and closes it.
 */
package com.talnerel.wallet.activity.result;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnerel.wallet.bean.AccountInfo;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.balance.BalanceInfo;
import com.talnerel.http.entity.balance.BalanceParam;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.payment.entity.RiskControlInfoBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.ad.NativeExpressAdListener;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.main.coupon.CouponStore;
import com.talnerel.wallet.util.AdUtils;
import com.talnerel.wallet.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功页面
 * 
 */
public class PayFinishActivity extends Activity implements View.OnClickListener {
	ImageView headerIcon;
	Button confirmButton;
	Button skipButton;
	/**
	 * Text for the status line, set by initViews for each known result code; it stays "" when the
	 * code matches no branch.
	 */
	String message = "";
	/**
	 * Overwritten in initViews by getStringExtra, which yields null when the extra is absent; null
	 * matches no branch, so the message stays empty.
	 */
	String resultCode = "-1";
	String resultMsg = "";
	String readCardFailMsg = "";
	TextView titleView;
	/**
	 * Filled only when the "mpos_risk_msg" extra is present; the "3" branch reads its message,
	 * button label and target page.
	 */
	private RiskControlInfoBean riskInfo;

	// 跳转页面的intent
	private Intent skipIntent;

	/**
	 * Used only as a handle for queryAccountInfo; the record that gets saved is the one returned,
	 * or a new one.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	private NativeExpressAdListener pendingTask;

	/**
	 * footerImage is assigned in initViews, so this must run after it, as onCreate does.
	 */
	private void initFooter() {
		AdUtils.loadPayFinishAd(this, footerImage);
	}

	private void bindClickListeners() {
		confirmButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		// Paired with removeActivity in onDestroy, so the page stays listed in ActivityStack only
		// while it is alive.
		ActivityStack.addActivity(this);

		resultCode = this.getIntent().getStringExtra("mpos_result_code");
		readCardFailMsg = this.getIntent().getStringExtra("mpos_read_card_fail_msg");
		resultMsg = this.getIntent().getStringExtra("mpos_result_msg");
		// Only an empty string falls back to the default text; a missing extra leaves resultMsg
		// null and shows nothing.
		if ("".equals(resultMsg)) {
			resultMsg = this.getString(R.string.default_trade_message);
		}
		if (this.getIntent().getSerializableExtra("mpos_risk_msg") != null) {
			riskInfo = (RiskControlInfoBean) (this.getIntent().getSerializableExtra("mpos_risk_msg"));
		}

		headerIcon = findViewById(R.id.backup_ic);
		confirmButton = findViewById(R.id.confirm_btn);
		skipButton = findViewById(R.id.skip_btn);
		titleView = findViewById(R.id.tv_title);
		statusIcon = findViewById(R.id.icon_status);
		messageView = findViewById(R.id.tv_status_message);

		titleView.setText(getString(R.string.transaction_result));
		// 头部隐藏
		headerIcon.setVisibility(View.INVISIBLE);

		footerImage = (ImageView) findViewById(R.id.iv_ad);

		ViewGroup adLoadContainer = findViewById(R.id.fl_ad_load);

		if ("1".equals(resultCode)) {
			statusIcon.setBackground(ContextCompat.getDrawable(PayFinishActivity.this, R.drawable.icon_failure));
			// An empty or missing card-read message both end in the default failure text; any
			// other text is shown as sent.
			if ("".equals(readCardFailMsg)) {
				message = this.getString(R.string.pay_fail1);
			} else {
				message = readCardFailMsg;
				if (message == null) {
					message = this.getString(R.string.pay_fail1);
				}
			}
		} else if ("0".equals(resultCode)) {
			statusIcon.setBackground(ContextCompat.getDrawable(PayFinishActivity.this, R.drawable.icon_success));
			message = resultMsg;

			// The coupon held under "holder_coupon" is saved locally only on success, and the
			// event lets coupon lists reload; it must be read before the clear below.
			CouponCustomerBean couponCustomerBean = (CouponCustomerBean) ConfigStore.getInstance().get("holder_coupon");
            if (couponCustomerBean != null) {
                CouponStore couponStore = new CouponStore(this);
                couponStore.saveCoupon(couponCustomerBean);
                //发送更新优惠券广播
                EventBus.getDefault().post(new CouponCollectionsChangedEvent());
            }
		} else if ("2".equals(resultCode)) {
			statusIcon.setBackground(ContextCompat.getDrawable(PayFinishActivity.this, R.drawable.icon_failure));
			message = resultMsg;
		} else if ("3".equals(resultCode)) {
			statusIcon.setBackground(ContextCompat.getDrawable(PayFinishActivity.this, R.drawable.icon_failure));
			message = riskInfo.getMsg();
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setText(riskInfo.getSkipPageName());
			// Only this target page gets an intent, opening credit-card binding with the flags it
			// expects.
			if ("BindCardAC".equals(riskInfo.getToSkipPageParam())) {// 跳转到绑卡页面
				skipIntent = new Intent(this, BindCreditCardActivity.class);
				skipIntent.putExtra("flag_credit", 1);
				skipIntent.putExtra("flag", "nocanpass");
			}
		}
		messageView.setText(message);

		// Empties the shared ConfigStore after the coupon has been read, so later screens do not
		// see this payment's data.
		ConfigStore.getInstance().clear();

	}

	TextView messageView;
	ImageView statusIcon;
	ImageView footerImage;

	/**
	 * Looks up the current user's account record, creates one with the user id if none exists,
	 * sets the collected amount and writes it back.
	 */
	private void saveCollectAmount(String collectAmount) {
		AccountInfo info = accountInfo.queryAccountInfo(this, UserInfoUtils.getUserId(this));

		if (info == null) {
			info = new AccountInfo();
			info.setUsername(UserInfoUtils.getUserId(this));
		}
		info.setCollectMoneyAmount(collectAmount);
		info.addToDataBase(this);

	}

	/**
	 * Returns silently when there is no connected or connecting network, so no request or error is
	 * raised offline.
	 */
	private void queryBalance() {
		boolean networkAvailable = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			networkAvailable = true;
		}

		if (!networkAvailable) {
			return;
		}

		BalanceParam balanceParam = new BalanceParam();
		balanceParam.setUsername(UserInfoUtils.getUserId(this));
		balanceParam.setLoginKey(UserInfoUtils.getLoginKey(this));
		HttpApiManager.getInstance().getBalanceInfo(balanceParam, new BaseCallbackObserver<BalanceInfo>(this) {
			@Override
			public void onNext(BalanceInfo balanceInfo) {
				if (balanceInfo == null) {
					return;
				}
				// A null response is ignored; otherwise the reported balance is stored as the
				// collected amount through saveCollectAmount.
				saveCollectAmount(balanceInfo.getBalance());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Confirm and skip both end in finish(); clicks from any other view return early and keep
		// the page open.
		switch (v.getId()) {
		case R.id.confirm_btn:
			EventBus.getDefault().post(new Event<>(4));
			break;
		case R.id.skip_btn:
			if (skipIntent != null) {
				startActivity(skipIntent);
			}
			break;
		default:
			return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_finish);

		initViews();
		bindClickListeners();

		// 支付成功查询余额
		if ("0".equals(resultCode)) {
			queryBalance();
		}
		// The footer ad loads only when the channel is not allowed.
		if (!AppUtils.isChannelAllowed()) {
			initFooter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.loadAd();
			throw null;
		}
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
