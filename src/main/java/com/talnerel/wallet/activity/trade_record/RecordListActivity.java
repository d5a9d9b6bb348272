/*
 * Lists the user's remittance records for a date range, loading them page by page from the server
 * with pull-to-refresh. onCreate sets a default range of today, builds a PullToRefreshListView
 * whose adapter shares the records list, and starts a RecordLoadTask. Pulling down posts message
 * 400 to reload from page 1, and pulling up posts 500 to load the next page. Each RecordLoadTask
 * fetches one page in the background, appends it to records on the main thread and posts 100 to
 * redraw. The filter area opens DateFilterActivity, and the dates it returns trigger a reload.
 */
package com.talnerel.wallet.activity.trade_record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.common.utils.DeviceUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.SettleRecordGroupListAdapter;
import com.talnerel.wallet.bean.GroupListTitleItemTag;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.wallet.bean.SettleRecordBean;
import com.talnerel.wallet.bean.TradeCountAmountBean;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView titleText; //活动名称
	private ImageView backButton; //返回键
	private TextView queryTimeText; //查询时间文本框
	private TextView noRecordText; //无记录文本框 
	private ImageView filterButton; //过滤器按钮 可以点开选择日期的
	private LinearLayout filterLayout; //过滤器区域 可以点击进行日期选择
	PullToRefreshListView listView; //分页控件
	private SettleRecordGroupListAdapter adapter = null;  //适配器
	
	private Context context; 	//当前的上下文
	private String startTime; 	//起始时间
	private String endTime; 	//结束时间
	/**
	 * This holds the last parsed response, and both parseRecordList and parseTradeSummary
	 * overwrite it.
	 */
	private HttpClientBean response;
	/**
	 * This is the total record count from the summary response, kept as text. loadNextPage
	 * compares it with records.size() to decide when paging is done.
	 */
	private String totalCount;
	private String totalAmount;

	/**
	 * Holds every record loaded so far, in page order. The adapter holds this same list, and it is
	 * changed only on the main thread, each time followed by a redraw message or
	 * notifyDataSetChanged.
	 */
	private List<RemitRecorderBean> records = new ArrayList<>();
	private List<RemitRecorderBean> displayRecords = new ArrayList<>();

	private Calendar calendar; //日历
	private String countLabel; //笔数
	
	/**
	 * This is the 1-based page to request next. reloadRecords resets it to 1, and loadNextPage
	 * increments it before deciding whether to fetch.
	 */
	private int pageNo = 1; //跳转的页码数
	private int pageSize = 10; //展示的页面大小
	
	//自定义的Handler 以便用来获取系统消息
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		//重写Handler类中的handlerMessage的方法  处理消息
		@Override
		public void handleMessage(Message message) {
			// Message codes handled on the main thread: 100 means a load finished, 300 means
			// nothing more to load, 400 is a pull-down reload, 500 is a pull-up next page, and 600
			// shows a server-error toast.
			switch (message.what) {
			
			//数据加载完成
			case 100:
				// When records exist the adapter redraws, and when none exist the empty-state text
				// shows instead. In both cases onRefreshComplete closes the pull indicator and the
				// loading dialog is dismissed.
				if (records != null && records.size() > 0) {
					noRecordText.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					noRecordText.setVisibility(View.VISIBLE);
				}
				listView.requestLayout();
				listView.onRefreshComplete();
				LoadingUtils.dismissLoading();
				break;
				
			//触顶刷新数据	
			case 400:
				reloadRecords();
				break;
				
			//触底加载更多（-》下一页） 
			case 500:
				loadNextPage();
				break;
			
			//全部加载完毕	
			case 300:
				// Reached when totalCount says every record is loaded. The empty text is shown
				// only if nothing was ever loaded.
				if (records == null || records.size() <= 0) {
					noRecordText.setVisibility(View.VISIBLE);
				}
				ToastUtils.showToast(RecordListActivity.this, getString(R.string.to_end_list));
				listView.onRefreshComplete();
				break;
				
			//数据异常	
			case 600:
				ToastUtils.showToast(RecordListActivity.this,
						getResources().getString(R.string.connect_serve_exception));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Called from RecordLoadTask's background step. It returns the parsed page, or falls back to
	 * the empty list created first when the code is not "00" or when anything throws. Special
	 * codes go to ErrorCodeUtil, and other codes show the server msg.
	 */
	private List<RemitRecorderBean> parseRecordList(String serverData) {
		List<RemitRecorderBean> targetList = new ArrayList<RemitRecorderBean>();
		SettleRecordBean bean = new SettleRecordBean();
		try {
			response = WalletUtils.getGson().fromJson(serverData, HttpClientBean.class);

			if ("00".equals(response.getCode())) // 成功响应
			{
				targetList = JSONArray.parseArray(response.getMobileData(), RemitRecorderBean.class);
			}
			else if(ErrorCodeUtil.isSpecialCode(response.getCode().trim())){
				ErrorCodeUtil.handleSpecialCode(this, response.getCode().trim());
			}
			else {
				ToastUtils.showToast(this, response.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetList;
	}

	//初始化 各种控件
	private void initViews() {
		ActivityStack.addActivity(this);
		titleText = (TextView) findViewById(R.id.titlebar1_title_mid); //活动名称
		ViewCompat.setTransitionName(titleText, "activity:title");
		titleText.setText(getString(R.string.balance_records));
		backButton = (ImageView) findViewById(R.id.titlebar1_title_left); //返回键
		filterButton = (ImageView) findViewById(R.id.titlebar1_title_right); //过滤器按钮
		filterLayout = (LinearLayout) findViewById(R.id.ll_title_right); //过滤器区域框框
		filterButton.setImageDrawable(getResources().getDrawable(R.drawable.filter_background)); //显示一个过滤器背景
		queryTimeText = (TextView) findViewById(R.id.query_time); //查询时间文本
		noRecordText = (TextView) findViewById(R.id.no_record); //无记录
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list); //分页控件 （核心方法）
		calendar = Calendar.getInstance(); //获取日历
	}

	//给有监听的控件绑定监听器 设置监听数据
	private void bindListeners() {
		backButton.setOnClickListener(this); 	//返回键 按钮（点击返回）
		filterLayout.setOnClickListener(this); 	//过滤区域（点击选择日期）
		listView.setOnItemClickListener(this); 	//点击ListView中的某一个条目
	}

	//解析交易汇总（笔数、金额）
	private void parseTradeSummary( String serverData) {
		// Reads the count and amount from the summary response into totalCount, countLabel and
		// totalAmount. When the code is not "00" or the data is missing, amount stays "" and
		// totalCount keeps its previous value.
		String amount = "";
		try {
			response = WalletUtils.getGson().fromJson(serverData, HttpClientBean.class);
			String code = response.getCode();
			if ("00".equals(code)) { //响应成功
				String mobiledata = response.getMobileData();
				if (mobiledata != null && !"".equals(mobiledata)) {
					TradeCountAmountBean countAmount = WalletUtils.getGson().fromJson(mobiledata,TradeCountAmountBean.class);
					if (countAmount != null
							&& countAmount.getCount() != null && !"".equals(countAmount.getCount()) && countAmount.getAmount() != null
							&& !"".equals(countAmount.getAmount())) {
						totalCount = countAmount.getCount();
						amount = countAmount.getAmount();
						// Cuts the amount to two decimals without rounding. For "12.3456" the dot
						// is at index 2 and the length is 7, 7 - 2 = 5 > 3, so the result is
						// substring(0, 5) = "12.34". For "12.3" the difference is 2, so it stays
						// unchanged.
						if (amount.contains(".")) {
							int index = amount.indexOf(".");
							if ((amount.length() - index) > 3) {
								index = index + 3;
								amount = amount.substring(0, index);
							}
						}
					}
				}
			} else if ("02".equals(code)) {
				// Only code "02" is passed to ErrorCodeUtil here; any other non-"00" code leaves
				// the values as they were.
				ErrorCodeUtil.handleSpecialCode(this, response.getCode().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The labels are built even when parsing failed, using whatever totalCount and amount hold
		// at this point.
		countLabel = getString(R.string.trade_num, totalCount);
		totalAmount = WalletUtils.formatAmount(amount);
		totalAmount = getString(R.string.trade_all_amount, getString(R.string.money_flag), totalAmount);
		GroupListTitleItemTag grouptitle = new GroupListTitleItemTag();
		grouptitle.setDate(totalAmount);
		grouptitle.setCount(countLabel);
	}

	// --------------- pull listview
	private void setupPullToRefresh() {
		// BOTH enables a pull from the top and a pull from the bottom, and each of the two loading
		// layouts gets its own set of labels below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label_down));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_down));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_down));

		listView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label_up));
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_up));
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_up));

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// 更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Hides the empty text while the pull runs; message 100 or 300 shows it again if
				// the list is still empty.
				noRecordText.setVisibility(View.GONE);
				
				//如果滑倒分页的顶部， 则说明要刷新 
				if (refreshView.isHeaderShown()) {
					// isHeaderShown tells the two pulls apart: the top header means reload (400),
					// and otherwise the bottom footer means next page (500).
					Message msg = Message.obtain();
					msg.what = 400;
					messageHandler.sendMessage(msg);
				} 
				//如果滑到分页的底部， 则说明要加载更多
				else{
					Message msg = Message.obtain();
					msg.what = 500;
					messageHandler.sendMessage(msg);
				}
			}

		});
		
		//设置数据填充的适配器
		adapter = new SettleRecordGroupListAdapter(this, records,displayRecords);
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}

	//重新加载（相当于是刷新）
	private void reloadRecords() {
		// Clears both lists and notifies the adapter so stale rows vanish before the new page
		// arrives. execute(true) then also refreshes the summary.
		records.clear();
		displayRecords.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		LoadingUtils.showLoading(this, null, 0, 10);
		queryTimeText.setText(getString(R.string.query_time) + startTime
				+ getString(R.string.to) + endTime);
		new RecordLoadTask().execute(true);
	}

	//加载下一页 
	private void loadNextPage() {
		// pageNo advances before the end check, even when nothing is fetched. For example,
		// totalCount "20" with 20 records loaded posts 300, while 10 records loaded fetches the
		// next page. If totalCount is null or empty, this check never reports the end.
		pageNo++;
		boolean childFinal = false;
		if (totalCount != null && !"".equals(totalCount)) {
			int total = Integer.parseInt(totalCount);
			if (records != null && records.size() >= total) {
				childFinal = true;
			}
		}
		if (childFinal) {
			Message msg = Message.obtain();
			msg.what = 300;
			messageHandler.sendMessage(msg);
		} else {
			// 加载更多数据
			LoadingUtils.showLoading(this, null, 0, 10);
			queryTimeText.setText(getString(R.string.query_time) + startTime
					+ getString(R.string.to) + endTime);
			new RecordLoadTask().execute(false);
		}
	}

	//异步加载任务
	private class RecordLoadTask extends AsyncTask<Boolean, Void, String[]> {

		private List<RemitRecorderBean> loaded; // page parsed in the background

		// 当在后台工作线程完成计算任务后，此方法在主线程被调用。计算结果作为参数传递给这个方法。
		protected void handleLoadDone(String[] result) {
			// loaded stays null if the background step threw before assigning it. Message 100 is
			// still sent, so the loading dialog and pull indicator close.
			if (loaded != null) {
				records.addAll(loaded);
			}
			Message msg = Message.obtain();
			msg.what = 100;
			messageHandler.sendMessage(msg);
		}

		/**
		 * Runs on the worker thread and always returns null; its real output is the loaded field
		 * that handleLoadDone reads. isRemote[0] is true for the first load and for reloads, and
		 * false for the next page.
		 */
		protected String[] loadInBackground(Boolean... isRemote) {
			try {

				if (isRemote[0]) { // 刷新时重新处理汇总信息
					String data = "{\"code\":\"01\"}";
					parseTradeSummary(data);
				}
				Thread.sleep(100);
				// Reads pageNo, pageSize, startTime and endTime as they stand when the task runs,
				// and needs context, which onCreate assigns before the first task starts.
				String data = ServerInterface.queryRemitRecordList(context, pageNo, pageSize,
						startTime, endTime);
				// The page is appended to the list the adapter shares in handleLoadDone, on the
				// main thread, where the adapter is also told.
				List<RemitRecorderBean> orgs = parseRecordList(data);
				loaded = orgs;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		//在非UI线程中执行
		//异步加载 后台 
		@Override
		protected String[] doInBackground(Boolean... isRemote) {
			return loadInBackground(isRemote);
		}
		
		//post 在异步加载完成后执行
		@Override
		protected void onPostExecute(String[] result) {
			handleLoadDone(result);
		}
	}
	
	//页面跳转后的数据接收  通过onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code used by the filter click is handled. data is null when the filter
		// screen closes through its back button, so the range stays as it was and no reload
		// happens.
		switch (requestCode) {
		case 20160830:
			if(null != data){
				startTime = data.getStringExtra("startTime");
				endTime = data.getStringExtra("endTime");
				reloadRecords();
			}
			break;
		default:
			break;
		}
	}

	//默认的日期
	private void initDefaultDates(){
		// In onCreate both fields are still null, so the range starts as today to today. MONTH is
		// zero-based, hence the + 1. Month and day are not zero-padded before WalletUtils.formatDate,
		// so month 3, day 7 gives "-3-7".
		if ("".equals(startTime) || startTime == null ||
				"".equals(endTime) || endTime == null) {
			endTime = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
			endTime = WalletUtils.formatDate(endTime);
			startTime = endTime;
		}
	}
	
	//重写事件监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar1_title_left:
			this.finish();
			break;
		case R.id.ll_title_right:
			// The current range goes to the filter screen so that its labels start with these
			// dates.
			Intent intent = new Intent(this, DateFilterActivity.class);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			startActivityForResult(intent, 20160830);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_records);
		// context must be set before the first RecordLoadTask, which passes it to ServerInterface.
		context = this;
		initViews();
		// This has to follow initViews, which creates the calendar used here.
		initDefaultDates();
		bindListeners();
		// Creates the adapter that message 100 relies on, before the first load starts.
		setupPullToRefresh();
		queryTimeText.setText(getString(R.string.query_time) + startTime + getString(R.string.to) + endTime);
		new RecordLoadTask().execute(true);
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
		if (this.records != null && this.records.size() > 0){
			// Row positions are offset by one from records: position 1 opens records[0], while
			// position 0 and any position past the end are ignored.
			int index = position - 1;
			if(index >= 0 && index < this.records.size()){
				RemitRecorderBean srbean = this.records.get(index);
				Intent intent = new Intent(RecordListActivity.this, RecordDetailActivity.class);
				// The bean is passed as a Serializable extra and read back by RecordDetailActivity
				// under the key "srbean".
				intent.putExtra("srbean", srbean);
				startActivity(intent);
			}
		}
	}
}
