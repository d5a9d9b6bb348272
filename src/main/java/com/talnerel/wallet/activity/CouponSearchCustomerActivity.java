/*
 * Lists customers with coupons for the located city and an optional keyword, page by page, and
 * opens the coupon detail screen for a tapped row. Loads go through GetDataTask, whose reply
 * handleResult appends to couponCustomerList; UPDATE_LISTVIEW then copies that whole list into the
 * adapter. Pull-down, pull-up and the search button each change the shared paging state (start,
 * to_end, dataTask) on the main thread before starting a task. The first page loads as soon as the
 * screen is created.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CouponRecommendAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.CouponCustomerBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券推荐  搜索客户 界面
 */
public class CouponSearchCustomerActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private PullToRefreshListView mPullRefreshListView;
	private static CouponRecommendAdapter couponRecommendAdapter;
	private List<CouponCustomerBean> couponCustomerList = new ArrayList<CouponCustomerBean>();
	private TextView tv_title;
	private ImageView iv_back;
	private Button bt_search;
	private EditText ed_keyword;
	private TextView no_record;
	private LinearLayout traceroute_rootview;//点击布局的时候隐藏键盘
	/**
	 * Holds the last parsed reply; only handleResult writes it.
	 */
	private HttpClientBean httpClientBean;
	
	private static final String TAG="CouponSearchCustomerActivity";	
	private static final int UPDATE_LISTVIEW = 100;
	private static final int ON_REFRESH_TOP = 400;
	private static final int ON_REFRESH_BOTTOM = 500;
	private static final int TO_END_LIST = 300;//到底
	private static final int CONNECT_SERVER_FAIL = 600;//连接服务器失败
	private static final int GET_LIST_FAIL = 700;//获取列表失败
	private String lmNo;//机构号
	private String cityCode;
	/**
	 * The page number starts at 1. Pull-down and a search reset it to 1 and pull-up adds 1.
	 */
	private int start = 1;//分页起始页
	/**
	 * Set once the accumulated list holds fewer than 10 entries. Only a new search clears it again.
	 */
	private boolean to_end=false;
	/**
	 * The load started last. A search or a pull-down cancels it before clearing the list, so its
	 * late reply does not land in the new list.
	 */
	private GetDataTask dataTask;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_LISTVIEW:
					// The adapter is rebuilt each time from the full accumulated list, not only
					// from the new page, so after page 2 it holds pages 1 and 2 in order. When the
					// list is empty, the adapter is left as it is and only the empty notice is
					// shown.
					if (couponCustomerList != null && couponCustomerList.size() > 0) {
						no_record.setVisibility(View.GONE);
						couponRecommendAdapter.clear();
						for (int i = 0; i < couponCustomerList.size(); i++) {
							couponRecommendAdapter.addCouponCustomer(couponCustomerList.get(i));
						}
						couponRecommendAdapter.notifyDataSetChanged();
					}else{
						no_record.setVisibility(View.VISIBLE);
					}
					mPullRefreshListView.requestLayout();
					mPullRefreshListView.onRefreshComplete();//刷新完毕,停止刷新
					Utils.closebar();
					break;

				case TO_END_LIST:
					// A pull-up past the last page starts no load, so only the indicator is
					// stopped here; no loading bar was opened on this path.
					if(couponCustomerList==null || couponCustomerList.size()<=0){
						no_record.setVisibility(View.VISIBLE);
					}
					Utils.showToast(CouponSearchCustomerActivity.this, getString(R.string.to_end_list));
					mPullRefreshListView.onRefreshComplete();
					break;
					
				case ON_REFRESH_TOP://下拉刷新
					toOnrefreshTop();
					break;
					
				case ON_REFRESH_BOTTOM://上拉加载
					toOnrefreshBottom();					
					break;
					
				case CONNECT_SERVER_FAIL:
					Utils.showToast(CouponSearchCustomerActivity.this, getResources().getString(R.string.connect_serve_exception));
					break;
					
				case GET_LIST_FAIL:
					Utils.closebar();
					Utils.showToast(CouponSearchCustomerActivity.this, getString(R.string.get_coupon_list_fail));
					break;
			}
		}
	};
	
	/**
	 * Fetches page `start` for the current keyword and city. The reply is parsed on the main
	 * thread in onPostExecute. doInBackground returns the reply, or null when the request threw.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, String[]> {
		@Override
		protected String[] doInBackground(Boolean... params) {
			try {
				// The keyword is read when the task runs, not when it was created, and is passed
				// on trimmed, whether or not it is empty.
				String keyword = ed_keyword.getText().toString().trim();//获取搜索关键字
				Log.e(TAG, "params......=" + keyword);
				Log.i(TAG, "params=" + start);
				Log.i(TAG, "params..=" + cityCode);
				Log.i(TAG, "params...=" + lmNo);
				String resJsonStr = ServerInterface.getCouponsList(CouponSearchCustomerActivity.this,Utils.getBaseUrl(CouponSearchCustomerActivity.this),SaveInfoUtil.getUserId(CouponSearchCustomerActivity.this), SaveInfoUtil.getLoginKey(CouponSearchCustomerActivity.this),
						cityCode,lmNo,keyword,String.valueOf(start));
				// The reply is wrapped in a one-element array so that null can mean the request
				// threw. A null reply from the call still arrives as an array holding null, which
				// handleResult turns into GET_LIST_FAIL.
				return new String[]{resJsonStr};
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Always posts UPDATE_LISTVIEW, even after a failure, so the loading bar and refresh
		 * indicator are always stopped. A cancelled load does not get here.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				handleResult(result[0]);
			}
			Message msg = Message.obtain();
			msg.what = UPDATE_LISTVIEW;
			handler.sendMessage(msg);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_search_customer);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		initView();
		
		initListener();
		
		initPullListView();
		
		// This first load runs without the loading bar; only the refresh paths open it.
		dataTask = new GetDataTask();
		dataTask.execute(true);// 加载数据
	}
	private void initView() {
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.tv_title_coupon_search_customer);
		tv_title.setText(getString(R.string.search_customer));
		iv_back = (ImageView) findViewById(R.id.img_back_coupon_search_customer);
		bt_search = (Button) findViewById(R.id.bt_search);
		traceroute_rootview = (LinearLayout) findViewById(R.id.traceroute_rootview);
		no_record = (TextView) findViewById(R.id.no_record);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_coupon_customer);
		ed_keyword = (EditText) findViewById(R.id.ed_keyword);
		
		// The city is read once here, and every later load reuses this value.
		cityCode = OApplication.currentLocateCityCode;
		// lmNo is taken only when the extra is present and non-empty; otherwise it stays null and
		// is passed to the server as null.
		if(getIntent()!=null &&(getIntent().getStringExtra("lmNo") != null & !"".equals(getIntent().getStringExtra("lmNo")))){
			lmNo = getIntent().getStringExtra("lmNo");
		}
	}
	
	//初始化监听事件
	private void initListener() {
		iv_back.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		traceroute_rootview.setOnClickListener(this);
    	mPullRefreshListView.setOnItemClickListener(this);
	}

	private void initPullListView() {
		//允许上拉下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The two groups of proxy calls give each end of the list its own pull, refreshing and
		// release labels.
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label_down));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_down));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_down));
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label_up));
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_up));
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_up));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//更新最后刷新时间
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				no_record.setVisibility(View.GONE);

				// Do work to refresh the list here.
				if (refreshView.isHeaderShown()) {//下拉刷新
					Message msg = Message.obtain();
					msg.what = ON_REFRESH_TOP;
					handler.sendMessage(msg);
				} else {//上拉加载更多
					Message msg = Message.obtain();
					msg.what = ON_REFRESH_BOTTOM;
					handler.sendMessage(msg);
				}
			}
		});
		
		couponRecommendAdapter = new CouponRecommendAdapter(this);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The list is still empty when this runs from onCreate, so the adapter starts empty and is
		// filled later by UPDATE_LISTVIEW.
		for (int i = 0; i < couponCustomerList.size(); i++) {
			couponRecommendAdapter.addCouponCustomer(couponCustomerList.get(i));
		}
		actualListView.setAdapter(couponRecommendAdapter);
	}
	
	//下拉刷新加载数据
	private void toOnrefreshTop() {
		dataTask.cancel(false);
		couponCustomerList.clear();
		couponRecommendAdapter.notifyDataSetChanged();
		start = 1;    //重新加载开始加载的位置
		// Opens the loading bar that UPDATE_LISTVIEW or GET_LIST_FAIL closes.
		Utils.loadingBar(this,null,0,10);
		dataTask = new GetDataTask();
		dataTask.execute(true);//加载数据
	}
	
	//上拉加载
	private void toOnrefreshBottom() {
		// start is advanced before the end check, so it also grows on pulls that load nothing; a
		// pull-down or a search sets it back to 1.
		start++;
		if (to_end) {//最后一页
			Message msg = Message.obtain();
			msg.what = TO_END_LIST;
			handler.sendMessage(msg);
		} else {//不是最后一页
			Utils.loadingBar(this,null,0,10);
			dataTask = new GetDataTask();
			dataTask.execute(true);// 加载数据
		}
	}
	
	//解析处理服务器返回数据
	private void handleResult(String resJsonStr) {
		// Runs on the main thread from onPostExecute before UPDATE_LISTVIEW is posted, so the
		// appended rows appear in that same pass.
		if(resJsonStr==null){
			//获取数据失败
			Utils.sendMsgToHandler(handler, GET_LIST_FAIL);
		}else{
			try {
				Log.i(TAG, "获取优惠券推荐列表，resJsonStr="+resJsonStr);
				List<CouponCustomerBean> curCouponCustomerList = new ArrayList<CouponCustomerBean>();
				httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
				String code = httpClientBean.getCode();
				if("00".equals(code)){//请求成功
					String mobiledata = httpClientBean.getMobileData();
					// A success reply with empty mobile data appends nothing and leaves to_end
					// unchanged.
					if(mobiledata!=null && !"".equals(mobiledata)){//获取列表信息
						JSONArray jsonArray = new JSONArray(mobiledata);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject searchJson = jsonArray.getJSONObject(i);
							CouponCustomerBean couponCustomerBean = Utils.getGson().fromJson(searchJson.toString(), CouponCustomerBean.class);
							curCouponCustomerList.add(couponCustomerBean);
						}
						couponCustomerList.addAll(curCouponCustomerList);
						Log.i(TAG, "curCouponCustomerList.size="+curCouponCustomerList.size());
						// The end test uses the total held, not the size of the last page. For
						// example, pages of 10 and then 4 give 14 and leave to_end false, while a
						// first page of 7 sets it.
						if(couponCustomerList!=null && couponCustomerList.size()<10){
							to_end = true;
						}
					}
				}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){//在其他设备登录
					// Codes that Utils.isForceQuit accepts get a dialog. They are checked after
					// "00" and before "01".
					Utils.showForceOfflineDialog(CouponSearchCustomerActivity.this, httpClientBean.getCode().trim());//显示对话框
				}else if("01".equals(code)){//请求失败
					// For code "01", the mobile data field carries the message text; if it is
					// empty, nothing is shown.
					String mobiledata = httpClientBean.getMobileData();
					if(mobiledata!=null && !"".equals(mobiledata)){
						Utils.showToast(this, httpClientBean.getMobileData());
					}
				}else{
					// Any other code shows the msg field of the reply.
					Utils.showToast(CouponSearchCustomerActivity.this, httpClientBean.getMsg());
				}
			} catch (JSONException e) {
				// Rows are added only after the whole array is read, so a malformed entry keeps
				// the whole page out of the list.
				e.printStackTrace();
				Utils.sendMsgToHandler(handler, GET_LIST_FAIL);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.traceroute_rootview://隐藏软键盘
				// Hides the keyboard when the surrounding layout is tapped.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
				
			case R.id.img_back_coupon_search_customer:
				// Back opens MainActivity with CFID 1 instead of only closing this screen.
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("CFID", 1);
				startActivity(intent);
				finish();
				break;
				
			case R.id.bt_search:
				// A new search drops the earlier results and starts again from page 1, not yet at the end.
				couponCustomerList.clear();
				start = 1;
				to_end = false;
				dataTask.cancel(false);
				dataTask = new GetDataTask();
				dataTask.execute(true);
				couponRecommendAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the ActivityStack.addActivity call in initView.
		ActivityStack.removeActivity(this);
	}

	//查询结果点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long i) {
		if (couponCustomerList != null && couponCustomerList.size() > 0) {
			position -= 1;//由于listview增加了头，导致实际当前点击position=0实际是position=1
			// This check also rejects the header (position 0 becomes -1) and any row past the
			// list.
			if(position>=0 && position<couponCustomerList.size()){
				CouponCustomerBean bean = couponCustomerList.get(position);
				//跳转到优惠券详情界面
				Intent intent = new Intent(this,CouponDetailActivity.class);
				// These keys must match the names CouponDetailActivity reads from its intent.
				intent.putExtra("bank_CustomerNo", bean.getBankCustomerNo());
				intent.putExtra("customer_name", bean.getCustomerName());
				intent.putExtra("sale_count", bean.getBuyCount());
				intent.putExtra("recommend_cusNo", bean.getRecommendCusNo());
				startActivity(intent);
			}
		}
	}
}
