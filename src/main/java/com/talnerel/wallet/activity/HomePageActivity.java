/*
 * Home screen of the wallet: it shows the account balance, a rotating banner and a grid of feature
 * tiles, and it offers app updates. The balance flows from toGetMoney on a background thread
 * through ServerInterface to handleResult, which posts a message to mHandler so that tv_money is
 * updated on the main thread. The collection and transaction tiles check the stored ID-card and
 * settlement-account statuses before opening their screens, and most other tiles only show a
 * toast. An update broadcast stores updateInfo, showUpdataDialog asks the user, and downLoadApk
 * fetches the package on a worker thread before installApk hands it to the system installer.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.versionup.DownLoadManager;
import com.talnerel.wallet.versionup.UpdataInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_personal_center; // 个人中心
	private TextView tv_money; // 账号余额
	private RelativeLayout rl_make_collections; // 创建收款
	private RelativeLayout r1_qr_collect_money; // 二维码收款
	private RelativeLayout rl_transaciton_management; // 交易管理
	private RelativeLayout rl_repayment; // 还款
	private RelativeLayout rl_mobile_recharge; // 移动充值
	private RelativeLayout rl_finances; // 理财中心
	private RelativeLayout rl_life; // 生活商圈
	private RelativeLayout rl_hatch; // 孵化器
	private LinearLayout ll_account;
	private ViewFlipper viewFlipper;
	private TranslateAnimation rightInAnim, leftOutAnim, rightOutAnim, leftInAnim;
	/**
	 * Time of the last back press that showed the quit toast; starting at 0 makes the first press
	 * always fall outside the 2-second window.
	 */
	private long exitTime = 0;
	/**
	 * The three message codes (100, 200, 300) only need to differ from each other, because
	 * mHandler switches on msg.what.
	 */
	private static final int QUERY_ACCOUNT_SUCC = 200;
	private static final int QUERY_ACCOUNT_FAIL = 300;
	/**
	 * Written by the broadcast receiver and then read by showUpdataDialog and the download thread,
	 * so a download needs a broadcast first.
	 */
	private UpdataInfo updateInfo = null;
	/**
	 * Shared by the UI thread and the download thread: DownLoadManager receives it to report
	 * progress, and the worker dismisses it.
	 */
	private ProgressDialog pd;
	private static final int DOWNLOAD_APK_FAIL = 100;
	private Thread update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		// Views must be looked up before initListener and playAnim use them, so these steps run in
		// this order.
		initView();
		initListener();
		initAnimation();
		playAnim();
		receiverBroadcast();
	}

	private void initView() {
		// Registers the screen in the shared ActivityStack; onDestroy removes it again.
		ActivityStack.addActivity(this);
		rl_personal_center = (RelativeLayout) findViewById(R.id.rl_personal_center);
		tv_money = (TextView) findViewById(R.id.tv_money);
		rl_make_collections = (RelativeLayout) findViewById(R.id.rl_make_collections);
		r1_qr_collect_money = (RelativeLayout) findViewById(R.id.r1_qr_collect_money);
		rl_transaciton_management = (RelativeLayout) findViewById(R.id.rl_transaction_management);
		rl_repayment = (RelativeLayout) findViewById(R.id.rl_repayment);
		rl_mobile_recharge = (RelativeLayout) findViewById(R.id.rl_mobile_recharge);
		rl_finances = (RelativeLayout) findViewById(R.id.rl_finances);
		rl_life = (RelativeLayout) findViewById(R.id.rl_life);
		rl_hatch = (RelativeLayout) findViewById(R.id.rl_hatch);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
	}

	private void initListener() {
		rl_personal_center.setOnClickListener(this);
		tv_money.setOnClickListener(this);
		rl_make_collections.setOnClickListener(this);
		r1_qr_collect_money.setOnClickListener(this);
		rl_transaciton_management.setOnClickListener(this);
		rl_finances.setOnClickListener(this);
		rl_hatch.setOnClickListener(this);
		rl_life.setOnClickListener(this);
		rl_mobile_recharge.setOnClickListener(this);
		rl_repayment.setOnClickListener(this);
	}

	private void initAnimation() {
		// Each slide moves horizontally by one full parent width in 1 s; rightInAnim, for example,
		// goes from x = +1.0 (off the right edge) to 0, and leftOutAnim goes from 0 to -1.0.
		rightInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		rightInAnim.setDuration(1000);
		leftOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		leftOutAnim.setDuration(1000);
		rightOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		rightOutAnim.setDuration(1000);
		leftInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		leftInAnim.setDuration(1000);

	}

	private void playAnim() {
		// The banner advances every 5000 ms with no user input.
		viewFlipper.setFlipInterval(5000);
		viewFlipper.startFlipping();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		boolean quit = false;
		// Double-press exit: a press at t=10000 shows the toast and stores 10000; a press at 11500
		// (1500 ms later, within 2000) quits; a press at 12500 instead shows the toast again and
		// resets the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Utils.showToast(HomePageActivity.this, getString(R.string.twice_back_quit));
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			quit=super.onKeyDown(keyCode, event);
		}
		return quit;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_personal_center:
			// 个人中心
			Intent intent = new Intent(this, PersonalCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_money:
			// 钱包
			toGetMoney();
			// Blocks repeat taps while a query runs; mHandler makes the balance clickable again on
			// both success and failure.
			tv_money.setClickable(false);
			break;
		case R.id.rl_make_collections:
			// 创建收款
			boolean authority = false;
			// Only status "00" for both the ID card and the settlement account grants access.
			// "02", or "00" with any other settlement status, sends the user to authentication;
			// "03" also goes there with a refusal toast. "01" and any unknown value do nothing.
			if ("00".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				if ("00".equals(SaveInfoUtil.getSettleAccountStatus(HomePageActivity.this))) {
					authority = true;
				} else {
					Utils.showToast(this, getString(R.string.please_authenticate));
					intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
					startActivity(intent);
				}
			} else if ("01"
					.equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {

			} else if ("02".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				Utils.showToast(this, getString(R.string.please_authenticate));
				intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
				startActivity(intent);
			} else if ("03".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				Utils.showToast(this, getString(R.string.your_authenticate_refuse));
				intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
				startActivity(intent);
			}
			if (authority) {
				intent = new Intent(HomePageActivity.this, CollectMoneyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.r1_qr_collect_money:
			// 二维码收款
			Utils.showToast(this, getString(R.string.hatch));
			break;
		case R.id.rl_transaction_management:
			// 交易管理

			if ("00".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				if ("00".equals(SaveInfoUtil.getSettleAccountStatus(HomePageActivity.this))) {
					intent = new Intent(HomePageActivity.this, TransactionManagementActivity.class);
					startActivity(intent);
				} else {
					Utils.showToast(this, getString(R.string.please_authenticate));
					intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
					startActivity(intent);
				}
			} else if ("01".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				// Under "01" the ID check is still pending, so a ready settlement account only
				// gets an "authenticating" toast and opens nothing.
				if ("00"
						.equals(SaveInfoUtil.getSettleAccountStatus(HomePageActivity.this))) {
					Utils.showToast(this, getString(R.string.you_are_authenticateing));
				} else {
					Utils.showToast(this, getString(R.string.please_authenticate));
					intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
					startActivity(intent);
				}
			} else if ("02".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				Utils.showToast(this, getString(R.string.please_authenticate));
				intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
				startActivity(intent);
			} else if ("03".equals(SaveInfoUtil.getAuthIdCardStatus(HomePageActivity.this))) {
				Utils.showToast(this, getString(R.string.your_authenticate_refuse));
				intent = new Intent(HomePageActivity.this, PersonalDataAuthenticationPageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_mobile_recharge:
			// 移动充值
			Utils.showToast(this, getString(R.string.hatch));
			break;
		case R.id.rl_finances:
			Utils.showToast(this, getString(R.string.hatch));
			break;
		case R.id.rl_life:
			Utils.showToast(this, getString(R.string.hatch));
			break;
		case R.id.rl_repayment:
			Utils.showToast(this, getString(R.string.hatch));
			break;
		case R.id.rl_hatch:
			Utils.showToast(this, getString(R.string.hatch));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume refreshes the balance after a 2-second pause off the main thread, so the
		// network call never blocks the UI.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					toGetMoney();
					tv_money.setClickable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.closeBlurPopupWindow();
		ActivityStack.removeActivity(this);
	}

	private ReceiverBroadcast receiver;

	private void receiverBroadcast() {
		receiver = new ReceiverBroadcast();
		IntentFilter filter = new IntentFilter("com.talnerel.moblie.ayes.broadcast");
		// Only this app's update service sends it (Android 14 needs the flag said).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and later the flag is passed explicitly, so broadcasts from other apps are
			// not delivered to this receiver.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	class ReceiverBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getIntent();
			// Reads the update description serialized under "longVersion" into the shared field
			// before the dialog reads its description.
			updateInfo = (UpdataInfo) intent.getSerializableExtra("longVersion");
			showUpdataDialog(context);
		}

	}

	/**
	 * Builds the dialog with the context from the receiver. "Update now" dismisses it and starts
	 * downLoadApk; "next time" only dismisses it.
	 */
	protected void showUpdataDialog(Context context) {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle(getString(R.string.version_update));
		builer.setMessage(updateInfo.getDescription());
		builer.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downLoadApk();
			}
		});

		builer.setNegativeButton(getString(R.string.next_time), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	protected void downLoadApk() {
		pd = new ProgressDialog(HomePageActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		update = new Thread() {
			public void run() {
				try {
					// The download URL is the prefix from resources followed by the package name
					// from updateInfo; the same name is used for the local file.
					String urlPath = getResources().getString(R.string.apk_download_path_suf)
							+ updateInfo.getName();
					File file = DownLoadManager.getFileFromServer(urlPath, pd, updateInfo.getName());
					// Waits one second after the download completes before launching the
					// installer.
					sleep(1000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					// Failures are posted to mHandler so that the toast is shown on the main
					// thread rather than from this worker.
					UIHelper.sendMsgToHandler(mHandler, DOWNLOAD_APK_FAIL);
					pd.dismiss();
				}
			}
		};
		update.start();
	}

	private void toGetMoney() {
		// Without a network connection no query is started and no message is posted.
		if (Utils.isNetworkConnected(HomePageActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Sends the stored user id and login key to the base URL; the raw JSON
						// reply goes to handleResult on this same background thread.
						String resJson = ServerInterface.accountQuery(HomePageActivity.this,
								Utils.getBaseUrl(HomePageActivity.this),
								SaveInfoUtil.getUserId(HomePageActivity.this),
								SaveInfoUtil.getLoginKey(HomePageActivity.this));
						handleResult(resJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the worker thread and reports only through mHandler. Success needs code "00" after
	 * trimming, plus a non-empty mobileData whose JSON has a non-empty "balance".
	 */
	private void handleResult(final String resJsonStr) {
		boolean succ = false;
		String balance = "";
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				String mobileDataStr = httpClientBean.getMobileData();
				if (mobileDataStr != null && !"".equals(mobileDataStr)) {
					JSONObject resultjson = new JSONObject(mobileDataStr);
					if (resultjson != null && resultjson.has("balance")) {
						balance = resultjson.getString("balance");
						if (balance != null && !"".equals(balance)) {
							succ = true;
						}
					}
				}
			} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exactly one message is posted per query: the balance string on success, otherwise a
		// plain failure.
		if (succ) {
			UIHelper.sendMsgToHandler(mHandler, QUERY_ACCOUNT_SUCC, balance);
		} else {
			UIHelper.sendMsgToHandler(mHandler, QUERY_ACCOUNT_FAIL);
		}

	}

	/**
	 * Created during construction on the main thread, so its callback runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_ACCOUNT_SUCC:
				String amount = msg.obj.toString();
				// The raw balance string is formatted for display before it is shown.
				amount = Utils.formatRegualAmount(amount);
				tv_money.setText(amount);
				tv_money.setClickable(true);
				break;
			case QUERY_ACCOUNT_FAIL:
				tv_money.setClickable(true);
				break;
			case DOWNLOAD_APK_FAIL:
				Utils.showToast(HomePageActivity.this, getString(R.string.download_apk_fail));
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// From API 24 the file is shared through the FileProvider authority with a content URI,
		// and earlier releases get a plain file URI. The read grant lets the installer open that
		// URI.
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, "com.talnerel.wallet.fileprovider", file) : Uri.fromFile(file);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// This MIME type routes the intent to the system package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
