/*
 * Shows a paged list of collection records that a subclass fetches and parses, with pull-down to
 * reload and pull-up to fetch the next page. initData creates the list and starts the first load.
 * Pull-up appends through GetDataTask, while pull-down resets the page and replaces the list
 * through GetRreshDataTask. Both tasks call request() off the UI thread, then on the UI thread
 * turn the response into an HttpClientBean, pull a JSONArray out with getArrayFromMobileData,
 * convert it with parse2NewList and call the updateUI hook. The page number in index and the time
 * range in startTime and endTime are the shared state that the callbacks change before each load.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 类：收款记录
 * 通过模板方法传递数据
 */

public abstract class MakeCollectBaseFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**收款记录列表**/
    protected List<T> recordeList;
    /** 接收获取json**/
    protected HttpClientBean httpClientBean;
    /** 拿到起始时间**/
    protected String startTime;
    /** 拿到结束时间**/
    protected String endTime;
    protected TextView tv_query_time;
    private TextView tv_empty;
    protected PullToRefreshListView mPullRefreshListView;
    private Calendar dateCalendar;
    /**
     * One-based page number. Pull-up raises it before loading, and GetDataTask lowers it again
     * when that load fails, but never below 1.
     */
    protected int index = 1;

    /** 设置数据集每页的数量 **/
    protected final int pageSize = 10;

    @Override
    protected void initView(View view) {
        tv_query_time = (TextView) view.findViewById(R.id.query_time);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        tv_empty = (TextView) view.findViewById(R.id.no_record);
        // initPullLIstview and initialTime both use views found just above, so they must run after
        // the findViewById calls.
        initPullLIstview();
        initialTime();
    }

    protected void initPullLIstview() {
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Labels are set separately for each of the two loading layouts, chosen by the two proxy
        // flags, so each pull direction shows its own text.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label_down));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_down));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_down));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label_up));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label_up));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label_up));
        // The list shows tv_empty in place of rows whenever it has nothing to display.
        mPullRefreshListView.setEmptyView(tv_empty);
    }

    @Override
    protected void initListener() {
        mPullRefreshListView.setOnRefreshListener(this);
    }

    @Override
    protected int onInflateLayout() {
        return R.layout.make_collections_records;
    }

    private void initialTime() {
        dateCalendar = Calendar.getInstance();

        // A default is built only when either bound is null or empty. A range already set, for
        // example by onActivityResult, is kept and the query label is not rewritten here.
        if ("".equals(startTime) || startTime == null || "".equals(endTime) || endTime == null) {
            int year = dateCalendar.get(Calendar.YEAR);
            int month = dateCalendar.get(Calendar.MONTH);
            int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so March reads as 2 and becomes "-3-" here before the
            // string goes through Utils.formatDate.
            endTime = year + "-" + (month + 1) + "-" + day;
            endTime = Utils.formatDate(endTime);
            // Start and end are equal, so the default query covers the current day only.
            startTime = endTime;
            tv_query_time.setText(getString(R.string.query_time) + startTime + getString(R.string.to) + endTime);
        }
    }

    @Override
    protected void initData() {
        // The list must exist before the first load, because both tasks add into it.
        recordeList = new ArrayList<T>();
        loadData();
    }


    /** 请求网络获取列表数据 **/
    protected abstract String request();
    /** 将json转化为JSONArray **/
    protected abstract JSONArray getArrayFromMobileData(String mobileData);
    /** 将对应的list集合转化为对应的T类型的list集合 **/
    public abstract List<T> parse2NewList(JSONArray jsonArray);

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down goes back to page 1 and uses the replacing task rather than the appending one.
        index = 1;
        loadDataToRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is raised before the request so that request() sees the next page. For example,
        // 2 becomes 3, and if that load fails GetDataTask sets it back to 2.
        index = index + 1;
        loadData();
    }

    protected void loadData() {
        new GetDataTask().execute();
    }

    private void loadDataToRefresh() {
        new GetRreshDataTask().execute();
    }

    /**
     * Gson maps the raw response onto HttpClientBean. Subclasses may override this to parse
     * differently.
     */
    protected HttpClientBean processData(String result) {
        return Utils.getGson().fromJson(result, HttpClientBean.class);
    }

    private class GetDataTask extends AsyncTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            return request();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading bar opened here is closed first thing in onPostExecute, whatever the
            // outcome.
            Utils.loadingBar(getAttachContext(), null, 0, 10);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.closebar();
            mPullRefreshListView.requestLayout();
            // The pull indicator is finished before any result checks, so it stops even when the
            // load fails.
            mPullRefreshListView.onRefreshComplete();

            if (TextUtils.isEmpty(result)) {
                // An empty response undoes the page advance, so the next pull-up asks for the same
                // page again.
                if (index > 1) { index--; }
                return;
            }

            httpClientBean = processData(result);

            // "00" is the only code handled as success. updateUI runs on success even when the
            // page added no rows.
            if ("00".equals(httpClientBean.getCode())) {
                String mobileData = httpClientBean.getMobileData();
                JSONArray dataArray = getArrayFromMobileData(mobileData);
                if (dataArray != null) {
                    List<T> newList = parse2NewList(dataArray);
                    if(newList!=null&&newList.size()>0){
                    recordeList.addAll(newList);
                    }
                }
                updateUI();
            } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                if (index > 1) { index--; }
                Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
            } else {
                if (index > 1) { index--; }
                Utils.showToast(getAttachContext(), httpClientBean.getMsg());

            }
        }

    }

    /**
     * Empty hook that a subclass overrides to refresh its adapter after a successful load.
     */
    protected void updateUI() {
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 carries a new time range. The list is cleared and index reset so the
        // append task starts again from page 1 into an empty list.
        if (100 == requestCode && null != data) {
            startTime = data.getStringExtra("startTime");
            endTime = data.getStringExtra("endTime");
            tv_query_time.setText(getString(R.string.query_time)
                    + startTime + getString(R.string.to) + endTime);
            recordeList.clear();
            index = 1;
            loadData();
        }
    }
    /**
     * Replacing loader for pull-down. It shows no loading bar, never changes index and shows no
     * toast for ordinary error codes.
     */
    private class GetRreshDataTask extends AsyncTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            return request();
        }

        @Override
        protected void onPostExecute(String result) {
            mPullRefreshListView.requestLayout();
            mPullRefreshListView.onRefreshComplete();
            if (TextUtils.isEmpty(result)) {
                return;
            }

            httpClientBean = processData(result);
            if ("00".equals(httpClientBean.getCode())) {
                //清空原有 重新解析新数据
                String mobileData = httpClientBean.getMobileData();
                JSONArray dataArray = getArrayFromMobileData(mobileData);

                if (dataArray != null) {
                    List<T> newList = parse2NewList(dataArray);
                    if(newList!=null&&newList.size()>0){
                            // The old rows are cleared only when the new page has rows, so an
                            // empty first page leaves the previous rows on screen.
                            recordeList.clear();
                        recordeList.addAll(newList);
                    }
                }
                updateUI();
            } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
            }
        }
    }
}
