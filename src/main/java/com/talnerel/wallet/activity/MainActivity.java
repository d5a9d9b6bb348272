/*
 * Hosts the main tabbed screen: four fragments declared in the layout are shown one at a time as
 * the bottom RadioGroup changes, each switch building a new hide transaction that the listener
 * finishes with a show and a commit. On every resume a worker thread fetches function permissions
 * from the server and posts to mHandler, which shows or hides the coupon tab on the UI thread.
 * Unless a download is running, onResume also starts the update service and registers a receiver
 * whose broadcast carries an UpdataInfo and opens the update dialog. Accepting the update needs
 * write-storage permission, granted either at once or through the AndPermission callbacks
 * onSucceed and onFailed; the APK is then downloaded on a worker thread and handed to the system
 * installer.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.FunctionPermissionUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.versionup.BackgroundUpdateService;
import com.talnerel.wallet.versionup.DownLoadManager;
import com.talnerel.wallet.versionup.UpdataInfo;
import com.talnerel.wallet.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends FragmentActivity  implements PermissionListener{
	private BackgroundUpdateService bService = null;
	/**
	 * Static, so it is shared across instances; set true when a download starts and false when the
	 * installer is launched or the download fails, and onResume reads it so it does not restart
	 * the service and receiver mid-download.
	 */
	private static boolean isUpdating = false;
	private ProgressDialog pd;
	private UpdataInfo updateInfo = null;
	private static final int DOWNLOAD_APK_FAIL = 100;
	private Dialog dialog, dialog1;
	/**
	 * Time of the last back press in milliseconds; 0 means none yet, so the first press always
	 * shows the toast.
	 */
	private long exitTime = 0l;
	private ReceiverBroadcast receiver;
	private SettingFragment setting;
	private HomeFragment home;
	private CustomerServiceFragment customerServiceFragment;
	private Fragment currentF;
	/**
	 * Replaced by initFragment and by hideFragment before each tab switch; the listener adds a
	 * show to it and commits.
	 */
	private FragmentTransaction transaction;
	private RadioButton mRb_coupons;
	/**
	 * Cached result of FunctionPermissionUtil.checkPermission(…, 12); it decides the coupon tab's
	 * visibility and is passed to CouponFragment.lazyLoad.
	 */
	private boolean isShowCouponFragment;
	private RadioGroup rg_bottom;
	private FragmentManager fragmentManager;
	private CouponFragment youhuiquan;
	/**
	 * These two flags make lazyLoad run only on the first showing of the home and settings
	 * fragments.
	 */
	private boolean isFirstHome = true;
	private boolean isFirstSetting = true;
	/**
	 * Guards against stacking update dialogs: cleared once a dialog is shown and set again only
	 * when "update now" is tapped.
	 */
	private boolean canShow = true;
	public static final int REQUEST_CODE = 3;
	private static final int GET_PERMISSON_SUCC = 201;
	private static final int GET_PERMISSON_FAIL = 202;
	private Thread update;
	private static final int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 200;
	/**
	 * Built with the activity, so its callback runs on the main thread even when worker threads
	 * post to it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case GET_PERMISSON_SUCC:
					boolean couponFlasg = FunctionPermissionUtil.checkPermission(MainActivity.this, 12);
					// XOR is true only when the fresh permission differs from the cached one, so
					// the tab changes only on a flip; e.g. cached false and fresh true shows the
					// tab and loads coupons.
					if (isShowCouponFragment ^ couponFlasg) {
						isShowCouponFragment = couponFlasg;
						if (isShowCouponFragment) {
							mRb_coupons.setVisibility(View.VISIBLE);
							youhuiquan.lazyLoad(isShowCouponFragment);
						} else {
							mRb_coupons.setVisibility(View.GONE);
						}
					}
					break;
				case DOWNLOAD_APK_FAIL:
					Utils.showToast(MainActivity.this, getString(R.string.download_apk_fail));
					break;
			}
			// Returning false marks the message as not consumed by this callback.
			return false;
		}
	});
	private RadioGroup.OnCheckedChangeListener myRgListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Starts a fresh transaction that hides home, coupons and settings; each case below
			// adds its show, so hide and show commit together.
			hideFragment();
			switch (checkedId) {
			case R.id.rb_home:
				currentF = home;
				if(isFirstHome){
					home.lazyLoad();
					isFirstHome = false;
				}
				// commitAllowingStateLoss does not throw if state was already saved, at the cost
				// of the change possibly being lost on restore.
				transaction.show(home).commitAllowingStateLoss();
				break;
			case R.id.rb_youhuiquan:
				currentF = youhuiquan;
				// Unlike home and settings, the coupon fragment is reloaded on every selection
				// with the current permission flag.
				youhuiquan.lazyLoad(isShowCouponFragment);
				transaction.show(youhuiquan).commitAllowingStateLoss();
				break;
			case R.id.rb_setting:
				currentF = setting;
				if(isFirstSetting){
					setting.lazyLoad();
					isFirstSetting = false;
				}
				transaction.show(setting).commitAllowingStateLoss();
				break;
			case R.id.rb_service:
				currentF = customerServiceFragment;
				transaction.show(customerServiceFragment).commitAllowingStateLoss();
				break;
			}
		}
	};
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
	}
	private void initView() {
		// initView must run after setContentView, because the views and the layout-declared
		// fragments are looked up by id.
		ActivityStack.addActivity(MainActivity.this);
		rg_bottom = (RadioGroup) findViewById(R.id.rg_bottom);
		mRb_coupons = (RadioButton) findViewById(R.id.rb_youhuiquan);
		isShowCouponFragment =FunctionPermissionUtil.checkPermission(this,12);
		if(isShowCouponFragment){
			mRb_coupons.setVisibility(View.VISIBLE);
		} else {
			mRb_coupons.setVisibility(View.GONE);
		}
		// Publishes the tab bar in a static field of OApplication.
		OApplication.rg_bottom= rg_bottom;
		initFragment();
		initListener();

		// Hardware acceleration is requested only on API 11 and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// The fragments come from the main layout, so findFragmentById finds them once
		// setContentView has run.
		fragmentManager = getSupportFragmentManager();
		home = (HomeFragment) fragmentManager.findFragmentById(R.id.frag_home);
		youhuiquan = (CouponFragment) fragmentManager.findFragmentById(R.id.frag_youhuiquan);
		setting = (SettingFragment) fragmentManager.findFragmentById(R.id.frag_setting);
		customerServiceFragment = (CustomerServiceFragment) fragmentManager.findFragmentById(R.id.frag_service);

		// The initial state shows home and hides coupons and settings; home's first lazyLoad
		// happens here, so the listener will not repeat it.
		transaction = fragmentManager.beginTransaction().show(home).hide(youhuiquan).hide(setting);
		if(isFirstHome){
			home.lazyLoad();
			isFirstHome=false;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 初始化各种监听
	 */
	private void initListener() {
		rg_bottom.setOnCheckedChangeListener(myRgListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// CFID is read from the intent that launched this activity, not from the result data;
			// 1 switches to the coupon tab.
			int id = getIntent().getIntExtra("CFID", 0);
			if (id == 1) {
				youhuiquan.lazyLoad(isShowCouponFragment);
				transaction.show(youhuiquan).hide(home).hide(setting);
				// Checking the coupon button fires myRgListener, which builds and commits its own
				// transaction.
				mRb_coupons.setChecked(true);
			}else {
				currentF.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void hideFragment() {
		transaction = fragmentManager.beginTransaction().hide(home).hide(youhuiquan).hide(setting);
	}

	/**
	 * Registered on the application context; it is unregistered in onDestroy or when an update
	 * starts.
	 */
	private void receiverBroadcast() {
		receiver = new ReceiverBroadcast();
		IntentFilter filter = new IntentFilter("com.talnerel.moblie.ayes.broadcast");
		getApplicationContext().registerReceiver(receiver, filter);
	}

	/**
	 * Starts BackgroundUpdateService with startService; nothing is bound.
	 */
	private void bindService() {
		Intent intent = new Intent(this, BackgroundUpdateService.class);
		startService(intent);
	}

	class ReceiverBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a serialized UpdataInfo under the "longVersion" extra.
			updateInfo = (UpdataInfo) intent.getSerializableExtra("longVersion");
			showUpdataDialog(MainActivity.this);
		}
	}

	/**
	 * Relies on updateInfo having been set by the receiver; canShow keeps a second broadcast from
	 * opening another dialog.
	 */
	protected void showUpdataDialog(Context context) {
			if(canShow){
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setMessage(updateInfo.getDescription());
				builder.setTitle(getString(R.string.version_update));
				builder.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						canShow = true;
						// With permission already held, the service is stopped and the receiver
						// unregistered and nulled, so onDestroy will not unregister it again;
						// otherwise a request is made and the answer arrives in onSucceed or
						// onFailed.
						if(AndPermission.hasPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							stopService(new Intent(MainActivity.this, BackgroundUpdateService.class));
							getApplicationContext().unregisterReceiver(receiver);
							receiver = null;
							downLoadApk();
						} else {
							Utils.AndPermissionRequestPermission(MainActivity.this,REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE,rationaleListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
				}});
				builder.setNegativeButton(getString(R.string.button_exit), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining the update finishes this activity.
						finish();
					}
				});
				builder.create4Version(updateInfo.getVersion()).show();
				canShow = false;
			}
	}
	
	/**
	 * 提示申请权限原因
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		// Explains the storage request; resume lets the request proceed, and cancel abandons it.
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(R.string.waring_tip)
					.setMessage(R.string.message_photo_permission_rationale);
			builder.setPositiveButton(R.string.btn_dialog_yes_permission, new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.resume();
						}
					});
			builder.setNegativeButton(R.string.btn_dialog_no_permission, new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.cancel();
						}
					});
			builder.show();
		}
	};

	/**
	 * Shows a non-cancelable horizontal progress dialog, then on a worker thread builds the URL
	 * from a resource prefix, the update's file name and a curTime query of the current time, and
	 * passes pd to DownLoadManager along with it.
	 */
	protected void downLoadApk() {
		isUpdating = true;
		pd = new ProgressDialog(MainActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getResources().getString(R.string.downloading));
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		update = new Thread() {
			public void run() {
				try {
					String curTime = formatCurrentTime();
					String tail = "?curTime=" + curTime;
					String urlPath = getResources().getString(R.string.apk_download_path_suf) + updateInfo.getName() + tail;
					File file = DownLoadManager.getFileFromServer(urlPath, pd, updateInfo.getName());
					// Waits one second between the download finishing and the install starting.
					sleep(1000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					isUpdating = false;
					UIHelper.sendMsgToHandler(mHandler, DOWNLOAD_APK_FAIL);
					pd.dismiss();
				}
			}
		};
		update.start();
	}

	/**
	 * Called from the download thread; clears isUpdating and opens the file by file Uri with the
	 * package-archive MIME type.
	 */
	protected void installApk(File file) {
		isUpdating = false;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Null here means an update already unregistered the receiver.
		if(receiver != null){
			getApplicationContext().unregisterReceiver(receiver);
		}
		OApplication.stopBaiduMapServier();
		ActivityStack.removeActivity(MainActivity.this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Presses 2000 ms or less apart exit: a press at 10000 ms followed by one at 11500 ms
		// (1500 ms apart) exits, while one at 12500 ms (2500 ms apart) only shows the toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(this, getString(R.string.twice_back_quit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// finish, System.exit and killProcess together end the whole process.
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			return super.onKeyDown(keyCode, event);
		}
		// Returning false after the toast means the first back press does not close the screen.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPermisson();

		// Skipped while a download runs, so the service does not restart and the dialog is not
		// shown again.
		if(!isUpdating){
			bindService();
			receiverBroadcast();
		}
	}

	/**
	 * 获取当前用户权限
	 */
	private void getPermisson(){
		// Runs the request off the main thread; code "00" saves the permission data and posts
		// GET_PERMISSON_SUCC, a force-quit code shows the offline dialog, and exceptions are only
		// printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.getPermisson(MainActivity.this);
					HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
					if(httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())){
						FunctionPermissionUtil.saveFunctionPermisson(MainActivity.this,httpClientBean.getMobileData());
						Utils.sendMsgToHandler(mHandler,GET_PERMISSON_SUCC);
					} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                        Utils.showForceOfflineDialog(MainActivity.this,httpClientBean.getCode().trim());
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取当前Activity
	 */
	private Activity getCurrentActivity(){
		// Reads ActivityThread's private mActivities map by reflection and returns the activity of
		// the first record whose paused field is false, or null if none matches or reflection
		// fails.
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			HashMap activities = (HashMap) activitiesField.get(activityThread);
			for (Object activityRecord : activities.values()){
				Class  activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if(!pausedField.getBoolean(activityRecord)){
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A new formatter is made on each call; the pattern gives the date and time down to seconds.
	 */
	public String formatCurrentTime() {
		Date nowTime = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = time.format(nowTime);
		return now;
	}

	@Override
	protected void onStop(){
		super.onStop();
		Log.i("","mainactivity.onStop");
	}
	@Override
	protected void onPause(){
		super.onPause();
		Log.i("","mainactivity.onPause");
	}

	/**
	 * 权限申请失败的回调
	 */
	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		// Shows a toast, reopens the update dialog (canShow was reset by the tap), and offers the
		// settings dialog when the permission is always denied.
		Toast.makeText(this,R.string.message_write_permission_failed,Toast.LENGTH_LONG).show();
		showUpdataDialog(MainActivity.this);
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE);
			settingHandle.execute();
			settingHandle.cancel();
		}
	}

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		stopService(new Intent(MainActivity.this, BackgroundUpdateService.class));
		getApplicationContext().unregisterReceiver(receiver);
		receiver = null;
		downLoadApk();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the results to AndPermission, which calls onSucceed or onFailed on this activity.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
