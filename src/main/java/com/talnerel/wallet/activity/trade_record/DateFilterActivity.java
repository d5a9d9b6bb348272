/*
 * Lets the user choose a start and end date for the trade record list and returns them to the
 * caller. The dates arrive as "startTime" and "endTime" extras and are shown in two labels.
 * Tapping a label row opens WalletUtils.showDatePicker to change it. On query, onClick reads the
 * labels back and rejects placeholder text, empty values, an end before the start, or a span over
 * seven days. Otherwise it returns both strings through setResult and finishes.
 */
package com.talnerel.wallet.activity.trade_record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFilterActivity extends Activity implements View.OnClickListener {

	private TextView titleText;		//标题栏文本
	private ImageView backButton; 	//返回键
	private TextView startDateText;	//起始日期 textview
	private LinearLayout startDateLayout;	//起始日期 linearlayout
	private TextView endDateText; 	//结束日期 textview
	private LinearLayout endDateLayout;	//结束日期 linearlayout
	private Button queryButton; 	//查询按钮，关闭同时返回参数

	private String startTime; //起始时间
	private String endTime; 	//结束时间
	
	//初始化控件
	private void initViews(){
		ActivityStack.addActivity(this);

		//除了初始化控件之外，还多了起始时间和结束时间这两个属性
		titleText = (TextView) findViewById(R.id.title_mid);
		titleText.setText(getString(R.string.query_option));
		backButton = (ImageView) findViewById(R.id.title_left);
		startDateText = (TextView) findViewById(R.id.tv_balance_start_date);
		endDateText = (TextView) findViewById(R.id.tv_balance_end_date);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_balance_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_balance_end_date);
		queryButton = (Button) findViewById(R.id.btn_balance_query);
		// Either extra may be absent, in which case the field is null and its label starts empty.
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		startDateText.setText(startTime);
		endDateText.setText(endTime);
	}
	
	//绑定监听事件
	private void bindListeners(){
		startDateLayout.setOnClickListener(this);
		endDateLayout.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	//验证日期
	private void validateDates(){
		// The dates written by the picker live in the labels, so the fields are refreshed from the
		// label text before any check runs.
		startTime = startDateText.getText().toString();
		endTime = endDateText.getText().toString();
		// A label that still shows the placeholder prompt means that date was never picked, and
		// the toast repeats the prompt to the user.
		if(getString(R.string.clicked_start_date).equals(startTime)){
			ToastUtils.showToast(DateFilterActivity.this, getString(R.string.clicked_start_date));
			// Returning here only leaves validateDates; onClick repeats the same placeholder test
			// so that the query actually stops.
			return;
		}
		if(getString(R.string.clicked_end_date).equals(endTime)){
			ToastUtils.showToast(DateFilterActivity.this, getString(R.string.clicked_end_date));
			return;
		}
	}

	//处理按钮监听的动作
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.ll_balance_start_date:
			// The current value is handed to the picker, and the chosen date is read back later
			// from startDateText, not from startTime.
			WalletUtils.showDatePicker(this, startDateText, startTime);
			break;
		case R.id.ll_balance_end_date:
			WalletUtils.showDatePicker(this, endDateText, endTime);
			break;
		case R.id.btn_balance_query:
			validateDates();
			if (getString(R.string.clicked_start_date).equals(startTime)
					|| getString(R.string.clicked_end_date).equals(endTime)) {
				return;
			}
			// This catches labels that are empty, for example when a null extra left a label blank
			// and the user never picked a date.
			if (startTime == null || "".equals(startTime) || 
					endTime == null || "".equals(endTime)) {
				ToastUtils.showToast(DateFilterActivity.this, getString(R.string.must_choose_date));
				return;
			}
			if (!WalletUtils.isDateNotBefore(endTime,startTime)) {
				ToastUtils.showToast(DateFilterActivity.this, getString(R.string.endtime_morethan_starttime));
				return;
			}
			//校验日期是否超过7天
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date beginDate = format.parse(startTime);
				Date endDate= format.parse(endTime);
				long between = (endDate.getTime() - beginDate.getTime());
				// The dates are parsed as yyyy-MM-dd, and the limit is 7*24*60*60*1000 =
				// 604,800,000 ms. Only a longer span is rejected, so the 1st to the 8th passes and
				// the 1st to the 9th fails.
				if (between > 7L * 24 * 60 * 60 * 1000) {
					ToastUtils.showToast(DateFilterActivity.this, "起止日期不能大于7日");
					return;
				}
			} catch (ParseException e) {
				// If a date does not parse, the span check is skipped and the dates below are
				// still returned.
				e.printStackTrace();
			}

			// 将筛选条件传入，原页面进行相应处理
			Intent intent = new Intent();
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			// RecordListActivity picks these extras up in onActivityResult by matching the request
			// code it started this screen with.
			setResult(20160829, intent);
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_filter);
		// initViews fills the fields and labels that bindListeners and the later checks rely on,
		// so it runs first.
		initViews();
		bindListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
}
