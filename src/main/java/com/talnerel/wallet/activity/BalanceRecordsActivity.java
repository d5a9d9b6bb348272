/*
 * Shows a paged, pull-to-refresh list of remittance records for a date range and opens a detail
 * screen for a tapped row. Pull gestures post messages to a main-thread Handler, which starts a
 * GetDataTask. The task fetches one page through ServerInterface in the background, appends it to
 * the shared list in onPostExecute, and posts UPDATE_LISTVIEW to redraw. Both ends of the range
 * start as today and are replaced by BalanceFilterActivity's result, which reloads from page 1.
 * The page counter start, tradeNum and list are shared across these steps.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.SettleRecordGroupListAdapter;
import com.talnerel.wallet.bean.GroupListTitleItemTag;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.wallet.bean.SettleRecordBean;
import com.talnerel.wallet.bean.TradeCountAmountBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BalanceRecordsActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Message codes for the handler below; every case runs on the main thread, so view changes
	 * happen there.
	 */
	private static final int UPDATE_LISTVIEW = 100;
	private static final int TO_END_LIST = 300;
	private static final int ON_REFRESH_TOP = 400;
	private static final int ON_REFRESH_BOTTOM = 500;
	private static final int CONNECT_SERVER_FAIL = 600;

	private TextView tv_title = null;
	private TextView no_record = null;
	private LinearLayout ll_title_right = null;
	private ImageView iv_back = null;
	private ImageView iv_title_image = null;
	private TextView query_time = null;
	private SettleRecordGroupListAdapter adapter = null;
	/**
	 * The adapter holds this same instance, so rows are appended and cleared in place and the
	 * field is never reassigned.
	 */
	private List<RemitRecorderBean> list = new ArrayList<RemitRecorderBean>();// 流水列表
	private List<RemitRecorderBean> listTag = new ArrayList<RemitRecorderBean>();// 按日期分组标签
	private Calendar dateCalendar;
	/**
	 * Reset to 1 on pull-down and raised by one on each pull-up; lowered again when that page
	 * loads nothing.
	 */
	private int start = 1;// 查询页码
	private int limit = 10;// 每次查询条目数
	private HttpClientBean httpClientBean = null;
	private String startTime;
	private String endTime;
	private String tradeNum;// 流水笔数
	private String tradeNumShow;
	private String tradeAmount;// 流水总金额

	public static final int RequestCode = 20160830;
	PullToRefreshListView mPullRefreshListView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The adapter is notified only when rows exist; otherwise the no-record text is shown.
			// onRefreshComplete ends the pull animation, and closebar hides the loading bar opened
			// by toOnrefreshTop or toOnrefreshBottom.
			case UPDATE_LISTVIEW:
				if (list != null && list.size() > 0) {
					no_record.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					no_record.setVisibility(View.VISIBLE);
				}
				mPullRefreshListView.requestLayout();
				mPullRefreshListView.onRefreshComplete();
				Utils.closebar();
				break;
			// Reached when every counted row is already loaded. No task ran and no loading bar was
			// opened, so only the pull animation is ended.
			case TO_END_LIST:
				if (list == null || list.size() <= 0) {
					no_record.setVisibility(View.VISIBLE);
				}
				Utils.showToast(BalanceRecordsActivity.this,
						getString(R.string.to_end_list));
				mPullRefreshListView.onRefreshComplete();
				break;
			case ON_REFRESH_TOP:
				toOnrefreshTop();
				break;
			case ON_REFRESH_BOTTOM:
				toOnrefreshBottom();
				break;
			case CONNECT_SERVER_FAIL:
				Utils.showToast(BalanceRecordsActivity.this, BalanceRecordsActivity.this.getResources().getString(R.string.connect_serve_exception));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_records);

		initView();
		initialTime();
		initListener();
		initPullListView();

		query_time.setText(getString(R.string.query_time) + startTime
				+ getString(R.string.to) + endTime);
		new GetDataTask().execute(true);
	}

	private void initView() {
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.titlebar1_title_mid);
		tv_title.setText(getString(R.string.balance_records));
		iv_back = (ImageView) findViewById(R.id.titlebar1_title_left);
		iv_title_image = (ImageView) findViewById(R.id.titlebar1_title_right);
		ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
		iv_title_image.setImageDrawable(getResources().getDrawable(
				R.drawable.filter_background));
		query_time = (TextView) findViewById(R.id.query_time);
		no_record = (TextView) findViewById(R.id.no_record);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		dateCalendar = Calendar.getInstance();
	}

	private void initListener() {
		iv_back.setOnClickListener(BalanceRecordsActivity.this);
		ll_title_right.setOnClickListener(BalanceRecordsActivity.this);
		mPullRefreshListView.setOnItemClickListener(this);
	}

	private void initPullListView() {
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新和上拉加载
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(
						getString(R.string.pull_to_refresh_pull_label_down));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_refreshing_label_down));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						getString(R.string.pull_to_refresh_release_label_down));
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_to_refresh_pull_label_up));
		mPullRefreshListView
				.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_refreshing_label_up));
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel(
						getString(R.string.pull_to_refresh_release_label_up));
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						no_record.setVisibility(View.GONE);
						// isHeaderShown tells a pull-down from a pull-up; either way the work is
						// posted to the handler rather than done inside the listener.
						if (refreshView.isHeaderShown()) {
							// 为下拉刷新
							Message msg = Message.obtain();
							msg.what = ON_REFRESH_TOP;
							handler.sendMessage(msg);
						} else {
							// 为上拉加载更多
							Message msg = Message.obtain();
							msg.what = ON_REFRESH_BOTTOM;
							handler.sendMessage(msg);
						}
					}
				});
		adapter = new SettleRecordGroupListAdapter(
				BalanceRecordsActivity.this, list, listTag);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		BalanceRecordsActivity.this.registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}

	// 下拉刷新流水记录
	private void toOnrefreshTop() {
		// Clearing and notifying before the reload removes the old range's rows at once. Setting
		// start to 1 makes the task request the first page.
		list.clear();
		listTag.clear();
		adapter.notifyDataSetChanged();
		start = 1;
		Utils.loadingBar(BalanceRecordsActivity.this, null, 0, 10);
		query_time.setText(getString(R.string.query_time) + startTime
				+ getString(R.string.to) + endTime);
		new GetDataTask().execute(true);
	}

	// 上拉加载流水记录
	private void toOnrefreshBottom() {
		// start is raised before the end check so the task asks for the next page. tradeNum is set
		// only from a "00" total response; while it is null or empty the count check is skipped
		// and a request is always made.
		start++;
		boolean getall = false;
		if (tradeNum != null && !"".equals(tradeNum) && list != null) {
			int allcount = Integer.parseInt(tradeNum);
			int nowcount = list.size();
			// Example: tradeNum "20" with 20 rows loaded gives 20 >= 20, so the end-of-list toast
			// is posted and no request is sent.
			if (nowcount >= allcount) {
				getall = true;
			}
		}
		if (getall) {
			Message msg = Message.obtain();
			msg.what = TO_END_LIST;
			handler.sendMessage(msg);
		} else {
			Utils.loadingBar(BalanceRecordsActivity.this, null, 0, 10);
			query_time.setText(getString(R.string.query_time) + startTime
					+ getString(R.string.to) + endTime);
			new GetDataTask().execute(false);
		}
	}

	private class GetDataTask extends AsyncTask<Boolean, Void, String[]> {
		/**
		 * Records whether this run is a full reload; onPostExecute uses it to decide whether an
		 * empty page lowers start.
		 */
		private boolean refreshAll = true;
		/**
		 * Filled in the background and read in onPostExecute, which runs on the main thread after
		 * doInBackground, so the shared list is only changed there.
		 */
		private List<RemitRecorderBean> pageList = new ArrayList<RemitRecorderBean>();

		// 后台处理部分
		@Override
		protected String[] doInBackground(Boolean... params) {
			try {
				boolean toRefreshTotal = params[0];
				refreshAll = toRefreshTotal;
				if (toRefreshTotal) {
					// 总计查询使用固定的非成功响应
					String resultstr = "{\"code\":\"01\"}";
					// With code "01", initTotalBar matches neither the "00" nor the "02" branch,
					// so tradeNum keeps its value and only the display strings are rebuilt.
					initTotalBar(resultstr);
				}
				Thread.sleep(100);
				// start, limit, startTime and endTime are read at fetch time, so the range and
				// page must be set before execute is called.
				String resJsonStr = ServerInterface.queryRemitRecordList(BalanceRecordsActivity.this, start, limit, startTime, endTime);
				List<RemitRecorderBean> trlist = handleSwipResult(resJsonStr);
				// Each page's rows are appended on the UI thread. A failed or non-"00" response adds nothing.
				if (trlist != null) {
					pageList = trlist;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is unused; onPostExecute appends the page and signals the handler to redraw.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 在这里更新UI，告诉他任务执行完毕
			list.addAll(pageList);
			// Example: a pull-up raises start to 3; if page 3 comes back empty, start drops to 2
			// so the next pull-up asks for page 3 again. Full reloads never lower it, since they
			// begin at 1.
			if (!refreshAll && pageList.isEmpty() && start > 1) {
				start--;
			}
			Message msg = Message.obtain();
			msg.what = UPDATE_LISTVIEW;
			handler.sendMessage(msg);
		}
	}

	// 刷新账单列表
	private List<RemitRecorderBean> handleSwipResult(String resJsonStr) {
		// This local list shadows the field. A parse failure or a non-"00" code returns it empty,
		// so the caller appends nothing. Codes accepted by Utils.isForceQuit show the
		// force-offline dialog; any other failure toasts the server message.
		List<RemitRecorderBean> list = new ArrayList<RemitRecorderBean>();
		SettleRecordBean srbean = new SettleRecordBean();
		try {
			httpClientBean = Utils.getGson().fromJson(resJsonStr,
					HttpClientBean.class);
			String code = httpClientBean.getCode();
			if ("00".equals(code)) {
				String mobileDataStr = httpClientBean.getMobileData();
				list = JSONArray
						.parseArray(mobileDataStr, RemitRecorderBean.class);
			} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(BalanceRecordsActivity.this,
						httpClientBean.getCode().trim());
			} else {
				Utils.showToast(BalanceRecordsActivity.this,
						httpClientBean.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 设置 流水总金额、流水总笔数
	private void initTotalBar(String resultstr) {
		// Stays empty unless a "00" response carries both a count and an amount, so a failed total
		// formats an empty amount.
		String allamountP = "";

		try {
			httpClientBean = Utils.getGson().fromJson(resultstr,
					HttpClientBean.class);
			String code = httpClientBean.getCode();
			if ("00".equals(code)) {
				String mobileDataStr = httpClientBean.getMobileData();
				if (mobileDataStr != null && !"".equals(mobileDataStr)) {
					TradeCountAmountBean tca = Utils.getGson().fromJson(
							mobileDataStr, TradeCountAmountBean.class);
					if (tca != null && tca.getCount() != null
							&& !"".equals(tca.getCount())
							&& tca.getAmount() != null
							&& !"".equals(tca.getAmount())) {
						tradeNum = tca.getCount();
						allamountP = tca.getAmount();
						// Cuts the amount to two decimals without rounding. For "12.3456" the
						// point is at index 2 and the length is 7; 7 − 2 = 5 > 3, so substring(0,
						// 5) gives "12.34". "12.3" is kept as is.
						if (allamountP.contains(".")) {
							int point_index = allamountP.indexOf(".");
							int length = allamountP.length();
							if (length - point_index > 3) {
								allamountP = allamountP.substring(0,
										point_index + 3);
							}
						}
					}
				}
			} else if ("02".equals(code)) {
				Utils.showForceOfflineDialog(BalanceRecordsActivity.this,
						httpClientBean.getCode().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Built even when the response failed, using whatever tradeNum and allamountP hold at that
		// point.
		tradeNumShow = getString(R.string.trade_num, tradeNum);
		tradeAmount = Utils.amountFormat(allamountP);
		tradeAmount = getString(R.string.trade_all_amount, getString(R.string.money_flag), tradeAmount);
		GroupListTitleItemTag total = new GroupListTitleItemTag();
		total.setDate(tradeAmount);
		total.setCount(tradeNumShow);
	}

	// 设置时间初始值开始、结束时间初始值都为当前时间
	private void initialTime() {
		// Both fields are still null on first creation, so the range defaults to today for start
		// and end.
		if ("".equals(startTime) || startTime == null || "".equals(endTime)
				|| endTime == null) {
			// 设置start end 初始值
			int year = dateCalendar.get(Calendar.YEAR);
			int monthOfYear = dateCalendar.get(Calendar.MONTH);
			int dayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);
			// 获取当前系统日期
			endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			endTime = Utils.formatDate(endTime);
			startTime = endTime;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar1_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			Intent intent = new Intent(BalanceRecordsActivity.this,
					BalanceFilterActivity.class);
			// The current range is passed so the filter screen opens prefilled; its answer arrives
			// in onActivityResult under RequestCode.
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			startActivityForResult(intent, RequestCode);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long i) {
		if (list != null && list.size() > 0) {
			// Rows are offset by one: position 1 maps to list element 0. Position 0, and any
			// position past the loaded rows, is ignored.
			int index = position - 1;
			if (index >= 0 && index < list.size()) {
				RemitRecorderBean trbean = list.get(index);
				Intent intent = new Intent(BalanceRecordsActivity.this,
						BalanceRecordsDetailsActivity.class);
				// Sent as a Serializable under "srbean", the key BalanceRecordsDetailsActivity
				// reads.
				intent.putExtra("srbean", trbean);
				startActivity(intent);
			}
		}
	}

	// requestCode标示请求时传入的值，resultCode标示intent返回时传入的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// 请求码
		case RequestCode:
			// Only the request code and a non-null intent are checked. Backing out of the filter
			// screen returns no data, so the range is kept and nothing reloads.
			if (data != null) {
				startTime = data.getStringExtra("startTime");
				endTime = data.getStringExtra("endTime");
				toOnrefreshTop();
			}
			break;
		default:
			break;
		}
	}
}
