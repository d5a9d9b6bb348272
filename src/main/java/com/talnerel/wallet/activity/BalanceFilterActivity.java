/*
 * Lets the user pick a start and end date for the balance record list and returns them to the
 * screen that opened it. The caller's range arrives in the "startTime" and "endTime" extras and
 * prefills two text views. Tapping a date row opens a date dialog bound to that row's view. The
 * query button reads both views back, validates them, and returns the pair under the same extras
 * before finishing.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BalanceFilterActivity extends Activity implements View.OnClickListener{

	private TextView tv_title = null;
	private LinearLayout ll_start_date = null;
	private LinearLayout ll_end_date = null;
	private ImageView iv_back = null;
	private TextView tv_start_date = null;
	private TextView tv_end_date = null;
	private Button btn_query = null;
	
	private String startTime = null;
	private String endTime = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_filter);
		initView();
		initListener();
	}
	
	private void initView() {
		ActivityStack.addActivity(this);
		tv_title = (TextView)findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.query_option));
		iv_back = (ImageView)findViewById(R.id.title_left);
		tv_start_date = (TextView)findViewById(R.id.tv_balance_start_date);
		tv_end_date = (TextView)findViewById(R.id.tv_balance_end_date);
		ll_start_date = (LinearLayout)findViewById(R.id.ll_balance_start_date);
		ll_end_date = (LinearLayout)findViewById(R.id.ll_balance_end_date);
		btn_query = (Button)findViewById(R.id.btn_balance_query);
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		tv_start_date.setText(startTime);
		tv_end_date.setText(endTime);
	}
	
	private void initListener() {
		ll_start_date.setOnClickListener(BalanceFilterActivity.this);
		ll_end_date.setOnClickListener(BalanceFilterActivity.this);
		btn_query.setOnClickListener(BalanceFilterActivity.this);
		iv_back.setOnClickListener(BalanceFilterActivity.this);
	}
	
	/**
	 * Reloads startTime and endTime from the views, because the date dialog is handed the view
	 * rather than these fields. If a view still shows its placeholder prompt, that prompt is
	 * toasted; the start prompt wins when neither date is set.
	 */
	private void checkInfo() {
		startTime = tv_start_date.getText().toString();
		endTime = tv_end_date.getText().toString();
		if(getString(R.string.clicked_start_date).equals(startTime)) {
			Utils.showToast(this, getString(R.string.clicked_start_date));
		} else if(getString(R.string.clicked_end_date).equals(endTime)) {
			Utils.showToast(this, getString(R.string.clicked_end_date));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_balance_start_date:
			Utils.showDateDialog(BalanceFilterActivity.this, tv_start_date, startTime);
			break;
		case R.id.ll_balance_end_date:
			Utils.showDateDialog(BalanceFilterActivity.this, tv_end_date, endTime);
			break;
		case R.id.btn_balance_query:
			// checkInfo must run first so the checks below see the dates shown on screen rather
			// than the ones passed in.
			checkInfo();
			// Placeholder text means no date was picked, so the screen stays open and the toast
			// from checkInfo is the only feedback.
			if (getString(R.string.clicked_start_date).equals(startTime)
					|| getString(R.string.clicked_end_date).equals(endTime)) {
				return;
			}
			if(startTime != null && !"".equals(startTime) && endTime != null && !"".equals(endTime)) {
				// Only when Utils.compareDateSmall(endTime, startTime) returns true does the range
				// go on to the length check; otherwise the end-before-start message is shown.
				if(Utils.compareDateSmall(endTime, startTime)) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date dt1 = df.parse(startTime);
						Date dt2 = df.parse(endTime);
						long dt1Time=dt1.getTime();
						long dt2Time=dt2.getTime();
						// Seven days is 604,800,000 ms, which still fits in an int. A range from
						// the 1st to the 8th of a month is exactly that and passes, while the 1st
						// to the 9th is rejected.
						if(dt2Time-dt1Time>1000*60*60*24*7){
							//不能大于7天
							Utils.showToast(BalanceFilterActivity.this, "起止日期不能大于7日");
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					// The caller checks only its request code and that data is non-null, so this
					// result code is not matched. Leaving through the back button returns no data
					// and the caller keeps its range.
					setResult(20160829, intent);
					finish();
				} else {
					Utils.showToast(BalanceFilterActivity.this, getString(R.string.endtime_morethan_starttime));
				}
			} else {
				Utils.showToast(BalanceFilterActivity.this, getString(R.string.must_choose_date));
			}
			
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the ActivityStack registration made in initView.
		ActivityStack.removeActivity(this);
	}

}
