/*
 * Shows the result of a payment, counts down on screen and then closes itself; after a success it
 * also refreshes the stored account balance. initView reads the intent extras, picks an icon and
 * message, and starts both a counting thread and a Timer. The thread posts each countdown step to
 * handler, which updates the text and finally cancels the Timer and calls finish. The status field
 * is shared: the Timer's task sets it to 0, and the counting thread stops once it is no longer -1.
 * When the result code is "0", a second worker thread queries the server balance and writes it
 * into the local AccountInfo record for the logged-in user.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.AccountInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayFinishActivity extends Activity implements View.OnClickListener{

	ImageView back,tip_content;
	private static final int COUNT_DOWN = 100,COUNT_DOWN_OVER = 200;
	Button back_home;
	TextView title,tip_detail;
	String tip_detail_string = "";
	/**
	 * Countdown length in seconds. It sets both the first number shown and the Timer delay (5 ×
	 * 1000 = 5000 ms).
	 */
	int finish_tip_time = 5;
	/**
	 * Stays -1 while counting should continue. The Timer's task writes 0, and the counting thread
	 * reads it on every pass.
	 */
	int status = -1;
	/**
	 * Replaced in initView by the "SUCCESS" extra: "0" means success, while "1" and "2" mean
	 * failure. Any other value leaves the shown message empty.
	 */
	String SUCCESS = "-1";
	String msg = "";
	String RESULT = "";
	private Timer timer;
	private AccountInfo accountInfoDao = new AccountInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success);
		
		initView();
		initListener();
		// Must run after initView, which reads SUCCESS from the intent; before that call it still
		// holds "-1".
		if("0".equals(SUCCESS)){
			toGetCollectAmount();
		}
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		ActivityStack.addActivity(this);
		SUCCESS = getIntent().getStringExtra("SUCCESS");
		msg = getIntent().getStringExtra("msg");
		// Only an empty string is replaced by the failure text; a missing extra leaves msg null.
		if("".equals(msg))msg = getString(R.string.to_pay_fail);
		RESULT = getIntent().getStringExtra("RESULT");
		back = (ImageView)findViewById(R.id.title_left);
		back_home = (Button)findViewById(R.id.back_home);
		title = (TextView)findViewById(R.id.title_mid);
		tip_content = (ImageView)findViewById(R.id.tip_content);
		tip_detail = (TextView)findViewById(R.id.tip_detail);
		title.setText(getString(R.string.trade_result));
		
		if("1".equals(SUCCESS)){
			tip_content.setBackground(ContextCompat.getDrawable(this,R.drawable.trade_wrong));
			// For code "1", the RESULT extra is shown when it is present and non-empty; otherwise
			// a fixed hint is shown.
			if(!"".equals(RESULT)&&RESULT!=null){
				tip_detail_string = RESULT;
			}else{
				tip_detail_string = getString(R.string.pay_finish_tip_1);
			}
		}else if("0".equals(SUCCESS)){
			tip_content.setBackground(ContextCompat.getDrawable(this,R.drawable.trade_succ));
			tip_detail_string = msg ;
		}else if("2".equals(SUCCESS)){
			tip_content.setBackground(ContextCompat.getDrawable(this,R.drawable.trade_wrong));
			tip_detail_string = msg ;
		}
		
		countdown();
		timer = new Timer();
		// Fires once after finish_tip_time seconds and only sets status to 0. If the counting loop
		// is still running at that point, its next pass breaks out and posts COUNT_DOWN_OVER.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				status = 0;
			}
		} , finish_tip_time*1000);
		back.setVisibility(View.INVISIBLE);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COUNT_DOWN:
				String countText = (String)msg.obj;
				tip_detail.setText(countText);
				break;
			case COUNT_DOWN_OVER:
				// Runs on the main thread and stops the Timer so its task cannot fire after the
				// screen is closed.
				timer.cancel();
				timer = null;
				finish();
				break;

			default:
				break;
			}
		};
	};
	private void initListener(){
		back_home.setOnClickListener(this);
	}
	private void countdown(){
		new Thread(){
			public void run() {
				try{
					StringBuffer sb = null;
					String content = "";
					// Counts from 5 down to 0 inclusive, so six texts are posted with 800 ms
					// sleeps, about 4.8 s in all. second is decremented only after an
					// uninterrupted sleep, so an interrupt repeats the same number.
					for(long second = finish_tip_time;second >=0;){
						if(status == -1){
							sb = new StringBuffer();
							content = tip_detail_string+", "+getString(R.string.finish_tip,second);
							sb.append(content);
							Message msg = Message.obtain();
							msg.what = COUNT_DOWN;
							msg.obj = sb.toString();
							handler.sendMessage(msg);
							try {
								Thread.sleep(800);
								second--;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							break;
						}
					}
					// Sent whether the loop ran out or broke on status, so the screen always
					// closes through the handler.
					Message msg = Message.obtain();
					msg.what = COUNT_DOWN_OVER;
					handler.sendMessage(msg);
				}catch(Exception e){}
			};
		}.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home:
			if(timer!=null){
				timer.cancel();
			}
			finish();
			break;

		default:
			break;
		}
	}
	
	private void toGetCollectAmount(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active or connecting network, the balance query is skipped and the stored amount
		// stays as it was.
		boolean hasNetWork = (ni != null && ni.isConnectedOrConnecting());
		if (hasNetWork) {
			
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String resJson = ServerInterface.accountQuery(
								PayFinishActivity.this,
								Utils.getBaseUrl(PayFinishActivity.this),
								SaveInfoUtil.getUserId(PayFinishActivity.this),
								SaveInfoUtil.getLoginKey(PayFinishActivity.this)
								);					
						// Parsing and saving happen on this worker thread, not on the main thread.
						handleCollectAmountResult(resJson);					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
	
	private void handleCollectAmountResult(final String resJsonStr) {
		boolean succ = false;
		String balance = "";
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
			// Only code "00" after trimming counts as success. mobileData must then be a JSON
			// object with a non-empty "balance", e.g. {"balance":"12.50"} saves "12.50".
			if (null != httpClientBean.getCode() && "00".equals(httpClientBean.getCode().trim())) {
				String mobileDataStr = httpClientBean.getMobileData();
				if(mobileDataStr != null && !"".equals(mobileDataStr)){										
					JSONObject resultjson = new JSONObject(mobileDataStr);		
					if (resultjson != null && resultjson.has("balance")) {
						balance = resultjson.getString("balance");	
						if(balance != null && !"".equals(balance)){
							succ = true;		
						}
					}
				}
			}else{
				// Codes accepted by Utils.isForceQuit open the force-offline dialog; any other
				// failure code shows the server msg as a toast.
				if(Utils.isForceQuit(httpClientBean.getCode().trim())){
    				Utils.showForceOfflineDialog(PayFinishActivity.this,httpClientBean.getCode().trim());
    			}else{
    				Utils.showToast(PayFinishActivity.this, httpClientBean.getMsg());
    			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// Any parse error or missing field leaves succ false, so nothing is written.
		if(succ){
			saveCollectMoneyAmount(balance);
		}
	}
	
	private void saveCollectMoneyAmount(String collectMoneyAmount){
		
		// Loads the row for the current user id, or builds a new one named after that id, sets the
		// amount and hands it to addToDataBase.
		AccountInfo  accountInfo = accountInfoDao.queryAccountInfo(PayFinishActivity.this,SaveInfoUtil.getUserId(PayFinishActivity.this));
		if(null == accountInfo){
			accountInfo = new AccountInfo();
			accountInfo.setUsername(SaveInfoUtil.getUserId(PayFinishActivity.this));
			accountInfo.setCollectMoneyAmount(collectMoneyAmount);

		}else {
			accountInfo.setCollectMoneyAmount(collectMoneyAmount);
		}
		accountInfo.addToDataBase(PayFinishActivity.this);
	}
	
	
	private void saveYesterdayBalanceAmount(String yesterdayBalanceAmountRequestDate,String yesterdayBalanceAmount){
		
		// Same lookup-or-create pattern as saveCollectMoneyAmount, but sets the yesterday-balance
		// request date and amount instead.
		AccountInfo  accountInfo = accountInfoDao.queryAccountInfo(PayFinishActivity.this,SaveInfoUtil.getUserId(PayFinishActivity.this));
		if(null == accountInfo){
			accountInfo = new AccountInfo();
			accountInfo.setUsername(SaveInfoUtil.getUserId(PayFinishActivity.this));

			accountInfo.setYesterdayBalanceAmountRequestDate(yesterdayBalanceAmountRequestDate);
			accountInfo.setYesterdayBalanceAmount(yesterdayBalanceAmount);
		}else {

			accountInfo.setYesterdayBalanceAmountRequestDate(yesterdayBalanceAmountRequestDate);
			accountInfo.setYesterdayBalanceAmount(yesterdayBalanceAmount);
		}
		accountInfo.addToDataBase(PayFinishActivity.this);
	}
}
