/*
 * Shows a paged list of card-swipe collection records for a date range, where pulling down reloads
 * from page one and pulling up loads the next page. Pull gestures and filter results post messages
 * to the Handler, which calls toOnrefreshTop or toOnrefreshBottom. Each of these starts a
 * GetDataTask that fetches one page in the background, parses it with handleSwipResult, appends it
 * to mposList on the UI thread and then posts UPDATE_LISTVIEW to redraw. Shared state is the page
 * counter start, the range startTime/endTime and the total count tradeNum, which bottom refreshes
 * compare with the loaded size to stop paging.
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

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.mPosSwipeRecordGroupListAdapter;
import com.talnerel.wallet.bean.GroupListTitleItemTag;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.SwipRecordBean;
import com.talnerel.wallet.bean.TradeCountAmountBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MakeCollectionsRecordsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the filter screen; onActivityResult matches it to pick up the chosen date
     * range.
     */
    public static final int RequestCode = 20160829;
    private mPosSwipeRecordGroupListAdapter mposAdapter = null;
    /**
     * Records shown in the list; the adapter is built over this same list object, so it is cleared
     * and appended in place rather than replaced.
     */
    private List<GroupListTitleItemTag> mposList = new ArrayList<GroupListTitleItemTag>();
    /**
     * Summary rows for the adapter; initTotalBar appends one entry each time a task that carries a
     * total result finishes.
     */
    private List<GroupListTitleItemTag> mposListTag = new ArrayList<>();
    private String ACTION = "MPOS";
    private TextView query_time;
    private TextView btn_mpos;
    private TextView btn_quick;
    private LinearLayout ll_mpos;
    private LinearLayout ll_quick;
    private mPosSwipeRecordGroupListAdapter quickAdapter = null;
    private List<GroupListTitleItemTag> quickList = new ArrayList<GroupListTitleItemTag>();
    private List<GroupListTitleItemTag> quickListTag = new ArrayList<>();
    /**
     * One-based page number sent to the server; handleSwipResult increments it only when a
     * non-empty page arrives, and toOnrefreshTop resets it to 1.
     */
    private int start = 1;
    private int limit = 10;
    private static final int UPDATE_LISTVIEW = 100;
    private static final int TO_END_LIST = 300;
    private static final int ON_REFRESH_TOP = 400;
    private static final int ON_REFRESH_BOTTOM = 500;
    private static final int CONNECT_SERVER_FAIL = 600;
    private TextView no_record;
    private TextView tv_title;
    private ImageView iv_title_image;
    private ImageView iv_back;
    private LinearLayout ll_title_right;
    private String startTime;
    private String endTime;
    private Calendar dateCalendar;
    private String tradeAmount;
    private String tradeNumShow;
    /**
     * Total record count as a string, set by initTotalBar; while it is null or empty, bottom
     * refreshes never treat the list as complete.
     */
    private String tradeNum;
    private HttpClientBean httpClientBean;
    PullToRefreshListView mPullRefreshListView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With records present the list is shown and the adapter is notified; with none
                // the empty-state text replaces the list. In both cases the pull indicator is
                // finished and the loading bar is closed.
                case UPDATE_LISTVIEW:
                    if ("MPOS".equals(ACTION)) {
                        if (mposList != null && mposList.size() > 0) {
                            no_record.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mposAdapter.notifyDataSetChanged();
                        } else {
                            mPullRefreshListView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                        }
                    }
                    mPullRefreshListView.requestLayout();
                    mPullRefreshListView.onRefreshComplete();
                    Utils.closebar();
                    break;
                // Reached when the loaded count already covers tradeNum; no request is made and
                // only the pull indicator is finished.
                case TO_END_LIST:
                    if ("MPOS".equals(ACTION)) {
                        if (mposList == null || mposList.size() <= 0) {
                            mPullRefreshListView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                        }
                    }
                    Utils.showToast(MakeCollectionsRecordsActivity.this, getString(R.string.to_end_list));
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case ON_REFRESH_TOP:
                    toOnrefreshTop();
                    break;
                case ON_REFRESH_BOTTOM:
                    toOnrefreshBottom();
                    break;
                case CONNECT_SERVER_FAIL:
                    Utils.showToast(MakeCollectionsRecordsActivity.this, getResources().getString(R.string.connect_serve_exception));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collections_records);
        initView();
        initialTime();
        initListener();
        initPullListView();
        query_time.setText(getString(R.string.query_time) + startTime + getString(R.string.to) + endTime);
        // 更新数据 刷新listview
        GetDataTask getdatatask = new GetDataTask();
        // true asks the task to also fill totalResult, so the summary row is built on the first
        // load.
        getdatatask.execute(true);
    }

    private void initView() {
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.titlebar1_title_mid);
        tv_title.setText(getString(R.string.make_collections_records));
        iv_back = (ImageView) findViewById(R.id.titlebar1_title_left);
        iv_title_image = (ImageView) findViewById(R.id.titlebar1_title_right);
        ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        iv_title_image.setImageDrawable(getResources().getDrawable(R.drawable.filter_background));
        query_time = (TextView) findViewById(R.id.query_time);
        no_record = (TextView) findViewById(R.id.no_record);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        dateCalendar = Calendar.getInstance();
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        ll_title_right.setOnClickListener(this);
        mPullRefreshListView.setOnItemClickListener(this);
    }

    private void initPullListView() {
        // 刷新模式
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉刷新和上拉LoadMore时的文本提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label_down));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_down));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_down));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label_up));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_up));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_up));
        // 上拉刷新和下拉刷新的处理:
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                no_record.setVisibility(View.GONE);
                // A visible header means a pull-down, which reloads from the first page; otherwise
                // it is a pull-up for the next page.
                if (refreshView.isHeaderShown()) {
                    Message msg = Message.obtain();
                    msg.what = ON_REFRESH_TOP;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = ON_REFRESH_BOTTOM;
                    handler.sendMessage(msg);
                }
            }
        });
        final ListView actualListView = mPullRefreshListView.getRefreshableView();
        if ("MPOS".equals(ACTION)) {
            mposAdapter = new mPosSwipeRecordGroupListAdapter(MakeCollectionsRecordsActivity.this, mposList, mposListTag);
            // The context menu and item clicks go to the inner ListView, so adapter positions come
            // from that view.
            registerForContextMenu(actualListView);
            // 指定适配器
            actualListView.setAdapter(mposAdapter);
        } 
    }

    private void toOnrefreshTop() {
        if ("MPOS".equals(ACTION)) {
            // Clearing before the fetch prevents the reloaded first page from being appended after
            // the old records.
            mposList.clear();
            if (mposAdapter == null) {
                mposAdapter = new mPosSwipeRecordGroupListAdapter(MakeCollectionsRecordsActivity.this, mposList, mposListTag);
            }
            mposAdapter.notifyDataSetChanged();
        } 
        // Paging restarts from page 1; handleSwipResult will move it to 2 if the first page has
        // records.
        start = 1;
        Utils.loadingBar(this, null, 0, 10);
        query_time.setText(getString(R.string.query_time) + startTime + getString(R.string.to) + endTime);
        // 更新数据
        GetDataTask getdatatask = new GetDataTask();
        getdatatask.execute(true);
    }

    private void toOnrefreshBottom() {
        boolean getall = false;
        // Paging only stops when a total is known. For example, with tradeNum "25" and 30 loaded
        // records, getall is true and the end toast is shown; with tradeNum null another page is
        // always requested.
        if ("MPOS".equals(ACTION) && tradeNum != null && !"".equals(tradeNum) && mposList != null) {
            int allcount = Integer.parseInt(tradeNum);
            int nowcount = mposList.size();
            getall = (nowcount >= allcount) ? true : false;
        } 
        if (getall) {
            Message msg = Message.obtain();
            msg.what = TO_END_LIST;
            handler.sendMessage(msg);
        } else {
            Utils.loadingBar(this, null, 0, 10);
            query_time.setText(getString(R.string.query_time) + startTime + getString(R.string.to) + endTime);
            // 更新数据
            GetDataTask getdatatask = new GetDataTask();
            // false skips the total result, so a load-more does not add another summary row.
            getdatatask.execute(false);
        }
    }

    // 请求serve网络，加载数据，命令task处理
    private class GetDataTask extends AsyncTask<Boolean, Void, String[]> {
        /**
         * Starts empty, so if the fetch throws, onPostExecute appends nothing and still refreshes
         * the list.
         */
        private List<GroupListTitleItemTag> pageList = new ArrayList<GroupListTitleItemTag>();
        /**
         * Stays null unless the task was started with true; onPostExecute uses this to decide
         * whether to build the summary row.
         */
        private String totalResult;

        @Override
        protected String[] doInBackground(Boolean... params) {
            try {
                boolean toRefreshTotal = params[0];
                String resultstr = null;
                if (toRefreshTotal) {
                    // The total is taken from this fixed JSON with code "01", so initTotalBar
                    // takes its non-"00" path and keeps the previous tradeNum.
                    resultstr = "{\"code\":\"01\"}";
                    totalResult = resultstr;
                }
                // 模拟请求网络耗时
                Thread.sleep(100);
                String resJsonStr = null;
                // The page request uses the current start, limit, user credentials and date range.
                // handleSwipResult may advance start from this background thread before the list
                // is appended.
                if ("MPOS".equals(ACTION)) {
                    resJsonStr = ServerInterface.queryMposSwipRecordList(MakeCollectionsRecordsActivity.this, Utils.getBaseUrl(MakeCollectionsRecordsActivity.this), SaveInfoUtil.getUserId(MakeCollectionsRecordsActivity.this),
                            SaveInfoUtil.getLoginKey(MakeCollectionsRecordsActivity.this), start, limit, startTime, endTime);
                    List<GroupListTitleItemTag> trlist = handleSwipResult(resJsonStr);
                    pageList = trlist;
                } 
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; onPostExecute works from the pageList and totalResult fields
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (totalResult != null) {
                initTotalBar(totalResult);
            }
            if ("MPOS".equals(ACTION)) {
                // Appending on the UI thread keeps changes to the adapter's list off the
                // background thread.
                mposList.addAll(pageList);
            }
            Message msg = Message.obtain();
            msg.what = UPDATE_LISTVIEW;
            handler.sendMessage(msg);
        }
    }

    // 处理刷卡返回的数据
    private List<GroupListTitleItemTag> handleSwipResult(String resJsonStr) {
        List<GroupListTitleItemTag> list = new ArrayList<GroupListTitleItemTag>();
        SwipRecordBean obj = new SwipRecordBean();
        try {
            // Only code "00" yields records. A force-quit code opens the offline dialog, and any
            // other code posts CONNECT_SERVER_FAIL; a parse error just returns the empty list.
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            String code = httpClientBean.getCode();
            // 返回请求结果
            if ("00".equals(code)) {
                String mobileDataStr = httpClientBean.getMobileData();
                if (mobileDataStr != null && !"".equals(mobileDataStr)) {
                    list = obj.getSwipeDataList(MakeCollectionsRecordsActivity.this, mobileDataStr);
                    // An empty page leaves start unchanged, so the next pull-up asks for the same
                    // page again.
                    if (list.size() > 0) {
                        start++;
                    }
                } 
            } else {
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
                } else {
                    Message msg = Message.obtain();
                    msg.what = CONNECT_SERVER_FAIL;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 处理快捷交易返回的数据
    private List<GroupListTitleItemTag> handleQuickResult(String resJsonStr) {
        // Same parsing as handleSwipResult, except that a non-"00" code that is not a force-quit
        // code posts no failure message.
        List<GroupListTitleItemTag> list = new ArrayList<GroupListTitleItemTag>();
        SwipRecordBean obj = new SwipRecordBean();
        try {
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            String code = httpClientBean.getCode();
            // 返回请求结果
            if ("00".equals(code)) {
                String mobileDataStr = httpClientBean.getMobileData();
                if (mobileDataStr != null && !"".equals(mobileDataStr)) {
                    list = obj.getSwipeDataList(MakeCollectionsRecordsActivity.this, mobileDataStr);
                    if (list.size() > 0) {
                        start++;
                    }
                } 
            } else {
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void initTotalBar(String resultstr) {
        // Stays empty unless a valid total arrives, and is then formatted by Utils.amountFormat
        // like any other amount.
        String allamountP = "";
        try {
            httpClientBean = Utils.getGson().fromJson(resultstr, HttpClientBean.class);
            String code = httpClientBean.getCode();
            // 返回请求结果
            if ("00".equals(code)) {
                String mobileDataStr = httpClientBean.getMobileData();
                if (mobileDataStr != null && !"".equals(mobileDataStr)) {
                    TradeCountAmountBean tca = Utils.getGson().fromJson(mobileDataStr, TradeCountAmountBean.class);

                    // Both count and amount must be present, otherwise tradeNum and the amount
                    // keep their earlier values.
                    if (tca != null && tca.getCount() != null && !"".equals(tca.getCount()) && tca.getAmount() != null && !"".equals(tca.getAmount())) {
                        tradeNum = tca.getCount();
                        allamountP = tca.getAmount();
                        int point_index;
                        // Truncates to two decimals without rounding: "1234.5678" has its point at
                        // 4 and length 9, 9 - 4 = 5 > 3, so it is cut to substring(0, 7) =
                        // "1234.56"; "12.5" gives 4 - 2 = 2 and is kept.
                        if (allamountP.contains(".")) {
                            point_index = allamountP.indexOf(".");
                            int length = allamountP.length();
                            if (length - point_index > 3) {
                                allamountP = allamountP.substring(0, point_index + 3);
                            }
                        }
                    }
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The summary row is built even when parsing failed, using whatever tradeNum and amount
        // are currently held.
        tradeNumShow = getString(R.string.trade_num, tradeNum);
        tradeAmount = Utils.amountFormat(allamountP);
        tradeAmount = getString(R.string.trade_all_amount, getString(R.string.money_flag), tradeAmount);
        GroupListTitleItemTag total = new GroupListTitleItemTag();
        total.setDate(tradeAmount);
        total.setCount(tradeNumShow);
        mposListTag.add(total);
    }

    private void initialTime() {
        // Fills the range only when either end is missing; both ends become today, so the default
        // query covers a single day.
        if ("".equals(startTime) || startTime == null || "".equals(endTime) || endTime == null) {
            int year = dateCalendar.get(Calendar.YEAR);
            int monthOfYear = dateCalendar.get(Calendar.MONTH);
            int dayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence the +1: a MONTH value of 0 is written as 1.
            endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            endTime = Utils.formatDate(endTime);
            startTime = endTime;
        }

    }

    @Override
    @SuppressLint({ "NewApi", "ResourceAsColor" })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar1_title_left:
                finish();
                break;
            case R.id.ll_title_right:
                // The current range is passed so the filter screen can start from it; the reply
                // arrives in onActivityResult under RequestCode.
                Intent intent = new Intent(MakeCollectionsRecordsActivity.this, MakeCollectionsFilterActivity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivityForResult(intent, RequestCode);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        GroupListTitleItemTag trbean = null;
        // List positions are one ahead of mposList indices: position 1 opens the record at index
        // 0, and position 0 or any position beyond the list is ignored.
        int index = position - 1;
        if ("MPOS".equals(ACTION) && mposList != null && mposList.size() > 0 && index >= 0 && index < mposList.size()) {
            trbean = mposList.get(index);
            Intent intent = new Intent(MakeCollectionsRecordsActivity.this, MakeCollectionsDetailsMposActivity.class);
            intent.putExtra("trbean", trbean);
            startActivity(intent);
        } 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCode:
                // A returned intent replaces both range ends, which may be null if the extras are
                // absent, and then reloads from page one.
                if (data != null) {
                    startTime = data.getStringExtra("startTime");
                    endTime = data.getStringExtra("endTime");
                    toOnrefreshTop();
                }
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ActivityStack.addActivity in initView so the stack does not keep a destroyed
        // activity.
        ActivityStack.removeActivity(this);
    }
}
